package kz.valtavan.aparupassenger.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.map.MapMoveCallback;
import app.ui.MapMarker;
import kz.valtavan.aparupassenger.R;

/**
 * The app's map view over the Mapbox MapView: markers kept by id, routes as polylines, camera
 * moves and the move listener of the screens. Calls made before the map and its style are ready
 * are queued and run once the style has loaded.
 */
public class ValtavanMapLibre extends MapView {

    private static final String TAG = "ValtavanMapLibre";

    /** The style the app's maps load. */
    public static final String STYLE_URL = "https://maps.example/App/MapStyle";

    public static final double DEFAULT_ZOOM = 16.0;
    public static final double CITY_ZOOM = 12.0;
    private static final int FLY_DURATION_MS = 1000;

    private static final String START_MARKER_ID = "ROUTE_START_MARKER_ID";
    private static final String END_MARKER_ID = "ROUTE_END_MARKER_ID";
    private static final String STOP_MARKER_ID = "CLIENT_INTERIM_MARKER_ID";
    private static final String NEAR_DRIVER_MARKER_ID = "NEAR_DRIVER_MARKER_ID";
    private static final String ROUTE_INFO_MARKER_ID = "DRIVER_INFO_MARKER_ID";
    private static final String DRIVER_MARKER_ID = "ORANGE_MARKER_ID";

    /** Switcher modes: nothing followed, the driver followed, the order point shown. */
    public static final int SWITCHER_NONE = 0;
    public static final int SWITCHER_DRIVER = 1;
    public static final int SWITCHER_ORDER = 2;

    private final View renderView;
    private final Map<String, List<Marker>> markers = new LinkedHashMap<>();
    private final Map<String, MarkerEntry> markerEntries = new HashMap<>();
    private final Map<Integer, Icon> icons = new HashMap<>();
    private final Map<String, Icon> markerIcons = new HashMap<>();
    private final Set<String> routeMarkerIds = new HashSet<>();
    private final List<Polyline> routeLines = new ArrayList<>();
    private final List<Runnable> pendingActions = new ArrayList<>();

    private MapboxMap map;
    private boolean mapLoaded;
    private boolean mapRequested;
    private MapboxMap.OnMoveListener moveListener;
    private LatLng homeTarget;
    private double homeZoom = DEFAULT_ZOOM;
    private List<LatLng> lastRoute;
    private int switcherClickDriver = SWITCHER_NONE;

    public ValtavanMapLibre(@NonNull Context context) {
        this(context, null);
    }

    public ValtavanMapLibre(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ValtavanMapLibre(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        renderView = this;
        renderView.setBackgroundColor(ContextCompat.getColor(context, R.color.map_background));
    }

    // Lifecycle

    /** Same as onCreate: the saved camera is taken from the state when there is one. */
    public void restoreState(@Nullable Bundle state) {
        onCreate(state);
    }

    /** Releases the map; later calls on this view do nothing. */
    public void destroy() {
        if (!isDestroyed()) {
            onDestroy();
        }
        pendingActions.clear();
        markers.clear();
        markerEntries.clear();
        routeLines.clear();
        routeMarkerIds.clear();
        map = null;
        mapLoaded = false;
    }

    // Map

    /** The map once it is ready, else null. */
    @Nullable
    public MapboxMap getMap() {
        return map;
    }

    public boolean isMapReady() {
        return map != null;
    }

    /** True once the style has loaded. */
    public boolean isMapLoaded() {
        return map != null && mapLoaded;
    }

    /** The surface the map draws on; the screens hide and show it. */
    public View getRenderView() {
        return renderView;
    }

    /**
     * Loads the style, puts the camera on center (when given) at zoom, then calls the callback
     * with the map.
     */
    public void initMap(@Nullable final LatLng center, final double zoom, final boolean animate,
                        @Nullable final OnMapReadyCallback callback) {
        if (center != null) {
            homeTarget = center;
        }
        homeZoom = zoom;
        if (map != null && mapLoaded) {
            moveTo(center, zoom, animate);
            if (callback != null) {
                callback.onMapReady(map);
            }
            return;
        }
        if (mapRequested) {
            runWhenLoaded(() -> {
                moveTo(center, zoom, animate);
                if (callback != null) {
                    callback.onMapReady(map);
                }
            });
            return;
        }
        mapRequested = true;
        getMapAsync(mapboxMap -> {
            map = mapboxMap;
            if (moveListener != null) {
                map.addOnMoveListener(moveListener);
            }
            map.getUiSettings().setRotateGesturesEnabled(false);
            map.getUiSettings().setTiltGesturesEnabled(false);
            map.setStyle(STYLE_URL, style -> {
                mapLoaded = true;
                moveTo(center, zoom, false);
                runPendingActions();
                if (callback != null) {
                    callback.onMapReady(mapboxMap);
                }
            });
        });
    }

    public void setupMap(@Nullable LatLng center, double zoom, boolean animate, @Nullable OnMapReadyCallback callback) {
        initMap(center, zoom, animate, callback);
    }

    /** Moves the camera; the map is set up first when that has not happened yet. */
    public void moveCamera(@NonNull LatLng target, double zoom, boolean animate, @Nullable OnMapReadyCallback callback) {
        initMap(target, zoom, animate, callback);
    }

    public void moveCamera(@NonNull IGeoPoint target, double zoom) {
        final LatLng latLng = toLatLng(target);
        runWhenLoaded(() -> moveTo(latLng, zoom, false));
    }

    /** Shows the map surface again and puts back what the map holds. */
    public void refreshMap() {
        renderView.setVisibility(View.VISIBLE);
        if (map != null) {
            map.setCameraPosition(map.getCameraPosition());
        } else if (!mapRequested) {
            initMap(homeTarget, homeZoom, false, null);
        }
        requestLayout();
        invalidate();
    }

    /** The camera target, or null before the map is ready. */
    @Nullable
    public GeoPoint getMapCenterGeoPoint() {
        if (map == null) {
            return null;
        }
        LatLng target = map.getCameraPosition().target;
        if (target == null) {
            return null;
        }
        return new GeoPoint(target.getLatitude(), target.getLongitude());
    }

    public void setCenter(@NonNull IGeoPoint center) {
        final LatLng target = toLatLng(center);
        homeTarget = target;
        runWhenLoaded(() -> moveTo(target, -1, false));
    }

    public void setCenterWithZoom(@NonNull IGeoPoint center, double zoom) {
        final LatLng target = toLatLng(center);
        homeTarget = target;
        homeZoom = zoom;
        runWhenLoaded(() -> moveTo(target, zoom, false));
    }

    /** Returns the camera to the last point the app centred on, undoing the user's panning. */
    public void recenter() {
        if (homeTarget == null) {
            return;
        }
        final LatLng target = homeTarget;
        final double zoom = homeZoom;
        runWhenLoaded(() -> moveTo(target, zoom, true));
    }

    public void animateTo(@NonNull LatLng target, double zoom, int durationMs) {
        homeTarget = target;
        homeZoom = zoom;
        runWhenLoaded(() -> map.animateCamera(CameraUpdateFactory.newLatLngZoom(target, zoom), Math.max(1, durationMs)));
    }

    /** Flies to a street-level view of the point, then calls the callback. */
    public void flyTo(@NonNull IGeoPoint target, @Nullable MapMoveCallback callback) {
        flyTo(target, DEFAULT_ZOOM, callback);
    }

    /** Flies to a city-level view of the point, then calls the callback. */
    public void flyToCity(@NonNull IGeoPoint target, @Nullable MapMoveCallback callback) {
        flyTo(target, CITY_ZOOM, callback);
    }

    private void flyTo(IGeoPoint point, final double zoom, @Nullable final MapMoveCallback callback) {
        final LatLng target = toLatLng(point);
        homeTarget = target;
        homeZoom = zoom;
        runWhenLoaded(() -> map.animateCamera(CameraUpdateFactory.newLatLngZoom(target, zoom), FLY_DURATION_MS,
                new MapboxMap.CancelableCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onFinish() {
                        if (callback != null) {
                            callback.onMoveFinished();
                        }
                    }
                }));
    }

    /**
     * Fits the camera to the points with padding pixels around them; one point is shown at street
     * level.
     */
    public void zoomToPoints(@Nullable List<? extends IGeoPoint> points, long padding) {
        if (points == null || points.isEmpty()) {
            return;
        }
        final List<LatLng> latLngs = toLatLngs(points);
        final int pad = (int) Math.max(0, Math.min(Integer.MAX_VALUE, padding));
        runWhenLoaded(() -> fitCamera(latLngs, pad));
    }

    private void fitCamera(List<LatLng> latLngs, int padding) {
        if (latLngs.isEmpty()) {
            return;
        }
        boolean samePoint = true;
        for (LatLng latLng : latLngs) {
            if (!latLng.equals(latLngs.get(0))) {
                samePoint = false;
                break;
            }
        }
        if (samePoint) {
            moveTo(latLngs.get(0), DEFAULT_ZOOM, false);
            return;
        }
        // The padding may not take more than half of the view on each side.
        int maxPadding = Math.max(0, Math.min(map.getWidth(), map.getHeight()) / 2 - 1);
        LatLngBounds bounds = new LatLngBounds.Builder().includes(latLngs).build();
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, Math.min(padding, maxPadding)));
        homeTarget = map.getCameraPosition().target;
        homeZoom = map.getCameraPosition().zoom;
    }

    private void moveTo(@Nullable LatLng target, double zoom, boolean animate) {
        if (map == null) {
            return;
        }
        CameraPosition.Builder builder = new CameraPosition.Builder(map.getCameraPosition());
        if (target != null) {
            builder.target(target);
        }
        if (zoom >= 0) {
            builder.zoom(zoom);
        }
        if (animate) {
            map.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()), FLY_DURATION_MS);
        } else {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
        }
    }

    // Markers

    /** Adds a marker under id. anchorCenter: the icon is centred on the point, not standing on it. */
    public void addMarker(@NonNull String id, @NonNull IGeoPoint point, @DrawableRes int iconRes, boolean anchorCenter) {
        addMarker(id, toLatLng(point), iconRes, 1f, anchorCenter, null, false);
    }

    public void addMarker(@NonNull String id, @NonNull LatLng point, @DrawableRes int iconRes, float scale, boolean anchorCenter) {
        addMarker(id, point, iconRes, scale, anchorCenter, null, false);
    }

    /** Puts the single marker of id (an earlier one is replaced), as for a moving car. */
    public void addMarkerIcon(@NonNull String id, @NonNull LatLng point, @DrawableRes int iconRes, float scale, boolean anchorCenter) {
        addMarker(id, point, iconRes, scale, anchorCenter, null, true);
        if (DRIVER_MARKER_ID.equals(id) && switcherClickDriver == SWITCHER_DRIVER) {
            runWhenLoaded(() -> moveTo(point, -1, true));
        }
    }

    /** A marker with a text label (the marker title), e.g. a distance. */
    public void addLabeledMarker(@NonNull String id, @NonNull IGeoPoint point, @DrawableRes int iconRes, @Nullable String label, boolean anchorCenter) {
        addMarker(id, toLatLng(point), iconRes, 1f, anchorCenter, label, true);
    }

    /** Marks the first point with startId/startIcon and the last with endId/endIcon. */
    public void addStartEndMarkers(@Nullable List<? extends IGeoPoint> points, @NonNull String startId, @NonNull String endId,
                                   @DrawableRes int startIcon, @DrawableRes int endIcon, boolean anchorCenter) {
        if (points == null || points.isEmpty()) {
            return;
        }
        routeMarkerIds.add(startId);
        routeMarkerIds.add(endId);
        addMarker(startId, toLatLng(points.get(0)), startIcon, 1f, anchorCenter, null, true);
        addMarker(endId, toLatLng(points.get(points.size() - 1)), endIcon, 1f, anchorCenter, null, true);
    }

    /** Marks both ends of a route, each titled (e.g. "you" and "client"). */
    public void addRouteMarkers(@Nullable List<? extends IGeoPoint> points, @Nullable String startTitle, @Nullable String endTitle,
                                @DrawableRes int startIcon, @DrawableRes int endIcon, boolean anchorCenter) {
        if (points == null || points.isEmpty()) {
            return;
        }
        routeMarkerIds.add(START_MARKER_ID);
        routeMarkerIds.add(END_MARKER_ID);
        addMarker(START_MARKER_ID, toLatLng(points.get(0)), startIcon, 1f, anchorCenter, startTitle, true);
        addMarker(END_MARKER_ID, toLatLng(points.get(points.size() - 1)), endIcon, 1f, anchorCenter, endTitle, true);
    }

    /** Stores an entry by its icon name, so getMarker finds it. */
    public void putMarker(@NonNull MarkerEntry entry) {
        markerEntries.put(entry.getIconName(), entry);
    }

    @Nullable
    public MarkerEntry getMarker(@NonNull String id) {
        return markerEntries.get(id);
    }

    public void removeMarker(@NonNull String id) {
        markerEntries.remove(id);
        routeMarkerIds.remove(id);
        runWhenLoaded(() -> {
            List<Marker> removed = markers.remove(id);
            if (removed != null) {
                for (Marker marker : removed) {
                    map.removeMarker(marker);
                }
            }
        });
    }

    /** Removes every marker; route lines stay. */
    public void clearMarkers() {
        markerEntries.clear();
        routeMarkerIds.clear();
        runWhenLoaded(() -> {
            for (List<Marker> group : markers.values()) {
                for (Marker marker : group) {
                    map.removeMarker(marker);
                }
            }
            markers.clear();
        });
    }

    /** Shows the nearby free cars; null or an empty list removes them. */
    public void setNearDriversMarker(@Nullable List<? extends IGeoPoint> drivers) {
        removeMarker(NEAR_DRIVER_MARKER_ID);
        if (drivers == null) {
            return;
        }
        for (IGeoPoint driver : drivers) {
            if (driver != null) {
                addMarker(NEAR_DRIVER_MARKER_ID, toLatLng(driver), R.drawable.map_near_driver, 1f, true, null, false);
            }
        }
    }

    /**
     * Adds a marker under id. With replace the earlier markers of that id go; otherwise the id can
     * hold several markers (e.g. the stops of a route), and one at the same point is not doubled.
     */
    private void addMarker(final String id, final LatLng point, @DrawableRes final int iconRes, final float scale,
                           final boolean anchorCenter, @Nullable final String title, final boolean replace) {
        if (id == null || point == null || isDestroyed()) {
            return;
        }
        markerEntries.put(id, new MarkerEntry(id, point));
        runWhenLoaded(() -> {
            List<Marker> group = markers.get(id);
            if (group == null) {
                group = new ArrayList<>();
                markers.put(id, group);
            }
            Iterator<Marker> iterator = group.iterator();
            while (iterator.hasNext()) {
                Marker old = iterator.next();
                if (replace || point.equals(old.getPosition())) {
                    map.removeMarker(old);
                    iterator.remove();
                }
            }
            MarkerOptions options = new MarkerOptions().position(point).title(title);
            Icon icon = markerIcon(iconRes, scale, anchorCenter);
            if (icon != null) {
                options.icon(icon);
            }
            group.add(map.addMarker(options));
            Log.d(TAG, "marker " + id + " at " + point + " scale " + scale);
        });
    }

    @Nullable
    private Icon icon(@DrawableRes int iconRes) {
        if (iconRes == 0) {
            return null;
        }
        Icon icon = icons.get(iconRes);
        if (icon == null) {
            try {
                icon = IconFactory.getInstance(getContext()).fromResource(iconRes);
                icons.put(iconRes, icon);
            } catch (RuntimeException e) {
                Log.w(TAG, "marker icon " + iconRes + " could not be loaded", e);
            }
        }
        return icon;
    }

    /** The icon scaled; with anchorCenter padded below so its centre, not its bottom, is on the point. */
    @Nullable
    private Icon markerIcon(@DrawableRes int iconRes, float scale, boolean anchorCenter) {
        Icon icon = icon(iconRes);
        if (icon == null || (scale == 1f && !anchorCenter)) {
            return icon;
        }
        String key = iconRes + ":" + scale + ":" + anchorCenter;
        Icon result = markerIcons.get(key);
        if (result == null) {
            Bitmap bitmap = icon.getBitmap();
            int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
            Bitmap sized = Bitmap.createBitmap(width, anchorCenter ? height * 2 : height, Bitmap.Config.ARGB_8888);
            new Canvas(sized).drawBitmap(bitmap, null, new Rect(0, 0, width, height), null);
            result = IconFactory.getInstance(getContext()).fromBitmap(sized);
            markerIcons.put(key, result);
        }
        return result;
    }

    // Routes

    /** Draws the route line; dashed marks a straight, not yet routed, line. Earlier lines go. */
    public void drawRoute(@Nullable List<? extends IGeoPoint> points, boolean dashed) {
        clearLines();
        addLine(points, dashed);
    }

    /**
     * Draws the route with a marker per stop and shows the route info view. Without force, the
     * same route as the one shown is not drawn again.
     */
    public void drawRoute(@Nullable List<? extends IGeoPoint> points, @Nullable List<MapMarker> stops,
                          @Nullable View routeInfoView, boolean force) {
        if (points == null || points.isEmpty()) {
            return;
        }
        List<LatLng> latLngs = toLatLngs(points);
        if (!force && latLngs.equals(lastRoute)) {
            return;
        }
        drawRoute(points, false);
        for (String id : new ArrayList<>(routeMarkerIds)) {
            if (id.startsWith(STOP_MARKER_ID)) {
                removeMarker(id);
            }
        }
        if (stops != null) {
            for (int i = 0; i < stops.size(); i++) {
                MapMarker stop = stops.get(i);
                if (stop == null || stop.getPoint() == null) {
                    continue;
                }
                String stopId = STOP_MARKER_ID + i;
                routeMarkerIds.add(stopId);
                addMarker(stopId, toLatLng(stop.getPoint()), R.drawable.map_route_stop, 1f, false, stop.getLabel(), true);
            }
        }
        if (routeInfoView != null) {
            routeInfoView.setVisibility(View.VISIBLE);
        }
    }

    /** Adds a line next to the ones shown (e.g. the road route over the straight one). */
    public void drawPath(@Nullable List<? extends IGeoPoint> points, boolean dashed) {
        addLine(points, dashed);
    }

    public void drawPolyline(@Nullable List<? extends IGeoPoint> points, boolean dashed) {
        addLine(points, dashed);
    }

    /** A straight line from a to b, with the camera fitted to both. */
    public void showRoute(@NonNull IGeoPoint from, @NonNull IGeoPoint to, int padding) {
        List<IGeoPoint> points = new ArrayList<>();
        points.add(from);
        points.add(to);
        drawRoute(points, true);
        zoomToPoints(points, padding);
    }

    /** showRoute plus a titled marker on the start (e.g. the driver's arrival time). */
    public void showRouteMarker(@NonNull IGeoPoint from, @NonNull IGeoPoint to, int padding, @Nullable String title) {
        showRoute(from, to, padding);
        routeMarkerIds.add(ROUTE_INFO_MARKER_ID);
        addMarker(ROUTE_INFO_MARKER_ID, toLatLng(from), R.drawable.map_route_stop, 1f, false, title, true);
    }

    /** Removes the route lines and the markers of the route (ends and stops). */
    public void clearRoute() {
        clearLines();
        for (String id : new ArrayList<>(routeMarkerIds)) {
            removeMarker(id);
        }
        routeMarkerIds.clear();
    }

    /** Removes all lines and markers. */
    public void clearMap() {
        clearLines();
        clearMarkers();
        routeMarkerIds.clear();
    }

    private void addLine(@Nullable List<? extends IGeoPoint> points, final boolean dashed) {
        if (points == null || points.size() < 2 || isDestroyed()) {
            return;
        }
        final List<LatLng> latLngs = toLatLngs(points);
        if (!dashed) {
            lastRoute = latLngs;
        }
        runWhenLoaded(() -> {
            int color = ContextCompat.getColor(getContext(), dashed ? R.color.map_route_planned : R.color.map_route);
            float width = getResources().getDisplayMetrics().density * (dashed ? 3f : 5f);
            routeLines.add(map.addPolyline(new PolylineOptions().addAll(latLngs).color(color).width(width)
                    .alpha(dashed ? 0.7f : 1f)));
        });
    }

    private void clearLines() {
        lastRoute = null;
        runWhenLoaded(() -> {
            for (Polyline line : routeLines) {
                map.removePolyline(line);
            }
            routeLines.clear();
        });
    }

    // Listeners

    public void setOnMoveListener(@Nullable MapboxMap.OnMoveListener listener) {
        if (map != null && moveListener != null) {
            map.removeOnMoveListener(moveListener);
        }
        moveListener = listener;
        if (map != null && listener != null) {
            map.addOnMoveListener(listener);
        }
    }

    /**
     * What the car/location switcher has chosen: SWITCHER_NONE, SWITCHER_DRIVER (the camera follows
     * the driver marker) or SWITCHER_ORDER.
     */
    public void setSwitcherClickDriver(int mode) {
        switcherClickDriver = mode;
    }

    public int getSwitcherClickDriver() {
        return switcherClickDriver;
    }

    // Helpers

    private void runWhenLoaded(Runnable action) {
        if (isDestroyed()) {
            return;
        }
        if (map != null && mapLoaded) {
            action.run();
        } else {
            pendingActions.add(action);
        }
    }

    private void runPendingActions() {
        List<Runnable> actions = new ArrayList<>(pendingActions);
        pendingActions.clear();
        for (Runnable action : actions) {
            action.run();
        }
    }

    private static LatLng toLatLng(IGeoPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    private static List<LatLng> toLatLngs(List<? extends IGeoPoint> points) {
        List<LatLng> latLngs = new ArrayList<>(points.size());
        for (IGeoPoint point : points) {
            if (point != null) {
                latLngs.add(toLatLng(point));
            }
        }
        return latLngs;
    }

    /** A marker known by its id (icon name) and position. */
    public static class MarkerEntry {

        private final String iconName;
        private LatLng position;

        public MarkerEntry(String iconName, LatLng position) {
            this.iconName = iconName;
            this.position = position;
        }

        public String getIconName() {
            return iconName;
        }

        public LatLng getPosition() {
            return position;
        }

        public void setPosition(LatLng position) {
            this.position = position;
        }
    }

    /** Told when the map has loaded. */
    public interface MapCallback {
        void onMapLoaded(MapboxMap map);
    }

    /** Told when the user has moved the map to a new centre. */
    public interface MapEventsListener {
        void onMapMoved(GeoPoint center);
    }
}
