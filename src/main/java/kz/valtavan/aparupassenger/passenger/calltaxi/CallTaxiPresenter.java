/*
 * Runs the passenger's taxi-ordering screen. It keeps three kinds of state in step: a draft order
 * in orderData, the server order in view.orderModel, and a local orderState, and it switches the
 * fragment between its idle, order-form, searching, accepted, trip and done views. Map moves and
 * address picks go to loadPlaceDetails, whose reply fills the pickup text, tariffs, payment
 * methods and base price. calcRate and updateRouteOnMap then price the draft waypoints and draw
 * the route. Orders are sent by submitOrder or checkRouteOrder, chosen by the selected tariff's
 * order type. Server status changes pass through applyOrderStatus, which starts and stops the
 * near-drivers and driver-position timers.
 */
package kz.valtavan.aparupassenger.passenger.calltaxi;

import api.ApiClientProvider;
import api.ApiService;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.common.ErrorReporter;
import app.common.FailureReporter;
import app.common.LocationController;
import app.common.PaymentAlertDialog;
import app.common.PicassoProvider;
import app.common.PreferenceStore;
import app.common.ResultCallback;
import app.common.ServerUrls;
import app.common.ServiceLauncher;
import app.common.StreamUtils;
import app.common.ToastUtils;

import app.createrequest.CreateRequestPanelFragment;
import app.createrequest.SubTariffAdapter;

import app.device.ApiClient;
import app.device.CityCoordinates;
import app.device.ClipboardUtils;
import app.device.DeviceUtils;
import app.device.FeedHelper;
import app.device.OrderUpdater;
import app.device.TextFormatter;

import app.map.MapMoveCallback;

import app.tracking.LocationFilterConfig;
import app.tracking.LocationTrackerImpl;

import app.ui.MapMarker;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.mapbox.mapboxsdk.geometry.LatLng;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.InputStream;
import java.text.Format;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.companions.CompanionOrderApi;
import kz.valtavan.aparupassenger.model.AddrPathGuess;
import kz.valtavan.aparupassenger.model.AddrPathGuessTrue;
import kz.valtavan.aparupassenger.model.AddrPathll;
import kz.valtavan.aparupassenger.model.CalcRateModel;
import kz.valtavan.aparupassenger.model.CheckRouteTaxiDetailsModel;
import kz.valtavan.aparupassenger.model.CorpClientModel;
import kz.valtavan.aparupassenger.model.DriverLocation;
import kz.valtavan.aparupassenger.model.NearDriversModel;
import kz.valtavan.aparupassenger.model.OnlineOrderEnterModel;
import kz.valtavan.aparupassenger.model.OrderData;
import kz.valtavan.aparupassenger.model.PassengerLogikModel;
import kz.valtavan.aparupassenger.model.PaymentMethod;
import kz.valtavan.aparupassenger.model.PlaceDetailsModel;
import kz.valtavan.aparupassenger.model.RecordNameModel;
import kz.valtavan.aparupassenger.model.ResponseModel;
import kz.valtavan.aparupassenger.model.Taksometr;
import kz.valtavan.aparupassenger.model.Wp;
import kz.valtavan.aparupassenger.model.quanetroDatabae.EstimatedLocation;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;
import kz.valtavan.aparupassenger.utils.CustomProgressDialog;
import kz.valtavan.aparupassenger.utils.DialogHelper;
import kz.valtavan.aparupassenger.utils.MessageDialog;
import kz.valtavan.aparupassenger.utils.WebViewActivity;

import org.osmdroid.util.GeoPoint;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.Call;
import retrofit2.Callback;
import com.google.gson.reflect.TypeToken;
import com.google.gson.internal.LinkedTreeMap;
import org.osmdroid.api.IGeoPoint;

/**
 * The tariff list calls back into onTariffSelected and the sub-tariff list into
 * onSubTariffSelected. Through LocationController this class is asked for centerOnUser and
 * setTracking. Most methods read and write the fragment's fields directly (view.orderModel,
 * view.mapView, view.phoneNumber), so the fragment must exist for as long as this presenter is
 * used.
 */
public class CallTaxiPresenter implements TariffAdapter.TariffSelectListener, SubTariffAdapter.SubTariffSelectionListener, LocationController {

    /**
     * Log tag used by onMapMoved when it schedules a location refresh.
     */
    private final String tag = "LogCallTaxiPresenter";
    FragmentActivity context;
    CallTaxiFragment view;

    /**
     * Built in the constructor against ServerUrls.baseUrl. raiseUrgency and unblock create a fresh
     * ApiService from it, while the other Retrofit calls share apiService.
     */
    private Retrofit retrofit;
    private ApiService apiService;

    /**
     * Decoded route suggestions from the last place-details reply that carried any.
     * AddressPathAdapter row positions index into this list, and sameAddressPaths compares each
     * new reply against it so an unchanged visible list is not rebuilt.
     */
    private List<AddrPathGuessTrue> addrPathGuesses;
    /**
     * Local screen state, kept apart from the server status. It is stateCreated on the idle map
     * and stateAssigned once onOrderButtonClick opens the order form. applyOrderStatus sets
     * stateOnRoute while the server order is searching (status -1, 1, 5, 6), stateNearDriver on
     * status 3, stateFinished on status 7 and 0 on status 8.
     */
    public int orderState = 1;
    private final int stateCreated = 1;
    private final int stateAssigned = 2;
    private final int stateOnRoute = 3;
    private final int stateNearDriver = 4;
    private final int stateFinished = 5;
    /**
     * Raised after a destination, stop or waypoint change and in init.
     */
    public boolean isOrderPending = false;
    /**
     * Set true once an order has left the idle screen and cleared by the stateCreated reset in
     * applyOrderStatus. The map touch listener takes its active-order branch only while this is
     * set.
     */
    private boolean isOrderActive = false;

    /**
     * Created by startLocationUpdates and set back to null by stopLocationUpdates, so callers that
     * may run after onPause check it for null first.
     */
    private LocationTrackerImpl locationProvider;
    /**
     * The last fix accepted by updateMyLocation, which may already have been replaced by the city
     * centre when it was coarse. It is the fallback position for near-driver ticks, camera moves
     * and clearAddressTo.
     */
    private EstimatedLocation lastLocation;
    /**
     * Lets onMapMoved cancel any pending refreshCurrentLocation and post a new one, so only the
     * last move in a burst triggers a place lookup.
     */
    private Handler handler = new Handler();
    /**
     * Counts accepted location fixes but stops at 2.
     */
    private int assignAttempts = 0;
    /**
     * Pickup text resolved from the last place-details reply by resolveAddressText. It differs
     * from orderData.addressFromText, which holds the draft's own copy, and openAddressFrom and
     * openCreateRequestPanel read this one.
     */
    private String addressFromText = "";
    public OrderData orderData = new OrderData();
    /**
     * A java.util.Timer cannot take new tasks after cancel(), so startNearDriversTimer and
     * startDriverPolling always create a new Timer after cancelling the old one.
     */
    private Timer nearDriverTimer = new Timer();
    private Timer driverPollTimer = new Timer();
    /**
     * Period of the driver-position poll started by startDriverPolling. The first poll runs at
     * once.
     */
    private final int pollIntervalMs = 5000;
    /**
     * Works with ignoreAddressUpdates: applyAddressResult swallows the next two place-details
     * results and then clears the flag and resets this counter.
     */
    public int skipCounter = 0;
    /**
     * Id sent by unblockDriver to lift a block on a driver.
     */
    Integer blackListId = null;
    /**
     * Built once with the application context. Several methods still make their own
     * PreferenceStore from the activity or view context, and all of them read and write the same
     * stored settings.
     */
    private PreferenceStore preferences = new PreferenceStore(ValtavanApplication.getContext());
    /**
     * Tariffs of the last place-details reply that had any. getSubTariffs and indexOfTariff read
     * from it, so its order must match the tariff adapter's positions.
     */
    public List<PlaceDetailsModel.PlaceDetailsTariffs> tariffs;
    /**
     * Last parsed place-details reply. It stays null until the first success, and submitOrder and
     * checkRouteOrder read its flags without a null check, so those are only reached after a reply
     * has arrived.
     */
    private PlaceDetailsModel placeDetails = null;

    /**
     * Route points from the last route reply, stored by setPoints and emptied by clearPoints when
     * only one waypoint is left. zoomToRoute and getPoints read them.
     */
    private ArrayList<GeoPoint> routePoints = null;
    private long nearDriversDelayMs = 2000;
    /**
     * Window after fetchRouteAddress in which refreshCurrentLocation does nothing.
     */
    private long locationDelayMs = 1000;
    /**
     * Throttle window for calcRate: a non-forced call within 500 ms of the previous one is
     * dropped.
     */
    private long routeDelayMs = 500;
    /**
     * Throttle window for onMapMoved.
     */
    private long markerDelayMs = 100;
    private long lastNearDriversTime = 0;
    /**
     * Time stamp for the calcRate throttle. It is updated even when a call is dropped.
     */
    private long lastRateTime = 0;
    /**
     * Set to 41 when driver polling starts and to 44 when the touch listener runs with an active
     * order.
     */
    public static int debugStep;

    /**
     * While true, showInfoText hides the info line and near-driver timer ticks do nothing. The
     * route-suggestion click and zoomToRoute set it.
     */
    private boolean addressLocked = false;
    /**
     * Which address the user is editing, as one of the mode constants below. resolveAddressText
     * switches on the same values written as literals 1 to 7, so the constants and the literals
     * must keep matching.
     */
    public int addressMode = 0;
    public final int modeNone = 0;
    public final int modeFrom = 1;
    public final int modeTo = 2;
    public final int modeNext = 3;
    public final int modeStop = 4;
    public final int modeMeet = 5;
    public final int modeAuction = 6;
    public final int modeOther = 7;
    public final int modeLast = 7;
    /**
     * Mirrors the last server status handled by applyOrderStatus. Status 5 is recorded here as 6.
     */
    public int statusCode = 0;
    /**
     * Stamped by fetchRouteAddress so refreshCurrentLocation stays quiet for locationDelayMs
     * afterwards.
     */
    Long lastRequestTime = 0L;
    /**
     * Throttle stamp for onMapMoved. fetchRouteAddress also sets it, so a map move just after a
     * reload is ignored for markerDelayMs.
     */
    public Long lastPollTime = 0L;
    /**
     * Guards the one-time centring and zoom animation for server status 1. Any other status clears
     * it, so a later return to status 1 runs the animation again.
     */
    private boolean isTaxiMode = false;
    public boolean isPriceReady = false;
    /**
     * When set, the next two place-details results are dropped by applyAddressResult.
     */
    public boolean ignoreAddressUpdates = false;
    /**
     * Set from hasAnySubTariffs each time a place-details reply carries tariffs.
     */
    public boolean subTariffsAvailable = false;
    /**
     * Route details parsed from a SUCCESS reply in checkRouteOrder before the request panel opens.
     */
    CheckRouteTaxiDetailsModel checkRouteDetails = null;
    public SubTariffAdapter subTariffAdapter;
    /**
     * Price accepted in acceptAuctionOffer. For auction orders showPaymentDialog prefers it over
     * the stored fee.
     */
    public Double auctionPrice;
    public TariffAdapter tariffAdapter;
    /**
     * Set true when openCreateRequestPanel shows the request panel. While it is set, startOrder
     * skips checkRouteOrder and openCreateRequestPanel shows no second panel.
     */
    Boolean isPaymentBusy = false;
    /**
     * Id of the order whose delete was requested through changeOrderStatus. recreateOrder sends it
     * to the server to restore the order.
     */
    public int pendingOrderId = 0;
    /**
     * Set by updateMyLocation: true when the fix moved the camera because the map was not yet
     * initialised, false otherwise.
     */
    public boolean isOrderBusy = false;
    /**
     * Passenger count for the next request panel. openCreateRequestPanel uses a nonzero value once
     * and then resets it to 0.
     */
    public int passengerCount = 0;
    String commentText = "";
    List<CorpClientModel> corpClients = null;
    /**
     * Amount from the last driver-position reply. showPaymentDialog uses it as the base price when
     * it is set.
     */
    private Double driverAmount;

    /**
     * Throttle stamp for loadNearDrivers. Setting it to 0 forces the next request through.
     */
    public long lastNearDriverRequest = 0;
    /**
     * Stamp for the 2-second guard in startNearDriversTimer against restarting the timer twice in
     * quick succession.
     */
    public long lastOrderRequest = 0;
    /**
     * The handler of the newest place-details request. Each handler compares itself with this
     * field and ignores its own success if a newer request has replaced it.
     */
    private TextHttpResponseHandler placeDetailsHandler;


    /**
     * Sends a POST to the given URL with the stored session cookie, language, x-at-sk header and
     * user agent. The body is returned on success and null otherwise. The progress dialog opens in
     * onPreExecute on the UI thread and closes in onPostExecute.
     */
    public class PostRequestTask extends AsyncTask<String, Void, String> {
        CustomProgressDialog progressDialog = null;

        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            HttpClient httpclient = new DefaultHttpClient();

            try {
                PreferenceStore preferenceStore = new PreferenceStore(context);
                HttpPost httppost = new HttpPost(url);
                // The Cookie header joins the session id and the getAtForm value, separated by ";
                // ".
                httppost.addHeader("Cookie", preferenceStore.getSessionId() + "; " + preferenceStore.getAtForm());
                httppost.addHeader("Accept-Language", preferenceStore.getLanguageOrDefault());
                httppost.addHeader("x-at-sk", preferenceStore.getClientxAtSk());
                httpclient.getParams().setParameter("http.useragent", preferenceStore.getUserAgent());
                HttpResponse httpResponse = httpclient.execute(httppost);

                // Session headers are saved before the status check, so an error response still
                // updates the stored session.
                ApiClient.saveSessionFromHeaders(httpResponse.getAllHeaders());

                HttpEntity entity = httpResponse.getEntity();

                // A non-success status returns null, which makes onPostExecute show the try-later
                // toast.
                if (ErrorReporter.isSuccessfulResponse(httpResponse)) {
                    InputStream in = entity.getContent();
                    String retSrc = StreamUtils.readStream(in);
                    in.close();
                    entity.consumeContent();
                    httpclient.getConnectionManager().shutdown();
                    return retSrc;
                }
                return null;
            } catch (Exception e) {
                ErrorReporter.reportError(e);
                return null;
            } finally {
                httpclient.getConnectionManager().shutdown();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // progressDialog is always set by onPreExecute, which AsyncTask runs before this
            // method.
            if (progressDialog.isShowing()) {
                progressDialog.hide();
            }
            if (result == null) {
                ToastUtils.showToast(context.getString(R.string.error_try_later));
            } else {
                Gson gson = new Gson();
                // A body that does not parse as ResponseModel is reported together with its raw
                // text.
                try {
                    ResponseModel responseModel = gson.fromJson(result, ResponseModel.class);
                } catch (Exception e) {
                    ErrorReporter.reportError(e, result);
                }
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = view.showProgressDialog(false, "", context.getString(R.string.please_wait));
            super.onPreExecute();
        }
    }

    /**
     * Adapter for the route-suggestion list. Each row is a button showing one suggestion path,
     * shortened to the view's maximum length, and a tap copies that path into the draft as stops
     * and destination.
     */
    public class AddressPathAdapter extends ArrayAdapter<String> {

        private int layoutRes;
        private LayoutInflater inflater;
        ArrayList<String> items;
        Boolean selectedFlag = false;
        ArrayList<String> arraylist = new ArrayList<String>();

        AddressPathAdapter(Context context, int resource, ArrayList<String> items) {
            super(context, resource, items);
            this.items = items;
            this.layoutRes = resource;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mainViewholder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_addr_path2, parent, false);
                mainViewholder = new ViewHolder(convertView);
                convertView.setTag(mainViewholder);
            } else {
                mainViewholder = (ViewHolder) convertView.getTag();
            }
            // Shortening example with getMaxPathLength() = 30 and a 40-character text. If the last
            // "⇀" is at index 28, which is more than 26 and less than 30, the text is cut to
            // substring(0, 27) + "..", so the arrow is not split. If the arrow is at index 10, the
            // text becomes substring(0, 30) + "...".
            if (this.items.get(position).length() >= view.getMaxPathLength()) {
                int ctrlNr = this.items.get(position).lastIndexOf("⇀");
                if (ctrlNr > view.getMaxPathLength() - 4 & ctrlNr < view.getMaxPathLength()) {
                    mainViewholder.button.setText(this.items.get(position).substring(0, ctrlNr - 1) + "..");
                } else {
                    mainViewholder.button.setText(this.items.get(position).substring(0, view.getMaxPathLength()) + "...");
                }
            } else {
                mainViewholder.button.setText(this.items.get(position));
            }

            mainViewholder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.setInfoTextVisibility(View.GONE);
                    // Only acts while the list is visible and the last reply had suggestions. In
                    // every case the list is hidden afterwards.
                    if (view.addrPathListView.getVisibility() == View.VISIBLE && placeDetails.addr_path_guess != null) {
                        addressMode = modeStop;
                        view.expandOrderPanel();
                        view.showDestinationPanel();
                        if (position >= 0) {
                            int pathSize = addrPathGuesses.get(position).getAddr_path_ll().size();
                            // Existing stops are cleared first so the chosen path replaces them
                            // instead of adding to them.
                            orderData.nextAddressesList.clear();
                            view.setCenterAddress(orderData.addressFromText);
                            // The pickup stays at the map centre, and locking the address keeps
                            // later map moves from overwriting it.
                            orderData.addressFromLoc = view.getMapCenter();
                            setAddressLocked(true);
                            // The last element of the path becomes the destination. Its text has
                            // repeated dots collapsed, and its location is set only when both
                            // latitude and longitude are present.
                            if (pathSize > 0) {
                                AddrPathGuessTrue argument1 = addrPathGuesses.get(position);
                                if (argument1 == null) {
                                    return;
                                }
                                List<AddrPathll> argument = argument1.getAddr_path_ll();
                                if (argument.get(pathSize - 1) != null && !argument1.getAddr_path_ll().get(pathSize - 1).getAddr().equals("")) {
                                    orderData.addressToText = normalizeDots(argument1.getAddr_path_ll().get(pathSize - 1).getAddr());
                                }
                                if (addrPathGuesses.get(position).getAddr_path_ll().get(pathSize - 1) != null && addrPathGuesses.get(position).getAddr_path_ll().get(pathSize - 1).getLat() != null && addrPathGuesses.get(position).getAddr_path_ll().get(pathSize - 1).getLng() != null) {
                                    orderData.addressToLoc = new GeoPoint(argument1.getAddr_path_ll().get(pathSize - 1).getLat().doubleValue(), argument1.getAddr_path_ll().get(pathSize - 1).getLng().doubleValue());
                                }
                                view.addressToTextView.setText(orderData.addressToText);
                                // Every element before the last becomes an intermediate stop. For
                                // a 3-element path, elements 0 and 1 are added as stops and
                                // element 2 is the destination.
                                if (pathSize > 1) {
                                    for (int i = 0; i < pathSize - 1; i++) {
                                        view.addIntermediateAddress(new GeoPoint(argument1.getAddr_path_ll().get(i).getLat().doubleValue(), argument1.getAddr_path_ll().get(i).getLng().doubleValue()), normalizeDots(argument1.getAddr_path_ll().get(i).getAddr()));
                                    }
                                }
                            }
                            // Order ids come from the selected tariff. A selected sub-tariff
                            // overrides the auto class id, and the order type is taken from the
                            // tariff again.
                            if (tariffAdapter != null && tariffAdapter.getSelectedTariff() != null) {
                                orderData.autoTypeID = tariffAdapter.getSelectedTariff().getAutotypeid();
                                orderData.autoClassId = tariffAdapter.getSelectedTariff().getAutoclassid();
                                orderData.orderTypeId = tariffAdapter.getSelectedTariff().getOrdertypeid();
                            }
                            if (hasSubTariffs() && getSelectedSubTariff() != null) {
                                orderData.autoClassId = getSelectedSubTariff().getAutoclassid();
                                if (tariffAdapter.getSelectedTariff() != null) {
                                    orderData.orderTypeId = tariffAdapter.getSelectedTariff().getOrdertypeid();
                                }
                            }
                            // Prices the new draft waypoints through the normal 500 ms throttle.
                            calcRate(true, false, false);
                            setAddressLocked(true);
                            view.setInfoTextVisibility(View.GONE);
                        }
                    }
                    preferences.setAddrPathGuessVisible(false);
                    view.addrPathListView.setVisibility(View.GONE);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            final Button button;

            ViewHolder(View view) {
                button = (Button) view.findViewById(R.id.buttonAddrPath2);
            }
        }

    }

    /**
     * Returns true only when both lists are non-null, have the same size, and every addr_path
     * matches the one at the same position. Order matters, and two empty lists count as the same.
     */
    private boolean sameAddressPaths(List<AddrPathGuessTrue> oldAddrPathGuess, List<AddrPathGuess> newAddrPathGuess) {
        boolean response = true;
        if (oldAddrPathGuess == null) return false;
        if (newAddrPathGuess == null) return false;
        int oldSize = oldAddrPathGuess.size();
        int newSize = newAddrPathGuess.size();
        if (oldSize != newSize) return false;
        for (int i = 0; i < oldAddrPathGuess.size(); i++) {
            if (!oldAddrPathGuess.get(i).getAddr_path().equals(newAddrPathGuess.get(i).getAddr_path())) {
                response = false;
            }
        }
        return response;
    }

    /**
     * Only builds the Retrofit client and service. Location tracking and status handling start
     * later, in init.
     */
    CallTaxiPresenter(CallTaxiFragment fragment, FragmentActivity context) {
        this.context = context;
        this.view = fragment;
        CompanionOrderApi.ApiSession session = new CompanionOrderApi.ApiSession();
        retrofit = ApiClientProvider.getClient(ServerUrls.baseUrl, session);
        apiService = retrofit.create(ApiService.class);
    }

    /**
     * Runs after the map has flown to an address picked with request code 1. The 1-second delayed
     * reset to stateCreated lands after the place lookup and price request below have been sent.
     * fromLocation true makes the place-details reply rebuild the tariff adapter and apply the
     * selected tariff.
     */
    private void applyAddressFromIntent(Intent data) {
        new Handler().postDelayed(() -> resetOrderState(), 1000);
        addressFromText = orderData.addressFromText;
        GeoPoint addressFromLoc = new GeoPoint(data.getDoubleExtra("latitude", 0.0), data.getDoubleExtra("longitude", 0.0));
        loadPlaceDetails(addressFromLoc, data.getStringExtra("address"), true, true, preferences.isAddrPathGuess());
        calcRate(true, false, false);
    }

    /**
     * Runs after the map has flown to an address picked with request code 2. Text shorter than 3
     * characters is not shown as the centre address, but it is still stored and used for the
     * lookup.
     */
    private void applyTextAddressFrom() {
        if (orderData.addressFromText.length() > 2) {
            view.setCenterAddress(orderData.addressFromText);
        }
        addressFromText = orderData.addressFromText;
        loadPlaceDetails(orderData.addressFromLoc, addressFromText, false, true, preferences.isAddrPathGuess());
        updateRouteOnMap(true, false);
    }

    /**
     * Sends a new order. On the first call in which no payment method has been asked yet and some
     * exist, it only opens the payment chooser, records that it asked, and returns, so the order
     * goes out on a later call. Nothing is sent when there is no tariff adapter or its list is
     * empty.
     */
    final void submitOrder(String clientPhoneNumber, String warnForm, String meetingDateTime,
                           int passangerCount, double priceWithCashless, boolean isByAddress, boolean byApiCall, boolean payPledge, String confirmNewOrder) {

        view.isPaymentInProgress = false;
        if (!preferences.getAskPaymentMethod() && view.paymentMethods.size() > 0) {
            view.setPaymentVisible(Boolean.FALSE);
            preferences.setAskPaymentMethod(true);
            return;
        }

        new PreferenceStore(view.getContext());
        // A new order starts with no card payment recorded.
        view.orderModel.setLastCardPySum(0.0f);
        view.onResumeUpdate();
        List<GeoPoint> mIntermediatepositions = new ArrayList<>();

        // Waypoints sent with the order: each stop that has a point, in order, followed by the
        // destination.
        if (orderData.getNextAddressesList().size() != 0) {
            for (MapMarker m : orderData.getNextAddressesList()) {
                if (m.getPoint() != null)
                    mIntermediatepositions.add(m.getPoint());
            }
        }
        if (orderData.addressToLoc != null) {
            mIntermediatepositions.add(orderData.addressToLoc);
        }
        // A place-details reply without tariffs forces order type 2.
        if (placeDetails != null && (placeDetails.getTariffs() == null || placeDetails.getTariffs().size() == 0)) {
            orderData.orderTypeId = 2;
        }
        // Stop labels joined with " - " by joinAddresses, after dropping stops with no point or a
        // blank label.
        String tempIntermediateAddresses = joinAddresses(orderData.getNextAddressesList());
        if (tariffAdapter != null && tariffAdapter.getTariffs().size() != 0) {
            if (tariffAdapter.getSelectedTariff() != null) {
                getSelectedSubTariff();
                orderData.orderTypeId = tariffAdapter.getSelectedTariff().getOrdertypeid();
                orderData.autoTypeID = tariffAdapter.getSelectedTariff().getAutotypeid();
                orderData.autoClassId = tariffAdapter.getSelectedTariff().getAutoclassid();
                // A selected sub-tariff overrides both the order type and the auto class of its
                // tariff.
                if (hasSubTariffs() && getSelectedSubTariff() != null) {
                    orderData.orderTypeId = getSelectedSubTariff().getOrdertypeid();
                    orderData.autoClassId = getSelectedSubTariff().getAutoclassid();
                }
                // If the tariff requires a description and the form is ready (or the order type is
                // 3 and no driver call is running), the phone and description dialog opens in
                // place of sending.
                if (view.isOrderReady() || (orderData.orderTypeId.intValue() == 3 && !view.isCallingDriver)) {
                    if (tariffAdapter.getSelectedTariff().getDesc_req()) {
                        String comment = view.getAddressInput();
                        view.showPhoneBottomDialog(tariffAdapter.getSelectedTariff().getDesc_title(), orderData.orderTypeId, comment, commentText == "" ? view.phoneNumber : commentText);
                        return;
                    }
                }
            }

            // When the pickup latitude is set and the pickup text is shorter than 3 characters,
            // the place text of the last reply is used as the pickup text.
            if (orderData.addressFromLoc.getLatitude() != 0.0 && orderData.addressFromLoc.getLatitude() != 0.0 && (orderData.addressFromText == null || orderData.addressFromText.length() < 3)) {
                if (placeDetails != null) {
                    orderData.addressFromText = placeDetails.getPlace_text();
                }
            }
            // placeDetails is dereferenced without a check here, so this point is reached only
            // after a place-details reply has been stored.
            if (placeDetails.getAllow_arbitrary_address() != null) {
                preferences.setAllowArbitraryAddress(placeDetails.getAllow_arbitrary_address());
            }
            preferences.setAccuratePlace(placeDetails.getAccurate_place());

            // Price example: orderData.price 1200 with priceWithCashless 1100 sends 1100 as the
            // order price, while the original 1200 is still passed as a separate argument further
            // on.
            Double orderPrice = orderData.price.doubleValue();

            if (priceWithCashless > 0) {
                orderPrice = priceWithCashless;
            }
            String addrFromText = orderData.addressFromText;

            // For an order by address, a meeting place longer than 1 character replaces the pickup
            // text.
            if (isByAddress) {
                if (view.meetPlace != null && view.meetPlace.length() > 1) {
                    addrFromText = view.meetPlace;
                } else {
                    addrFromText = orderData.addressFromText;
                }
            }
            if (placeDetails != null) {
                if (placeDetails.getAllow_arbitrary_address() != null) {
                    preferences.setAllowArbitraryAddress(placeDetails.getAllow_arbitrary_address());
                }
                if (placeDetails.getAccurate_place() != null) {
                    preferences.setAccuratePlace(placeDetails.getAccurate_place());
                }
            }

            // The pledge flag goes to the server as "yes" or as an empty string.
            String payPledgeText = payPledge ? "yes" : "";
            // A meetingDateTime shorter than 3 characters is sent empty.
            String meetingDateTimeText = meetingDateTime != null && meetingDateTime.length() > 2 ? meetingDateTime : "";
            Integer subTariffOrderType = getSubTariffOrderType();
            // Pickup coordinates are sent as null when the draft has no pickup.
            Double fromLatitude = orderData.addressFromLoc != null ? Double.valueOf(orderData.addressFromLoc.getLatitude()) : null;
            Double fromLongitude = orderData.addressFromLoc != null ? Double.valueOf(orderData.addressFromLoc.getLongitude()) : null;
            // CreateOrderResponseHandler receives the presenter, every argument of this call, the
            // joined stop text and the waypoint list.
            ApiClient.sendOrderCreate(context, false, context.getString(R.string.loading___), context.getString(R.string.please_wait),
                    orderData.orderTypeId, orderData.autoTypeID, orderData.autoClassId, subTariffOrderType, view.getAddressInput(), orderData.isAuction, addrFromText,
                    orderData.addressToText, tempIntermediateAddresses, mIntermediatepositions, orderPrice, fromLatitude, fromLongitude,
                    orderData.markup_k, orderData.cc_cashless, orderData.price.doubleValue(), orderData.trf, view.getSelectedPaymentMethod(),
                    clientPhoneNumber, warnForm, meetingDateTimeText, passangerCount, payPledgeText, confirmNewOrder,
                    new CreateOrderResponseHandler(this, meetingDateTime, passangerCount, priceWithCashless, isByAddress, byApiCall, clientPhoneNumber, warnForm, payPledge, confirmNewOrder, tempIntermediateAddresses, mIntermediatepositions));
        }
    }

    /**
     * Reloads the address under the map centre at most once per locationDelayMs after
     * fetchRouteAddress. After an info-text tap the chosen pickup is kept instead of the centre,
     * and that flag is cleared once it has been used.
     */
    private void refreshCurrentLocation() {
        if (System.currentTimeMillis() - lastRequestTime <= locationDelayMs) {
            return;
        }
        if (!orderData.getInfoTextViewOnClick()) {
            orderData.addressFromLoc = view.getMapCenter();
        }
        if (orderData.addressFromLoc != null) {
            loadPlaceDetails(orderData.addressFromLoc, null, false, true, preferences.isAddrPathGuess());
            orderData.setInfoTextViewOnClick(false);
        } else {
            loadPlaceDetails(view.getMapCenter(), null, false, true, preferences.isAddrPathGuess());
        }
        // Only the idle screen is told that the address was refreshed. The pin animation ends and
        // the address views update in every state.
        if (orderState == stateCreated) {
            view.onAddressRefreshed();
        }
        view.pinAnimator.finishAnimation();
        view.updateAddressViews();
    }

    /**
     * Whitespace, including non-breaking spaces, is removed and a decimal comma becomes a dot
     * before parsing, so "1 500,5" becomes 1500.5. Any other text that is not a plain number makes
     * Float.valueOf throw.
     */
    private void payWithSum(PreferenceStore preferenceStore, String sum) {
        sum = sum.replaceAll("[\\s\\u00A0\\u202F]+", "").replace(',', '.');
        // "pass" is the step value for a first payment attempt. payWithCard sends "yes" when the
        // server asks to repeat the payment.
        payWithCard(Float.valueOf(sum), preferenceStore, "pass");
    }

    /**
     * Opens the cancel confirmation dialog and then closes the settings dialog that held this
     * option.
     */
    private void onCancelOrderClick(androidx.appcompat.app.AlertDialog dialog, View v) {
        confirmCancelOrder();
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Decides where a resolved pickup text is shown. After applyFromMapIntent sets
     * ignoreAddressUpdates, the first call raises skipCounter to 1 and returns, and the second
     * raises it to 2, resets it and clears the flag, also returning. Only the third call is
     * processed.
     */
    private void applyAddressResult(GeoPoint point, Boolean fromLocation, Boolean clickOnAddress) {
        if (ignoreAddressUpdates) {
            skipCounter++;
            if (skipCounter == 2) {
                skipCounter = 0;
                ignoreAddressUpdates = false;
            }
            return;
        }
        // In stateCreated only the field text changes. In stateAssigned the centre text and the
        // draft pickup text and point change too, and in modeNext only the centre and draft text
        // change.
        if (orderState == stateCreated && !fromLocation && clickOnAddress) {
            view.setAddressFromText(addressFromText);
        } else if (orderState == stateAssigned && !fromLocation && clickOnAddress) {
            view.setCenterAddress(addressFromText);
            orderData.addressFromText = addressFromText;
            orderData.addressFromLoc = point;
        } else if (addressMode == modeNext) {
            view.setCenterAddress(addressFromText);
            orderData.addressFromText = addressFromText;
        }
    }

    /**
     * Collapses each run of dots to a single dot. One replace pass is not enough: "a....b" becomes
     * "a..b" on the first pass and "a.b" on the second, so the loop runs until no ".." remains.
     */
    private String normalizeDots(String stringWithDots) {
        boolean repit = true;
        String stringBuffer = stringWithDots;

        while (repit) {
            if (stringBuffer.contains("..")) {
                stringBuffer = stringBuffer.replace("..", ".");
                repit = true;
            } else {
                repit = false;
            }
        }
        return stringBuffer;
    }

    /**
     * Marks every stored order inactive and reports a result to the map controller. Without a map
     * controller nothing happens and the dialog stays open.
     */
    private void onNewOrderClick(PreferenceStore preferenceStore, androidx.appcompat.app.AlertDialog dialog, View v) {
        if (view.mapController != null) {
            preferenceStore.deactivateAllOrders();
            dialog.dismiss();
            view.mapController.onResult(true, null);
        }
    }

    /**
     * Shows a message dialog. The OK button only dismisses it, and the close area runs
     * handleAlertAction with the given action and URL.
     */
    final void showInfoDialog(int layoutId, String buttonName, String cancel, String message, String action, String postUrl, Context context) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        View dialogView = LayoutInflater.from(context).inflate(layoutId, null);
        dialog.setView(dialogView);
        Button button = (Button) dialogView.findViewById(R.id.urgentOk);

        if (button != null) {
            button.setOnClickListener(v -> dismissDialog(dialog, v));
            button.setText(buttonName);
        }
        LinearLayout linearLayout = (LinearLayout) dialogView.findViewById(R.id.close);
        linearLayout.setOnClickListener(v -> handleAlertAction(action, postUrl, context, dialog, v));

        if (cancel != null) {
            TextView cancelText = (TextView) dialogView.findViewById(R.id.closeText);
            cancelText.setText(cancel);
        }

        TextView textView = (TextView) dialogView.findViewById(R.id.textView);
        textView.setText(message);

        // The message is first set as plain text, then read back and reparsed as HTML with every
        // link kind made clickable.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(DialogHelper.withLinks(Html.fromHtml(textView.getText().toString()), Linkify.ALL));

        dialog.show();
    }

    /**
     * Asks the server for a share code for the current order, then closes the settings dialog.
     */
    private void onShareRouteClick(androidx.appcompat.app.AlertDialog dialog, View v) {
        requestShareLink(view.orderModel.getOrderId());
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Opens the card payment page for the current order, then closes the settings dialog.
     */
    private void onCashlessClick(androidx.appcompat.app.AlertDialog dialog, View v) {
        openCardPayment();
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void onMyPurseClick(androidx.appcompat.app.AlertDialog dialog, View v) {
        view.showPurseDialog();
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private static void onSettingsCloseClick(androidx.appcompat.app.AlertDialog dialog, View v) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Confirms that the driver did not arrive. Yes sends a rating of -2 with an update afterwards,
     * through onCancelOrderYes, and Cancel only closes the dialog.
     */
    private void showDriverNotArrivedDialog() {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(ValtavanApplication.getContext().getString(R.string.action_confirmation));
        alertDialogBuilder.setMessage(ValtavanApplication.getContext().getString(R.string.driver_not_arrived_confirmation));
        alertDialogBuilder.setPositiveButton(ValtavanApplication.getContext().getResources().getString(R.string.yes), (dialog, id) -> onCancelOrderYes(dialog, id));
        alertDialogBuilder.setNegativeButton(ValtavanApplication.getContext().getResources().getString(R.string.cancel1), (dialog, id) -> onCancelDialogCancel(dialog, id));
        alertDialogBuilder.show();
    }

    /**
     * Passes the code from the server as plain text to the system share chooser.
     */
    @SuppressLint({"StringFormatInvalid", "StringFormatMatches"})
    private void shareTrip(String tripCode) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.message_from_valtavan));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, tripCode);
        context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share_trip)));
    }

    /**
     * action must not be null. "send_post" posts to url when it is non-empty, and "webview" opens
     * url relative to the server base URL. An empty action with a phone number longer than 2
     * characters resubmits the order with the pledge flag set. The dialog closes in every case.
     */
    private void handleAlertAction(String action, String url, Context currentContext, AlertDialog dialog, View v) {
        if (action.equals("send_post")) {
            if (url != null && url.length() > 0) {
                new PostRequestTask().execute(new String[]{url});
            }
        } else if (action.equals("webview")) {
            Intent intent = new Intent(currentContext, WebViewActivity.class);
            intent.putExtra("title", "ExampleTaxi");
            ServerUrls urls = new ServerUrls();
            intent.putExtra("url", urls.getBaseUrl() + url);
            currentContext.startActivity(intent);
        } else if (action.equals("") && view.phoneNumber.length() > 2) {
            submitOrder(view.phoneNumber, "", view.meetingDateTime, view.passengerCount, view.priceFull, view.isSelectMeetPlace, view.cashlessEnabled, true, "no");
        }

        dialog.dismiss();
    }

    private static void onUrgentCloseClick(androidx.appcompat.app.AlertDialog dialog, View v) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Asks the server to raise the urgency of the current order. UrgentOrderResponseHandler
     * handles the reply.
     */
    private void onUrgentConfirmClick(androidx.appcompat.app.AlertDialog dialog, View v) {
        retrofit.create(ApiService.class).raiseUrgency(view.orderModel.getOrderId()).enqueue(new UrgentOrderResponseHandler(this));
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Shows the info line only when the address is not locked, the text is non-empty, and the
     * state is not stateNearDriver, stateFinished or stateOnRoute. Otherwise it hides the line.
     */
    private void showInfoText(String infoText) {
        if (!isAddressLocked() && infoText != null && infoText.length() > 0) {
            if (orderState != stateNearDriver && orderState != stateFinished && orderState != stateOnRoute) {
                view.setRouteText(infoText);
                view.setInfoTextVisibility(View.VISIBLE);
                return;
            }
        }
        view.setInfoTextVisibility(View.GONE);
    }

    /**
     * The draft is reloaded from preferences only when it is null and the server order has no
     * pickup text. The place lookup and price request then run from the current draft.
     */
    private void restoreOrderFromPrefs() {
        if (this.view != null) {
            PreferenceStore preferenceStore = new PreferenceStore(ValtavanApplication.getContext());
            if (orderData == null && view.orderModel.getFrom() == null) {
                orderData = preferenceStore.getOrderData();
            }
            view.prepareOrderViews();
            loadPlaceDetails(orderData.addressFromLoc, orderData.addressFromText, true, false, false);
            calcRate(true, false, false);
        }
    }

    /**
     * Picks the pickup text after a place-details reply. With arbitrary addresses allowed and an
     * accurate place, it takes the given text if longer than 2 characters, otherwise the place
     * text if longer than 2, otherwise an empty string. Without an accurate place the choice
     * depends on addressMode. Without arbitrary addresses it takes the given text, falling back to
     * fallbackText when that is null or empty.
     */
    private String resolveAddressText(String addressFromApi, String fallbackText) {
        String finalAddress = addressFromApi;

        if (Boolean.TRUE.equals(placeDetails.getAllow_arbitrary_address())) {
            finalAddress = "";
            if (placeDetails.getAccurate_place()) {
                if (addressFromApi != null && addressFromApi.length() > 2) {
                    finalAddress = addressFromApi;
                } else if (placeDetails.getPlace_text().length() > 2) {
                    finalAddress = placeDetails.getPlace_text();
                }
            } else {
                // Mode 1 leaves the text empty, mode 3 keeps the given text, modes 5 to 7 keep the
                // draft pickup text, and modes 2 and 4 and any other value use the place text.
                switch (addressMode) {
                    case 1:
                        break;
                    case 3:
                        finalAddress = addressFromApi;
                        break;
                    case 5:
                    case 6:
                    case 7:
                        finalAddress = orderData.addressFromText;
                        break;
                    case 2:
                    case 4:
                    default:
                        finalAddress = placeDetails.getPlace_text();
                        break;
                }
            }
        } else {
            finalAddress = (addressFromApi == null) ? fallbackText : addressFromApi;
            if (finalAddress.equals("") && !fallbackText.equals("")) {
                finalAddress = fallbackText;
            }

            // While the server order has no pickup text, the result becomes the draft pickup text.
            // Otherwise the draft pickup point is taken from the server order.
            if (view.orderModel.getFrom() == null) {
                orderData.addressFromText = finalAddress;
            } else {
                orderData.addressFromLoc = view.orderModel.getLocation();
            }
        }
        return finalAddress;
    }

    /**
     * Reloads the pickup only when the draft has just its pickup point filled, as decided by
     * onlyFromLocNotEmpty.
     */
    private void updateFromLocation(boolean fromLocation) {
        if (orderData.onlyFromLocNotEmpty()) {
            applyFromLocation(fromLocation);
        }
    }

    /**
     * Runs on the polling timer's thread. When there is no order model it cancels its own timer.
     * The reply updates the last driver amount, the rolling price and the driver marker.
     */
    private void pollDriverLocation() {
        PassengerLogikModel currentOrder = view.orderModel;
        if (currentOrder == null) {
            driverPollTimer.cancel();
            return;
        }

        apiService.getDriverLocation(currentOrder.getOrderId())
                .enqueue(new ResultCallback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.body() == null) return;

                        try {
                            DriverLocation driverLocation = new Gson().fromJson(response.body().toString(), DriverLocation.class);

                            // Stored so showPaymentDialog can base the amount due on the latest
                            // figure from the driver.
                            driverAmount = driverLocation.getAmount();
                            view.updateRollingPrice(driverLocation.getAmount());

                            GeoPoint driverLatLon = new GeoPoint(
                                    driverLocation.getLatitude().doubleValue(),
                                    driverLocation.getLongitude().doubleValue()
                            );

                            view.updateDriverMarker(driverLatLon, view.orderModel.getLocation(), orderState);
                        } catch (Exception ex) {
                            ErrorReporter.reportError(ex, response.body().toString());
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        FailureReporter.report(this, call, t);
                    }
                });
    }

    /**
     * Only the idle screen takes new fixes. A fix must be non-NaN and not exactly (0, 0). It is
     * then saved to preferences and drawn, and it moves the camera while the map is not yet
     * initialised. In stateAssigned only the marker is redrawn, and only when no route is shown.
     */
    private void updateMyLocation() {
        if (orderState == stateCreated) {
            if (locationProvider == null) return;

            EstimatedLocation location = locationProvider.getBestLocation();
            PreferenceStore preference = new PreferenceStore(context);

            if (!Double.isNaN(location.latitude()) && !Double.isNaN(location.longitude()) && (location.latitude() != 0.0 || location.longitude() != 0.0)) {
                // With a known city, a non-GPS fix less accurate than 500 m is replaced by the
                // city coordinates. For example, a network fix with 800 m accuracy puts the marker
                // at the city point.
                if (preference.getCityId() != null && !location.provider().equals("gps") && location.accuracy() > 500.0f) {
                    GeoPoint pt = CityCoordinates.instance.lookup(preference.getCityId());
                    location.setLatitude(pt.getLatitude());
                    location.setLongitude(pt.getLongitude());
                }

                preference.setLastLocationAccuracy(location.accuracy());
                preference.setLatitude(location.latitude());
                preference.setLongitude(location.longitude());
                preference.setPassengerLastLocation(new GeoPoint(location.latitude(), location.longitude()));
                if (assignAttempts < 2) {
                    assignAttempts++;
                }

                view.updateDriverMarker(location);
                lastLocation = location;
                if (!preference.isInitMap()) {
                    view.moveToLocation(new GeoPoint(lastLocation.latitude(), lastLocation.longitude()));
                    isOrderBusy = true;
                } else {
                    isOrderBusy = false;
                }
            }
        } else if (orderState == stateAssigned) {
            if (!view.isRouteShown()) {
                view.updateDriverMarker(lastLocation);
            }
        }
    }

    /**
     * Requests drivers near the given point once the map is ready. The 15-second throttle applies
     * only while the server order has a location, and only the created, assigned and on-route
     * states qualify. The state is checked again when the reply arrives, and only a non-empty list
     * is drawn.
     */
    private void loadNearDrivers(double lat, double lon, int autoTypeId, int autoClassId) {
        if (view.mapView.isMapReady()) {
            if (System.currentTimeMillis() - lastNearDriverRequest < 15000 && view.orderModel.getLocation() != null) {
                return;
            }
            if (orderState != stateCreated && orderState != stateAssigned && orderState != stateOnRoute) {
                return;
            }

            // Stamped before the request is sent, so ticks that arrive while it is in flight are
            // throttled as well.
            lastNearDriverRequest = System.currentTimeMillis();

            apiService.getNearDrivers(lat, lon, autoTypeId, autoClassId)
                    .enqueue(new ResultCallback<JsonArray>() {
                        @Override
                        public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                            if (response.body() != null) {
                                List<NearDriversModel> nearDrivers = null;
                                try {
                                    nearDrivers = new Gson().fromJson(response.body().toString(), new TypeToken<List<NearDriversModel>>() {
                                    }.getType());
                                } catch (Exception e) {
                                    ErrorReporter.reportError(e, response.body().toString());
                                }

                                if ((orderState == stateOnRoute || orderState == stateCreated || orderState == stateAssigned) && nearDrivers != null && nearDrivers.size() > 0) {
                                    view.mapView.setNearDriversMarker(toMapPoints(nearDrivers));
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            FailureReporter.report(this, call, t);
                        }
                    });
        }
    }

    /**
     * Copies the server order into the draft. Null, empty and zero values are skipped so they do
     * not overwrite draft values. Stops are copied into a new list, so later edits to the draft do
     * not change the server model's list.
     */
    private void applyOrderModel(PassengerLogikModel orderModel) {
        if (orderModel == null) return;

        if (orderModel.getLocation() != null && orderModel.getLocation().getLatitude() != 0.0 && orderModel.getLocation().getLongitude() != 0.0) {
            orderData.addressFromLoc = orderModel.getLocation();
        }

        if (orderModel.getIntermediatepos() != null && orderModel.getIntermediatepos().size() > 0) {
            ArrayList<MapMarker> intermediateMarker = new ArrayList<>();
            for (MapMarker mIntermediateitem : orderModel.getIntermediatepos()) {
                intermediateMarker.add(mIntermediateitem);
            }
            orderData.nextAddressesList = intermediateMarker;
        }

        if (orderModel.getTolocaton() != null && orderModel.getTolocaton().getLatitude() != 0.0 && orderModel.getTolocaton().getLongitude() != 0.0) {
            orderData.addressToLoc = orderModel.getTolocaton();
        }

        if (orderModel.getFrom() != null && !orderModel.getFrom().equals("")) {
            orderData.addressFromText = orderModel.getFrom();
        }
        if (orderModel.getTo() != null && !orderModel.getTo().equals("")) {
            orderData.addressToText = orderModel.getTo();
        }
        if (orderModel.getPrice() != null && orderModel.getPrice().intValue() != 0) {
            orderData.price = orderModel.getPrice();
        }
        if (orderModel.getDetails() != null && !orderModel.getDetails().equals("")) {
            orderData.descriptionText = orderModel.getDetails();
        }
        orderData.isAuction = orderModel.getIsauction();
        if (orderModel.getOrderId() != null) {
            orderModel.getOrderId().intValue();
        }
        if (orderModel.getStatusId() != null) {
            orderModel.getStatusId().intValue();
        }
        if (orderModel.getOrderTypeId() != null && orderModel.getOrderTypeId().intValue() != 0) {
            orderData.orderTypeId = orderModel.getOrderTypeId();
        }
        if (orderModel.getAutotypeid() != null && orderModel.getAutotypeid().intValue() != 0) {
            orderData.autoTypeID = orderModel.getAutotypeid();
        }
    }

    /**
     * Intent for the address list screen with the arbitrary-address and accurate-place flags. A
     * null fromAddress adds no address extra. A text of 2 characters or fewer is replaced by the
     * current centre address.
     */
    private Intent buildAddressIntent(boolean infoTextClick, String fromAddress) {
        Intent intent = new Intent(context, AddressListActivity.class);
        intent.putExtra("is_allow_arbitrary_address", preferences.isAllowArbitraryAddress());
        intent.putExtra("accurate_place", preferences.getAccuratePlace());

        if (fromAddress != null) {
            if (fromAddress.length() > 2) {
                intent.putExtra("addressFrom", fromAddress);
            } else {
                intent.putExtra("addressFrom", view.getCenterAddress());
            }
        }
        intent.putExtra("isInfoTextViewOnClick", infoTextClick);
        intent.putExtra("parent", "addressFromEditText");

        if (view.getMapCenter() != null) {
            intent.putExtra("latitude", view.getMapCenter().getLatitude());
            intent.putExtra("longitude", view.getMapCenter().getLongitude());
        }
        return intent;
    }

    /**
     * The tariff's ids are applied first. When the selected tariff has sub-tariffs, the first
     * one's auto class and order type override them.
     */
    private void applyTariff(PlaceDetailsModel.PlaceDetailsTariffs rate) {
        if (rate != null) {
            orderData.autoTypeID = rate.getAutotypeid();
            orderData.autoClassId = rate.getAutoclassid();
            orderData.orderTypeId = rate.getOrdertypeid();
        }

        if (hasSubTariffs() && getSubTariffs() != null) {
            orderData.autoClassId = getSubTariffs().get(0).getAutoclassid();
            orderData.orderTypeId = getSubTariffs().get(0).getOrdertypeid();
        }
    }

    /**
     * Keeps only points whose latitude is strictly between -85 and 85. Route replies and
     * near-driver replies both pass through here.
     */
    private List<GeoPoint> toMapPoints(List<NearDriversModel> nearDrivers) {
        List<GeoPoint> points = new ArrayList<>();
        for (NearDriversModel mDriver : nearDrivers) {
            if (mDriver.getLat() > -85.0 && mDriver.getLat() < 85.0) {
                points.add(new GeoPoint(mDriver.getLat().doubleValue(), mDriver.getLng().doubleValue()));
            }
        }
        return points;
    }

    /**
     * Reloads the pickup address: from the server order when fromLocation is false, from the draft
     * pickup when one exists, otherwise from the map centre. The time stamps keep
     * refreshCurrentLocation and onMapMoved quiet briefly. Location tracking is restarted without
     * centring, and the current fix is applied.
     */
    private void fetchRouteAddress(boolean fromLocation) {
        if (!fromLocation) {
            loadPlaceDetails(view.orderModel.getLocation(), view.orderModel.getFrom(), false, true, preferences.isAddrPathGuess());
        } else if (orderData.addressFromLoc != null) {
            if (fromLocation) {
                loadPlaceDetails(orderData.addressFromLoc, orderData.addressFromText, false, true, preferences.isAddrPathGuess());
            }
        } else {
            loadPlaceDetails(view.getMapCenter(), null, false, true, preferences.isAddrPathGuess());
        }
        this.lastRequestTime = System.currentTimeMillis();
        lastPollTime = System.currentTimeMillis();
        view.pinAnimator.handleState(false, orderState);
        startLocationUpdates(false);
        updateMyLocation();
    }

    /**
     * The list is not rebuilt when the paths match the visible list. Each addr_path_ll arrives as
     * a JSON string and is decoded leniently into points. The adapter is set only while the stored
     * visible flag is on.
     */
    private void showAddressPathGuesses(List<AddrPathGuess> list) {
        Gson gson = new GsonBuilder().setLenient().create();
        if (sameAddressPaths(addrPathGuesses, list) && view.addrPathListView.getVisibility() == View.VISIBLE) {
            return;
        }
        addrPathGuesses = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            List<AddrPathll> addr_path_ll = gson.fromJson(list.get(i).getAddr_path_ll(), new TypeToken<List<AddrPathll>>() {
            }.getType());
            addrPathGuesses.add(i, new AddrPathGuessTrue(list.get(i).getAddr_path(), addr_path_ll));
        }

        if (addrPathGuesses.size() > 0) {
            ArrayList<String> addrPathToTextList = new ArrayList<String>();
            for (int i = 0; i < addrPathGuesses.size(); i++) {
                addrPathToTextList.add(normalizeDots(this.addrPathGuesses.get(i).getAddr_path()));
            }
            if (addrPathToTextList.size() > 0) {
                if (preferences.getAddrPathGuessVisible()) {
                    AddressPathAdapter adapter = new AddressPathAdapter(ValtavanApplication.getContext(), R.layout.list_addr_path2, addrPathToTextList);
                    view.addrPathListView.setAdapter(adapter);
                    view.animateRouteList();
                    view.setAddrPathListHeight(addrPathToTextList.size());
                } else {
                    preferences.setAddrPathGuessVisible(false);
                }
            }
        }
    }

    /**
     * A zero latitude or longitude counts as no location.
     */
    private boolean hasOrderLocation() {
        PassengerLogikModel order = view.orderModel;
        if (order.getLocation() == null) {
            return false;
        }
        return order.getLocation().getLatitude() != 0.0 && order.getLocation().getLongitude() != 0.0;
    }

    /**
     * Replaces any running poll with a new Timer whose first poll runs at once and repeats every
     * pollIntervalMs.
     */
    private void startDriverPolling() {
        if (driverPollTimer != null) {
            driverPollTimer.cancel();
        }

        debugStep = 41;

        driverPollTimer = new Timer();
        driverPollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                pollDriverLocation();
            }
        }, 0, pollIntervalMs);
    }

    private static void onCancelDialogCloseClick(androidx.appcompat.app.AlertDialog dialog, View v) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * "show" makes changeOrderStatus skip its refreshOrder step. The address is locked even when
     * the order has no status.
     */
    private void onCancelOrderConfirm(androidx.appcompat.app.AlertDialog dialog, View v) {
        if (view.orderModel.getStatusId() != null) {
            changeOrderStatus(false, "show", null);
            this.addressMode = modeNext;
            view.updateOrderViews();
        }
        setAddressLocked(true);

        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void clearPoints() {
        if (routePoints != null) {
            routePoints.clear();
        }
    }

    /**
     * Runs after the map has flown to a pickup from applyAddressFrom. The next two place-details
     * results are ignored, so the map's own reloads do not overwrite the chosen text. fromLocation
     * true rebuilds the tariffs from the reply.
     */
    private void applyFromMapIntent(Intent data) {
        view.setCenterAddress(orderData.addressFromText);
        addressFromText = orderData.addressFromText;
        ignoreAddressUpdates = true;
        isOrderActive = true;
        loadPlaceDetails(new GeoPoint(data.getDoubleExtra("latitude", 0.0), data.getDoubleExtra("longitude", 0.0)), data.getStringExtra("address"), true, false, preferences.isAddrPathGuess());
        calcRate(true, false, false);
    }

    /**
     * When the reply carries sg, the camera moves to its latitude and longitude and the user
     * marker is drawn there. The suggest-place preference is then cleared, so this happens only
     * once per setting.
     */
    private void applySgLocation(PlaceDetailsModel placeDetails) {
        if (placeDetails.sg != null) {
            view.moveToLocation(new GeoPoint(placeDetails.sg.latitude.doubleValue(), placeDetails.sg.longitude.doubleValue()));
            EstimatedLocation estimatedLocation = new EstimatedLocation();
            estimatedLocation.setLatitude(placeDetails.sg.latitude);
            estimatedLocation.setLongitude(placeDetails.sg.longitude);
            view.updateDriverMarker(estimatedLocation);
        }
        preferences.setSuggestPlace(false);
    }

    /**
     * Maps the server status in view.orderModel onto the screen. The first block resets the
     * screen by local orderState for any status other than -1, 1 and 3. The switch then handles
     * each server status.
     */
    void applyOrderStatus(boolean doNotRequestRoute) {
        PreferenceStore preferences = new PreferenceStore(context);
        boolean isAuction = view.orderModel.getIsauction();
        // Statuses other than 1, -1 and 3 first reset the screen by local state. stateCreated
        // clears the draft and turns route suggestions back on. stateAssigned shows the order form
        // and reloads the place, either at the map centre when doNotRequestRoute is set or at the
        // server order's pickup.
        if (view.orderModel.getStatusId() != 1 && view.orderModel.getStatusId() != -1 && view.orderModel.getStatusId() != 3) {
            if (orderState == stateCreated) {
                preferences.setIsAddrPathGuess(true);
                preferences.setAddrPathGuessVisible(true);
                isOrderActive = false;
                if (orderData != null) {
                    orderData.reset();
                }
                view.setModeDefault();
                view.hideKeyboard();
                view.updateBottomPanel(null, null, false);
                driverPollTimer.cancel();
                view.updateDriverMarker(lastLocation);
            } else if (orderState == stateAssigned) {
                view.getAddressHintView().setVisibility(View.GONE);
                isOrderActive = true;
                if (orderData != null && orderData.addressFromLoc == null) {
                    orderData.addressFromLoc = view.getMapCenter();
                }
                view.setModeSearching(true, false);
                if (doNotRequestRoute) {
                    loadPlaceDetails(view.getMapCenter(), null, false, true, false);
                } else if (view.orderModel.getLocation() != null && view.orderModel.getFrom() != null) {
                    loadPlaceDetails(view.orderModel.getLocation(), view.orderModel.getFrom(), false, false, false);
                }
                driverPollTimer.cancel();
            }
        }
        // The driver panel is hidden for every status, and status 3 shows it again.
        view.setDriverPanelVisibility(View.GONE);
        if (view.orderModel.getStatusId() != null) {
            if (view.orderModel.getStatusId() != 1) {
                isTaxiMode = false;
            }
            if (view.mapView.getMap() != null) {
                view.mapView.getMap().getUiSettings().setAllGesturesEnabled(true);
            }
            switch (view.orderModel.getStatusId()) {
                // Searching order. The map centres on the pickup unless the order form is open,
                // and the lifetime timer starts.
                case -1: {
                    statusCode = -1;
                    if (view.orderModel.getLocation() != null && orderState != stateAssigned) {
                        view.mapView.setCenterWithZoom(new GeoPoint(view.orderModel.getLocation().getLatitude(), view.orderModel.getLocation().getLongitude()), 16.0d);
                        view.showSearchMarker(new GeoPoint(view.orderModel.getLocation().getLatitude(), view.orderModel.getLocation().getLongitude()));
                    }
                    isOrderActive = true;
                    showSearchingState();
                    orderState = stateOnRoute;
                    view.startLifeTimer(view.orderModel.getLength_life(), view.orderModel.getLife_start_time());
                    String tempStr = view.getAddressInput();
                    // Keeps the last three non-blank comments: details2 moves to details3,
                    // details1 to details2, and the new text to details1. With [A, B, C] and new
                    // text D the result is [D, A, B]. Inputs that are empty or one or two spaces
                    // are not recorded.
                    if (!tempStr.equals("") & !tempStr.equals(" ") & !tempStr.equals("  ") & tempStr.length() > 0) {
                        if (preferences.getCallTaxiListDetails2().length() > 0) {
                            preferences.setCallTaxiListDetails3(preferences.getCallTaxiListDetails2());
                        } else {
                            preferences.setCallTaxiListDetails3("");
                        }

                        if (preferences.getCallTaxiListDetails1().length() > 0) {
                            preferences.setCallTaxiListDetails2(preferences.getCallTaxiListDetails1());
                        } else {
                            preferences.setCallTaxiListDetails2("");
                        }

                        preferences.setCallTaxiListDetails1(tempStr);
                    }
                    break;
                }
                case 1: {
                    statusCode = 1;
                    if (view.orderModel.getLocation() != null) {
                        // Runs once per stretch of status 1: it centres at zoom 16, starts the
                        // near-drivers timer with its throttle cleared, and 1.5 s later animates
                        // to zoom 13 over 5 seconds.
                        if (!isTaxiMode) {
                            view.mapView.setCenterWithZoom(new GeoPoint(view.orderModel.getLocation().getLatitude(), view.orderModel.getLocation().getLongitude()), 16.0d);
                            view.showSearchMarker(new GeoPoint(view.orderModel.getLocation().getLatitude(), view.orderModel.getLocation().getLongitude()));
                            lastNearDriverRequest = 0;
                            startNearDriversTimer();
                            isTaxiMode = true;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    view.mapView.animateTo(new LatLng(view.orderModel.getLocation().getLatitude(), view.orderModel.getLocation().getLongitude()), 13.0d, 5000);
                                }
                            }, 1500);
                        }
                        isOrderActive = true;
                        orderState = stateOnRoute;
                        showSearchingState();
                        view.setOrderCreatedText(view.orderModel.getOrderCreatedText());
                        view.startLifeTimer(view.orderModel.getLength_life(), view.orderModel.getLife_start_time());
                        view.setSearchAnimation(true);
                        if (view.orderModel != null && view.orderModel != null) {
                            if (view.orderModel.getUrg_visible()) {
                                view.setUrgentVisibility(View.VISIBLE);
                                view.setUrgentText(view.orderModel.getMrk_label());
                            } else {
                                view.setUrgentVisibility(View.GONE);
                            }
                        }
                        view.orderModel.setLastCardPySum(0.0f);
                        // An auction order cannot be cancelled from the cancel button.
                        if (view.orderModel != null && view.orderModel != null && view.orderModel.getIsauction()) {
                            view.setCancelButtonEnabled(false);
                        } else {
                            view.setCancelButtonEnabled(true);
                        }
                        view.addrPathListView.setVisibility(View.GONE);
                        view.startLifeTimer(view.orderModel.getLength_life(), view.orderModel.getLife_start_time());
                        String tempStr = view.getAddressInput();
                        if (!tempStr.equals("") & !tempStr.equals(" ") & !tempStr.equals("  ") & tempStr.length() > 0) {
                            if (preferences.getCallTaxiListDetails2().length() > 0) {
                                preferences.setCallTaxiListDetails3(preferences.getCallTaxiListDetails2());
                            } else {
                                preferences.setCallTaxiListDetails3("");
                            }

                            if (preferences.getCallTaxiListDetails1().length() > 0) {
                                preferences.setCallTaxiListDetails2(preferences.getCallTaxiListDetails1());
                            } else {
                                preferences.setCallTaxiListDetails2("");
                            }

                            preferences.setCallTaxiListDetails1(tempStr);
                        }
                    }
                    break;
                }
                // Driver accepted. Near-driver markers and their timer stop, and driver polling
                // starts. Card payment is offered when the driver accepts cards.
                case 3: {
                    statusCode = 3;
                    orderState = stateNearDriver;
                    nearDriverTimer.cancel();
                    view.mapView.setNearDriversMarker(null);
                    view.mapView.removeMarker("NEAR_DRIVER_MARKER_ID");

                    view.setModeAccepted(view.orderModel.getDriver(), isAuction);
                    isOrderActive = true;
                    view.getRouteInfoView().setVisibility(View.GONE);
                    startDriverPolling();

                    view.setDriverPanelVisibility(View.VISIBLE);
                    view.setUrgentVisibility(View.GONE);
                    view.setPaymentVisible(view.orderModel.getDriver().getPay_card());
                    view.updateOrderViews();
                    PassengerLogikModel order = view.orderModel;
                    if (order != null && order != null && order.getIsauction()) {
                        view.setCancelButtonEnabled(false);
                    } else {
                        if (view.orderModel.getStatusId() != 6 && view.orderModel.getStatusId() != 7) {
                            view.setCancelButtonEnabled(true);
                        } else {
                            view.setCancelButtonEnabled(false);
                        }

                        // A recorded card payment is shown on the pay button. A zero sum restores
                        // the button's default text.
                        if (view.orderModel.getLastCardPySum() > 0.0f) {
                            double checkSum = view.orderModel.getLastCardPySum().floatValue();
                            view.showPayButton(checkSum);
                        } else if (view.orderModel.getLastCardPySum().floatValue() == 0.0f) {
                            view.resetPayButtonText();
                        }
                    }
                    view.refreshOrderMenu();
                    break;
                }
                // Status 5 is recorded as 6. A non-empty mrk_label shows the urgent panel and
                // hides route suggestions.
                case 5: {
                    statusCode = 6;
                    if (view.orderModel.getLocation() != null) {
                        GeoPoint lastPos = new GeoPoint(view.orderModel.getLocation().getLatitude(), view.orderModel.getLocation().getLongitude());
                        view.showSearchMarker(lastPos);
                    }
                    view.updateOrderViews();
                    isOrderActive = true;
                    orderState = stateOnRoute;
                    showSearchingState();
                    lastNearDriverRequest = 0;
                    startNearDriversTimer();
                    view.startLifeTimer(view.orderModel.getLength_life(), view.orderModel.getLife_start_time());
                    if (view.orderModel.getMrk_label() != null && !view.orderModel.getMrk_label().isEmpty()) {
                        view.addrPathListView.setVisibility(View.GONE);
                        view.setUrgentVisibility(View.VISIBLE);
                        preferences.setAddrPathGuessVisible(false);
                    }
                    view.setOrderCreatedText(view.orderModel.getOrderCreatedText());
                    break;
                }
                case 6: {
                    statusCode = 6;
                    GeoPoint lastPos = view.orderModel.getLocation() != null
                            ? new GeoPoint(view.orderModel.getLocation().getLatitude(), view.orderModel.getLocation().getLongitude())
                            : view.mapView.getMapCenterGeoPoint();
                    // startNearDriversTimer runs twice here. The second call returns early through
                    // its 2-second guard, because the first call has just stamped
                    // lastOrderRequest.
                    startNearDriversTimer();
                    view.showSearchMarker(lastPos);
                    view.updateOrderViews();
                    isOrderActive = true;
                    orderState = stateOnRoute;
                    showSearchingState();
                    lastNearDriverRequest = 0;
                    startNearDriversTimer();
                    view.startLifeTimer(view.orderModel.getLength_life(), view.orderModel.getLife_start_time());
                    if (view.orderModel.getUrg_visible() != null) {
                        if (view.orderModel.getUrg_visible()) {
                            view.addrPathListView.setVisibility(View.GONE);
                            view.setUrgentVisibility(View.VISIBLE);
                            preferences.setAddrPathGuessVisible(false);
                        } else {
                            view.setUrgentVisibility(View.GONE);
                        }
                    } else {
                        view.setUrgentVisibility(View.GONE);
                    }
                    view.setOrderCreatedText(view.orderModel.getOrderCreatedText());
                    break;
                }
                // Trip finished. Map gestures are disabled, polling stops, and the track and
                // rating panel are shown.
                case 7:
                    statusCode = 7;
                    orderState = stateFinished;
                    view.setModeDone(view.orderModel);
                    if (view.mapView.getMap() != null) {
                        view.mapView.getMap().getUiSettings().setAllGesturesEnabled(false);
                    }
                    driverPollTimer.cancel();
                    isOrderActive = true;
                    showQuanetroResult();
                    view.updateOrderViews();
                    view.refreshOrderMenu();
                    view.setPaymentVisible(view.orderModel.getDriver().getPay_card());
                    view.setUrgentVisibility(View.GONE);
                    view.showRatingPanel();
                    break;
                // orderState 0 matches none of the named states. fetchRouteAddress(false) reloads
                // the place from the server order and restarts location tracking.
                case 8:
                    statusCode = 8;
                    orderState = 0;
                    isOrderActive = true;
                    view.setModeTrip(view.orderModel);
                    view.hideKeyboard();
                    driverPollTimer.cancel();
                    fetchRouteAddress(false);
                    view.setUrgentVisibility(View.GONE);
                    view.updateOrderViews();
                    view.refreshOrderMenu();
                    break;
                case 10:
                    view.refreshOrderMenu();
                    view.updateOrderViews();
                    statusCode = 10;
                    break;
                // Set by changeOrderStatus after a successful delete.
                case 25:
                    view.updateOrderViews();
                    statusCode = 25;
                    view.showServiceExpired();
                    break;
                default:
                    break;
            }
        }
        // Marked ready after every call, including when the status is null.
        view.setOrderStatusReady(true);
    }

    /**
     * Chooses a centre in this order: a tracker fix no worse than 100 m, then the stored
     * coordinates, then the server order location, then the city coordinates. A zero in either
     * coordinate counts as missing at each step. The place lookup asks for route suggestions.
     */
    public void centerOnBestLocation() {
        GeoPoint point = new GeoPoint(0, 0);
        if (locationProvider != null) {
            EstimatedLocation location = locationProvider.getBestLocation();
            if (location != null && !Double.isNaN(location.latitude()) && !Double.isNaN(location.longitude())
                    && (location.latitude() != 0.0 || location.longitude() != 0.0) && location.accuracy() <= 100.0f) {
                point.setLatitude(location.latitude());
                point.setLongitude(location.longitude());
            }
        }
        if ((point.getLatitude() == 0.0 || point.getLongitude() == 0.0) && preferences.getLatitude() != null && preferences.getLongitude() != null
                && preferences.getLatitude().doubleValue() != 0.0 && preferences.getLongitude().doubleValue() != 0.0) {
            point.setLatitude(preferences.getLatitude());
            point.setLongitude(preferences.getLongitude());
        }
        if ((point.getLatitude() == 0.0 || point.getLongitude() == 0.0) && view.orderModel.getLocation() != null) {
            point = view.orderModel.getLocation();
        }
        GeoPoint target = point.getLatitude() == 0.0 || point.getLongitude() == 0.0 ? CityCoordinates.instance.lookup(preferences.getCityId()) : point;
        view.mapView.setCenter(new GeoPoint(target.getLatitude(), target.getLongitude()));
        loadPlaceDetails(target, "", false, true, true);
    }

    /**
     * Order types 6 and 7, from either the tariff or its sub-tariff, go through checkRouteOrder.
     * Type 6 uses the passenger form with at least 1 passenger, and type 7 uses the package form.
     * All other types go to submitOrder. Nothing happens without a selected tariff.
     */
    public void startOrder() {
        if (tariffAdapter != null && tariffAdapter.getTariffs().size() != 0 && tariffAdapter.getSelectedTariff() != null) {
            int orderTypeid = tariffAdapter.getSelectedTariff().getOrdertypeid();
            int subTariffOrderType = getSubTariffOrderType();
            if (orderTypeid != 6 && subTariffOrderType != 6) {
                if (orderTypeid != 7 && subTariffOrderType != 7) {
                    submitOrder(view.phoneNumber, "", "", 0, 0.0, false, false, false, "no");
                } else if (!isPaymentBusy) {
                    checkRouteOrder(view.phoneNumber, "", 0, "", true);
                }
            } else if (!isPaymentBusy) {
                int passengers = passengerCount != 0 ? passengerCount : 1;
                checkRouteOrder(view.phoneNumber, "", passengers, "", false);
            }
        }
    }

    void showSettingsDialog() {
        PreferenceStore preferenceStore = new PreferenceStore(context);
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(context).create();
        dialog.setCancelable(true);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.settings_passenger_alert_dialog, null);
        dialog.setView(dialogView);
        View shareRouteLayout = dialogView.findViewById(R.id.shareRouteLayout);
        View cashlessLayout = dialogView.findViewById(R.id.cashlessLayout);
        View myPurseLayout = dialogView.findViewById(R.id.myPurseLayout);
        View cancelLayout = dialogView.findViewById(R.id.cancelLayout);
        View newOrderLayout = dialogView.findViewById(R.id.newOrderLayout);
        View closeButton = dialogView.findViewById(R.id.close);
        OnlineOrderEnterModel model = new Gson().fromJson(preferenceStore.getOnlineOrderEnter(), OnlineOrderEnterModel.class);
        // The purse option is shown only for status 3 or 7 when the stored purse amount is above
        // zero. Cancel is hidden for status 7, cashless is shown only for status 3 or 7, and
        // sharing is hidden for status 1. Each branch unboxes the status, so it must not be null.
        if (view.orderModel.getStatusId().intValue() != 3 && view.orderModel.getStatusId().intValue() != 7 || model == null
                || model.getMny() == null || !(model.getMny() > 0.0)) {
            myPurseLayout.setVisibility(View.GONE);
        } else {
            myPurseLayout.setVisibility(View.VISIBLE);
        }
        if (view.orderModel.getStatusId().intValue() == 7) {
            cancelLayout.setVisibility(View.GONE);
        } else {
            cancelLayout.setVisibility(View.VISIBLE);
        }
        if (view.orderModel.getStatusId().intValue() != 7 && view.orderModel.getStatusId().intValue() != 3) {
            cashlessLayout.setVisibility(View.GONE);
        }
        if (view.orderModel.getStatusId().intValue() == 3) {
            view.setPaymentVisible(view.orderModel.getDriver().getPay_card());
        }
        if (view.orderModel.getStatusId().intValue() != 1) {
            shareRouteLayout.setVisibility(View.VISIBLE);
        } else {
            shareRouteLayout.setVisibility(View.GONE);
        }
        cancelLayout.setOnClickListener(v -> onCancelOrderClick(dialog, v));
        newOrderLayout.setOnClickListener(v -> onNewOrderClick(preferenceStore, dialog, v));
        shareRouteLayout.setOnClickListener(v -> onShareRouteClick(dialog, v));
        cashlessLayout.setOnClickListener(v -> onCashlessClick(dialog, v));
        myPurseLayout.setOnClickListener(v -> onMyPurseClick(dialog, v));
        closeButton.setOnClickListener(v -> onSettingsCloseClick(dialog, v));
        dialog.show();
    }

    public void submitSimpleOrder(String phoneNumber) {
        submitOrder(phoneNumber, "", "", 0, 0.0, false, false, false, "no");
    }

    /**
     * The comment argument is passed on as warnForm, and noPassengers sends 0 passengers. The
     * order is never an auction and is sent with byApiCall set.
     */
    public void submitFixedPriceOrder(String phoneNumber, String comment, String meetingDateTime, int passengers, double price,
                                      String unused, boolean isByAddress, boolean noPassengers, boolean payPledge) {
        orderData.isAuction = false;
        submitOrder(phoneNumber, comment, meetingDateTime, noPassengers ? 0 : passengers, price, isByAddress, true, payPledge, "no");
    }

    /**
     * A stop matches when its view's hash equals the hash of the given view. The price, route and
     * margins are then recalculated for the remaining stops.
     */
    public void removeNextAddress(View addressView) {
        for (int i = 0; i < orderData.getNextAddressesList().size(); i++) {
            if (orderData.getNextAddressesList().get(i).getView().hashCode() == addressView.hashCode()) {
                orderData.getNextAddressesList().remove(i);
            }
        }
        updateFromLocation(false);
        calcRate(true, false, false);
        updateRouteOnMap(true, false);
        view.adjustBottomMargin(false, (LinearLayout) view.getNextAddressesContainer(), true, addressView, 0);
    }

    /**
     * After 500 ms, moves the camera to the server order pickup (false) or the draft pickup
     * (true). Route views are cleared at once.
     */
    public void moveCameraToOrder(boolean fromLocation) {
        if (!fromLocation) {
            if (view.orderModel.getLocation() != null) {
                final GeoPoint location = view.orderModel.getLocation();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.moveToLocation(location);
                    }
                }, 500);
            }
        } else {
            final GeoPoint locationFrom = this.orderData.addressFromLoc;

            if (locationFrom != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.moveToLocation(locationFrom);
                    }
                }, 500);
            }
        }
        view.clearRouteViews();
    }

    /**
     * Cancels or deletes the current order. Every typeReason except "show" runs refreshOrder
     * first. A delete remembers the order id for recreateOrder, is sent only for statuses -1 and
     * 1, and always uses eventUrl "timeout".
     */
    void changeOrderStatus(boolean deleteOrder, String typeReason, String eventUrl) {
        if (view.orderModel == null) {
            return;
        }
        if (!typeReason.equals("show")) {
            refreshOrder();
        }
        if (deleteOrder) {
            if (view.orderModel.getOrderId() != null) {
                pendingOrderId = view.orderModel.getOrderId();
            }
            if (!view.orderModel.getStatusId().equals(-1) && !view.orderModel.getStatusId().equals(1)) {
                return;
            }
            eventUrl = "timeout";
        }
        ApiClient.sendOrderCancel(view.getContext(), false, context.getString(R.string.loading___), context.getString(R.string.please_wait), view.orderModel.getOrderId(), view.orderModel.getStatusId(), eventUrl,
                typeReason, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String inputData, Throwable throwable) {
                        ToastUtils.showToast(ValtavanApplication.getContext().getString(R.string.error_try_later));
                        preferences.removeOrderById(view.orderModel.getOrderId());
                        view.orderModel = new PassengerLogikModel();
                        orderData.reset();
                        orderState = stateCreated;
                        ServerUrls.switchServer();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String inputData) {
                        ResponseModel responseModel = null;
                        try {
                            responseModel = new Gson().fromJson(inputData, ResponseModel.class);
                        } catch (Exception e) {
                            ErrorReporter.reportError(e, inputData);
                        }
                        if (orderData != null && responseModel != null) {
                            // Any parsed reply sets the draft's cashless flag to "yes" before its
                            // code is handled.
                            orderData.cc_cashless = "yes";
                            PreferenceStore preferenceStore = new PreferenceStore(context);

                            switch (responseModel.getCode()) {
                                case "ERROR_DELETE_PARTNER_DELIVERY":
                                    DialogHelper.showSimpleAlert(R.layout.standart_alert_dialog, context.getString(R.string.ok), responseModel.getText(), null, context);
                                    break;
                                case "SUCCESS":
                                    // A delete shows the service-expired state through status 25.
                                    // A cancel notifies the view, returns to the order form state
                                    // and rebinds the passenger feed.
                                    if (deleteOrder) {
                                        view.orderModel.setStatusId(25);
                                        applyOrderStatus(false);
                                    } else {
                                        view.onOrderCancelled(view.orderModel.getOrderId());
                                        orderState = stateAssigned;
                                        FeedHelper.bindPassengerFeed();
                                    }
                                    if (preferenceStore.getPassengerLogikList().size() > 1) {
                                        ServiceLauncher.stopPassengerFeed();
                                    }
                                    // The draft is filled from the cancelled order before it is
                                    // removed, so the same addresses can be ordered again. A model
                                    // with id 0 then takes its place.
                                    if (view.orderModel.getOrderId() != null) {
                                        PassengerLogikModel order = new PassengerLogikModel();
                                        order.setOrderId(view.orderModel.getOrderId());
                                        applyOrderModel(view.orderModel);
                                        preferenceStore.removeOrderById(view.orderModel.getOrderId());
                                        view.orderModel = order;
                                        view.orderModel.setOrderId(0);
                                        applyOrderStatus(false);
                                    }
                                    refreshOrder();
                                    view.reloadOrdersButton();
                                    view.setDriverPanelVisibility(View.GONE);
                                    view.setUrgentVisibility(View.GONE);
                                    break;
                                case "ERROR_WITHDRAWAL":
                                    // For a cancel, the user is asked to confirm. Confirming stops
                                    // the feed and resends the request with "confirm".
                                    if (!deleteOrder) {
                                        DialogHelper.StringCallback stringCallback = new DialogHelper.StringCallback() {
                                            @Override
                                            public void onResult(String cancelMsg) {
                                                ServiceLauncher.stopPassengerFeed();
                                                changeOrderStatus(false, "confirm", "");
                                            }
                                        };
                                        DialogHelper.ActionCallback actionCallback = new DialogHelper.ActionCallback() {
                                            @Override
                                            public void onAction() {
                                            }
                                        };
                                        if (view.isAdded()) {
                                            DialogHelper.showInputDialogWithCancel(R.layout.twobutton_orange_alert_dialog_with_edit, view.getString(R.string.button_cancel_delete_order),
                                                    view.getString(R.string.button_delete_order), responseModel.text, stringCallback, view.getContext() != null ? view.getContext() : context);
                                            orderData.reset();
                                        }
                                        break;
                                    }
                                    orderState = stateAssigned;
                                    break;
                                case "ERROR":
                                    ToastUtils.showToast(responseModel.getText());
                                    preferenceStore.removeOrderById(view.orderModel.getOrderId());
                                    orderData.reset();
                                    view.orderModel = new PassengerLogikModel();
                                    orderState = stateCreated;
                                    break;
                                case "ERROR_ALLREADY_ACCEPTED":
                                    OrderUpdater.refresh();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
    }

    void showPaymentCompleted(String message) {
        PaymentAlertDialog paymentAlertDialog = PaymentAlertDialog.newInstance(message);
        paymentAlertDialog.setTargetFragment(this.view, 0);
        paymentAlertDialog.show(context.getSupportFragmentManager(), "PAYMENT_COMPLETED");
    }

    /**
     * The toast appears before the request is sent, and the reply is not checked. A failure only
     * switches the server.
     */
    public void sendDeleteReason(Integer orderId, String reason, String comment) {
        if (this.context != null) {
            ToastUtils.showToast(this.context.getResources().getString(R.string.delete_reason_order_toast_text));

            ApiClient.sendDeleteComment(null, null, null, null, orderId, reason, comment, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String inputData) {
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String inputData,
                                      Throwable throwable) {
                    ServerUrls.switchServer();
                }
            });
        }
    }

    /**
     * Runs only in the created, assigned and on-route states, and not twice within 2 seconds. The
     * new timer ticks at once and then every 15 seconds.
     */
    public void startNearDriversTimer() {
        if (orderState == stateOnRoute || orderState == stateCreated || orderState == stateAssigned) {
            lastNearDriverRequest = 0;
            if (System.currentTimeMillis() - lastOrderRequest < 2000) {
                return;
            }
            lastOrderRequest = System.currentTimeMillis();
            if (nearDriverTimer != null) {
                nearDriverTimer.cancel();
                nearDriverTimer.purge();
            }
            nearDriverTimer = new Timer();
            try {
                nearDriverTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Ticks are skipped while the address is locked.
                        if (!isAddressLocked()) {
                            // Only a server location with both coordinates above zero is used.
                            // Otherwise the last fix is used with auto type and class 1.
                            if (view.orderModel.getLocation() != null && view.orderModel.getLocation().getLatitude() > 0.0 && view.orderModel.getLocation().getLongitude() > 0.0) {
                                loadNearDrivers(view.orderModel.getLocation().getLatitude(), view.orderModel.getLocation().getLongitude(), view.orderModel.getAutotypeid(), orderData.autoClassId);
                            } else if (lastLocation != null) {
                                loadNearDrivers(lastLocation.latitude(), lastLocation.longitude(), 1, 1);
                            }
                        }
                    }
                }, 0, 15000);
            } catch (Exception e) {
                ErrorReporter.reportError(e);
            }
        }
    }

    /**
     * The old tracker is stopped first, so only one is active at a time. Each fix goes through
     * onLocationChanged to updateMyLocation.
     */
    public void startLocationUpdates(Boolean forceLocation) {
        stopLocationUpdates();
        locationProvider = new LocationTrackerImpl(context, new LocationFilterConfig());
        locationProvider.addListener(location -> onLocationChanged(location));
        locationProvider.startTracking();

        if (forceLocation) {
            centerOnBestLocation();
        }
    }

    /**
     * Request code 1. The empty prefix is 2 characters or fewer, so the intent gets the centre
     * address.
     */
    void openAddressFromList() {
        Intent intent = buildAddressIntent(false, "");
        view.startActivityForResult(intent, 1);
    }

    public void stopLocationUpdates() {
        if (locationProvider != null) {
            locationProvider.stopTracking();
            locationProvider = null;
        }
    }

    /**
     * Clears the route, reloads the pickup address, and moves the camera to the last fix when
     * there is one.
     */
    void applyFromLocation(boolean fromLocation) {
        view.mapView.clearRoute();

        fetchRouteAddress(fromLocation);

        if (lastLocation != null) {
            view.moveToLocation(new GeoPoint(lastLocation.latitude(), lastLocation.longitude()));
        }
    }

    /**
     * Fits the camera to the last route. routePoints holds route points set by
     * updateRouteOnMap.
     */
    void zoomToRoute() {
        if (view.isRouteShown() && routePoints.size() != 0) {
            // Locking the address also pauses near-driver ticks and hides the info line.
            setAddressLocked(true);
            view.mapView.zoomToPoints(routePoints, 100L);
        }
    }

    /**
     * Stores the destination from a result intent and shows its trimmed text.
     */
    public void applyAddressTo(Intent data) {
        this.orderData.addressToText = data.getStringExtra("address");
        this.orderData.addressToLoc = new GeoPoint(data.getDoubleExtra("latitude", 0.0), data.getDoubleExtra("longitude", 0.0));
        view.setDestinationText(orderData.addressToText.trim());
        this.orderData.setAddressSelectTo(data.getBooleanExtra("address_select", false));
        isOrderPending = true;
    }

    /**
     * Writes the pickup into both the draft and the server order model. Objecttype "c" uses the
     * city fly-to. applyFromMapIntent runs when the camera arrives.
     */
    public void applyAddressFrom(Intent data) {
        view.setAddressLoading(true);
        orderData.addressFromText = data.getStringExtra("address");
        view.orderModel.setFrom(orderData.addressFromText);
        orderData.setAddressSelectFrom(data.getBooleanExtra("address_select", false));
        orderData.setInfoTextViewOnClick(data.getBooleanExtra("isInfoTextViewOnClick", false));
        orderData.addressFromLoc = new GeoPoint(data.getDoubleExtra("latitude", 0.0), data.getDoubleExtra("longitude", 0.0));
        view.orderModel.setLocation(orderData.addressFromLoc);
        MapMoveCallback onBackCallback = () -> applyFromMapIntent(data);
        if (data.getStringExtra("objecttype") != null && data.getStringExtra("objecttype").equals("c")) {
            view.mapView.flyToCity(new GeoPoint(data.getDoubleExtra("latitude", 0.0), data.getDoubleExtra("longitude", 0.0)), onBackCallback);
        } else {
            view.mapView.flyTo(new GeoPoint(data.getDoubleExtra("latitude", 0.0), data.getDoubleExtra("longitude", 0.0)), onBackCallback);
        }
    }

    /**
     * Only RESULT_OK is handled. Request codes: 1 openAddressFromList, 2 openAddressFrom, 3
     * openAddressTo, 4 openCardPayment, 5 openNextAddress.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1: {
                // reload the client location on the map
                view.setAddressLoading(true);
                orderData.addressFromText = data.getStringExtra("address");
                orderData.addressFromLoc = new GeoPoint(data.getDoubleExtra("latitude", 0.0), data.getDoubleExtra("longitude", 0.0));
                view.setAddressFromText(data.getStringExtra("address"));
                // applyAddressFromIntent runs only after the camera has finished moving, so the
                // lookup uses the final position.
                MapMoveCallback onBackCallback = () -> applyAddressFromIntent(data);
                if (data.getStringExtra("objecttype") != null && data.getStringExtra("objecttype").equals("c")) {
                    view.mapView.flyToCity(new GeoPoint(data.getDoubleExtra("latitude", 0.0), data.getDoubleExtra("longitude", 0.0)), onBackCallback);
                } else {
                    view.mapView.flyTo(new GeoPoint(data.getDoubleExtra("latitude", 0.0), data.getDoubleExtra("longitude", 0.0)), onBackCallback);
                }
                break;
            }
            case 2:
                view.setAddressLoading(true);
                orderData.addressFromText = data.getStringExtra("address");
                // A pickup chosen from the list sets modeOther, or modeAuction when address_select
                // is set.
                addressMode = modeOther;
                orderData.setAddressSelectFrom(data.getBooleanExtra("address_select", false));
                orderData.setInfoTextViewOnClick(data.getBooleanExtra("isInfoTextViewOnClick", false));
                orderData.addressFromLoc = new GeoPoint(data.getDoubleExtra("latitude", 0.0), data.getDoubleExtra("longitude", 0.0));
                if (orderData.getAddressSelectFrom()) {
                    addressMode = modeAuction;
                }
                // After an info-text tap the camera jumps to the pickup and the destination panel
                // opens. Otherwise it flies there and applyTextAddressFrom runs on arrival.
                if (orderData.getInfoTextViewOnClick()) {
                    view.setInfoTextVisibility(View.GONE);
                    view.expandOrderPanel();
                    view.showDestinationPanel();
                    view.setCenterAddress(orderData.addressFromText);
                    view.preferences.setAddrPathGuessVisible(false);
                    view.hideAddressSuggestions();
                    view.getAddressHintView().setVisibility(View.GONE);
                    view.moveToLocation(orderData.addressFromLoc);
                } else {
                    MapMoveCallback onBackCallback1 = () -> applyTextAddressFrom();
                    if (data.getStringExtra("objecttype") != null && data.getStringExtra("objecttype").equals("c")) {
                        view.mapView.flyToCity(new GeoPoint(data.getDoubleExtra("latitude", 0.0), data.getDoubleExtra("longitude", 0.0)), onBackCallback1);
                    } else {
                        view.mapView.flyTo(orderData.addressFromLoc, onBackCallback1);
                    }
                }
                break;
            case 3:
                orderData.addressToText = data.getStringExtra("address");
                orderData.setAddressSelectTo(data.getBooleanExtra("address_select", false));
                // address_select stores the destination point as (0, 0). refreshOrder treats (0,
                // 0) as no coordinates and moves the camera instead of drawing a route.
                if (orderData.getAddressSelectTo()) {
                    orderData.addressToLoc = new GeoPoint(0, 0);
                } else {
                    orderData.addressToLoc = new GeoPoint(data.getDoubleExtra("latitude", 0.0), data.getDoubleExtra("longitude", 0.0));
                }
                view.setDestinationText(orderData.addressToText.trim());
                updateRouteOnMap(true, false);
                isOrderPending = true;
                break;
            case 4:
                view.onCardAdded();
                break;
            case 5:
                // The stop view's hash, sent by openNextAddress, finds the stop to fill. The (0,
                // 0) rule for address_select applies here too.
                int childHashCode = data.getIntExtra("viewhashcode", 0);
                orderData.setAddressSelectNext(data.getBooleanExtra("address_select", false));
                for (MapMarker item : orderData.getNextAddressesList()) {
                    if (item.getView().hashCode() == childHashCode) {
                        item.setLabel(data.getStringExtra("address"));

                        if (orderData.getAddressSelectNext()) {
                            item.setPoint(new GeoPoint(0, 0));
                        } else {
                            item.setPoint(new GeoPoint(data.getDoubleExtra("latitude", 0.0), data.getDoubleExtra("longitude", 0.0)));
                        }
                        view.setIntermediateAddress(data.getStringExtra("address"), item.getView());
                    }
                }
                updateRouteOnMap(true, false);
                isOrderPending = true;
                break;
            default:
                break;
        }

        view.hideKeyboard();
    }

    /**
     * Drops the order on the device and tells the map controller the order is over.
     */
    void resetOrderAfterComplaint() {
        orderState = stateCreated;
        preferences.removeOrderById(view.orderModel.getOrderId());
        view.orderModel = new PassengerLogikModel();
        view.mapController.onResult(false, null);
    }

    /**
     * In stateAssigned, back closes the order panel. If a route is shown, the pickup is also
     * reloaded after 500 ms. In any other state the activity finishes.
     */
    void onBackPressed() {
        if (orderState == stateAssigned) {
            if (view.isRouteShown()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applyFromLocation(false);
                    }
                }, 500);
            }

            view.closeOrderPanel();
        } else {
            context.finish();
        }
    }

    /**
     * Asks the server what lies at point and applies the reply to the draft and the views. Only
     * the newest request's success is used. point null sends nothing, but the pin state is still
     * updated.
     */
    public void loadPlaceDetails(final GeoPoint point, final String addressStr, final Boolean fromLocation, final Boolean clickOnAddress, final Boolean isAddrPathGuess) {
        // Retry count for this request. It is cleared on success and after the final failure.
        final AtomicInteger placeCounter = new AtomicInteger(0);
        placeDetailsHandler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                placeCounter.set(0);
                // A reply to a request that a newer loadPlaceDetails call has replaced is dropped.
                if (this != placeDetailsHandler) {
                    return;
                }

                if (responseString != null) {
                    PlaceDetailsModel placeDetailsModel;
                    try {
                        placeDetailsModel = new Gson().fromJson(responseString, PlaceDetailsModel.class);
                    } catch (Exception e) {
                        ErrorReporter.reportError(e, responseString);
                        placeDetailsModel = null;
                    }

                    if (placeDetailsModel != null) {
                        placeDetails = placeDetailsModel;
                        if (placeDetailsModel.addr_path_guess == null) {
                            view.hideAddressSuggestions();
                        } else {
                            showAddressPathGuesses(placeDetailsModel.addr_path_guess);
                        }

                        if (orderData != null) {
                            showInfoText(placeDetails.getInfo_text());

                            // The info line stays visible only when arbitrary addresses are
                            // explicitly allowed.
                            if (placeDetails.getAllow_arbitrary_address() != null) {
                                if (!placeDetails.getAllow_arbitrary_address()) {
                                    view.setInfoTextVisibility(View.GONE);
                                }
                            } else {
                                view.setInfoTextVisibility(View.GONE);
                            }
                            addressFromText = resolveAddressText(addressStr, placeDetailsModel.getPlace_text());
                            if (placeDetails.getAllow_arbitrary_address() != null) {
                                preferences.setAllowArbitraryAddress(placeDetails.getAllow_arbitrary_address());
                            }
                            preferences.setAccuratePlace(placeDetails.getAccurate_place());
                            preferences.setPlaceText(orderData.addressFromText);
                            view.pinAnimator.handleState(false, orderState);

                            applyAddressResult(point, fromLocation, clickOnAddress);

                            // A suggested place moves the map and ends the handling here, so the
                            // price, payment and tariff updates below are skipped for this reply.
                            // Status 7 is excluded.
                            if (preferences.isSuggestPlace() && view.orderModel.getStatusId().intValue() != 7) {
                                applySgLocation(placeDetails);
                                return;
                            }
                            if (placeDetailsModel.getRate() != null) {
                                // The base price is shown only on the idle screen with no
                                // destination. Once a destination exists, calcRate supplies the
                                // price.
                                if (orderState == stateCreated && orderData.addressToLoc == null) {
                                    view.setPrice(String.format(TextFormatter.formatPattern(placeDetailsModel.getRate().getFormat()), placeDetailsModel.getRate().getPrice()), placeDetailsModel.getRate().getMarkup_k());
                                }
                                // The draft's rate fields change only when the looked-up point
                                // differs from the stored pickup. The price is kept while
                                // view.keepCurrentPrice is set.
                                if (orderData != null && point != null && orderData.getAddressFromLoc() != null && !orderData.getAddressFromLoc().equals(point)) {
                                    if (!view.keepCurrentPrice) {
                                        orderData.price = placeDetailsModel.getRate().getPrice();
                                        view.keepCurrentPrice = false;
                                    }

                                    orderData.priceFormat = placeDetailsModel.getRate().getFormat();
                                    orderData.markup_format = placeDetailsModel.getRate().getMarkup_format();
                                    orderData.markup_k = placeDetailsModel.getRate().getMarkup_k();
                                    orderData.tariffText = placeDetailsModel.getRate().getDetail();
                                    orderData.trf = placeDetailsModel.getRate().getTrf();
                                }
                                view.setPaymentMethods(null);
                                if (placeDetailsModel.getPayment_method() != null && view.orderModel.getStatusId().intValue() != 3 && view.orderModel.getStatusId().intValue() != 7) {
                                    // Every active method is applied in turn, so the last active
                                    // one in the list ends up in the draft. No methods are offered
                                    // during statuses 3 and 7.
                                    for (PaymentMethod method : placeDetailsModel.getPayment_method()) {
                                        if (method.getIsactive()) {
                                            orderData.paymentMethod = method;
                                            view.showPaymentMethod(method);
                                        }
                                    }
                                    view.setPaymentMethods(placeDetailsModel.getPayment_method());
                                } else {
                                    view.setPaymentMethods(null);
                                }
                            }
                            if (placeDetailsModel.getTariffs() != null && placeDetailsModel.getTariffs().size() > 0) {
                                view.showTariffsList();
                                tariffs = placeDetailsModel.getTariffs();

                                subTariffsAvailable = hasAnySubTariffs();

                                // The stored tariff position is clamped to the last index. For
                                // example, position 4 with 3 tariffs becomes 2.
                                Integer selectedRatePos = getSelectedTariffPosition();
                                if (selectedRatePos.intValue() > placeDetailsModel.getTariffs().size() - 1) {
                                    selectedRatePos = placeDetailsModel.getTariffs().size() - 1;
                                }
                                // A location-driven reload always rebuilds the adapter. Any other
                                // reload rebuilds it only in stateCreated or stateAssigned.
                                if (fromLocation) {
                                    tariffAdapter = new TariffAdapter(placeDetailsModel.getTariffs(), selectedRatePos, CallTaxiPresenter.this, PicassoProvider.getInstance(context).client);
                                    view.setTariffAdapter(tariffAdapter);
                                    applyTariff(placeDetailsModel.getTariffs().get(selectedRatePos));
                                } else {
                                    if (orderState == stateCreated) {
                                        tariffAdapter = new TariffAdapter(placeDetailsModel.getTariffs(), selectedRatePos, CallTaxiPresenter.this, PicassoProvider.getInstance(context).client);
                                        view.setTariffAdapter(tariffAdapter);

                                        if (selectedRatePos.intValue() < placeDetailsModel.getTariffs().size()) {
                                            applyTariff(placeDetailsModel.getTariffs().get(selectedRatePos));
                                        } else if (placeDetailsModel.getTariffs().size() > 0 && selectedRatePos.intValue() == placeDetailsModel.getTariffs().size()) {
                                            applyTariff(placeDetailsModel.getTariffs().get(selectedRatePos.intValue() - 1));
                                        }
                                    } else if (orderState == stateAssigned) {
                                        tariffAdapter = new TariffAdapter(placeDetailsModel.getTariffs(), selectedRatePos, CallTaxiPresenter.this, PicassoProvider.getInstance(context).client);
                                        view.setTariffAdapter(tariffAdapter);

                                        if (view.isTariffPanelOpen()) {
                                            view.setModeSearching(true, false);
                                        }
                                        if (getSelectedTariffPosition().intValue() < placeDetailsModel.getTariffs().size() && getSelectedTariffPosition().intValue() < placeDetailsModel.getTariffs().size()) {
                                            applyTariff(placeDetailsModel.getTariffs().get(getSelectedTariffPosition()));
                                        }
                                    }
                                }
                            } else {
                                view.showTariffError(placeDetailsModel.getTariff_text());
                            }

                            // Overrides the trf set above, using "default" when the reply has no
                            // rate or no trf.
                            orderData.trf = placeDetailsModel.getRate() != null && placeDetailsModel.getRate().getTrf() != null ? placeDetailsModel.getRate().getTrf() : "default";
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                // Retries the same point up to 3 times, passing whatever handler is newest at that
                // moment. Counter trace: 0→1 retry, 1→2 retry, 2→3 retry, then at 3 an error is
                // shown (a toast in stateCreated, a dialog in stateAssigned), the server is
                // switched and the counter resets.
                if (placeCounter.get() < 3) {
                    placeCounter.set(placeCounter.get() + 1);
                    ApiClient.sendLocationGuess(context, null, null, null, point.getLatitude(), point.getLongitude(), isAddrPathGuess, true, placeDetailsHandler);
                } else {
                    if (orderState == stateCreated) {
                        ToastUtils.showToast(context.getString(R.string.error_network_conn));
                    } else if (orderState == stateAssigned) {
                        DialogHelper.showOkAlert(context.getString(R.string.error_network_conn), null, context);
                    }
                    ServerUrls.switchServer();
                    view.pinAnimator.handleState(false, orderState);
                    placeCounter.set(0);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The address loading indicator clears after both success and failure.
                view.setAddressLoading(false);
            }
        };

        if (point != null) {
            // A NaN or (0, 0) point is sent as 0, 0 rather than skipped.
            if (Double.isNaN(point.getLatitude()) || Double.isNaN(point.getLongitude()) || (point.getLatitude() == 0.0 && point.getLongitude() == 0.0)) {
                ApiClient.sendLocationGuess(context, null, null, null, 0.0, 0.0, isAddrPathGuess, true, placeDetailsHandler);
            } else {
                ApiClient.sendLocationGuess(context, null, null, null, point.getLatitude(), point.getLongitude(), isAddrPathGuess, true, placeDetailsHandler);
            }
        }
        view.pinAnimator.handleState(false, orderState);
    }

    /**
     * Estimates the price for the current waypoints. all=true uses the draft (from, stops, to),
     * and all=false uses view.orderModel. forceRequest bypasses the 500 ms throttle.
     */
    public void calcRate(boolean all, boolean forceRequest, boolean forceAutoTypeID) {
        if (!forceRequest) {
            // Every dropped call also moves the stamp. Calls at 0, 300, 600 and 900 ms send only
            // the first, because each later one is within 500 ms of the one before it. A pause
            // longer than 500 ms is needed before another request goes out.
            if (System.currentTimeMillis() - lastRateTime <= routeDelayMs) {
                lastRateTime = System.currentTimeMillis();
                return;
            }
            lastRateTime = System.currentTimeMillis();
        }

        List<GeoPoint> wp = new ArrayList<>();
        PreferenceStore preferenceStore = new PreferenceStore(this.view.context);
        if (all) {
            GeoPoint fromPos = this.orderData.addressFromLoc;
            // With no draft pickup, the tracker's fix is used, then the stored coordinates. If
            // neither exists, fromPos stays null and is still added as the first waypoint.
            if (fromPos == null) {
                EstimatedLocation myLocation = null;
                if (locationProvider != null) {
                    myLocation = locationProvider.getBestLocation();
                }
                try {
                    if (myLocation != null) {
                        fromPos = new GeoPoint(myLocation.latitude(), myLocation.longitude());
                    } else if (preferenceStore.getLatitude() != null && preferenceStore.getLongitude() != null) {
                        fromPos = new GeoPoint(preferenceStore.getLatitude().doubleValue(), preferenceStore.getLongitude().doubleValue());
                    }
                } catch (Exception error) {
                }
            }
            wp.add(fromPos);

            view.setPriceProgress(View.VISIBLE, View.INVISIBLE);
            if (orderData.getNextAddressesList().size() != 0) {
                for (MapMarker item : orderData.getNextAddressesList()) {
                    if (item.getPoint() != null) {
                        wp.add(item.getPoint());
                    }
                }
            }

            GeoPoint toPos = this.orderData.addressToLoc;
            if (toPos != null) {
                wp.add(toPos);
            }
        } else {
            PassengerLogikModel order = view.orderModel;
            if (order.getLocation() != null) {
                wp.add(order.getLocation());
            }
            if (order.getIntermediatepos() != null && order.getIntermediatepos().size() != 0) {
                for (MapMarker item : order.getIntermediatepos()) {
                    if (item.getPoint() != null) {
                        wp.add(item.getPoint());
                    }
                }
            }
            if (order.getTolocaton() != null) {
                wp.add(order.getTolocaton());
            }
        }
        // Order ids are synced to the selected tariff and sub-tariff before the request, so the
        // estimate matches the selection.
        syncOrderTypes();
        ApiClient.sendWaypointsEstimate(null, null, null, null, wp, this.orderData.autoTypeID, this.orderData.orderTypeId, this.orderData.autoClassId, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (responseString != null) {
                    boolean auctionDefault = false;
                    CalcRateModel calcRate;
                    try {
                        calcRate = new Gson().fromJson(responseString, CalcRateModel.class);
                    } catch (Exception e) {
                        ErrorReporter.reportError(e);
                        calcRate = null;
                    }
                    if (calcRate != null) {
                        orderData.trf = calcRate.getTrf() != null ? calcRate.getTrf() : "default";
                    }

                    view.setPriceProgress(View.GONE, View.VISIBLE);

                    // The rest of the reply is applied only while the order form is open.
                    if (calcRate != null && orderState == stateAssigned) {
                        if (subTariffAdapter == null) {
                            initSubTariffs(false);
                        }

                        int selectedPos = getSelectedTariffPosition();
                        int selectedSubTariffPosition = subTariffAdapter.findPositionById(preferences.getLastSelectedSubTarriff());
                        Integer risedTariffID = calcRate.getChange_tariff_id();
                        Integer risedSubTariffID = calcRate.getChange_subtariff_id();

                        // The server may name a different tariff or sub-tariff to use. The
                        // selection moves to it, and onTariffSelected is called without forcing
                        // ids, which requests a fresh forced estimate.
                        if (risedTariffID != null && risedTariffID.intValue() > 0 && (selectedPos != tariffAdapter.findTariffIndexById(risedTariffID.intValue())
                                || (risedSubTariffID != null && selectedSubTariffPosition != subTariffAdapter.findPositionById(risedSubTariffID.intValue()).intValue()))) {
                            // The id is stored before getSelectedTariffPosition is called, so
                            // newPos is the index of the tariff the server named.
                            preferences.setLastSelectedRate(risedTariffID);
                            int newPos = getSelectedTariffPosition();

                            tariffAdapter.getTariffs().get(selectedPos).setSelected(false);
                            tariffAdapter.getTariffs().get(newPos).setSelected(true);

                            tariffAdapter.notifyDataSetChanged();
                            if (risedSubTariffID != null && risedSubTariffID.intValue() > 0) {
                                preferences.setLastSelectedSubTarriff(risedSubTariffID);

                                if (subTariffAdapter.findPositionById(risedSubTariffID) != null && subTariffAdapter.findPositionById(risedSubTariffID).intValue() >= 0
                                        && subTariffAdapter.findPositionById(risedSubTariffID).intValue() < subTariffAdapter.getSubTariffs().size()) {
                                    orderData.orderTypeId = subTariffAdapter.getSubTariffs().get(subTariffAdapter.findPositionById(risedSubTariffID)).getOrdertypeid();
                                }
                            }
                            Log.d("TEST", "caclRate,setSelected: " + risedTariffID + ":" + risedSubTariffID);
                            onTariffSelected(tariffAdapter.getTariffs().get(newPos), newPos, false, false);
                        }

                        // Price, auction flag and order fields are taken only from a reply that
                        // asks for no tariff change.
                        if ((risedTariffID == null || risedTariffID.intValue() == 0) && (risedSubTariffID == null || risedSubTariffID.intValue() == 0)) {
                            view.setPrice(String.format(TextFormatter.formatRatePattern(calcRate.getFormat()), calcRate.getPrice()), calcRate.getMarkup_k());

                            orderData.isAuction = calcRate.getAuction() != null ? calcRate.getAuction().booleanValue() : auctionDefault;
                            orderData.price = calcRate.getPrice();
                            orderData.priceFormat = calcRate.getFormat();
                            orderData.tariffText = calcRate.getDetail();
                            orderData.orderTypeId = calcRate.getOrdertypeid();
                            orderData.markup_k = calcRate.getMarkup_k();
                            orderData.markup_format = calcRate.getMarkup_format();
                            orderData.trf = calcRate.getTrf();
                            if (orderData != null) {
                                view.setOrderButton(orderData.isAuction, calcRate.getButton_text());
                            }
                        }

                        // Shown once: for an auction with order type 2, before the intercity flag
                        // has been set. Its action reports "tb_car" to the map controller.
                        if (orderData != null && orderData.isAuction && orderData.orderTypeId.intValue() == 2 && !preferences.isMeetIntercitySshowed()) {
                            DialogHelper.showMeetIntercityDialog(new DialogHelper.ActionCallback() {
                                @Override
                                public void onAction() {
                                    view.mapController.onError("tb_car");
                                }
                            }, view.getContext());
                            preferences.setMeetIntercitySshowed(true);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                ServerUrls.switchServer();
            }
        });

        // Runs right away, before the estimate reply has arrived.
        view.updateOrderButton();
    }

    /**
     * Ignores moves within markerDelayMs of the last one it handled. With no route, an empty
     * address and no stops, it schedules a single refreshCurrentLocation 250 ms after the last
     * move.
     */
    void onMapMoved() {
        if (lastPollTime == null) {
            lastPollTime = System.currentTimeMillis();
        }
        if (System.currentTimeMillis() - lastPollTime <= markerDelayMs) {
            return;
        }
        lastPollTime = System.currentTimeMillis();
        view.pinAnimator.startPinAnimation(false, orderState);
        if (!view.isRouteShown() && (orderState == stateCreated || orderState == stateAssigned)) {
            if (view.isAddressEmpty() && view.nextAddressesLayout.getChildCount() == 0) {
                Log.d(tag, "getNExtaAddress");
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(() -> refreshCurrentLocation(), 250);
            }
        }
        if (orderState == stateCreated) {
            view.collapseIdlePanel();
            view.hideAddressSuggestions();
        } else if (orderState == stateAssigned) {
            view.collapseOrderPanel();
        }
    }

    /**
     * Asks the urgency question from the server order. Confirming sends the urgency request.
     */
    public void showUrgentDialog() {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);
        final androidx.appcompat.app.AlertDialog materialDialog = alertDialogBuilder.create();
        materialDialog.setCancelable(true);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.twobutton_alert_dialog, null);
        materialDialog.setView(dialogView);
        TextView textView = (TextView) dialogView.findViewById(R.id.textView);
        textView.setText(view.orderModel.getUrg_quest());
        LinearLayout linearLayout = (LinearLayout) dialogView.findViewById(R.id.close);
        linearLayout.setOnClickListener(v -> onUrgentCloseClick(materialDialog, v));
        Button button = (Button) dialogView
                .findViewById(R.id.urgentOk);
        button.setOnClickListener(v -> onUrgentConfirmClick(materialDialog, v));
        materialDialog.show();
    }

    /**
     * Shallow copy: a new list holding the same sub-tariff objects. Null input gives an empty
     * list.
     */
    public ArrayList<PlaceDetailsModel.Sub_tariffs> copySubTariffs(ArrayList<PlaceDetailsModel.Sub_tariffs> input) {
        ArrayList<PlaceDetailsModel.Sub_tariffs> result = new ArrayList<PlaceDetailsModel.Sub_tariffs>();
        if (input != null) {
            result.addAll(input);
        }
        return result;
    }

    public PlaceDetailsModel.Sub_tariffs getSelectedSubTariff() {
        if (hasSubTariffs() && subTariffAdapter != null && subTariffAdapter.getSelectedSubTariff() != null) {
            return subTariffAdapter.getSelectedSubTariff();
        }
        return null;
    }

    /**
     * The track polyline is built only for non-auction orders with quanetro positions. Auctions,
     * and orders without a quanetro, get an empty polyline.
     */
    public void showQuanetroResult() {
        // Every path ends in updateBottomPanel, using the positions in their stored order.
        boolean isAuction = view.orderModel.getIsauction();
        ArrayList<GeoPoint> polyline = new ArrayList<>();
        Taksometr taksometr = null;
        try {
            if (view.orderModel.getTaksometr() != null) {
                taksometr = view.orderModel.getTaksometr();
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e, "Error order done");
        }
        if (taksometr != null && !isAuction) {
            if (taksometr.getPositions() != null && taksometr.getPositions().size() > 0) {
                for (Taksometr.SimpleLatLon c : taksometr.getPositions()) {
                    polyline.add(new GeoPoint(c.getLatitude().doubleValue(), c.getLongitude().doubleValue()));
                }
            }

            try {
                view.updateBottomPanel(polyline, taksometr, isAuction);
            } catch (Exception e) {
                ErrorReporter.reportError(e);
            }
        } else {
            if (isAuction) {
                try {
                    view.updateBottomPanel(polyline, taksometr, isAuction);
                } catch (Exception e) {
                    ErrorReporter.reportError(e);
                }
            }
            if (taksometr == null) {
                view.updateBottomPanel(polyline, taksometr, isAuction);
            }
        }
    }

    /**
     * Returns 0 when there is no selected sub-tariff or its order type is null or 0.
     */
    public int getSubTariffOrderType() {
        if (hasSubTariffs() && getSelectedSubTariff() != null) {
            PlaceDetailsModel.Sub_tariffs selectedSubTariff = getSelectedSubTariff();
            if (selectedSubTariff.getOrdertypeid() != null && selectedSubTariff.getOrdertypeid().intValue() != 0) {
                return selectedSubTariff.getOrdertypeid();
            }
        }
        return 0;
    }

    public int getOrderTypeId() {
        if (tariffAdapter != null && tariffAdapter.getSelectedTariff() != null) {
            return tariffAdapter.getSelectedTariff().getOrdertypeid();
        }
        return 0;
    }

    /**
     * Sub-tariffs of the tariff at the stored selected position. Returns null when there are no
     * tariffs or the position is out of range.
     */
    public ArrayList<PlaceDetailsModel.Sub_tariffs> getSubTariffs() {
        if (tariffs != null && getSelectedTariffPosition().intValue() < tariffs.size() && tariffs.size() > 0) {
            return tariffs.get(getSelectedTariffPosition()).getSub_tariffs();
        }
        return null;
    }

    /**
     * Opens the card-payment dialog, prefilled with the amount still due. The base amount is the
     * driver's last reported amount, then the backup quanetro sum. For auctions it is the
     * accepted price or the stored fee.
     */
    public void showPaymentDialog() {
        PreferenceStore preferenceStore = new PreferenceStore(view.getContext());
        Float amountPaid = view.orderModel.getLastCardPySum();
        double orderPrice = driverAmount == null ? preferenceStore.getBackupQuanetroPay().floatValue() : driverAmount.doubleValue();

        boolean isAuction = view.orderModel.getIsauction();
        if (isAuction) {
            if (auctionPrice != null) {
                orderPrice = auctionPrice - 0.0;
            } else if (preferenceStore.getAcceptedFee() != null) {
                orderPrice = preferenceStore.getAcceptedFee().floatValue();
            }
        }
        // Amount due is the base price minus what has been paid, floored at 0. Order types 6 and 7
        // use the driver's fee instead. For example, driverAmount 1500 with 500 paid shows 1000,
        // formatted for ru-RU with grouping spaces, which payWithSum removes again.
        Double mFullPrice = orderPrice - amountPaid.floatValue();
        Format format = NumberFormat.getInstance(new Locale("ru", "RU"));

        DialogHelper.StringCallback stringCallback = sum -> payWithSum(preferenceStore, sum);
        Double fullPrice;

        if (view.orderModel != null) {
            if (view.orderModel.getOrderTypeId().intValue() != 6 && view.orderModel.getOrderTypeId().intValue() != 7) {
                fullPrice = mFullPrice.doubleValue() > 0.0 ? mFullPrice.doubleValue() : 0.0;
            } else {
                fullPrice = view.orderModel.getDriver().getFee();
            }
        } else {
            fullPrice = mFullPrice.doubleValue() > 0.0 ? mFullPrice.doubleValue() : 0.0;
        }

        DialogHelper.showEditTextDialog(R.layout.twobutton_alert_dialog, view.getString(R.string.оплатить), view.getString(R.string.close), view.getString(R.string.enter_payment_sum), stringCallback, view.getContext(), format.format(fullPrice));
    }

    @Override
    public void onTariffSelected(PlaceDetailsModel.PlaceDetailsTariffs rate, int position, boolean isAddress, boolean forceRate) {
        int orderTypeId = rate.getOrdertypeid();
        int AutoClassId = rate.getAutoclassid();
        int id = rate.getId();
        if (!isAddress) {
            String key = rate.getAutoclassid().toString() + rate.getAutotypeid().toString() + rate.getOrdertypeid().toString();

            Map<String, Boolean> infoRules = preferences.getInfoShownRates();
            if (rate.getDesc_tariff() != null && !rate.getDesc_tariff().isEmpty()) {
                Log.d("TEST", "rate.getDesc_tariff(): " + rate.getDesc_tariff());
                MessageDialog.Builder dialogBuilder = new MessageDialog.Builder();

                dialogBuilder.setLayoutId(R.layout.onebutton_alert_dialog).setOkText(view.getString(R.string.close))
                        .setMessage(rate.getDesc_tariff()).setContext(view.getContext());
                if (!rate.getDesc_tariff().isEmpty() && (infoRules == null || !infoRules.containsKey(key) || !infoRules.get(key).booleanValue())) {
                    dialogBuilder.build().show();
                    if (infoRules == null) {
                        infoRules = new HashMap<>();
                    }
                    infoRules.put(key, true);
                    preferences.setInfoShownRates(infoRules);
                } else if (!rate.getDesc_tariff().isEmpty() && id == preferences.getLastSelectedRate()) {
                    dialogBuilder.build().show();
                }
            }

            preferences.setLastSelectedRate(id);
            view.setModeSearching(true, true);
            if (Objects.nonNull(rate.getRoute_to())) view.mapController.onError(rate.getRoute_to());
        }
        view.setTariffChanged(true);
        // forceRate copies the tariff's ids into the draft before the forced estimate.
        if (forceRate) {
            applySelectedTariff(rate.getAutotypeid(), orderTypeId, AutoClassId, id, rate.getDesc_title());
        }
        Log.d("TEST", "setSelected,getCalcRate");
        calcRate(true, true, true);
    }

    /**
     * Requests and draws the route. all=true uses the draft points, and all=false uses
     * view.orderModel. One point clears the route.
     */
    public void updateRouteOnMap(boolean all, boolean forceRoute) {
        view.setInfoTextVisibility(View.GONE);
        List<IGeoPoint> listPositions = new ArrayList<>();

        // The route reply is a list of lat/lng points, parsed with the NearDriversModel type and
        // filtered by toMapPoints.
        ResultCallback<JsonArray> resultCallback = new ResultCallback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                if (response.code() == 200 && response.body() != null) {
                    List<NearDriversModel> data;
                    try {
                        data = new Gson().fromJson(response.body().getAsJsonArray(), new TypeToken<List<NearDriversModel>>() {
                        }.getType());
                    } catch (Exception e) {
                        ErrorReporter.reportError(e, response.errorBody());
                        data = null;
                    }
                    // With forceRoute, the marker of the last stop index is removed before the
                    // route is drawn again.
                    if (orderData.getNextAddressesList().size() >= 0 && forceRoute) {
                        view.mapView.removeMarker("CLIENT_INTERIM_MARKER_ID" + (orderData.getNextAddressesList().size() - 1));
                    }
                    if (data != null) {
                        ArrayList<MapMarker> intermediatorMarkerLatLon = new ArrayList<>();

                        // Stop markers come from the draft for all=true. Otherwise they come from
                        // the server order's stops, falling back to the draft's stops.
                        if (all) {
                            intermediatorMarkerLatLon = orderData.getNextAddressesList();
                        } else if (view.orderModel.getIntermediatepos() != null) {
                            intermediatorMarkerLatLon = (ArrayList<MapMarker>) view.orderModel.getIntermediatepos();
                        } else if (orderData.getNextAddressesList() != null && orderData.getNextAddressesList().size() != 0) {
                            intermediatorMarkerLatLon = orderData.getNextAddressesList();
                        }
                        // The same decoded route points feed both the map and routePoints,
                        // which zoomToRoute uses.
                        view.mapView.drawRoute(toMapPoints(data), intermediatorMarkerLatLon, view.getRouteInfoView(), forceRoute);
                        setPoints(toMapPoints(data));
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                FailureReporter.report(this, call, t);
            }
        };

        if (all) {
            listPositions.add(orderData.addressFromLoc);
            if (orderData.getNextAddressesList().size() != 0) {
                for (MapMarker item : orderData.getNextAddressesList()) {
                    if (item.getPoint() != null) {
                        listPositions.add(item.getPoint());
                    }
                }
            }

            if (orderData.addressToLoc != null) {
                listPositions.add(orderData.addressToLoc);
            }
        } else {
            PassengerLogikModel order = view.orderModel;
            if (order.getLocation() != null) {
                listPositions.add(order.getLocation());
            }
            if (order.getIntermediatepos() != null && order.getIntermediatepos().size() != 0) {
                for (MapMarker item : order.getIntermediatepos()) {
                    if (item.getPoint() != null) {
                        listPositions.add(item.getPoint());
                    }
                }
            }
            if (order.getTolocaton() != null) {
                listPositions.add(order.getTolocaton());
            }
        }

        // A single point clears the route and points and, on the idle screen, shows the
        // pickup-only state. Any other count, including zero, shows the route state.
        if (listPositions.size() == 1 && listPositions.get(0) != null) {
            view.clearRouteViews();
            if (this.orderState == stateCreated) {
                view.showFromOnlyState();
            }
            view.hideRouteInfo();
            clearPoints();
        } else {
            view.showRouteInfo();
            view.showRouteState();
        }

        // Routes are requested for 2 to 5 points. More than 5 points, or a null first point, sends
        // no request.
        if (listPositions.size() == 2 && listPositions.get(0) != null) {
            apiService.getRouteTwoPoints(listPositions.get(0).getLatitude(), listPositions.get(0).getLongitude(), listPositions.get(1).getLatitude(), listPositions.get(1).getLongitude()).enqueue(resultCallback);
        } else if (listPositions.size() == 3 && listPositions.get(0) != null) {
            apiService.getRouteThreePoints(listPositions.get(0).getLatitude(), listPositions.get(0).getLongitude(), listPositions.get(1).getLatitude(), listPositions.get(1).getLongitude(), listPositions.get(2).getLatitude(), listPositions.get(2).getLongitude()).enqueue(resultCallback);
        } else if (listPositions.size() == 4 && listPositions.get(0) != null) {
            apiService.getRouteFourPoints(listPositions.get(0).getLatitude(), listPositions.get(0).getLongitude(), listPositions.get(1).getLatitude(), listPositions.get(1).getLongitude(), listPositions.get(2).getLatitude(), listPositions.get(2).getLongitude(), listPositions.get(3).getLatitude(), listPositions.get(3).getLongitude()).enqueue(resultCallback);
        } else if (listPositions.size() == 5 && listPositions.get(0) != null) {
            apiService.getRouteFivePoints(listPositions.get(0).getLatitude(), listPositions.get(0).getLongitude(), listPositions.get(1).getLatitude(), listPositions.get(1).getLongitude(), listPositions.get(2).getLatitude(), listPositions.get(2).getLongitude(), listPositions.get(3).getLatitude(), listPositions.get(3).getLongitude(), listPositions.get(4).getLatitude(), listPositions.get(4).getLongitude()).enqueue(resultCallback);
        }
    }

    /**
     * Copies the driver's first phone number to the clipboard; no call is placed.
     */
    void callDriver() {
        if (view.orderModel.getDriver() != null && view.orderModel.getDriver().getPhones() != null && view.orderModel.getDriver().getPhones().size() > 0) {
            ClipboardUtils.copyText(view.orderModel.getDriver().getPhones().get(0));
        }
    }

    /**
     * Null points are dropped. Order type 6 opens the passenger form and type 7 the package form,
     * whether the type comes from the tariff or its sub-tariff. Other types open nothing.
     */
    public void proceedWithRoute(Boolean response, CheckRouteTaxiDetailsModel checkRouteDetails, OrderData orderData, String addressFromText, List<IGeoPoint> nextAddresses, String phoneNumber, String warnForm) {
        if (response && checkRouteDetails != null) {
            ArrayList<IGeoPoint> nextAddressesBuff = new ArrayList<>();
            if (nextAddresses.size() != 0) {
                for (IGeoPoint p : nextAddresses) {
                    if (p != null) {
                        nextAddressesBuff.add(p);
                    }
                }
            }
            int orderTypeid = tariffAdapter.getSelectedTariff().getOrdertypeid();
            int subTariffOrderType = getSubTariffOrderType();

            if (orderTypeid != 6 && subTariffOrderType != 6) {
                if (orderTypeid == 7 || subTariffOrderType == 7) {
                    openCreateRequestPanel(checkRouteDetails, orderData, addressFromText, nextAddressesBuff, phoneNumber, warnForm, true);
                }
            } else {
                openCreateRequestPanel(checkRouteDetails, orderData, addressFromText, nextAddressesBuff, phoneNumber, warnForm, false);
            }
        }
    }

    void recreateOrder() {
        if (pendingOrderId != 0) {
            recreateOrderRequest(pendingOrderId);
        }
    }

    public void saveOrderData() {
        new PreferenceStore(view.getContext()).setOrderData(orderData);
    }

    /**
     * The progress indicator is shown unless the method is a card with no card number. A SUCCESS
     * reply with text opens that path on the server as the add-card page. A SUCCESS reply with
     * empty text reloads the payment methods at the pickup.
     */
    public void selectPaymentMethod(PaymentMethod method) {
        if (!method.getType().contains("card") || !method.getCard_number().isEmpty()) {
            view.showPaymentProgress();
        }
        apiService.setPaymentType(method.getType()).enqueue(new ResultCallback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                if (response == null) {
                    return;
                }
                ResponseModel responseModel = response.body();

                if (responseModel != null && responseModel.code.equals("SUCCESS") && !responseModel.text.isEmpty()) {
                    Intent intent = new Intent(view.getContext(), WebViewActivity.class);
                    intent.putExtra("url", ServerUrls.baseUrl + responseModel.text);
                    intent.putExtra("title", view.getString(R.string.add_card));
                    view.startActivity(intent);
                } else if (responseModel != null && responseModel.code.equals("SUCCESS") && responseModel.text.isEmpty()) {
                    try {
                        if (!Objects.isNull(orderData.getAddressFromLoc().getLatitude())
                                && !Objects.isNull(orderData.getAddressFromLoc().getLongitude())) {
                            locationProvider.getBestLocation();
                            loadPaymentMethods(orderData.getAddressFromLoc().getLatitude(), orderData.getAddressFromLoc().getLongitude());
                        }
                    } catch (Exception error) {
                        Log.d("exampletaxi_ex_log", error.toString());
                        loadPaymentMethods(orderData.getAddressFromLoc().getLatitude(), orderData.getAddressFromLoc().getLongitude());
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                FailureReporter.report(this, call, t);
            }
        });
    }

    /**
     * The reply body is read as a map, and its "text" entry is shown before the block icon is
     * hidden.
     */
    public void unblockDriver() {
        retrofit.create(ApiService.class).unblock(blackListId).enqueue(new ResultCallback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.code() == 200 && response.body() != null) {
                    view.showMessageDialog(((LinkedTreeMap) response.body()).get("text").toString());
                    view.mBlackListImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                FailureReporter.report(this, call, t);
            }
        });
    }

    /**
     * Works on a copy, dropping stops with no point or with a label of "" or " ". The remaining
     * labels are joined with " - ": [A, B, C] gives "A - B - C", a single stop gives "A", and no
     * stops give "".
     */
    public String joinAddresses(ArrayList<MapMarker> fromAddresses) {
        String str = "";

        ArrayList<MapMarker> toAddresses = new ArrayList<>(fromAddresses);
        for (int i = 0; i < toAddresses.size(); i++) {
            if (toAddresses.get(i).getPoint() == null || toAddresses.get(i).getLabel().equals("") | toAddresses.get(i).getLabel().equals(" ")) {
                toAddresses.remove(i);
                i--;
            }
        }

        for (int si = 0; si < toAddresses.size(); si++) {
            if (toAddresses.get(si).getLabel() != "") {
                if ((toAddresses.size() - 1) == 0) {
                    str = str + toAddresses.get(si).getLabel();
                } else if ((toAddresses.size() - 1) == si) {
                    str = str + toAddresses.get(si).getLabel();
                } else {
                    str = str + toAddresses.get(si).getLabel() + " - ";
                }
            }
        }
        return str;
    }

    /**
     * At most three stop fields: with two present, a third is added and the add button is hidden.
     * With three or more, nothing happens.
     */
    void addNextAddressField() {
        if (view.nextAddressesLayout.getChildCount() == 2) {
            view.addIntermediatePoint();
            view.addNextAddressLayout.setVisibility(View.GONE);
        } else if (view.nextAddressesLayout.getChildCount() < 2) {
            view.addIntermediatePoint();
        }
    }

    public int getOrderId() {
        return view.orderModel.getOrderId() != null ? view.orderModel.getOrderId().intValue() : 0;
    }

    /**
     * The order id comes from the server model, or from the stored active order when it is 0 or
     * null, in which case it is copied into the model. With no id the problem is reported and the
     * status is reapplied instead of sending a rating.
     */
    void submitScore(Integer status, String wishOrCommentedString, List<String> tags, boolean updateAfter) {
        if (view.orderModel == null) {
            ErrorReporter.reportError(new Exception("Опять нет fragment.currentOrderId при scoreOrder"));
            applyOrderStatus(true);
            return;
        }
        int mCurrentOrderId = 0;
        PassengerLogikModel order = preferences.getActiveOrder();

        if (view.orderModel != null) {
            if (view.orderModel.getOrderId() != null) {
                if (view.orderModel.getOrderId().intValue() != 0) {
                    mCurrentOrderId = view.orderModel.getOrderId();
                } else if (order != null && order.getOrderId() != null) {
                    view.orderModel.setOrderId(order.getOrderId());
                    mCurrentOrderId = order.getOrderId();
                }
            } else if (order != null && order.getOrderId() != null) {
                view.orderModel.setOrderId(order.getOrderId());
                mCurrentOrderId = order.getOrderId();
            }
        } else if (order != null && order.getOrderId() != null) {
            view.orderModel.setOrderId(order.getOrderId());
            mCurrentOrderId = order.getOrderId();
        }

        if (mCurrentOrderId == 0) {
            ErrorReporter.reportError(new Exception("2 Опять нет fragment.currentOrderId при scoreOrder"));
            applyOrderStatus(true);
            return;
        }

        ApiClient.sendOrderRating(context, false,
                context.getString(R.string.loading___), context.getString(R.string.please_wait), mCurrentOrderId, status, wishOrCommentedString, tags, updateAfter, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String inputData) {
                        ResponseModel response;
                        try {
                            response = new Gson().fromJson(inputData, ResponseModel.class);
                        } catch (Exception e) {
                            ErrorReporter.reportError(e, inputData);
                            response = null;
                        }

                        if (response != null) {
                            switch (response.getCode()) {
                                case "SUCCESS":
                                    view.onOrderRated(updateAfter);

                                    ToastUtils.showToast(response.getText());

                                    final androidx.appcompat.app.AlertDialog materialDialog = new androidx.appcompat.app.AlertDialog.Builder(context).create();
                                    View dialogView = LayoutInflater.from(context).inflate(R.layout.standart_alert_dialog, null);
                                    materialDialog.setView(dialogView);
                                    TextView textView = (TextView) dialogView.findViewById(R.id.textView);

                                    textView.setText(context.getResources().getString(R.string.thx_for_score));
                                    Button button = (Button) dialogView
                                            .findViewById(R.id.close);
                                    button.setOnClickListener(v -> dismissThanksDialog(materialDialog, v));
                                    // The thanks dialog appears only while the fragment is
                                    // resumed, but the toast and onOrderRated run in every case.
                                    if (view.isResumed()) {
                                        materialDialog.show();
                                    }
                                    break;
                                case "ERROR":
                                    ToastUtils.showToast(response.getText());
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String inputData,
                                          Throwable throwable) {
                        ToastUtils.showToast(ValtavanApplication.getContext().getString(R.string.error_try_later));
                        ServerUrls.switchServer();
                    }

                    private static void dismissThanksDialog(androidx.appcompat.app.AlertDialog materialDialog, View v) {
                        materialDialog.dismiss();
                    }
                });
    }

    /**
     * The adapter is always rebuilt from a copy of the current sub-tariffs. It is shown only when
     * there are sub-tariffs; otherwise the bottom panel is hidden.
     */
    public void initSubTariffs(boolean isInit) {
        subTariffAdapter = new SubTariffAdapter(copySubTariffs(getSubTariffs()), this);
        if (hasSubTariffs() && subTariffAdapter != null) {
            view.setSubTariffAdapter(subTariffAdapter, isInit);
            return;
        }
        view.hideBottomPanel();
    }

    /**
     * Looks up the stored tariff id in the adapter, then in the raw list, and falls back to 0.
     */
    public Integer getSelectedTariffPosition() {
        if (tariffAdapter != null) {
            return tariffAdapter.findTariffIndexById(preferences.getLastSelectedRate());
        }
        if (tariffs != null) {
            return indexOfTariff(preferences.getLastSelectedRate());
        }
        return 0;
    }

    /**
     * Restores the stored sub-tariff when its id is above 0 and found. Otherwise position 1 is
     * selected.
     */
    public void restoreSubTariffSelection() {
        int lastSelectedSubTariff = preferences.getLastSelectedSubTarriff();
        int sub_rate_id_pos = subTariffAdapter.findPositionById(lastSelectedSubTariff);

        if (lastSelectedSubTariff > 0 && sub_rate_id_pos >= 0) {
            subTariffAdapter.setSelectedPosition(sub_rate_id_pos);
        } else {
            subTariffAdapter.setSelectedPosition(1);
        }
    }

    void applySelectedTariff(Integer autoTypeID, Integer orderTypeId, Integer freeAutoClassId, Integer id, String descTitle) {
        orderData.autoTypeID = autoTypeID;
        orderData.orderTypeId = orderTypeId;
        orderData.autoClassId = freeAutoClassId;
        orderData.tempTarrifId = id;
        view.setAddressHint(descTitle);
        view.updateOrderButton();
    }

    /**
     * Index of the first tariff with this id, or 0 when none matches.
     */
    public Integer indexOfTariff(Integer rateID) {
        Integer index = 0;
        for (int i = 0; i < tariffs.size(); i++) {
            if (Objects.equals(tariffs.get(i).getId(), rateID)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public boolean hasSubTariffs() {
        return getSubTariffs() != null && getSubTariffs().size() > 0;
    }

    /**
     * Pays paySum for the current order. SUCCESS stores paySum and then the server's sum_amount as
     * the last card sum in the active order. ERROR_REPEAT_PAY asks the user, and a confirmed
     * repeat resends the same sum with step "yes". Other codes show the server text. A non-200
     * reply only closes the progress dialog.
     */
    public void payWithCard(float paySum, PreferenceStore preferenceStore, String stepTwo) {
        CustomProgressDialog progress = view.showProgressDialog(false, "", view.getString(R.string.please_wait));

        apiService.payOrder((double) paySum, view.orderModel.getOrderId().intValue(), "OnlineOrder", stepTwo).enqueue(new Callback<ResponseModel>() {
            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                ToastUtils.showToast("Ошибка оплаты");
                ServerUrls.switchServer();
                if (progress != null && progress.isShowing()) {
                    try {
                        progress.dismiss();
                    } catch (Exception e) {
                        ErrorReporter.reportError(e);
                    }
                }
            }

            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                if (progress != null && progress.isShowing()) {
                    try {
                        progress.dismiss();
                    } catch (Exception e) {
                        ErrorReporter.reportError(e);
                    }
                }

                if (response != null && response.code() == 200) {
                    ResponseModel responseModel = response.body();
                    if (responseModel.code.equals("SUCCESS")) {
                        view.orderModel.setLastCardPySum(paySum);
                        preferenceStore.replaceActiveOrder(view.orderModel);
                        ToastUtils.showToast("Успешно оплачено");
                        double resultSum = responseModel.getSum_amount();
                        view.orderModel.setLastCardPySum((float) resultSum);
                        preferenceStore.replaceActiveOrder(view.orderModel);
                        view.showPayByCard(resultSum, responseModel.text);
                    } else if (responseModel.code.equals("ERROR_REPEAT_PAY")) {
                        DialogHelper.StringCallback stringCallback = sum -> repeatPayment(paySum, preferenceStore, sum);
                        DialogHelper.showLinkifiedAlertWithResult(R.layout.twobutton_alert_dialog, view.getString(R.string.no), view.getString(R.string.yes), responseModel.text, stringCallback, view.getContext());
                    } else {
                        ToastUtils.showToast(responseModel.text);
                    }
                }
            }

            private void repeatPayment(float paySum, PreferenceStore preferenceStore, String newStepTwo) {
                payWithCard(paySum, preferenceStore, "yes");
            }
        });
    }

    /**
     * Returns to the idle screen and reapplies the current server status.
     */
    void resetToNewOrder() {
        view.mapView.clearRoute();
        view.pinAnimator.reset();
        orderState = stateCreated;
        applyOrderStatus(false);
    }

    /**
     * Stores the device id on every click. The first click opens the order form by moving
     * orderState from stateCreated to stateAssigned. The second click sends the order through
     * startOrder.
     */
    void onOrderButtonClick() {
        new PreferenceStore(context).setDeviceId(DeviceUtils.getAndroidId(context));
        view.hideKeyboard();
        if (orderState == stateCreated) {
            orderState = stateAssigned;
            view.showOrderForm();
            view.getAddressHintView().setVisibility(View.GONE);
            view.isAddressSelecting = false;
            applyOrderStatus(true);
        } else if (orderState == stateAssigned) {
            view.showOrderDetails();
            startOrder();
        }
    }

    public EstimatedLocation getCurrentLocation() {
        if (locationProvider != null) {
            return locationProvider.getBestLocation();
        }
        return null;
    }

    /**
     * Packs the draft and the route details into the request panel's arguments. The
     * addressFromText parameter goes under "nextaddress", while the field addressFromText goes
     * under "addressFromText". checkRouteOrder passes the joined stop text as the parameter.
     */
    void openCreateRequestPanel(CheckRouteTaxiDetailsModel checkRouteDetails, OrderData orderData, String addressFromText, ArrayList<? extends IGeoPoint> positions, String phoneNumber, String warnForm, boolean isSendPackageForm) {
        Gson mGson = new Gson();
        Bundle args = new Bundle();
        args.putSerializable("OrderDataTaxiDetailsModel", mGson.toJson(orderData));
        args.putString("paymentMethodGetType", view.getSelectedPaymentMethod().getType());
        args.putString("addressFromText", this.addressFromText);
        args.putString("nextaddress", addressFromText);
        args.putBoolean("isSendPackageForm", isSendPackageForm);

        ArrayList<GeoPoint> mWaypoints = new ArrayList<>();
        for (int i = 0; i < positions.size(); i++) {
            mWaypoints.add(new GeoPoint(positions.get(i).getLatitude(), positions.get(i).getLongitude()));
        }
        args.putString("positionsTaxiDetailsModel", mGson.toJson(mWaypoints));
        args.putString("phoneNumber", phoneNumber);
        args.putString("warnForm", warnForm);
        args.putString("resultMeetingdatetime", "");
        args.putString("resultMeetingdatetimeLable", view.getString(R.string.select_date_time_btn));
        args.putDouble("resultPriceFull", view.priceFull);
        // A count from passengerCount is used once and then reset. Otherwise the view's count is
        // used.
        if (passengerCount != 0) {
            args.putInt("resultPassengers", passengerCount);
            passengerCount = 0;
        } else {
            args.putInt("resultPassengers", view.passengerCount);
        }
        args.putInt("resultSelectId", -1);
        args.putInt("resultSelectType", -1);
        args.putString("resultSelectMeetPlace", view.meetPlace);
        args.putBoolean("resultisSelect_from_meet_place", view.isSelectMeetPlace);
        checkRouteDetails.setButton_title(view.getString(R.string.select_date_time));
        args.putSerializable("CheckRouteTaxiDetailsModel", mGson.toJson(checkRouteDetails));

        // Only one panel is shown. isPaymentBusy is set before showing, so repeated calls are
        // ignored.
        if (!isPaymentBusy) {
            FragmentManager fragmentManager = context.getSupportFragmentManager();
            CreateRequestPanelFragment createRequestPanelFragment = new CreateRequestPanelFragment();
            isPaymentBusy = true;
            createRequestPanelFragment.setArguments(args);
            createRequestPanelFragment.show(fragmentManager, "CreateRequestPanelFragment");
        }
    }

    void submitOrderWithOptions(String phoneNumber, String warnForm, String meetingDateTime, int passengers, double origPrice, boolean isByAddress, boolean paidCashless) {
        submitOrder(phoneNumber, warnForm, meetingDateTime, passengers, origPrice, isByAddress, paidCashless, false, "no");
    }

    /**
     * With a nonzero server status, orderState becomes 0 first, so the stateCreated reset in
     * applyOrderStatus is skipped. A zero status runs that reset with doNotRequestRoute set.
     * Tracking starts only on a fresh start, not when restoring a saved instance.
     */
    void init(boolean isSaveInstance) {
        view.mapView.setOnTouchListener(createTouchListener());
        isOrderPending = true;
        if (!isSaveInstance) {
            startLocationUpdates(true);
        }
        if (view.orderModel.getStatusId().intValue() != 0) {
            orderState = 0;
            applyOrderStatus(false);
        } else {
            applyOrderStatus(true);
        }
    }

    /**
     * Prefill text for the address list. After an info-text tap, the centre address is used if
     * longer than 3 characters. Otherwise, when the resolved pickup is shorter than 3 characters,
     * it takes the first of the field text, the hint and the centre address that is longer than 3
     * characters.
     */
    void openAddressFrom(TextView addressEditText, boolean infoTextClick) {
        String fromAddress = addressFromText;
        if (infoTextClick) {
            if (view.getCenterAddress().length() > 3) {
                fromAddress = view.getCenterAddress();
            }
        } else if (fromAddress != null && fromAddress.length() < 3) {
            if (addressEditText.getText().length() > 3) {
                fromAddress = String.valueOf(addressEditText.getText());
            } else if (view.getAddressFromHint().length() > 3) {
                fromAddress = view.getAddressFromHint();
            } else if (view.getCenterAddress().length() > 3) {
                fromAddress = view.getCenterAddress();
            }
        }
        Intent i = buildAddressIntent(infoTextClick, fromAddress);

        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(context, addressEditText, "editText");
        view.startActivityForResult(i, 2, options.toBundle());
    }

    /**
     * Removes the first driver whose auction id equals the argument. The loop stops right after
     * the removal, because continuing a for-each after remove would throw
     * ConcurrentModificationException. The order is then saved, the rejection sent and the status
     * reapplied.
     */
    public void rejectAuctionDriver(int orderId) {
        PreferenceStore preferenceStore = new PreferenceStore(context);
        if (view.orderModel != null && view.orderModel.getDrivers() != null) {
            for (RecordNameModel driver : view.orderModel.getDrivers()) {
                if (driver.getAuctionid().intValue() == orderId) {
                    view.orderModel.getDrivers().remove(driver);
                    break;
                }
            }
            preferenceStore.addOrder(view.orderModel);
            rejectAuction(orderId);
            applyOrderStatus(false);
        }
    }

    /**
     * Request code 5. The stop view's hash comes back in the result so onActivityResult can find
     * the stop.
     */
    void openNextAddress(View rootView) {
        Intent i = new Intent(context, AddressListActivity.class);
        i.putExtra("is_allow_arbitrary_address", preferences.isAllowArbitraryAddress());
        i.putExtra("parent", "addressNextEditText");
        i.putExtra("viewhashcode", rootView.hashCode());

        if (view.getMapCenter() != null) {
            i.putExtra("latitude", view.getMapCenter().getLatitude());
            i.putExtra("longitude", view.getMapCenter().getLongitude());
        }
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(context, rootView.findViewById(R.id.intermediateAddressTextView), "editText");
        view.startActivityForResult(i, 5, options.toBundle());
    }

    public void stopNearDriversTimer() {
        nearDriverTimer.cancel();
        nearDriverTimer.purge();
    }

    void openAddressTo(TextView addressEditText) {
        if (this.orderData != null) {
            Intent i = new Intent(context, AddressListActivity.class);
            i.putExtra("is_allow_arbitrary_address", preferences.isAllowArbitraryAddress());
            i.putExtra("accurate_place", preferences.getAccuratePlace());
            i.putExtra("parent", "addressToEditText");
            i.putExtra("addressTo", addressEditText.getText().toString());
            // The location extras come from the destination, or from the map centre when there is
            // no destination, and are sent only when the map centre exists.
            GeoPoint addressLoc = this.orderData.addressToLoc == null ? view.getMapCenter() : this.orderData.addressToLoc;
            double addressToLatitude = addressLoc.getLatitude();
            double addressToLangitude = addressLoc.getLongitude();
            if (view.getMapCenter() != null) {
                i.putExtra("latitude", addressToLatitude);
                i.putExtra("longitude", addressToLangitude);
            }
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(context, addressEditText, "editText");
            view.startActivityForResult(i, 3, options.toBundle());
        }
    }

    public void showCancelOrderDialog() {
        final androidx.appcompat.app.AlertDialog materialDialog = new androidx.appcompat.app.AlertDialog.Builder(context).create();
        View dialogView = LayoutInflater.from(context).inflate(R.layout.twobutton_alert_dialog, null);
        materialDialog.setView(dialogView);
        TextView textView = (TextView) dialogView
                .findViewById(R.id.textView);
        textView.setText(R.string.отменить_заказ);
        LinearLayout linearLayout = (LinearLayout) dialogView.findViewById(R.id.close);
        linearLayout.setOnClickListener(v -> onCancelDialogCloseClick(materialDialog, v));
        Button button = (Button) dialogView
                .findViewById(R.id.urgentOk);
        button.setOnClickListener(v -> onCancelOrderConfirm(materialDialog, v));
        materialDialog.show();
    }

    /**
     * Starts from the draft's ids, takes the selected tariff's ids over them, then the selected
     * sub-tariff's nonzero order type and auto class. For example, tariff (type 1, class 2, order
     * 1) with sub-tariff (class 5, order 0) gives type 1, class 5, order 1.
     */
    public void syncOrderTypes() {
        int orderTypeId = orderData.orderTypeId;
        int autoTypeID = orderData.autoTypeID;
        int autoClassId = orderData.autoClassId;
        if (tariffAdapter != null && tariffAdapter.getTariffs().size() != 0 && tariffAdapter.getSelectedTariff() != null) {
            orderTypeId = tariffAdapter.getSelectedTariff().getOrdertypeid();
            autoTypeID = tariffAdapter.getSelectedTariff().getAutotypeid();
            autoClassId = tariffAdapter.getSelectedTariff().getAutoclassid();
        }

        if (getSelectedSubTariff() != null) {
            PlaceDetailsModel.Sub_tariffs subTariff = getSelectedSubTariff();
            if (subTariff.getOrdertypeid() != null && subTariff.getOrdertypeid().intValue() != 0) {
                orderTypeId = subTariff.getOrdertypeid();
            }

            if (subTariff.getAutoclassid() != null && subTariff.getAutoclassid().intValue() != 0) {
                autoClassId = subTariff.getAutoclassid();
            }
        }
        orderData.orderTypeId = orderTypeId;
        orderData.autoTypeID = autoTypeID;
        orderData.autoClassId = autoClassId;
    }

    /**
     * Needs both coordinates. The full list goes to the view, and each active method is then
     * shown.
     */
    public void loadPaymentMethods(Double latitude, Double longitude) {
        if (latitude != null && longitude != null) {
            apiService.getPaymentMethods(latitude, longitude).enqueue(new ResultCallback<JsonArray>() {
                @Override
                public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                    if (response != null && response.body() != null && response.code() == 200) {
                        List<PaymentMethod> paymentMethods = new Gson().fromJson(response.body(), new TypeToken<List<PaymentMethod>>() {
                        }.getType());
                        view.setPaymentMethods(paymentMethods);
                        for (PaymentMethod data : paymentMethods) {
                            if (data.getIsactive()) {
                                view.showPaymentMethod(data);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    FailureReporter.report(this, call, t);
                }
            });
        }
    }

    /**
     * Request code 4. The page is the payment start URL for the current order, and a successful
     * result reaches onCardAdded.
     */
    void openCardPayment() {
        Intent intent = new Intent(ValtavanApplication.getContext(), WebViewActivity.class);
        intent.putExtra("title", ValtavanApplication.getContext().getResources().getString(R.string.оплата_платежной_картой));
        intent.putExtra("url", new ServerUrls().getPaymentStartUrl(this.view.orderModel.getOrderId()));
        view.startActivityForResult(intent, 4);
    }

    public boolean hasAnySubTariffs() {
        if (tariffs != null && tariffs.size() > 0) {
            for (PlaceDetailsModel.PlaceDetailsTariffs t : tariffs) {
                if (t.sub_tariffs != null && t.sub_tariffs.size() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends the route check used for order types 6 and 7. It has the same first-call
     * payment-method gate as submitOrder. A SUCCESS reply opens the request panel.
     */
    void checkRouteOrder(String phoneNumber, String warnForm, int passengers, String meetingDateTime, boolean isSendPackageForm) {
        view.isPaymentInProgress = false;
        if (!preferences.getAskPaymentMethod() && view.paymentMethods.size() > 0) {
            view.setPaymentVisible(Boolean.FALSE);
            preferences.setAskPaymentMethod(true);
            return;
        }
        new PreferenceStore(view.getContext()).setAlreadyPaidPyCard(0.0f);
        view.onResumeUpdate();
        ArrayList<GeoPoint> mIntermediatepositions = new ArrayList<>();
        if (orderData.getNextAddressesList().size() != 0) {
            for (MapMarker m : orderData.getNextAddressesList()) {
                if (m.getPoint() != null) {
                    mIntermediatepositions.add(m.getPoint());
                }
            }
        }
        if (orderData.addressToLoc != null) {
            mIntermediatepositions.add(orderData.addressToLoc);
        }
        if (placeDetails != null && (placeDetails.getTariffs() == null || placeDetails.getTariffs().size() == 0)) {
            orderData.orderTypeId = 2;
        }
        String tempIntermediateAddresses = joinAddresses(orderData.getNextAddressesList());
        // The check is sent when the form is not ready and the order type is not 3 or a driver
        // call is running, or when the tariff requires no description. Otherwise the phone and
        // description dialog opens.
        if (!view.isOrderReady() && (orderData.orderTypeId.intValue() != 3 || view.isCallingDriver) || !tariffAdapter.getSelectedTariff().getDesc_req()) {
            if (orderData.addressFromLoc.getLatitude() != 0.0 && orderData.addressFromLoc.getLatitude() != 0.0) {
                // A short pickup text is replaced by the place text, or by the resolved text when
                // there is no reply. A longer one is replaced by the resolved text.
                if (orderData.addressFromText == null || orderData.addressFromText.length() < 3) {
                    if (placeDetails != null) {
                        orderData.addressFromText = placeDetails.getPlace_text();
                    } else {
                        orderData.addressFromText = addressFromText;
                    }
                } else {
                    orderData.addressFromText = addressFromText;
                }
            }

            // A destination is required. Without it the user is asked to enter one and nothing is
            // sent.
            if (orderData.addressToLoc == null) {
                ToastUtils.showToast(view.getString(R.string.enter_field_to));
                view.addressToTextView.setText("");
                return;
            }
            if (placeDetails.getAllow_arbitrary_address() != null) {
                preferences.setAllowArbitraryAddress(placeDetails.getAllow_arbitrary_address());
            }
            preferences.setAccuratePlace(placeDetails.getAccurate_place());
            String paymentMethod = view.getSelectedPaymentMethod().getType();
            // meetingDateTime must not be null. Two characters or fewer are sent as empty.
            String meetingDateTimeText = meetingDateTime.length() > 2 ? meetingDateTime : "";
            Double fromLatitude = orderData.addressFromLoc != null ? Double.valueOf(orderData.addressFromLoc.getLatitude()) : null;
            Double fromLongitude = orderData.addressFromLoc != null ? Double.valueOf(orderData.addressFromLoc.getLongitude()) : null;
            ApiClient.sendOrderDetails(context, false, context.getString(R.string.loading___), context.getString(R.string.please_wait), orderData.orderTypeId, orderData.autoTypeID, orderData.autoClassId, view.getAddressInput(), orderData.isAuction, orderData.addressFromText,
                    orderData.addressToText, tempIntermediateAddresses, mIntermediatepositions, orderData.price.doubleValue(), fromLatitude, fromLongitude, orderData.markup_k, orderData.cc_cashless, orderData.price.doubleValue(), orderData.trf, paymentMethod, phoneNumber, warnForm, passengers, "",
                    meetingDateTimeText, false, orderData.addressToLoc.getLatitude(), orderData.addressToLoc.getLongitude(), new TextHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String inputData) {
                            Gson gson = new Gson();
                            ResponseModel response;
                            try {
                                response = gson.fromJson(inputData, ResponseModel.class);
                            } catch (Exception e) {
                                ErrorReporter.reportError(e, inputData);
                                response = null;
                            }
                            // SUCCESS carries the route details as JSON in value and opens the
                            // request panel. isSendPackageForm chooses the package form.
                            if (response == null) return;
                            switch (response.getCode()) {
                                case "SUCCESS":
                                    try {
                                        checkRouteDetails = gson.fromJson(response.value, CheckRouteTaxiDetailsModel.class);
                                        if (checkRouteDetails != null) {
                                            openCreateRequestPanel(checkRouteDetails, orderData, tempIntermediateAddresses, mIntermediatepositions, phoneNumber, warnForm, isSendPackageForm);
                                        } else {
                                            ToastUtils.showToast(ValtavanApplication.getContext().getString(R.string.error_try_later));
                                        }
                                    } catch (Exception err) {
                                        ToastUtils.showToast(ValtavanApplication.getContext().getString(R.string.error_try_later));
                                        ErrorReporter.reportError(err, inputData);
                                    }
                                    break;
                                case "SUCCESS_NO_ROUTES":
                                    showLargeAlert(response.getText());
                                    break;
                                case "ERROR_NOTIF_CLOSE":
                                    showLargeAlert(response.getText());
                                    break;
                                case "SUCCESS_MANY_PASSENGERS":
                                    showLargeAlert(response.getText());
                                    break;
                                case "ERROR":
                                    ToastUtils.showToast(response.getText());
                                    break;
                                default:
                                    break;
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String inputData,
                                              Throwable throwable) {
                            ToastUtils.showToast(context.getString(R.string.error_try_later));
                            // view.isCallingDriver is reset on failure, so the next attempt re-evaluates
                            // the description condition.
                            view.isCallingDriver = false;
                            ServerUrls.switchServer();
                        }
                    });
            return;
        }
        String comment = view.getAddressInput();
        view.showPhoneBottomDialog(tariffAdapter.getSelectedTariff().getDesc_title(), orderData.orderTypeId, comment, commentText == "" ? view.phoneNumber : commentText);
    }

    /**
     * Clears the destination and moves the pickup back to the last fix, or to a nonzero server
     * pickup. The pickup is then reloaded and the route is redrawn with forceRoute set.
     */
    void clearAddressTo(boolean isInfoTextViewOnClick) {
        orderData.addressToLoc = null;
        orderData.addressToText = "";
        view.setDestinationText("");
        if (lastLocation != null) {
            orderData.addressFromLoc = new GeoPoint(lastLocation.latitude(), lastLocation.longitude());
        } else if (view.orderModel.getLocation() != null && view.orderModel.getLocation().getLatitude() != 0.0 && view.orderModel.getLocation().getLongitude() != 0.0) {
            orderData.addressFromLoc = view.orderModel.getLocation();
        }
        updateFromLocation(isInfoTextViewOnClick);
        updateRouteOnMap(true, true);
    }

    /**
     * Drops the finished order on the device, returns to the idle screen, and reloads the address.
     */
    void finishOrder() {
        this.orderState = stateCreated;
        new PreferenceStore(context).removeOrderById(view.orderModel.getOrderId());
        view.orderModel = new PassengerLogikModel();
        applyOrderStatus(false);
        applyFromLocation(false);
    }

    /**
     * With a server pickup, a real destination draws the server route; otherwise the camera goes
     * to the server pickup. Without a server pickup, the draft route or the draft pickup is used
     * instead. A destination at (0, 0) counts as no destination.
     */
    public void refreshOrder() {
        restoreOrderFromPrefs();
        view.resetOrderView();

        if (!hasOrderLocation()) {
            if (orderData.addressToLoc == null) {
                moveCameraToOrder(true);
            } else if (orderData.addressToLoc.getLatitude() != 0.0 && orderData.addressToLoc.getLongitude() != 0.0) {
                updateRouteOnMap(true, false);
            } else {
                moveCameraToOrder(true);
            }
        } else {
            if (orderData.addressToLoc == null) {
                moveCameraToOrder(false);
            } else if (orderData.addressToLoc.getLatitude() != 0.0 && orderData.addressToLoc.getLongitude() != 0.0) {
                updateRouteOnMap(false, false);
            } else {
                moveCameraToOrder(false);
            }
        }

        if (view.orderModel.getLocation() != null && view.orderModel.getFrom() != null) {
            loadPlaceDetails(view.orderModel.getLocation(), view.orderModel.getFrom(), true, false, false);
        }

        view.refreshMapState();
    }

    /**
     * Stops near-driver markers, keeps the accepted price both in memory and in preferences, and
     * sends the auction accept through cancelOrder.
     */
    public void acceptAuctionOffer(int orderId, Double auction) {
        view.mapView.setNearDriversMarker(null);
        nearDriverTimer.cancel();
        auctionPrice = auction;
        new PreferenceStore(view.getContext()).setAcceptedFee(auction.floatValue());
        cancelOrder(orderId);
    }

    /**
     * Waypoint i fills stop i, so there must be at least as many stops as waypoints.
     */
    public void applyWaypoints(List<Wp> mWaypoints) {
        for (int i = 0; i < mWaypoints.size(); i++) {
            MapMarker item = orderData.getNextAddressesList().get(i);
            item.setLabel(mWaypoints.get(i).getStr());
            item.setPoint(new GeoPoint(mWaypoints.get(i).getLat(), mWaypoints.get(i).getLng()));
            view.setIntermediateAddress(mWaypoints.get(i).getStr(), item.getView());
        }
        calcRate(true, false, false);
        isOrderPending = true;
    }

    /**
     * The draft address reload, the near-drivers timer and the pin animation run 1 second after
     * the reset.
     */
    void startNewOrder() {
        orderState = stateCreated;
        view.mapView.clearRoute();
        new PreferenceStore(context).removeOrderById(view.orderModel.getOrderId());
        view.orderModel = new PassengerLogikModel();
        applyOrderStatus(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                applyFromLocation(false);
                startNearDriversTimer();
                view.pinAnimator.beginAnimation(orderState);
                view.pinAnimator.finishAnimation();
            }
        }, 1000);
    }

    private void resetOrderState() {
        orderState = stateCreated;
    }

    /**
     * Stores a copy, so later changes to the caller's list do not affect zoomToRoute.
     */
    private void setPoints(List<GeoPoint> points) {
        routePoints = new ArrayList<>(points);
    }

    /**
     * A SUCCESS reply's text is shared. An ERROR reply's text is shown as a toast.
     */
    private void requestShareLink(Integer orderId) {
        ApiClient.sendIdCheck(null, null, null, null, orderId, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String inputData) {
                ResponseModel response;
                try {
                    response = new Gson().fromJson(inputData, ResponseModel.class);
                } catch (Exception e) {
                    ErrorReporter.reportError(e, inputData);
                    response = null;
                }

                if (response != null && response.getCode().equals("SUCCESS")) {
                    shareTrip(response.getText());
                } else if (response != null && response.getCode().equals("ERROR")) {
                    ToastUtils.showToast(response.getText());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String inputData,
                                  Throwable throwable) {
                ServerUrls.switchServer();
            }
        });
    }

    private void showLargeAlert(String text) {
        DialogHelper.showLargeTextAlert(R.layout.standart_alert_dialog, view.getContext().getString(R.string.close), text, null, view.getContext());
    }

    private static void dismissDialog(AlertDialog alertDialog, View v) {
        alertDialog.dismiss();
    }

    /**
     * The fix passed in is not read; updateMyLocation asks the tracker for its best fix.
     */
    private void onLocationChanged(EstimatedLocation result) {
        updateMyLocation();
    }

    /**
     * Acts only on the idle screen. With an active order, touches are consumed, keeping them from
     * the map, except a release while no route is shown. With no active order, press and release
     * are forwarded to the view and the map still receives them.
     */
    private View.OnTouchListener createTouchListener() {
        return new View.OnTouchListener() {
            private float downX;
            private float downY;
            private int touchSlop = 100;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (orderState == stateCreated) {
                    if (isOrderActive) {
                        debugStep = 44;
                        view.setMapHolderVisibility(View.VISIBLE);
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                downX = event.getX();
                                downY = event.getY();
                                break;
                            case MotionEvent.ACTION_UP:
                                event.getX();
                                event.getY();
                                if (!view.isRouteShown()) {
                                    view.orderModel.getStatusId().intValue();
                                    return false;
                                }
                                break;
                        }
                        // orderState is stateCreated here, so this returns true and the event is
                        // consumed.
                        return orderState != stateAssigned && orderState != stateNearDriver;
                    }
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            view.onMapTouchUp();
                            break;
                        case MotionEvent.ACTION_DOWN:
                            view.onMapTouchDown();
                            break;
                    }
                }
                return false;
            }
        };
    }

    /**
     * A SUCCESS reply's text is parsed as the new order id and throws if it is not a number. A
     * copy of the current order is stored under that id as an active auction with status -1.
     */
    private void recreateOrderRequest(Integer id) {
        ApiClient.sendRecoverOrder(null, null, null, null, id, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String inputData) {
                ResponseModel response;
                try {
                    response = new Gson().fromJson(inputData, ResponseModel.class);
                } catch (Exception e) {
                    ErrorReporter.reportError(e, inputData);
                    response = null;
                }

                if (response != null) {
                    switch (response.getCode()) {
                        case "SUCCESS": {
                            PreferenceStore preferenceStore = new PreferenceStore(context);
                            Integer orderId = Integer.parseInt(response.getText());
                            PassengerLogikModel mOrder = new PassengerLogikModel();
                            Log.d("TEST", "creorder,orderId: " + orderId);
                            mOrder.setOrderId(orderId);
                            mOrder.setFrom(view.orderModel.getFrom());
                            mOrder.setTo(view.orderModel.getTo());
                            mOrder.setPrice(view.orderModel.getPrice());
                            mOrder.setDetails(view.orderModel.getDetails());
                            mOrder.setIsauction(true);
                            mOrder.setOrderLogId(0);
                            mOrder.setStatusId(-1);
                            mOrder.setOrderTypeId(view.orderModel.getOrderTypeId());
                            mOrder.setAutotypeid(view.orderModel.getAutotypeid());
                            mOrder.setLocation(view.orderModel.getLocation());
                            mOrder.setActive(true);
                            preferenceStore.addOrder(mOrder);
                            view.reloadOrdersButton();
                            OrderUpdater.refresh();
                            break;
                        }
                        case "ERROR":
                            ToastUtils.showToast(response.getText());
                            break;
                        case "ERROR_HASORDER":
                            ToastUtils.showToast(response.getText());
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String inputData,
                                  Throwable throwable) {
                ToastUtils.showToast(ValtavanApplication.getContext().getString(R.string.error_try_later));
                ServerUrls.switchServer();
            }
        });
    }

    private void rejectAuction(int auctionId) {
        ApiClient.sendAuctionReject(null, null, null, null, auctionId, "auctionReject", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                ServerUrls.switchServer();
            }
        });
    }

    private void showSearchingState() {
        view.showSearchState();
    }

    /**
     * Sends an auction accept for the given id and shows the server text.
     */
    private void cancelOrder(int orderId) {
        ApiClient.sendAuctionAccept(null, null, null, null, orderId, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String inputData) {
                ResponseModel response;
                try {
                    response = new Gson().fromJson(inputData, ResponseModel.class);
                } catch (Exception e) {
                    ErrorReporter.reportError(e, inputData);
                    response = null;
                }

                if (response != null) {
                    switch (response.getCode()) {
                        case "SUCCESS":
                            ToastUtils.showToast(response.getText());
                            break;
                        case "ERROR":
                            ToastUtils.showToast(response.getText());
                            break;
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                ServerUrls.switchServer();
            }
        });
    }

    /**
     * Rates the order -2 with an update afterwards. sendComplaint sends the same -2 with a reason.
     */
    private void onCancelOrderYes(DialogInterface dialog, int id) {
        submitScore(-2, null, null, true);
    }

    private static void onCancelDialogCancel(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    void openPaymentMethods() {
        view.openPaymentMethods();
    }

    /**
     * Binds the card and, on SUCCESS, reloads the payment methods at the draft pickup.
     */
    public void addCard(String cardNumber) {
        apiService.bindCard(cardNumber).enqueue(new ResultCallback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                if (response != null && response.body() != null) {
                    ResponseModel responseModel = response.body();
                    locationProvider.getBestLocation();
                    if (responseModel.code.equals("SUCCESS")) {
                        loadPaymentMethods(orderData.getAddressFromLoc().getLatitude(), orderData.getAddressFromLoc().getLongitude());
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                FailureReporter.report(this, call, t);
            }
        });
    }

    void confirmDriverNotArrived() {
        showDriverNotArrivedDialog();
    }

    void openTariffInfo() {
        view.setModeDefaultDialog(orderData.markup_k, orderData.tariffText, orderData.markup_format);
    }

    /**
     * Sends rating 1 without a follow-up update.
     */
    void sendQuickScore() {
        submitScore(1, null, null, false);
    }

    public void onPause() {
        stopLocationUpdates();
    }

    public void onDestroy() {
        stopLocationUpdates();
    }

    /**
     * Asks the server to settle the passenger's debt and shows the reply text.
     */
    void checkPayment() {
        ApiClient.sendPayDebt(view.getContext(), false, context.getString(R.string.loading___), context.getString(R.string.please_wait), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String inputData) {
                ResponseModel response;
                try {
                    response = new Gson().fromJson(inputData, ResponseModel.class);
                } catch (Exception e) {
                    ErrorReporter.reportError(e, inputData);
                    response = null;
                }

                if (response != null) {
                    switch (response.getCode()) {
                        case "SUCCESS":
                            ToastUtils.showToast(response.getText());
                            break;
                        case "ERROR":
                            ToastUtils.showToast(response.text);
                            break;
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String inputData,
                                  Throwable throwable) {
                ToastUtils.showToast(ValtavanApplication.getContext().getString(R.string.error_try_later));
                ServerUrls.switchServer();
            }
        });
    }

    /**
     * On SUCCESS, subtracts sum from a positive stored purse amount, so 500 less 200 leaves 300.
     * It then closes the dialog and shows the completed message. Any parsed reply's text is also
     * shown as a toast.
     */
    void payFromPurse(androidx.appcompat.app.AlertDialog dialog, Double sum) {
        ApiClient.sendIdSum(context, false, context.getString(R.string.loading___), context.getString(R.string.please_wait), view.orderModel.getOrderId(), sum, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String inputData) {
                ResponseModel response = new Gson().fromJson(inputData, ResponseModel.class);
                PreferenceStore preferenceStore = new PreferenceStore(context);
                if (response != null) {
                    if (response.getCode().equals("SUCCESS")) {
                        OnlineOrderEnterModel model = new Gson().fromJson(preferenceStore.getOnlineOrderEnter(), OnlineOrderEnterModel.class);
                        if (model != null && model.getMny() != null && model.getMny() > 0.0) {
                            model.setMny(model.getMny() - sum);
                            preferenceStore.setOnlineOrderEnter(new Gson().toJson(model));
                        }
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        showPaymentCompleted(response.getText());
                    }
                    ToastUtils.showToast(response.getText());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String inputData,
                                  Throwable throwable) {
                ToastUtils.showToast(context.getString(R.string.error_try_later));
                ServerUrls.switchServer();
            }
        });
    }

    @Override
    public void onSubTariffSelected(int position) {
        view.selectSubTariff(position, false);
    }

    /**
     * Only valid while tracking runs, since locationProvider is null after stopLocationUpdates.
     */
    public EstimatedLocation getLastLocation() {
        return locationProvider.getBestLocation();
    }

    /**
     * A failure also drops the order on the device and reports the end to the map controller. A
     * SUCCESS closes the dialog and resets the order.
     */
    void sendComplaint(androidx.appcompat.app.AlertDialog dialog, String reason) {
        ApiClient.sendRatingWithId(context, false, context.getString(R.string.complaints_title), context.getString(R.string.please_wait), view.orderModel.getOrderId(), -2, reason, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String inputData, Throwable throwable) {
                ToastUtils.showToast(context.getString(R.string.error_try_later));
                if (view.orderModel.getOrderId() != null) {
                    preferences.removeOrderById(view.orderModel.getOrderId());
                }
                view.orderModel = new PassengerLogikModel();
                view.mapController.onResult(false, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String inputData) {
                ResponseModel response = new ResponseModel();
                try {
                    response = new Gson().fromJson(inputData, ResponseModel.class);
                } catch (Exception e) {
                    ErrorReporter.reportError(e, inputData);
                }
                if (response != null && response.getCode().equals("SUCCESS")) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    resetOrderAfterComplaint();
                    view.hideKeyboard();
                    ToastUtils.showToast(context.getString(R.string.complaints_message));
                }
            }
        });
    }

    List<GeoPoint> getPoints() {
        return routePoints;
    }

    /**
     * Sent without waiting for the result; only a failure is reported.
     */
    public void sendCancelReason(int orderId, String reason) {
        apiService.postCancelReason(orderId, reason)
                .enqueue(new ResultCallback<Object>() {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        FailureReporter.report(this, call, t);
                    }

                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                    }
                });
    }

    public void sendBlackListRequest(Long blacklistId, String id) {
        apiService
                .blackList(blacklistId, id)
                .enqueue(new Callback<ResponseModel>() {
                    @Override
                    public void onFailure(Call<ResponseModel> call, Throwable t) {
                        ErrorReporter.reportError(new Exception(t.getMessage()));
                    }

                    @Override
                    public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                    }
                });
    }

    public boolean isAddressLocked() {
        return addressLocked;
    }

    void setCashless(String cc_cashless) {
        orderData.cc_cashless = cc_cashless;
    }

    void confirmCancelOrder() {
        showCancelOrderDialog();
    }

    @SuppressLint("SuspiciousIndentation")
    public boolean hasNearDriverTimer() {
        // The field starts as a Timer and is only ever replaced by new ones, so a cancelled timer
        // still counts.
        return nearDriverTimer != null;
    }

    public void setAddressLocked(boolean lock) {
        addressLocked = lock;
    }

    /**
     * Set once the advert of the current order has been shown, so it is shown only once.
     */
    public boolean advertShown = false;
    /**
     * Which control started the current action: 0 none, 1 the order button, 5 the address line.
     */
    public int clickSource = 0;

    /**
     * While the passenger drags the map the address under the pin is not final yet.
     */
    public void setMapDragged(boolean dragged) {
        view.isMapMoving = dragged;
    }

    public void onMapMoveStarted() {
        setMapDragged(true);
    }

    /**
     * A card choice is checked with the server before it is used; cash needs no check.
     */
    public void verifyCard(String type) {
        // Null and "cash" send nothing. Any other type runs checkPayment.
        if (type != null && !type.equals("cash")) {
            checkPayment();
        }
    }

    /**
     * Sends the passenger's answer to the driver's arrival notice ("please_wait" or "already_go").
     */
    public void sendArrivalAnswer(int orderId, String answer) {
        apiService.postOrderAction(orderId, answer).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ErrorReporter.reportError(new Exception(t.getMessage()));
            }
        });
    }

    /**
     * Answers a corporate order request ("accept" or "reject").
     */
    public void sendFeedback(Long orderId, String answer) {
        apiService.acknowledge(orderId, answer).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ErrorReporter.reportError(new Exception(t.getMessage()));
            }
        });
    }

    /**
     * The camera goes to the best known position of the passenger.
     */
    @Override
    public void centerOnUser() {
        centerOnBestLocation();
    }

    /**
     * Location updates run only while tracking is on; they are always stopped on a finished or
     * cancelled order.
     */
    @Override
    public void setTracking(boolean enabled, int orderStatus) {
        // Compares the status with stateFinished (5) and 0, so either value stops tracking even
        // when enabled is true.
        if (enabled && orderStatus != stateFinished && orderStatus != 0) {
            startLocationUpdates(false);
        } else {
            stopLocationUpdates();
        }
    }
}
