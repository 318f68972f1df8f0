// A stand-in of the Mapbox Android SDK 9.2.1 (com.mapbox.mapboxsdk) for this build: the real SDK's
// native renderer can't run on the JVM. Only the members the project calls; nothing is drawn.
package com.mapbox.mapboxsdk.maps;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.mapboxsdk.annotations.Annotation;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The map of a MapView. Camera, style, markers and lines are kept as plain state; nothing is
 * rendered. Camera animations end (and call back) after their duration on the main looper.
 */
public final class MapboxMap {

    /** Logical size of one tile in dp, as the SDK's vector tiles use. */
    public static final int TILE_SIZE = 512;

    private static final double MIN_ZOOM = 0;
    private static final double MAX_ZOOM = 25.5;
    private static final int DEFAULT_ANIMATION_MS = 300;

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Long, Annotation> annotations = new LinkedHashMap<>();
    private final List<OnMoveListener> moveListeners = new CopyOnWriteArrayList<>();
    private final List<OnCameraMoveListener> cameraMoveListeners = new CopyOnWriteArrayList<>();
    private final List<OnCameraIdleListener> cameraIdleListeners = new CopyOnWriteArrayList<>();

    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private double minZoom = MIN_ZOOM;
    private double maxZoom = MAX_ZOOM;
    private Style style;
    private long nextAnnotationId;
    private CancelableCallback pendingCallback;
    private Runnable pendingFinish;

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
    }

    // Camera

    @NonNull
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setCameraPosition(@NonNull CameraPosition cameraPosition) {
        moveCamera(map -> cameraPosition);
    }

    public void moveCamera(@NonNull CameraUpdate update) {
        moveCamera(update, null);
    }

    public void moveCamera(@NonNull CameraUpdate update, @Nullable CancelableCallback callback) {
        cancelTransitions();
        applyCamera(update.getCameraPosition(this));
        notifyCameraIdle();
        if (callback != null) {
            handler.post(callback::onFinish);
        }
    }

    public void easeCamera(@NonNull CameraUpdate update) {
        animateCamera(update, DEFAULT_ANIMATION_MS, null);
    }

    public void easeCamera(@NonNull CameraUpdate update, int durationMs) {
        animateCamera(update, durationMs, null);
    }

    public void easeCamera(@NonNull CameraUpdate update, int durationMs, @Nullable CancelableCallback callback) {
        animateCamera(update, durationMs, callback);
    }

    public void animateCamera(@NonNull CameraUpdate update) {
        animateCamera(update, DEFAULT_ANIMATION_MS, null);
    }

    public void animateCamera(@NonNull CameraUpdate update, @Nullable CancelableCallback callback) {
        animateCamera(update, DEFAULT_ANIMATION_MS, callback);
    }

    public void animateCamera(@NonNull CameraUpdate update, int durationMs) {
        animateCamera(update, durationMs, null);
    }

    /**
     * The camera takes the target position at once; the transition counts as running for
     * durationMs, then idle listeners and the callback's onFinish are called.
     */
    public void animateCamera(@NonNull CameraUpdate update, int durationMs, @Nullable final CancelableCallback callback) {
        if (durationMs <= 0) {
            throw new IllegalArgumentException("Null duration passed into animateCamera");
        }
        cancelTransitions();
        // The camera jumps straight to the final position, so getCameraPosition returns the end
        // state before the delay has passed and camera-move listeners fire once. The SDK instead
        // moves through intermediate positions over durationMs.
        applyCamera(update.getCameraPosition(this));
        pendingCallback = callback;
        pendingFinish = () -> {
            pendingFinish = null;
            CancelableCallback finished = pendingCallback;
            pendingCallback = null;
            notifyCameraIdle();
            if (finished != null) {
                finished.onFinish();
            }
        };
        handler.postDelayed(pendingFinish, durationMs);
    }

    public void cancelTransitions() {
        if (pendingFinish != null) {
            handler.removeCallbacks(pendingFinish);
            pendingFinish = null;
            CancelableCallback cancelled = pendingCallback;
            pendingCallback = null;
            if (cancelled != null) {
                cancelled.onCancel();
            }
        }
    }

    /** Moves the camera by a pixel offset, as a pan gesture does. */
    public void scrollBy(float x, float y) {
        LatLng target = cameraPosition.target != null ? cameraPosition.target : new LatLng(0, 0);
        double worldSize = worldSize(cameraPosition.zoom);
        double px = (target.getLongitude() + 180.0) / 360.0 * worldSize - x;
        double py = mercatorY(target.getLatitude()) * worldSize - y;
        double lon = px / worldSize * 360.0 - 180.0;
        lon = ((lon + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        double lat = latitudeOfMercatorY(py / worldSize);
        applyCamera(new CameraPosition.Builder(cameraPosition).target(new LatLng(lat, lon)).build());
    }

    public void setMinZoomPreference(double minZoom) {
        this.minZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, minZoom));
        applyCamera(cameraPosition);
    }

    public double getMinZoomLevel() {
        return minZoom;
    }

    public void setMaxZoomPreference(double maxZoom) {
        this.maxZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, maxZoom));
        applyCamera(cameraPosition);
    }

    public double getMaxZoomLevel() {
        return maxZoom;
    }

    /** Width of the map view in pixels (used to fit bounds). */
    public int getWidth() {
        return mapView.getWidth() > 0 ? mapView.getWidth() : mapView.getResources().getDisplayMetrics().widthPixels;
    }

    /** Height of the map view in pixels (used to fit bounds). */
    public int getHeight() {
        return mapView.getHeight() > 0 ? mapView.getHeight() : mapView.getResources().getDisplayMetrics().heightPixels;
    }

    private void applyCamera(CameraPosition position) {
        CameraPosition.Builder builder = new CameraPosition.Builder(cameraPosition);
        if (position.target != null) {
            builder.target(position.target);
        }
        double zoom = position.zoom >= 0 ? position.zoom : cameraPosition.zoom;
        builder.zoom(Math.max(minZoom, Math.min(maxZoom, zoom)));
        if (position.tilt >= 0) {
            builder.tilt(position.tilt);
        }
        if (position.bearing >= 0) {
            builder.bearing(position.bearing);
        }
        cameraPosition = builder.build();
        for (OnCameraMoveListener listener : cameraMoveListeners) {
            listener.onCameraMove();
        }
    }

    private void notifyCameraIdle() {
        for (OnCameraIdleListener listener : cameraIdleListeners) {
            listener.onCameraIdle();
        }
    }

    private double worldSize(double zoom) {
        float density = mapView.getResources().getDisplayMetrics().density;
        return TILE_SIZE * Math.pow(2, zoom) * density;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double latitudeOfMercatorY(double y) {
        double n = Math.PI - 2 * Math.PI * Math.max(0, Math.min(1, y));
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    // Style

    public void setStyle(String uri) {
        setStyle(uri, null);
    }

    /** The style "loads" on the next pass of the main looper, then onStyleLoaded is called. */
    public void setStyle(String uri, @Nullable final Style.OnStyleLoaded callback) {
        if (style != null) {
            style.clear();
        }
        final Style loading = new Style(uri);
        style = loading;
        handler.post(() -> {
            if (style != loading || mapView.isDestroyed()) {
                return;
            }
            loading.onDidFinishLoadingStyle();
            if (callback != null) {
                callback.onStyleLoaded(loading);
            }
        });
    }

    /** The style once loaded, else null. */
    @Nullable
    public Style getStyle() {
        return style != null && style.isFullyLoaded() ? style : null;
    }

    public void getStyle(@NonNull final Style.OnStyleLoaded onStyleLoaded) {
        if (style != null && style.isFullyLoaded()) {
            onStyleLoaded.onStyleLoaded(style);
        } else if (style != null) {
            final Style waiting = style;
            handler.post(() -> {
                if (waiting == style && waiting.isFullyLoaded()) {
                    onStyleLoaded.onStyleLoaded(waiting);
                }
            });
        }
    }

    @NonNull
    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // Annotations

    @NonNull
    public Marker addMarker(@NonNull MarkerOptions markerOptions) {
        Marker marker = markerOptions.getMarker();
        add(marker);
        return marker;
    }

    public void updateMarker(@NonNull Marker updatedMarker) {
        if (updatedMarker.getId() != -1) {
            annotations.put(updatedMarker.getId(), updatedMarker);
        }
    }

    public void removeMarker(@NonNull Marker marker) {
        removeAnnotation(marker);
    }

    @NonNull
    public Polyline addPolyline(@NonNull PolylineOptions polylineOptions) {
        Polyline polyline = polylineOptions.getPolyline();
        add(polyline);
        return polyline;
    }

    public void removePolyline(@NonNull Polyline polyline) {
        removeAnnotation(polyline);
    }

    public void removeAnnotation(@NonNull Annotation annotation) {
        annotations.remove(annotation.getId());
        annotation.setMapboxMap(null);
    }

    public void removeAnnotations() {
        for (Annotation annotation : new ArrayList<>(annotations.values())) {
            removeAnnotation(annotation);
        }
    }

    public void clear() {
        removeAnnotations();
    }

    @NonNull
    public List<Annotation> getAnnotations() {
        return new ArrayList<>(annotations.values());
    }

    @NonNull
    public List<Marker> getMarkers() {
        List<Marker> markers = new ArrayList<>();
        for (Annotation annotation : annotations.values()) {
            if (annotation instanceof Marker) {
                markers.add((Marker) annotation);
            }
        }
        return markers;
    }

    @NonNull
    public List<Polyline> getPolylines() {
        List<Polyline> polylines = new ArrayList<>();
        for (Annotation annotation : annotations.values()) {
            if (annotation instanceof Polyline) {
                polylines.add((Polyline) annotation);
            }
        }
        return polylines;
    }

    private void add(Annotation annotation) {
        annotation.setId(nextAnnotationId++);
        annotation.setMapboxMap(this);
        annotations.put(annotation.getId(), annotation);
    }

    // Listeners

    public void addOnMoveListener(@NonNull OnMoveListener listener) {
        moveListeners.add(listener);
    }

    public void removeOnMoveListener(@NonNull OnMoveListener listener) {
        moveListeners.remove(listener);
    }

    public void addOnCameraMoveListener(@NonNull OnCameraMoveListener listener) {
        cameraMoveListeners.add(listener);
    }

    public void removeOnCameraMoveListener(@NonNull OnCameraMoveListener listener) {
        cameraMoveListeners.remove(listener);
    }

    public void addOnCameraIdleListener(@NonNull OnCameraIdleListener listener) {
        cameraIdleListeners.add(listener);
    }

    public void removeOnCameraIdleListener(@NonNull OnCameraIdleListener listener) {
        cameraIdleListeners.remove(listener);
    }

    void notifyMoveBegin(MoveGestureDetector detector) {
        cancelTransitions();
        for (OnMoveListener listener : moveListeners) {
            listener.onMoveBegin(detector);
        }
    }

    void notifyMove(MoveGestureDetector detector) {
        for (OnMoveListener listener : moveListeners) {
            listener.onMove(detector);
        }
    }

    void notifyMoveEnd(MoveGestureDetector detector) {
        for (OnMoveListener listener : moveListeners) {
            listener.onMoveEnd(detector);
        }
        notifyCameraIdle();
    }

    void onDestroy() {
        cancelTransitions();
        handler.removeCallbacksAndMessages(null);
        moveListeners.clear();
        cameraMoveListeners.clear();
        cameraIdleListeners.clear();
    }

    public interface OnMoveListener {
        void onMoveBegin(@NonNull MoveGestureDetector detector);

        void onMove(@NonNull MoveGestureDetector detector);

        void onMoveEnd(@NonNull MoveGestureDetector detector);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface CancelableCallback {
        void onCancel();

        void onFinish();
    }
}
