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

    /**
     * 4x4 colour matrices, one per look in SelfiCamera.filter_names order; row j gives output
     * channel j (r, g, b, a) from the input's r, g, b, a.
     */
    private static final float[][] LOOKS = {
            {1.0f, 0.1f, 0.0f, 0, 0.0f, 0.9f, 0.1f, 0, 0.1f, 0.0f, 0.8f, 0, 0, 0, 0, 1},          // 1977
            {1.1f, 0.0f, 0.0f, 0, 0.0f, 1.05f, 0.0f, 0, 0.0f, 0.0f, 0.85f, 0, 0, 0, 0, 1},       // AMARO
            {1.1f, 0.1f, 0.0f, 0, 0.05f, 0.95f, 0.0f, 0, 0.0f, 0.1f, 0.7f, 0, 0, 0, 0, 1},       // BRANNAN
            {1.0f, 0.15f, 0.05f, 0, 0.05f, 0.9f, 0.05f, 0, 0.05f, 0.05f, 0.75f, 0, 0, 0, 0, 1},  // EARLYBIRD
            {1.2f, 0.0f, 0.0f, 0, 0.0f, 1.1f, 0.0f, 0, 0.0f, 0.0f, 0.9f, 0, 0, 0, 0, 1},         // HEFE
            {0.9f, 0.0f, 0.1f, 0, 0.0f, 1.0f, 0.1f, 0, 0.0f, 0.1f, 1.2f, 0, 0, 0, 0, 1},         // HUDSON
            {0.3f, 0.59f, 0.11f, 0, 0.3f, 0.59f, 0.11f, 0, 0.3f, 0.59f, 0.11f, 0, 0, 0, 0, 1},   // INKWELL
            {1.3f, 0.0f, 0.0f, 0, 0.0f, 1.3f, 0.0f, 0, 0.0f, 0.0f, 1.0f, 0, 0, 0, 0, 1},         // LOMO
            {1.2f, 0.2f, 0.0f, 0, 0.1f, 0.9f, 0.0f, 0, 0.0f, 0.0f, 0.6f, 0, 0, 0, 0, 1},         // LORD KELVIN
            {1.1f, 0.0f, 0.1f, 0, 0.0f, 0.95f, 0.1f, 0, 0.1f, 0.1f, 0.9f, 0, 0, 0, 0, 1},        // NASHVILLE
            {1.05f, 0.1f, 0.0f, 0, 0.05f, 1.05f, 0.0f, 0, 0.0f, 0.05f, 0.95f, 0, 0, 0, 0, 1},    // RISE
            {0.9f, 0.1f, 0.1f, 0, 0.1f, 0.9f, 0.1f, 0, 0.1f, 0.1f, 0.9f, 0, 0, 0, 0, 1},         // SIERRA
            {0.8f, 0.1f, 0.1f, 0, 0.1f, 0.8f, 0.1f, 0, 0.1f, 0.2f, 0.9f, 0, 0, 0, 0, 1},         // SUTRO
            {1.3f, 0.1f, 0.0f, 0, 0.0f, 1.0f, 0.0f, 0, 0.0f, 0.0f, 0.8f, 0, 0, 0, 0, 1},         // TOASTER
            {1.1f, 0.05f, 0.0f, 0, 0.0f, 1.0f, 0.05f, 0, 0.05f, 0.0f, 0.85f, 0, 0, 0, 0, 1},     // VALENCIAL
            {1.2f, 0.0f, 0.0f, 0, 0.0f, 1.1f, 0.1f, 0, 0.0f, 0.1f, 0.8f, 0, 0, 0, 0, 1}          // XPROLL
    };

    public interface OnGpuImageFilterChosenListener {
        void onGpuImageFilterChosenListener(GPUImageFilter filter);
    }

    /**
     * Hands the listener the filter for position: 0 to 15 the camera looks, OVERLAY the vintage
     * overlay; any other position passes the picture through.
     */
    public static void Applyeffects(int position, Context context, OnGpuImageFilterChosenListener listener) {
        GPUImageFilter filter;
        if (position >= 0 && position < LOOKS.length) {
            filter = new GPUImageColorMatrixFilter(1.0f, LOOKS[position]);
        } else if (position == OVERLAY) {
            overlayBmp = BitmapFactory.decodeResource(context.getResources(), ShapesActivity.overlayid);
            GPUImageOverlayBlendFilter overlay = new GPUImageOverlayBlendFilter();
            overlay.setBitmap(overlayBmp);
            filter = overlay;
        } else {
            filter = new GPUImageFilter();
        }
        listener.onGpuImageFilterChosenListener(filter);
    }

    public static class FilterAdjuster {
        public FilterAdjuster(GPUImageFilter filter) {
        }
    }
}
