/*
 * Keeps one app-wide SharedPreferences wrapper, opened from a file named by a string resource,
 * storing two boolean flags that default to false when absent.
 */
package fr.alsatec.pro.coprapro.utils;

import android.content.Context;
import android.content.SharedPreferences;

import fr.alsatec.pro.coprapro.R;

public class CustomSharedPref {

    private static CustomSharedPref instance = null;

    private SharedPreferences sharedPrefs;

    private CustomSharedPref(Context context) {
        this.sharedPrefs = context.getApplicationContext().getSharedPreferences(context.getResources().getString(R.string.sharedPreferences_FileName_global), Context.MODE_PRIVATE);
    }

    public static synchronized  CustomSharedPref getInstance(Context context) {
        // synchronized ensures concurrent first calls create only one instance; later calls ignore
        // the context argument.
        if(instance == null){
            instance = new CustomSharedPref(context);
        }
        return instance;
    }

    public boolean isLeFilUpdate() {
        return this.sharedPrefs.getBoolean("isLeFilUpdateName", false);
    }

    public void setLeFilUpdate(boolean isLeFilUpdate) {
        SharedPreferences.Editor editor = this.sharedPrefs.edit();
        editor.putBoolean("isLeFilUpdateName", isLeFilUpdate);
        // commit writes synchronously and blocks the caller until the value is saved.
        editor.commit();
    }

    public boolean isCatalogueUpdate() {
        return this.sharedPrefs.getBoolean("isCatalogueUpdateName", false);
    }

    public void setCatalogueUpdate(boolean isCatalogueUpdate) {
        SharedPreferences.Editor editor = this.sharedPrefs.edit();
        editor.putBoolean("isCatalogueUpdateName", isCatalogueUpdate);
        editor.commit();
    }
}
