package kz.valtavan.aparupassenger.passenger.calltaxi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import java.text.DateFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import app.common.ErrorReporter;
import app.common.PaymentAlertDialog;
import app.common.PinAnimator;
import app.common.PreferenceStore;
import app.common.Task;
import app.createrequest.SubTariffAdapter;
import app.driver.DriversListAdapter;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.map.ValtavanMapLibre;
import kz.valtavan.aparupassenger.model.CenterViewItem;
import kz.valtavan.aparupassenger.model.PassengerLogikModel;
import kz.valtavan.aparupassenger.model.Pin;
import kz.valtavan.aparupassenger.model.PlaceDetailsModel;
import kz.valtavan.aparupassenger.model.RecordNameModel;
import kz.valtavan.aparupassenger.model.RouteTripStatus;
import kz.valtavan.aparupassenger.model.Taksometr;
import kz.valtavan.aparupassenger.utils.ThreeStateSwitch;
import app.ui.MapMarker;
import app.ui.ResultCallback;
import org.osmdroid.util.GeoPoint;

public class CallTaxiFragment extends Fragment implements View.OnClickListener,
        PaymentAlertDialog.AlertCloseListener, ThreeStateSwitch.ThreeStateListener,
        PaymentListAdapter.PaymentRadioListener, ScoreItemsAdapter.OnScoreItemCheckedListener,
        Task, OnMapReadyCallback {

    public DriversListAdapter bottomSheetController;
    View contentView;
    private int baseSheetHeight;
    private RelativeLayout rootLayout;
    private int lastVisibleIndex;
    private int centerPosition;
    private com.mapbox.mapboxsdk.maps.l_2 mapboxMap;
    private View bottomAnchorView;
    private RelativeLayout headerLayout;
    private LinearLayout bottomPanel;
    private ProgressBar driverProgress;
    private ImageView driverPhotoIcon;
    private LinearLayout bottomLayout;
    public ListView addrPathListView;
    private RecyclerView driversListView;
    public ConstraintLayout bottomPanelLayout;
    private ImageView routeTypeIcon;
    public LinearLayout cardsContainer;
    private TextView seatText;
    public LinearLayout addNextAddressLayout;
    private TextView meetingTimeText;
    private TextView routePriceText;
    private RecyclerView tariffRecyclerView;
    private TextView passengersText;
    private RecyclerView historyList;
    private LinearLayout routeInfoLayout;
    public LinearLayoutManager layoutManager;
    private LinearLayout routeSeatsLayout;
    public CallTaxiPresenter presenter;
    public LinearLayoutManager tariffLayoutManager;
    public PassengerLogikModel orderModel;
    private ProgressBar etaProgress;
    public ResultCallback mapController;
    private TextView statusText;
    ArrayAdapter<String> addressAdapter;
    private TextView carNumberText;
    private ConstraintLayout pinLayout;
    private ImageView arrowImageView;
    private ImageView arrowImageView2;
    private TextView etaText;
    @BindView
    ImageView mMoveLeft;
    @BindView
    ImageView mMoveRight;
    @BindView
    TextView mPayRideDoneButton;
    @BindView
    TextView mRollingPriceTextView;
    private LinearLayout subTariffLayout;
    private TextView amountToPayText;
    private LinearLayout payButtonsLayout;
    private TextView orderStatusText;
    private CardView cardView;
    private LinearLayout addressPanel2;
    Context context;
    public PinAnimator bottomSheetPresenter;
    private TextView driverFullText;
    FrameLayout loadingFrame;
    private RelativeLayout mapContainer;
    private TextView acceptedTitleTextView;
    private RecyclerView.p_2 driversLayoutManager;
    public ValtavanMapLibre mapView = null;
    protected FragmentActivity hostActivity = null;
    public Boolean pendingRefresh;
    private Pin pin;
    private int selectedPosition;
    private final int bottomOffset;
    private String amountTitle;
    private List<RecordNameModel> driversList;
    private int driversScrollPercent;
    private Calendar endTime;
    private Boolean isAuction;
    private String markerTitle;
    private AtomicBoolean isRequesting;
    PreferenceStore orderController;
    private boolean subTariffsTouched;
    private List<CenterViewItem> centerViewItems;
    private List<CenterViewItem> centerItems;
    private Vibrator vibrator;
    LayoutInflater inflater;

    /**
     * Sets the route, markers and bottom panel for the current order state. The meter, auction and
     * plain cases are exclusive and are checked in that order.
     */
    public void updateBottomPanel(List<GeoPoint> points, Taksometr meter, boolean auction) {
        NumberFormat format = NumberFormat.getInstance(new Locale("ru", "RU"));
        int orderState = presenter.orderState;
        // States 1 and 2 hide the overlay; an auction in those states also locks the address.
        if (orderState == 2 || orderState == 1) {
            setOverlayVisibility(View.GONE);
            if (auction) {
                presenter.setAddressLocked(true);
            }
        }
        // Without route points the pickup marker is drawn instead, except in state 3.
        if (points != null && points.size() > 0) {

            if (mapView.getMarker("A_MARKER_ID") != null || mapView.getMarker("A_MARKER_ID") != null) {
                mapView.clearRoute();
            }

            mapView.drawRoute(points, false);
            mapView.addStartEndMarkers(points, "A_MARKER_ID", "B_MARKER_ID", R.drawable.location_a,
                    R.drawable.location_b, false);

            drawIntermediatePoints();

            mapView.zoomToPoints(points, 45);

        } else if (presenter.orderState != 3) {
            drawPickupMarker();
        }
        // A meter counts as started only when its start time is non-empty; only then is a price
        // taken from it.
        if (meter != null && !meter.getStartTime().isEmpty()) {
            addressPanel2.setVisibility(View.VISIBLE);
            payButtonsLayout.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.VISIBLE);
            String price;
            if (meter.getMode() != null) {
                if (meter.getMode().equals("preliminary")) {
                    // Both prices are cut to whole numbers before display, so a fixed price of
                    // 1250.75 is shown and stored as 1250; an unknown or null mode gives 0.
                    price = "" + meter.getPriceFix().intValue();
                } else if (meter.getMode().equals("quanetro")) {
                    price = "" + meter.getPriceFull().intValue();
                } else {
                    price = "0";
                }
            } else {
                price = "0";
            }
            PreferenceStore preferenceStore = new PreferenceStore(getContext());
            // The string price is parsed back to a double so the stored ride amount matches the
            // label; "1250" is stored as 1250.0f.
            Double priceForUser = Double.valueOf(price) - 0.0;
            preferenceStore.setRideAmount(priceForUser.floatValue());
            // The ru-RU format groups digits with a space-type separator, so 1250 appears as "1
            // 250" inside amountTitle.
            amountToPayText.setText(MessageFormat.format(amountTitle, format.format(priceForUser)));
            bottomPanel.setOnClickListener(view -> onMeterClick(preferenceStore, meter, view));
            double amountPayOrder;
            // The order amount is used only when it is set and not below the last card payment.
            // With 2000 and 1500 the button shows 2000; with 2000 and 2500 it shows 2500.
            if (orderModel != null && orderModel.getAmountPayOrder() != 0.0
                    && orderModel.getLastCardPySum().floatValue() <= orderModel.getAmountPayOrder()) {
                amountPayOrder = orderModel.getAmountPayOrder();
            } else {
                amountPayOrder = orderModel.getLastCardPySum().floatValue();
            }
            if (amountPayOrder > 0.0) {
                mPayRideDoneButton.setText(getString(R.string.paid_by_card, format.format(amountPayOrder)));
            } else {
                mPayRideDoneButton.setText(getString(R.string.оплатить_картой));
            }
        } else if (auction) {
            Log.d("TEST", "isAuction");
            if (points == null || points.size() == 0) {
                drawPickupMarker();
            }
            addressPanel2.setVisibility(View.VISIBLE);
            payButtonsLayout.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.VISIBLE);
            PreferenceStore preferenceStore = new PreferenceStore(getContext());
            Double auctionPrice = presenter.auctionPrice;
            // The auction price comes first and the stored ride amount second; with neither, the
            // label keeps its previous text.
            if (auctionPrice != null) {
                Double price = auctionPrice - 0.0;
                amountToPayText.setText(String.format(getString(R.string.к_оплате_тг), format.format(price)));
            } else if (preferenceStore.getRideAmount() != null) {
                amountToPayText.setText(String.format(getString(R.string.к_оплате_тг),
                        format.format(preferenceStore.getRideAmount())));
            }
            // In an auction only the last card payment decides the button label.
            if (orderModel.getLastCardPySum() > 0.0F) {
                mPayRideDoneButton.setText(getString(R.string.paid_by_card,
                        format.format(orderModel.getLastCardPySum())));
            } else {
                mPayRideDoneButton.setText(getString(R.string.оплатить_картой));
            }
        } else {
            if (bottomSheetPresenter.getPinImage() == null) {
                Log.d("TEST", "isAuction else");
                drawPickupMarker();
            }
            if (orderModel.getOrderTypeId() != null) {
                // Types 6 and 7 are the route trips handled in updateOrderTypeView. For all other
                // types, no started meter means the pay buttons replace the meter panel, and type
                // 3 gets the courier wording.
                if (orderModel.getOrderTypeId().intValue() != 6 && orderModel.getOrderTypeId().intValue() != 7) {
                    etaText.setText(context.getString(orderModel.getOrderTypeId().intValue() == 3
                            ? R.string.courier_did_not_turn_quanetro
                            : R.string.водитель_не_включал_таксометр));
                    payButtonsLayout.setVisibility(View.VISIBLE);
                    bottomPanel.setVisibility(View.GONE);
                } else {
                    bottomPanel.setVisibility(View.VISIBLE);
                    payButtonsLayout.setVisibility(View.GONE);
                }
            } else {
                payButtonsLayout.setVisibility(View.GONE);
            }
        }
    }

    public void hideBottomPanel() {

        bottomPanelLayout.setVisibility(View.GONE);

        adjustBottomMargin(false, subTariffLayout, false, bottomAnchorView, 0);
    }

    // Keeps the selected tariff in view and updates the scroll arrows
    public void onTariffScrolled(Boolean smooth) {
        baseSheetHeight = tariffLayoutManager.Z1();
        lastVisibleIndex = tariffLayoutManager.c2();
        centerPosition = findCenterPosition();
        TariffAdapter tariffAdapter = presenter.tariffAdapter;
        if (tariffAdapter != null) {
            Integer index = tariffAdapter.findTariffIndexById(orderController.getTariffId());
            // Java binds && tighter than ||, so this reads as (cannot scroll left and index <=
            // center) or index < center or the last visible index past the adapter's end.
            if (!tariffRecyclerView.canScrollHorizontally(-1) && index.intValue() <= centerPosition
                    || index.intValue() < centerPosition
                    || lastVisibleIndex > presenter.tariffAdapter.getItemCount() - 1) {
                if ((tariffRecyclerView.canScrollHorizontally(1) || index.intValue() < centerPosition)
                        && index.intValue() < centerPosition && baseSheetHeight >= 0) {
                    // At the first tariff there is nothing to the left, so only the right arrow
                    // stays visible.
                    if (index.intValue() == 0) {
                        mMoveLeft.setVisibility(View.INVISIBLE);
                        mMoveRight.setVisibility(View.VISIBLE);
                        tariffLayoutManager.A2(0, 0);
                        if (!presenter.hasSubTariffs()) {
                            presenter.normalizeOrderTypes();
                        }
                    } else {
                        scrollToTariff(index, smooth);
                    }
                }
            } else if (index.intValue() == presenter.tariffAdapter.getItemCount() - 1) {
                tariffLayoutManager.A2(index, 150);
                if (!presenter.hasSubTariffs()) {
                    presenter.normalizeOrderTypes();
                }
            } else if (tariffRecyclerView.canScrollHorizontally(1)) {
                scrollToTariff(index, smooth);
            } else {
                tariffLayoutManager.A2(index, 220);
                if (!presenter.hasSubTariffs()) {
                    presenter.normalizeOrderTypes();
                }
            }
            CallTaxiPresenter callTaxiPresenter = presenter;
            if (callTaxiPresenter.orderState == 2) {
                TariffAdapter adapter = callTaxiPresenter.tariffAdapter;
                if (adapter != null) {
                    // In state 2, a tariff with sub-tariffs reloads the tariffs, and one without
                    // them hides the sub-tariff panel. Either way the screen then switches to
                    // searching.
                    if (((PlaceDetailsModel.PlaceDetailsTariffs) adapter.getDataset().get(index)).sub_tariffs != null
                            && ((PlaceDetailsModel.PlaceDetailsTariffs) presenter.tariffAdapter.getDataset().get(index))
                            .sub_tariffs.size() > 0) {
                        presenter.initTariffs(false);
                    } else {
                        hideBottomPanel();
                    }
                    setModeSearching(true, false);
                }
            }
        }
    }

    public void updateRouteTripStatuses() {
        // Applies only in state 4 to route trips (types 6 and 7) that have at least one status.
        if (presenter.orderState == 4 && orderModel.getOrderTypeId() != null
                && (orderModel.getOrderTypeId().intValue() == 6 || orderModel.getOrderTypeId().intValue() == 7)
                && orderModel.getRouteTripStatusList() != null && orderModel.getRouteTripStatusList().size() > 0) {
            // Statuses are applied in list order, so a later status of the same kind overwrites an
            // earlier one. AllInGo and DriverLeft both write the meeting time in green-grey.
            for (RouteTripStatus status : orderModel.getRouteTripStatusList()) {
                if (status.getType().equals("RouteTaxiSeatChange")) {
                    seatText.setText(status.getText());
                    continue;
                }
                if (status.getType().equals("RouteTaxiAllInGo")) {
                    meetingTimeText.setText(status.getText());
                    meetingTimeText.setTextColor(context.getResources().getColor(R.color.green_grey));
                    continue;
                }
                if (status.getType().equals("RouteTaxiDriverLeft")) {
                    meetingTimeText.setText(status.getText());
                    meetingTimeText.setTextColor(context.getResources().getColor(R.color.green_grey));
                }
            }
        }
    }

    public void clearAddressFocus() {
        TextView textView = driverFullText;
        // Clears only the strikethrough bit and leaves the other paint flags, undoing
        // setDriverFullTextStruck.
        textView.setPaintFlags(textView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through bottomAnchorView's window token before its focus is
        // cleared.
        imm.hideSoftInputFromWindow(bottomAnchorView.getWindowToken(), 0);

        bottomAnchorView.clearFocus();
    }

    public void drawIntermediatePoints() {

        List<GeoPoint> nextAddresses = new ArrayList<>();

        if (getPassengerModel() == null || getPassengerModel().getIntermediatepos() == null) {
            return;
        }

        // Only intermediate addresses that already have a point get a marker. Entries without one
        // are skipped, and if none remain the method returns.
        if (getPassengerModel().getIntermediatepos().size() != 0) {
            for (MapMarker nextAddress : getPassengerModel().getIntermediatepos()) {
                if (nextAddress.getPoint() != null) {
                    nextAddresses.add(nextAddress.getPoint());
                }
            }
        }
        if (nextAddresses.size() == 0) {
            return;
        }

        for (GeoPoint nextAddress : nextAddresses) {
            if (nextAddress != null) {
                Log.d("TEST", "setClientIntermediateMarke");
                mapView.addMarker("CLIENT_INTERIM_MARKER_ID", nextAddress, R.drawable.location_2, false);
            }
        }
    }

    public void updateOrderTypeView() {
        PassengerLogikModel model = orderModel;
        if (model != null && model.getOrderTypeId() != null) {
            if (orderModel.getOrderTypeId().intValue() != 6 && orderModel.getOrderTypeId().intValue() != 7) {
                acceptedTitleTextView.setText(getString(R.string.на_исполнении));
                mRollingPriceTextView.setVisibility(View.VISIBLE);
                seatText.setVisibility(View.GONE);
                routeInfoLayout.setVisibility(View.GONE);
                routeSeatsLayout.setVisibility(View.GONE);
            } else {
                seatText.setVisibility(View.VISIBLE);
                routeInfoLayout.setVisibility(View.VISIBLE);
                routeSeatsLayout.setVisibility(View.VISIBLE);
                mRollingPriceTextView.setVisibility(View.GONE);
                // Shown as "from → to".
                String route = orderModel.getFrom() + " \u2192 " + orderModel.getTo();
                String seatTextValue = orderModel.getDriver().getSeat_text();
                String meetingTime = orderModel.getDriver().getMeetingdatetime_str();
                Double fee = orderModel.getDriver().getFee();
                String passengers = orderModel.getDriver().getPassengers().toString();
                Format format = NumberFormat.getInstance(new Locale("ru", "RU"));
                acceptedTitleTextView.setText(route);
                meetingTimeText.setText(meetingTime);
                // The fee is grouped in ru-RU first and then placed into the tenge template under
                // Locale.US, which affects only how that template's own directives render.
                routePriceText.setText(getContext().getResources().getString(R.string.to_pay) + ": "
                        + String.format(Locale.US,
                        getContext().getResources().getString(R.string.tenge_icon_count_21),
                        format.format(fee)));
                // Zero passengers means a parcel trip, shown with no seat text and the delivery
                // icon.
                if (orderModel.getDriver().getPassengers().intValue() == 0) {
                    passengersText.setText(getString(R.string.you_send_package));
                    seatText.setVisibility(View.GONE);
                    routeTypeIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.rt_delivery));
                } else {
                    seatText.setVisibility(View.VISIBLE);
                    seatText.setText(seatTextValue);
                    passengersText.setText(getString(R.string.passenger_seats_count) + " " + passengers);
                    routeTypeIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_seat));
                }
                meetingTimeText.setTextColor(context.getResources().getColor(R.color.black));
            }
        }
    }

    public void drawRouteMarkers() {
        // Markers and zoom happen only when both the pickup and destination points are known; no
        // route line is drawn here.
        if (getPassengerModel() != null && getPassengerModel().getLocation() != null) {
            GeoPoint location = getPassengerModel().getLocation();
            if (getPassengerModel() != null && getPassengerModel().getTolocaton() != null) {
                GeoPoint toLocation = getPassengerModel().getTolocaton();
                List<GeoPoint> points = new ArrayList<>();
                points.add(location);
                points.add(toLocation);
                mapView.addStartEndMarkers(points, "A_MARKER_ID", "B_MARKER_ID", R.drawable.location_a,
                        R.drawable.location_b, false);
                mapView.zoomToPoints(points, 45);
            }
        }
    }

    public void updateDriversList() {

        new PreferenceStore(getActivity());

        List<RecordNameModel> list = orderModel.getDrivers();
        if (list != null) {
            if (driversList != null) {
                // The same list instance is refilled rather than replaced, and only when the
                // records differ. The adapter keeps the identical object, and unchanged data
                // triggers no refresh.
                if (!hasSameRecords(driversList, list)) {
                    driversList.clear();
                    driversList.addAll(list);
                    // x1(0) is called only while the list sits in its top 17 percent, as last
                    // measured by the scroll listener below. Further down, the user's position is
                    // left as it is.
                    if (driversScrollPercent < 17) {
                        driversLayoutManager.x1(0);
                    }
                    bottomSheetController.setItems(driversList);
                }
            }
        }

        driversListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With offset 300, extent 1000 and range 2000, the percent is 300 * 100 / (2000 -
                // 1000) = 30.
                int scrollY = recyclerView.computeVerticalScrollOffset();
                int height = recyclerView.computeVerticalScrollExtent();
                int range = recyclerView.computeVerticalScrollRange();
                // Scroll position of the drivers list in percent
                driversScrollPercent = (int) (scrollY * 100.0 / (float) (range - height));
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    public void setDriverFullTextStruck(boolean isStruck) {

        // bottomLayout is hidden either way; the strikethrough is added only when isStruck is
        // true.
        bottomLayout.setVisibility(View.GONE);

        if (isStruck) {
            TextView textView = driverFullText;
            textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    public void toggleAddressPath(boolean show) {

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cardView.getLayoutParams();
        if (show) {
            addrPathListView.setVisibility(View.GONE);

            // Showing the header hides the address path and stores that it is hidden.
            orderController.setAddressListVisible(Boolean.FALSE);

            headerLayout.setVisibility(View.VISIBLE);
            // Setting the unchanged params again requests a new layout of the card.
            cardView.setLayoutParams(params);
        } else {
            headerLayout.setVisibility(View.GONE);
            cardView.setLayoutParams(params);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The presenter handles the result before the superclass passes it on.
        presenter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void addIntermediatePoint() {

        View nextAddressLayout = inflater.inflate(R.layout.item_intermediate_point, null);
        nextAddressLayout.setOnClickListener(this::onAddressClick);
        nextAddressLayout.findViewById(R.id.clearIntermediateAddressImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.removeNextAddress(nextAddressLayout);
            }
        });

        addCard(nextAddressLayout);
        // The pin layout reappears only when a pin exists.
        if (pin != null) {
            pinLayout.setVisibility(View.VISIBLE);
        }
        // The card and its marker are tied by the same view, which is what removeNextAddress
        // receives. The new marker has an empty address and no point until one is chosen.
        presenter.orderData.getNextAddressesList().add(new MapMarker(nextAddressLayout, "", null));
    }

    public void initIntermediateLayoutManager() {

        // Orientation 0 is horizontal and not reversed; the manager is also kept in layoutManager.
        LinearLayoutManager linearLayoutManager = layoutManager = new LinearLayoutManager(getContext(), 0, false);
        historyList.setLayoutManager(linearLayoutManager);

        bottomPanelLayout.setVisibility(View.GONE);
    }

    void updateOrderViewForState() {

        // The animation is ended for every state; only states 1 and 2 change visibility
        // afterwards.
        bottomSheetPresenter.endAnimation(presenter.orderState);

        int orderState = presenter.orderState;
        if (orderState == 1) {
            setMapHolderVisibility(View.VISIBLE);
            hideLoaderIconOnUi();
            fadeOutListView();
        } else if (orderState == 2) {
            hideLoaderOnUi();
        }
    }

    @Override
    public void onAttach(Activity activity) {

        // The host must be a FragmentActivity or this cast throws. The map and result callbacks
        // are taken only when the host implements them.
        hostActivity = (FragmentActivity) activity;
        pendingRefresh = Boolean.TRUE;

        if (activity instanceof ResultCallback) {
            mapController = (ResultCallback) activity;
        }
        super.onAttach(activity);

        if (activity instanceof com.mapbox.mapboxsdk.maps.l_2) {
            mapboxMap = (com.mapbox.mapboxsdk.maps.l_2) activity;
        }
    }

    public void addIntermediateAddress(GeoPoint point, String address) {

        // Three cards is the cap. Once the container holds three, the add button is hidden and
        // this address is dropped, not added.
        if (cardsContainer.getChildCount() == 3) {
            addNextAddressLayout.setVisibility(View.GONE);
            return;
        }

        View nextAddressLayout = inflater.inflate(R.layout.item_intermediate_point, null);
        // A null or empty address leaves the layout's default text, while the marker still stores
        // the value as given.
        if (address != null && !address.equals("")) {
            TextView intermediateAddressTextView = nextAddressLayout.findViewById(R.id.intermediateAddressTextView);
            intermediateAddressTextView.setText(address);
        }

        nextAddressLayout.setOnClickListener(this::onPickupClick);
        nextAddressLayout.findViewById(R.id.clearIntermediateAddressImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.removeNextAddress(nextAddressLayout);
            }
        });
        addCard(nextAddressLayout);
        presenter.orderData.getNextAddressesList().add(new MapMarker(nextAddressLayout, address, point));
    }

    public void initTariffLayoutManager() {
        // Uses the same horizontal setup for tariffs and keeps the manager in tariffLayoutManager.
        LinearLayoutManager linearLayoutManager = tariffLayoutManager = new LinearLayoutManager(getContext(), 0, false);
        tariffRecyclerView.setLayoutManager(linearLayoutManager);
    }

    public void setDriverPhotoVisibility(int loadingVisibility, int iconVisibility) {

        // The car number text follows the icon's visibility, not the loader's.
        carNumberText.setVisibility(iconVisibility);
        driverProgress.setVisibility(loadingVisibility);
        driverPhotoIcon.setVisibility(iconVisibility);

        // Any exception while choosing the icon, including a missing tariff name, is reported
        // rather than thrown.
        try {
            if (getContext() != null) {
                // The "night" tariff gets its own info icon; every other tariff gets the question
                // icon.
                if (presenter.orderData.trf.equals("night")) {
                    driverPhotoIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.info_night));
                } else {
                    driverPhotoIcon.setImageDrawable(getContext().getResources()
                            .getDrawable(R.drawable.vector_drawable_question_icon));
                }
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e, e);
        }
    }

    public void setSubTariffAdapter(SubTariffAdapter adapter, boolean requiresHeightCheck) {
        refreshTariffs();
        historyList.setAdapter(adapter);
        bottomPanelLayout.setVisibility(View.VISIBLE);
        // Returning false leaves the touch to the list so it still scrolls; the flag only records
        // that the user touched the sub-tariffs.
        historyList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                subTariffsTouched = true;
                return false;
            }
        });
    }

    public void showReestablishDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(hostActivity).create();
        // Back presses and outside taps do not dismiss the dialog; only its two views close it.
        alertDialog.setCancelable(false);
        View view = LayoutInflater.from(hostActivity).inflate(R.layout.reestablish_alert_dialog, null);
        alertDialog.setView(view);
        ((LinearLayout) view.findViewById(R.id.reestablishLayout))
                .setOnClickListener(clicked -> cancelAndHideList(alertDialog, clicked));
        ((RelativeLayout) view.findViewById(R.id.close))
                .setOnClickListener(clicked -> onCancelConfirmed(alertDialog, clicked));
        if (hostActivity != null && !alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    public void updateEndTime(Integer waitTime) {

        endTime = Calendar.getInstance();
        // Formats in the device's default time zone as year-month-day hours:minutes:seconds.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The end time is now plus waitTime seconds, so 12:00:00 with 90 gives 12:01:30. waitTime
        // must be non-null or the unboxing throws.
        endTime.add(Calendar.SECOND, waitTime);

        isAuction = Boolean.FALSE;
        orderModel.setEndTimeForPopup(dateFormat.format(endTime.getTime()));
        orderModel.setPinPopupText(markerTitle);

        // Status 1 or 6 is moved to 3 before the model is saved, so the stored copy already
        // carries the new status.
        if (orderModel.getStatusId().intValue() == 1 || orderModel.getStatusId().intValue() == 6) {
            orderModel.setStatusId(3);
        }
        orderController.savePassengerModel(orderModel);

    }
}
