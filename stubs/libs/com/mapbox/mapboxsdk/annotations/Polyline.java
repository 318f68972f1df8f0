// A stand-in of the Mapbox Android SDK 9.2.1 (com.mapbox.mapboxsdk) for this build: the real SDK's
// native renderer can't run on the JVM. Only the members the project calls; nothing is drawn.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A line through a list of points, with colour, width and opacity.
 */
public final class Polyline extends Annotation {

    private List<LatLng> points = new ArrayList<>();
    private int color = 0xFF000000;
    private float width = 10;
    private float alpha = 1f;

    Polyline() {
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public void addPoint(LatLng point) {
        points.add(point);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }
}
