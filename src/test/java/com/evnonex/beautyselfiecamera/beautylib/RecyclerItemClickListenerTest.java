/*
 * Checks that RecyclerItemClickListener reports the adapter position of a tapped child, and
 * reports nothing for a tap in empty space. A vertical recycler holding two ColorAdapter swatches
 * is measured and laid out by hand so that its children exist before any touch is sent.
 */
package com.evnonex.beautyselfiecamera.beautylib;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecyclerItemClickListenerTest {

    @Test
    public void tapOnItemReportsItsPositionAndEmptySpaceNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new ColorAdapter(activity, new int[]{0xFFFF0000, 0xFF00FF00}, false));
        activity.setContentView(recyclerView);
        // An exact 400 by 800 layout creates the children. The test relies on the two swatches
        // ending above y = 790, so the second tap lands on no item.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 400, 800);
        final List<Integer> taps = new ArrayList<>();
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(activity,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        taps.add(position);
                    }
                }));

        View second = recyclerView.getChildAt(1);
        // Five pixels below the second child's top edge is inside that child.
        tap(recyclerView, 10, second.getTop() + 5);
        tap(recyclerView, 10, 790);

        // Exactly one report, with position 1, shows that the empty-space tap was ignored.
        assertEquals(1, taps.size());
        assertEquals(Integer.valueOf(1), taps.get(0));
    }

    private static void tap(RecyclerView view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 10 ms apart, short enough to count as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }
}
