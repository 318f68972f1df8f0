/*
 * Shows one order from the driver feed and lets the driver take it or, for auction orders, bid a
 * price for it. onCreate parses the order JSON passed in the intent and fills the screen. It also
 * starts the bonus countdown timers and asks the server for the auction fee and the actualization
 * time. When the map is shown, the route from the driver point to the passenger point is computed
 * with GraphHopper on a background thread and drawn on the main thread. Pressing the offer button
 * runs sendOrder: a driver who has not yet accepted the public offer first sees the offer dialog
 * and OfferAcceptTask, and sendOffer then posts the acceptance and branches on the server's result
 * code. Preferences hold the state shared with other screens, such as pending bids, accepted
 * orders and the last markup, and local broadcasts tell the driver list to refresh or tell this
 * screen to close.
 */
package kz.valtavan.aparupassenger.driver;

import api.ApiClientProvider;
import api.ApiService;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import br.liveo.ui.RoundedImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnEditorAction;

import com.andexert.library.RippleView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.graphhopper.GHRequest;
import com.graphhopper.GraphHopper;
import com.graphhopper.PathWrapper;
import com.graphhopper.util.PointList;
import com.graphhopper.util.shapes.GHPoint;
import com.graphhopper.util.shapes.GHPoint3D;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import app.device.ApiClient;
import app.device.ClipboardUtils;
import app.device.DeviceUtils;
import app.device.FeedHelper;
import app.device.ImageUtils;
import app.device.MetricaEvents;
import app.device.ResultCodes;
import app.device.TextFormatter;

import app.common.BlockAppAlertContract;
import app.common.ErrorReporter;
import app.common.FailureReporter;
import app.common.GraphHopperHolder;
import app.common.LocaleWrapper;
import app.common.MapNavigator;
import app.common.PicassoProvider;
import app.common.PreferenceStore;
import app.common.ResultCallback;
import app.common.ServerUrls;
import app.common.ServiceLauncher;
import app.common.StreamUtils;
import app.common.ToastUtils;

import org.osmdroid.util.GeoPoint;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.approvementcheck.CheckApprovementWindowActivity;
import kz.valtavan.aparupassenger.companions.CompanionOrderApi;
import kz.valtavan.aparupassenger.map.ValtavanMapLibre;
import kz.valtavan.aparupassenger.model.AuctionResponseModel;
import kz.valtavan.aparupassenger.model.BonusModel;
import kz.valtavan.aparupassenger.model.CheckApprovementModel;
import kz.valtavan.aparupassenger.model.DriverMarkupFeedModel;
import kz.valtavan.aparupassenger.model.FeedModel;
import kz.valtavan.aparupassenger.model.FeedOrderModel;
import kz.valtavan.aparupassenger.model.PaymentData;
import kz.valtavan.aparupassenger.model.ResponseModel;
import kz.valtavan.aparupassenger.model.Wp;
import kz.valtavan.aparupassenger.model.WrapDriverFeedModel;
import kz.valtavan.aparupassenger.settings.profile.ProfileActivity2;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;
import kz.valtavan.aparupassenger.quanetro.DriverInfoOrderSecondActivity;
import kz.valtavan.aparupassenger.utils.AchievementsActivity;
import kz.valtavan.aparupassenger.utils.CorpOrderView;
import kz.valtavan.aparupassenger.utils.DialogHelper;
import kz.valtavan.aparupassenger.utils.PassengerUtils;
import kz.valtavan.aparupassenger.utils.SnackbarHelper;
import kz.valtavan.aparupassenger.utils.WebViewActivity;
import retrofit2.Response;
import retrofit2.Call;
import com.google.gson.reflect.TypeToken;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class DriverInfoOrderFirstActivity extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback {
    boolean isBonus;
    /**
     * Order details text as shown on screen: trimmed, with every double-quote character removed.
     * It is set only when the order has non-blank details.
     */
    String details;
    /**
     * Static, so it is shared by every instance. It goes false when offer acceptance starts and
     * true again when acceptance ends.
     */
    public static boolean offerEnabled = true;
    private CorpOrderView corpOrderView;
    private HeldAmountView heldAmountView;
    @BindView(R.id.cardInfoLayout)
    LinearLayout cardInfoLayout;
    private TextView approximatePriceTextView;
    @BindView(R.id.fireIcon)
    ImageView fireIcon;
    @BindView(R.id.helpOnRouteLayout)
    LinearLayout helpOnRouteLayot;
    private TextView nightModeTextView;
    @BindView(R.id.kaspiPayLayout)
    LinearLayout kaspiPayLayout;
    private ImageView infoImage = null;
    private Bundle extras = null;
    /**
     * Lenient parsing accepts JSON that strict Gson would reject, such as unquoted names. The same
     * instance parses the feed, bonus models, server responses and the lists kept in preferences.
     */
    private Gson gson = new GsonBuilder().setLenient().create();
    /**
     * The order being shown, parsed from the driverFeed extra. onCreate finishes the screen when
     * it stays null, so every later method can assume it is set.
     */
    private FeedModel feed = null;
    private Boolean isFlagged = false;
    /**
     * Price in whole units that sendOffer sends as fee for auction orders. It follows the price
     * field through priceWatcher and editorListener, and the step buttons in onClick keep it
     * between 0 and 10,000,000; a value above 10,000,000 makes the offer button show an alert
     * instead of sending.
     */
    private int auctionPrice;
    @BindView(R.id.markupTextView)
    TextView mNewMarkupText;
    @BindView(R.id.auctionTextView)
    TextView mAuctionTextView;
    @BindView(R.id.more)
    RippleView mButtonCorpInfo;
    @BindView(R.id.auction_price)
    EditText mAuctionPrice;
    @BindView(R.id.auctionPriceLayout)
    LinearLayout mAuctionPriceLayout;
    @BindView(R.id.offerCarCardView)
    CardView mCardViewOffer;
    @BindView(R.id.cardViewCancel)
    CardView mCardViewCancel;
    @BindView(R.id.reduce_auction)
    ImageButton mReduceButton;
    @BindView(R.id.corp_warn_layout)
    RelativeLayout mCorpWarnLayout;
    @BindView(R.id.corpClientImg)
    ImageView mCorpClientImg;
    @BindView(R.id.increase_auction)
    ImageButton mIncreaseButton;
    @BindView(R.id.delPriceTextView)
    TextView mDelPriceTextView;
    @BindView(R.id.actImage)
    ImageView mActImage;
    @BindView(R.id.actTime)
    TextView mActTime;
    @BindView(R.id.regImage)
    ImageView mRegImage;
    @BindView(R.id.regTime)
    TextView mRegTime;
    @BindView(R.id.delLayout)
    LinearLayout mDelLayout;
    /**
     * Retrofit service built in onCreate against ServerUrls.baseUrl; it fetches the auction fee
     * and the actualization time.
     */
    private ApiService apiService;
    /**
     * Passenger's preferred fee as text. fillOrderDetails sets it from the feed and falls back to
     * "0" when the feed has none.
     */
    private String preferFeeText = null;
    /**
     * Whole part of the preferred fee. getOfferInfo later overwrites it with the fee the driver
     * already offered for this order.
     */
    private int fee = 0;
    private String orderFee = null;
    private String driverPreferFee = null;
    /**
     * Read from preferences in onCreate and sent as the user agent with every HTTP request made
     * here.
     */
    private String userAgent = "";
    private TextView fromTextView = null;
    private TextView toTextView = null;
    private TextView preferFeeTextView = null;
    private TextView offerCarTextView = null;
    private TextView meetingTimeTextView = null;
    private LinearLayout meetingTimeLayout = null;
    private LinearLayout autoPaymentLayout = null;
    /**
     * Client obtained from ApiClient.getSharedClient. discardFeed and sendOffer set the cookie,
     * language and user agent on it before each post.
     */
    AsyncHttpClient httpClient = ApiClient.getSharedClient();
    TextView intercityModeTextView = null;
    private ServerUrls urls = new ServerUrls();
    private ProgressDialog progressDialog = null;
    /**
     * Trimmed copies of the session id and the token from preferences. sendOffer and
     * OfferAcceptTask join them with "; " into one Cookie header.
     */
    private String sessionCookie = null;
    private String tokenCookie = null;
    /**
     * Value of the type extra. "acceptFeed" makes onCreate show the price the driver already
     * suggested.
     */
    private String type = "";
    /**
     * Starts as the raw accepted-orders-price string from preferences. updateSuggestedPrice
     * replaces it with the fee of the matching order, and then shows it after the you-suggested
     * label.
     */
    private String feedList = "";
    private PreferenceStore preferenceStore = null;
    /**
     * Order id copied from the feed in fillOrderDetails. sendOrder, the badge dialogs and
     * discardFeed read it, so they rely on fillOrderDetails having run in onCreate.
     */
    private Integer taxiOrderId = null;
    private RippleView moreButton = null;
    private FloatingActionButton mapFab = null;
    private ValtavanMapLibre mapView;
    private LinearLayout regularClientLayout = null;
    private LinearLayout goldenTenLayout = null;
    private RelativeLayout markupLayout = null;
    private RelativeLayout cancelAuctionLayout = null;
    private TextView bonusTextView = null;
    private TextView dispTextView = null;
    private TextView descTextView = null;
    private TextView estimatedPriceTextView = null;
    private TextView takeBonusTextView = null;
    private TextView takeRangeBonusTextView = null;
    private TextView goldenTenTextView = null;
    private LinearLayout descLayout = null;
    private LinearLayout passengerLayout = null;
    private LinearLayout favLayout = null;
    private ConstraintLayout complaintLayout = null;
    private ConstraintLayout callToClientLayout = null;
    private TextView perHourTextView = null;
    private TextView luggageTextView = null;
    private TextView driverPreferFeeTextView = null;
    /**
     * Copied from feed.getIsauction in onCreate. It chooses between the bid controls and the plain
     * take-order button, and decides whether sendOffer sends a fee and accept_shift.
     */
    private boolean isAuction = false;
    /**
     * True when the order arrives already flagged as a bonus; it only decides whether
     * bonusTextView starts visible.
     */
    private boolean isBonusFlag = false;
    private RoundedImageView photoImageView = null;
    private List<WrapDriverFeedModel> driverFeedList = null;
    /**
     * Defaults to 5 and takes the time of the matching stored entry in getOfferInfo.
     * showSuggestedPrice doubles it into a seek bar index, so 5 selects markupValues[10], which is
     * 2.0.
     */
    private int responseTime = 5;
    private TextView registrationTextView;
    private TextView auctionDescriptionTextView;
    private LinearLayout fromLayout;
    private LinearLayout toLayout;
    private LinearLayout preferFeeLayout;
    private LinearLayout soberLayout;
    private LinearLayout autoClassLayout;
    private LinearLayout universalLayout;
    private LinearLayout minivanLayout;
    private SeekBar seekBar;
    private ImageView classIcon;
    private TextView autoClassText;
    /**
     * Entry of markupValues chosen by the seek bar, 1.0 until the bar moves. It multiplies the
     * preferred fee to give the estimated price.
     */
    private double markupCoefficient = 1.0;
    private TextView seekBarText;
    private TextView passengerCountText;
    /**
     * The 18 markup steps the seek bar chooses from. Progress is used directly as an index here,
     * so the bar's maximum must not exceed 17.
     */
    private Double[] markupValues = {1.0, 1.1, 1.2, 1.3, 1.4, 1.5, 1.6, 1.7, 1.8, 1.9, 2.0, 2.2, 2.4, 2.6, 2.8, 3.0, 3.5, 4.0};
    private ScrollView scrollView;
    TextView intermediate1TextView;
    TextView intermediate2TextView;
    TextView intermediate3TextView;
    LinearLayout intermediatePointsLayout;
    LinearLayout intermediatePoints2Layout;
    LinearLayout intermediatePoints3Layout;
    /**
     * Auto class ids matched in onCreate's switch; they are final constants so they can serve as
     * case labels.
     */
    final int valueOne = 1;
    private final int valueOneAlt = 1;
    private final int valueFour = 4;
    private final int valueThree = 3;
    private final int valueFive = 5;
    private final int valueSix = 6;
    private BroadcastReceiver snackbarReceiver;
    private TextView markupTextView;
    private TextView markupTextView2;
    private TextView rangeTextView;
    private GraphHopper graphHopper;
    private OnMapReadyCallback mapReadyCallback = null;
    Context context = null;
    AuctionResponseModel auctionResponse;
    /**
     * Russian-locale number format used for every auction price shown in the price field, so 12000
     * appears grouped as 12 000. The parsing code strips the grouping separators before
     * Integer.parseInt.
     */
    NumberFormat numberFormat = NumberFormat.getInstance(new Locale("ru", "RU"));
    private String placeholderTime = "--:--";
    private OrderActionReceiver orderReceiver = null;
    /**
     * One Timer per bonus that has a start time. onDestroy cancels them all so that no tick
     * touches the views after the screen is gone.
     */
    private final List<Timer> bonusTimers = new ArrayList<>();
    View rootView = null;
    /**
     * Formats the commission with up to three fractional digits and no trailing zeros: 12.5 gives
     * "12.5", and 10.0 gives "10".
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.###");
    /**
     * Keeps the display on while this window is visible, but only for a driver who turned the
     * wake-lock setting on. preferenceStore must already exist when this is called.
     */
    private void keepScreenOnIfNeeded() {
        if (preferenceStore.isDriver() && preferenceStore.isWakeLock()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Wraps the base context through LocaleWrapper before anything else uses it, so resources and
     * strings resolve in the app's chosen language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    /**
     * Handles local SNACKBAR broadcasts. It shows the text of the SNACKBAR_MSG extra over this
     * window's root view and plays the sound named by SNACKBAR_SND.
     */
    public class SnackbarReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("SNACKBAR_MSG");
            String soundType = intent.getStringExtra("SNACKBAR_SND");

            View rView = getWindow().getDecorView().getRootView();
            if (rView != null) {
                SnackbarHelper.show(message, soundType, rView).playSound();
            }
        }
    }

    /**
     * Routing runs on the computation scheduler so the graph lookup does not block the UI thread,
     * and drawing runs on the main thread where the map view may be changed. One route request and
     * one draw happen for each element of waypoints, and every request routes through the whole
     * list.
     */
    private void requestRouteAsync(List<GeoPoint> waypoints,
                                   final List<GeoPoint> endpoints) {
        Flowable.fromIterable(waypoints)
                .subscribeOn(Schedulers.computation())
                .map(point -> requestRouteWrapper(waypoints, point))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(path -> drawRouteWrapper(endpoints, path));
    }

    /**
     * Keeps the order of the waypoints. Null entries and any point whose latitude or longitude is
     * exactly 0 are dropped, so the result may be shorter than the input.
     */
    private List<GeoPoint> toGeoPoints(List<Wp> waypoints) {
        List<GeoPoint> points = new ArrayList<>();
        for (int i = 0; i < waypoints.size(); i++) {
            Wp wp = waypoints.get(i);
            if (wp != null && wp.getLat() != 0 && wp.getLng() != 0) {
                points.add(new GeoPoint(wp.getLat(), wp.getLng()));
            }
        }
        return points;
    }

    /**
     * Routes through the points in order on the GraphHopper graph for the driver's city and
     * returns the best path. Turn-by-turn instructions are switched off because only the geometry
     * and the distance are used here. Any failure is reported and yields an empty PathWrapper; its
     * zero distance makes isRouteValid reject it.
     */
    private PathWrapper requestRoute(List<GeoPoint> points) {
        try {
            graphHopper = GraphHopperHolder.getGraphHopper(preferenceStore.getCityId());

            GHRequest req = new GHRequest();
            for (GeoPoint point : points) {
                req.addPoint(new GHPoint(point.getLatitude(), point.getLongitude()));
            }
            req.getHints().put("instructions", "false");
            return graphHopper.route(req).getBest();
        } catch (Exception ex) {
            ErrorReporter.reportError(ex);
            return new PathWrapper();
        }
    }

    /**
     * Draws a routed path, zooms to it with a padding of 100 and puts a marker on its last point,
     * labeled with the distance. GraphHopper gives the distance in meters, so 4250 becomes 4.25
     * before TextFormatter rounds it. Any exception is reported and leaves the map as it was.
     */
    private void drawRoute(PathWrapper path, List<GeoPoint> endpoints) {
        try {
            if (!isRouteValid(path)) {
                return;
            }
            double distanceKm = path.getDistance() / 1000;
            List<GeoPoint> routePoints = pathToPoints(path);
            List<GeoPoint> boundsPoints = new ArrayList<>();
            boundsPoints.addAll(routePoints);
            boundsPoints.addAll(endpoints);

            mapView.drawPath(routePoints, false);
            mapView.zoomToPoints(routePoints, 100);

            if (distanceKm != 0) {
                String distanceStr = TextFormatter.appendRoundedDistance("", distanceKm);
                mapView.addLabeledMarker("A_MARKER_ID",
                        routePoints.get(routePoints.size() - 1),
                        R.drawable.location_b, distanceStr, false);
            } else {
                mapView.addMarker("B_MARKER_ID",
                        routePoints.get(routePoints.size() - 1),
                        R.drawable.location_b, false);
            }

            mapView.invalidate();
        } catch (Exception ex) {
            ErrorReporter.reportError(ex);
        }
    }

    /**
     * Adapts requestRoute to the map step of requestRouteAsync; the route always covers all of
     * points.
     */
    private PathWrapper requestRouteWrapper(List<GeoPoint> points,
                                            GeoPoint point) {
        return requestRoute(points);
    }

    /**
     * Adapts drawRoute to the subscriber of requestRouteAsync, swapping the argument order.
     */
    private void drawRouteWrapper(List<GeoPoint> endpoints,
                                  PathWrapper path) {
        drawRoute(path, endpoints);
    }

    /**
     * A path counts as drawable only when it exists, has at least one point and has a non-zero
     * distance. The empty path from a failed request fails the distance test.
     */
    private Boolean isRouteValid(PathWrapper path) {
        if (path == null) {
            return false;
        }

        PointList points = path.getPoints();
        if (points == null) {
            return false;
        }

        if (points.size() == 0) {
            return false;
        }

        if (path.getDistance() == 0) {
            return false;
        }

        return true;
    }

    /**
     * Removes null entries and entries with a zero latitude or longitude from the caller's list in
     * place, then reports whether any entry is left. Walking from the end keeps the indices of
     * unvisited entries stable as items are removed. Example: [A, null, B at latitude 0] becomes
     * [A] and returns true; a null list returns false.
     */
    private Boolean hasValidWaypoints(List<Wp> waypoints) {
        if (waypoints == null) return false;
        for (int i = waypoints.size() - 1; i >= 0; i--) {
            if (waypoints.get(i) == null) {
                waypoints.remove(i);
            } else if (waypoints.get(i).getLat() == 0 || waypoints.get(i).getLng() == 0) {
                waypoints.remove(i);
            }
        }
        if (waypoints.size() <= 0) return false;
        return true;
    }

    /**
     * Converts the path's points to GeoPoints in order and drops the elevation. It returns null,
     * not an empty list, for a null path or a null point list.
     */
    private List<GeoPoint> pathToPoints(PathWrapper path) {
        List<GeoPoint> pathPoints = new ArrayList<>();

        if (path == null) {
            return null;
        }

        PointList points = path.getPoints();
        if (points == null) {
            return null;
        }

        for (GHPoint3D ghPoint : points) {
            pathPoints.add(new GeoPoint(ghPoint.getLat(), ghPoint.getLon()));
        }
        return pathPoints;
    }

    /**
     * Creates a mobile-configured GraphHopper only when none exists yet. requestRoute later
     * replaces the field with the instance that GraphHopperHolder gives for the driver's city.
     */
    private void initGraphHopper() {
        if (graphHopper == null)
            graphHopper = new GraphHopper().forMobile();
    }

    /**
     * Shows the map only when the order has route points, non-zero coordinates and the IsLle flag;
     * any failed check hides the map and stops. More than two route points are required, so a list
     * of two or fewer also hides it.
     */
    private void drawRouteIfAvailable() {
        if (feed == null) {
            mapView.setVisibility(View.GONE);
            return;
        }

        if (feed.getRoutePoints() == null || feed.getLat() == null || feed.getLng() == null || !feed.getIsLle()) {
            mapView.setVisibility(View.GONE);
            return;
        }

        if (feed.getRoutePoints().size() <= 2 || feed.getLat() == 0 || feed.getLng() == 0) {
            mapView.setVisibility(View.GONE);
            return;
        }

        // While a finger is down on the map, the scroll view is told not to intercept, so dragging
        // pans the map instead of scrolling the page. Up and cancel hand touches back to the
        // scroll view. Returning false leaves the event for the map to handle.
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });

        mapView.setVisibility(View.VISIBLE);

        initGraphHopper();

        // Wp_str holds the waypoints as a JSON list. Nothing is drawn unless the precise range is
        // known, although the map stays visible. A parse failure hides the map and is reported.
        try {
            List<Wp> waypoints = gson.fromJson(feed.getWp_str(),
                    new TypeToken<List<Wp>>() {
                    }.getType());

            if (feed.getPreciseRange() != null) {
                drawRouteWithWaypoints(
                        feed.getRoutePoints(),
                        waypoints,
                        feed.getPreciseRange(),
                        feed.getRouteTime());
            }
        } catch (Exception e) {
            mapView.setVisibility(View.GONE);
            ErrorReporter.reportError(e);
        }
    }

    /**
     * Picks the drawing by how many waypoints survive hasValidWaypoints, which prunes the list in
     * place. One waypoint draws only the driver and passenger endpoints; two add a routed path;
     * three or more also mark the inner points. An empty list falls back to endpoints only.
     * Example: five raw waypoints with one at latitude 0 leave four, so a route and two inner
     * markers are drawn.
     */
    private void drawRouteWithWaypoints(List<GeoPoint> endpoints,
                                        List<Wp> waypoints,
                                        double range,
                                        long time) {
        if (hasValidWaypoints(waypoints)) {
            if (waypoints.size() == 1) {

                drawEndpoints(endpoints, range);
                mapView.zoomToPoints(endpoints, 100);

            } else if (waypoints.size() == 2) {

                drawEndpoints(endpoints, range);

                List<GeoPoint> wps = toGeoPoints(waypoints);

                requestRouteAsync(wps, endpoints);

            } else if (waypoints.size() >= 3) {

                drawEndpoints(endpoints, range);

                List<GeoPoint> wps = toGeoPoints(waypoints);
                if (wps.size() < 3) {
                    return;
                }
                requestRouteAsync(wps, endpoints);

                addInterimMarkers(wps);
            }
        } else {
            drawEndpoints(endpoints, range);
            mapView.zoomToPoints(endpoints, 100);
        }
    }

    /**
     * For routes of three, four or five points, marks every point between the first and the last,
     * at indices 1 to size minus 2. Other sizes add no markers. All the markers share the one id
     * INTERIMM_MARKER_ID.
     */
    private void addInterimMarkers(List<GeoPoint> waypoints) {
        if (waypoints.size() == 3) {
            mapView.addMarker("INTERIMM_MARKER_ID", waypoints.get(1),
                    R.drawable.interimmid, false);
            return;
        }

        if (waypoints.size() == 4) {
            mapView.addMarker("INTERIMM_MARKER_ID", waypoints.get(1),
                    R.drawable.interimmid, false);
            mapView.addMarker("INTERIMM_MARKER_ID", waypoints.get(2),
                    R.drawable.interimmid, false);
            return;
        }

        if (waypoints.size() == 5) {
            mapView.addMarker("INTERIMM_MARKER_ID", waypoints.get(1),
                    R.drawable.interimmid, false);
            mapView.addMarker("INTERIMM_MARKER_ID", waypoints.get(2),
                    R.drawable.interimmid, false);
            mapView.addMarker("INTERIMM_MARKER_ID", waypoints.get(3),
                    R.drawable.interimmid, false);
            return;
        }
    }

    /**
     * Draws the line through the endpoint list and marks its first point as the driver and its
     * last point as the passenger. When range is positive, the passenger marker is labeled with
     * the rounded distance. An empty list draws nothing.
     */
    private void drawEndpoints(List<GeoPoint> endpoints, double range) {
        if (endpoints.isEmpty()) {
            return;
        }

        mapView.drawPath(endpoints, true);

        mapView.addMarker("driver_point",
                endpoints.get(0),
                R.drawable.driver_point, true);

        if (range > 0) {
            String distanceStr = TextFormatter.appendRoundedDistance("", range);

            mapView.addLabeledMarker("passenger_point",
                    endpoints.get(endpoints.size() - 1),
                    R.drawable.passenger_point, distanceStr, true);
        } else {
            mapView.addMarker("passenger_point",
                    endpoints.get(endpoints.size() - 1),
                    R.drawable.passenger_point, true);
        }

        mapView.invalidate();
    }

    /**
     * Updates the range bonus link after a broadcast, and only for the order shown here. A bonus
     * applies when the order's distance times 1000 falls in the half-open span [Ds, De); the
     * precise range is used first and the rough range otherwise. Example: a precise range of 2.5,
     * Ds 2000 and De 3000 give 2500, which is in range. In range, the on-time flag either shows
     * the bonus text underlined and stores it on the feed, or clears and hides it. Out of range,
     * nothing changes.
     */
    private void applyRangeBonus(int taxiorderId, BonusModel bonusModel) {
        if (feed == null || feed.getTaxiorderid() != taxiorderId || bonusModel == null) {
            return;
        }

        if (bonusModel.getDs() == null || bonusModel.getDe() == null ||
                bonusModel.getTf() == null) {
            return;
        }

        if (feed.getB() == null) {
            return;
        }

        boolean isInRange = false;
        if (feed.getPreciseRange() != null) {
            if (feed.getPreciseRange() * 1000 >= bonusModel.getDs() &&
                    feed.getPreciseRange() * 1000 < bonusModel.getDe()) {
                isInRange = true;
            }
        } else if (feed.getRange() != null) {
            if (feed.getRange() * 1000 >= bonusModel.getDs() &&
                    feed.getRange() * 1000 < bonusModel.getDe()) {
                isInRange = true;
            }
        }

        if (isInRange) {
            if (bonusModel.getDistanceBonusOnTime()) {
                takeRangeBonusTextView.setVisibility(View.VISIBLE);
                takeRangeBonusTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                feed.setRangeBonusTxt(bonusModel.getB());
                takeRangeBonusTextView.setText(Html.fromHtml("<u>" + bonusModel.getB() + "</u>"));
            } else {
                feed.setRangeBonusTxt("");
                takeRangeBonusTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles DRIVER_INFO_ORDER_FIRST_ACTIVITY broadcasts. Type finish closes the screen. Type
     * check_distance_bonus_show_on_time carries an order id and a BonusModel as JSON, which
     * applyRangeBonus checks against the order shown here; a parse failure is reported.
     */
    public class OrderActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Bundle extras = intent.getExtras();
            final String action = intent.getAction();

            if (extras != null && action.equals("DRIVER_INFO_ORDER_FIRST_ACTIVITY")) {
                if (extras.getString("type").equals("finish")) {
                    finish();
                } else if (extras.getString("type").equals("check_distance_bonus_show_on_time")) {
                    try {
                        int taxiOrderId = extras.getInt("orderId");
                        String bonusModel = extras.getString("bonusModel");

                        BonusModel bonus = gson.fromJson(bonusModel, BonusModel.class);
                        applyRangeBonus(taxiOrderId, bonus);
                    } catch (Exception e) {
                        ErrorReporter.reportError(e);
                    }
                }
            }
        }
    }

    /**
     * Runs on every resume. When the block list from preferences is not empty and accessibility
     * services are enabled, the first enabled service that filterMatchingApps matches against the
     * list is named in an alert, by its app label or by its raw name when the label is empty.
     * Otherwise, and also when no service matches, the presence of either of two apps checked
     * through DeviceUtils raises the same alert with a fixed name. The alert text replaces the
     * literal appName in the template string.
     */
    public void checkInstalledNavigators() {
        if (preferenceStore.getAppBlockList().size() > 0) {
            List<String> names = DeviceUtils.getEnabledAccessibilityServices(this);
            if (names.size() > 0) {
                List<String> installed = PassengerUtils.companion.filterMatchingApps(names, preferenceStore.getAppBlockList());

                if (installed.size() > 0) {
                    String appLabel = DeviceUtils.getAppLabel(this, installed.get(0));

                    if (appLabel.equals("")) {
                        appLabel = installed.get(0);
                    } else {
                        appLabel = DeviceUtils.getAppLabel(this, installed.get(0));
                    }

                    String alertMessage = getString(R.string.probably_found_click_app_text)
                            .replace("appName", appLabel);
                    approvalLauncher.launch(alertMessage);
                } else if (DeviceUtils.isAutoXjsInstalled(this) || DeviceUtils.isAutoJsProInstalled(this)) {
                    String appLabel = "AutoJs";
                    String alertMessage = getString(R.string.probably_found_click_app_text)
                            .replace("appName", appLabel);
                    approvalLauncher.launch(alertMessage);
                }
            } else if (DeviceUtils.isAutoXjsInstalled(this) || DeviceUtils.isAutoJsProInstalled(this)) {
                String appLabel = "AutoJs";
                String alertMessage = getString(R.string.probably_found_click_app_text)
                        .replace("appName", appLabel);
                approvalLauncher.launch(alertMessage);
            }
        } else if (DeviceUtils.isAutoXjsInstalled(this) || DeviceUtils.isAutoJsProInstalled(this)) {
            String appLabel = "AutoJs";
            String alertMessage = getString(R.string.probably_found_click_app_text)
                    .replace("appName", appLabel);
            approvalLauncher.launch(alertMessage);
        }
    }

    /**
     * Registered in a field initializer because AndroidX requires registerForActivityResult to be
     * called before the activity is started. A result equal to "value" closes the screen, stops
     * all services and ends the process. Any other result, or null, leaves the app running.
     */
    ActivityResultLauncher<String> approvalLauncher = registerForActivityResult(new BlockAppAlertContract(),
            new ActivityResultCallback<String>() {
                @Override
                public void onActivityResult(String result) {
                    if (result != null && result.equals("value")) {
                        finish();
                        ServiceLauncher.stopAllServices();
                        System.exit(0);
                    }
                }
            });

    /**
     * Withdraws the driver's pending bid for the given order. On success, the order's entry is
     * dropped from the stored markup list, the driver list is told to refresh and the screen
     * closes. On failure, the progress dialog is hidden and ServerUrls.switchServer is called.
     */
    private void discardFeed(int taxiorderid) {
        //Cookie
        httpClient.addHeader("Cookie", preferenceStore.getSessionId() + "; " + preferenceStore.getAtForm());
        httpClient.addHeader("Accept-Language", preferenceStore.getLanguageOrDefault());
        httpClient.addHeader("Accept-Encoding", "identity");
        httpClient.setUserAgent(userAgent);

        RequestParams params = new RequestParams();
        params.put("id", taxiorderid);

        httpClient.post(urls.getFeedCancelFeeUrl(), params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                progressDialog = new ProgressDialog(DriverInfoOrderFirstActivity.this);
                progressDialog.setTitle(getString(R.string.discarding_feed));
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                try {
                    progressDialog.show();
                } catch (Exception e) {
                    ErrorReporter.reportError(e);
                }
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }

                List<DriverMarkupFeedModel> markupFeedList = preferenceStore.getDriverMarkupFeedList();
                if (markupFeedList != null) {
                    // The loop stops right after removing the match, because continuing a for-each
                    // loop over a list that was just changed throws
                    // ConcurrentModificationException.
                    for (DriverMarkupFeedModel model : markupFeedList) {
                        if (model.getOrderId().equals(taxiorderid)) {
                            markupFeedList.remove(model);
                            preferenceStore.setDriverMarkupFeedList(markupFeedList);
                            break;
                        }
                    }
                }

                // DRIVER_FRAGMENT listeners receive update_driver_fragment_list_view so the feed
                // list reflects the withdrawn bid.
                Intent intent = new Intent("DRIVER_FRAGMENT");
                intent.putExtra("type", "update_driver_fragment_list_view");
                LocalBroadcastManager.getInstance(ValtavanApplication.getContext()).sendBroadcast(intent);

                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                ServerUrls.switchServer();
            }
        });
    }

    /**
     * Dismiss-only click handlers for the dialogs; they take the clicked view only to match the
     * shape of the click lambdas.
     */
    private static void dismissPrompt(AlertDialog alertDialog, View v) {
        alertDialog.dismiss();
    }

    private static void dismissAlert(AlertDialog alertDialog, View v) {
        alertDialog.dismiss();
    }

    private static void dismissBadge(AlertDialog alertDialog, View v) {
        alertDialog.dismiss();
    }

    /**
     * Confirming the no-shift dialog resends the offer for the order shown here, with z = -1,
     * accept_shift true and auctionPrice as the markup.
     */
    private void confirmBadge(AlertDialog alertDialog, View v) {
        alertDialog.dismiss();
        sendOffer(taxiOrderId, auctionPrice, -1, true);
    }

    private static void dismissNotApproved(AlertDialog alertDialog, View v) {
        alertDialog.dismiss();
    }

    /**
     * Reacts to ERROR_NOBALANCE according to show_form. form_question asks a yes/no question and,
     * on yes, opens a web view on the base URL plus the replenishment path. form_pay shows the
     * replenishment dialog and, when it reports back, retries sendOffer with the same arguments.
     * Any other show_form value does nothing.
     */
    private void handlePaymentRequired(PaymentData paymentData, String text, int id, double mup, int z, Boolean accept_shift) {
        if ((paymentData.getShow_form().equals("form_question"))) {
            DialogHelper.StringCallback cb = new DialogHelper.StringCallback() {
                @Override
                public void onResult(String text) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("title", context.getString(R.string.add_card));
                    intent.putExtra("url", urls.baseUrl+ paymentData.getUrl_replenishment());
                    context.startActivity(intent);
                }
            };
            DialogHelper.showEditAlertWithClose(
                    R.layout.twobutton_alert_dialog,
                    getString(R.string.yes),
                    getString(R.string.no),
                    text,
                    cb,
                    context
            );
        } else if (paymentData.getShow_form().equals("form_pay")) {
            DialogHelper.showReplenishmentDialog(paymentData, text, new DialogHelper.StringCallback() {
                @Override
                public void onResult(String text) {
                    sendOffer(id, mup, z, accept_shift);
                }
            }, context);
        }
    }

    /**
     * Posts the driver's acceptance or bid for the order with id, along with the driver's current
     * coordinates and z: 0 from the normal button and -1 from the badge dialogs. For auction
     * orders, fee is auctionPrice, and accept_shift is sent only when it is true. Bonus timing
     * fields are added before the post. The method stops with a try-later toast when
     * PassengerUtils already holds the order id.
     */
    private void sendOffer(int id, double mup, int z, Boolean accept_shift) {
        // The 30 second response timeout is set on the client itself, so it also applies to later
        // requests made through it.
        httpClient.setResponseTimeout(30000);
        //Cookie
        httpClient.addHeader("Cookie", sessionCookie + "; " + tokenCookie);
        httpClient.addHeader("Accept-Language", preferenceStore.getLanguageOrDefault());
        httpClient.setUserAgent(userAgent);
        RequestParams params = new RequestParams();

        params.put("id", id);

        if (isAuction) {

            if (accept_shift) params.put("accept_shift", accept_shift);
            params.put("fee", auctionPrice);
        }

        params.put("latitude", preferenceStore.getLatitude());
        params.put("longitude", preferenceStore.getLongitude());

        params.put("z", z);

        // IsBonus is recomputed on each send. It ends up true only when the first active bonus,
        // one that has started and not yet ended, is not an auction bonus.
        feed.setIsBonus(false);
        if (feed.getB() != null && feed.getT() != null) {
            boolean hasBonus = false;
            for (BonusModel bonus : feed.getB()) {
                if (bonus.getS() != null && bonus.getS() <= System.currentTimeMillis()) {
                    if (bonus.getE() == null || bonus.getE() > System.currentTimeMillis()) {
                        hasBonus = true;
                        if (bonus.getA() == null || !bonus.getA()) {
                            feed.setIsBonus(true);
                        }
                        break;
                    }
                }
            }
            // s adds T times 1000 to the milliseconds since the model was created. Example: T of
            // 30 and 5,000 ms elapsed give 35000.
            if (hasBonus) {
                params.put("s", Double.valueOf(feed.getT() * 1000 + System.currentTimeMillis() - feed.getModelCreateTime()));
            }
        }
        // A distance bonus is matched the same way as in applyRangeBonus, and it must carry Tf.
        // When its on-time flag is set, it also sends s, overwriting any s put above, and sends mm
        // when mm is present.
        if (feed.getB() != null && (feed.getIsLle() && feed.getB().size() > 0)) {
            BonusModel bonusModel = null;
            for (BonusModel newModel : feed.getB()) {
                if (newModel != null && newModel.getDs() != null && newModel.getDe() != null && newModel.getTf() != null) {
                    if (feed.getPreciseRange() != null) {
                        if (feed.getPreciseRange() * 1000 >= newModel.getDs() && feed.getPreciseRange() * 1000 < newModel.getDe()) {
                            bonusModel = newModel;
                            break;
                        }
                    } else if (feed.getRange() != null) {
                        if (feed.getRange() * 1000 >= newModel.getDs() && feed.getRange() * 1000 < newModel.getDe()) {
                            bonusModel = newModel;
                            break;
                        }
                    }
                }
            }
            if (bonusModel != null) {
                if (bonusModel.getDistanceBonusOnTime()) {
                    params.put("s", Double.valueOf(feed.getT() * 1000 + System.currentTimeMillis() - feed.getModelCreateTime()));
                    if (bonusModel.getMm() != null) {
                        params.put("mm", bonusModel.getMm());
                    }
                }
            }
        }
        // This check comes after the parameters are built, so a blocked send has still recomputed
        // IsBonus on the feed.
        if (PassengerUtils.companion.containsOrder(id)) {
            ToastUtils.showToast(getString(R.string.error_try_later));
            return;
        }
        httpClient.post(urls.getFeedAcceptOrderUrl(), params, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                progressDialog = new ProgressDialog(DriverInfoOrderFirstActivity.this);
                progressDialog.setTitle(getString(R.string.sending_request));
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                try {
                    progressDialog.show();
                } catch (Exception e) {
                    ErrorReporter.reportError(e);
                }
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                ResponseModel preFeedModel = null;

                try {
                    preFeedModel = gson.fromJson(body, ResponseModel.class);
                } catch (Exception e) {
                    ErrorReporter.reportError(e, body);
                }

                // The free-to-pay switch is cleared for every successful HTTP response, before the
                // code is looked at and even when parsing failed.
                preferenceStore.setFreeToPaySwitch(false);

                if (preFeedModel != null) {
                    if (preFeedModel.getCode() != null) {
                        if (preFeedModel.getCode().equals("SUCCESS")) {

                            // Success turns off want-home and rebinds the driver feed with a false
                            // flag, for auction and direct orders alike.
                            preferenceStore.setWantHomeEnabled(false);
                            FeedHelper.bindDriverFeedWithFlag(false);

                            // The bonus-after-complete toast appears only once, because the viewed
                            // flag is saved right after it is shown.
                            if (feed.getIsBonus() && !preferenceStore.isBonusMessageViewed()) {
                                ToastUtils.showToast(ValtavanApplication.getContext().getString(R.string.bonus_after_complete));
                                preferenceStore.setBonusMessageViewed(true);
                            }
                            List<DriverMarkupFeedModel> markupFeedList = preferenceStore.getDriverMarkupFeedList();
                            // Auction success stores the server's confirmed fee as the last bid
                            // and upserts this order's markup entry: an existing entry gets the
                            // new markup, otherwise a new one is added. The list and the last
                            // markup are then saved, and the screen closes.
                            if (isAuction) {
                                if (preFeedModel.getFee() != null) {
                                    preferenceStore.setAuctionBid(preFeedModel.getFee().floatValue());
                                }
                                DriverMarkupFeedModel markupFeedModel = new DriverMarkupFeedModel(feed.getTaxiorderid(), mup);

                                if (markupFeedList.size() > 0) {
                                    boolean isPresent = false;
                                    for (DriverMarkupFeedModel model : markupFeedList) {
                                        if (model.getOrderId().equals(feed.getTaxiorderid())) {
                                            isPresent = true;
                                            model.setMarkup(mup);
                                            break;
                                        }
                                    }
                                    if (!isPresent) {
                                        markupFeedList.add(markupFeedModel);
                                    }
                                } else {
                                    markupFeedList.add(markupFeedModel);
                                }
                                preferenceStore.setDriverMarkupFeedList(markupFeedList);
                                preferenceStore.setDriverLastMarkup(mup);
                                if (!isFinishing()) {
                                    finish();
                                }

                            } else {
                                // Direct acceptance: the response value carries the accepted order
                                // as JSON, which drives the next screen.
                                isBonus = true;

                                FeedOrderModel orderModel = null;
                                try {
                                    orderModel = gson.fromJson(preFeedModel.getValue(), FeedOrderModel.class);
                                } catch (Exception e) {
                                    ErrorReporter.reportError(e);
                                }

                                if (orderModel != null) {
                                    if (!isFinishing()) {
                                        finish();
                                    }

                                    // A fixed price in the rate makes the order "preliminary". A
                                    // missing rate or a missing fix_price falls back to
                                    // "quanetro".
                                    if (orderModel.getRate() != null) {
                                        if (orderModel.getRate().getFix_price() != null) {
                                            orderModel.setMode_total_price("preliminary");
                                        } else {
                                            orderModel.setMode_total_price("quanetro");
                                        }
                                    } else {
                                        orderModel.setMode_total_price("quanetro");
                                    }

                                    // Lock the order before opening the next screen, so a repeated
                                    // tap or a resent offer for this id stops at the containsOrder
                                    // check.
                                    PassengerUtils.companion.removeFeedModel(id);

                                    // The driver list is refreshed before the second screen opens.
                                    Intent intent = new Intent("DRIVER_FRAGMENT");
                                    intent.putExtra("type", "update_driver_fragment_list_view");
                                    LocalBroadcastManager.getInstance(ValtavanApplication.getContext()).sendBroadcast(intent);

                                    // NEW_TASK allows the second screen to start from the
                                    // application context. It receives the order JSON, with
                                    // mode_total_price filled, and the type online.
                                    Intent driverIntent = new Intent(getApplicationContext(),
                                            DriverInfoOrderSecondActivity.class);
                                    Bundle extras = new Bundle();
                                    extras.putString("feedOrder", gson.toJson(orderModel));
                                    extras.putString("type", "online");
                                    driverIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    driverIntent.putExtras(extras);

                                    startActivity(driverIntent);

                                    // The accepted order is appended to the JSON list kept in
                                    // preferences. A missing stored value makes Gson return null,
                                    // so a new list is started.
                                    List<FeedOrderModel> acceptedOrderList;

                                    String driverAcceptedOrder = preferenceStore.getDriverAcceptedOrder();
                                    acceptedOrderList = gson.fromJson(driverAcceptedOrder,
                                            new TypeToken<List<FeedOrderModel>>() {
                                            }.getType());

                                    if (acceptedOrderList == null) {
                                        acceptedOrderList = new ArrayList<>();
                                    }
                                    acceptedOrderList.add(orderModel);
                                    preferenceStore.setDriverAcceptedOrder(gson.toJson(acceptedOrderList));
                                }
                                // After a direct acceptance, every pending auction bid is
                                // withdrawn through discardFeed and the stored list is cleared.
                                // Each successful discardFeed also finishes this screen.
                                if (markupFeedList.size() > 0) {
                                    for (DriverMarkupFeedModel model : markupFeedList) {
                                        discardFeed(model.getOrderId());
                                    }
                                }
                                preferenceStore.setDriverMarkupFeedList(null);
                                if (!isFinishing()) {
                                    finish();
                                }
                            }
                            // Runs in both branches after finish has been requested. finish does
                            // not stop this method, so the price label, the broadcast and the
                            // metric still happen.
                            updateSuggestedPrice();
                            Intent suggestedPriceupdateIntent = new Intent("DRIVER_FRAGMENT");
                            suggestedPriceupdateIntent.putExtra("type", "update_driver_fragment_list_view");
                            LocalBroadcastManager.getInstance(ValtavanApplication.getContext()).sendBroadcast(suggestedPriceupdateIntent);

                            MetricaEvents.reportDriverAcceptSuccess();
                        } else if (preFeedModel.getCode().equals("ERROR_BADGE")) {

                            // ERROR_BADGE shows the server text in the badge layout. Confirming
                            // resends the offer with z = -1 and accept_shift false; deny only
                            // closes the dialog.
                            LayoutInflater inflater = ((AppCompatActivity) context).getLayoutInflater();
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

                            View dialogView = inflater.inflate(R.layout.using_badge_confirmed, null);
                            dialogBuilder.setView(dialogView);

                            TextView y = (TextView) dialogView.findViewById(R.id.confirm_badge);
                            TextView n = (TextView) dialogView.findViewById(R.id.denyBadge);
                            TextView txt = (TextView) dialogView.findViewById(R.id.badgeTextView);

                            txt.setText(preFeedModel.getText());

                            final AlertDialog alertDialog = dialogBuilder.create();

                            y.setOnClickListener(v -> {
                                alertDialog.dismiss();
                                sendOffer(taxiOrderId, auctionPrice, -1, false);
                            });

                            n.setOnClickListener(v -> dismissBadge(alertDialog, v));

                            alertDialog.show();
                        } else if (preFeedModel.getCode().equals("ERROR_NOAPPROVED")) {

                            // ERROR_NOAPPROVED reuses the badge layout, relabels the confirm
                            // button with the profile string, and opens ProfileActivity2 when it
                            // is tapped.
                            LayoutInflater inflater = ((AppCompatActivity) context).getLayoutInflater();
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

                            View dialogView = inflater.inflate(R.layout.using_badge_confirmed, null);
                            dialogBuilder.setView(dialogView);

                            TextView y = (TextView) dialogView.findViewById(R.id.confirm_badge);
                            y.setText(getString(R.string.to_profile));
                            TextView n = (TextView) dialogView.findViewById(R.id.denyBadge);
                            TextView txt = (TextView) dialogView.findViewById(R.id.badgeTextView);

                            txt.setText(preFeedModel.getText());

                            final AlertDialog alertDialog = dialogBuilder.create();

                            y.setOnClickListener(v -> {
                                alertDialog.dismiss();
                                Intent profileIntent = new Intent(context, ProfileActivity2.class);
                                startActivity(profileIntent);
                            });

                            n.setOnClickListener(v -> dismissNotApproved(alertDialog, v));

                            alertDialog.show();
                        } else if (preFeedModel.getCode().equals("ERROR_NOSHIFT")) {
                            // ERROR_NOSHIFT confirmation goes through confirmBadge, which resends
                            // the offer with accept_shift true.
                            showBadgeDialog(preFeedModel.getText());
                        } else if (preFeedModel.getCode().equals("ERROR_OFFER_DELIVERY")) {
                            // ERROR_OFFER_DELIVERY shows the raw server text in a single-button
                            // alert.
                            Spanned spanned = Html.fromHtml(preFeedModel.getText());
                            String offerText = spanned.toString();

                            DialogHelper.showMessageAlert(R.layout.standart_alert_dialog, getString(R.string.close), preFeedModel.getText(),
                                    null,
                                    context);
                        } else if (preFeedModel.getCode().equals("ERROR_PHOTOCONTROL_ATTEMPTS_EXHAUSTED")) {
                            // When photo-control attempts are exhausted, non-empty server text is
                            // copied to the clipboard and nothing else is shown.
                            if (preFeedModel.getText() != null && !preFeedModel.getText().equals("")) {
                                ClipboardUtils.copyToClipboard(DriverInfoOrderFirstActivity.this, preFeedModel.getText());
                            }
                        } else if (preFeedModel.getCode().equals("ERROR_NOBALANCE")) {
                            // Complete payment data with non-empty text starts the payment flow.
                            // Without complete data, or without payment data at all, non-empty
                            // text is shown as a toast. Empty text with complete data does
                            // nothing.
                            if(preFeedModel.getPayment_data() != null) {
                                if (preFeedModel.getPayment_data().checkAllNotEmpty() && preFeedModel.getText() != null) {
                                    if(!preFeedModel.getText().equals("")) {
                                        handlePaymentRequired(
                                                preFeedModel.getPayment_data(),
                                                preFeedModel.getText(),
                                                id, mup, z, accept_shift);
                                    }
                                } else {
                                    if(preFeedModel.getText() != null && !preFeedModel.getText().equals("")) {
                                        ToastUtils.showToast(preFeedModel.getText());
                                    }
                                }
                            }else{
                                if(preFeedModel.getText() != null && !preFeedModel.getText().equals("")) {
                                    ToastUtils.showToast(preFeedModel.getText());
                                }
                            }
                        } else {
                            // For other codes, the switch acts on a few of them, and then every
                            // such code, known or not, ends in an OK alert with the server text.
                            String text = preFeedModel.getText();
                            switch (preFeedModel.getCode()) {
                                case "ERROR_OFFER_DELIVERY":
                                    Spanned spanned = Html.fromHtml(preFeedModel.getText());
                                    String offerText = spanned.toString();

                                    DialogHelper.showMessageAlert(R.layout.standart_alert_dialog, getString(R.string.close), text,
                                            null,
                                            getApplicationContext());
                                    break;
                                case "ERROR_BUSY":
                                    FeedHelper.bindDriverFeedWithFlag(false);
                                    break;
                                case "ERROR_HASUNPAIDINTERCITY":
                                    // Only the text before the first period is kept: "Pay the fee.
                                    // Details follow" becomes "Pay the fee".
                                    if (text.indexOf('.') >= 0) {
                                        text = text.substring(0, text.indexOf('.'));
                                    }
                                    // The unpaid-commission flag is saved and DRIVER_FRAGMENT
                                    // listeners get type unpaindVisible before
                                    // UnpaindComissionActivity opens.
                                    preferenceStore.setDriverUnpaidComission(true);
                                    Intent intent = new Intent("DRIVER_FRAGMENT");
                                    intent.putExtra("type", "unpaindVisible");
                                    LocalBroadcastManager.getInstance(DriverInfoOrderFirstActivity.this).sendBroadcast(intent);
                                    Intent intent1 = new Intent(DriverInfoOrderFirstActivity.this, UnpaindComissionActivity.class);
                                    startActivity(intent1);
                                    break;
                                case "ERROR_HASORDER":
                                    isBonus = false;
                                    finish();
                                    break;
                                default:
                                    break;
                            }
                            DialogHelper.showOkAlert(text, null, DriverInfoOrderFirstActivity.this);
                        }
                    }
                }
            }

            // A network failure only hides the progress dialog and calls ServerUrls.switchServer;
            // the driver gets no message.
            @Override
            public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                ServerUrls.switchServer();
            }
        });
    }

    /**
     * Shows a server message with confirm and deny buttons. Confirm goes through confirmBadge,
     * which resends the offer; deny only closes the dialog.
     */
    private void showBadgeDialog(String message) {
        LayoutInflater inflater = ((AppCompatActivity) context).getLayoutInflater();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        View dialogView = inflater.inflate(R.layout.using_badge_confirmed, null);
        dialogBuilder.setView(dialogView);

        TextView y = (TextView) dialogView.findViewById(R.id.confirm_badge);
        TextView n = (TextView) dialogView.findViewById(R.id.denyBadge);
        TextView txt = (TextView) dialogView.findViewById(R.id.badgeTextView);

        txt.setText(message);

        final AlertDialog alertDialog = dialogBuilder.create();

        n.setOnClickListener(v -> dismissPrompt(alertDialog, v));
        y.setOnClickListener(v -> confirmBadge(alertDialog, v));

        alertDialog.show();
    }

    /**
     * Posts the driver's acceptance of the public offer to the URL given as the only parameter,
     * off the main thread, and continues the order flow on success.
     */
    public class OfferAcceptTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // Shows a non-cancelable progress dialog before the request; a failure to show it is
            // only reported.
            progressDialog = new ProgressDialog(DriverInfoOrderFirstActivity.this);
            progressDialog.setTitle(getString(R.string.offert_accept));
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            try {
                progressDialog.show();
            } catch (Exception e) {
                ErrorReporter.reportError(e);
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = null;

            String url = params[0];

            // default client keeps the platform certificate checks
            HttpClient httpClient = new DefaultHttpClient();
            try {

                HttpPost httpPost = new HttpPost(url);

                //Cookie
                httpPost.addHeader("Cookie", sessionCookie + "; " + tokenCookie);
                httpPost.addHeader("Accept-Language", preferenceStore.getLanguageOrDefault());
                // The headers match those of the other requests here, so the server sees the same
                // session, language and user agent.
                httpClient.getParams().setParameter("http.useragent", userAgent);

                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();

                // The body is read only when ErrorReporter counts the response as successful.
                // Otherwise the result stays null and onPostExecute shows the try-later toast.
                if (ErrorReporter.isSuccessfulResponse(httpResponse)) {
                    InputStream is = httpEntity.getContent();
                    response = StreamUtils.readStream(is);
                    is.close();
                    httpEntity.consumeContent();
                }
            } catch (Exception e) {
                ErrorReporter.reportError(e);
            } finally {
                // Shutting down the connection manager in finally releases this one-off client's
                // connections, whatever happened.
                httpClient.getConnectionManager().shutdown();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            if (response == null) {
                ToastUtils.showToast(getString(R.string.error_try_later));
            } else {
                ResponseModel preFeedModel = null;

                try {
                    preFeedModel = gson.fromJson(response, ResponseModel.class);
                } catch (Exception e) {
                    ErrorReporter.reportError(e, response);
                }


                if (preFeedModel != null) {
                    switch (preFeedModel.getCode()) {
                        case "SUCCESS":
                            preferenceStore.setDriverOffertAccept(true);
                            offerEnabled = true;

                            // Boolean.parseBoolean returns true only for the text "true" in any
                            // letter case, so null or any other value sends the offer right away.
                            // A true value runs the approval check instead, and the offer is not
                            // sent from here.
                            boolean isApproval = Boolean.parseBoolean(preFeedModel.getValue());
                            if (!isApproval) {
                                sendOffer(taxiOrderId, auctionPrice, 0, false);
                            } else {
                                checkApproval();
                            }
                            break;
                        default:
                            ToastUtils.showToast(preFeedModel.getText());
                            break;
                    }
                }

            }
            // Whatever the response, offerEnabled is restored and the send button is made
            // clickable again, undoing what the accept button did.
            if (!offerEnabled) {
                offerEnabled = true;
                moreButton.setFocusable(true);
                moreButton.setClickable(true);
            }
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            // The offer dialog for DIALOG_ID is managed through showDialog, so it is closed with
            // dismissDialog.
            dismissDialog(DIALOG_ID);
            super.onPostExecute(response);
        }
    }

    /**
     * Asks the server whether the account must pass an approval check. On SUCCESS, the new
     * CheckApprovementModel is stored, keeping the stored next-check time when the id is
     * unchanged, and the check window opens unless that time is still in the future. ERROR_OFFER
     * and ERROR clear the stored model. A network failure calls ServerUrls.switchServer.
     */
    private void checkApproval() {
        ApiClient.sendAccountApproveData(null, null, null, null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                ResponseModel preFeedModel = null;

                try {
                    preFeedModel = gson.fromJson(body, ResponseModel.class);
                } catch (Exception e) {
                    ErrorReporter.reportError(e, body);
                }

                if (preFeedModel != null) {
                    switch (preFeedModel.getCode()) {
                        case "SUCCESS":
                            CheckApprovementModel prevApprovement = preferenceStore.getCheckApprovement();
                            CheckApprovementModel curApprovement = null;
                            try {
                                curApprovement = gson.fromJson(preFeedModel.getValue(), CheckApprovementModel.class);
                            } catch (Exception e) {
                                ErrorReporter.reportError(e, preFeedModel.getValue());
                            }
                            if (curApprovement != null) {
                                if (prevApprovement != null && prevApprovement.getId().equals(curApprovement.getId())) {
                                    if (prevApprovement.getNextCheckTime() != null) {
                                        curApprovement.setNextCheckTime(prevApprovement.getNextCheckTime());
                                    }
                                }

                                preferenceStore.setCheckApprovement(curApprovement);
                                // Example: a next-check time one hour ahead skips the window,
                                // while a null or past time opens it.
                                if (!(curApprovement.getNextCheckTime() != null && curApprovement.getNextCheckTime() > System.currentTimeMillis())) {
                                    Intent checkApprovementWindow = new Intent(DriverInfoOrderFirstActivity.this,
                                            CheckApprovementWindowActivity.class);
                                    startActivity(checkApprovementWindow);
                                }
                            }
                            break;
                        case "ERROR_OFFER":
                            preferenceStore.setCheckApprovement(null);
                            break;
                        case "ERROR":
                            preferenceStore.setCheckApprovement(null);
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
                ServerUrls.switchServer();
            }
        });
    }

    /**
     * Id of the managed public offer dialog used by showDialog, dismissDialog and onCreateDialog.
     */
    static final int DIALOG_ID = 1;

    /**
     * Fills the order id, the fee, the meeting time and the address rows from the feed, and locks
     * the bid controls when a bid for this order is already pending. It needs the views that
     * onCreate looks up before calling it.
     */
    public void fillOrderDetails() {

        // String concatenation turns a null fee into the text "null", which is why that literal is
        // tested. Example: a fee of 1500.0 gives the text "1500.0" and a fee of 1500.
        preferFeeText = feed.getPreferfee() + "";
        taxiOrderId = feed.getTaxiorderid();
        if (preferFeeText != null && !preferFeeText.equals("null")) {
            fee = (int) Double.parseDouble(preferFeeText);
        } else {
            preferFeeText = "0";
            preferFeeTextView.setText("");
        }
        List<DriverMarkupFeedModel> markupFeedList = preferenceStore.getDriverMarkupFeedList();
        // A stored markup entry for this order means a bid is pending. The offer controls and the
        // seek bar are hidden, the cancel button is shown, and price editing is disabled and
        // greyed out.
        if (markupFeedList != null) {
            for (DriverMarkupFeedModel model : markupFeedList) {
                if (model.getOrderId().equals(feed.getTaxiorderid())) {
                    moreButton.setVisibility(View.GONE);
                    mCardViewOffer.setVisibility(View.GONE);
                    auctionDescriptionTextView.setVisibility(View.GONE);
                    seekBarText.setVisibility(View.GONE);
                    seekBar.setVisibility(View.GONE);
                    cancelAuctionLayout.setVisibility(View.VISIBLE);
                    mCardViewCancel.setVisibility(View.VISIBLE);
                    mReduceButton.setEnabled(false);
                    mIncreaseButton.setEnabled(false);
                    mAuctionPrice.setEnabled(false);
                    mReduceButton.setBackgroundColor(getResources().getColor(R.color.gray_light_bg));
                    mIncreaseButton.setBackgroundColor(getResources().getColor(R.color.gray_light_bg));
                    mAuctionPrice.setBackgroundColor(getResources().getColor(R.color.gray_light_bg));
                    break;
                }
            }
        }

        // The meeting time row shows the supply label followed by formatTodayTime of the full
        // value.
        if (feed.getMeetingdatetime() != null && feed.getMeetingdatetime().length() > 0) {
            String time = feed.getMeetingdatetime().substring(feed.getMeetingdatetime().indexOf(" ") + 1);
            meetingTimeLayout.setVisibility(LinearLayout.VISIBLE);
            meetingTimeTextView.setText(
                    ValtavanApplication.getContext().getString(R.string.supply_auto) +
                            TextFormatter.formatTodayTime(feed.getMeetingdatetime()));
        }

        // Every address row starts hidden. Only an exact count of one to five non-null waypoints
        // reveals rows, so a count above five or any null entry leaves them all hidden.
        fromLayout.setVisibility(View.GONE);
        toLayout.setVisibility(View.GONE);
        intermediatePointsLayout.setVisibility(View.GONE);
        intermediatePoints2Layout.setVisibility(View.GONE);
        intermediatePoints3Layout.setVisibility(View.GONE);
        try {
            // A null Wp_str makes Gson return null, so the toString call throws and the catch
            // shows empty from and to rows; malformed JSON ends in the same catch.
            List<Wp> waypoints = gson.fromJson(feed.getWp_str(),
                    new TypeToken<List<Wp>>() {
                    }.getType());

            Log.d("TEST", "orderWp_str:" + waypoints.toString());

            // Rows map to positions: the first point is from, the last is to, and the points in
            // between fill the intermediate rows in order. Example: four points show from,
            // intermediates 1 and 2, and to.
            if (waypoints.size() > 0) {
                if (waypoints.size() == 1 && waypoints.get(0) != null) {
                    fromLayout.setVisibility(View.VISIBLE);
                    fromTextView.setText(waypoints.get(0).getStr());
                } else if (waypoints.size() == 2 && waypoints.get(0) != null && waypoints.get(1) != null) {
                    fromLayout.setVisibility(View.VISIBLE);
                    fromTextView.setText(waypoints.get(0).getStr());

                    toLayout.setVisibility(View.VISIBLE);
                    toTextView.setText(waypoints.get(1).getStr());
                    intermediatePointsLayout.setVisibility(View.GONE);
                    intermediatePoints2Layout.setVisibility(View.GONE);
                    intermediatePoints3Layout.setVisibility(View.GONE);
                } else if (waypoints.size() == 3 &&
                        waypoints.get(0) != null && waypoints.get(1) != null && waypoints.get(2) != null) {
                    fromLayout.setVisibility(View.VISIBLE);
                    fromTextView.setText(waypoints.get(0).getStr());
                    intermediatePointsLayout.setVisibility(View.VISIBLE);
                    intermediate1TextView.setText(waypoints.get(1).getStr());
                    toLayout.setVisibility(View.VISIBLE);
                    toTextView.setText(waypoints.get(2).getStr());

                    intermediatePoints2Layout.setVisibility(View.GONE);
                    intermediatePoints3Layout.setVisibility(View.GONE);
                } else if (waypoints.size() == 4 &&
                        waypoints.get(0) != null && waypoints.get(1) != null && waypoints.get(2) != null && waypoints.get(3) != null) {
                    fromLayout.setVisibility(View.VISIBLE);
                    fromTextView.setText(waypoints.get(0).getStr());
                    intermediatePointsLayout.setVisibility(View.VISIBLE);
                    intermediate1TextView.setText(waypoints.get(1).getStr());
                    intermediatePoints2Layout.setVisibility(View.VISIBLE);
                    intermediate2TextView.setText(waypoints.get(2).getStr());
                    toLayout.setVisibility(View.VISIBLE);
                    toTextView.setText(waypoints.get(3).getStr());
                    intermediatePoints3Layout.setVisibility(View.GONE);
                } else if (waypoints.size() == 5 &&
                        waypoints.get(0) != null && waypoints.get(1) != null && waypoints.get(2) != null && waypoints.get(3) != null && waypoints.get(4) != null) {
                    fromLayout.setVisibility(View.VISIBLE);
                    fromTextView.setText(waypoints.get(0).getStr());
                    intermediatePointsLayout.setVisibility(View.VISIBLE);
                    intermediate1TextView.setText(waypoints.get(1).getStr());
                    intermediatePoints2Layout.setVisibility(View.VISIBLE);
                    intermediate2TextView.setText(waypoints.get(2).getStr());
                    intermediatePoints3Layout.setVisibility(View.VISIBLE);
                    intermediate3TextView.setText(waypoints.get(3).getStr());
                    toLayout.setVisibility(View.VISIBLE);
                    toTextView.setText(waypoints.get(4).getStr());
                }
            }

        } catch (Exception e) {
            fromLayout.setVisibility(View.VISIBLE);
            toLayout.setVisibility(View.VISIBLE);
            fromTextView.setText("");
            toTextView.setText("");
        }

    }

    /**
     * Looks this order up in the stored list of accepted orders with prices and returns the fee
     * and the response time as two strings, updating fee and responseTime as a side effect. No
     * match returns an empty list, and each extra match appends another pair.
     */
    public ArrayList<String> getOfferInfo() {
        ArrayList<String> driverResponse = new ArrayList<>();
        try {
            String driverAcceptedOrdersFees = preferenceStore.getDriverAcceptedOrdersPrice();

            driverFeedList = gson.fromJson(driverAcceptedOrdersFees,
                    new TypeToken<List<WrapDriverFeedModel>>() {
                    }.getType());
        } catch (Exception e) {
            ErrorReporter.reportError(e, preferenceStore.getDriverAcceptedOrdersPrice());
        }
        if (driverFeedList != null) {
            for (int i = 0; i < driverFeedList.size(); i++) {
                if (driverFeedList.get(i).getOrderId().equals(feed.getTaxiorderid())) {
                    fee = driverFeedList.get(i).getFee();
                    if (driverFeedList.get(i) != null && driverFeedList.get(i).getTime() != null) {
                        responseTime = driverFeedList.get(i).getTime();
                    }

                    driverResponse.add(Integer.toString(fee));
                    driverResponse.add(Double.toString(responseTime));
                }
            }
        }

        return driverResponse;
    }


    /**
     * Sets up the whole screen. The theme is chosen before super.onCreate and setContentView so
     * that the inflated views use it.
     */
    @Override
    protected void onCreate(Bundle state) {
        preferenceStore = new PreferenceStore(getApplicationContext());
        if (preferenceStore.isDarkTheme()) {
            setTheme(R.style.nLiveoDrawer_Dark);
        } else {
            setTheme(R.style.nLiveoDrawer);
        }
        super.onCreate(state);
        // Mapbox is initialized before setContentView inflates the layout that holds the map view.
        Mapbox.getInstance(ValtavanApplication.getContext(), null);
        setContentView(R.layout.detail_active);

        keepScreenOnIfNeeded();
        context = this;
        // ButterKnife binding must follow setContentView, because it looks up the annotated views
        // in the inflated layout.
        ButterKnife.bind(this);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.driver_detail));

        Drawable upArrow = getResources().getDrawable(R.drawable.back_icon);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        mToolbar.setTitleTextColor(Color.WHITE);

        extras = getIntent().getExtras();

        if (extras != null) {
            try {
                // The order arrives as JSON in the driverFeed extra, and an order opened from a
                // push is reported to metrics. Parse errors are reported together with the extras
                // and leave feed null.
                feed = gson.fromJson(extras.getString("driverFeed"),
                        FeedModel.class);
                type = extras.getString("type");
                if (extras.getString("from") != null) {
                    if (extras.getString("from").equals("push")) {
                        MetricaEvents.reportPushClickOrder();
                    }
                }
            } catch (Exception e) {
                ErrorReporter.reportError(e, extras, extras.getString("driverFeed"));
            }
        }
        feedList = preferenceStore.getDriverAcceptedOrdersPrice();

        // Without an order there is nothing to show, so the feed is rebound and the screen closes
        // before any view setup.
        if (feed == null) {
            FeedHelper.bindDriverFeedWithFlag(false);
            finish();
            return;
        }

        if (feed.getIsBonus() != null && feed.getIsBonus()) {
            isBonusFlag = true;
        } else {
            isBonusFlag = false;
        }

        isAuction = feed.getIsauction();

        sessionCookie = preferenceStore.getSessionId();

        tokenCookie = preferenceStore.getAtForm();

        userAgent = preferenceStore.getUserAgent();

        // Stored cookie values are trimmed because they are joined into a single Cookie header.
        if (sessionCookie != null) {
            sessionCookie = sessionCookie.trim();
        }
        if (tokenCookie != null) {
            tokenCookie = tokenCookie.trim();
        }

        if (isFlagged == true) {
            infoImage = (ImageView) findViewById(R.id.imageView22);
            infoImage.setVisibility(View.VISIBLE);
            infoImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DriverInfoOrderFirstActivity.this);

                    alertDialogBuilder
                            .setTitle(getResources().getString(R.string.order2));

                    alertDialogBuilder
                            .setPositiveButton(getResources().getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                    alertDialogBuilder
                            .setNegativeButton(getResources().getString(R.string.search4), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();

                    alertDialog.show();

                }
            });
        }


        photoImageView = (RoundedImageView) findViewById(R.id.photoImageView);
        photoImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the small photo opens the full-size image from Cp_full.
                ImageUtils.showPhotoDialog(DriverInfoOrderFirstActivity.this, feed.getCp_full());
            }
        });

        scrollView = (ScrollView) findViewById(R.id.scrollView);

        fromTextView = (TextView) findViewById(R.id.fromTextView);
        toTextView = (TextView) findViewById(R.id.toTextView);
        luggageTextView = (TextView) findViewById(R.id.luggageTextView);
        preferFeeTextView = (TextView) findViewById(R.id.preferfeeTextView);
        driverPreferFeeTextView = (TextView) findViewById(R.id.driverPreferfeeTextView);
        offerCarTextView = (TextView) findViewById(R.id.offerCarTextView);

        regularClientLayout = (LinearLayout) findViewById(R.id.regularClientLayout);
        goldenTenLayout = (LinearLayout) findViewById(R.id.goldenTenLayout);
        intercityModeTextView = (TextView) findViewById(R.id.txtIntercityMode);

        markupLayout = findViewById(R.id.markupLayout);
        cancelAuctionLayout = findViewById(R.id.cancelAuction);

        bonusTextView = (TextView) findViewById(R.id.bonusTextView);
        markupTextView = findViewById(R.id.markupTextView);
        markupTextView2 = findViewById(R.id.markupTextView2);
        rangeTextView = findViewById(R.id.rangeTextView);
        dispTextView = (TextView) findViewById(R.id.dispTextView);
        descTextView = (TextView) findViewById(R.id.descTextView);
        estimatedPriceTextView = findViewById(R.id.estimatedPriceTextView);
        takeBonusTextView = (TextView) findViewById(R.id.takeBonusTextView);
        takeRangeBonusTextView = (TextView) findViewById(R.id.takeRangeBonusTextView);
        goldenTenTextView = (TextView) findViewById(R.id.goldenTenTextView);
        descLayout = (LinearLayout) findViewById(R.id.descLayout);
        passengerLayout = (LinearLayout) findViewById(R.id.passengerLayout);
        favLayout = findViewById(R.id.favLayout);
        complaintLayout = (ConstraintLayout) findViewById(R.id.complaintlayout);
        callToClientLayout = findViewById(R.id.callToClientLayout);
        meetingTimeTextView = (TextView) findViewById(R.id.meetingTime);
        perHourTextView = (TextView) findViewById(R.id.perHour);
        universalLayout = (LinearLayout) findViewById(R.id.universalLayout);
        minivanLayout = (LinearLayout) findViewById(R.id.minivanLayout);

        registrationTextView = (TextView) findViewById(R.id.registrationTextView);
        auctionDescriptionTextView = (TextView) findViewById(R.id.auctionDescriptionTextView);

        mapFab = (FloatingActionButton) findViewById(R.id.onMapImageView);

        // Setup custom ValtavanMapLibre
        mapView = findViewById(R.id.osmMap);
        // restoreState receives the saved bundle, which is null on a first start.
        mapView.restoreState(state);

        if (preferenceStore.isDarkTheme()) {
            mapFab.setColorFilter(getResources().getColor(R.color.white));
            mapFab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.menuColor)));
            mapFab.setRippleColor(getResources().getColor(R.color.greylight));
        }

        if (mapFab != null) {
            mapFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A saved navigator choice opens that app's route to the order point directly.
                    // Without a saved choice, a picker dialog lists three navigators. Ticking
                    // remember saves the picked one; for the first two, it is saved only when
                    // opening actually succeeded.
                    String userNav = preferenceStore.getUserNav();
                    final AtomicBoolean needToChoice = new AtomicBoolean(false);
                    if (userNav.equals(getString(R.string.twogis))) {
                        double lat = feed.getLat();
                        double lng = feed.getLng();
                        MapNavigator.openDgisRoute(lat, lng, context, preferenceStore);
                    } else if (userNav.equals(getString(R.string.mapsme))) {
                        MapNavigator.openMapsWithMeRoute(feed.getLat(), feed.getLng(), context);
                    } else if (userNav.equals(getString(R.string.aparutaxi))) {
                        double lat = feed.getLat();
                        double lng = feed.getLng();
                        MapNavigator.openRouteScreen(lat, lng, context, feed.getTaxiorderid());
                    } else {
                        AlertDialog dialog = new AlertDialog.Builder(context).create();
                        dialog.setCancelable(true);

                        LayoutInflater inflater = LayoutInflater.from(context);
                        View layout = inflater.inflate(R.layout.navigator_list_alert, null);
                        dialog.setView(layout);
                        TextView title = (TextView) layout.findViewById(R.id.header);
                        title.setVisibility(View.VISIBLE);
                        TextView subHeader = (TextView) layout.findViewById(R.id.subheader);
                        subHeader.setText(R.string.pick_nav);

                        CheckBox cb = (CheckBox) layout.findViewById(R.id.rememberNav);
                        // An AtomicBoolean lets the checkbox lambda change a value that the item
                        // lambdas read later, since lambdas can capture only effectively final
                        // locals.
                        cb.setOnCheckedChangeListener((b, ch) -> needToChoice.set(ch));

                        LinearLayout dgisL = (LinearLayout) layout.findViewById(R.id.twoGisLayout);
                        dgisL.setOnClickListener(view -> {
                                    MetricaEvents.reportNavigatorOrderChoice(getString(R.string.twogis));
                                    double lat = feed.getLat();
                                    double lng = feed.getLng();
                                    if (MapNavigator.openDgisRoute(lat, lng, context, preferenceStore)) {
                                        if (needToChoice.get()) {
                                            preferenceStore.setUserNav(getString(R.string.twogis));
                                        }
                                    }
                                    dialog.dismiss();
                                }
                        );

                        LinearLayout mapsMeL = (LinearLayout) layout.findViewById(R.id.mapsmeLayout);
                        mapsMeL.setOnClickListener(view -> {
                                    MetricaEvents.reportNavigatorOrderChoice(getString(R.string.mapsme));
                                    if (MapNavigator.openMapsWithMeRoute(feed.getLat(), feed.getLng(),
                                            context)) {
                                        if (needToChoice.get()) {
                                            preferenceStore.setUserNav(getString(R.string.mapsme));
                                        }
                                    }
                                    dialog.dismiss();
                                }
                        );

                        LinearLayout valtavanL = (LinearLayout) layout.findViewById(R.id.valtavanLayout);
                        valtavanL.setOnClickListener(view -> {
                                    MetricaEvents.reportNavigatorOrderChoice(getString(R.string.aparutaxi));
                                    double lat = feed.getLat();
                                    double lng = feed.getLng();
                                    MapNavigator.openRouteScreen(lat, lng, context, feed.getTaxiorderid());

                                    if (needToChoice.get()) {
                                        preferenceStore.setUserNav(getString(R.string.aparutaxi));
                                    }
                                    dialog.dismiss();
                                }
                        );
                        dialog.show();
                    }
                }
            });
        }

        // The map button appears only for an IsLle order whose coordinates are both present and
        // non-zero.
        if (feed.getLat() == null || feed.getLng() == null) {
            mapFab.setVisibility(View.GONE);
        } else if (feed.getIsLle() && feed.getLat() != 0 && feed.getLng() != 0) {
            mapFab.setVisibility(View.VISIBLE);
        } else {
            mapFab.setVisibility(View.GONE);
        }

        intermediate1TextView = (TextView) findViewById(R.id.intermediate1TextView);
        intermediate2TextView = (TextView) findViewById(R.id.intermediate2TextView);
        intermediate3TextView = (TextView) findViewById(R.id.intermediate3TextView);
        intermediatePointsLayout = (LinearLayout) findViewById(R.id.intermediatePointsCL);
        intermediatePoints2Layout = (LinearLayout) findViewById(R.id.intermediatePoints2CL);
        intermediatePoints3Layout = (LinearLayout) findViewById(R.id.intermediatePoints3CL);
        fromLayout = (LinearLayout) findViewById(R.id.fromLayout);
        toLayout = (LinearLayout) findViewById(R.id.toLayout);
        preferFeeLayout = (LinearLayout) findViewById(R.id.preffeeLayout);
        soberLayout = (LinearLayout) findViewById(R.id.soberLayout);
        autoClassLayout = (LinearLayout) findViewById(R.id.autoClassLayout);
        meetingTimeLayout = (LinearLayout) findViewById(R.id.meetingTimeLayout);
        autoPaymentLayout = (LinearLayout) findViewById(R.id.autoPaymentLayout);
        classIcon = (ImageView) findViewById(R.id.classIcon);
        autoClassText = (TextView) findViewById(R.id.autoClassText);
        corpOrderView = (CorpOrderView) findViewById(R.id.corpOrderView);
        heldAmountView = (HeldAmountView) findViewById(R.id.heldAmountView);
        approximatePriceTextView = (TextView) findViewById(R.id.approximate_price);
        nightModeTextView = (TextView) findViewById(R.id.txtNightMode);

        moreButton = (RippleView) findViewById(R.id.more);
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                moreButton.requestFocus();
                switch (v.getId()) {
                    case R.id.cancelAuction:
                        discardFeed(taxiOrderId);
                        break;
                    case R.id.more:
                        // A price above 10,000,000 is refused with an alert before any request is
                        // made. The step buttons never go above that limit, but a typed value can.
                        if (auctionPrice > 10000000) {
                            showAuctionPriceAlert();
                        } else {
                            sendOrder();
                        }
                        break;
                    case R.id.takeBonusTextView:
                        Intent intent = new Intent(getBaseContext(), WebViewActivity.class);
                        intent.putExtra("title", getString(R.string.what_is_bonus));
                        intent.putExtra("url", urls.getBonusInfoUrl());
                        startActivity(intent);
                        break;
                    case R.id.goldenTenTextView:
                        Intent achievementIntent = new Intent(DriverInfoOrderFirstActivity.this, AchievementsActivity.class);
                        startActivity(achievementIntent);
                        break;
                }
            }
        });


        // The remaining clickable views are handled by this activity's onClick.
        takeBonusTextView.setOnClickListener(this);
        takeRangeBonusTextView.setOnClickListener(this);
        goldenTenTextView.setOnClickListener(this);
        cancelAuctionLayout.setOnClickListener(this);
        cardInfoLayout.setOnClickListener(this);

        passengerCountText = (TextView) findViewById(R.id.passenger_count);

        fireIcon.setOnClickListener(this);

        mReduceButton.setOnClickListener(this);

        mIncreaseButton.setOnClickListener(this);

        seekBarText = (TextView) findViewById(R.id.textViewSeekBar);

        seekBar = (SeekBar) findViewById(R.id.seekBar);

        // Progress indexes markupValues. Example: progress 3 selects 1.3, and a preferred fee of
        // 1500 shows an estimate of (int)(1500 × 1.3) = 1950.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                markupCoefficient = markupValues[progress];
                seekBarText.setText(String.format(Locale.US, getString(R.string.наценка_хy), markupCoefficient));
                if (feed.getPreferfee() != null) {
                    int fee = (int) (feed.getPreferfee() * markupCoefficient);
                    estimatedPriceTextView.setText(String.format(Locale.US, getString(R.string.расчетная_цена_х_тг), fee));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        if (feed.getPerhour()) {
            perHourTextView.setVisibility(View.VISIBLE);
        } else {
            perHourTextView.setVisibility(View.GONE);
        }

        // Createdon is shown after the registered label through formatTodayTime; without it, the
        // row is hidden.
        if(feed.getCreatedon() != null) {
            registrationTextView.setText(ValtavanApplication.getContext().getString(R.string.registered) +
                    " " +
                    TextFormatter.formatTodayTime(feed.getCreatedon()));
        } else {
            registrationTextView.setVisibility(View.GONE);
        }

        //set photo preview
        if (feed.getCp_preview() != null && feed.getCp_preview().length() > 0) {
            // Picasso loads the preview from the base URL plus the relative path, and shows the
            // same placeholder while loading and on error.
            photoImageView.setVisibility(View.VISIBLE);
            if (context != null) {
                PicassoProvider.getInstance(context).client
                        .load((feed.getCp_preview() == null || feed.getCp_preview().isEmpty()) ? null : urls.getBaseUrl() + feed.getCp_preview())
                        .placeholder(R.drawable.man)
                        .error(R.drawable.man).into(photoImageView);
            }
        } else {
            photoImageView.setVisibility(View.GONE);
        }

        if (feed.getRegularclient()) {
            regularClientLayout.setVisibility(View.VISIBLE);
        } else {
            regularClientLayout.setVisibility(View.GONE);
        }

        // Pref is an array of flag strings. driver_like, no_payment_complaint and urg each toggle
        // one view, and urg shows the fire icon in place of the markup label.
        List<String> prefs = feed.getPref() != null ?
                new ArrayList<>(Arrays.asList(feed.getPref())) :
                new ArrayList<>();

        if (prefs.contains("driver_like")) {
            favLayout.setVisibility(View.VISIBLE);
        } else {
            favLayout.setVisibility(View.GONE);
        }

        if (prefs.contains("no_payment_complaint")){
            complaintLayout.setVisibility(View.VISIBLE);
        }else {
            complaintLayout.setVisibility(View.GONE);
        }

        if (prefs.contains("urg")){
            fireIcon.setVisibility(View.VISIBLE);
            markupTextView.setVisibility(View.GONE);
        }else {
            fireIcon.setVisibility(View.GONE);
            if (feed.getMarkup() != null && feed.getMarkup() > 0) {
                markupTextView.setVisibility(View.VISIBLE);
            }
        }

        // Orders not marked online show the call-the-client row.
        if(!feed.getIsonline()){
            callToClientLayout.setVisibility(View.VISIBLE);
        }else {
            callToClientLayout.setVisibility(View.GONE);
        }

        // Each bonus with a start time gets its own timer, tracked so that onDestroy can cancel
        // it. A true selects the auction countdown in goldenTenLayout; anything else selects the
        // plain bonus countdown. Without a bonus list, the auction block is hidden.
        if (feed.getB() != null) {
            for (BonusModel bonusModel: feed.getB()) {
                if (bonusModel.getS() != null) {
                    Timer timer = new Timer();
                    bonusTimers.add(timer);
                    if (bonusModel.getA() != null && bonusModel.getA()) {
                        scheduleAuctionBonusTimer(bonusModel, timer);
                    } else {
                        scheduleBonusTimer(bonusModel, timer);
                    }
                }
            }
        } else {
            goldenTenLayout.setVisibility(LinearLayout.GONE);
        }

        // Uses the same distance match as sendOffer, except that the bonus must carry the text B
        // instead of Tf. Only an on-time match shows the underlined link; with no match, the link
        // keeps the state the layout gives it.
        if (feed.getB() != null && (feed.getIsLle() && feed.getB().size() > 0)) {
            BonusModel bonusModel = null;
            for (BonusModel newModel : feed.getB()) {
                if (newModel != null && newModel.getDs() != null && newModel.getDe() != null && newModel.getB() != null) {
                    if (feed.getPreciseRange() != null) {
                        if (feed.getPreciseRange() * 1000 >= newModel.getDs() && feed.getPreciseRange() * 1000 < newModel.getDe()) {
                            bonusModel = newModel;
                            break;
                        }
                    } else if (feed.getRange() != null) {
                        if (feed.getRange() * 1000 >= newModel.getDs() && feed.getRange() * 1000 < newModel.getDe()) {
                            bonusModel = newModel;
                            break;
                        }
                    }
                }
            }
            if (bonusModel != null) {
                if (bonusModel.getDistanceBonusOnTime()) {
                    takeRangeBonusTextView.setVisibility(View.VISIBLE);
                    takeRangeBonusTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                    takeRangeBonusTextView.setText(Html.fromHtml("<u>" + bonusModel.getB() + "</u>"));
                }
            }
        }

        if (feed.getLuggage() != null && feed.getLuggage().length() > 0) {
            luggageTextView.setText(ValtavanApplication.getContext().getString(R.string.luggage) + feed.getLuggage());
            luggageTextView.setVisibility(View.VISIBLE);
        } else {
            luggageTextView.setVisibility(View.GONE);
        }

        if (isBonusFlag) {
            bonusTextView.setVisibility(View.VISIBLE);
        } else {
            bonusTextView.setVisibility(View.GONE);
        }

        // The held-amount view gets the order id first. A present amount is formatted with Russian
        // grouping, so 15000 shows as 15 000; without one, the view is hidden and its text
        // cleared.
        heldAmountView.setIdOrder(feed.getTaxiorderid());

        if(feed.getHeld_amount() != null) {
            heldAmountView.setVisibility(View.VISIBLE);
            Format formatter = NumberFormat.getInstance(new Locale("ru", "RU"));
            heldAmountView.setValueText(getString(R.string.amount_value_text, formatter.format(feed.getHeld_amount())));
        } else {
            heldAmountView.setVisibility(View.GONE);
            heldAmountView.setValueText("");
        }

        if (feed.getPrice_body() != null && !feed.getPrice_body().isEmpty()) {
            approximatePriceTextView.setVisibility(View.VISIBLE);
            approximatePriceTextView.setText(feed.getPrice_body());
        } else {
            approximatePriceTextView.setVisibility(View.GONE);
        }

        // Cashless orders show the corporate view and its icon; otherwise only the icon is hidden.
        if(feed.getIscashless() != null && feed.getIscashless()){
            corpOrderView.setVisibility(View.VISIBLE);
            mCorpClientImg.setVisibility(View.VISIBLE);

        }else {
            mCorpClientImg.setVisibility(View.GONE);
        }

        // A positive markup fills both markup labels with the value; zero or a missing value hides
        // the whole markup layout.
        if (feed.getMarkup() != null && feed.getMarkup() > 0) {

            markupTextView.setVisibility(View.VISIBLE);
            markupLayout.setVisibility(View.VISIBLE);
            markupTextView.setText(getString(R.string.markup_label_2, feed.getMarkup()));
            mNewMarkupText.setText(getString(R.string.markup, feed.getMarkup()));
        } else {
            markupTextView.setVisibility(View.GONE);
            markupTextView2.setVisibility(View.GONE);
            markupLayout.setVisibility(View.GONE);
        }

        // With the precise-range setting on and a precise value present, the distance is shown
        // rounded; otherwise the rough range is shown after a tilde. No range hides the row.
        if (feed.getRange() != null ) {
            rangeTextView.setVisibility(View.VISIBLE);
            if (preferenceStore.isPreciseRange() && feed.getPreciseRange() != null) {
                rangeTextView.setText(TextFormatter.appendRoundedDistance("", feed.getPreciseRange()));
            } else {
                rangeTextView.setText(TextFormatter.appendDistance("~", feed.getRange()));
            }
        } else {
            rangeTextView.setVisibility(View.GONE);
        }

        if (feed.getIs_partner_disp()) {
            dispTextView.setVisibility(View.VISIBLE);
        } else {
            dispTextView.setVisibility(View.GONE);
        }


        // Type acceptFeed shows the price the driver already suggested, through
        // showSuggestedPrice.
        if (type != null) {
            if (type.equals("acceptFeed")) {
                showSuggestedPrice();
            }
        }

        // Details are trimmed, and every double-quote is stripped, including the pair wrapped
        // around the text here, so He said "hi" shows as He said hi.
        if (feed.getDetails() != null && feed.getDetails().length() > 0 && feed.getDetails().trim().length() > 0) {
            descLayout.setVisibility(View.VISIBLE);
            details = feed.getDetails().trim();
            details = "\"" + details + "\"";
            details = details.replace("\"", "");
            descTextView.setText(details);

        } else {
            descLayout.setVisibility(View.GONE);
        }
        // Ordertypeid picks extra rows as they stand: 4 shows soberLayout, 8 the help-on-route
        // row, 3 the delivery row with its price, and 2 the intercity label.
        if (feed.getOrdertypeid() == 4) {
            soberLayout.setVisibility(View.VISIBLE);
        }
        if (feed.getOrdertypeid() != 4) {
            soberLayout.setVisibility(View.GONE);
        }
        if (feed.getOrdertypeid() == 8) {
            helpOnRouteLayot.setVisibility(View.VISIBLE);
        } else helpOnRouteLayot.setVisibility(View.GONE);
        if (feed.getOrdertypeid() == 3) {
            mDelLayout.setVisibility(View.VISIBLE);
            // The delivery price shows the whole part of the preferred fee followed by the
            // currency string; a zero or missing fee hides it.
            if (feed.getPreferfee() != null && feed.getPreferfee() != 0) {
                String price = (int) feed.getPreferfee().doubleValue() + ValtavanApplication.getContext().getString(R.string.tenge);
                mDelPriceTextView.setText(getString(R.string.delivery_price, price));
                mDelPriceTextView.setVisibility(View.VISIBLE);
            } else {
                mDelPriceTextView.setVisibility(View.GONE);
            }
        } else {
            mDelLayout.setVisibility(View.GONE);
            mDelPriceTextView.setVisibility(View.GONE);
        }

        // A Trf value equal to night shows the night label.
        if (feed.getTrf() != null && feed.getTrf().equals("night")) {
            nightModeTextView.setVisibility(View.VISIBLE);
        } else {
            nightModeTextView.setVisibility(View.GONE);
        }

        if (feed.getOrdertypeid() == 2) {
            intercityModeTextView.setVisibility(View.VISIBLE);
        } else {
            intercityModeTextView.setVisibility(View.GONE);
        }

        // Auto class: 1 hides the row, 3 and 5 show comfort, 4 shows econom plus and 6 shows
        // business. 0, null or any other id hides the row.
        if (feed.getAutoclassid() != null) {
            if (feed.getAutoclassid() != 0) {
                autoClassLayout.setVisibility(LinearLayout.VISIBLE);
                switch (feed.getAutoclassid()) {
                    case valueOne:
                        autoClassLayout.setVisibility(View.GONE);
                        break;

                    case valueFive:
                    case valueThree:
                        classIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_comfort));
                        autoClassText.setText(getString(R.string.class_comfort));
                        break;

                    case valueFour:
                        classIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_econom_plus));
                        autoClassText.setText(getString(R.string.class_econom_plus));
                        break;

                    case valueSix:
                        classIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_business));
                        autoClassText.setText(getString(R.string.class_business));
                        break;

                    default:
                        autoClassLayout.setVisibility(LinearLayout.GONE);
                }
            } else {
                autoClassLayout.setVisibility(View.GONE);
            }
        } else {
            autoClassLayout.setVisibility(View.GONE);
        }

        // The passenger count row appears only for a present, non-zero count.
        if (feed.getPassengers() != null && feed.getPassengers() != 0) {
            passengerLayout.setVisibility(LinearLayout.VISIBLE);
            passengerCountText.setText(getString(R.string.passengers) + ": " + feed.getPassengers());
        }

        // Non-auction orders show a take-order button, with the commission in its text when the
        // feed has one, and hide every bid control. Auction orders show the price field and the
        // offer label. The seek bar is hidden in both cases.
        if (!isAuction) {
            preferFeeTextView.setVisibility(View.GONE);
            preferFeeLayout.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
            seekBarText.setVisibility(View.GONE);

            if (feed.getCommission() != null) {
                String commission = decimalFormat.format(feed.getCommission());
                offerCarTextView.setText(String.format(getString(R.string.take_order_by_commission), commission));
            } else {
                offerCarTextView.setText(getString(R.string.take_order));
            }

            auctionDescriptionTextView.setVisibility(View.GONE);
            estimatedPriceTextView.setVisibility(View.GONE);
            mAuctionTextView.setVisibility(View.GONE);
            mAuctionPriceLayout.setVisibility(View.GONE);
        } else {
            seekBar.setVisibility(View.GONE);
            seekBarText.setVisibility(View.GONE);

            mAuctionPriceLayout.setVisibility(View.VISIBLE);
            preferFeeTextView.setVisibility(View.GONE);
            auctionDescriptionTextView.setVisibility(View.VISIBLE);
            offerCarTextView.setText(getString(R.string.предложить));
            mAuctionTextView.setVisibility(View.VISIBLE);
        }

        // This is computed with markupCoefficient still at 1.0. Restoring the last markup below
        // moves the seek bar to a non-zero index, and the bar's listener then recomputes the
        // estimate.
        if (feed.getPreferfee() != null) {
            int fee = (int) (feed.getPreferfee() * markupCoefficient);
            estimatedPriceTextView.setText(String.format(Locale.US, getString(R.string.расчетная_цена_х_тг), fee));
        } else if (!feed.getIsauction()) {
            estimatedPriceTextView.setVisibility(View.GONE);
        }

        // Autotypeid 2 shows the universal row and 6 shows the minivan row; any other value hides
        // both.
        if (feed.getAutotypeid() == 2) {
            universalLayout.setVisibility(View.VISIBLE);
            minivanLayout.setVisibility(View.GONE);
        } else if (feed.getAutotypeid() == 6) {
            universalLayout.setVisibility(View.GONE);
            minivanLayout.setVisibility(View.VISIBLE);
        } else {
            universalLayout.setVisibility(View.GONE);
            minivanLayout.setVisibility(View.GONE);
        }

        // One payment method value shows its own pay row, and any value containing card shows the
        // card info row; other values hide both. An empty method leaves the layout defaults.
        if(ResultCodes.companion.isNotEmpty(feed.getPayment_method())) {
            if (feed.getPayment_method().equals("kaspi_gold")) {
                kaspiPayLayout.setVisibility(View.VISIBLE);
            } else if (feed.getPayment_method().contains("card")) {
                cardInfoLayout.setVisibility(View.VISIBLE);
            } else {
                kaspiPayLayout.setVisibility(View.GONE);
                cardInfoLayout.setVisibility(View.GONE);
            }
        }
        // The last markup the driver used is restored by exact match against markupValues; a value
        // not in the table leaves the bar at 0.
        if (preferenceStore.getDriverLastMarkup() != null) {
            Double markup = preferenceStore.getDriverLastMarkup();
            for (int i = 0; i < markupValues.length; i++) {
                if (markupValues[i].equals(markup)) {
                    seekBar.setProgress(i);
                }
            }
        }

        // The Android id is saved before the Retrofit client is built.
        preferenceStore.setDeviceId(DeviceUtils.getAndroidId(this));
        CompanionOrderApi.ApiSession currentSession = new CompanionOrderApi.ApiSession();

        apiService = ApiClientProvider.getClient(ServerUrls.baseUrl, currentSession).create(ApiService.class);


        // For auction orders, the server's current fee fills the price field and auctionPrice. If
        // this order has a pending bid, the field shows the stored bid instead, while auctionPrice
        // is set to the server fee. A 500 or 404 status or an empty body changes nothing, and a
        // failure is passed to FailureReporter.
        if (isAuction) {
            apiService.getAuction(feed.getTaxiorderid()).enqueue(new ResultCallback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response.code() != 500 && response.code() != 404 && response.body() != null) {
                        auctionResponse = gson.fromJson(response.body().getAsJsonObject(), AuctionResponseModel.class);
                        NumberFormat numberFormat = NumberFormat.getInstance(new Locale("ru", "RU"));
                        String price = numberFormat.format(auctionResponse.getFee().intValue());
                        mAuctionPrice.setText(price);
                        auctionPrice = auctionResponse.getFee();

                        List<DriverMarkupFeedModel> markupFeedList = preferenceStore.getDriverMarkupFeedList();
                        if (markupFeedList != null) {
                            for (DriverMarkupFeedModel model : markupFeedList) {
                                if (model.getOrderId().equals(feed.getTaxiorderid())) {
                                    String aucbid = numberFormat.format(preferenceStore.getAuctionBid().intValue());
                                    mAuctionPrice.setText(aucbid);
                                    auctionPrice = auctionResponse.getFee();
                                }
                            }
                        }
                        estimatedPriceTextView.setText(auctionResponse.getDetails());
                        estimatedPriceTextView.setVisibility(View.VISIBLE);
                        Log.d("AP", "auction");

                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    FailureReporter.report(this, call, t);
                }
            });
        }

        // The registration time row shows the part of Createdon after the first space. A value
        // with no space throws at index 1, which is only logged, and the row is left without a
        // listener.
        View.OnClickListener listener = v -> showRegistrationTime(v);

        try {
            String[] registrationDateSplit = feed.getCreatedon().split(" ");

            if (registrationDateSplit.length > 0) {
                mRegTime.setText(registrationDateSplit[1]);
            }
            mRegTime.setOnClickListener(listener);
            mRegImage.setOnClickListener(listener);
        } catch (Exception e) {
            Log.e("DRIVER", "Registration get time");
        }


        // The actualization time arrives as a string. The part after the first space is shown, and
        // tapping the time or its icon shows the full value.
        apiService.getActualTime(feed.getTaxiorderid()).enqueue(new ResultCallback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.code() == 200 && !response.body().isEmpty()) {

                    String[] actualizationDateSplit = null;

                    try {
                        actualizationDateSplit = response.body().split(" ");
                    } catch (Exception e) {
                        Log.e("DRIVER", "Actulization get time");
                    }

                    if (actualizationDateSplit.length > 0) {
                        mActTime.setText(actualizationDateSplit[1]);
                    }

                    actualizationTime = response.body();
                    View.OnClickListener listener = v -> showActTime(v);
                    mActTime.setOnClickListener(listener);
                    mActImage.setOnClickListener(listener);
                }
            }

            // Kept on the callback object so that the click handler shows the last value received.
            private String actualizationTime;

            private void showActTime(View v) {
                DialogHelper.showSimpleAlert(R.layout.standart_alert_dialog, getString(R.string.close),
                        getString(R.string.act_time) + "\n" + actualizationTime, null, context);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                FailureReporter.report(this, call, t);
            }
        });

        // priceWatcher keeps auctionPrice in step with the text in the price field.
        mAuctionPrice.addTextChangedListener(priceWatcher);

        // fillOrderDetails runs last because it needs the views looked up above, and it sets
        // taxiOrderId for the send paths.
        fillOrderDetails();

        preferenceStore.isDarkTheme();

        rootView = descLayout.getRootView();
    }

    /**
     * Reformats the price field after every edit and copies the number into auctionPrice.
     */
    private TextWatcher priceWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.i("edittext", "feature name:" + s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

            // The length and cursor are taken before reformatting so the cursor can be shifted by
            // the number of separators added or removed.
            int originalLength = mAuctionPrice.getText().length();
            int originalCursor = mAuctionPrice.getSelectionStart();

            // The watcher detaches itself while it sets the text; otherwise setText would call
            // afterTextChanged again without end.
            mAuctionPrice.removeTextChangedListener(this);

            // Spaces and non-breaking spaces left by the previous formatting are removed, and an
            // emptied field counts as 0.
            String price = s.toString().replaceAll("[\\s\\u00A0]", "");
            if (price.length() <= 0) {
                price = "0";
            }
            if (price.length() > 0) {
                int numPrice = Integer.parseInt(price);
                auctionPrice = numPrice;

                mAuctionPrice.setText(numberFormat.format(numPrice));

                // Example: typing the fifth digit of 12000 leaves length 5 and the cursor at 5.
                // The text becomes 12 000, with length 6, so the cursor moves to 6, the end. A
                // position outside 1 to length goes to length minus 1.
                int newPos = originalCursor + (mAuctionPrice.getText().length() - originalLength);

                if (newPos <= 0 || newPos > mAuctionPrice.getText().length()){
                    mAuctionPrice.setSelection(mAuctionPrice.getText().length() - 1);
                } else {
                    mAuctionPrice.setSelection(newPos);
                }
            }

            mAuctionPrice.addTextChangedListener(this);
        }
    };

    /**
     * Shows the full Createdon value under the registration-time label.
     */
    private void showRegistrationTime(View v) {
        String message = getString(R.string.reg_time) + "\n" + feed.getCreatedon();
        DialogHelper.showSimpleAlert(R.layout.standart_alert_dialog, getString(R.string.close),
                message, null, context);
    }

    /**
     * Reuses the badge layout with its confirm button hidden to tell the driver the price is too
     * high; only the deny button closes the dialog.
     */
    public void showAuctionPriceAlert() {
        LayoutInflater inflater = ((AppCompatActivity) context).getLayoutInflater();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        View dialogView = inflater.inflate(R.layout.using_badge_confirmed, null);
        dialogBuilder.setView(dialogView);

        TextView y = (TextView) dialogView.findViewById(R.id.confirm_badge);
        y.setVisibility(View.GONE);
        TextView n = (TextView) dialogView.findViewById(R.id.denyBadge);
        TextView txt = (TextView) dialogView.findViewById(R.id.badgeTextView);

        txt.setText(getString(R.string.auction_price_alert));

        final AlertDialog alertDialog = dialogBuilder.create();

        n.setOnClickListener(v -> dismissAlert(alertDialog, v));

        alertDialog.show();
    }


    /**
     * The toolbar's up arrow simply closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Each resume reruns the blocked-app check, restores the send button from offerEnabled,
        // and asks for location settings, network and location permission when they are missing.
        checkInstalledNavigators();
        // Receivers are created and registered once, and unregistered in onDestroy, so they
        // also receive while the screen is paused.
        if (snackbarReceiver == null) {
            snackbarReceiver = new SnackbarReceiver();
            IntentFilter snackbarFilter = new IntentFilter("SNACKBAR");

            LocalBroadcastManager.getInstance(this).registerReceiver(
                    snackbarReceiver, snackbarFilter);
        }

        if (orderReceiver == null) {
            orderReceiver = new OrderActionReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("DRIVER_INFO_ORDER_FIRST_ACTIVITY");

            LocalBroadcastManager.getInstance(this).registerReceiver(
                    orderReceiver, filter);
        }

        // offerEnabled is static, so a send left disabled by a pending acceptance in another
        // instance stays disabled here too.
        moreButton.setFocusable(offerEnabled);
        moreButton.setClickable(offerEnabled);
        // The background flag is cleared here and set again in onPause.
        preferenceStore.setOnBackground(false);

        if(!DeviceUtils.isLocationEnabled(this)) {
            FeedHelper.requestLocationSettings(this);
        }

        if(!DeviceUtils.isNetworkAvailable(this)) {
            FeedHelper.showInternetWindow(this);
        }

        FeedHelper.requestLocationPermission(this);

        // With the show-map setting on and coordinates present, the camera moves to the order
        // point at zoom 16, and this activity is passed as the OnMapReadyCallback whose onMapReady
        // draws the route. Otherwise the map stays hidden.
        if (preferenceStore.isShowMapInOrder() && feed.getLat() != null && feed.getLng() != null) {
            mapView.setVisibility(View.VISIBLE);
            mapView.moveCamera(new LatLng(feed.getLat(), feed.getLng()), 16.0, false, this);
        } else {
            mapView.setVisibility(View.GONE);
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        preferenceStore.setOnBackground(true);
        super.onPause();
    }

    /**
     * Unregisters both receivers, cancels every bonus timer and dismisses the last progress
     * dialog. A failure while unregistering is reported, and the rest of the cleanup still runs.
     */
    @Override
    public void onDestroy() {
        try {
            if (orderReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(orderReceiver);
            }
            if (snackbarReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(snackbarReceiver);
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e, orderReceiver);
        }
        for (Timer timer : bonusTimers) {
            timer.cancel();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Refreshes the balance and shows the fee the driver already offered for this order, and the
     * saved response time, doubled, becomes the seek bar position. getOfferInfo is called twice,
     * and each call rereads preferences.
     */
    public void showSuggestedPrice() {
        FeedHelper.loadBalance();
        driverPreferFeeTextView.setText(ValtavanApplication.getContext().getString(R.string.you_suggested) + getOfferInfo().get(0));
        if (getOfferInfo().get(1) != null) {
            seekBar.setProgress(responseTime * 2);
        }
    }

    /**
     * After a successful send, refreshes the balance, rereads the stored accepted-orders list and
     * shows the fee of the last entry that matches this order.
     */
    public void updateSuggestedPrice() {
        FeedHelper.loadBalance();

        if (preferenceStore.getDriverAcceptedOrdersPrice() != null) {
            try {
                String driverResponses = preferenceStore.getDriverAcceptedOrdersPrice();

                driverFeedList = gson.fromJson(driverResponses,
                        new TypeToken<List<WrapDriverFeedModel>>() {
                        }.getType());
            } catch (Exception e) {
                ErrorReporter.reportError(e, preferenceStore.getDriverAcceptedOrdersPrice());
            }

            for (int i = 0; driverFeedList != null && i < driverFeedList.size(); i++) {
                if (driverFeedList.get(i).getOrderId().equals(feed.getTaxiorderid())) {


                    feedList = driverFeedList.get(i).getFee().toString();
                }
            }
            driverPreferFeeTextView.setText(ValtavanApplication.getContext().getString(R.string.you_suggested) + feedList);

        }
    }

    /**
     * Sends right away once the public offer has been accepted. Otherwise it opens the offer
     * dialog, whose accept path runs OfferAcceptTask and then sendOffer.
     */
    public void sendOrder() {
        if (preferenceStore.isDriverOffertAccept()) {
            List<FeedOrderModel> acceptedOrderList = new ArrayList<>();

            try {
                String driverAcceptedOrder = preferenceStore.getDriverAcceptedOrder();
                acceptedOrderList = gson.fromJson(driverAcceptedOrder,
                        new TypeToken<List<FeedOrderModel>>() {
                        }.getType());
            } catch (Exception e) {
                ErrorReporter.reportError(e, preferenceStore.getDriverAcceptedOrder());
            }

            sendOffer(taxiOrderId, auctionPrice, 0, false);
        } else {
            showDialog(DIALOG_ID);
        }
    }


    /**
     * Builds the public offer dialog for DIALOG_ID. With the managed-dialog API, the activity
     * creates it once and reuses it on later showDialog calls.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.offert_dialog, null);
        dialogBuilder.setView(dialogView);

        final TextView offerTextView = (TextView) dialogView.findViewById(R.id.textView17);
        // Tapping the offer text opens the legal offer page in a web view.
        offerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DriverInfoOrderFirstActivity.this, WebViewActivity.class);
                intent.putExtra("title", ValtavanApplication.getContext().getResources().getString(R.string.public_offer));
                intent.putExtra("url", new ServerUrls().getOfferDriverLegalUrl());
                startActivity(intent);
            }
        });

        // In this layout, the button with id more closes the dialog and more2 accepts the offer.
        final Button mButtonCancel = (Button) dialogView.findViewById(R.id.more);
        mButtonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissDialog(DIALOG_ID);
            }
        });

        final Button mButtonAccept = (Button) dialogView.findViewById(R.id.more2);
        mButtonAccept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sending is disabled until OfferAcceptTask finishes, which stops a second tap
                // from sending an order mid-acceptance.
                offerEnabled = false;

                moreButton.setFocusable(false);
                moreButton.setClickable(false);

                new OfferAcceptTask().execute(urls.getOfferDriverAgreeWithChoiceUrl(true));
            }
        });

        return dialogBuilder.create();
    }

    /**
     * On the keyboard's Done action, strips spaces, non-breaking spaces and narrow no-break
     * spaces, parses the price into auctionPrice, rewrites it grouped and hides the keyboard. A
     * parse error is reported and the text is left as it is. Returning false lets the default
     * action handling go on.
     */
    @OnEditorAction(R.id.auction_price)
    public boolean editorListener(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            try {
                String price = v.getText().toString();
                price = price.replaceAll("[\\s\\u00A0\\u202F]+", "");

                auctionPrice = Integer.parseInt(price);
                v.setText(numberFormat.format(auctionPrice));
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {
                ErrorReporter.reportError(e);
            }
        }
        Log.d("Editor", "Editor");
        return false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The tool type of the first pointer is checked. Exceptions thrown while dispatching are
        // reported, and the event then counts as not handled.
        Log.d("TEST", "click: " + ev.getToolType(0));
        if (ev.getToolType(0) == MotionEvent.TOOL_TYPE_UNKNOWN) {
            // events with an unknown tool type are dropped
            return false;
        }
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
        return false;
    }

    /**
     * Draws the route once the map reports that it is ready.
     */
    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        mapReadyCallback = this::onMapReady;

        drawRouteIfAvailable();
    }

    /**
     * Handles every view registered with this activity as its click listener. The step buttons
     * change the bid by 200 and clamp it: 150 minus 200 gives 0, and 9,999,900 plus 200 gives
     * 10,000,000.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reduce_auction:
                if (auctionPrice - 200 < 0) {
                    auctionPrice = 0;
                } else {
                    auctionPrice = auctionPrice - 200;
                }
                // setText passes through priceWatcher, which parses the formatted text back into
                // auctionPrice.
                mAuctionPrice.setText(numberFormat.format(auctionPrice));
                break;
            case R.id.increase_auction:
                if (auctionPrice + 200 > 10000000) {
                    auctionPrice = 10000000;
                } else {
                    auctionPrice = auctionPrice + 200;
                }
                mAuctionPrice.setText(numberFormat.format(auctionPrice));
                break;
            case R.id.fireIcon:
                final DialogHelper.ActionCallback callback = new DialogHelper.ActionCallback() {
                    @Override
                    public void onAction() {

                    }
                };
                // The fire icon explains the urgent mark in an OK alert whose callback does
                // nothing.
                DialogHelper.showOkAlert(context.getResources().getString(R.string.selected_order), callback, context);
                break;
            // The bonus links open web pages: the general bonus page here, and the page for this
            // order's distance bonus under takeRangeBonusTextView.
            case R.id.takeBonusTextView:
                Intent intent = new Intent(getBaseContext(), WebViewActivity.class);
                intent.putExtra("title", getString(R.string.what_is_bonus));
                intent.putExtra("url", urls.getBonusInfoUrl());
                startActivity(intent);
                break;
            case R.id.cardInfoLayout:
                Intent cardInfoIntent = new Intent(getBaseContext(), WebViewActivity.class);
                cardInfoIntent.putExtra("title", getString(R.string.card_qiwi_info));
                cardInfoIntent.putExtra("url", urls.getQiwiInfoLink());
                startActivity(cardInfoIntent);
                break;
            case R.id.takeRangeBonusTextView:
                Intent rangeBonusIntent = new Intent(getBaseContext(), WebViewActivity.class);
                rangeBonusIntent.putExtra("title", getString(R.string.what_is_bonus));
                rangeBonusIntent.putExtra("url", urls.getBonusInfoByOrderUrl(feed.getTaxiorderid()));
                startActivity(rangeBonusIntent);
                break;
            // The cancel button withdraws the pending bid through discardFeed.
            case R.id.cancelAuction:
                discardFeed(taxiOrderId);
                break;
        }
    }

    /**
     * Ticks once a second from the bonus start on the timer thread and updates the bonus views on
     * the UI thread; an already ended bonus schedules nothing. On each tick: an end time still
     * ahead with no M counts down the remaining time; no end time and no M show a fixed text; any
     * other case, including an end time now passed, shows the over text and cancels the timer.
     * With an end time ahead and M set, the views are shown but the text is left unchanged.
     */
    private void scheduleBonusTimer(final BonusModel bonusModel, final Timer timer) {
        if (bonusModel.getE() != null && bonusModel.getE() <= System.currentTimeMillis()) {
            return;
        }
        // A start already in the past gives a delay of 0, so the first tick is immediate. Example:
        // a start 3000 ms ahead gives a delay of 3000.
        long delay = 0;
        if (bonusModel.getS() >= System.currentTimeMillis()) {
            delay = bonusModel.getS() - System.currentTimeMillis();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        bonusTextView.setVisibility(View.VISIBLE);
                        takeBonusTextView.setVisibility(View.VISIBLE);
                        if (bonusModel.getE() != null && bonusModel.getE() >= System.currentTimeMillis()) {
                                if (bonusModel.getM() == null) {
                                    takeBonusTextView.setText(Html.fromHtml(String.format(getString(R.string.take_bonus_time_text),
                                            TextFormatter
                                                    .formatDuration(bonusModel.getE() - System.currentTimeMillis()))));
                                }
                        } else if (bonusModel.getE() == null && bonusModel.getM() == null) {
                            takeBonusTextView.setText(Html.fromHtml(getString(R.string.take_bonus_text)));
                        } else {
                            bonusTextView.setVisibility(View.GONE);
                            takeBonusTextView.setText(Html.fromHtml(getString(R.string.take_bonus_text_over)));
                            timer.cancel();
                        }


                    }

                });
            }
        }, delay, 1000);
    }

    /**
     * Uses the same timing as scheduleBonusTimer, for auction bonuses shown in goldenTenLayout.
     * Without an end time, the layout is shown and the timer stops after the first tick, leaving
     * the text as it was. Otherwise, the text counts down the remaining time, including the money
     * amount M when it is positive, and switches to the over text and stops once the end has
     * passed. Example: 90,000 ms left is shown through formatDuration(90000).
     */
    private void scheduleAuctionBonusTimer(final BonusModel bonusModel, final Timer timer) {
        if (bonusModel.getE() != null && bonusModel.getE() <= System.currentTimeMillis()) {
            return;
        }
        long delay = 0;
        if (bonusModel.getS() > System.currentTimeMillis()) {
            delay = bonusModel.getS() - System.currentTimeMillis();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        goldenTenLayout.setVisibility(View.VISIBLE);
                        if (bonusModel.getE() == null) {
                            timer.cancel();
                            return;
                        }
                        long remainTime = bonusModel.getE() - System.currentTimeMillis();
                        if (remainTime > 0) {
                            if (bonusModel.getM() != null && bonusModel.getM() > 0) {
                                goldenTenTextView.setText(Html.fromHtml(String.format(getString(R.string.promotional_order_money),
                                        bonusModel.getM().toString(),
                                        TextFormatter.formatDuration(remainTime))));
                            } else {
                                goldenTenTextView.setText(Html.fromHtml(String.format(getString(R.string.promotional_order), TextFormatter.formatDuration(remainTime))));
                            }
                        } else {
                            goldenTenTextView.setText(Html.fromHtml(getString(R.string.promotional_order_over)));
                            timer.cancel();
                        }
                    }
                });
            }
        }, delay, 1000);
    }

}
