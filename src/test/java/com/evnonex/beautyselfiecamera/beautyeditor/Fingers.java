package com.evnonex.beautyselfiecamera.beautyeditor;

import android.view.InputDevice;
import android.view.MotionEvent;

/** Touch events of one or more fingers, for the pinch and lift tests. */
final class Fingers {

    private Fingers() {
    }

    /** The event at time whose fingers have ids and window positions xy: x0, y0, x1, y1, ... */
    static MotionEvent event(long time, int action, int[] ids, float... xy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = ids[i];
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, time, action, ids.length, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** ACTION_POINTER_DOWN or ACTION_POINTER_UP of the finger at index. */
    static int pointer(int action, int index) {
        return action | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
