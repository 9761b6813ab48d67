/*
 * Holds a point and an integer type code for face landmarks, and builds denser outlines from them.
 * generateExtendedLandmarks walks a closed polygon edge by edge and has extend fill each edge with
 * interpolated DUMMY points, each nudged vertically by a percentage of the edge's height.
 * generateExtendedLandmarksForDarkPath first derives a new outline from a landmark list, then
 * densifies it the same way with every nudge pointing down.
 */
package com.evnonex.beautyselfiecamera.beautylib;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public final class Landmark {
    /**
     * The PointF is kept by reference, so setPosition(float, float) changes it for every holder of
     * that same object.
     */
    private PointF point;
    private final int type;

    /**
     * Type codes run from 0 to 43 and are not declared in numeric order.
     */
    public static final int RIGHT_MOUTH_RIGHT_TIP = 39;
    public static final int RIGHT_MOUTH_RIGHT_END_TIP = 29;
    public static final int RIGHT_UPPER_EAR = 5;
    public static final int RIGHT_CHEEK = 3;
    public static final int RIGHT_EYE_LEFT_BOTTOM = 22;
    public static final int RIGHT_EYE_RIGHT_BOTTOM = 21;
    public static final int RIGHT_LOWER_EAR = 4;



    public static final int DOWN_MOUTH_DOWN_MIDDLE_RIGHT = 31;
    public static final int DOWN_MOUTH_DOWN_MIDDLE = 32;
    public static final int DOWN_MOUTH_DOWN_MIDDLE_LEFT = 33;
    public static final int DOWN_MOUTH_DOWN_MOST_LEFT = 34;
    public static final int DOWN_MOUTH_DOWN_MOST_RIGHT = 30;
    public static final int DOWN_MOUTH_UP_MIDDLE = 37;
    public static final int DOWN_MOUTH_UP_MIDDLE_LEFT = 36;
    public static final int DOWN_MOUTH_UP_MIDDLE_RIGHT = 38;


    public static final int UP_MOUTH_TOP_MOST_LEFT = 24;
    public static final int UP_MOUTH_TOP_MIDDLE_LEFT = 25;
    public static final int UP_MOUTH_TOP_MIDDLE = 26;
    public static final int UP_MOUTH_TOP_MIDDLE_RIGHT = 27;
    public static final int UP_MOUTH_TOP_MOST_RIGHT = 28;
    public static final int UP_MOUTH_DOWN_MIDDLE_RIGHT = 40;
    public static final int UP_MOUTH_DOWN_MIDDLE = 41;
    public static final int UP_MOUTH_DOWN_MIDDLE_LEFT = 42;

    /**
     * Given to every point generated by extend and to the outward points in the dark path outline.
     */
    public static final int DUMMY = 43;
    public static final int LEFT_MOUTH_LEFT_TIP = 35;
    public static final int LEFT_MOUTH_LEFT_END_TIP = 23;
    public static final int LEFT_CHEEK = 2;
    public static final int LEFT_LOWER_EAR = 1;
    public static final int LEFT_UPPER_EAR = 0;

    public static final int LEFT_EYE_LEFT_TIP = 11;
    public static final int LEFT_EYE_LEFT_BOTTOM = 16;
    public static final int RIGHT_EYE_LEFT_TIP = 17;

    public static final int NOSE_BASE_RIGHT = 10;
    public static final int NOSE_BASE_LEFT = 8;
    public static final int NOSE_TIP = 7;
    public static final int NOSE_TOP = 6;


    public Landmark(PointF position, int type) {
        this.point = position;
        this.type = type;
    }

    // Returns l1 followed by n interpolated points towards l2, shifted vertically by range percent of dy.
    private static List<Landmark> extend(Landmark l1, Landmark l2, int n, int range, boolean reverse) {
        List<Landmark> result = new ArrayList<>();
        // dx and dy point from l2 to l1. Each step moves 1/(n+1) of the way along the edge.
        float dx = l1.getPosition().x - l2.getPosition().x;
        float dy = l1.getPosition().y - l2.getPosition().y;
        // l1 is included but l2 is not, so adjacent edges do not repeat their shared corner.
        result.add(l1);
        for (int i = 0; i < n; i++) {
            PointF pt = new PointF();
            pt.x = l1.getPosition().x - dx / (n + 1) * (i + 1);
            pt.y = l1.getPosition().y - dy / (n + 1) * (i + 1);
            // With l1=(0,0), l2=(30,10), n=2 and range=10, dx is -30, so (10,3.33) and (20,6.67)
            // move up by 1. With reverse the shift is always downward, and with dx of 0 and no
            // reverse there is no shift.
            if (dx < 0 && !reverse) {
                pt.y -= Math.abs(dy) / 100.0f * range;
            } else if (dx > 0 || reverse) {
                pt.y += Math.abs(dy) / 100.0f * range;
            }
            result.add(new Landmark(pt, Landmark.DUMMY));
        }
        return result;
    }

    // Extends every edge of the closed polygon formed by the landmarks.
    public static List<Landmark> generateExtendedLandmarks(List<Landmark> landmarks, int n, int range, boolean reverse) {
        List<Landmark> result = new ArrayList<>();
        // The result holds size*(n+1) landmarks, with input landmarks reused as the same objects.
        for (int i = 0; i < landmarks.size() - 1; i++) {
            result.addAll(extend(landmarks.get(i), landmarks.get(i + 1), n, range, reverse));
        }
        // Closes the polygon. An empty list fails at get(-1), and a single landmark yields n+1
        // copies of its own position.
        result.addAll(extend(landmarks.get(landmarks.size() - 1), landmarks.get(0), n, range, reverse));
        return result;
    }

    public static List<Landmark> generateExtendedLandmarksForDarkPath(List<Landmark> landmarks, int n, int range) {
        if (landmarks == null || landmarks.size() == 0) {
            return null;
        }
        List<Landmark> outline = new ArrayList<>();
        // m is size/2, and dx, dy point from landmark m to landmark 0.
        float dx = landmarks.get(0).getPosition().x - landmarks.get(landmarks.size() / 2).getPosition().x;
        float dy = landmarks.get(0).getPosition().y - landmarks.get(landmarks.size() / 2).getPosition().y;
        // Lies 20% of the way past landmark m, on the far side from landmark 0.
        float x = landmarks.get(landmarks.size() / 2).getPosition().x + (float) (-dx * 0.2d);
        float y = landmarks.get(landmarks.size() / 2).getPosition().y + (float) (-dy * 0.2d);
        PointF pt = new PointF(x, y);
        Landmark beyondMiddle = new Landmark(pt, DOWN_MOUTH_UP_MIDDLE);
        outline.add(landmarks.get(0));
        // Moved 20% of dx sideways and 1.2 times dy the other way vertically from landmark 0.
        x = landmarks.get(0).getPosition().x + (float) (dx * 0.2d);
        y = landmarks.get(0).getPosition().y + (float) (-dy * 1.2d);
        pt = new PointF(x, y);
        outline.add(new Landmark(pt, DOWN_MOUTH_UP_MIDDLE));
        // Mirror the second half of the landmarks outwards
        for (int i = landmarks.size() - 1; i > landmarks.size() / 2; i--) {
            // Landmark i is pushed away from landmark size-i. For size 6 the loop runs i=5 and
            // i=4, paired with 1 and 2.
            x = landmarks.get(i).getPosition().x + (float) (1.5d * (landmarks.get(i).getPosition().x - landmarks.get(landmarks.size() - i).getPosition().x));
            y = landmarks.get(i).getPosition().y + 2.0f * (landmarks.get(i).getPosition().y - landmarks.get(landmarks.size() - i).getPosition().y);
            pt = new PointF(x, y);
            outline.add(new Landmark(pt, DUMMY));
        }
        outline.add(beyondMiddle);
        // Needs at least five landmarks, or subList throws.
        outline.addAll(landmarks.subList(3, 5));
        return generateExtendedLandmarks(outline, n, range, true);
    }

    public PointF getPosition() {
        return this.point;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Writes into the shared PointF, unlike setPosition(PointF), which swaps in a new object.
     */
    public void setPosition(float x, float y) {
        this.point.x = x;
        this.point.y = y;
    }

    public void setPosition(PointF pt) {
        this.point = pt;
    }
}
