/*
 * Stand-in for Icepick's Bundler (no registry here serves Icepick): the type of the custom-value
 * writers that a "$$Icepick" helper may hand to its Helper; none of this app's fields needs one.
 */
package icepick;

public interface Bundler<T> {
}
