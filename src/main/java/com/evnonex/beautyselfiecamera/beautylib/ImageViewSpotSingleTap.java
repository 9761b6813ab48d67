package com.evnonex.beautyselfiecamera.beautylib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * Zoomable image view for the blemish editor. In IMAGE mode it pans and zooms like ImageViewTouch;
 * in DRAW mode a single tap is reported in bitmap coordinates. Blemish spots are drawn over the
 * picture.
 */
public class ImageViewSpotSingleTap extends ImageViewTouch {

    public interface OnTapListener {
        /**
         * @param position the tap in bitmap coordinates
         * @param value    the view's current scale
         */
        void onTap(float[] position, float value);
    }

    public enum TouchMode {
        IMAGE, DRAW
    }

    private OnTapListener tapListener;
    private TouchMode touchMode = TouchMode.DRAW;
    private GestureDetector tapDetector;
    private int brushSize;
    private ArrayList<Point> points = new ArrayList<>();
    private ArrayList<Bitmap> spots = new ArrayList<>();
    private ArrayList<Integer> brushSizes = new ArrayList<>();
    private Bitmap original;

    public ImageViewSpotSingleTap(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (tapListener != null) {
                    float[] position = {e.getX(), e.getY()};
                    Matrix inverse = new Matrix();
                    getImageViewMatrix().invert(inverse);
                    inverse.mapPoints(position);
                    tapListener.onTap(position, getScale());
                }
                return true;
            }
        });
        // Every tap that doesn't move adds its spot, also a quick second one or a held one.
        tapDetector.setOnDoubleTapListener(null);
        tapDetector.setIsLongpressEnabled(false);
    }

    public void setOnTapListener(OnTapListener listener) {
        tapListener = listener;
    }

    public TouchMode getDrawMode() {
        return touchMode;
    }

    public void setDrawMode(TouchMode mode) {
        touchMode = mode;
    }

    public void setBrushSize(int size) {
        brushSize = size;
    }

    /**
     * Keeps the spots to draw (each bitmap at its brush size, centred on its point) and redraws.
     * The paths are the activity's own record and are not drawn.
     */
    public void removeBlemish(boolean done, ArrayList<Path> paths, ArrayList<Point> points,
                              ArrayList<Bitmap> spots, ArrayList<Integer> brushSizes) {
        this.points = points;
        this.spots = spots;
        this.brushSizes = brushSizes;
        invalidate();
    }

    /**
     * While show is true the view draws original without spots; false brings back the edited
     * picture and its spots.
     */
    public void isBeforeAndAfter(boolean show, Bitmap original) {
        this.original = show ? original : null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchMode == TouchMode.DRAW) {
            tapDetector.onTouchEvent(event);
            return true;
        }
        // A pinch, and a drag on a zoomed picture, zoom and pan the picture, not the scroll view.
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_DOWN && getScale() > 1f) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Matrix matrix = getImageViewMatrix();
        if (original != null) {
            canvas.drawBitmap(original, matrix, null);
            return;
        }
        super.onDraw(canvas);
        for (int i = 0; i < spots.size(); i++) {
            float half = brushSizes.get(i) / 2f;
            Point point = points.get(i);
            RectF rect = new RectF(point.x - half, point.y - half, point.x + half, point.y + half);
            matrix.mapRect(rect);
            canvas.drawBitmap(spots.get(i), null, rect, null);
        }
    }
}
