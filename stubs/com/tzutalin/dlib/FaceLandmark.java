// Stand-in for tzutalin dlib's FaceLandmark: the 68 landmark points of one detected face, in bitmap pixels.
package com.tzutalin.dlib;

import android.graphics.Point;

import java.util.List;

public class FaceLandmark {

    private final List<Point> points;

    FaceLandmark(List<Point> points) {
        this.points = points;
    }

    public int getLandmarkPointSize() {
        return points.size();
    }

    public Point getLandmarkPoint(int index) {
        return points.get(index);
    }
}
