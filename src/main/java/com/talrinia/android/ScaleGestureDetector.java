/*
 * Adapts Android's ScaleGestureDetector to the package's own listener interface. Touch events fed
 * to onTouchEvent go to the platform detector. Its callbacks are forwarded with this wrapper in
 * place of the platform object, so listeners read getScaleFactor through IScaleGestureDetector.
 * The booleans returned by onScale and onScaleBegin go back to the platform detector unchanged.
 */
package com.talrinia.android;

import android.content.Context;
import android.view.MotionEvent;

/**
 * IScaleGestureDetector over Android's own ScaleGestureDetector: the touch events it is fed
 * reach the OnScaleGestureListener as pinches.
 */
public class ScaleGestureDetector implements IScaleGestureDetector {

    private final android.view.ScaleGestureDetector detector;

    public ScaleGestureDetector(Context context, final OnScaleGestureListener listener) {
        detector = new android.view.ScaleGestureDetector(context,
                new android.view.ScaleGestureDetector.OnScaleGestureListener() {
                    @Override
                    public boolean onScale(android.view.ScaleGestureDetector d) {
                        // Passes the wrapper, not d, so listener code never sees the platform
                        // type; getScaleFactor reads from this same platform detector.
                        return listener.onScale(ScaleGestureDetector.this);
                    }

                    @Override
                    public boolean onScaleBegin(android.view.ScaleGestureDetector d) {
                        return listener.onScaleBegin(ScaleGestureDetector.this);
                    }

                    @Override
                    public void onScaleEnd(android.view.ScaleGestureDetector d) {
                        listener.onScaleEnd(ScaleGestureDetector.this);
                    }
                });
    }

    public boolean onTouchEvent(MotionEvent event) {
        // No callback fires unless each MotionEvent is fed here.
        return detector.onTouchEvent(event);
    }

    public float getScaleFactor() {
        return detector.getScaleFactor();
    }
}
