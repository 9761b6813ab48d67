/*
 * Unit tests for Landmark's static path helpers, with expected positions worked out by hand.
 * generateExtendedLandmarks inserts evenly spaced points on each edge between consecutive
 * landmarks, including the closing edge back to the first. It shifts those points vertically by a
 * percentage of the edge's height, with the direction set by the edge's horizontal direction or by
 * the reverse flag. generateExtendedLandmarksForDarkPath returns null for a null or empty list,
 * and for eight points it gives the fixed layout checked in the final test.
 */
package com.evnonex.beautyselfiecamera.beautylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LandmarkTest {

    private static Landmark at(float x, float y) {
        // Every test landmark gets the DUMMY type, since only positions are checked.
        return new Landmark(new PointF(x, y), Landmark.DUMMY);
    }

    private static void assertAt(float x, float y, Object landmark) {
        PointF p = ((Landmark) landmark).getPosition();
        assertEquals(x, p.x, 0.01f);
        assertEquals(y, p.y, 0.01f);
    }

    @Test
    public void extendedEdgesInterpolateShiftAndWrapAround() {
        Landmark a = at(0, 0);
        Landmark b = at(30, 10);
        // Two points per edge on a two-landmark list give 2 + 2 × 2 = 6 results. The inserted
        // points sit at thirds of the edge, (10, 3.33) and (20, 6.67), shifted by 30 % of |dy| =
        // 10, which is 3.
        List result = Landmark.generateExtendedLandmarks(Arrays.asList(a, b), 2, 30, false);

        assertEquals(6, result.size());
        assertSame(a, result.get(0));
        // l2 right of l1: the inserted points move up by range percent of |dy|
        assertAt(10, 3.33f - 3, result.get(1));
        assertAt(20, 6.67f - 3, result.get(2));
        assertSame(b, result.get(3));
        // the closing edge runs back from b to a: l2 left of l1, so the points move down
        assertAt(20, 6.67f + 3, result.get(4));
        assertAt(10, 3.33f + 3, result.get(5));
    }

    @Test
    public void reverseAlwaysShiftsDown() {
        // With reverse set and one point per edge, the midpoint (15, 5) is shifted by 10 % of 10 =
        // 1 downward on both edges, including a to b, which moves up when the flag is false.
        List result = Landmark.generateExtendedLandmarks(Arrays.asList(at(0, 0), at(30, 10)), 1, 10, true);

        assertAt(15, 5 + 1, result.get(1));
        assertAt(15, 5 + 1, result.get(3));
    }

    @Test
    public void darkPathNeedsLandmarks() {
        assertNull(Landmark.generateExtendedLandmarksForDarkPath(null, 1, 10));
        assertNull(Landmark.generateExtendedLandmarksForDarkPath(new ArrayList(), 1, 10));
    }

    @Test
    public void darkPathOfEightPointsMirrorsTheSecondHalf() {
        List<Landmark> eye = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            eye.add(at(i * 10, i));
        }
        // Count and range are both zero, so the layout checked below comes from the eight inputs
        // at (i × 10, i) alone.
        List result = Landmark.generateExtendedLandmarksForDarkPath(eye, 0, 0);

        // first, its lifted copy, points 7..5 mirrored, the point past the middle, then points 3, 4
        assertEquals(8, result.size());
        assertSame(eye.get(0), result.get(0));
        assertAt(-8, 4.8f, result.get(1));
        assertAt(160, 19, result.get(2));
        assertAt(120, 14, result.get(3));
        assertAt(80, 9, result.get(4));
        assertAt(48, 4.8f, result.get(5));
        assertSame(eye.get(3), result.get(6));
        assertSame(eye.get(4), result.get(7));
    }
}
