/*
 * Shows the route of a taximeter record on a map. The record comes from the intent extra, or it is
 * fetched from the server by order id when the map reports ready. drawRoute converts the positions
 * to points and draws a polyline, A/B markers and a zoom. It places a marker for each waiting rate
 * that projects onto a route segment. It also shows a detail icon that opens the decoded taximeter
 * text. A fetch that yields no usable route closes the activity with a toast.
 */
package kz.valtavan.aparupassenger.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import cz.msebera.android.httpclient.Header;

import app.device.ApiClient;

import java.util.ArrayList;
import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.ResponseModel;
import kz.valtavan.aparupassenger.model.Taksometr;
import kz.valtavan.aparupassenger.model.WaitingRate;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;
import kz.valtavan.aparupassenger.utils.DialogHelper;

import org.osmdroid.util.GeoPoint;

import app.common.ErrorReporter;
import app.common.LocaleWrapper;
import app.common.ServerUrls;
import app.common.ToastUtils;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import androidx.appcompat.app.AlertDialog;

public class MapRouteActivity2 extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Null until it is read from the intent or parsed from the server response. drawRoute and the
     * detail dialog both read it.
     */
    private Taksometr taksometr;
    /**
     * Comes from the "orderId" extra, or -1 when that extra is absent. It is used only when no
     * record was passed in.
     */
    private Integer orderId;
    private ValtavanMapLibre mapView;
    private ImageView detailImageView;
    private AlertDialog dialog;

    private OnMapReadyCallback mapReadyCallback = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    public void onMapReady(MapboxMap mapboxMap) {

        // Stores this handler, then loads the route now that the map can be drawn on.
        mapReadyCallback = this::onMapReady;
        loadRoute();
    }

    /**
     * Draws immediately when the intent carried a record. Otherwise it requests one, and the
     * response handler draws it.
     */
    public void loadRoute() {
        if (taksometr != null) {
            drawRoute();
        } else {
            fetchRoute(orderId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Mapbox instance is set up before the layout holding the map view is inflated.
        Mapbox.getInstance(ValtavanApplication.getContext(), null);
        setContentView(R.layout.map_route_activity);

        detailImageView = findViewById(R.id.orderDetailImageView);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.path));

        // Tints the back arrow white with SRC_ATOP to match the white toolbar title.
        Drawable drawable = getResources().getDrawable(R.drawable.back_icon);
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

        getSupportActionBar().setHomeAsUpIndicator(drawable);

        toolbar.setTitleTextColor(Color.WHITE);

        mapView = findViewById(R.id.osmMap);
        // Forwards the lifecycle call to the map view, then sets the map up with this activity
        // passed as the callback.
        mapView.onCreate(savedInstanceState);
        mapView.setupMap(null, 18, false, this);

        taksometr = (Taksometr) getIntent().getSerializableExtra("taksometr");
        orderId = getIntent().getIntExtra("orderId", -1);

        detailImageView.setOnClickListener(this::showQuanetroDialog);
    }

    private void showQuanetroDialog(View view) {
        // Opens only when the decoding has more than two characters. drawRoute shows the icon for
        // any non-null decoding.
        if (taksometr.getQuanetroDecoding() != null && taksometr.getQuanetroDecoding().length() > 2) {
            DialogHelper.showTitledAlert(getString(R.string.close),
                    taksometr.getQuanetroDecoding(),
                    getString(R.string.показания_таксометра),
                    null, this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow just closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        // If a dialog is still showing when the activity resumes, it is dismissed. The activity is
        // then restarted with the same intent, so the route is loaded again from scratch.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
            finish();
            startActivity(getIntent());
        }
        super.onResume();
    }

    private void drawRoute() {
        if (taksometr == null) {
            return;
        }
        // Stays empty when the record has no positions. The polyline and markers are then drawn
        // from an empty list.
        List<GeoPoint> mapPoints = new ArrayList<>();
        if (taksometr.getPositions() != null && taksometr.getPositions().size() > 0) {
            for (Taksometr.SimpleLatLon p : taksometr.getPositions()) {
                mapPoints.add(new GeoPoint(p.getLatitude(), p.getLongitude()));
            }
        }
        if (taksometr != null && !taksometr.getStartTime().isEmpty()) {
            mapView.drawPolyline(mapPoints, false);
            mapView.addStartEndMarkers(mapPoints, "A_MARKER_ID", "B_MARKER_ID", R.drawable.location_a, R.drawable.location_b, false);
            mapView.zoomToPoints(mapPoints, 1000);
        }
        // Any exception while placing waiting markers is reported. Drawing still continues to the
        // detail-icon step.
        try {
            if (taksometr.getWaitingRates() != null && taksometr.getWaitingRates().size() > 0) {
                int i, j;
                List<Taksometr.SimpleLatLon> positions = taksometr.getPositions();
                for (WaitingRate waitingPoint : taksometr.getWaitingRates()) {
                    // If several segments match, later ones overwrite this, so the last matching
                    // segment wins.
                    GeoPoint closestPoint = null;
                    // Tests consecutive pairs (i-1, i), including the pair ending at the last
                    // position.
                    for (i = 1; i < positions.size(); i++) {
                        j = i - 1;
                        // Matches only when the waiting point lies in the box between the two
                        // positions, whichever direction the coordinates run. The non-short-circuit &
                        // evaluates every comparison.
                        if ((waitingPoint.getLatitude() >= Math.min(positions.get(j).getLatitude(), positions.get(i).getLatitude())) & (waitingPoint.getLongitude() >= Math.min(positions.get(j).getLongitude(), positions.get(i).getLongitude())) & (waitingPoint.getLatitude() < Math.max(positions.get(j).getLatitude(), positions.get(i).getLatitude())) & (waitingPoint.getLongitude() < Math.max(positions.get(j).getLongitude(), positions.get(i).getLongitude()))) {
                            // Here x is latitude and y is longitude. A and C are the segment ends,
                            // and B is the waiting point.
                            double Ax = positions.get(j).getLatitude();
                            double Ay = positions.get(j).getLongitude();
                            double Cx = positions.get(i).getLatitude();
                            double Cy = positions.get(i).getLongitude();
                            double Bx = waitingPoint.getLatitude();
                            double By = waitingPoint.getLongitude();

                            double ALength = Cx - Ax;
                            double BLength = Cy - Ay;
                            // The strict bounds force Cx != Ax and Cy != Ay, so the denominator is
                            // positive. t projects B onto line A–C: A=(0,0), C=(2,2), B=(1,0)
                            // gives t=0.25 and the point (0.5,0.5).
                            double t = ((Bx - Ax) * ALength + (By - Ay) * BLength) / (ALength * ALength + BLength * BLength);
                            double lat = ALength * t + Ax;
                            double lng = BLength * t + Ay;

                            // Rounds to four decimal places. For example, 43.256789 becomes
                            // 43.2568.
                            double latNew = Math.round(lat * 10000.0) / 10000.0;
                            double lngNew = Math.round(lng * 10000.0) / 10000.0;

                            closestPoint = new GeoPoint(latNew, lngNew);
                        }
                    }
                    // A waiting point that falls inside no segment's box gets no marker.
                    if (closestPoint != null) {
                        this.mapView.addMarker("weit_icon", new LatLng(closestPoint.getLatitude(), closestPoint.getLongitude()), R.drawable.weit_icon, 1.3f, true);
                    }

                }
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
        // The icon is visible whenever a decoding exists, whatever its length.
        if (taksometr.getQuanetroDecoding() != null) {
            detailImageView.setVisibility(View.VISIBLE);
        } else {
            detailImageView.setVisibility(View.GONE);
        }
    }

    private void fetchRoute(Integer orderId) {
        // Asks the server for the record of this order, passing null for every other argument.
        ApiClient.sendRatesOrder(null, null, null, null, orderId, new TextHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headerArr, String response) {
                Gson gson = new Gson();
                ResponseModel res = null;
                try {
                    // If parsing fails, the error is reported with the raw body. res stays null
                    // and nothing else happens.
                    res = gson.fromJson(response, ResponseModel.class);
                } catch (Exception e) {
                    ErrorReporter.reportError(e, response);
                }
                if (res != null) {
                    // Any code other than these three leaves the activity open with nothing drawn.
                    switch (res.getCode()) {
                        case "SUCCESS":
                            try {
                                // On a parse failure, taksometr keeps its earlier value, which is
                                // null on this path. The check below then closes the screen.
                                taksometr = gson.fromJson(res.getValue(), Taksometr.class);
                            } catch (Exception e) {
                                ErrorReporter.reportError(e, res.getValue());
                            }
                            // A route counts as present when the distance exceeds 0.001 or a
                            // decoding exists; otherwise, or when nothing was parsed, the activity
                            // closes with a toast.
                            if (taksometr != null && ((taksometr.getDistance() > 0.001) || (taksometr.getQuanetroDecoding() != null))) {
                                drawRoute();
                            } else {
                                ToastUtils.showToast(getResources().getString(R.string.client_route_is_empty));
                                finish();
                            }
                            break;

                        case "ERROR_NOROUTE":
                            ToastUtils.showToast(getResources().getString(R.string.client_route_is_empty));
                            finish();
                            break;

                        case "ERROR":
                            // This case shows a fixed text instead of the string resource, then
                            // closes.
                            ToastUtils.showToast("Нет маршрута");
                            finish();
                            break;
                    }
                }
            }

            public void onFailure(int statusCode, Header[] headerArr, String response, Throwable throwable) {
                // A failed request only switches the server. It does not retry or close, so the
                // map stays empty.
                ServerUrls.switchServer();
            }
        });
    }
}
