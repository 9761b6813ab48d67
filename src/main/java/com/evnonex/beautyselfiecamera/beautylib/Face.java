package com.evnonex.beautyselfiecamera.beautylib;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * One detected face: its 68 landmarks in dlib's order (jaw 0-16, brows 17-26, nose 27-35, eyes
 * 36-41 and 42-47, lips 48-67) and its face box.
 */
public class Face {
    private final List<Landmark> landmarks;
    private final Rect faceRect;

    /**
     * faceRect holds left, top, right and bottom. Fewer than 68 landmarks throw
     * IllegalArgumentException.
     */
    public Face(List<Landmark> landmarks, int[] faceRect) {
        if (landmarks.size() < 68) {
            throw new IllegalArgumentException("68 face landmarks needed, got " + landmarks.size());
        }
        this.landmarks = landmarks;
        this.faceRect = new Rect(faceRect[0], faceRect[1], faceRect[2], faceRect[3]);
    }

    private List<Landmark> points(int... indexes) {
        List<Landmark> result = new ArrayList<Landmark>();
        for (int index : indexes) {
            result.add(landmarks.get(index));
        }
        return result;
    }

    public List<Landmark> getLeftEyeLandmarks() {
        return points(36, 37, 38, 39, 40, 41);
    }

    public List<Landmark> getRightEyeLandmarks() {
        return points(42, 43, 44, 45, 46, 47);
    }

    /**
     * Jaw points 4 and 2: index 0 lies lower on the jaw, index 1 at ear level.
     */
    public List<Landmark> getLeftSlimLandmarks() {
        return points(4, 2);
    }

    /**
     * Jaw points 12 and 14, the mirror of getLeftSlimLandmarks.
     */
    public List<Landmark> getRightSlimLandmarks() {
        return points(12, 14);
    }

    public Rect getFaceRect() {
        return faceRect;
    }
}
