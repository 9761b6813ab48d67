// Stand-in for cyberagent GPUImage's GPUImageColorMatrixFilter, rendered on the CPU with a ColorMatrixColorFilter.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class GPUImageColorMatrixFilter extends GPUImageFilter {

    private final float intensity;
    private final float[] colorMatrix;

    public GPUImageColorMatrixFilter(float intensity, float[] colorMatrix) {
        this.intensity = intensity;
        this.colorMatrix = colorMatrix;
    }

    /**
     * GPUImage's shader computes out = intensity * (c * M) + (1 - intensity) * c for the RGBA
     * colour c, where M is the float[16] m passed as a column-major mat4, so column j of M is
     * m[4j .. 4j+3] and (c * M)_j = sum_i c_i * m[4j + i]. Row j of m, read as a row-major 4x4,
     * therefore gives output channel j. Android's ColorMatrix is row-major 4x5 (4 channels plus
     * an offset), so a[5j + i] = intensity * m[4j + i] + (1 - intensity) * (i == j ? 1 : 0), with
     * offsets 0.
     */
    @Override
    void draw(Canvas canvas, Bitmap source) {
        float[] a = new float[20];
        for (int j = 0; j < 4; j++) {
            for (int i = 0; i < 4; i++) {
                a[5 * j + i] = intensity * colorMatrix[4 * j + i] + (i == j ? 1 - intensity : 0);
            }
        }
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(a)));
        canvas.drawBitmap(source, 0, 0, paint);
    }
}
