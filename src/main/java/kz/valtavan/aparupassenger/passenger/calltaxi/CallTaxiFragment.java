package kz.valtavan.aparupassenger.passenger.calltaxi;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ErrorReporter;
import app.common.PaymentAlertDialog;
import app.common.PinAnimation;
import app.common.PinAnimator;
import app.common.PreferenceStore;
import app.common.Task;
import app.common.ToastUtils;
import app.device.BitmapUtils;
import app.device.DeviceUtils;
import app.device.FeedHelper;
import app.device.PermissionHelper;
import app.driver.DriversListAdapter;
import ui.MapController;
import app.ui.RecordAdapter;

import butterknife.BindView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.yandex.metrica.YandexMetrica;

import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions;
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import kz.valtavan.aparupassenger.helpers.InstantAutoComplete;
import kz.valtavan.aparupassenger.map.ValtavanMapLibre;
import kz.valtavan.aparupassenger.model.Advert;
import kz.valtavan.aparupassenger.model.CenterViewItem;
import kz.valtavan.aparupassenger.model.CorpClientModel;
import kz.valtavan.aparupassenger.model.PassengerLogikModel;
import kz.valtavan.aparupassenger.model.PaymentMethod;
import kz.valtavan.aparupassenger.model.Pin;
import kz.valtavan.aparupassenger.model.RecordNameModel;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;
import kz.valtavan.aparupassenger.utils.AlertPlayer;
import kz.valtavan.aparupassenger.utils.NotificationHelper;
import kz.valtavan.aparupassenger.utils.ThreeStateSwitch;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;

/**
 * Screen for calling a taxi and following the order. It holds the views and the local order state,
 * and calls into presenter for order, payment and map work.
 */
public class CallTaxiFragment extends Fragment
        implements View.OnClickListener,
        PaymentAlertDialog.AlertCloseListener, ThreeStateSwitch.ThreeStateListener,
        PaymentListAdapter.PaymentRadioListener, ScoreItemsAdapter.OnScoreItemCheckedListener, Task, OnMapReadyCallback {
    private static String TAG = "CallTaxiFragment";
    private ConstraintLayout pinLayout;
    private RelativeLayout mapLayout;
    public DriversListAdapter bottomSheetController;
    private RelativeLayout mainLayout;
    private ImageView driverPhotoIcon;
    private TextView distanceView;
    private RelativeLayout headerLayout;
    private ImageView paymentIcon;
    View contentView;
    private TextView addressFromTextView;
    private View mapContainer;
    public TextView addressFrom;
    private int baseSheetHeight;
    private RelativeLayout addressLayout;
    private InstantAutoComplete addressAutoComplete;
    private int sheetMidOffset;
    private View lineView;
    private int scrollOffset;
    private com.mapbox.mapboxsdk.maps.l_2 mapboxMap;
    private View lineViewPacket;
    private CardView cardView;
    public String meetingDateTimeLabel;
    private RelativeLayout addressLayout2;
    private ProgressBar driverProgress;
    private RelativeLayout addressPanel3;
    private Button myButton;
    private LinearLayout bottomPanel;
    private YoYo.YoYoString landingAnimation;
    private ImageView cardImageView;
    private ProgressBar progressBarSearchDriver;
    private Button chatButton;
    private ImageView arrowImageView;
    Timer refreshTimer;
    private Button callButton;
    private ThreeStateSwitch orderTypeSwitch;
    androidx.appcompat.app.AlertDialog alertDialog2;
    private Button actionButton;
    private TextView infoTextTextView;
    androidx.appcompat.app.AlertDialog cancelDialog;
    private LinearLayout cardsContainer;
    public ListView addrPathListView;
    EditText commentEditText;
    private RecyclerView driversListView;
    private TextView driverInfoText;
    ScoreItemsAdapter scoreItemsAdapter;
    private ImageButton backImageButton;
    private View infoTextView;
    private androidx.appcompat.app.AlertDialog alertDialog;
    private LinearLayout addressListLayout;
    private ConstraintLayout orderInfoLayout;
    ValtavanMapLibre.MarkerEntry driverMarker;
    private LinearLayout bottomButtonsLayout;
    public ConstraintLayout addressBlockLayout;
    Animation collapseAnimation;
    private LinearLayout commentLayout;
    private ImageView autoPhoto;
    Animation expandAnimation;
    public LinearLayout addNextAddressLayout;
    private TextView carMarkTextView;
    Animation collapseAnimation2;
    public LinearLayout tariffsPanel;
    private TextView carNumberText;
    Animation expandAnimation2;
    private LinearLayout checkboxLayout;
    private TextView driverFullText;
    private RecyclerView tariffsRecycler;
    private TextView bonusText;
    private RecyclerView historyList;
    private LinearLayout addressFromLayout;
    Handler handler;
    public LinearLayoutManager layoutManager;
    private LinearLayout addressToLayout;
    androidx.appcompat.app.AlertDialog alertDialog3;
    public CallTaxiPresenter presenter;
    public LinearLayoutManager tariffLayoutManager;
    private LinearLayout increasedDemandLayout;
    AlertDialog infoAlertDialog;
    String[] addressParts;
    public PassengerLogikModel orderModel;
    private ProgressBar loadingProgress;
    private androidx.appcompat.app.AlertDialog corpDialog;
    ArrayList<String> addressSuggestions;
    public MapController mapController;
    private TextView priceText;
    private LinearLayout addressPanel;
    private BroadcastReceiver alertReceiver;
    ArrayAdapter<String> addressAdapter;
    private TextView costText;
    private LinearLayout tariffPanel;
    private EditText noteEditText;
    private FrameLayout advertLayout;
    PaymentListAdapter paymentAdapter;
    private TextView addressMainTextView;
    private Animation fadeInAnimation;
    private TextView cashlessText;
    private Animation fadeOutAnimation;
    TextView statusText;
    private FrameLayout orderLifePlusDescFrameLayout;
    public ImageView arrowImage;
    private TextView closeDoneText;
    private ConstraintLayout mapOverlay;
    private ImageView backButton;
    private TextView acceptedTitleTextView;
    private ImageView clearAddressToImageView;
    private ImageView bonusImageView;
    private TextView acceptedAuctionPrice;
    private TextView etaText;
    @BindView
    TextView mAddressMainTextView;
    @BindView
    ConstraintLayout mAndroidPriceLayout;
    @BindView
    ImageView mBlackListImage;
    @BindView
    LinearLayout mCardButton;
    @BindView
    FrameLayout mCardButtonLayout;
    @BindView
    TextView mCardTypeText;
    @BindView
    View mCenterShim;
    @BindView
    ImageView mClosePaymentLayout;
    @BindView
    Button mIncreaseUrgent;
    @BindView
    ImageView mMoveLeft;
    @BindView
    ImageView mMoveRight;
    @BindView
    TextView mPayRideButton;
    @BindView
    TextView mPayRideDoneButton;
    @BindView
    FrameLayout mPayRideDoneLayout;
    @BindView
    LinearLayout mPayRideDoneType;
    @BindView
    FrameLayout mPayRideLayout;
    @BindView
    LinearLayout mPayRideType;
    @BindView
    Button mPaymentSave;
    @BindView
    RelativeLayout mPaymentVariantsLayout;
    @BindView
    ListView mPaymentVariantsList;
    @BindView
    LinearLayout mRollingPriceLayout;
    @BindView
    TextView mRollingPriceTextView;
    @BindView
    ConstraintLayout mTariffsListViewLayout;
    @BindView
    RelativeLayout mTransparentLayout;
    @BindView
    LinearLayout mUrgentLayout;
    @BindView
    TextView mUrgentText;
    private ImageView paymentCardIcon;
    private TextView acceptedAuctionTxv;
    private LinearLayout acceptedOrderLayout;
    private TextView amountToPayText;
    private PinAnimation driverPhotoHolder;
    private LinearLayout acceptedAuctionOrderLayout;
    private LinearLayout payButtonsLayout;
    private LinearLayout callTaxiLayout;
    private ImageView cancelIcon;
    private TextView nameText;
    private TextView passengerRouteTripPriceTxv;
    private TextView addressesRouteTripCompleted;
    private TextView seatsCountTextView;
    private CardView paymentCardView;
    private TextView increasedDemandTextView;
    private LinearLayout bottomSheet;
    private TextView etaProgressText;
    Context context;
    public PinAnimator bottomSheetPresenter;
    private ConstraintLayout driverInfoLayout;
    private TextView infoDriverTextView;
    private LinearLayout driverSearchingBlock;
    private LinearLayout addressPanelMeeting;
    private TextView nameDriverTextView;
    private LinearLayout addressPanel2Meeting;
    FrameLayout loadingFrame;
    private RelativeLayout paymentLayout;
    private TextView autoNumberDriverTextView;
    private LinearLayout complaintsButton;
    private TextView commentText;
    private ImageView arrowImageView2;
    private RecyclerView.p_2 driversLayoutManager;
    private boolean destroyed = false;
    public ValtavanMapLibre mapViewInstance = null;
    protected FragmentActivity hostActivity = null;
    public Boolean pendingRefresh;
    private Pin pin;
    private int mapPaddingTop;
    private int mapPaddingBottom;
    private final int collapsedHeight;
    private final int bottomOffset;
    private final int mapPadding30;
    private HashMap<String, View.OnClickListener> buttonActions;
    private String amountTitle;
    public String phoneNumber;
    private boolean fromHistory;
    private List<RecordNameModel> recordNames;
    private int currentIndex;
    public String meetingDateTime;
    public String meetPlace;
    public int passengerCount;
    public Double minPrice;
    public Boolean isSendPackageForm;
    public String phoneNumber2;
    public int orderType;
    public int selectId;
    public Boolean isSelectMeetPlace;
    private Calendar selectedDate;
    private Boolean isTimeSelected;
    public boolean isPreliminary;
    private String pendingMessage;
    public boolean isBottomSheetHidden;
    public boolean isMapMoving;
    private boolean expandedFlag;
    private final String defaultRegionCode;
    private OnMapReadyCallback cameraListener;
    private long lastActionTime;
    private long actionDelay;
    private TaxiStateReceiver taxiStateReceiver;
    List<PaymentMethod> paymentMethods;
    private AtomicBoolean isRequesting;
    PaymentMethod paymentMethod;
    PreferenceStore orderController;
    public boolean isCallingDriver;
    public boolean isPaymentInProgress;
    public boolean isRideActive;
    private String pendingCardId;
    private long lastClickTime;
    private final long clickDelay;
    public boolean cashlessEnabled;
    public NotificationHelper appConfig;
    public AlertPlayer appSettings;
    private DecelerateInterpolator decelerateInterpolator;
    private final int collapsedSheetHeight;
    private final int expandedSheetHeight;
    private int sheetTopOffset;
    private int centerOffset;
    private int lastVisibleIndex;
    private int keyboardHeight;
    private boolean isSheetExpanded;
    private boolean isScrollPending;
    private List<CenterViewItem> centerViewItems;
    private List<CenterViewItem> centerItems;
    final AudioManager audioManager;
    private Vibrator vibrator;
    LayoutInflater inflater;
    int orderStatus;
    boolean isOnline;
    boolean isKeyboardShown;
    private BroadcastReceiver locationReceiver;
    private final ActivityResultLauncher<String[]> locationPermissionLauncher;
    private final ActivityResultLauncher<String> permissionLauncher;

    /**
     * Every field gets its starting value here, before any view exists. The Boolean flags share
     * one Boolean.FALSE, so they start false rather than null.
     */
    public CallTaxiFragment() {
        Boolean disabled = Boolean.FALSE;
        pendingRefresh = disabled;
        pin = null;
        // 27 is the base padding that adjustBottomSheetSize scales down on narrow screens; both
        // fields start equal.
        mapPaddingTop = 27;
        mapPaddingBottom = 27;
        collapsedHeight = BitmapUtils.dpToPx(120);
        bottomOffset = BitmapUtils.dpToPx(18);
        mapPadding30 = BitmapUtils.dpToPx(30);
        buttonActions = new HashMap<>();
        amountTitle = "";
        phoneNumber = "";
        fromHistory = false;
        recordNames = new ArrayList<>();
        currentIndex = 0;
        meetingDateTime = "";
        meetPlace = "";
        passengerCount = 0;
        minPrice = 0.0;
        isSendPackageForm = disabled;
        phoneNumber2 = "";
        orderType = 0;
        selectId = 0;
        isSelectMeetPlace = disabled;
        selectedDate = null;
        isTimeSelected = disabled;
        isPreliminary = false;
        pendingMessage = null;
        isBottomSheetHidden = false;
        isMapMoving = false;
        expandedFlag = false;
        // Fixed at construction and final; kept as a string, not a number.
        defaultRegionCode = "110000";
        cameraListener = null;
        lastActionTime = 0L;
        // Half a second, the same value as clickDelay below.
        actionDelay = 500L;
        taxiStateReceiver = null;
        paymentMethods = new ArrayList<>();
        isRequesting = new AtomicBoolean(false);
        paymentMethod = null;
        orderController = new PreferenceStore(ValtavanApplication.getContext());
        isCallingDriver = false;
        isPaymentInProgress = false;
        isRideActive = false;
        pendingCardId = "";
        lastClickTime = 0L;
        clickDelay = 500L;
        cashlessEnabled = false;
        appConfig = NotificationHelper.Companion.getInstance();
        appSettings = AlertPlayer.Companion.getInstance();
        decelerateInterpolator = new DecelerateInterpolator();
        collapsedSheetHeight = 110;
        expandedSheetHeight = 100;
        sheetTopOffset = 0;
        centerOffset = 0;
        lastVisibleIndex = 0;
        keyboardHeight = 0;
        isSheetExpanded = false;
        isScrollPending = false;
        centerViewItems = new ArrayList<>();
        centerItems = new ArrayList<>();
        // These three use the application context because the fragment has no host context while
        // it is being constructed.
        audioManager = (AudioManager) ValtavanApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) ValtavanApplication.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        inflater = LayoutInflater.from(ValtavanApplication.getContext());
        orderStatus = 0;
        isOnline = false;
        isKeyboardShown = false;
        locationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any providers-changed broadcast makes the presenter re-check location, always
                // with FALSE.
                if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
                    CallTaxiFragment.this.presenter.onLocationProvidersChanged(Boolean.FALSE);
                }
            }
        };
        // A key missing from the result map counts as denied. With coarse only, fine location is
        // requested again, so this callback can run a second time. With either one granted,
        // location tracking is switched on and the map state is set up. With both denied, nothing
        // happens.
        locationPermissionLauncher = L1(new RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {

            @Override
            public void a(Map<String, Boolean> result) {
                Boolean fineLocationGranted, coarseLocationGranted;
                if (result.get(Manifest.permission.ACCESS_COARSE_LOCATION) != null)
                    coarseLocationGranted = result.get(Manifest.permission.ACCESS_COARSE_LOCATION);
                else coarseLocationGranted = false;
                if (result.get(Manifest.permission.ACCESS_FINE_LOCATION) != null)
                    fineLocationGranted = result.get(Manifest.permission.ACCESS_FINE_LOCATION);
                else fineLocationGranted = false;
                if (coarseLocationGranted
                        && !fineLocationGranted) {
                    CallTaxiFragment.this.locationPermissionLauncher.a(new String[]{Manifest.permission.ACCESS_FINE_LOCATION});

                } else if (fineLocationGranted || coarseLocationGranted) {
                    YandexMetrica.setLocationTracking(true);
                    CallTaxiFragment.this.presenter.initMapState(false);
                }

            }
        });

        // The single-permission result is only logged; nothing else depends on it.
        permissionLauncher = L1(new RequestPermission(), new ActivityResultCallback<Boolean>() {

            @Override
            public void a(Boolean isGranted) {
                Log.d("TEST", "CHECKS");
            }
        });
    }

    /**
     * Sums the natural height of every row so the list can be sized without scrolling. The list
     * must already have an adapter. An empty adapter gives 0. Each row is inflated fresh because
     * no convertView is passed.
     */
    private int measureListViewHeight(ListView variantsListView) {
        Adapter listAdapter = variantsListView.getAdapter();
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, variantsListView);
            // If a row fails to measure, the error is reported with the row count. That row's
            // measured height is still added, so the total can fall short.
            try {
                listItem.measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            } catch (Exception exception) {
                ErrorReporter.reportError(exception, listAdapter.getCount());
            }
            totalHeight += listItem.getMeasuredHeight();
        }
        return totalHeight;
    }

    /**
     * Does nothing without an order. Types 6 and 7 show the route and the fee. For those types
     * getDriver() must be non-null. Every other type shows the driver or courier completion notice
     * with pay buttons.
     */
    private void updatePaymentState() {
        if (orderModel != null) {
            if (orderModel.getOrderTypeId() == 6 || orderModel.getOrderTypeId() == 7) {
                String from = orderModel.getFrom() + " → " + orderModel.getTo();
                // Russian grouping, so a fee of 12500 prints as "12 500". Locale.US below only
                // affects the outer format string, which gets the already formatted number.
                NumberFormat numberFormat = NumberFormat.getInstance(new Locale("ru", "RU"));
                Double prices = orderModel.getDriver().getFee();

                addressesRouteTripCompleted.setVisibility(View.VISIBLE);
                bottomPanel.setVisibility(View.VISIBLE);
                payButtonsLayout.setVisibility(View.GONE);
                cancelIcon.setVisibility(View.GONE);
                nameText.setText(K().getResources().getString(kz.valtavan.aparupassenger.R.string.flight_completed));
                addressesRouteTripCompleted.setText(from);
                amountToPayText.setText(K().getResources().getString(kz.valtavan.aparupassenger.R.string.to_pay)+": "+ String.format(
                        Locale.US, K().getResources().getString(kz.valtavan.aparupassenger.R.string.tenge_icon_count_21), numberFormat.format(prices)));
                mPayRideDoneButton.setText(K().getResources().getString(kz.valtavan.aparupassenger.R.string.оплатить_картой));
                // The whole bottom panel acts as the pay trigger for types 6 and 7.
                bottomPanel.setOnClickListener(this::onPayClick);


                // Uses the order's amount to pay when it is nonzero and the last card sum does not
                // exceed it; otherwise uses the last card sum. For example, 1500 and 1000 give
                // 1500, 1500 and 2000 give 2000, and 0 and 800 give 800.
                double pays;
                if (orderModel != null && orderModel.getAmountPayOrder() != 0
                        && orderModel.getLastCardPySum().floatValue() <= orderModel.getAmountPayOrder()) {
                    pays = orderModel.getAmountPayOrder();
                } else pays = orderModel.getLastCardPySum().floatValue();
                // This overwrites the label set above. A positive sum shows "paid by card" with
                // the amount; zero or less restores the pay-by-card label.
                if (pays > 0) mPayRideDoneButton.setText(m0(kz.valtavan.aparupassenger.R.string.paid_by_card, numberFormat.format(pays)));
                else mPayRideDoneButton.setText(l0(kz.valtavan.aparupassenger.R.string.оплатить_картой));
            } else {
                addressesRouteTripCompleted.setVisibility(View.GONE);
                payButtonsLayout.setVisibility(View.VISIBLE);
                // Type 3 gets courier wording; every other type gets driver wording.
                etaText.setText(orderModel.getOrderTypeId() == 3? context.getString(kz.valtavan.aparupassenger.R.string.courier_did_not_turn_quanetro) :
                        context.getString(kz.valtavan.aparupassenger.R.string.водитель_не_включал_таксометр));
                cancelIcon.setVisibility(View.VISIBLE);
                if (orderModel.getOrderTypeId() == 3 ) {
                    nameText.setText(K().getResources().getString(kz.valtavan.aparupassenger.R.string.courier_indicated_order_was_completed));
                } else {
                    nameText.setText(K().getResources().getString(kz.valtavan.aparupassenger.R.string.водитель_указал_что_заказ_выполнен));
                }
                priceText.setText(K().getResources().getString(kz.valtavan.aparupassenger.R.string.have_remark));
                mPayRideDoneButton.setText(K().getResources().getString(kz.valtavan.aparupassenger.R.string.оплатить));
            }
        }
    }

    private static void setClickableHtmlText(TextView textView, String htmlText, final AlertDialog dialog,boolean callPhone) {
        // Преобразуем HTML-текст в SpannableString
        Spanned spanned = Html.fromHtml(htmlText);
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);

        // Получаем все URLSpan из текста
        URLSpan[] spans = builder.getSpans(0, spanned.length(), URLSpan.class);
        // Spans are collected over the whole text. Text without links yields an empty array and is
        // set unchanged.
        for (URLSpan span : spans) {
            makeLinkClickable(builder, span, dialog,callPhone);
        }

        // Устанавливаем текст в TextView и настраиваем его для обработки кликов
        textView.setText(builder);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Scales the top map padding and the sheet's point values to the real screen size, including
     * system bars. hostActivity must be attached.
     */
    private void adjustBottomSheetSize() {
        Display display = hostActivity.getWindowManager().getDefaultDisplay();
        int screenWidth, screenHeight;

        Point size = new Point();
        display.getRealSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // На экранах уже 1440 пикселей уменьшаем отступ, но не ниже 22
        if (screenWidth < 1440) {
            // Integer division. At width 1080, 1440/1080 is 1, so the padding stays 27. At width
            // 720 the ratio is 2, giving 13, which is then raised to 22. In practice the result is
            // either 27 or 22.
            this.mapPaddingTop = this.mapPaddingBottom / (1440 / screenWidth);
            if ( this.mapPaddingTop <= 20)
                 this.mapPaddingTop = 22;
        }
        // 2392 px is the reference height. At 2392 the values are 12, 0 and -20. At 1196 they are
        // 6, 0 and -10. Taller screens would exceed the limits, so p1 is capped at 12 and p3 at
        // -20. p2 is always 0.
        double factorFactor = 2392.0 / screenHeight;
        Float p1 = (float) (12.0 / factorFactor);
        if (p1 > 12.0)
            p1 = 12.0F;
        Float p2 = (float) (0.0 / factorFactor);
        Float p3 = (float) (-20.0 / factorFactor);
        if (p3 < -20.0F)
            p3 = -20.0F;
        bottomSheetPresenter.setPointValues(p1, p2, p3);
    }


    private Pin loadPin() {
        Gson gson = new Gson();
        String pinStr = orderController.getPinObject();
        return gson.k(pinStr, Pin.class);
    }


    private static void dismissDialogIfShowing(androidx.appcompat.app.AlertDialog dialog, View decorView) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * If fine location is missing, both permissions are requested even when coarse is already
     * granted. Otherwise, if location is switched off, the settings prompt is shown. With
     * permission and location both on, nothing happens.
     */
    private void checkLocationPermission() {
        if (!PermissionHelper.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            ToastUtils.showToast(l0(kz.valtavan.aparupassenger.R.string.allow_location_permission));
            locationPermissionLauncher.a(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
        } else if (!DeviceUtils.isLocationEnabled(hostActivity)) {
            ToastUtils.showToast(l0(kz.valtavan.aparupassenger.R.string.enable_gps));
            FragmentActivity activity = hostActivity;
            if (activity != null) {
                FeedHelper.requestLocationSettings(activity);
            }
        }
    }

    /**
     * Only non-empty text is sent; whitespace still counts as text. Nothing here closes the
     * dialog, so an empty comment leaves it open.
     */
    private void saveCommentFromDialog(EditText commentEditText, androidx.appcompat.app.AlertDialog dialog, View commentTextView) {
        if (!commentEditText.getText().toString().isEmpty()) {
            presenter.sendComplaint(dialog, commentEditText.getText().toString());
        }
    }


    private void onCorpClientSelected(List corpList, SharedPreferences.Editor editor, String selectedAddress, String optionalAddress, String orderLat, Integer corpLatAccID, Double offset1, Boolean isPackage, Boolean isAdditionalStop, androidx.appcompat.app.AlertDialog dialog, AdapterView parent, View view, int position, long id) {
        // The last entry in the list means no corporate account and stores "no". Any other
        // position stores that client's account id as a string. With three entries, position 2
        // gives "no" and position 0 gives the first id.
        String cashlessKey = position == corpList.size() - 1 ? "no" : "" + ((CorpClientModel) corpList.get(position)).getCc_accid();
        editor.putString("cc_cashless", cashlessKey);
        editor.apply();
        // The payment choice is set before the order is created so that the new order picks it up.
        presenter.setCardPayment(cashlessKey);
        presenter.createOrderDirect(selectedAddress, optionalAddress, orderLat, corpLatAccID, offset1, isPackage, isAdditionalStop);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void onRecordItemSelected(RecordAdapter recordAdapter, Integer corprateId, AdapterView statusDialog, View view, int position, long id) {
        // The key "Другое" needs a typed reason, so it opens the comment dialog instead of
        // cancelling at once. cancelDialog must be non-null, and it is closed in both branches.
        if (recordAdapter.getItem(position).getRecordKey().equals("Другое")) {
            showCommentDialog(corprateId, recordAdapter.getItem(position).getRecordKey());
        } else {
            presenter.cancelOrderWithReason(corprateId, recordAdapter.getItem(position).getRecordKey(), null);
        }
        if (cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }
    }

    private void onRecordDialogCancel(View view) {
        if (cancelDialog.isShowing()) {
            cancelDialog.dismiss();
         }
    }

    private void scheduleAdvertDisplay(Advert advert) {
        // Any zero id, empty message or zero timing skips the advert entirely.
        if (advert.getAdvert_id() == 0L
                || advert.getMessage().equals("")
                || advert.getTime_show() == 0
                || advert.getTime_close() == 0) {
            return;
        }
        // Seconds become milliseconds, so 5 gives 5000. Values above about 2147483 seconds
        // overflow int.
        int timeShowMillis = advert.getTime_show() * 1000;
        int timeCloseMillis = advert.getTime_close() * 1000;

        // Both delays are counted from this call, not one after the other. If time_close is
        // shorter, the layout appears before animatePanels runs. new Handler() binds to the
        // calling thread's Looper, so this must run on a thread that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animatePanels();
            }
        }, timeShowMillis);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                advertLayout.setVisibility(View.VISIBLE);
            }
        }, timeCloseMillis);
    }

    /**
     * Ten repeats of a one-second landing, pivoting 15 dp from the view's top-left. The handle is
     * kept in landingAnimation.
     */
    private void startLandingAnimation(View targetView) {
        landingAnimation = YoYo.with(Techniques.Landing)
                .duration(1000)
                .pivot(BitmapUtils.dpToPx(15), BitmapUtils.dpToPx(15))
                .repeat(10)
                .playOn(targetView);
    }

    /**
     * Empty text shows a toast and keeps the dialog open. Otherwise the keyboard is hidden and
     * focus cleared before the dialog closes.
     */
    private void submitEditTextValue(EditText editText, View statusDialogTitle, Integer corprateId, String infoTextTextView, androidx.appcompat.app.AlertDialog dialog, View statusDialogLayout) {
        if (editText.getText().toString().isEmpty()) {
            ToastUtils.showToast(N1().getResources().getString(kz.valtavan.aparupassenger.R.string.fill_text_single));
        } else {
            InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(statusDialogTitle.getWindowToken(), 0);
            statusDialogTitle.clearFocus();
            // -1 means there is no order to cancel; the dialog still closes.
            if (corprateId != -1) {
                presenter.cancelOrderWithReason(corprateId, infoTextTextView, editText.getText().toString());
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    private static void dismissAlertDialogIfShowing(androidx.appcompat.app.AlertDialog dialog, View view) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
