/*
 * Shows a map route from the driver's stored position to a client location passed in the launching
 * intent, and lets the driver report that the client's coordinates are wrong. onCreate reads
 * preferences and intent extras, and it starts the map only when the stored driver coordinates and
 * non-zero client coordinates are both present. The activity passes itself to initMap, so its
 * onMapReady fixes both endpoints and calls buildRoute. buildRoute asks the app server for a route
 * in OSRM-shaped JSON; on HTTP failure it falls back to buildGraphhopperRoute, which calls the
 * public GraphHopper API directly. Both paths fill the shared routePoints list and draw it, and
 * the single progressDialog field is shared by route building and the coordinate report.
 */
package kz.valtavan.aparupassenger.map;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import cz.msebera.android.httpclient.Header;

import app.device.ApiClient;

import java.util.ArrayList;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.map.graphhopper_model.GraphhopperMainModel;
import kz.valtavan.aparupassenger.map.graphhopper_model.Paths;
import kz.valtavan.aparupassenger.map.osrm_models.Intersections;
import kz.valtavan.aparupassenger.map.osrm_models.Legs;
import kz.valtavan.aparupassenger.map.osrm_models.OsrmMainModel;
import kz.valtavan.aparupassenger.map.osrm_models.Routes;
import kz.valtavan.aparupassenger.map.osrm_models.Steps;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

import org.osmdroid.util.GeoPoint;

import app.common.LocaleWrapper;
import app.common.PreferenceStore;
import app.common.ToastUtils;
import app.common.ServerUrls;
import app.common.ErrorReporter;

/**
 * Этот класс отвечает за отображение моего передвижения от места моего положения до места клиента.
 */
public class MapRouteToClientActivity extends AppCompatActivity implements OnMapReadyCallback {


    /**
     * Appended as the key query parameter in the GraphHopper request URL built in
     * buildGraphhopperRoute.
     */
    public static String graphhopperApiKey = "YOUR_GRAPHHOPPER_API_KEY";

    private PreferenceStore preferences;
    /**
     * userAgent and the two cookies are loaded once in onCreate and reused by buildRoute;
     * reportInvalidCoords reads the same values straight from preferences instead.
     */
    private String userAgent = "";
    private String sessionCookie = null;
    private String authCookie = null;
    private ServerUrls serverUrls = new ServerUrls();
    private Bundle extras;
    /**
     * Boxed so that null can mean the intent carried no extras; onCreate also treats 0.0 as
     * missing.
     */
    private Double clientLat, clientLon;
    private int orderId;
    GeoPoint driverPoint, clientPoint;
    private Gson gson = new Gson();
    ImageView invalidCoordsButton;
    private ValtavanMapLibre mapView;
    private OnMapReadyCallback mapReadyCallback = null;
    /**
     * Shared by both route callbacks, which append the driver point, every intermediate point and
     * then the client point before drawing.
     */
    ArrayList<GeoPoint> routePoints = new ArrayList<>();
    /**
     * One dialog field serves buildRoute and reportInvalidCoords; each replaces it with a new
     * instance, and onDestroy dismisses whichever is current.
     */
    private ProgressDialog progressDialog = null;

    private void showInvalidCoordsButton() {
        // Looked up on each call because the button only becomes visible once the map is ready and
        // a route request has been sent.
        invalidCoordsButton = findViewById(R.id.invalid_cords);
        invalidCoordsButton.setVisibility(View.VISIBLE);
        invalidCoordsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInvalidCoordsDialog();
            }
        });

    }

    private void reportInvalidCoords(final AlertDialog dialog) {
        // Closes the confirmation dialog first, and also dismisses any earlier progress dialog so
        // that it is not left on screen when the field is overwritten.
        dialog.dismiss();
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait_route_building));
        progressDialog.setCancelable(false);
        try {
            // Any exception from show is reported along with the user agent and account id, and
            // the request is still sent.
            progressDialog.show();
        } catch (Exception e1) {
            String accountId = (preferences != null) ? preferences.getAccountId() : "";

            ErrorReporter.report(e1, userAgent, accountId);

        }

        //Объект который Работает вне UI
        AsyncHttpClient asyncHttpClient = ApiClient.getClient();
        // Allows 60 seconds, twice the timeout used for route requests.
        asyncHttpClient.setResponseTimeout(60000);
        // The cookie header joins the session id and the at-form value with "; ", the same format
        // buildRoute uses.
        asyncHttpClient.addHeader("Cookie", preferences.getSessionId() + "; " + preferences.getAtForm());
        asyncHttpClient.addHeader("x-at-sk", preferences.getClientxAtSk());
        asyncHttpClient.setUserAgent(preferences.getUserAgent());
        RequestParams requestParams = new RequestParams();
        // The server gets only the order id; the client coordinates it considers invalid are not
        // sent.
        requestParams.put("id", orderId);
        asyncHttpClient.post(serverUrls.getInvalidCoordsUrl(), requestParams, new AsyncHttpResponseHandler() {
            /**
             * Вызван, когда ответ запроса был успешным.
             *
             * @param statusCode код состояния HTTP           Код состояния HTTP
             * @param headers    возвращает  заголовки HTTP    Вернутые заголовки, если таковые имеются
             * @param responseBody ответ                       Тело ответа, если таковое вообще есть
             */
            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
                ApiClient.handleHeaders(headers);
                // Decodes the whole response body as text and shows it as the toast message.
                ToastUtils.showToast(new String(responseBody));
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
            }


            /**
             * Вызван, когда ответ запроса был неудачным.
             *
             * @param statusCode код состояния HTTP                Код состояния HTTP
             * @param headers    возвращает  заголовки HTTP         Вернутые заголовки, если таковые имеются
             * @param responseBody ответ или null                   Тело ответа, если таковое вообще есть
             * @param error      выброшено исключение              Выброшено исключение
             */
            @Override
            public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error) {
                ApiClient.handleHeaders(headers);
                ToastUtils.showToast(getString(R.string.error_try_later));
                // Tells ServerUrls that a request failed before the progress dialog is hidden.
                ServerUrls.onRequestFailed();
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before it is attached, so that strings and resources resolve
        // through LocaleWrapper's context.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        mapReadyCallback = this::onMapReady;
        // Both endpoints are captured here because the route callbacks add clientPoint and
        // driverPoint around the server's intermediate points.
        clientPoint = new GeoPoint(clientLat, clientLon);
        driverPoint = new GeoPoint(preferences.getLatitude(), preferences.getLongitude());

        // The argument order is client first, then driver, which is the reverse of
        // buildGraphhopperRoute's parameters.
        buildRoute(clientLat, clientLon, preferences.getLatitude(), preferences.getLongitude());
        showInvalidCoordsButton();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Вызываем карты MAPBOX
        Mapbox.getInstance(ValtavanApplication.getContext(), null);

        setContentView(R.layout.map_route_activity);
        //Получаем настройки которые Сохранены в аппликации
        preferences = new PreferenceStore(MapRouteToClientActivity.this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.path));
        Drawable upArrow = getResources().getDrawable(R.drawable.back_icon);
        // Tints the back arrow white so it matches the white toolbar title set below.
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setTitleTextColor(Color.WHITE);

        //Получаем cookie
        authCookie = preferences.getAtForm();
        sessionCookie = preferences.getSessionId();
        userAgent = preferences.getUserAgent();
        if (sessionCookie != null)
            sessionCookie = sessionCookie.trim();


        findViewById(R.id.hint).setVisibility(View.VISIBLE);
        extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getDouble returns 0.0 for a missing key, which is why the check below treats
            // 0.0 as "no client coordinates".
            clientLat = extras.getDouble("lat");
            clientLon = extras.getDouble("lon");
            orderId = extras.getInt("id");
        }
        mapView = (ValtavanMapLibre) findViewById(R.id.osmMap);
        // The map view must receive onCreate with the saved state before initMap is called on it.
        mapView.onCreate(savedInstanceState);
        if (preferences.getLatitude() != null && preferences.getLongitude() != null) {
            if (clientLat != null && clientLon != null && clientLat != 0.0 && clientLon != 0.0) {
                // Centers on the client at zoom 18; for example, extras lat=43.25, lon=76.95 give
                // a LatLng of (43.25, 76.95).
                mapView.initMap(new LatLng(clientLat, clientLon), 18, false, this);
            } else {
                // In this branch initMap is not called, so onMapReady and buildRoute do not run;
                // the client fields are set to the driver's own position and a toast explains that
                // the client's GPS is off.
                clientLat = preferences.getLatitude();
                clientLon = preferences.getLongitude();
                ToastUtils.showToast(getString(R.string.client_gps_turned_off));
            }

        } else {
            // Runs when the driver's own stored latitude or longitude is null, whatever the client
            // coordinates are.
            showNoCoordsDialog();
        }
    }

    @Override
    public void onDestroy() {
        if (progressDialog != null) {
            // Dismissing here keeps a showing dialog from outliving the activity window.
            progressDialog.dismiss();

        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The toolbar's up arrow closes this screen instead of navigating to a parent activity.
        if (i == android.R.id.home) {
            finish();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Уведомление о неправильных LatLon
     */

    public void showInvalidCoordsDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(
                MapRouteToClientActivity.this)
                .create();
        View dialogView = LayoutInflater.from(MapRouteToClientActivity.this).inflate(
                R.layout.invalid_coors_notification, null);

        dialog.setView(dialogView);

        AppCompatButton okButton = (AppCompatButton) dialogView.findViewById(R.id.ok);
        AppCompatButton cancelButton = (AppCompatButton) dialogView.findViewById(R.id.cancel);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Hands the dialog over so that reportInvalidCoords dismisses it before showing
                // its own progress dialog.
                reportInvalidCoords(dialog);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.dismiss();
            }
        });

        try {
            // A failure to show is logged and reported instead of being thrown to the caller.
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorReporter.report(ex);
        }
    }

    /**
     * Уведомление когда координаты не пришли
     */

    public void showNoCoordsDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(MapRouteToClientActivity.this).create();
        View view = LayoutInflater.from(MapRouteToClientActivity.this).inflate(R.layout.no_lat_lon_notification, null);
        dialog.setView(view);
        AppCompatButton closeButton = (AppCompatButton) view.findViewById(R.id.ok_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.dismiss();

            }
        });

        try {
            // Shown only from onCreate, when the driver's stored coordinates are missing, so no
            // map or route follows.
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorReporter.report(ex);
        }
    }


    public void buildRoute(Double clientLat, Double clientLon, Double driverLat, Double driverLon) {
        // Replaces the field without dismissing an earlier dialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait_route_building));
        try {
            progressDialog.show();
        } catch (Exception e1) {
            ErrorReporter.report(e1);
        }

        // прокладка Маршрута через OSRM
        //Объект который Работает вне UI
        AsyncHttpClient asyncHttpClient = ApiClient.getClient();
        asyncHttpClient.setResponseTimeout(30 * 1000);
        // Uses the cookie values cached in onCreate; a null session cookie would be sent as the
        // text "null".
        asyncHttpClient.addHeader("Cookie", sessionCookie + "; " + authCookie);
        asyncHttpClient.addHeader("Accept-Language", preferences.getLanguageOrDefault());
        asyncHttpClient.addHeader("x-at-sk", preferences.getClientxAtSk());
        asyncHttpClient.setUserAgent(userAgent);

        RequestParams requestParams = new RequestParams();
        // The coordinate pairs are longitude first, with the driver then the client; for example,
        // driver (43.25, 76.95) and client (43.24, 76.91) give "76.95,43.25;76.91,43.24".
        requestParams.put("rid", driverLon + "," + driverLat + ";" + clientLon + "," + clientLat);
        asyncHttpClient.post(serverUrls.getRouteUrl(), requestParams, new TextHttpResponseHandler() {
            /**
             * Вызван, когда ответ запроса был успешным.
             *
             * @param statusCode код состояния HTTP           Код состояния HTTP
             * @param headers    возвращает  заголовки HTTP    Вернутые заголовки, если таковые имеются
             * @param response   ответ                        Ответ, если таковое вообще есть
             */
            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final String response) {
                ApiClient.handleHeaders(headers);
                if (progressDialog != null)
                    if (progressDialog.isShowing()) {
                        // The progress dialog is hidden before parsing, so it also disappears when
                        // the body fails to parse.
                        progressDialog.hide();
                    }
                OsrmMainModel mainModel;
                try {
                    mainModel = gson.fromJson(response, OsrmMainModel.class);
                } catch (Exception ex) {
                    ErrorReporter.report(ex, response);
                    // A parse failure is reported with the raw response and leaves mainModel null,
                    // so nothing is drawn.
                    mainModel = null;
                }
                // промежуточные остановки
                try {
                    if (mainModel != null) {
                        routePoints.add(driverPoint);
                        for (Routes item : mainModel.getRoutes()) {
                            for (Legs itemLegs : item.getLegs()) {
                                for (Steps itemSteps : itemLegs.getSteps()) {
                                    for (Intersections intersections : itemSteps.getIntersections()) {
                                        // Each intersection location is a string pair in
                                        // [longitude, latitude] order, so index 1 becomes the
                                        // GeoPoint latitude and index 0 the longitude.
                                        GeoPoint geoPoint = new GeoPoint(Double.parseDouble(intersections.getLocation()[1]), Double.parseDouble(intersections.getLocation()[0]));
                                        routePoints.add(geoPoint);
                                    }
                                }
                            }
                        }
                        // The exact client point closes the list, so the last drawn segment
                        // reaches it even if the route's final intersection stops short.
                        routePoints.add(clientPoint);

                        mapView.drawRoute(routePoints, false);
                        // The first and last list entries get the "you" and "client" labels with
                        // the driver and passenger icons.
                        mapView.addRouteMarkers(routePoints, getString(R.string.you), getString(R.string.client), R.drawable.driver_point, R.drawable.passenger_point, true);
                        mapView.zoomToPoints(routePoints, 1000);
                    }
                } catch (Exception e) {
                    ErrorReporter.report(e);

                }
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable error) {
                ApiClient.handleHeaders(headers);
                //Этот случай если не отработал OSRM тоесть он упал.
                if (preferences.getLatitude() != null && preferences.getLongitude() != null) {
                    // The fallback uses the driver's position from preferences and the client
                    // coordinates passed into buildRoute, and it runs only when the stored driver
                    // coordinates are present.
                    buildGraphhopperRoute(preferences.getLatitude(), preferences.getLongitude(), clientLat, clientLon);
                }
                // Called on every OSRM failure, whether or not the fallback request was sent.
                ServerUrls.onRequestFailed();

            }

            @Override
            public void onStart() {
                // called before request is started

                super.onStart();
            }
        });
    }

    public void buildGraphhopperRoute(Double driverLat, Double driverLon, Double clientLat, Double clientLon) {
        //Объект который Работает вне UI
        AsyncHttpClient asyncHttpClient = ApiClient.getClient();
        asyncHttpClient.setResponseTimeout(30 * 1000);

        RequestParams requestParams = new RequestParams();
        // Points are sent as latitude,longitude, driver first; points_encoded=false asks for a
        // plain coordinate array instead of an encoded polyline.
        asyncHttpClient.get(ServerUrls.resolveHost("https://graphhopper.com") + "/api/1/route?point=" + driverLat + "," + driverLon + "&point=" + clientLat + "," + clientLon + "&type=json&points_encoded=false&key=" + graphhopperApiKey, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final String response) {
                // No null check here: the progress dialog was created earlier by buildRoute, which
                // is the only caller of this method shown.
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                GraphhopperMainModel gmainModel;
                try {
                    // As with OSRM, a parse failure is reported with the response text and nothing
                    // is drawn.
                    gmainModel = gson.fromJson(response, GraphhopperMainModel.class);
                } catch (Exception ex) {
                    ErrorReporter.report(ex, response);
                    gmainModel = null;
                }
                try {
                    if (gmainModel != null) {
                        routePoints.add(driverPoint);
                        for (Paths paths : gmainModel.getPaths()) {
                            for (int i = 0; i < paths.getPoints().getCoordinates().length; i++) {
                                // GraphHopper's unencoded coordinates are in [longitude, latitude]
                                // order, so element 1 becomes the latitude.
                                GeoPoint geoPoint = new GeoPoint(Double.parseDouble(paths.getPoints().getCoordinates()[i][1]), Double.parseDouble(paths.getPoints().getCoordinates()[i][0]));
                                routePoints.add(geoPoint);
                            }
                        }
                        routePoints.add(clientPoint);

                        mapView.drawRoute(routePoints, false);
                        // The same drawing sequence as the OSRM path, but with the location_a and
                        // location_b icons and false as the last argument.
                        mapView.addRouteMarkers(routePoints, getString(R.string.you), getString(R.string.client), R.drawable.location_a, R.drawable.location_b, false);
                        mapView.zoomToPoints(routePoints, 1000);
                    }
                } catch (Exception e) {
                    ErrorReporter.report(e);

                }

            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable error) {
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                try {
                    // The toast and failure notice are wrapped so that an exception here is
                    // reported instead of thrown from the callback.
                    ToastUtils.showToast(getString(R.string.error_try_later));
                    ServerUrls.onRequestFailed();
                } catch (Exception ex) {
                    ErrorReporter.report(ex);
                }
            }

            @Override
            public void onStart() {
                // called before request is started

                super.onStart();
            }
        });
    }

    @Override
    protected void onResume() {
        // Adds nothing beyond the superclass behavior.
        super.onResume();

    }

}
