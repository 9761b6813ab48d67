// Stand-in for cyberagent GPUImage's GPUImageFilter, rendered on the CPU: the plain filter passes the picture through.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class GPUImageFilter {

    /** Draws the filtered source onto a new ARGB_8888 bitmap of the same size. */
    Bitmap apply(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                Bitmap.Config.ARGB_8888);
        draw(new Canvas(result), source);
        return result;
    }

    /** Draws the source unchanged; subclasses change how it is drawn. */
    void draw(Canvas canvas, Bitmap source) {
        canvas.drawBitmap(source, 0, 0, null);
    }
}
