package com.evnonex.beautyselfiecamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.IOException;

/**
 * Deletes and saves pictures, telling the media scanner about each change.
 */
public class ScanFile {
    private final Context context;

    public ScanFile(Context context) {
        this.context = context;
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public void deleteRecursiveFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursiveFile(child);
            }
        }
        file.delete();
        scan(file);
    }

    /**
     * Deletes the image chooser's folder tree.
     */
    public void deleteBichooserRecursiveFile(File file) {
        deleteRecursiveFile(file);
    }

    /**
     * Saves a capture into the app's files folder and returns its path; null for no bitmap.
     */
    public String saveImage(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(context.getFilesDir(), "capture_" + System.currentTimeMillis() + ".jpg");
        try {
            ResizeImage.writeJpeg(bitmap, file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        scan(file);
        return file.getAbsolutePath();
    }

    private void scan(File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
