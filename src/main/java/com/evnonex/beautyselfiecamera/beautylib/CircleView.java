/*
 * A view that draws one circle, with a diameter of 60% of its width, using a public Paint that
 * callers configure.
 */
package com.evnonex.beautyselfiecamera.beautylib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {

    /**
     * Public so callers can set its colour and style directly. Changing it does not trigger a
     * redraw by itself.
     */
    public Paint paint = new Paint();

    public CircleView(Context context) {
        super(context);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The width is used for both centre coordinates, so the centre is width/2 from the top
        // whatever the height. For example, a width of 200 gives a centre of (100,100) and a
        // radius of 60.
        canvas.drawCircle(getWidth() / 2, getWidth() / 2, 0.60f / 2 * getWidth(), paint);
    }
}
