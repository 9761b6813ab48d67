/*
 * Scale-gesture listener with default replies: onScale returns false, onScaleBegin returns true,
 * onScaleEnd does nothing.
 */
package com.talrinia.android;

public class SimpleOnScaleGestureListener implements OnScaleGestureListener {
    public boolean onScale(IScaleGestureDetector detector) {
        return false;
    }

    public boolean onScaleBegin(IScaleGestureDetector detector) {
        return true;
    }

    public void onScaleEnd(IScaleGestureDetector detector) {
    }
}
