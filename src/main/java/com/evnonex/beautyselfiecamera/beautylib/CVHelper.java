/*
 * Loads the OpenCV native library and keeps the given context in a static field; the result is
 * only logged.
 */
package com.evnonex.beautyselfiecamera.beautylib;

import android.content.Context;
import android.util.Log;

import org.opencv.android.OpenCVLoader;

public class CVHelper {
    private static final String TAG = "ly";
    private static Context mContext;

    /**
     * A failed load is written to the log and the method still returns normally, so callers cannot
     * tell from this call whether it worked.
     */
    public static void init(Context context) {
        mContext = context;
        Log.i(TAG, "OpenCV library load!");
        if (!OpenCVLoader.initDebug()) {
            Log.e(TAG,"OpenCV load not successfully");
        }else {
            Log.i(TAG, "OpenCV load  successfully");
        }
    }
}
