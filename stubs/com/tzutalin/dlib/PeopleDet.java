// Stand-in for tzutalin dlib's PeopleDet face detector: the face box is the bounding box of the
// skin-toned pixels, and the landmarks are the model file's mean face placed in that box.
package com.tzutalin.dlib;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PeopleDet {

    /** Samples per side at most; larger bitmaps are sampled every few pixels. */
    private static final int SAMPLES = 200;

    public PeopleDet() {
    }

    /**
     * Returns one face, or none when under 1% of the sampled pixels are skin-toned or the model
     * file cannot be read. modelPath holds 68 lines "x y": each landmark's position relative to
     * the face box, from 0 to 1.
     */
    public List<VisionDetRet> detBitmapFace(Bitmap bitmap, String modelPath) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int step = Math.max(1, Math.max(width, height) / SAMPLES);
        int[] row = new int[width];
        int left = width, top = height, right = -1, bottom = -1;
        int skin = 0, total = 0;
        for (int y = 0; y < height; y += step) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x += step) {
                total++;
                if (isSkin(row[x])) {
                    skin++;
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (skin * 100 < total) {
            return Collections.emptyList();
        }

        List<Point> points = new ArrayList<Point>();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(modelPath));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] xy = line.trim().split("\\s+");
                    if (xy.length == 2) {
                        float fx = Float.parseFloat(xy[0]);
                        float fy = Float.parseFloat(xy[1]);
                        points.add(new Point(Math.round(left + fx * (right - left)),
                                Math.round(top + fy * (bottom - top))));
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException | NumberFormatException e) {
            return Collections.emptyList();
        }

        List<VisionDetRet> faces = new ArrayList<VisionDetRet>();
        faces.add(new VisionDetRet(left, top, right, bottom, new FaceLandmark(points)));
        return faces;
    }

    /** A plain RGB skin-colour rule. */
    private static boolean isSkin(int color) {
        int r = (color >> 16) & 0xff;
        int g = (color >> 8) & 0xff;
        int b = color & 0xff;
        return r > 95 && g > 40 && b > 20 && r > g && r > b
                && r - Math.min(g, b) > 15 && Math.abs(r - g) > 15;
    }
}
