/*
 * Bitmap helpers for decoding a file scaled to a width, rotating, and making a mutable copy. They
 * also write JPEGs at quality 100 through writeJpeg, which both save methods here and
 * ScanFile.saveImage share. The two save methods differ in where the file goes and in failure
 * handling: saveBitmap returns null on an I/O error, while saveImage only prints the error.
 */
package com.evnonex.beautyselfiecamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.evnonex.beautyselfiecamera.beautylib.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales, rotates and saves pictures.
 */
public class ResizeImage {

    /**
     * Decodes the picture at path scaled to width, its aspect kept. An unreadable file throws.
     */
    public Bitmap getScaledBitmap(String path, int width) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new IllegalArgumentException("cannot decode " + path);
        }
        // Height keeps the aspect ratio and is at least 1. A 4000x3000 file at width 1080 gives
        // round(3000 * 1080 / 4000) = 810.
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Saves bitmap as a uniquely named JPEG in folder, made if missing, and returns its path.
     */
    public String saveBitmap(Context context, String folder, Bitmap bitmap) {
        File dir = new File(folder);
        dir.mkdirs();
        try {
            // createTempFile puts generated characters between prefix and suffix and creates the
            // empty file. Two saves in the same millisecond therefore still get distinct names.
            File file = File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".jpg", dir);
            writeJpeg(bitmap, file);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes bitmap to AppUtils.FOLDER_NAME + name + ".jpg".
     */
    public void saveImage(Bitmap bitmap, String name) {
        File file = new File(AppUtils.FOLDER_NAME + name + ".jpg");
        // Creates the folders named in AppUtils.FOLDER_NAME + name before the stream opens the
        // file.
        file.getParentFile().mkdirs();
        try {
            writeJpeg(bitmap, file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Bitmap rotateImage(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // With filter true the result is smoothed. For angles that are not a multiple of 90, the
        // output grows to hold the rotated bounds.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap convertToMutable(Bitmap bitmap) {
        if (bitmap.isMutable()) {
            return bitmap;
        }
        Bitmap mutable = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // The source is recycled once copied, so callers must use only the returned bitmap. An
        // already mutable input comes back as the same object and is left alone.
        bitmap.recycle();
        return mutable;
    }

    static void writeJpeg(Bitmap bitmap, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            // The finally block closes the stream even when compress throws.
            out.close();
        }
    }
}
