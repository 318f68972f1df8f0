package kz.valtavan.aparupassenger.passenger.calltaxi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import app.ui.MapMarker;
import app.ui.ResultCallback;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.helpers.InstantAutoComplete;
import kz.valtavan.aparupassenger.map.ValtavanMapLibre;
import kz.valtavan.aparupassenger.model.CenterViewItem;
import kz.valtavan.aparupassenger.model.PassengerLogikModel;
import kz.valtavan.aparupassenger.model.PaymentMethod;
import kz.valtavan.aparupassenger.model.Pin;
import kz.valtavan.aparupassenger.model.Taksometr;
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;
import kz.valtavan.aparupassenger.utils.ThreeStateSwitch;
import kz.valtavan.aparupassenger.utils.WebViewActivity;

import app.common.ErrorReporter;
import app.common.LocationController;
import app.common.PaymentAlertDialog;
import app.common.PinAnimation;
import app.common.PreferenceStore;
import app.common.ServerUrls;
import app.common.Task;
import org.osmdroid.util.GeoPoint;

/**
 * Fragment for ordering a ride. It dispatches clicks and order events to CallTaxiPresenter and
 * updates the map and panels on its behalf.
 */
public class CallTaxiFragment extends Fragment implements View.OnClickListener,
        PaymentAlertDialog.AlertCloseListener, ThreeStateSwitch.ThreeStateListener,
        PaymentListAdapter.PaymentRadioListener,
        ScoreItemsAdapter.OnScoreItemCheckedListener, Task, OnMapReadyCallback {
    private RelativeLayout mainLayout;
    View contentView;
    private TextView addressFromTextView;
    public TextView addressToTextView;
    private InstantAutoComplete commentAutoComplete;
    private CardView cardView;
    private RelativeLayout addressLayout;
    private RelativeLayout orderLayout;
    private Button callButton;
    private ImageView backButton;
    private Button chatButton;
    Timer refreshTimer;
    private Button payButton;
    private TextView callButtonText;
    public ListView addrPathListView;
    private RecyclerView driversListView;
    private ImageButton closeButton;
    private AlertDialog alertDialog;
    private ConstraintLayout headerLayout;
    ValtavanMapLibre.MapCallback mapCallback;
    public ConstraintLayout addressBlockLayout;
    public LinearLayout nextAddressesLayout;
    public LinearLayout addressPanel;
    Animation fadeOutAnimation;
    private LinearLayout increasedDemandLayout;
    private TextView acceptedTitleTextView;
    private LinearLayout acceptedOrderLayout;
    public LinearLayoutManager layoutManager;
    public CallTaxiPresenter presenter;
    android.app.AlertDialog platformDialog;
    public PassengerLogikModel orderModel;
    public ResultCallback mapController;
    private TextView carNumberText;
    private TextView addressText;
    private EditText commentEditText;
    private FrameLayout mapContainer;
    private TextView infoTextView;
    private Animation expandAnimation;
    private TextView priceText;
    public ImageView arrowImage;
    private ConstraintLayout pinLayout;
    private ImageView arrowImageView;
    private ImageView pinImageView;
    private ImageView driverPhotoView;
    @BindView(R.id.rollingPriceTextView)
    TextView mRollingPriceTextView;
    @BindView(R.id.tariffsListViewLayout)
    ConstraintLayout mTariffsListViewLayout;
    private LinearLayout bottomSheet;
    private PinAnimation pinAnimation;
    private LinearLayout onLayoutLeft;
    private LinearLayout offLayout;
    private CardView bottomCard;
    private LinearLayout addressLayout1;
    private TextView tariffHintTextView;
    Context context;
    public LocationController locationController;
    private LinearLayout myPurseFlagLayout;
    FrameLayout loadingFrame;
    private RelativeLayout mapLayout;
    private TextView bonusValueText;
    private boolean isRefreshing = false;
    public ValtavanMapLibre mapView = null;
    protected FragmentActivity hostActivity = null;
    private Pin pin;
    private int mapPaddingTop;
    private final int collapsedHeight;
    private String amountTitle;
    private boolean fromHistory;
    public int orderType;
    private Boolean isAuction;
    public boolean isMapMoving;
    private boolean destroyed;
    List<PaymentMethod> paymentMethods;
    private AtomicBoolean isRequesting;
    PreferenceStore orderController;
    private List<CenterViewItem> centerViewItems;
    boolean isBottomSheetHidden;
    boolean expandedFlag;
    private final ActivityResultLauncher<String[]> locationPermissionLauncher;

    public enum OrderEventType {
        NEW_ORDER_DATA
    }

    /**
     * A null quanetro shows nothing. Each call builds a new dialog and replaces the one held in
     * alertDialog.
     */
    public void showQuanetroDialog(Taksometr taksometr) {
        if (taksometr != null) {
            alertDialog = new AlertDialog.Builder(hostActivity).create();
            View view = LayoutInflater.from(hostActivity).inflate(R.layout.quanetro_alert_dialog, null);
            alertDialog.setView(view);
            View tariffLayout = (LinearLayout) view.findViewById(R.id.tariffLayout);
            LinearLayout distanceLayout = (LinearLayout) view.findViewById(R.id.distanceLayout);
            LinearLayout timeLayout = (LinearLayout) view.findViewById(R.id.timeLayout);
            View luggageLayout = (LinearLayout) view.findViewById(R.id.luggageLayout);
            View markupLayout = (LinearLayout) view.findViewById(R.id.markupLayout);
            TextView tariffTextView = (TextView) view.findViewById(R.id.tariffTextView);
            TextView discountTextView = (TextView) view.findViewById(R.id.skidka);
            TextView priceTextView = (TextView) view.findViewById(R.id.priceTextView);
            TextView distanceTextView = (TextView) view.findViewById(R.id.distanceTextView);
            TextView timeTextView = (TextView) view.findViewById(R.id.timeTextView);
            TextView luggageTextView = (TextView) view.findViewById(R.id.luggageTextView);
            // Without a distance, the distance text keeps the text it was inflated with.
            if (taksometr.getDistance() != null) {
                distanceTextView.setText(String.format(Locale.US, getString(R.string.км),
                        taksometr.getDistance()));
            }
            // Negative and positive discounts use the same format, and getDiscountMoney() is
            // unboxed in both, so it must be set whenever the discount is non-zero. A zero
            // discount hides the markup row, while a null discount leaves that row as inflated.
            if (taksometr.getDiscount() != null) {
                if (taksometr.getDiscount().intValue() < 0) {
                    discountTextView.setText(String.format(getString(R.string.процент_цена),
                            taksometr.getDiscount(), Integer.valueOf(taksometr.getDiscountMoney().intValue())));
                } else if (taksometr.getDiscount().intValue() > 0) {
                    discountTextView.setText(String.format(getString(R.string.процент_цена),
                            taksometr.getDiscount(), Integer.valueOf(taksometr.getDiscountMoney().intValue())));
                } else {
                    markupLayout.setVisibility(View.GONE);
                }
            }
            // getPriceFull() is unboxed with no null check, so every quanetro passed in must
            // carry a full price.
            priceTextView.setText(String.format(getString(R.string.тг),
                    Integer.valueOf(taksometr.getPriceFull().intValue())));
            timeTextView.setText(app.device.TimeFormatter.formatTime(taksometr.getTimeWaiting()));
            // The Boolean flag is null-checked before it is unboxed. When the flag is true,
            // getLuggageFee() must be non-null.
            if (taksometr.getHasLuggageFee() != null && taksometr.getHasLuggageFee()) {
                luggageTextView.setText(String.format(getString(R.string.tg),
                        String.valueOf(taksometr.getLuggageFee().intValue())));
            } else {
                luggageLayout.setVisibility(View.GONE);
            }
            // order type 1 is a city ride, 2 is intercity
            if (taksometr.getOrderType() != null && taksometr.getOrderType().intValue() != 0) {
                tariffLayout.setVisibility(View.VISIBLE);
                if (taksometr.getOrderType().intValue() == 1) {
                    tariffTextView.setText(getResources().getString(R.string.City));
                } else if (taksometr.getOrderType().intValue() == 2) {
                    tariffTextView.setText(getResources().getString(R.string.intercity));
                }
            } else {
                tariffLayout.setVisibility(View.GONE);
            }
            ((Button) view.findViewById(R.id.close))
                    .setOnClickListener(v -> dismissQuanetroDialog(v));
            alertDialog.show();
        }
    }

    /**
     * Every click first clears the map-dragged flag and resets clickSource to 0, so a case that
     * sets no source of its own reports 0. The sources set here are 1 for the call button, 2 for
     * clearing the destination, 3 for the menu, 5 for the main address and 6 for the info text.
     */
    @Override
    public void onClick(View view) {
        presenter.setMapDragged(false);
        presenter.clickSource = 0;
        switch (view.getId()) {
            case R.id.addNextAddressLayout:
                presenter.addNextAddress();
                break;
            case R.id.addressFromLayout:
                presenter.editAddressFrom(addressFromTextView, false);
                break;
            case R.id.addressMainTextView:
                {
                    presenter.clickSource = 5;
                    // The header is visible inside this branch, so editAddressFrom always receives
                    // true here. Otherwise the address search opens instead.
                    if (headerLayout.getVisibility() == View.VISIBLE) {
                        presenter.editAddressFrom(addressFromTextView,
                                headerLayout.getVisibility() == View.VISIBLE);
                        break;
                    }
                    presenter.openAddressSearch();
                    break;
                }
            case R.id.addressToLayout:
                presenter.editAddressTo(addressToTextView);
                break;
            case R.id.androidPriceLayout:
            case R.id.peakHourImageView:
                presenter.showPriceDialog();
                break;
            case R.id.backButton:
                {
                    // When expanded, back is handled at once. Otherwise handleBack runs 600 ms
                    // later on the main thread's looper, and by then the fragment may no longer be
                    // attached.
                    if (expandedFlag) {
                        handleBack();
                        break;
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CallTaxiFragment.this.handleBack();
                        }
                    }, 600L);
                    break;
                }
            case R.id.bt_increase_urgent:
                presenter.increaseUrgent();
                break;
            case R.id.callButton:
                {
                    // The order form is prepared before the order panel is shown. The suggestion
                    // list is hidden and its persisted flag set to false, so the suggestions do
                    // not reappear.
                    callButtonText.setText(R.string.оформить_заказ);
                    presenter.clickSource = 1;
                    prepareOrderForm();
                    showOrderPanel();
                    orderController.setAddrPathGuessVisible(Boolean.FALSE);
                    hideAddressSuggestions();
                    break;
                }
            case R.id.callToDriverButton:
                presenter.callDriver();
                break;
            case R.id.cardButton:
                {
                    // Opening the card panel records the card as chosen only if it was not chosen
                    // already; this branch never clears the choice.
                    Boolean show = Boolean.TRUE;
                    setPaymentVisible(show);
                    if (!orderController.isCardChosen()) {
                        orderController.setCardChosen(show);
                    }
                    break;
                }
            case R.id.clearAddressToImageView:
                {
                    presenter.clickSource = 2;
                    presenter.clearAddressTo(true);
                    break;
                }
            // The done layout is hidden here before finishOrder(), the reverse of the order used
            // by the like button.
            case R.id.closeDoneText:
                hideDoneLayout();
                presenter.finishOrder();
                break;
            case R.id.closePaymentLayout:
                hidePaymentVariants();
                break;
            case R.id.complaintsButton:
                presenter.openComplaints();
                break;
            case R.id.dislikeButton:
                onDislike();
                break;
            case R.id.driverAddToBlacklistImageView:
                {
                    // The blacklist dialog can be cancelled. Only the confirm button passes the
                    // dialog on to onBlacklistConfirmed.
                    AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
                    dialog.setCancelable(true);
                    View dialogView = LayoutInflater.from(getContext())
                            .inflate(R.layout.twobutton_alert_dialog, null);
                    dialog.setView(dialogView);
                    ((TextView) dialogView.findViewById(R.id.textView))
                            .setText(getString(R.string.add_driver_to_blacklist));
                    ((LinearLayout) dialogView.findViewById(R.id.close))
                            .setOnClickListener(v -> dismissDialog(dialog, v));
                    ((Button) dialogView.findViewById(R.id.urgentOk))
                            .setOnClickListener(v -> onBlacklistConfirmed(dialog, v));
                    dialog.show();
                    break;
                }
            case R.id.driverNotArrivedLayout:
                presenter.reportDriverNotArrived();
                break;
            case R.id.driverPhoneDoneImageView:
                presenter.callDriver();
                break;
            case R.id.fabMyLoc:
                moveToMyLocation();
                break;
            case R.id.fabMyRoute:
                presenter.showRoute();
                break;
            case R.id.img_btn_menu:
                {
                    presenter.clickSource = 3;
                    presenter.openMenu();
                    break;
                }
            case R.id.increasedDemandLayout:
                showTooltip(getString(R.string.коэффициент_наценки_повышенного_спроса),
                        increasedDemandLayout);
                break;
            case R.id.infoTextView:
                {
                    presenter.clickSource = 6;
                    presenter.editAddressFrom(addressFromTextView, true);
                    break;
                }
            case R.id.likeButton:
                {
                    presenter.likeDriver();
                    // orderStatus is set to 1 before finishOrder() runs, so finishOrder sees the
                    // new status. The done layout is hidden only afterwards.
                    presenter.orderStatus = 1;
                    presenter.finishOrder();
                    hideDoneLayout();
                    break;
                }
            case R.id.moveLeft:
                scrollTariffs(-1);
                break;
            case R.id.moveRight:
                scrollTariffs(1);
                break;
            case R.id.myPurseFlagLayout:
                {
                    // The purse page is started first, and the passenger-menu request is then sent
                    // over a local broadcast using the stored context.
                    Intent intent = new Intent(hostActivity, WebViewActivity.class);
                    intent.putExtra("title", getString(R.string.my_purse));
                    intent.putExtra("url", new ServerUrls().getPurseUrl());
                    hostActivity.startActivity(intent);
                    // ask the main activity to open the passenger menu
                    Intent menuIntent = new Intent("MAIN_ACTIVITY");
                    menuIntent.putExtra("type", "openPassengerMenu");
                    LocalBroadcastManager.getInstance(this.context).sendBroadcast(menuIntent);
                    break;
                }
            case R.id.payByCardButton:
                presenter.payByCard();
                break;
            case R.id.payByPurse:
                payByPurse();
                break;
            case R.id.payRideDoneType:
            case R.id.payRideType:
                presenter.choosePaymentType();
                break;
            case R.id.paymentSave:
                {
                    // save the first active payment method, if any
                    Iterator<PaymentMethod> iterator = paymentMethods.iterator();
                    PaymentMethod method;
                    // If no method is active, this returns from onClick, so nothing is saved and
                    // the switch is left without a break.
                    do {
                        if (!iterator.hasNext()) {
                            return;
                        }
                        method = iterator.next();
                    } while (!method.getIsactive());
                    presenter.savePaymentMethod(method);
                    break;
                }
            case R.id.pinImgsView:
                orderController.setPinOpened(true);
                // The pin counts as opened even when no page is shown. A page opens only for a web
                // view URL longer than 2 characters, and the animation and pin layout are removed
                // first. A failure to start the activity is reported, not rethrown.
                if (pin.getWebview_url().length() > 2) {
                    stopPinAnimation();
                    pinLayout.setVisibility(View.GONE);
                    Intent intent = new Intent(this.context, WebViewActivity.class);
                    intent.putExtra("title", pin.getTitle());
                    intent.putExtra("url", ServerUrls.BASE_URL + pin.getWebview_url());
                    try {
                        this.context.startActivity(intent);
                    } catch (Exception e) {
                        ErrorReporter.report(e, e);
                    }
                }
                break;
            case R.id.quanetroHasNotPriceLayout:
                {
                    Intent intent = new Intent(hostActivity, WebViewActivity.class);
                    int titleRes;
                    // order type 3 is a courier delivery
                    if (orderModel.getOrderTypeId().intValue() == 3) {
                        titleRes = R.string.courier_did_not_turn_quanetro;
                    } else {
                        titleRes = R.string.водитель_не_включал_таксометр;
                    }
                    intent.putExtra("title", this.context.getString(titleRes));
                    intent.putExtra("url", new ServerUrls().getQuanetroUrl());
                    startActivity(intent);
                    break;
                }
            case R.id.toMainFormButton:
                presenter.openMainForm();
                break;
            case R.id.transparentLayout:
                hidePaymentVariants();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Low memory is forwarded only to a map that exists and has not been destroyed.
        if (mapView != null && !mapView.isDestroyed()) {
            mapView.onLowMemory();
        }
    }

    /**
     * Switches the screen into the ordered-ride state. The close button is hidden with the address
     * controls and then shown again, so it ends visible while the back and call buttons stay
     * hidden.
     */
    public void showOrderTaxi(GeoPoint point) {
        backButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        addressBlockLayout.setVisibility(View.GONE);
        callButton.setVisibility(View.GONE);
        if (getActivity() != null) {
            ((MainActivity) getActivity()).menuButton.setVisibility(View.GONE);
        }
        bottomCard.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        setThreePointsIcon(true);
        cardView.setVisibility(View.GONE);
        infoTextView.setVisibility(View.GONE);
        setOverlayVisibility(View.GONE);
        stopPinAnimation();
        loadingFrame.setVisibility(View.VISIBLE);
        // Location tracking is turned off and passed the current order status before the map
        // markers are cleared.
        locationController.setTracking(false, presenter.orderStatus);
        mapView.clearMarkers();
        PassengerLogikModel model = orderModel;
        boolean auction;
        if (model != null && model != null && model.getIsauction()) {
            driversListView.setVisibility(View.VISIBLE);
            showDriversList();
            auction = true;
        } else {
            auction = false;
        }
        if (orderModel != null) {
            if (!presenter.advertShown) {
                int source = presenter.clickSource;
                // The advert is shown only once per presenter, only for click source 0 or 1, and
                // never for an auction order. Showing it hides the drivers list that an auction
                // would have opened.
                if ((source == 1 || presenter.clickSource == 0) && !auction) {
                    if (orderModel != null && orderModel.getAdvert() != null) {
                        scheduleAdvertDisplay(orderModel.getAdvert());
                        driversListView.setVisibility(View.GONE);
                    }
                }
            }
        }
        arrowImage.setVisibility(View.GONE);
        arrowImageView.setVisibility(View.GONE);
        onLayoutLeft.setVisibility(View.GONE);
        hideDoneLayout();
        offLayout.setVisibility(View.GONE);
        addrPathListView.setVisibility(View.GONE);
        orderController.setAddrPathGuessVisible(Boolean.FALSE);
        addressLayout.setVisibility(View.VISIBLE);
        // the bottom sheet may not be measured yet; retry later in that case
        if (bottomSheet.getMeasuredHeight() > 0) {
            animateHideBottomSheet(bottomSheet, mapView, point, true);
        } else {
            // This fallback only moves the camera to the point after 1000 ms; the bottom sheet is
            // not animated away on this path.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CallTaxiFragment.this.moveToLocation(point);
                }
            }, 1000L);
        }
    }

    /**
     * The pin is saved and animated only if it has images and the order status is 1 or 2. A
     * failure to build the drawable is reported, but the image still loads and the animation still
     * starts. The first image's last path segment is used as its name.
     */
    @Override
    public void onPinLoaded() {
        if (app.device.ArrayUtils.isNotEmpty(pin.getImgs())) {
            int status = presenter.orderStatus;
            if (status == 1 || status == 2) {
                orderController.savePin(new Gson().toJson(pin));
                PinAnimation animation = pinAnimation = new PinAnimation(pin);
                try {
                    pinImageView.setBackground(animation.createDrawable());
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
                loadPinImage(Uri.parse(pin.getImgs()[0]).getLastPathSegment());
                startPinAnimation();
            }
        }
    }

    /**
     * Returns early when the fragment is not added, because getString() below needs an attached
     * context and would throw otherwise. Null or empty saved fields leave their views untouched,
     * and a saved price of 0 is not shown.
     */
    public void restoreOrderFields() {
        if (!isAdded()) {
            return;
        }
        String addressFromText = presenter.savedOrder.addressFromText;
        if (addressFromText != null && !addressFromText.equals("")) {
            setCenterAddress(presenter.savedOrder.addressFromText);
        }
        String addressToText = presenter.savedOrder.addressToText;
        if (addressToText != null && !addressToText.equals("")) {
            setDestinationText(presenter.savedOrder.addressToText);
        }
        Integer price = presenter.savedOrder.price;
        if (price != null && price.intValue() != 0) {
            priceText.setText(String.format(getString(R.string.тг), presenter.savedOrder.price));
        }
        addressPanel.setVisibility(View.VISIBLE);
        if (nextAddressesLayout.getChildCount() != 0) {
            nextAddressesLayout.removeAllViews();
        }
        String descriptionText = presenter.savedOrder.descriptionText;
        if (descriptionText != null && !descriptionText.equals("")) {
            commentAutoComplete.setText(presenter.savedOrder.descriptionText);
        }
        // Valid markers are copied out first because the saved list is cleared before they are
        // added back, so only markers with a point and a non-empty address survive the restore.
        ArrayList<MapMarker> list = new ArrayList<>();
        if (presenter.savedOrder.getNextAddressesList() != null
                && presenter.savedOrder.getNextAddressesList().size() != 0) {
            for (MapMarker marker : presenter.savedOrder.getNextAddressesList()) {
                if (marker != null && marker.getPoint() != null && marker.getAddress() != null
                        && !marker.getAddress().equals("")) {
                    list.add(marker);
                }
            }
        }
        // the list is rebuilt while the markers are added again
        if (list.size() != 0) {
            presenter.savedOrder.getNextAddressesList().clear();
            for (MapMarker marker : list) {
                if (marker != null && marker.getPoint() != null && marker.getAddress() != null
                        && !marker.getAddress().equals("")) {
                    addNextAddressMarker(new GeoPoint(marker.getPoint()), marker.getAddress());
                }
            }
        }
    }

    public void showTariffsList() {
        mTariffsListViewLayout.setVisibility(View.VISIBLE);
        tariffHintTextView.setVisibility(View.GONE);
    }

    public void showPickupMarker() {
        Log.d("TEST", "NNNNllROute");
        PassengerLogikModel model = orderModel;
        // The marker is skipped when both coordinates are exactly 0.0. A status of 3 keeps the
        // marker but leaves the camera where it is.
        if (model != null && model != null && model.getLocation() != null
                && (model.getLocation().c() != 0.0 || model.getLocation().a() != 0.0)) {
            mapView.addMarker("A_MARKER_ID", new LatLng(model.getLocation().c(), model.getLocation().a()),
                    R.drawable.location_a, 1.3F, false);
            mapView.invalidate();
            if (orderModel.getStatusId().intValue() != 3) {
                moveToLocation(model.getLocation());
            }
        }
    }

    public void showFromAddress(String address) {
        // Showing the from address hides the suggestion list and stores its hidden state before
        // the address layout is shown.
        addrPathListView.setVisibility(View.GONE);
        orderController.setAddrPathGuessVisible(Boolean.FALSE);
        addressLayout.setVisibility(View.VISIBLE);
        addressText.setText(address);
    }

    /**
     * The drag and camera-lock flags are cleared before the location is requested, so the map can
     * follow the user again.
     */
    public void moveToMyLocation() {
        locationController.centerOnUser();
        presenter.setMapDragged(false);
        presenter.setCameraLocked(false);
        requestMyLocation();
    }

    public void setOrderLayoutDisabled(boolean disabled) {
        if (disabled) {
            orderLayout.setEnabled(false);
        } else {
            orderLayout.setEnabled(true);
        }
    }

    public void onOrderEvent(OrderEventType eventType, PassengerLogikModel model) {
        switch (eventType) {
            case NEW_ORDER_DATA:
                // The new model is stored before refreshOrder(false), so the refresh runs against
                // this data. Other event types are ignored.
                orderModel = model;
                presenter.refreshOrder(false);
                break;
            default:
                break;
        }
    }

    /**
     * rate is unboxed in the comparison, so it must not be null. Zero or negative rates show a
     * placeholder; positive rates are truncated, so 12.7 is shown as "12".
     */
    public void updateRollingPrice(Double rate) {
        if (rate <= 0.0) {
            mRollingPriceTextView.setText(getString(R.string.client_quanetro_dot));
        } else {
            mRollingPriceTextView.setText(getString(R.string.client_quanetro_rate,
                    String.valueOf(rate.intValue())));
        }
    }

    public void updateQueue(Integer position, long delay) {
        // -1 means there is no queue position to show
        if (position != null && position.intValue() != -1) {
            bottomCard.setVisibility(View.VISIBLE);
            contentView.post(() -> updateQueuePosition(position));
            return;
        }
        hideQueue();
        bottomCard.setVisibility(View.GONE);
    }
}
