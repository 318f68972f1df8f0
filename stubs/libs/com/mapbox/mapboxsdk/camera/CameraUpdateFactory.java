// A stand-in of the Mapbox Android SDK 9.2.1 (com.mapbox.mapboxsdk) for this build: the real SDK's
// native renderer can't run on the JVM. Only the members the project calls; nothing is drawn.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * Builds CameraUpdates. Bounds are fitted with the Web Mercator zoom formula over the map's size.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return map -> merge(map.getCameraPosition(), cameraPosition);
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return map -> new CameraPosition.Builder(map.getCameraPosition()).target(latLng).build();
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final double zoom) {
        return map -> new CameraPosition.Builder(map.getCameraPosition()).target(latLng).zoom(zoom).build();
    }

    public static CameraUpdate zoomTo(final double zoom) {
        return map -> new CameraPosition.Builder(map.getCameraPosition()).zoom(zoom).build();
    }

    public static CameraUpdate zoomBy(final double amount) {
        return map -> {
            CameraPosition current = map.getCameraPosition();
            return new CameraPosition.Builder(current).zoom(current.zoom + amount).build();
        };
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return newLatLngBounds(bounds, padding, padding, padding, padding);
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int paddingLeft,
                                               final int paddingTop, final int paddingRight,
                                               final int paddingBottom) {
        // The SDK fits bounds through its native renderer's projection. This stub works out the
        // zoom only from the map's width and height, after padding, with a floor of one pixel.
        return map -> {
            double width = Math.max(1, map.getWidth() - paddingLeft - paddingRight);
            double height = Math.max(1, map.getHeight() - paddingTop - paddingBottom);
            double lonSpan = Math.max(1e-9, bounds.getLongitudeSpan());
            double ySpan = Math.max(1e-9, Math.abs(mercatorY(bounds.getLatNorth()) - mercatorY(bounds.getLatSouth())));
            // World size in pixels at zoom z is TILE_SIZE * 2^z; y in mercatorY is in 0..1.
            double zoomX = log2(width * 360.0 / (lonSpan * MapboxMap.TILE_SIZE));
            double zoomY = log2(height / (ySpan * MapboxMap.TILE_SIZE));
            double zoom = Math.min(zoomX, zoomY);
            return new CameraPosition.Builder(map.getCameraPosition())
                    .target(bounds.getCenter()).zoom(zoom).bearing(0).tilt(0).build();
        };
    }

    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    private static CameraPosition merge(CameraPosition current, CameraPosition update) {
        CameraPosition.Builder builder = new CameraPosition.Builder(current);
        if (update.target != null) {
            builder.target(update.target);
        }
        if (update.zoom >= 0) {
            builder.zoom(update.zoom);
        }
        if (update.tilt >= 0) {
            builder.tilt(update.tilt);
        }
        if (update.bearing >= 0) {
            builder.bearing(update.bearing);
        }
        return builder.build();
    }
}
