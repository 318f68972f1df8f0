package kz.valtavan.aparupassenger.passenger.calltaxi;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import cz.msebera.android.httpclient.Header;

import app.common.ErrorReporter;
import app.common.LocaleWrapper;
import app.common.PreferenceStore;
import app.common.ServerUrls;

import app.device.ApiClient;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.map.ValtavanMapLibre;
import kz.valtavan.aparupassenger.model.PlaceDetailsModel;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;
import com.mapbox.android.gestures.MoveGestureDetector;

/**
 * Lets the user choose a point by moving a map under a fixed pin, and returns the address found
 * for that point. onCreate centres the map on the passed coordinates, sets the pin image for the
 * "source" extra and looks up the address of the starting point. After each pan gesture ends, the
 * new map centre is looked up in the same way. Each successful lookup shows the address and the OK
 * button and records the point in selectedPoint. OK returns that address and point to the caller.
 */
public class AddressMapActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener, OnMapReadyCallback {

    FloatingActionButton okFab;
    FloatingActionButton backFab;
    TextView addressText;
    ImageView pinImage;
    /**
     * This is the point whose lookup last succeeded. It is not the live map centre, so it is stale
     * while a newer lookup is still pending.
     */
    org.osmdroid.util.GeoPoint selectedPoint;
    Double latitude;
    Double longitude;
    Handler handler = new Handler();
    ValtavanMapLibre mapView;
    private OnMapReadyCallback mapReadyCallback = null;

    PreferenceStore preferences = null;
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    public void onMapReady(MapboxMap map) {
        mapReadyCallback = this::onMapReady;
        mapView.setOnMoveListener(new MapboxMap.OnMoveListener() {
            @Override
            public void onMoveBegin(MoveGestureDetector detector) {

            }
            @Override
            public void onMove(MoveGestureDetector detector) {

            }
            @Override
            public void onMoveEnd(MoveGestureDetector detector) {
                // The center is read 100 ms after the gesture ends, which gives the map time to
                // settle before the coordinate is used.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        org.osmdroid.util.GeoPoint centerPoint = mapView.getMapCenterGeoPoint();
                        fetchPlaceDetails(centerPoint, false);
                        fadeInView(backFab);
                    }
                }, 100);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.okFab:
                // Empty address text means no lookup has filled it, so OK does nothing until an
                // address is shown.
                if (addressText.getText() == null || addressText.getText().toString().isEmpty()) {
                    return;
                }
                Intent data = new Intent();
                data.putExtra("address", addressText.getText().toString());
                data.putExtra("latitude", selectedPoint.getLatitude());
                data.putExtra("longitude", selectedPoint.getLongitude());
                setResult(RESULT_OK, data);
                finish();
                break;

            case R.id.backFab:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mapbox has to be initialised before the layout holding the map view is inflated.
        Mapbox.getInstance(ValtavanApplication.getContext(), null);
        setContentView(R.layout.address_map_activity);

        preferences = new PreferenceStore(this);
        keepScreenOn();

        okFab = (FloatingActionButton) findViewById(R.id.okFab);
        backFab = (FloatingActionButton) findViewById(R.id.backFab);
        addressText = (TextView) findViewById(R.id.addressMainTextView);
        pinImage = (ImageView) findViewById(R.id.pinImageView);
        okFab.setOnClickListener(this);
        backFab.setOnClickListener(this);

        latitude = getIntent().getDoubleExtra("latitude", 48.55540215631446);
        longitude = getIntent().getDoubleExtra("longitude", 66.85546874999999);
        mapView = (ValtavanMapLibre) findViewById(R.id.osmMap);
        mapView.onCreate(savedInstanceState);
        // The map opens at zoom 16 on the given point, with this activity as the ready callback
        // that attaches the move listener.
        mapView.setupMap(new LatLng(latitude, longitude), 16.0, false, this);

        String source = getIntent().getStringExtra("source");
        // Callers must supply "source", because a switch on a null String throws. Values not
        // listed here use the default pin.
        switch (source) {
            case "to":
                pinImage.setImageDrawable(getResources().getDrawable(R.drawable.location_b));
                break;
            case "next":
                pinImage.setImageDrawable(getResources().getDrawable(R.drawable.location_2));
                break;
            case "collectionPointMap":
                pinImage.setImageDrawable(getResources().getDrawable(R.drawable.location_2));
                break;
            default:
                pinImage.setImageDrawable(getResources().getDrawable(R.drawable.location_a));
                break;

        }

        // The starting point is looked up right away, so an address is shown before the user moves
        // the map.
        fetchPlaceDetails(new org.osmdroid.util.GeoPoint (latitude, longitude), false);
    }

    private void fetchPlaceDetails(org.osmdroid.util.GeoPoint center, Boolean use_cache) {

        ApiClient.sendLocationGuess(this,
                null, null, null,
                center.getLatitude(), center.getLongitude(),
                use_cache, true, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {

                    // These replies are not checked for staleness, so whichever lookup finishes
                    // last sets the text and selectedPoint.
                    if (response != null) {
                        PlaceDetailsModel placeDetailsModel = null;
                        try {
                            placeDetailsModel = new Gson().fromJson(response, PlaceDetailsModel.class);
                        } catch (Exception e) {
                            ErrorReporter.reportError(e, response);
                        }
                        if (placeDetailsModel != null) {
                            fadeInView(addressText);
                            fadeInView(okFab);
                            addressText.setText(placeDetailsModel.getPlace_text());
                            // The point is stored only together with its address text, so the OK
                            // button always returns a matching pair.
                            selectedPoint = center;
                        }
                    }
                    }

                    @Override
                    public void onFailure (int statusCode, Header[] headers, String res, Throwable t){
                    // On failure the address and point keep their previous values, and
                    // ServerUrls.switchServer is called.
                    ServerUrls.switchServer();
                }
                });
    }

    private void fadeInView(View view) {
        YoYo.with(Techniques.FadeIn)
                .duration(200)
                .onStart(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        // The view is made visible when the 200 ms fade starts, so views that
                        // begin hidden appear as they fade in.
                        view.setVisibility(View.VISIBLE);
                    }
                })
                .playOn(view);
    }

    private void keepScreenOn() {
        if (preferences.isDriver() && preferences.isWakeLock()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // On the way down the map view is paused, stopped and destroyed before the superclass
        // call. On the way up it starts and resumes after the superclass call.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
}
