package com.talrinia.android;

/**
 * Callbacks of a pinch gesture, reported through an IScaleGestureDetector.
 */
public interface OnScaleGestureListener {
    boolean onScale(IScaleGestureDetector detector);

    boolean onScaleBegin(IScaleGestureDetector detector);

    void onScaleEnd(IScaleGestureDetector detector);
}
