// Stand-in for cyberagent GPUImage's GPUImageOverlayBlendFilter, rendered on the CPU: the overlay
// bitmap is stretched over the picture and drawn with PorterDuff OVERLAY.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class GPUImageOverlayBlendFilter extends GPUImageFilter {

    private Bitmap overlay;

    public void setBitmap(Bitmap bitmap) {
        overlay = bitmap;
    }

    @Override
    void draw(Canvas canvas, Bitmap source) {
        super.draw(canvas, source);
        if (overlay != null) {
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
            canvas.drawBitmap(overlay, null,
                    new Rect(0, 0, source.getWidth(), source.getHeight()), paint);
        }
    }
}
