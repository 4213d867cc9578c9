package fr.alsatec.pro.coprapro.utils.storage;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File moves between storages.
 */
public class Files {

    private static final String TAG = "Files";

    /**
     * Moves inputPath + inputFile to outputPath + inputFile, making outputPath when missing. The
     * file is copied then deleted, so the move also works from external to internal storage.
     */
    public static void moveFile(String inputPath, String inputFile, String outputPath) {
        new File(outputPath).mkdirs();
        File source = new File(inputPath + inputFile);
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(outputPath + inputFile)) {
            copy(in, out);
        } catch (IOException e) {
            Log.e(TAG, "moveFile : " + e.getMessage());
            return;
        }
        source.delete();
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
