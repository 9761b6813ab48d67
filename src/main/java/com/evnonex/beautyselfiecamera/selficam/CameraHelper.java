/*
 * Puts instance methods over the static android.hardware.Camera API: counting cameras, opening one
 * by id, and checking whether a front or back camera exists. getCameraInfo copies a camera's
 * facing and sensor orientation into CameraInfo2. getCameraDisplayOrientation reads that info
 * together with the activity's current display rotation. No state is held between calls, and the
 * constructor ignores its context.
 */
package com.evnonex.beautyselfiecamera.selficam;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;

/**
 * Opens and describes the device cameras through android.hardware.Camera.
 */
public class CameraHelper {

    /**
     * The context is not stored.
     */
    public CameraHelper(final Context context) {
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    public Camera openCamera(final int id) {
        return Camera.open(id);
    }

    public boolean hasFrontCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public boolean hasBackCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * Scans ids 0 to count - 1 with one reused CameraInfo and stops at the first camera with the
     * wanted facing. With no cameras the loop never runs and the result is false.
     */
    private boolean hasCamera(final int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills the caller's object instead of returning a new one.
     */
    public void getCameraInfo(final int cameraId, final CameraInfo2 cameraInfo) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        cameraInfo.facing = info.facing;
        cameraInfo.orientation = info.orientation;
    }

    /**
     * Degrees the camera's frames turn to stand upright on the display: the sensor orientation
     * less the display rotation, or plus it for a front camera, whose frames are mirrored.
     */
    public int getCameraDisplayOrientation(final Activity activity, final int cameraId) {
        // ROTATION_0, and any value the switch does not match, leaves 0.
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        CameraInfo2 info = new CameraInfo2();
        getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Worked: a front sensor at 270 with the display at 90 gives (270 + 90) % 360 = 0.
            return (info.orientation + degrees) % 360;
        }
        // Adding 360 keeps the value non-negative before the modulo. A back sensor at 90 with the
        // display at 270 gives (90 - 270 + 360) % 360 = 180.
        return (info.orientation - degrees + 360) % 360;
    }

    public static class CameraInfo2 {
        public int facing;
        public int orientation;
    }
}
