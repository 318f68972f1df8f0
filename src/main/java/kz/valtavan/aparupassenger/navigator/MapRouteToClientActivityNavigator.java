/*
 * Shows a full-screen map centred on a coordinate passed in through the launching intent. onCreate
 * reads the "lat", "lon" and "id" extras into fields, inflates the layout and asks the MapView for
 * its map asynchronously. When the map is ready, loadMapStyle applies a remote style, and once
 * that style has loaded, moveCameraToRoute places the camera. Each lifecycle callback is passed on
 * to the MapView, which needs them to manage its own rendering.
 */
package kz.valtavan.aparupassenger.navigator;

import android.os.Bundle;
import android.view.View;

import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

import java.util.LinkedHashMap;
import java.util.Map;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

public final class MapRouteToClientActivityNavigator extends androidx.appcompat.app.AppCompatActivity {

    private int routeId;
    private Bundle extras;
    /**
     * These are boxed so null can mean that no extras came with the intent. Bundle.getDouble
     * returns 0.0 for a missing key, so these fields stay null only when getExtras() returned
     * null.
     */
    private Double latitude;
    private Double longitude;
    private MapView mapView;
    public Map<Integer, View> views;
    /**
     * The camera is set inside the style-loaded callback, so the map is positioned only after its
     * style has finished loading.
     */
    private static final void loadMapStyle(MapRouteToClientActivityNavigator navigator, final MapboxMap map) {
        map.setStyle("https://maps.example/App/MapStyle", (style)->{moveCameraToRoute(map, navigator, style);});
    }

    private static final void moveCameraToRoute(MapboxMap map, MapRouteToClientActivityNavigator navigator, Style style) {
        // The arguments are left, top, right and bottom margins in pixels, which keeps the logo 15
        // px from the left and bottom edges.
        map.getUiSettings().setLogoMargins(15, 0, 0, 15);
        CameraPosition.Builder posBuilder = new CameraPosition.Builder();
        LatLng position;
        if (navigator.latitude != null && navigator.longitude != null) {
            position = new LatLng(navigator.latitude, navigator.longitude);
        } else {
            position = null;
        }

        // The zoom is fixed at 10. When the activity had no extras, position is null and the
        // builder gets a null target.
        map.setCameraPosition(posBuilder.target(position).zoom(10.0D).build());
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mapbox has to be initialised before setContentView inflates the MapView that the layout
        // contains.
        Mapbox.getInstance(ValtavanApplication.getContext(), null);
        this.setContentView(R.layout.vector_map_route);
        this.extras = this.getIntent().getExtras();

        if (this.extras != null) {
            this.latitude = this.extras.getDouble("lat");
            this.longitude = this.extras.getDouble("lon");
            this.routeId = this.extras.getInt("id");
        }

        this.mapView = (MapView) this.findViewById(R.id.mapView);
        if (this.mapView != null) {
            // The MapView gets the saved state so it can restore its own state after the activity
            // is recreated.
            this.mapView.onCreate(savedInstanceState);
        }

        if (this.mapView != null) {
            // The map arrives asynchronously, so the style and camera work is all done in
            // callbacks rather than here.
            this.mapView.getMapAsync(map -> loadMapStyle(this, map));
        }

    }

    protected void onDestroy() {
        super.onDestroy();
        if (this.mapView != null) {
            this.mapView.onDestroy();
        }

    }

    public void onLowMemory() {
        super.onLowMemory();
        if (this.mapView != null) {
            this.mapView.onLowMemory();
        }

    }

    protected void onPause() {
        super.onPause();
        if (this.mapView != null) {
            this.mapView.onPause();
        }

    }

    protected void onResume() {
        super.onResume();
        if (this.mapView != null) {
            this.mapView.onResume();
        }

    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.mapView != null) {
            this.mapView.onSaveInstanceState(outState);
        }

    }

    protected void onStart() {
        super.onStart();
        if (this.mapView != null) {
            this.mapView.onStart();
        }

    }

    protected void onStop() {
        super.onStop();
        if (this.mapView != null) {
            this.mapView.onStop();
        }

    }

    public MapRouteToClientActivityNavigator() {
        // The map is insertion-ordered and starts empty.
        this.views = new LinkedHashMap<>();
    }
}
