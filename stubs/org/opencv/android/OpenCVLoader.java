// Small working replacement for OpenCV's Android OpenCVLoader: loads the native library opencv_java3.
package org.opencv.android;

public class OpenCVLoader {

    /** Returns whether the native library loaded. */
    public static boolean initDebug() {
        try {
            System.loadLibrary("opencv_java3");
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }
}
