package fr.alsatec.pro.coprapro.utils.storage;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

/**
 * Access to the shared external storage, where DownloadManager writes.
 */
public class ExternalStorage {

    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Asks for the write permission when it is not granted yet.
     */
    public static void checkStoragePermissions(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
        }
    }
}
