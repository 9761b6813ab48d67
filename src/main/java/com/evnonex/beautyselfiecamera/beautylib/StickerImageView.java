package com.evnonex.beautyselfiecamera.beautylib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A sticker for a FrameLayout: its picture's top-left lands at (x, y), with padding / 2 around
 * it. A new sticker is enabled: it shows a border and one finger drags it. A touch enables it
 * again after disableAll.
 */
public class StickerImageView extends ImageView {
    private Bitmap bitmap;
    private boolean enabled = true;
    private final Paint borderPaint = new Paint();
    private float lastX, lastY;

    public StickerImageView(Context context, int x, int y, Bitmap bitmap, int padding) {
        super(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bitmap.getWidth() + padding, bitmap.getHeight() + padding);
        params.leftMargin = x - padding / 2;
        params.topMargin = y - padding / 2;
        setLayoutParams(params);
        setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
        setImageBitmap(bitmap);

        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    /**
     * Hides the border and stops dragging until the sticker is touched again.
     */
    public void disableAll() {
        enabled = false;
        invalidate();
    }

    public void removeSticker() {
        ((ViewGroup) getParent()).removeView(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (enabled) {
            canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                enabled = true;
                invalidate();
                lastX = event.getRawX();
                lastY = event.getRawY();
                // A drag moves the sticker, not the scroll view around the picture.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (enabled && event.getPointerCount() == 1) {
                    int dx = (int) (event.getRawX() - lastX);
                    int dy = (int) (event.getRawY() - lastY);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
                    params.leftMargin += dx;
                    params.topMargin += dy;
                    setLayoutParams(params);
                    lastX += dx;
                    lastY += dy;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The next move starts from the finger that stays.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stays) + event.getRawX() - event.getX();
                lastY = event.getY(stays) + event.getRawY() - event.getY();
                break;
        }
        return true;
    }
}
