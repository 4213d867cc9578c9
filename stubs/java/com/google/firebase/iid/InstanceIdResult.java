/*
 * Stand-in for Firebase's InstanceIdResult (Google's push service can't be reached here).
 */
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
