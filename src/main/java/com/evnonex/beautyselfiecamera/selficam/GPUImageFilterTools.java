/*
 * Maps a list position to a GPUImage filter and passes it to a callback. Positions 0 to 15 get a
 * colour-matrix look. OVERLAY decodes the picture ShapesActivity.overlayid names into the static
 * overlayBmp and wraps it in an overlay blend. Any other position gets a plain GPUImageFilter. All
 * sixteen looks are built anew on every call, so each call hands out new filter instances.
 * FilterAdjuster keeps nothing from the filter it is given.
 */
package com.evnonex.beautyselfiecamera.selficam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evnonex.beautyselfiecamera.beautyeditor.ShapesActivity;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter;

/**
 * Builds the camera looks and the vintage overlay by position.
 */
public class GPUImageFilterTools {

    /**
     * Position of the vintage overlay, drawn from ShapesActivity.overlayid.
     */
    public static final int OVERLAY = 24;

    /**
     * The overlay picture of the last vintage effect; its owner recycles it.
     */
    public static Bitmap overlayBmp;

    /*
     * The camera looks, one class each, since SelfiCamera swaps its filter only for one of another
     * class. Each is a 4x4 colour matrix whose row j gives output channel j (r, g, b, a) from the
     * input's r, g, b, a.
     */
    static class Look1977 extends GPUImageColorMatrixFilter {
        Look1977() {
            // Intensity 1.0 applies the matrix in full. The diagonal of 1.0, 0.9 and 0.8 keeps red
            // and weakens green and blue. The alpha row and column are both 0, 0, 0, 1, so alpha
            // passes through unchanged, as in every look here.
            super(1.0f, new float[]{1.0f, 0.1f, 0.0f, 0, 0.0f, 0.9f, 0.1f, 0, 0.1f, 0.0f, 0.8f, 0, 0, 0, 0, 1});
        }
    }

    static class Amaro extends GPUImageColorMatrixFilter {
        Amaro() {
            super(1.0f, new float[]{1.1f, 0.0f, 0.0f, 0, 0.0f, 1.05f, 0.0f, 0, 0.0f, 0.0f, 0.85f, 0, 0, 0, 0, 1});
        }
    }

    static class Brannan extends GPUImageColorMatrixFilter {
        Brannan() {
            super(1.0f, new float[]{1.1f, 0.1f, 0.0f, 0, 0.05f, 0.95f, 0.0f, 0, 0.0f, 0.1f, 0.7f, 0, 0, 0, 0, 1});
        }
    }

    static class Earlybird extends GPUImageColorMatrixFilter {
        Earlybird() {
            super(1.0f, new float[]{1.0f, 0.15f, 0.05f, 0, 0.05f, 0.9f, 0.05f, 0, 0.05f, 0.05f, 0.75f, 0, 0, 0, 0, 1});
        }
    }

    static class Hefe extends GPUImageColorMatrixFilter {
        Hefe() {
            super(1.0f, new float[]{1.2f, 0.0f, 0.0f, 0, 0.0f, 1.1f, 0.0f, 0, 0.0f, 0.0f, 0.9f, 0, 0, 0, 0, 1});
        }
    }

    static class Hudson extends GPUImageColorMatrixFilter {
        Hudson() {
            super(1.0f, new float[]{0.9f, 0.0f, 0.1f, 0, 0.0f, 1.0f, 0.1f, 0, 0.0f, 0.1f, 1.2f, 0, 0, 0, 0, 1});
        }
    }

    static class Inkwell extends GPUImageColorMatrixFilter {
        Inkwell() {
            // All three colour rows hold the same weights 0.3, 0.59 and 0.11. By the row rule
            // above, red, green and blue therefore come out equal, which gives a grey picture.
            super(1.0f, new float[]{0.3f, 0.59f, 0.11f, 0, 0.3f, 0.59f, 0.11f, 0, 0.3f, 0.59f, 0.11f, 0, 0, 0, 0, 1});
        }
    }

    static class Lomo extends GPUImageColorMatrixFilter {
        Lomo() {
            // Red and green are raised by 30 percent and blue is kept, so a mid grey of 0.5
            // becomes 0.65, 0.65, 0.5.
            super(1.0f, new float[]{1.3f, 0.0f, 0.0f, 0, 0.0f, 1.3f, 0.0f, 0, 0.0f, 0.0f, 1.0f, 0, 0, 0, 0, 1});
        }
    }

    static class LordKelvin extends GPUImageColorMatrixFilter {
        LordKelvin() {
            super(1.0f, new float[]{1.2f, 0.2f, 0.0f, 0, 0.1f, 0.9f, 0.0f, 0, 0.0f, 0.0f, 0.6f, 0, 0, 0, 0, 1});
        }
    }

    static class Nashville extends GPUImageColorMatrixFilter {
        Nashville() {
            super(1.0f, new float[]{1.1f, 0.0f, 0.1f, 0, 0.0f, 0.95f, 0.1f, 0, 0.1f, 0.1f, 0.9f, 0, 0, 0, 0, 1});
        }
    }

    static class Rise extends GPUImageColorMatrixFilter {
        Rise() {
            super(1.0f, new float[]{1.05f, 0.1f, 0.0f, 0, 0.05f, 1.05f, 0.0f, 0, 0.0f, 0.05f, 0.95f, 0, 0, 0, 0, 1});
        }
    }

    static class Sierra extends GPUImageColorMatrixFilter {
        Sierra() {
            // Each colour keeps 0.9 of itself and takes 0.1 from each of the other two, so every
            // row sums to 1.1.
            super(1.0f, new float[]{0.9f, 0.1f, 0.1f, 0, 0.1f, 0.9f, 0.1f, 0, 0.1f, 0.1f, 0.9f, 0, 0, 0, 0, 1});
        }
    }

    static class Sutro extends GPUImageColorMatrixFilter {
        Sutro() {
            super(1.0f, new float[]{0.8f, 0.1f, 0.1f, 0, 0.1f, 0.8f, 0.1f, 0, 0.1f, 0.2f, 0.9f, 0, 0, 0, 0, 1});
        }
    }

    static class Toaster extends GPUImageColorMatrixFilter {
        Toaster() {
            super(1.0f, new float[]{1.3f, 0.1f, 0.0f, 0, 0.0f, 1.0f, 0.0f, 0, 0.0f, 0.0f, 0.8f, 0, 0, 0, 0, 1});
        }
    }

    static class Valencial extends GPUImageColorMatrixFilter {
        Valencial() {
            super(1.0f, new float[]{1.1f, 0.05f, 0.0f, 0, 0.0f, 1.0f, 0.05f, 0, 0.05f, 0.0f, 0.85f, 0, 0, 0, 0, 1});
        }
    }

    static class Xproll extends GPUImageColorMatrixFilter {
        Xproll() {
            super(1.0f, new float[]{1.2f, 0.0f, 0.0f, 0, 0.0f, 1.1f, 0.1f, 0, 0.0f, 0.1f, 0.8f, 0, 0, 0, 0, 1});
        }
    }

    public interface OnGpuImageFilterChosenListener {
        void onGpuImageFilterChosenListener(GPUImageFilter filter);
    }

    /**
     * Hands the listener the filter for position: 0 to 15 the camera looks in
     * SelfiCamera.filter_names order, OVERLAY the vintage overlay; any other position passes the
     * picture through.
     */
    public static void applyEffects(int position, Context context, OnGpuImageFilterChosenListener listener) {
        // The array order is what positions 0 to 15 mean, so reordering it changes which look each
        // position gets.
        GPUImageFilter[] looks = {new Look1977(), new Amaro(), new Brannan(), new Earlybird(), new Hefe(),
                new Hudson(), new Inkwell(), new Lomo(), new LordKelvin(), new Nashville(), new Rise(),
                new Sierra(), new Sutro(), new Toaster(), new Valencial(), new Xproll()};
        GPUImageFilter filter;
        // OVERLAY is 24, past the sixteen looks, so this branch and the next never overlap;
        // positions 16 to 23 fall to the plain filter.
        if (position >= 0 && position < looks.length) {
            filter = looks[position];
        } else if (position == OVERLAY) {
            // Decoded on every OVERLAY call, from whatever id ShapesActivity.overlayid holds at
            // that moment.
            overlayBmp = BitmapFactory.decodeResource(context.getResources(), ShapesActivity.overlayid);
            GPUImageOverlayBlendFilter overlay = new GPUImageOverlayBlendFilter();
            overlay.setBitmap(overlayBmp);
            filter = overlay;
        } else {
            // A plain GPUImageFilter draws its input unchanged, which covers negative positions
            // and positions 16 to 23 and above 24.
            filter = new GPUImageFilter();
        }
        // The listener runs synchronously, before applyEffects returns.
        listener.onGpuImageFilterChosenListener(filter);
    }

    public static class FilterAdjuster {
        public FilterAdjuster(GPUImageFilter filter) {
        }
    }
}
