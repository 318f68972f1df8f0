// A stand-in of the Mapbox Android SDK 9.2.1 (com.mapbox.mapboxsdk) for this build: the real SDK's
// native renderer can't run on the JVM. Only the members the project calls; nothing is drawn.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The map view: a FrameLayout that owns a MapboxMap, forwards the host's lifecycle, saves the
 * camera in the instance state and turns one-finger drags into camera pans (OnMoveListener).
 */
public class MapView extends FrameLayout {

    private static final String STATE_HAS_CAMERA = "mapbox_camera_saved";
    private static final String STATE_LATITUDE = "mapbox_camera_latitude";
    private static final String STATE_LONGITUDE = "mapbox_camera_longitude";
    private static final String STATE_ZOOM = "mapbox_camera_zoom";
    private static final String STATE_TILT = "mapbox_camera_tilt";
    private static final String STATE_BEARING = "mapbox_camera_bearing";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private final MapboxMap mapboxMap;
    private final MoveGestureDetector moveGestureDetector;
    private final int touchSlop;

    private boolean created;
    private boolean started;
    private boolean resumed;
    private boolean destroyed;

    private float lastTouchX;
    private float lastTouchY;
    private float downX;
    private float downY;
    private boolean moving;

    public MapView(@NonNull Context context) {
        this(context, null);
    }

    public MapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mapboxMap = new MapboxMap(this);
        moveGestureDetector = new MoveGestureDetector(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
        setFocusable(true);
        setWillNotDraw(true);
    }

    // Lifecycle

    public void onCreate(@Nullable Bundle savedInstanceState) {
        created = true;
        if (savedInstanceState != null && savedInstanceState.getBoolean(STATE_HAS_CAMERA, false)) {
            mapboxMap.setCameraPosition(new CameraPosition.Builder()
                    .target(new LatLng(savedInstanceState.getDouble(STATE_LATITUDE),
                            savedInstanceState.getDouble(STATE_LONGITUDE)))
                    .zoom(savedInstanceState.getDouble(STATE_ZOOM))
                    .tilt(savedInstanceState.getDouble(STATE_TILT))
                    .bearing(savedInstanceState.getDouble(STATE_BEARING))
                    .build());
        }
        dispatchPendingCallbacks();
    }

    public void onStart() {
        started = true;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onStop() {
        started = false;
    }

    public void onLowMemory() {
        // Nothing is cached by this stand-in: no tiles, no GL resources.
    }

    public void onDestroy() {
        destroyed = true;
        pendingCallbacks.clear();
        mainHandler.removeCallbacksAndMessages(null);
        mapboxMap.onDestroy();
    }

    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only the camera is saved here, under this stub's own keys; the SDK's map also saves its
        // UI settings and debug state into the bundle.
        CameraPosition position = mapboxMap.getCameraPosition();
        if (position.target != null) {
            outState.putBoolean(STATE_HAS_CAMERA, true);
            outState.putDouble(STATE_LATITUDE, position.target.getLatitude());
            outState.putDouble(STATE_LONGITUDE, position.target.getLongitude());
            outState.putDouble(STATE_ZOOM, position.zoom);
            outState.putDouble(STATE_TILT, position.tilt);
            outState.putDouble(STATE_BEARING, position.bearing);
        }
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    protected boolean isCreated() {
        return created;
    }

    protected boolean isStarted() {
        return started;
    }

    protected boolean isResumed() {
        return resumed;
    }

    /**
     * The callback runs on the main looper once the view is created (onCreate), and never after
     * onDestroy.
     */
    public void getMapAsync(@NonNull final OnMapReadyCallback callback) {
        // Unlike the SDK, which calls onMapReady at once when its map already exists, this stub
        // posts every callback to the main looper, even when the view is already created, so the
        // callback never runs inside this call.
        if (destroyed) {
            return;
        }
        pendingCallbacks.add(callback);
        if (created) {
            dispatchPendingCallbacks();
        }
    }

    private void dispatchPendingCallbacks() {
        if (pendingCallbacks.isEmpty()) {
            return;
        }
        final List<OnMapReadyCallback> callbacks = new ArrayList<>(pendingCallbacks);
        pendingCallbacks.clear();
        mainHandler.post(() -> {
            for (OnMapReadyCallback callback : callbacks) {
                if (destroyed) {
                    return;
                }
                callback.onMapReady(mapboxMap);
            }
        });
    }

    // Gestures: a one-finger drag pans the camera.

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (destroyed || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        boolean scrollEnabled = mapboxMap.getUiSettings().isScrollGesturesEnabled();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastTouchX = event.getX();
                downY = lastTouchY = event.getY();
                moving = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                if (!moving && scrollEnabled
                        && Math.hypot(x - downX, y - downY) > touchSlop && event.getPointerCount() == 1) {
                    moving = true;
                    moveGestureDetector.update(x, y, 0, 0, event.getPointerCount(), true);
                    mapboxMap.notifyMoveBegin(moveGestureDetector);
                }
                if (moving) {
                    float dx = x - lastTouchX;
                    float dy = y - lastTouchY;
                    moveGestureDetector.update(x, y, dx, dy, event.getPointerCount(), true);
                    mapboxMap.scrollBy(dx, dy);
                    mapboxMap.notifyMove(moveGestureDetector);
                }
                lastTouchX = x;
                lastTouchY = y;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (moving) {
                    moving = false;
                    moveGestureDetector.update(event.getX(), event.getY(), 0, 0, event.getPointerCount(), false);
                    mapboxMap.notifyMoveEnd(moveGestureDetector);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
