package kz.valtavan.aparupassenger.passenger.calltaxi;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.driver.DriversListAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import app.device.PermissionHelper;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.helpers.InstantAutoComplete;
import kz.valtavan.aparupassenger.map.ValtavanMapLibre;
import kz.valtavan.aparupassenger.model.DriverProfileModel;
import kz.valtavan.aparupassenger.model.PaymentMethod;
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;
import kz.valtavan.aparupassenger.utils.ThreeStateSwitch;
import kz.valtavan.aparupassenger.utils.NotificationHelper;

import app.common.ErrorReporter;
import app.common.PaymentAlertDialog;
import app.common.PinAnimator;
import app.common.PreferenceStore;
import app.common.Task;

import spinner.IndeterminateSpinner;
import spinner.SpinnerDrawable;
import androidx.fragment.app.FragmentActivity;

/**
 * Screen for ordering a taxi and following the order. The fragment is the click, switch,
 * payment-radio and score-item listener for its own views, so each of those callbacks must tell
 * the calling view apart itself.
 */
public class CallTaxiFragment extends Fragment implements
        View.OnClickListener, PaymentAlertDialog.AlertCloseListener, ThreeStateSwitch.ThreeStateListener,
        PaymentListAdapter.PaymentRadioListener,
        ScoreItemsAdapter.OnScoreItemCheckedListener, Task,
        OnMapReadyCallback {
    private static String TAG = "CallTaxiFragment";
    private ConstraintLayout routeTripCompletedPriceLayout;
    private RelativeLayout tariffInfoLayout;
    public DriversListAdapter driversListAdapter;
    private RelativeLayout orderLifeProgressParentLayout;
    private ImageView peakHourImageView;
    private TextView acceptedAuctionPrice;
    private RelativeLayout mainLayout;
    private ImageView clearAddressToImageView;
    View orderLifeProgress;
    private TextView addressFromTextView;
    private View orderLifeProgressBg;
    public TextView addressToTextView;
    private int firstTariffPosition;
    private RelativeLayout mapLayout;
    private InstantAutoComplete descriptionAutoCompleteTextView;
    private int lastTariffPosition;
    private View lineView;
    private int centerPosition;
    private View rootView;
    private CardView callButtonBg;
    public String meetingDateTimeLabel;
    private RelativeLayout searchDriverLayout;
    private ProgressBar progressBarSearchDriver;
    private RelativeLayout callButton;
    private Button callToDriverButton;
    private LinearLayout quanetroPriceDoneLayout;
    private ImageView backButton;
    private ProgressBar progressBarPrice;
    private Button payByCardButton;
    private ImageView tariffInfoImageView;
    private Button payByPurseButton;
    private ThreeStateSwitch orderTypeSwitch;
    private Button toMainFormButton;
    private TextView callButtonText;
    private LinearLayout likeDislikeLayout;
    public ListView addrPathListView;
    private RecyclerView driversListView;
    private TextView infoTextTextView;
    ScoreItemsAdapter scoreItemsAdapter;
    private ImageButton menuButton;
    private View infoTextView;
    private LinearLayout likeButton;
    private ConstraintLayout infoTextLayout;
    private LinearLayout dislikeButton;
    public ConstraintLayout subTariffsListViewLayout;
    private LinearLayout complaintsButton;
    private ImageView passengerRouteTripSeatsCountImgView;
    public LinearLayout intermediatePointLayout;
    private TextView driverRouteTripSeatsCountTxv;
    public LinearLayout addNextAddressLayout;
    private TextView passengerRouteTripTimeTxv;
    private LinearLayout increasedDemandLayout;
    private TextView passengerRouteTripPriceTxv;
    private RecyclerView tariffsListView;
    private TextView passengerRouteTripSeatsCountTxv;
    private RecyclerView subTariffsListView;
    private LinearLayout passengerRouteTripTimePriceLayout;
    private LinearLayout passengerRouteTripSeatsLayout;
    public CallTaxiPresenter presenter;
    private LinearLayout passengerRouteTripPriceLinearLayout;
    private ProgressBar loadingTariffsProgressBar;
    private TextView dislikeButtonTextView;
    private BroadcastReceiver alertReceiver;
    private TextView orderCreatedTextView;
    private EditText hiddenFocusedEditText;
    PaymentListAdapter paymentAdapter;
    private TextView addressMainTextView;
    private TextView priceTextView;
    TextView orderLifeTextView;
    private FrameLayout orderLifePlusDescFrameLayout;
    public ImageView myLocationButton;
    private TextView carMarkTextView;
    private ConstraintLayout pinImgsLayout;
    private ImageView myRouteButton;
    private TextView ratingTextView;
    private ImageView pinImgsView;
    private ImageView editButton;
    private TextView carNumberTextView;
    private TextView quanetroHasNotPriceTextView;
    @BindView
    TextView mAddressMainTextView;
    @BindView
    ConstraintLayout mAndroidPriceLayout;
    @BindView
    ImageView mBlackListImage;
    @BindView
    LinearLayout mCardButton;
    @BindView
    ImageView mClosePaymentLayout;
    @BindView
    Button mIncreaseUrgent;
    @BindView
    ImageView mMoveLeft;
    @BindView
    ImageView mMoveRight;
    @BindView
    LinearLayout mPayRideDoneType;
    @BindView
    LinearLayout mPayRideType;
    @BindView
    Button mPaymentSave;
    @BindView
    RelativeLayout mPaymentVariantsLayout;
    @BindView
    ListView mPaymentVariantsList;
    @BindView
    RelativeLayout mTransparentLayout;
    private ImageView driverPhoneDoneImageView;
    private TextView driverNameTextView;
    private LinearLayout createOrderLayout;
    private TextView quanetroPriceTextView;
    private LinearLayout acceptedOrderLayout;
    private LinearLayout quanetroHasNotPriceLayout;
    private LinearLayout orderDoneLayout;
    private ImageView quanetroPriceImageView;
    private TextView orderDoneTextView;
    private TextView deleteFromTextView;
    private TextView addressesRouteTripCompleted;
    private TextView deleteReasonTextView;
    private CardView orderLifeTimeLayout;
    private TextView increasedDemandTextView;
    private LinearLayout quanetroPriceLayout;
    private TextView emptyTariffTextView;
    Context context;
    public PinAnimator pinAnimator;
    private ConstraintLayout orderDeletedLayout;
    private TextView callButtonCommentTextView;
    private LinearLayout paymentButtonLayout;
    private LinearLayout addressFromLayout;
    private TextView driverNameDoneTextView;
    private LinearLayout callButtonTextLayout;
    FrameLayout pinLayout;
    private RelativeLayout addressToLayout;
    private TextView closeDoneText;
    private LinearLayout callTaxiLayout;
    private TextView acceptedTitleTextView;
    private ImageView myDriverCarImageView;
    private RecyclerView.LayoutManager driversLayoutManager;
    public ValtavanMapLibre mapView = null;
    protected FragmentActivity hostActivity = null;
    private final int bottomOffset;
    private HashMap<String, View.OnClickListener> buttonActions;
    public String driverPhone;
    public String phoneNumber;
    public String meetingDateTime;
    public int passengers;
    public Double priceFull;
    public Boolean isSelectMeetPlace;
    public String meetPlace;
    public int selectId;
    public int selectType;
    public Boolean isSendPackageForm;
    private boolean isActionPending;
    private CallTaxiReceiver callTaxiReceiver;
    List<PaymentMethod> paymentMethods;
    private AtomicBoolean isRequesting;
    PreferenceStore orderController;
    public NotificationHelper appConfigHelper;
    private boolean isScrollPending;
    private final ActivityResultLauncher<String[]> locationPermissionLauncher;
    private final ActivityResultLauncher<String> permissionLauncher;

    /**
     * Inflates the layout and binds the views. Registers the local broadcast receivers, asks for
     * missing permissions, and sets up the map, the lists and the result listener for order
     * creation. Every step after inflation reads rootView, so the layout must inflate for the rest
     * to work.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = E();
        // Throws at once if the fragment is not attached, before the toolbar lookup below would
        // use the activity.
        Objects.requireNonNull(activity);
        ((Toolbar) activity.findViewById(R.id.toolbar)).setTitle("");
        try {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself. Passing true would add it a second time.
            rootView = inflater.inflate(R.layout.call_taxi_layout, container,
                    false);
        } catch (Exception ex) {
            ErrorReporter.reportError(ex);
        }


        context = E();
        Log.d(TAG, "OnCreate");

        presenter = new CallTaxiPresenter(this, hostActivity);


        // Must run after rootView exists and before any @BindView field is touched. The listener
        // setup below uses mAndroidPriceLayout, mAddressMainTextView and the other bound views.
        ButterKnife.bind(this, rootView);


        // Gives the initial focus to the hidden edit text, so no visible input field takes it
        // first when the screen opens.
        rootView.findViewById(R.id.hiddenFocusedEditText).requestFocus();

        PreferenceStore mDataBase = new PreferenceStore(hostActivity);

        if (mDataBase.getUnreadMessagesCount() != null) {
            Integer.parseInt(mDataBase.getUnreadMessagesCount());
        }

        // The receiver instance is kept across view recreation. It is still registered again every
        // time this method runs.
        if (alertReceiver == null) alertReceiver = new AlertReceiver();
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction("ALERT");
        // This receiver gets only the "ALERT" action.
        LocalBroadcastManager.getInstance(context).registerReceiver(alertReceiver, intentFilter1);


        if (callTaxiReceiver == null) callTaxiReceiver = new CallTaxiReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // One receiver handles both of these actions, so its onReceive has to check which one
        // arrived.
        intentFilter.addAction("CALL_TAXI_FRAGMENT");
        intentFilter.addAction("UPDATE_ALERT");
        LocalBroadcastManager.getInstance(context).registerReceiver(callTaxiReceiver, intentFilter);

        try {
            // Both phone fields get the phone from the stored driver profile. If the stored JSON
            // is missing or malformed, Gson returns null or throws. The exception is logged and
            // both fields keep whatever they held before.
            phoneNumber = driverPhone = new Gson().fromJson(mDataBase.getDriverProfile(), DriverProfileModel.class).phone;
        } catch (Exception e) {
            Log.d("DRIVER_PROFILE", e.getMessage());
        }

        // Only fine location is checked, but coarse and fine are requested together. The
        // notification prompt is launched only when location is already granted, so the two
        // requests never start in the same pass.
        if (!PermissionHelper.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            locationPermissionLauncher.launch(new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            });
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!PermissionHelper.hasPermission(Manifest.permission.POST_NOTIFICATIONS)) {
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }

        // Each cast has to match the view type in call_taxi_layout. A mismatch throws
        // ClassCastException here, not later.
        hiddenFocusedEditText = (EditText) rootView.findViewById(R.id.hiddenFocusedEditText);
        addressMainTextView = (TextView) rootView.findViewById(R.id.addressMainTextView);
        myLocationButton = (ImageView) rootView.findViewById(R.id.fabMyLoc);
        myRouteButton = (ImageView) rootView.findViewById(R.id.fabMyRoute);
        editButton = (ImageView) rootView.findViewById(R.id.fabEdit);
        driverPhoneDoneImageView = (ImageView) rootView.findViewById(R.id.driverPhoneDoneImageView);
        createOrderLayout = (LinearLayout) rootView.findViewById(R.id.createOrderLayout);
        acceptedOrderLayout = (LinearLayout) rootView.findViewById(R.id.acceptedOrderLayout);
        orderDoneLayout = (LinearLayout) rootView.findViewById(R.id.orderDoneLayout);
        orderLifeTimeLayout = (CardView) rootView.findViewById(R.id.orderLifeTimeLayout);
        quanetroPriceLayout = (LinearLayout) rootView.findViewById(R.id.quanetroPriceLayout);
        orderDeletedLayout = (ConstraintLayout) rootView.findViewById(R.id.orderDeletedLayout);
        addressFromLayout = (LinearLayout) rootView.findViewById(R.id.addressFromLayout);
        callButtonTextLayout = (LinearLayout) rootView.findViewById(R.id.callButtonTextLayout);
        addressToLayout = (RelativeLayout) rootView.findViewById(R.id.addressToLayout);
        pinLayout = (FrameLayout) rootView.findViewById(R.id.pinLayout);
        ImageView pinImageView = (ImageView) rootView.findViewById(R.id.pinImageView);
        ImageView pinPointView = (ImageView) rootView.findViewById(R.id.pinPoint);
        closeDoneText = (TextView) rootView.findViewById(R.id.closeDoneText);
        myDriverCarImageView = (ImageView) rootView.findViewById(R.id.myDriverCarImageView);
        orderLifeProgressParentLayout = (RelativeLayout) rootView.findViewById(R.id.orderLifeProgressParentLayout);
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.mainLayout);
        priceTextView = (TextView) rootView.findViewById(R.id.priceTextView);
        callButtonBg = (CardView) rootView.findViewById(R.id.callButtonBg);
        searchDriverLayout = (RelativeLayout) rootView.findViewById(R.id.searchDriverLayout);
        orderCreatedTextView = (TextView) rootView.findViewById(R.id.orderCreatedTextView);
        callButton = (RelativeLayout) rootView.findViewById(R.id.callButton);
        backButton = (ImageView) rootView.findViewById(R.id.backButton);
        payByCardButton = (Button) rootView.findViewById(R.id.payByCardButton);
        payByPurseButton = (Button) rootView.findViewById(R.id.payByPurse);
        toMainFormButton = (Button) rootView.findViewById(R.id.toMainFormButton);
        likeDislikeLayout = (LinearLayout) rootView.findViewById(R.id.likeDislikeLayout);
        menuButton = (ImageButton) rootView.findViewById(R.id.img_btn_menu);
        emptyTariffTextView = (TextView) rootView.findViewById(R.id.emptyTariffTextView);
        likeButton = (LinearLayout) rootView.findViewById(R.id.likeButton);
        dislikeButton = (LinearLayout) rootView.findViewById(R.id.dislikeButton);
        quanetroPriceDoneLayout = (LinearLayout) rootView.findViewById(R.id.quanetroPriceDoneLayout);
        complaintsButton = (LinearLayout) rootView.findViewById(R.id.complaintsButton);
        intermediatePointLayout = (LinearLayout) rootView.findViewById(R.id.intermediatePointLayout);
        addNextAddressLayout = (LinearLayout) rootView.findViewById(R.id.addNextAddressLayout);
        driversListView = (RecyclerView) rootView.findViewById(R.id.driversListView);
        orderLifeTextView = (TextView) rootView.findViewById(R.id.orderLifeTextView);
        mapLayout = (RelativeLayout) rootView.findViewById(R.id.mapLayout);
        orderLifeProgress = rootView.findViewById(R.id.orderLifeProgress);
        orderLifeProgressBg = rootView.findViewById(R.id.orderLifeProgressBg);
        increasedDemandLayout = (LinearLayout) rootView.findViewById(R.id.increasedDemandLayout);
        acceptedTitleTextView = (TextView) rootView.findViewById(R.id.acceptedTitleTextView);
        orderDoneTextView = (TextView) rootView.findViewById(R.id.orderDoneTextView);
        addressFromTextView = (TextView) rootView.findViewById(R.id.addressFromTextView);
        addressToTextView = (TextView) rootView.findViewById(R.id.addressToTextView);
        tariffsListView = (RecyclerView) rootView.findViewById(R.id.tariffsListView);
        subTariffsListView = (RecyclerView) rootView.findViewById(R.id.subTariffsListView);
        loadingTariffsProgressBar = (ProgressBar) rootView.findViewById(R.id.loadingTariffsProgressBar);
        descriptionAutoCompleteTextView = (InstantAutoComplete) rootView.findViewById(R.id.descriptionAutoCompleteTextView);
        lineView = rootView.findViewById(R.id.line);
        tariffInfoLayout = (RelativeLayout) rootView.findViewById(R.id.tariffInfoLayout);
        peakHourImageView = (ImageView) rootView.findViewById(R.id.peakHourImageView);
        clearAddressToImageView = (ImageView) rootView.findViewById(R.id.clearAddressToImageView);
        driverNameDoneTextView = (TextView) rootView.findViewById(R.id.driverNameDoneTextView);
        dislikeButtonTextView = (TextView) rootView.findViewById(R.id.dislikeButtonTextView);
        infoTextLayout = (ConstraintLayout) rootView.findViewById(R.id.infoTextLayout);
        infoTextTextView = (TextView) rootView.findViewById(R.id.infoTextTextView);
        infoTextView = rootView.findViewById(R.id.infoTextView);
        carMarkTextView = (TextView) rootView.findViewById(R.id.carMarkTextView);
        ratingTextView = (TextView) rootView.findViewById(R.id.ratingTextView);
        carNumberTextView = (TextView) rootView.findViewById(R.id.carNumberTextView);
        driverNameTextView = (TextView) rootView.findViewById(R.id.driverNameTextView);
        increasedDemandTextView = (TextView) rootView.findViewById(R.id.increasedDemandTextView);
        quanetroPriceTextView = (TextView) rootView.findViewById(R.id.quanetroPriceTextView);
        quanetroHasNotPriceLayout = (LinearLayout) rootView.findViewById(R.id.quanetroHasNotPriceLayout);
        deleteFromTextView = (TextView) rootView.findViewById(R.id.deleteFromTextView);
        deleteReasonTextView = (TextView) rootView.findViewById(R.id.deleteReasonTextView);
        callButtonCommentTextView = (TextView) rootView.findViewById(R.id.callButtonCommentTextView);
        progressBarSearchDriver = (ProgressBar) rootView.findViewById(R.id.progressBarSearchDriver);
        callToDriverButton = (Button) rootView.findViewById(R.id.callToDriverButton);
        progressBarPrice = (ProgressBar) rootView.findViewById(R.id.progressBarPrice);

        tariffInfoImageView = (ImageView) rootView.findViewById(R.id.tariffInfoImageView);
        ImageView loadingCircleView = (ImageView) rootView.findViewById(R.id.loading_circle);
        orderTypeSwitch = (ThreeStateSwitch) rootView.findViewById(R.id.stateSwitcher);
        paymentButtonLayout = (LinearLayout) rootView.findViewById(R.id.paymentButtonLayout);
        callButtonText = (TextView) rootView.findViewById(R.id.callButtonText);
        callTaxiLayout = (LinearLayout) rootView.findViewById(R.id.callTaxiLayout);
        acceptedAuctionPrice = (TextView) rootView.findViewById(R.id.acceptedAuctionPrice);

        addrPathListView = (ListView) rootView.findViewById(R.id.addrPathListView);
        subTariffsListViewLayout = (ConstraintLayout) rootView.findViewById(R.id.subTariffsListViewLayout);


        driverRouteTripSeatsCountTxv = (TextView) rootView.findViewById(R.id.driverRouteTripeSeatsCountTxv);

        passengerRouteTripTimeTxv = (TextView) rootView.findViewById(R.id.passengerRouteTripTimeTxv);
        passengerRouteTripPriceTxv = (TextView) rootView.findViewById(R.id.passengerRouteTripPriceTxv);

        passengerRouteTripSeatsCountTxv = (TextView) rootView.findViewById(R.id.passengerRouteTripSeatsCountTxv);
        passengerRouteTripTimePriceLayout = (LinearLayout) rootView.findViewById(R.id.passengerRouteTripTimePriceLayout);
        passengerRouteTripSeatsLayout = (LinearLayout) rootView.findViewById(R.id.passengerRouteTripSeatsLayout);
        passengerRouteTripPriceLinearLayout = (LinearLayout) rootView.findViewById(R.id.passengerRouteTripPriceLinearLayout);
        orderLifePlusDescFrameLayout = (FrameLayout) rootView.findViewById(R.id.orderLifePlusDescFrameLayout);
        routeTripCompletedPriceLayout = (ConstraintLayout) rootView.findViewById(R.id.routeTripCompletedPriceLayout);
        quanetroPriceImageView = (ImageView) rootView.findViewById(R.id.quanetroPriceImageView);
        addressesRouteTripCompleted = (TextView) rootView.findViewById(R.id.addressesRouteTripCompleted);
        passengerRouteTripSeatsCountImgView = (ImageView) rootView.findViewById(R.id.passengerRouteTripSeatsCountImgView);
        pinImgsLayout = (ConstraintLayout) rootView.findViewById(R.id.pinImgsLayout);
        pinImgsView = (ImageView) rootView.findViewById(R.id.pinImgsView);
        quanetroHasNotPriceTextView = (TextView) rootView.findViewById(R.id.quanetroHasNotPriceTextView);


        // Every one of these views routes to this fragment's onClick, which must dispatch on the
        // clicked view.
        myLocationButton.setOnClickListener(this);
        myRouteButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        payByCardButton.setOnClickListener(this);
        payByPurseButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        dislikeButton.setOnClickListener(this);
        complaintsButton.setOnClickListener(this);
        // Assumes the host activity is MainActivity. Any other host would throw ClassCastException
        // here.
        if (E() != null) {
            ((MainActivity) E()).toolbarButton.setOnClickListener(this);
        }

        toMainFormButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        addressFromLayout.setOnClickListener(this);
        addressToLayout.setOnClickListener(this);
        closeDoneText.setOnClickListener(this);
        callToDriverButton.setOnClickListener(this);
        peakHourImageView.setOnClickListener(this);
        mAndroidPriceLayout.setOnClickListener(this);
        clearAddressToImageView.setOnClickListener(this);
        addNextAddressLayout.setOnClickListener(this);
        driverPhoneDoneImageView.setOnClickListener(this);
        quanetroPriceDoneLayout.setOnClickListener(this);
        quanetroHasNotPriceLayout.setOnClickListener(this);
        mAddressMainTextView.setOnClickListener(this);
        mPaymentVariantsLayout.setOnClickListener(this);
        mCardButton.setOnClickListener(this);
        mClosePaymentLayout.setOnClickListener(this);
        mPaymentSave.setOnClickListener(this);
        mPayRideType.setOnClickListener(this);
        mPayRideDoneType.setOnClickListener(this);
        mTransparentLayout.setOnClickListener(this);
        mMoveLeft.setOnClickListener(this);
        mMoveRight.setOnClickListener(this);
        infoTextView.setOnClickListener(this);
        mIncreaseUrgent.setOnClickListener(this);
        mBlackListImage.setOnClickListener(this);
        pinImgsView.setOnClickListener(this);


        // Needs the pin and loading-circle views found above. Loading starts right away, before
        // the map is set up.
        pinAnimator = new PinAnimator(context,
                pinImageView, pinPointView, loadingCircleView, rootView);
        pinAnimator.startLoading();


        // Shows or hides the left/right arrows depending on how far the tariff list is scrolled
        tariffsListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The first and last tariff positions are recorded only when scrolling comes to
                // rest. centerPosition is recomputed just once per pending request, and the flag
                // is cleared before that happens.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager linearLayoutManager;
                    linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    firstTariffPosition = linearLayoutManager.Z1();
                    lastTariffPosition = linearLayoutManager.c2();
                    if (isScrollPending) {
                        isScrollPending = false;
                        centerPosition = findCenterPosition();
                    }
                }
                // The right arrow shows only when the list can still move right and the last
                // recorded position is not the final item. The left arrow is updated only inside
                // this branch, so at the right end it keeps its previous visibility.
                if (recyclerView.canScrollHorizontally(1) && lastTariffPosition != tariffsListView.getAdapter().getItemCount() - 1) {
                    mMoveRight.setVisibility(View.VISIBLE);
                    if (recyclerView.canScrollHorizontally(-1) && firstTariffPosition != 0) {
                        mMoveLeft.setVisibility(View.VISIBLE);
                    } else {
                        mMoveLeft.setVisibility(View.INVISIBLE);
                    }
                } else {
                    mMoveRight.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // totalItemCount is read on every scroll step, so the arrow checks follow changes
                // to the adapter.
                int totalItemCount = recyclerView.getAdapter().getItemCount();

                // The left arrow is hidden while V1() gives 0 or 1. In that case the right arrow
                // is not touched here.
                if (layoutManager.V1() == 0 || layoutManager.V1() == 1) {
                    mMoveLeft.setVisibility(View.INVISIBLE);
                } else {
                    mMoveLeft.setVisibility(View.VISIBLE);
                    // With 5 tariffs, an a2() of 4 or 5 hides the right arrow and any smaller
                    // value shows it.
                    if (layoutManager.a2() + 1 == totalItemCount || layoutManager.a2() == totalItemCount) {
                        mMoveRight.setVisibility(View.INVISIBLE);
                    } else {
                        mMoveRight.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        mapView = (ValtavanMapLibre) rootView.findViewById(R.id.osmMap);
        // Forwards the saved state so the map view can restore itself. This has to happen before
        // initMap.
        mapView.onCreate(savedInstanceState);
        // The fragment passes itself as the last argument, which is one reason it implements OnMapReadyCallback.
        mapView.initMap(null, 16.0, false, this);


        // Both init calls come after mapView is assigned and all form views are found.
        initMapOverlay();
        initFormFields();

        // setRawInputType changes only the input type the keyboard sees, not how the view handles
        // its text. Combined with IME_ACTION_DONE, the keyboard offers a Done action.
        descriptionAutoCompleteTextView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        descriptionAutoCompleteTextView.setRawInputType(InputType.TYPE_CLASS_TEXT);
        descriptionAutoCompleteTextView.clearFocus();
        SpinnerDrawable indeterminateDrawable = new IndeterminateSpinner();
        indeterminateDrawable.setColor(R.color.new_orange);
        progressBarSearchDriver.setIndeterminateDrawable(indeterminateDrawable);
        startLandingAnimation(callButtonText);


        addressToTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown only while the destination text is non-empty. GONE also
                // frees its space in the layout.
                clearAddressToImageView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Lookups in buttonActions must use these exact keys. "payWithWallet" opens the purse
        // dialog and "payWithCard" opens cashless payment through the presenter.
        buttonActions.put("payWithWallet", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPurseDialog();
            }
        });

        buttonActions.put("payWithCard", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.openCashlessPayment();
            }
        });


        // The drivers list runs top to bottom and is not reversed. The adapter gets the presenter,
        // so the presenter must already exist.
        driversLayoutManager = new LinearLayoutManager(E(), RecyclerView.VERTICAL, false);
        LinearLayoutManager layoutManager = (LinearLayoutManager) driversLayoutManager;
        driversListView.setLayoutManager(layoutManager);
        driversListAdapter = new DriversListAdapter(presenter, E());
        driversListView.setAdapter(driversListAdapter);

        // The fragment is the radio listener for the payment list. The adapter receives the
        // current paymentMethods list.
        paymentAdapter = new PaymentListAdapter(K(), this, paymentMethods);
        mPaymentVariantsList.setAdapter(paymentAdapter);
        // The address-path guess flag is set to visible every time the view is created.
        orderController.setAddrPathGuessVisible(Boolean.TRUE);


        // The listener is tied to this fragment's lifecycle. Results arrive only while it is at
        // least started, and setting another listener for the same key replaces this one. The key
        // must match the one the sender uses.
        Y().setFragmentResultListener("requestKeyCreateRequestButton", this, new FragmentResultListener() {

            @Override
            public void onFragmentResult(String requestKey, Bundle bundle) {


                // The bundle keys must match the sender's exactly, spelling included. Missing int,
                // double and boolean entries come back as 0, 0.0 and false.
                phoneNumber = bundle.getString("bundleKeyPhoneNumber");
                meetingDateTime = bundle.getString("bundleKeyMeetingdatetime");
                meetingDateTimeLabel = bundle.getString("bundleKeyMeetingdatetimLable");
                passengers = bundle.getInt("bundleKeyPassengers");
                priceFull = bundle.getDouble("bundleKeyPriceFull");
                isSelectMeetPlace = bundle.getBoolean("resultIsSelectMeetPlace");
                meetPlace = bundle.getString("resultMeetPlace");
                selectId = bundle.getInt("bundleKeySelectId");
                selectType = bundle.getInt("bundleKeySelectType");
                isSendPackageForm = bundle.getBoolean("resultIsSendPackageForm");
                boolean isDefaultPass = false;
                // An order is created only for a phone value longer than two characters. A
                // 2-character value is skipped and a 3-character one goes through. isDefaultPass
                // is always false on this path.
                if (phoneNumber.length() > 2) {
                    presenter.createOrderNow(phoneNumber, "",
                            meetingDateTime, passengers, priceFull, meetPlace, isSelectMeetPlace, isSendPackageForm, isDefaultPass);
                }

                // isPaymentBusy is cleared whether or not an order was created.
                presenter.isPaymentBusy = Boolean.FALSE;

            }
        });
        // Every change in window focus is passed on to showMapView. A new listener is added each
        // time the view is created.
        rootView.getViewTreeObserver().addOnWindowFocusChangeListener((boolean hasFocus) -> showMapView(hasFocus));
        return rootView;
    }

}
