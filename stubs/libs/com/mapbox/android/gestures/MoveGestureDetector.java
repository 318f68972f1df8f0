// A stand-in of the Mapbox Android gestures library 0.7.0 (com.mapbox.android.gestures), which comes
// with the Mapbox Android SDK 9.2.1, for this build. Only the members the project calls.
package com.mapbox.android.gestures;

import android.content.Context;
import android.graphics.PointF;

/**
 * Describes an ongoing one-finger move (pan) gesture: the focal point and the last step.
 */
public class MoveGestureDetector {

    private final Context context;
    private final PointF focalPoint = new PointF();
    private float lastDistanceX;
    private float lastDistanceY;
    private int pointersCount;
    private boolean inProgress;

    public MoveGestureDetector(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public PointF getFocalPoint() {
        return focalPoint;
    }

    /** Horizontal distance moved since the previous event, in pixels. */
    public float getLastDistanceX() {
        return lastDistanceX;
    }

    /** Vertical distance moved since the previous event, in pixels. */
    public float getLastDistanceY() {
        return lastDistanceY;
    }

    public int getPointersCount() {
        return pointersCount;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    /** Called by the map view as the touch moves. */
    public void update(float x, float y, float distanceX, float distanceY, int pointers, boolean inProgress) {
        focalPoint.set(x, y);
        this.lastDistanceX = distanceX;
        this.lastDistanceY = distanceY;
        this.pointersCount = pointers;
        this.inProgress = inProgress;
    }
}
