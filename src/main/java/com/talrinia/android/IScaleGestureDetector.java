package com.talrinia.android;

/**
 * What a scale listener reads from the detector that reports to it.
 */
public interface IScaleGestureDetector {
    float getScaleFactor();
}
