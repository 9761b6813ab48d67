// Small working replacement for kbeanie image chooser's ImageChooserManager: picks one image with
// ACTION_GET_CONTENT and copies it into AppUtils.BICHOOSER_FOLDER.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.evnonex.beautyselfiecamera.beautylib.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {

    private final Activity activity;
    private final int type;
    private ImageChooserListener listener;

    /** shouldCreateThumbnails is ignored: no thumbnails are made. */
    public ImageChooserManager(Activity activity, int type, boolean shouldCreateThumbnails) {
        this.activity = activity;
        this.type = type;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    /** Deletes the files in AppUtils.BICHOOSER_FOLDER. */
    public void clearOldFiles() {
        File[] files = new File(AppUtils.BICHOOSER_FOLDER).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Starts the image pick, with the chooser type as the request code. A pick from the gallery
     * has no file path of its own, so it returns null.
     */
    public String choose() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, type);
        return null;
    }

    /** Nothing to restore: a gallery pick keeps no state between choose() and submit(). */
    public void reinitialize(String filePath) {
    }

    /**
     * Copies the picked image into AppUtils.BICHOOSER_FOLDER, keeping its extension (".jpg" when
     * the Uri's last segment has none), and reports the copy's path, on the calling thread.
     */
    public void submit(int requestCode, Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            listener.onError("No image was picked");
            return;
        }
        // Document Uris may end in "primary:DCIM/a.jpg", so only the part after the last '/' counts.
        String name = String.valueOf(uri.getLastPathSegment());
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String extension = dot >= 0 ? name.substring(dot) : ".jpg";
        File folder = new File(AppUtils.BICHOOSER_FOLDER);
        folder.mkdirs();
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + extension);
        try {
            InputStream in = activity.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException | SecurityException e) {
            listener.onError("Could not read the picked image: " + e.getMessage());
            return;
        }
        listener.onImageChosen(new ChosenImage(file.getAbsolutePath()));
    }
}
