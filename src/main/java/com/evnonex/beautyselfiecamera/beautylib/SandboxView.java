package com.evnonex.beautyselfiecamera.beautylib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.talrinia.android.IScaleGestureDetector;
import com.talrinia.android.ScaleGestureDetector;
import com.talrinia.android.SimpleOnScaleGestureListener;

/**
 * Draws a bitmap fitted to the view and centred in it; one finger drags it, two fingers pinch it
 * larger or smaller about its centre.
 */
public class SandboxView extends View {

    private final Bitmap bitmap;
    private final Matrix transform = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final ScaleGestureDetector scaleDetector;

    private float scale = 1f, moveX, moveY, lastX, lastY;

    public SandboxView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    private class ScaleListener extends SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(IScaleGestureDetector detector) {
            scale *= detector.getScaleFactor();
            invalidate();
            return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = scale * Math.min((float) getWidth() / bitmap.getWidth(),
                (float) getHeight() / bitmap.getHeight());
        transform.setScale(size, size);
        transform.postTranslate((getWidth() - bitmap.getWidth() * size) / 2 + moveX,
                (getHeight() - bitmap.getHeight() * size) / 2 + moveY);
        canvas.drawBitmap(bitmap, transform, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Only a single finger drags; during a pinch the last point just follows.
                if (event.getPointerCount() == 1) {
                    moveX += event.getX() - lastX;
                    moveY += event.getY() - lastY;
                    invalidate();
                }
                // fall through
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the view carries on the drag from where it is.
                int rest = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(rest);
                lastY = event.getY(rest);
                break;
            default:
                break;
        }
        return true;
    }
}
