// A stand-in of the Mapbox Android SDK 9.2.1 (com.mapbox.mapboxsdk) for this build: the real SDK's
// native renderer can't run on the JVM. Only the members the project calls; nothing is drawn.
package com.mapbox.mapboxsdk.geometry;

import java.util.ArrayList;
import java.util.List;

/**
 * A latitude/longitude box.
 */
public class LatLngBounds {

    private final double latitudeNorth;
    private final double longitudeEast;
    private final double latitudeSouth;
    private final double longitudeWest;

    LatLngBounds(double north, double east, double south, double west) {
        this.latitudeNorth = north;
        this.longitudeEast = east;
        this.latitudeSouth = south;
        this.longitudeWest = west;
    }

    public static LatLngBounds from(double latNorth, double lonEast, double latSouth, double lonWest) {
        // This stub checks no argument. The SDK's from throws IllegalArgumentException for NaN
        // latitudes or longitudes, infinite longitudes, latitudes outside -90..90, and a north
        // below the south.
        return new LatLngBounds(latNorth, lonEast, latSouth, lonWest);
    }

    public double getLatNorth() {
        return latitudeNorth;
    }

    public double getLatSouth() {
        return latitudeSouth;
    }

    public double getLonEast() {
        return longitudeEast;
    }

    public double getLonWest() {
        return longitudeWest;
    }

    public LatLng getNorthEast() {
        return new LatLng(latitudeNorth, longitudeEast);
    }

    public LatLng getSouthWest() {
        return new LatLng(latitudeSouth, longitudeWest);
    }

    public LatLng getCenter() {
        return new LatLng((latitudeNorth + latitudeSouth) / 2, (longitudeEast + longitudeWest) / 2);
    }

    public double getLatitudeSpan() {
        return Math.abs(latitudeNorth - latitudeSouth);
    }

    public double getLongitudeSpan() {
        return Math.abs(longitudeEast - longitudeWest);
    }

    public boolean contains(LatLng point) {
        return point.getLatitude() <= latitudeNorth && point.getLatitude() >= latitudeSouth
                && point.getLongitude() <= longitudeEast && point.getLongitude() >= longitudeWest;
    }

    @Override
    public String toString() {
        return "N:" + latitudeNorth + "; E:" + longitudeEast + "; S:" + latitudeSouth + "; W:" + longitudeWest;
    }

    public static final class Builder {

        private final List<LatLng> latLngList = new ArrayList<>();

        public Builder() {
        }

        public Builder include(LatLng latLng) {
            latLngList.add(latLng);
            return this;
        }

        public Builder includes(List<LatLng> latLngs) {
            latLngList.addAll(latLngs);
            return this;
        }

        /** Throws InvalidLatLngBoundsException-like IllegalStateException with fewer than 2 points, as the SDK does. */
        public LatLngBounds build() {
            if (latLngList.size() < 2) {
                throw new IllegalStateException("Cannot create a LatLngBounds from " + latLngList.size() + " items");
            }
            double north = -90, south = 90, east = -180, west = 180;
            for (LatLng p : latLngList) {
                north = Math.max(north, p.getLatitude());
                south = Math.min(south, p.getLatitude());
                east = Math.max(east, p.getLongitude());
                west = Math.min(west, p.getLongitude());
            }
            return new LatLngBounds(north, east, south, west);
        }
    }
}
