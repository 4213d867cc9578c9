package fr.alsatec.pro.coprapro.utils.storage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the app's files directory.
 */
public class InternalStorage {

    /**
     * Copies the asset at assetPath to destPath.
     */
    public static void copyFromAssets(Context context, String assetPath, String destPath) throws IOException {
        try (InputStream in = context.getAssets().open(assetPath);
             OutputStream out = new FileOutputStream(destPath)) {
            Files.copy(in, out);
        }
    }

    /**
     * Offers the file of the files directory to the apps that can receive it, through the
     * manifest's FileProvider.
     */
    public static void shareFile(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Partager le catalogue"));
    }
}
