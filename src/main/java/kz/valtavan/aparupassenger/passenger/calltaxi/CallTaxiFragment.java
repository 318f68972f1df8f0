/*
 * Runs the passenger's taxi-call screen: a map with a centre pin, an address form with up to three
 * stops, a horizontal tariff list with sub-tariffs, payment method choice, and the panels for the
 * searching, accepted, trip and finished stages of an order. onCreateView binds the views, creates
 * the CallTaxiPresenter and wires every tappable view to onClick, which forwards most actions to
 * the presenter; the presenter in turn calls the public methods here, and presenter.orderState
 * selects what most of them show. orderModel is parsed from the "order" argument in onCreate and
 * is shared by the payment, route-trip and driver panels, while two local broadcast receivers turn
 * server events into dialogs. Timers, Handler delays and map callbacks run against the views, so
 * the destroyed flag, isAdded() checks and the receiver and timer teardown in onPause and
 * onDestroy keep late callbacks off a dead screen.
 */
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
import android.animation.Animator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.Switch;
import com.loopj.android.http.TextHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import app.device.ApiClient;
import app.device.FileUtils;
import java.io.File;
import app.ui.ResultCallback;
import app.trip.PhotoViewerDialog;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.ScoreItemsModel;
import kz.valtavan.aparupassenger.model.Taksometr;
import kz.valtavan.aparupassenger.utils.DialogHelper;
import kz.valtavan.aparupassenger.utils.PassengerUtils;
import kz.valtavan.aparupassenger.utils.WebViewActivity;
import com.google.gson.reflect.TypeToken;
import kotlin.Unit;
import android.app.Activity;
import android.graphics.Paint;
import android.view.MotionEvent;
import java.text.DateFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import app.createrequest.SubTariffAdapter;
import kz.valtavan.aparupassenger.model.PlaceDetailsModel;
import kz.valtavan.aparupassenger.model.RouteTripStatus;
import app.ui.MapMarker;
import org.osmdroid.util.GeoPoint;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import com.mapbox.mapboxsdk.Mapbox;
import app.common.PinUtils;
import android.content.IntentFilter;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentResultListener;
import butterknife.ButterKnife;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import java.util.Objects;
import kz.valtavan.aparupassenger.model.DriverProfileModel;
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;
import app.common.IndeterminateSpinner;
import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.SoundEffectConstants;
import android.view.animation.Transformation;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;
import java.util.Arrays;
import app.ui.CorpClientAdapter;
import app.common.ServerUrls;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import java.lang.reflect.Type;
import java.text.ParseException;
import kz.valtavan.aparupassenger.model.OnlineOrderEnterModel;
import kz.valtavan.aparupassenger.model.OrderHistory;
import kz.valtavan.aparupassenger.model.Wp;
import kz.valtavan.aparupassenger.model.quanetroDatabae.EstimatedLocation;
import kz.valtavan.aparupassenger.utils.CustomProgressDialog;
import com.mapbox.android.gestures.MoveGestureDetector;
import org.osmdroid.api.IGeoPoint;
import com.michael.easydialog.EasyDialog;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.animation.LinearInterpolator;
import app.device.TextFormatter;
import kz.valtavan.aparupassenger.model.Control;
import kz.valtavan.aparupassenger.model.NewDriverProfileModel;
import app.common.PicassoProvider;
import java.util.Iterator;
import app.common.LocationController;
import app.device.ClipboardUtils;
import kz.valtavan.aparupassenger.model.Debt;
import kz.valtavan.aparupassenger.model.RecordModel;
import kz.valtavan.aparupassenger.model.ResponseModel;
import kz.valtavan.aparupassenger.utils.MessageDialog;

/**
 * One instance serves as the click listener for its own views, as the switch, payment-row and
 * score listeners of its widgets and adapters, as the Task handed to PinUtils.loadPinImages
 * (onPinLoaded is among its overrides) and as the map-ready callback passed to
 * ValtavanMapLibre.initMap.
 */
public class CallTaxiFragment extends Fragment
        implements View.OnClickListener,
        PaymentAlertDialog.AlertCloseListener, ThreeStateSwitch.ThreeStateListener,
        PaymentListAdapter.PaymentRadioListener, ScoreItemsAdapter.OnScoreItemCheckedListener, Task, OnMapReadyCallback {
    /**
     * Tag for the lifecycle log lines written in onCreateView, onPause, onDestroy, onResume and
     * setModeAccepted.
     */
    private static String TAG = "CallTaxiFragment";
    private FrameLayout pinLayout;
    private RelativeLayout mapLayout;
    private RelativeLayout mainLayout;
    private ImageView driverPhotoIcon;
    private TextView distanceView;
    private RelativeLayout headerLayout;
    private ImageView paymentIcon;
    View contentView;
    private TextView addressFromTextView;
    private View mapContainer;
    public TextView addressFrom;
    /**
     * First visible tariff index, written by onTariffScrolled just before findCenterPosition reads
     * it together with lastVisibleIndex.
     */
    private int firstVisibleIndex;
    private RelativeLayout addressLayout;
    /**
     * Edge margin for the clamp in selectSubTariff; nothing in this class assigns it, so it keeps
     * 0 and positions are clamped to the range 0 to itemCount − 1.
     */
    private int sheetMidOffset;
    private View lineView;
    /**
     * How many tariff items fit in half the list, computed in setTariffAdapter once the list is
     * laid out: width / dp(100) / 2 in integer steps, so a 1080 px list at density 2.75 (275 px
     * per 100 dp) gives 1080 / 275 = 3, then 3 / 2 = 1. scrollToTariff keeps targets at least this
     * far from both ends.
     */
    private int scrollOffset;
    private View lineViewPacket;
    private CardView cardView;
    public String meetingDateTimeLabel;
    private RelativeLayout addressLayout2;
    private ProgressBar driverProgress;
    private RelativeLayout addressPanel3;
    private Button myButton;
    private LinearLayout bottomPanel;
    /**
     * Handle of the repeating landing animation on the call button text, started in onCreateView
     * and stopped by stopOrderTimers, which relies on it being set.
     */
    private YoYo.YoYoString landingAnimation;
    private ImageView cardImageView;
    private ProgressBar progressBarSearchDriver;
    private Button chatButton;
    private ImageView arrowImageView;
    /**
     * Order-lifetime countdown timer; null whenever no countdown runs. startCountdown only creates
     * one while it is null, and cancelTimer, stopOrderTimers and onDestroy cancel it and reset it
     * to null so a new countdown can start.
     */
    Timer refreshTimer;
    private Button callButton;
    private ThreeStateSwitch orderTypeSwitch;
    /**
     * Last dialog built by showMessageDialog; onInfoDismissClick closes whichever dialog this
     * field holds at tap time.
     */
    androidx.appcompat.app.AlertDialog messageDialog;
    private Button actionButton;
    private TextView infoTextTextView;
    /**
     * The delete-reason dialog of showDeleteOrderDialog, replaced on each call;
     * onRecordItemSelected, onRecordDialogCancel and cancelAndHideList close it.
     */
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
    /**
     * The driver marker drawn by updateDriverMarker(EstimatedLocation); its position is the
     * reference for the 5 m redraw threshold, and clearDriverMarkers removes it from the map and
     * resets it to null.
     */
    ValtavanMapLibre.MarkerEntry driverMarker;
    private LinearLayout bottomButtonsLayout;
    public ConstraintLayout addressBlockLayout;
    /**
     * Set by animatePanel each time the bottom sheet grows, so cancelling it only affects the
     * latest run.
     */
    Animation collapseAnimation;
    private LinearLayout commentLayout;
    private ImageView autoPhoto;
    /**
     * expandAnimation and collapseAnimation2 drive animatePanels when set; this class never
     * assigns either, so animatePanels takes its no-animation path unless code in the package sets
     * them.
     */
    Animation expandAnimation;
    public LinearLayout addNextAddressLayout;
    private TextView carMarkTextView;
    Animation collapseAnimation2;
    public LinearLayout tariffsPanel;
    Animation expandAnimation2;
    private LinearLayout checkboxLayout;
    private TextView driverFullText;
    private TextView bonusText;
    private LinearLayout addressFromLayout;
    /**
     * Created in onCreateView; setModeSearching removes every pending callback and message on it
     * before switching the screen.
     */
    Handler handler;
    public LinearLayoutManager layoutManager;
    private RelativeLayout addressToLayout;
    /**
     * The single dialog shown by showAlertDialog. CallTaxiReceiver checks it so a debt alert is
     * not stacked on top of another action dialog.
     */
    AlertDialog actionAlertDialog;
    /**
     * Created in onCreateView with this fragment and the host; also stored as locationController,
     * so both fields name the same object.
     */
    public CallTaxiPresenter presenter;
    public LinearLayoutManager tariffLayoutManager;
    private LinearLayout increasedDemandLayout;
    AlertDialog infoAlertDialog;
    /**
     * One to three saved quick-detail strings read by loadAddressSuggestions; kept from an earlier
     * call when all stored strings are empty.
     */
    String[] addressParts;
    /**
     * The current order. onCreate leaves it non-null (a fresh model when the "order" argument is
     * absent or unparsable); onOrderEvent replaces it with the model it receives.
     */
    public PassengerLogikModel orderModel;
    private ProgressBar loadingProgress;
    private androidx.appcompat.app.AlertDialog routeChangeDialog;
    ArrayList<String> addressSuggestions;
    /**
     * The host activity when it implements ResultCallback, otherwise left null by onAttach.
     */
    public ResultCallback mapController;
    private LinearLayout addressPanel;
    /**
     * Receiver for local "ALERT" broadcasts; created once and registered in onCreateView,
     * unregistered in onDestroy.
     */
    private BroadcastReceiver alertReceiver;
    ArrayAdapter<String> addressAdapter;
    private TextView costText;
    private LinearLayout tariffPanel;
    private EditText noteEditText;
    private FrameLayout advertLayout;
    /**
     * Adapter of the payment variants list, built over paymentMethods; setPaymentMethods hands it
     * each new list through setPayments.
     */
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
    @BindView(R.id.addressMainTextView)
    TextView mAddressMainTextView;
    @BindView(R.id.androidPriceLayout)
    ConstraintLayout mAndroidPriceLayout;
    @BindView(R.id.driverAddToBlacklistImageView)
    ImageView mBlackListImage;
    @BindView(R.id.cardButton)
    LinearLayout mCardButton;
    @BindView(R.id.cardButtonLayout)
    FrameLayout mCardButtonLayout;
    @BindView(R.id.cardTypeText)
    TextView mCardTypeText;
    @BindView(R.id.centerShim)
    View mCenterShim;
    @BindView(R.id.closePaymentLayout)
    ImageView mClosePaymentLayout;
    @BindView(R.id.bt_increase_urgent)
    Button mIncreaseUrgent;
    @BindView(R.id.moveLeft)
    ImageView mMoveLeft;
    @BindView(R.id.moveRight)
    ImageView mMoveRight;
    @BindView(R.id.payRideButton)
    TextView mPayRideButton;
    @BindView(R.id.payRideDoneButton)
    TextView mPayRideDoneButton;
    @BindView(R.id.payRideDoneLayout)
    FrameLayout mPayRideDoneLayout;
    @BindView(R.id.payRideDoneType)
    LinearLayout mPayRideDoneType;
    @BindView(R.id.payRideLayout)
    FrameLayout mPayRideLayout;
    @BindView(R.id.payRideType)
    LinearLayout mPayRideType;
    @BindView(R.id.paymentSave)
    Button mPaymentSave;
    @BindView(R.id.paymentVariantsLayout)
    RelativeLayout mPaymentVariantsLayout;
    @BindView(R.id.paymentVariantsList)
    ListView mPaymentVariantsList;
    @BindView(R.id.rollingPriceLayout)
    LinearLayout mRollingPriceLayout;
    @BindView(R.id.rollingPriceTextView)
    TextView mRollingPriceTextView;
    @BindView(R.id.tariffsListViewLayout)
    ConstraintLayout mTariffsListViewLayout;
    @BindView(R.id.transparentLayout)
    RelativeLayout mTransparentLayout;
    @BindView(R.id.urgentLayout)
    LinearLayout mUrgentLayout;
    @BindView(R.id.txt_urgentText)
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
    /**
     * The activity captured in onCreateView; used for strings, colours, file paths and local
     * broadcasts after the view exists.
     */
    Context context;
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
    TextView commentText;
    private ImageView arrowImageView2;
    private RecyclerView.LayoutManager driversLayoutManager;
    /**
     * Set in onDestroy. The arrival dialog's timeout and isAttached check it so callbacks that
     * outlive the fragment do nothing.
     */
    private boolean destroyed = false;
    public ValtavanMapLibre mapViewInstance = null;
    /**
     * Host captured in onAttach; dialogs, system services and receivers use it, so methods that
     * touch it assume the fragment is attached.
     */
    protected FragmentActivity hostActivity = null;
    /**
     * TRUE from onAttach until onDetach sets it back to FALSE.
     */
    public Boolean pendingRefresh;
    /**
     * Promo pin shown over the map. refreshPinState loads it lazily from preferences, and the
     * "onlineOrderEnterUpdate" broadcast replaces it with the server's pin.
     */
    private Pin pin;
    /**
     * Both paddings start at 27; adjustBottomSheetSize lowers mapPaddingTop on narrow screens and
     * getSheetState returns it.
     */
    private int mapPaddingTop;
    private int mapPaddingBottom;
    /**
     * 120 dp in pixels: the pin layout's bottom margin when the sheet is collapsed, the end value
     * in animateHideBottomSheet and the start value in expandBottomPanel.
     */
    private final int collapsedHeight;
    /**
     * 18 dp in pixels added above the measured sheet height when the pin layout is pushed up.
     */
    private final int bottomOffset;
    /**
     * 30 dp in pixels; the map padding used when the driver-to-pickup route is drawn in
     * updateDriverMarker(GeoPoint, GeoPoint, int).
     */
    private final int mapPadding30;
    /**
     * Maps a server control's action name to a click handler for the buttons built in setModeDone.
     * onCreateView fills "payWithWallet" and "payWithCard"; any other action name gets a null
     * listener, so that button does nothing on tap.
     */
    private HashMap<String, View.OnClickListener> buttonActions;
    /**
     * MessageFormat pattern from the server's "AmountTitle" control, applied in updateBottomPanel;
     * while still empty, formatting it yields an empty string.
     */
    private String amountTitle;
    public String phoneNumber;
    private boolean fromHistory;
    private List<RecordNameModel> recordNames;
    private int currentIndex;
    /**
     * Order-form values filled from the "requestKeyCreateRequestButton" fragment result in
     * onCreateView and passed on to presenter.submitFixedPriceOrder.
     */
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
    private CallTaxiReceiver taxiStateReceiver;
    List<PaymentMethod> paymentMethods;
    /**
     * Set to true by setModeAccepted when the driver panel is shown.
     */
    private AtomicBoolean isRequesting;
    /**
     * Currently chosen payment method. setPaymentMethods picks the first active entry,
     * showPaymentMethod records the presenter's choice, and getSelectedPaymentMethod returns an
     * empty PaymentMethod instead of null.
     */
    PaymentMethod paymentMethod;
    PreferenceStore preferences;
    public boolean isCallingDriver;
    public boolean isPaymentInProgress;
    public boolean isRideActive;
    private String pendingCardId;
    /**
     * With clickDelay (500 ms) forms the debounce in setModeSearching: a call within 500 ms of the
     * previous accepted one skips the panel animations.
     */
    private long lastClickTime;
    private final long clickDelay;
    /**
     * When true, showCorpClientDialog skips the corporate list and submits with the stored
     * "cc_cashless" value.
     */
    public boolean cashlessEnabled;
    public NotificationHelper notifier;
    public AlertPlayer alertPlayer;
    private DecelerateInterpolator decelerateInterpolator;
    private final int collapsedSheetHeight;
    private final int expandedSheetHeight;
    private int sheetTopOffset;
    private int centerOffset;
    private int lastVisibleIndex;
    private int keyboardHeight;
    private boolean isSheetExpanded;
    private boolean isScrollPending;
    /**
     * Scratch list of candidate items refilled by each findCenterPosition call.
     */
    private List<CenterViewItem> centerViewItems;
    private List<CenterViewItem> centerItems;
    /**
     * Final, so it is taken from the application context in the constructor; playNotification
     * reads its ringer mode to choose vibration or a click sound.
     */
    final AudioManager audioManager;
    private Vibrator vibrator;
    LayoutInflater inflater;
    /**
     * Seconds left of the order's life; onDestroy saves it per order id when it is at least 1.
     */
    int lifeSecondsLeft;
    boolean isOnline;
    boolean isKeyboardShown;
    private BroadcastReceiver locationReceiver;
    /**
     * Both launchers are registered in the constructor because registerForActivityResult has to be
     * called before the fragment is created.
     */
    private final ActivityResultLauncher<String[]> locationPermissionLauncher;
    private final ActivityResultLauncher<String> permissionLauncher;
    public ValtavanMapLibre mapView = null;
    kz.valtavan.aparupassenger.passenger.calltaxi.ScoreItemsAdapter scoreAdapter;
    /**
     * Index treated as the centred tariff; findCenterPosition writes and returns it.
     */
    private int centerPosition;
    private LinearLayout bottomPanel2;
    private CardView bottomCard;
    private androidx.appcompat.app.AlertDialog arrivalDialog;
    private LinearLayout carInfoLayout;
    private ProgressBar etaProgress;

    
    EditText anotherEditText;
    private RelativeLayout rootLayout;
    private View bottomAnchorView;
    private LinearLayout bottomLayout;
    public ConstraintLayout bottomPanelLayout;
    private ImageView routeTypeIcon;
    private TextView seatText;
    private TextView meetingTimeText;
    private TextView routePriceText;
    private TextView passengersText;
    private LinearLayout routeInfoLayout;
    private LinearLayout routeSeatsLayout;
    private LinearLayout subTariffLayout;
    private TextView orderStatusText;
    private LinearLayout addressPanel2;
    private int selectedPosition;
    /**
     * Working copy of the drivers shown in the drivers list, compared with each new server list by
     * hasSameRecords.
     */
    private List<RecordNameModel> driversList;
    /**
     * Last vertical scroll position of the drivers list in percent, written by the scroll listener
     * that updateDriversList adds.
     */
    private int driversScrollPercent;
    /**
     * Deadline after which drawRoute removes the driver-info popup marker; set by updateEndTime
     * and restored from orderModel in onResume.
     */
    private Calendar endTime;
    /**
     * TRUE once drawRoute has shown the popup marker for the current deadline; updateEndTime
     * resets it to FALSE so the popup appears again.
     */
    private Boolean isAuction;
    private String markerTitle;
    /**
     * Set on any touch of the sub-tariff list by the listener installed in setSubTariffAdapter.
     */
    private boolean subTariffsTouched;



    /**
     * Timestamp for the 500 ms double-call guard in refreshPinState.
     */
    private long lastClickTime2;
    public TextView addressToTextView;
    /**
     * Set once setTariffAdapter has scrolled to the stored tariff, so later adapter swaps scroll
     * again only when the selected position changes.
     */
    public boolean tariffPreselected;


    private LinearLayout bottomLayout2;



    private TextView bonusValueText;
    private ConstraintLayout routeTripCompletedPriceLayout;
    private RelativeLayout tariffInfoLayout;
    public DriversListAdapter driversListAdapter;
    private RelativeLayout orderLifeProgressParentLayout;
    private ImageView peakHourImageView;
    View orderLifeProgress;
    private View orderLifeProgressBg;
    /**
     * First and last visible tariff positions recorded when the tariff list stops scrolling; the
     * arrow logic in the scroll listener compares them with the list ends.
     */
    private int firstTariffPosition;
    private InstantAutoComplete descriptionAutoCompleteTextView;
    private int lastTariffPosition;
    private View rootView;
    private CardView callButtonBg;
    private RelativeLayout searchDriverLayout;
    private Button callToDriverButton;
    private LinearLayout quanetroPriceDoneLayout;
    private ProgressBar progressBarPrice;
    private Button payByCardButton;
    private ImageView tariffInfoImageView;
    private Button payByPurseButton;
    private Button toMainFormButton;
    private TextView callButtonText;
    private LinearLayout likeDislikeLayout;
    private ImageButton menuButton;
    private LinearLayout likeButton;
    private ConstraintLayout infoTextLayout;
    private LinearLayout dislikeButton;
    public ConstraintLayout subTariffsListViewLayout;
    private ImageView passengerRouteTripSeatsCountImgView;
    public LinearLayout intermediatePointLayout;
    private TextView driverRouteTripSeatsCountTxv;
    private TextView passengerRouteTripTimeTxv;
    private RecyclerView tariffsListView;
    private TextView passengerRouteTripSeatsCountTxv;
    private RecyclerView subTariffsListView;
    private LinearLayout passengerRouteTripTimePriceLayout;
    private LinearLayout passengerRouteTripSeatsLayout;
    private LinearLayout passengerRouteTripPriceLinearLayout;
    private ProgressBar loadingTariffsProgressBar;
    private TextView dislikeButtonTextView;
    private TextView orderCreatedTextView;
    private EditText hiddenFocusedEditText;
    private TextView priceTextView;
    TextView orderLifeTextView;
    public ImageView myLocationButton;
    private ConstraintLayout pinImgsLayout;
    private ImageView myRouteButton;
    private TextView ratingTextView;
    private ImageView pinImgsView;
    private ImageView editButton;
    private TextView carNumberTextView;
    private TextView quanetroHasNotPriceTextView;
    private ImageView driverPhoneDoneImageView;
    private TextView driverNameTextView;
    private LinearLayout createOrderLayout;
    private TextView quanetroPriceTextView;
    private LinearLayout quanetroHasNotPriceLayout;
    private LinearLayout orderDoneLayout;
    private ImageView quanetroPriceImageView;
    private TextView orderDoneTextView;
    private TextView deleteFromTextView;
    private TextView deleteReasonTextView;
    private CardView orderLifeTimeLayout;
    private LinearLayout quanetroPriceLayout;
    private TextView emptyTariffTextView;
    /**
     * Created in onCreateView over the pin, point and loading circle views; many state methods
     * hand it presenter.orderState.
     */
    public PinAnimator pinAnimator;
    private ConstraintLayout orderDeletedLayout;
    private TextView callButtonCommentTextView;
    private LinearLayout paymentButtonLayout;
    private TextView driverNameDoneTextView;
    private LinearLayout callButtonTextLayout;
    private ImageView myDriverCarImageView;
    public String driverPhone;
    public int passengers;
    /**
     * Starts at 0.0 and is overwritten by the create-request fragment result before
     * submitFixedPriceOrder.
     */
    public Double priceFull = 0.0;
    public int selectType;
    private boolean isActionPending;
    private CallTaxiReceiver callTaxiReceiver;
    public NotificationHelper appConfigHelper;
    private LinearLayout headerLayout2;
    Animation slideUpAnimation;
    Animation slideDownAnimation;
    private ImageButton closeButton;
    ValtavanMapLibre.MapEventsListener mapEventsListener;
    private String lastMessage;
    public NotificationHelper notificationHelper;
    private LinearLayout topPanelLayout;
    Animation panelAnimation;
    private ImageView driverPhotoView;
    private TextView addressText;
    private LinearLayout optionsLayout;
    private boolean isRefreshing = false;
    private OnMapReadyCallback moveListener;
    /**
     * Same object as mapView, assigned right after mapView in onCreateView.
     */
    public ValtavanMapLibre mapView1 = null;
    private TextView balanceText;
    /**
     * Same activity as hostActivity, set together in onAttach.
     */
    protected FragmentActivity activity = null;
    private boolean isLocked;
    private TextView addressText2;
    private RelativeLayout orderLayout;
    private Button payButton;
    ValtavanMapLibre.MapCallback mapCallback;
    public LinearLayout nextAddressesLayout;
    android.app.AlertDialog platformDialog;
    private ImageView pinImageView;
    private PinAnimation pinAnimation;
    private LinearLayout onLayoutLeft;
    private LinearLayout offLayout;
    private LinearLayout addressLayout1;
    private TextView tariffHintTextView;
    /**
     * The presenter viewed through its LocationController role; moveToMyLocation and showOrderTaxi
     * call it.
     */
    public LocationController locationController;
    private LinearLayout myPurseFlagLayout;


    public CallTaxiFragment() {
        // All Boolean flags start from the same FALSE object; the rest of the constructor sets
        // plain defaults.
        Boolean disabled = Boolean.FALSE;
        pendingRefresh = disabled;
        pin = null;
        mapPaddingTop = 27;
        mapPaddingBottom = 27;
        // Pixel sizes are computed once at construction and do not follow later density changes.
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
        defaultRegionCode = "110000";
        cameraListener = null;
        lastActionTime = 0L;
        actionDelay = 500L;
        taxiStateReceiver = null;
        paymentMethods = new ArrayList<>();
        isRequesting = new AtomicBoolean(false);
        paymentMethod = null;
        // Built from the application context so it can be used before the fragment is attached.
        preferences = new PreferenceStore(ValtavanApplication.getContext());
        isCallingDriver = false;
        isPaymentInProgress = false;
        isRideActive = false;
        pendingCardId = "";
        lastClickTime = 0L;
        clickDelay = 500L;
        cashlessEnabled = false;
        // Shared singletons from the Kotlin companions; notifier shows the expiry notification in
        // showServiceExpired and alertPlayer plays the arrival sound.
        notifier = NotificationHelper.Companion.getInstance();
        alertPlayer = AlertPlayer.Companion.getInstance();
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
        // System services come from the application context because the constructor runs before
        // any activity is attached; audioManager has to be set here since it is final.
        audioManager = (AudioManager) ValtavanApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) ValtavanApplication.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        inflater = LayoutInflater.from(ValtavanApplication.getContext());
        lifeSecondsLeft = 0;
        isOnline = false;
        isKeyboardShown = false;
        // Registered in onResume for the PROVIDERS_CHANGED filter and unregistered in onPause;
        // each matching broadcast restarts location updates through the presenter.
        locationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
                    CallTaxiFragment.this.presenter.startLocationUpdates(Boolean.FALSE);
                }
            }
        };
        // Callback for the location permission request made in onCreateView and
        // checkLocationPermission.
        locationPermissionLauncher = registerForActivityResult(new RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {

            @Override
            public void onActivityResult(Map<String, Boolean> result) {
                Boolean fineLocationGranted, coarseLocationGranted;
                // A permission absent from the result map counts as denied.
                if (result.get(Manifest.permission.ACCESS_COARSE_LOCATION) != null)
                    coarseLocationGranted = result.get(Manifest.permission.ACCESS_COARSE_LOCATION);
                else coarseLocationGranted = false;
                if (result.get(Manifest.permission.ACCESS_FINE_LOCATION) != null)
                    fineLocationGranted = result.get(Manifest.permission.ACCESS_FINE_LOCATION);
                else fineLocationGranted = false;
                // Coarse granted without fine asks again for fine alone, and this callback runs
                // once more with that answer; for example {coarse: true, fine: false} starts the
                // second request. Any grant turns on YandexMetrica location tracking and
                // re-initialises the presenter; if both are denied nothing happens.
                if (coarseLocationGranted
                        && !fineLocationGranted) {
                    CallTaxiFragment.this.locationPermissionLauncher.launch(new String[]{Manifest.permission.ACCESS_FINE_LOCATION});

                } else if (fineLocationGranted || coarseLocationGranted) {
                    YandexMetrica.setLocationTracking(true);
                    CallTaxiFragment.this.presenter.init(false);
                }

            }
        });

        // Used only for POST_NOTIFICATIONS on Android 13 and later; the answer is just logged.
        permissionLauncher = registerForActivityResult(new RequestPermission(), new ActivityResultCallback<Boolean>() {

            @Override
            public void onActivityResult(Boolean isGranted) {
                Log.d("TEST", "CHECKS");
            }
        });
    }

    /**
     * Sums the heights of all rows. Each row view is created fresh (no convertView) and measured
     * with UNSPECIFIED specs, so cost grows with the row count; an empty adapter gives 0. A row
     * whose measure throws is reported and its current measured height is still added.
     */
    private int measureListViewHeight(ListView variantsListView) {
        Adapter listAdapter = variantsListView.getAdapter();
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, variantsListView);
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
     * Called from setModeDone when the order has a driver. Order types 6 and 7 get the completed
     * route-trip summary priced from the driver's fee; every other type gets the "driver marked
     * the order done" view with the pay buttons.
     */
    private void updatePaymentState() {
        if (orderModel != null) {
            if (orderModel.getOrderTypeId() == 6 || orderModel.getOrderTypeId() == 7) {
                // Route line "from → to" shown in the completed summary.
                String from = orderModel.getFrom() + " → " + orderModel.getTo();
                NumberFormat numberFormat = NumberFormat.getInstance(new Locale("ru", "RU"));
                // setModeDone calls this only with a non-null driver, so the fee can be read
                // without a check.
                Double prices = orderModel.getDriver().getFee();

                addressesRouteTripCompleted.setVisibility(View.VISIBLE);
                bottomPanel.setVisibility(View.VISIBLE);
                payButtonsLayout.setVisibility(View.GONE);
                cancelIcon.setVisibility(View.GONE);
                nameText.setText(getContext().getResources().getString(kz.valtavan.aparupassenger.R.string.flight_completed));
                addressesRouteTripCompleted.setText(from);
                amountToPayText.setText(getContext().getResources().getString(kz.valtavan.aparupassenger.R.string.to_pay)+": "+ String.format(
                        Locale.US, getContext().getResources().getString(kz.valtavan.aparupassenger.R.string.tenge_icon_count_21), numberFormat.format(prices)));
                mPayRideDoneButton.setText(getContext().getResources().getString(kz.valtavan.aparupassenger.R.string.оплатить_картой));
                // Taps on the bottom panel are routed to onPayClick.
                bottomPanel.setOnClickListener(this::onPayClick);


                double pays;
                // Amount already paid by card: amountPayOrder when it is non-zero and at least the
                // last card sum, otherwise the last card sum. With amountPayOrder 1500 and
                // lastCardPySum 1000 the button shows 1500; with amountPayOrder 0 it shows 1000.
                if (orderModel != null && orderModel.getAmountPayOrder() != 0
                        && orderModel.getLastCardPySum().floatValue() <= orderModel.getAmountPayOrder()) {
                    pays = orderModel.getAmountPayOrder();
                } else pays = orderModel.getLastCardPySum().floatValue();
                // A positive paid amount replaces the "pay by card" label with the paid total.
                if (pays > 0) mPayRideDoneButton.setText(getString(kz.valtavan.aparupassenger.R.string.paid_by_card, numberFormat.format(pays)));
                else mPayRideDoneButton.setText(getString(kz.valtavan.aparupassenger.R.string.оплатить_картой));
            } else {
                addressesRouteTripCompleted.setVisibility(View.GONE);
                payButtonsLayout.setVisibility(View.VISIBLE);
                // Order type 3 uses the courier wording for the message about the meter never
                // being switched on, other types the driver wording.
                etaText.setText(orderModel.getOrderTypeId() == 3? context.getString(kz.valtavan.aparupassenger.R.string.courier_did_not_turn_quanetro) :
                        context.getString(kz.valtavan.aparupassenger.R.string.водитель_не_включал_таксометр));
                cancelIcon.setVisibility(View.VISIBLE);
                if (orderModel.getOrderTypeId() == 3 ) {
                    nameText.setText(getContext().getResources().getString(kz.valtavan.aparupassenger.R.string.courier_indicated_order_was_completed));
                } else {
                    nameText.setText(getContext().getResources().getString(kz.valtavan.aparupassenger.R.string.водитель_указал_что_заказ_выполнен));
                }
                priceTextView.setText(getContext().getResources().getString(kz.valtavan.aparupassenger.R.string.have_remark));
                mPayRideDoneButton.setText(getContext().getResources().getString(kz.valtavan.aparupassenger.R.string.оплатить));
            }
        }
    }

    /**
     * Converts the HTML to spans, swaps every URLSpan for a ClickableSpan through
     * makeLinkClickable and installs LinkMovementMethod so taps reach those spans. callPhone is
     * passed on as the flag that closes the dialog after a link is opened.
     */
    private static void setClickableHtmlText(TextView textView, String htmlText, final AlertDialog dialog,boolean callPhone) {
        // Преобразуем HTML-текст в SpannableString
        Spanned spanned = Html.fromHtml(htmlText);
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);

        // Получаем все URLSpan из текста
        URLSpan[] spans = builder.getSpans(0, spanned.length(), URLSpan.class);
        for (URLSpan span : spans) {
            makeLinkClickable(builder, span, dialog,callPhone);
        }

        // Устанавливаем текст в TextView и настраиваем его для обработки кликов
        textView.setText(builder);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Called from onResume. Scales mapPaddingTop for narrow screens and the pin animator's three
     * offsets for the screen height.
     */
    private void adjustBottomSheetSize() {
        Display display = hostActivity.getWindowManager().getDefaultDisplay();
        int screenWidth, screenHeight;

        Point size = new Point();
        // getRealSize includes the system bars, so the sizes are of the whole display.
        display.getRealSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // На экранах уже 1440 пикселей уменьшаем отступ, но не ниже 22
        if (screenWidth < 1440) {
            // Integer division: width 720 gives 1440 / 720 = 2 and 27 / 2 = 13, which the floor
            // lifts to 22; width 1000 gives 1440 / 1000 = 1, so the padding stays 27. Widths of
            // 1440 and up leave it unchanged.
            this.mapPaddingTop = this.mapPaddingBottom / (1440 / screenWidth);
            if ( this.mapPaddingTop <= 20)
                 this.mapPaddingTop = 22;
        }
        // Offsets scale with height relative to 2392 px: height 1196 gives factor 2, so p1 = 6 and
        // p3 = -10; height 2392 gives 12 and -20. p1 is capped at 12 and p3 at -20 so taller
        // screens keep the 2392 values, and p2 is 0 for every height.
        double factorFactor = 2392.0 / screenHeight;
        Float p1 = (float) (12.0 / factorFactor);
        if (p1 > 12.0)
            p1 = 12.0F;
        Float p2 = (float) (0.0 / factorFactor);
        Float p3 = (float) (-20.0 / factorFactor);
        if (p3 < -20.0F)
            p3 = -20.0F;
        pinAnimator.setPointValues(p1, p2, p3);
    }


    /**
     * Parses the pin stored as JSON. Gson returns null for a null string, so refreshPinState then
     * hides the pin layout.
     */
    private Pin loadPin() {
        Gson gson = new Gson();
        String pinStr = preferences.getPinObject();
        return gson.fromJson(pinStr, Pin.class);
    }


    /**
     * The view argument only lets the method serve as a click lambda; a dialog already closed is
     * left alone.
     */
    private static void dismissDialogIfShowing(androidx.appcompat.app.AlertDialog dialog, View decorView) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Two stages: without fine location the permission request is launched; with it granted but
     * location switched off, the system location settings prompt is requested. With both in place
     * nothing happens.
     */
    private void checkLocationPermission() {
        if (!PermissionHelper.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            ToastUtils.showToast(getString(kz.valtavan.aparupassenger.R.string.allow_location_permission));
            locationPermissionLauncher.launch(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
        } else if (!DeviceUtils.isLocationEnabled(hostActivity)) {
            ToastUtils.showToast(getString(kz.valtavan.aparupassenger.R.string.enable_gps));
            FragmentActivity activity = hostActivity;
            if (activity != null) {
                FeedHelper.requestLocationSettings(activity);
            }
        }
    }

    /**
     * Empty text sends nothing and leaves the dialog open; otherwise the presenter receives the
     * dialog together with the complaint text.
     */
    private void saveCommentFromDialog(EditText commentEditText, androidx.appcompat.app.AlertDialog dialog, View commentTextView) {
        if (!commentEditText.getText().toString().isEmpty()) {
            presenter.sendComplaint(dialog, commentEditText.getText().toString());
        }
    }


    /**
     * Handles a tap in the corporate-client list of showCorpClientDialog. The account is stored
     * under "cc_cashless" in "MyPrefs", where showCorpClientDialog reads it back while
     * cashlessEnabled is set, then the order is submitted and the dialog closed.
     */
    private void onCorpClientSelected(List corpList, SharedPreferences.Editor editor, String phone, String comment, String meetingDateTime, Integer passengerCount, Double price, Boolean isByAddress, Boolean proceedOnRateChange, androidx.appcompat.app.AlertDialog dialog, AdapterView parent, View view, int position, long id) {
        // The final list row stands for no corporate account: with three rows, position 2 stores
        // "no", while position 0 stores that client's cc_accid as text.
        String cashlessKey = position == corpList.size() - 1 ? "no" : "" + ((CorpClientModel) corpList.get(position)).getCc_accid();
        editor.putString("cc_cashless", cashlessKey);
        editor.apply();
        presenter.setCashless(cashlessKey);
        presenter.submitOrderWithOptions(phone, comment, meetingDateTime, passengerCount, price, isByAddress, proceedOnRateChange);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The reason key "Другое" opens the free-text dialog for the same order; any other key is sent
     * at once with a null comment. The reason dialog closes in both cases.
     */
    private void onRecordItemSelected(RecordAdapter recordAdapter, Integer orderId, AdapterView parent, View view, int position, long id) {
        if (recordAdapter.getItem(position).getRecordKey().equals("Другое")) {
            showCommentDialog(orderId, recordAdapter.getItem(position).getRecordKey());
        } else {
            presenter.sendDeleteReason(orderId, recordAdapter.getItem(position).getRecordKey(), null);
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

    /**
     * Schedules the advert shown after an order is placed. Nothing happens when the advert has id
     * 0, an empty message or a zero show or close time.
     */
    private void scheduleAdvertDisplay(Advert advert) {
        if (advert.getAdvert_id() == 0L
                || advert.getMessage().equals("")
                || advert.getTime_show() == 0
                || advert.getTime_close() == 0) {
            return;
        }
        // Seconds are turned into milliseconds: time_show 5 runs animatePanels after 5000 ms and
        // time_close 12 makes advertLayout visible after 12000 ms. Both delays start from this
        // call.
        int timeShowMillis = advert.getTime_show() * 1000;
        int timeCloseMillis = advert.getTime_close() * 1000;

        // new Handler() binds to the calling thread's looper, so this expects to be called on the
        // main thread.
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
     * One-second landing bounce pivoting 15 dp from the top left, repeated 10 times; the handle is
     * kept so stopOrderTimers can stop it.
     */
    private void startLandingAnimation(View targetView) {
        landingAnimation = YoYo.with(Techniques.Landing)
                .duration(1000)
                .pivot(BitmapUtils.dpToPx(15), BitmapUtils.dpToPx(15))
                .repeat(10)
                .playOn(targetView);
    }

    /**
     * Empty text shows a toast and leaves the dialog open. Otherwise the keyboard is hidden and
     * the dialog closes; an orderId of -1 closes it without sending a reason.
     */
    private void submitEditTextValue(EditText editText, View dialogView, Integer orderId, String code, androidx.appcompat.app.AlertDialog dialog, View view) {
        if (editText.getText().toString().isEmpty()) {
            ToastUtils.showToast(requireActivity().getResources().getString(kz.valtavan.aparupassenger.R.string.fill_text_single));
        } else {
            InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(dialogView.getWindowToken(), 0);
            dialogView.clearFocus();
            if (orderId != -1) {
                presenter.sendDeleteReason(orderId, code, editText.getText().toString());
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

    /**
     * Tap handler of the rating dialog's send button; does nothing until the score list has loaded
     * its adapter.
     */
    private void submitRecommendations(Switch switchView, androidx.appcompat.app.AlertDialog dialog, View view) {
        if (scoreAdapter == null) return;
        // Needs at least one checked item or the blacklist switch on, and "Другое" among the
        // checked keys needs its text filled; each failed check shows a toast and keeps the dialog
        // open.
        if (scoreAdapter.getSelectedKeys().size() == 0 && !switchView.isChecked()) {
            ToastUtils.showToast(getString(R.string.empty_recommendation));
            return;
        }
        if (scoreAdapter.getSelectedKeys().contains("Другое") && anotherEditText.getText().toString().isEmpty()) {
            ToastUtils.showToast(getString(R.string.заполните_поле_другое));
            return;
        }
        // The presenter receives -1 as the first argument, the free text, the checked keys and the
        // blacklist choice; the dialog closes only after this call.
        presenter.submitScore(-1, anotherEditText.getText().toString(), scoreAdapter.getSelectedKeys(), switchView.isChecked());
        if (dialog.isShowing()) dialog.dismiss();
    }

    private static void cancelIfShowing(androidx.appcompat.app.AlertDialog dialog, View view) {
        if (dialog.isShowing()) dialog.cancel();
    }

    /**
     * Loads the score items for the given id (showCheckBoxesDialog passes presenter.getOrderId()).
     * The list is hidden behind the progress bar until the request ends; both success and failure
     * show the list again.
     */
    private void loadRecommendations(ListView listView, ProgressBar progressBar, int driverId) {
        listView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.sendOptionalId(null, null, null, null, driverId, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                listView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                Gson gson = new Gson();
                // A null parse result leaves the list without an adapter.
                List<ScoreItemsModel> scoreItemsModels = gson.fromJson(responseString, new TypeToken<List<ScoreItemsModel>>() {}.getType());
                if (scoreItemsModels != null) {
                    scoreAdapter = new kz.valtavan.aparupassenger.passenger.calltaxi.ScoreItemsAdapter(hostActivity, scoreItemsModels, false, CallTaxiFragment.this);
                    listView.setAdapter(scoreAdapter);
                    if (!scoreItemsModels.isEmpty()) {
                        // Height is rounded down to a whole multiple of the row count: a total of
                        // 305 px for 3 rows gives 101 px each and a list height of 303 px.
                        int itemHeight = measureListViewHeight(listView) / scoreItemsModels.size();
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
                        layoutParams.height = itemHeight * scoreItemsModels.size();
                        listView.setLayoutParams(layoutParams);
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                listView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }
    /**
     * The dialog object is created once and reused, while its content view is inflated again on
     * every call. Either answer closes it and sends "please_wait" or "already_go" for the order.
     */
    private void showArrivalDialog(String arrivalText, int orderId) {
        if (arrivalDialog == null)
            arrivalDialog = new androidx.appcompat.app.AlertDialog.Builder(hostActivity).create();
        View view = LayoutInflater.from(hostActivity).inflate(R.layout.client_alert_dialog, null);
        arrivalDialog.setView(view);
        arrivalDialog.setCancelable(true);

        TextView title = view.findViewById(R.id.titleTextView);
        ImageView close = view.findViewById(R.id.close_img);
        Button btnWait = view.findViewById(R.id.btn_wait);
        Button btnReady = view.findViewById(R.id.btn_ready);
        title.setText(arrivalText);
        close.setOnClickListener(view1 -> {
            if (arrivalDialog.isShowing())
                arrivalDialog.dismiss();
        });
        btnWait.setOnClickListener(view4 -> {
            if (arrivalDialog.isShowing())
                arrivalDialog.dismiss();
            presenter.sendArrivalAnswer(orderId, "please_wait");

        });
        btnReady.setOnClickListener(view3 -> {
            if (arrivalDialog.isShowing())
                arrivalDialog.dismiss();
            presenter.sendArrivalAnswer(orderId, "already_go");
        });

        // Closes the dialog after 60 s unless the fragment was destroyed; each call posts its own
        // timeout.
        new Handler().postDelayed(() -> {
            if (destroyed) return;
            if (arrivalDialog != null)
                if (arrivalDialog.isShowing())
                    arrivalDialog.dismiss();
        }, 60000);
        // The arrival sound plays before the dialog is shown.
        alertPlayer.playAlert(R.raw.carishere);
        arrivalDialog.show();
    }
    /**
     * Driven by the "clientstatus" broadcast: a true flag closes an open arrival dialog, false
     * shows it with the message.
     */
    private void toggleArrivalDialog(boolean isCancel, String arrivalText, int orderId) {
        if (isCancel) {
            if (arrivalDialog != null)
                if (arrivalDialog.isShowing())
                    arrivalDialog.dismiss();
        } else {
            showArrivalDialog(arrivalText, orderId);
        }
    }

    /**
     * Posted through hideLoaderIconOnUi; bottomCard stays visible while orderState is 2.
     */
    private void hideRouteViews() {
        addressMainTextView.setVisibility(View.GONE);
        arrowImage.setVisibility(View.GONE);
        if (presenter.orderState != 2)
            bottomCard.setVisibility(View.GONE);

    }
    /**
     * Hides the keyboard first. An empty amount does nothing; otherwise the pay button is disabled
     * so a second tap cannot send another payment, and the parsed amount goes to
     * presenter.payFromPurse with the dialog.
     */
    private void submitPrice(View view, EditText priceInput, Button btnOk, androidx.appcompat.app.AlertDialog cancelDialog, View view1) {
        InputMethodManager inputMethodManager = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        view.clearFocus();

        if (!priceInput.getText().toString().isEmpty()) {
            btnOk.setEnabled(false);
            Double price = Double.parseDouble(priceInput.getText().toString());
            presenter.payFromPurse(cancelDialog, price);
        }
    }

    private static void dismissIfShowing(androidx.appcompat.app.AlertDialog dialog, View view) {
        if (dialog.isShowing()) dialog.dismiss();
    }

    /**
     * The presenter request is sent first, then the dialog closes without waiting for an answer.
     */
    private void unblockDriver(androidx.appcompat.app.AlertDialog cancelDialog, View view) {
        presenter.unblockDriver();
        cancelDialog.dismiss();
    }

    /**
     * Registered as the window-focus listener in onCreateView and runs on focus gain and loss
     * alike; the flag is not read. onStop hides the render view, so this brings the map back.
     */
    private void showMapView(boolean animate) {
        mapView.refreshMap();
        if (mapView.getRenderView().getVisibility() != View.VISIBLE) {
            mapView.getRenderView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only one route-change dialog exists at a time; an open one is closed before the new one is
     * built. It cannot be cancelled with back or an outside tap, so the passenger must answer.
     */
    private void showRouteChangeDialog(Long orderId) {
        if (routeChangeDialog != null && routeChangeDialog.isShowing())
            routeChangeDialog.dismiss();
        routeChangeDialog = new androidx.appcompat.app.AlertDialog.Builder(hostActivity).create();
        View view = LayoutInflater.from(hostActivity).inflate(R.layout.twobutton_orange_alert_dialog, null);
        routeChangeDialog.setView(view);
        routeChangeDialog.setCancelable(false);
        View close = view.findViewById(R.id.close);
        Button urgentOk = view.findViewById(R.id.urgentOk);
        TextView cancelTV = view.findViewById(R.id.closeText);
        TextView textView = view.findViewById(R.id.textView);
        urgentOk.setText(getResources().getString(R.string.yes));

        cancelTV.setText(getResources().getString(R.string.no));
        textView.setText(getString(R.string.passenger_request_change_route));
        // The layout may lack the close view, in which case only the yes button is wired.
        if (close != null) close.setOnClickListener(view4 -> rejectRequest(orderId, view4));

        urgentOk.setOnClickListener(view3 -> acceptRequest(orderId, view3));
        routeChangeDialog.show();
    }

    /**
     * Compares two driver lists position by position on four fields (markup, car, rating, current
     * time). A different size, a changed field or the same drivers in another order all return
     * false; changes to other fields are not detected.
     */
    private boolean hasSameRecords(List<RecordNameModel> oldRecordNames, List<RecordNameModel> newRecordNames) {
        if (oldRecordNames.size() == newRecordNames.size()) {
            for (int i = 0; i < oldRecordNames.size(); i++) {
                if (!oldRecordNames.get(i).getMarkup_k().equals(newRecordNames.get(i).getMarkup_k()) ||
                        !oldRecordNames.get(i).getAuto().equals(newRecordNames.get(i).getAuto()) ||
                        !oldRecordNames.get(i).getRating().equals(newRecordNames.get(i).getRating()) ||
                        !oldRecordNames.get(i).getCurTime().equals(newRecordNames.get(i).getCurTime())
                )
                    return false;
            }
            return true;
        } else return false;
    }


    /**
     * Returns Unit so it can serve as a Kotlin callback; only the method's type is passed to
     * presenter.verifyCard.
     */
    private Unit selectPaymentMethod(PaymentMethod select, String autoId) {
        presenter.verifyCard(select.getType());
        return Unit.INSTANCE;
    }

    /**
     * Rejects the auction driver of presenter.pendingOrderId, then closes this dialog and any open
     * cancel dialog and hides the address path list.
     */
    private void cancelAndHideList(androidx.appcompat.app.AlertDialog dialog, View view) {
        presenter.rejectAuctionDriver(presenter.pendingOrderId);
        if (dialog.isShowing()) dialog.dismiss();
        if (cancelDialog != null && cancelDialog.isShowing()) cancelDialog.dismiss();
        addrPathListView.setVisibility(View.GONE);
    }

    /**
     * Closes the dialog before the presenter resets to a new order.
     */
    private void onCancelConfirmed(androidx.appcompat.app.AlertDialog cancelDialog, View view) {
        if (cancelDialog.isShowing()) cancelDialog.dismiss();
        presenter.resetToNewOrder();
    }

    private void animatePanels() {
        // Without the panel animations both panels are shown at once in their end state.
        if (collapseAnimation2 == null || expandAnimation == null) {
            carInfoLayout.setVisibility(View.VISIBLE);
            bottomPanel2.setVisibility(View.VISIBLE);
            return;
        }
        // carInfoLayout is hidden while its animation waits, and its listener makes it visible
        // when the animation ends.
        carInfoLayout.setVisibility(View.INVISIBLE);
        carInfoLayout.startAnimation(collapseAnimation2);
        // The start offset is set after startAnimation on the same animation object.
        collapseAnimation2.setStartOffset(1000L);
        collapseAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                carInfoLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // bottomPanel2 is shown immediately and animated in place; its listener keeps it visible
        // when the animation ends.
        bottomPanel2.setVisibility(View.VISIBLE);
        bottomPanel2.startAnimation(expandAnimation);
        expandAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomPanel2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Builds a PhotoViewerDialog for a non-empty list; a null or empty list shows the "no photo"
     * toast.
     */
    private void showPhotos(List photos, View view) {
        if (photos != null) {
            if (photos.size() != 0) {
                PhotoViewerDialog photoViewerDialog = new PhotoViewerDialog(hostActivity, photos);

            } else {
                ToastUtils.showToast(ValtavanApplication.getContext().getString(R.string.no_photo));

            }

        } else {
            ToastUtils.showToast(ValtavanApplication.getContext().getString(R.string.no_photo));
        }
    }

    /**
     * Sizes the pin layout as a square from a downloaded photo stored in the app's files directory
     * under the URI's last path segment. Width scales by sizeDevice / 1080: a 540 px photo with
     * sizeDevice 1440 gives 540 / 0.75 = 720 px. Nothing happens when the file is absent or
     * driverPhotoHolder is null.
     */
    private void updatePhotoSize(String fileUri) {
        if (FileUtils.fileExists(fileUri) && driverPhotoHolder != null) {
            String fileLastPathSegment = Uri.parse(fileUri).getLastPathSegment();
            File file = new File(ValtavanApplication.getContext().getFilesDir(), fileLastPathSegment);
            Bitmap photo = BitmapFactory.decodeFile(file.getPath());
            ViewGroup.LayoutParams params = pinLayout.getLayoutParams();
            int photoWidth = (int) (photo.getWidth() / (1080.0 / preferences.getSizeDevice()));
            params.width = photoWidth;
            params.height = photoWidth;

            try {
                pinLayout.setLayoutParams(params);
            } catch (Exception e2) {
                ErrorReporter.reportError(e2);
            }
        }
    }


    /**
     * Only one countdown runs; a call while refreshTimer exists is ignored. pxInSec is how far the
     * lifetime bar moves per second: a 1080 px container and 60 s give 18 px per second.
     */
    private void startCountdown(Integer remainingSec) {
        if (refreshTimer == null) {
            final double pxInSec = (double) mapContainer.getMeasuredWidth() / remainingSec;
            refreshTimer = new Timer();
            // First tick runs at once, then every 1000 ms on the Timer's own thread.
            refreshTimer.schedule(new CountdownTask(this, remainingSec, pxInSec), 0, 1000);
        }
    }

    private void onMeterClick(PreferenceStore preferences, Taksometr taksometr, View view) {
        // Bound in updateBottomPanel to taps on the bottom panel.
        String htmlString = preferences.getQuanetroDecodingExtra();
        // The extra text is shown only when longer than two characters. Shorter text falls back to
        // the quanetro dialog.
        if (htmlString.length() > 2)
            DialogHelper.showTitledAlert(getString(R.string.close),
                    htmlString, getString(R.string.показания_таксометра), null, context);
        else showQuanetroDialog(taksometr);
    }

    private void dismissConfirm(DialogHelper.ActionCallback approveCallback, View view) {
        if (approveCallback != null) {
            // The callback runs before actionAlertDialog is dismissed.
            approveCallback.onAction();
        }
        actionAlertDialog.dismiss();
    }

    /**
     * 400 ms fade; onStart makes the view visible so the fade starts from a shown view.
     */
    private void fadeInView(View view) {
        YoYo.with(Techniques.FadeIn).duration(400)
                .onStart(
                        new YoYo.AnimatorCallback() {
                            @Override
                            public void call(Animator animator) {
                                showView(view, animator);
                            }
                        }
                ).playOn(view);
    }

    /**
     * Same order as dismissConfirm: callback first, then the dialog closes; used for the skip
     * button and the close icon.
     */
    private void dismissPrompt(DialogHelper.ActionCallback action, View view) {
        if (action != null) {
            action.onAction();
        }
        actionAlertDialog.dismiss();
    }

    private void dismissNotice(DialogHelper.ActionCallback action, View view) {
        if (action != null) {
            action.onAction();
        }
        actionAlertDialog.dismiss();
    }

    /**
     * Both answers send feedback for the request id and then close the dialog.
     */
    private void rejectRequest(Long orderId, View view) {
        presenter.sendFeedback(orderId, "reject");
        if (routeChangeDialog != null && routeChangeDialog.isShowing())
            routeChangeDialog.dismiss();
    }

    private void acceptRequest(Long orderId, View view) {
        presenter.sendFeedback(orderId, "accept");
        if (routeChangeDialog != null && routeChangeDialog.isShowing())
            routeChangeDialog.dismiss();
    }

    private static void dismissOnClick(androidx.appcompat.app.AlertDialog dialog, View view) {
        if (dialog.isShowing()) dialog.dismiss();
    }

    /**
     * Builds a new dialog for each "quanetroStatus" broadcast, so repeated messages open separate
     * dialogs.
     */
    private void showStatusAlert(String txStatus) {
        Log.d("TEST", "alert in txStatus");
        final androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(hostActivity).create();
        View view = LayoutInflater.from(hostActivity).inflate(R.layout.standart_alert_dialog, null);
        alertDialog.setView(view);
        TextView title = view.findViewById(R.id.textView);
        title.setText(txStatus);
        Button close = view.findViewById(R.id.close);
        close.setOnClickListener(view1 -> dismissFromAlert(alertDialog, view1));
        alertDialog.show();
    }

    private void dismissPanelDialog(View view) {
        // Closes the dialog held in alertDialog, whichever dialog that currently is.
        if (alertDialog.isShowing()) alertDialog.dismiss();
    }

    private static void dismissFromAlert(androidx.appcompat.app.AlertDialog dialog, View view) {
        if (dialog.isShowing()) dialog.dismiss();
    }

    // Picks the tariff item whose center lies closest to the list's center.
    private Integer findCenterPosition() {
        // Midpoint between firstVisibleIndex and lastVisibleIndex, rounded down. For example, 3 and
        // 8 give 3 + 5 / 2 = 5. Only this index and its two neighbours are scanned below.
        centerPosition = firstVisibleIndex + (lastVisibleIndex - firstVisibleIndex) / 2;
        // The scan covers the midpoint and its two neighbours; a midpoint of 0 skips it and
        // returns 0.
        centerItems.clear();
        if (centerPosition != 0) {
            for (int i = centerPosition - 1; i < centerPosition + 2; i++) {
                // Positions that are not laid out return null and are left out of the candidates.
                View child = tariffsListView.getLayoutManager().findViewByPosition(i);
                if (child != null) {
                    final int viewCenterX = child.getLeft() + (child.getWidth() / 2);
                    // centerOffset is half the list width, set in setTariffAdapter; the distance
                    // compares each candidate's middle with it.
                    final int distanceToCenter = Math.abs(centerOffset - viewCenterX);
                    centerItems.add(new CenterViewItem(i, distanceToCenter));
                }
            }
            // Without any laid-out candidate the midpoint itself is returned.
            if (centerItems.size() > 0)
                centerPosition = PassengerUtils.points.getMinDifferItem(centerItems).position;
        }
        return centerPosition;
    }

    /**
     * Replaces one URLSpan with a ClickableSpan over the same range and flags, colours that range
     * blue and removes the original span so LinkMovementMethod only finds the new one.
     */
    private static void makeLinkClickable(final SpannableStringBuilder strBuilder,
                                          URLSpan urlSpan, AlertDialog dialog, boolean dismiss) {
        int start = strBuilder.getSpanStart(urlSpan);
        int end = strBuilder.getSpanEnd(urlSpan);
        int flags = strBuilder.getSpanFlags(urlSpan);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // The tap opens WebViewActivity with a fixed title and the link target, with curly
                // closing quotes turned into spaces; dismiss closes the dialog after the activity
                // starts.
                Intent intent = new Intent(dialog.getContext(), WebViewActivity.class);
                intent.putExtra("title", "Такси Восток");
                intent.putExtra("url", urlSpan.getURL().replace('”', ' '));
                view.getContext().startActivity(intent);
                if (dismiss) dialog.dismiss();
            }
        };
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLUE);
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.setSpan(foregroundColorSpan, start, end, flags);
        strBuilder.removeSpan(urlSpan);
    }

    private void scrollByStep(int step) {
        // Tap handler of the left and right tariff arrows via scrollTariffs; nothing moves while
        // the list has no adapter.
        LinearLayoutManager lm = (LinearLayoutManager) tariffsListView.getLayoutManager();
        if (tariffsListView.getAdapter() != null) {
            int lastPosition = tariffsListView.getAdapter().getItemCount() - 1;
            int position = 0;
            if (step == 1) {
                // Step 1 moves two positions past the last completely visible item, clamped to the
                // last index. With lastPosition 5 and that item at 4 it scrolls to 5.
                if (lm.findLastCompletelyVisibleItemPosition() + 2 <= lastPosition)
                    position = lm.findLastCompletelyVisibleItemPosition() + 2;
                else
                    position = lastPosition;
                lm.smoothScrollToPosition(tariffsListView, null, position);
            } else if (step == -1) {
                // Step -1 moves two positions before the first completely visible item, clamped to
                // 0. Any other step does nothing.
                if (lm.findFirstCompletelyVisibleItemPosition() - 2 < 0)
                    position = 0;
                else
                    position = lm.findFirstCompletelyVisibleItemPosition() - 2;
                lm.smoothScrollToPosition(tariffsListView, null, position);
            }
        }
    }


    /**
     * Posts the service notification saying the order's time has expired.
     */
    public void showServiceExpired() {
        notifier.showAuctionNotification(ValtavanApplication.getContext().getString(R.string.valtavan_service_content), ValtavanApplication.getContext().getString(R.string.время_заказа_истекло));
    }

    /**
     * A balance above 1 shows the payment icon; null or anything up to 1 hides it. The price text
     * goes into carNumberTextView.
     */
    public void updatePrice(String price, Double balance) {
        if (balance != null && balance > 1)
            paymentIcon.setVisibility(View.VISIBLE);
        else paymentIcon.setVisibility(View.GONE);
        carNumberTextView.setText(price);

    }

    /**
     * Fills the bottom payment panel and map for an order under way: route and markers first, then
     * one of three panel branches — meter started, auction, or neither.
     */
    public void updateBottomPanel(List<GeoPoint> points, Taksometr meter, boolean auction) {
        NumberFormat format = NumberFormat.getInstance(new Locale("ru", "RU"));
        int orderState = presenter.orderState;
        // In states 1 and 2 the address block is hidden; an auction order also locks the address
        // in the presenter.
        if (orderState == 2 || orderState == 1) {
            setOverlayVisibility(View.GONE);
            if (auction) {
                presenter.setAddressLocked(true);
            }
        }
        // With route points the old route is cleared, the route is drawn with A and B markers and
        // the stops, and the camera fits all points with padding 45.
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
        // Meter branch. The price is the fixed price in "preliminary" mode, the running full price
        // in "quanetro" mode, and 0 otherwise; intValue drops the fraction, so 1234.9 shows as
        // 1234.
        if (meter != null && !meter.getStartTime().isEmpty()) {
            addressPanel2.setVisibility(View.VISIBLE);
            payButtonsLayout.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.VISIBLE);
            String price;
            if (meter.getMode() != null) {
                if (meter.getMode().equals("preliminary")) {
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
            Double priceForUser = Double.valueOf(price) - 0.0;
            // The price is kept as the backup meter amount, which the auction branch shows when
            // the presenter has no auction price.
            preferenceStore.setBackupQuanetroPay(priceForUser.floatValue());
            // amountTitle carries a {0} placeholder; the number is grouped the Russian way, so
            // 12500 becomes "12 500".
            amountToPayText.setText(MessageFormat.format(amountTitle, format.format(priceForUser)));
            bottomPanel.setOnClickListener(view -> onMeterClick(preferenceStore, meter, view));
            double amountPayOrder;
            // Same paid-by-card rule as in updatePaymentState: amountPayOrder when non-zero and
            // not below the last card sum, otherwise the last card sum.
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
            if (auctionPrice != null) {
                Double price = auctionPrice - 0.0;
                amountToPayText.setText(String.format(getString(R.string.к_оплате_тг), format.format(price)));
            } else if (preferenceStore.getBackupQuanetroPay() != null) {
                amountToPayText.setText(String.format(getString(R.string.к_оплате_тг),
                        format.format(preferenceStore.getBackupQuanetroPay())));
            }
            // Here only the last card sum decides between the "paid" text and the "pay by card"
            // label.
            if (orderModel.getLastCardPySum() > 0.0F) {
                mPayRideDoneButton.setText(getString(R.string.paid_by_card,
                        format.format(orderModel.getLastCardPySum())));
            } else {
                mPayRideDoneButton.setText(getString(R.string.оплатить_картой));
            }
        } else {
            // Neither meter nor auction: a pickup marker is drawn only when the pin animator holds
            // no pin image.
            if (pinAnimator.getPinImage() == null) {
                Log.d("TEST", "isAuction else");
                drawPickupMarker();
            }
            // Types other than 6 and 7 show the pay buttons with the no-meter message (courier
            // wording for type 3); types 6 and 7 show the bottom panel instead, and an unknown
            // type hides the pay buttons.
            if (orderModel.getOrderTypeId() != null) {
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

    /**
     * Hides the sub-tariff panel and re-anchors the address layout right away, with no delay.
     */
    public void hideBottomPanel() {

        bottomPanelLayout.setVisibility(View.GONE);

        adjustBottomMargin(false, subTariffLayout, false, bottomAnchorView, 0);
    }

    // Keeps the selected tariff in view and updates the scroll arrows
    public void onTariffScrolled(Boolean smooth) {
        // Refreshes the visible range and the centred item before deciding how to bring the stored
        // tariff into view.
        firstVisibleIndex = tariffLayoutManager.findFirstVisibleItemPosition();
        lastVisibleIndex = tariffLayoutManager.findLastVisibleItemPosition();
        centerPosition = findCenterPosition();
        TariffAdapter tariffAdapter = presenter.tariffAdapter;
        if (tariffAdapter != null) {
            // Index in the adapter of the tariff id saved as last selected.
            Integer index = tariffAdapter.findTariffIndexById(preferences.getLastSelectedRate());
            // Left-side case: the list is at its left edge with the tariff at or before the
            // centre, or the tariff lies before the centre. Inside it, a tariff before the centre
            // with a valid first index scrolls; index 0 jumps to the start, hides the left arrow
            // and shows the right one.
            if (!tariffsListView.canScrollHorizontally(-1) && index.intValue() <= centerPosition
                    || index.intValue() < centerPosition
                    || lastVisibleIndex > presenter.tariffAdapter.getItemCount() - 1) {
                if ((tariffsListView.canScrollHorizontally(1) || index.intValue() < centerPosition)
                        && index.intValue() < centerPosition && firstVisibleIndex >= 0) {
                    if (index.intValue() == 0) {
                        mMoveLeft.setVisibility(View.INVISIBLE);
                        mMoveRight.setVisibility(View.VISIBLE);
                        tariffLayoutManager.scrollToPositionWithOffset(0, 0);
                        if (!presenter.hasSubTariffs()) {
                            presenter.syncOrderTypes();
                        }
                    } else {
                        scrollToTariff(index, smooth);
                    }
                }
            } else if (index.intValue() == presenter.tariffAdapter.getItemCount() - 1) {
                tariffLayoutManager.scrollToPositionWithOffset(index, 150);
                if (!presenter.hasSubTariffs()) {
                    presenter.syncOrderTypes();
                }
            } else if (tariffsListView.canScrollHorizontally(1)) {
                scrollToTariff(index, smooth);
            } else {
                tariffLayoutManager.scrollToPositionWithOffset(index, 220);
                if (!presenter.hasSubTariffs()) {
                    presenter.syncOrderTypes();
                }
            }
            // In state 2 a tariff with sub-tariffs re-initialises their list, one without hides
            // the sub-tariff panel, and the screen returns to searching mode.
            if (presenter.orderState == 2) {
                TariffAdapter adapter = presenter.tariffAdapter;
                if (adapter != null) {
                    if (adapter.getDataset().get(index).sub_tariffs != null
                            && presenter.tariffAdapter.getDataset().get(index)
                            .sub_tariffs.size() > 0) {
                        presenter.initSubTariffs(false);
                    } else {
                        hideBottomPanel();
                    }
                    setModeSearching(true, false);
                }
            }
        }
    }

    /**
     * Applies server status lines to the route-trip panel: only in state 4, for types 6 and 7,
     * with a non-empty status list.
     */
    public void updateRouteTripStatuses() {
        if (presenter.orderState == 4 && orderModel.getOrderTypeId() != null
                && (orderModel.getOrderTypeId().intValue() == 6 || orderModel.getOrderTypeId().intValue() == 7)
                && orderModel.getRouteTripStatusList() != null && orderModel.getRouteTripStatusList().size() > 0) {
            // Statuses are applied in list order; "RouteTaxiAllInGo" and "RouteTaxiDriverLeft"
            // write the same view, so the later entry wins.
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
        // Removes the strike-through that setDriverFullTextStruck may have added, then hides the
        // keyboard and clears focus from the main layout.
        driverFullText.setPaintFlags(driverFullText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(bottomAnchorView.getWindowToken(), 0);

        bottomAnchorView.clearFocus();
    }

    /**
     * Adds a marker for each stop of the current order that has a point.
     */
    public void drawIntermediatePoints() {

        List<GeoPoint> nextAddresses = new ArrayList<>();

        // No order or no stop list means no markers; stops without a point are skipped.
        if (getPassengerModel() == null || getPassengerModel().getIntermediatepos() == null) {
            return;
        }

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
                // Every stop is added with the same marker id.
                mapView.addMarker("CLIENT_INTERIM_MARKER_ID", nextAddress, R.drawable.location_2, false);
            }
        }
    }

    /**
     * Switches the accepted-order panel between the ordinary view (title "in progress", rolling
     * price) and the route-trip view for types 6 and 7.
     */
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
                // Route-trip data all come from the driver object, which must be present for these
                // types.
                String route = orderModel.getFrom() + " \u2192 " + orderModel.getTo();
                String seatTextValue = orderModel.getDriver().getSeat_text();
                String meetingTime = orderModel.getDriver().getMeetingdatetime_str();
                Double fee = orderModel.getDriver().getFee();
                String passengers = orderModel.getDriver().getPassengers().toString();
                Format format = NumberFormat.getInstance(new Locale("ru", "RU"));
                acceptedTitleTextView.setText(route);
                meetingTimeText.setText(meetingTime);
                routePriceText.setText(getContext().getResources().getString(R.string.to_pay) + ": "
                        + String.format(Locale.US,
                        getContext().getResources().getString(R.string.tenge_icon_count_21),
                        format.format(fee)));
                // Zero passengers means a parcel: the parcel text and delivery icon replace the
                // seat count.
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

    /**
     * Places A and B markers and zooms only when both the pickup and the destination are set.
     */
    public void drawRouteMarkers() {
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

        // The server's drivers replace the working list only when hasSameRecords reports a
        // difference, so unchanged polls do not redraw the list.
        List<RecordNameModel> list = orderModel.getDrivers();
        if (list != null) {
            if (driversList != null) {
                if (!hasSameRecords(driversList, list)) {
                    driversList.clear();
                    driversList.addAll(list);
                    // scrollToPosition(0) is called only while the list sits in its top 17 percent, as last
                    // measured by the scroll listener below. Further down, the user's position is
                    // left as it is.
                    if (driversScrollPercent < 17) {
                        driversLayoutManager.scrollToPosition(0);
                    }
                    driversListAdapter.setItems(driversList);
                }
            }
        }

        // Adds a scroll listener on each call; every added listener writes the same percent field.
        driversListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Percent of the scrollable distance: offset 300, range 2000 and extent 800 give
                // 300 × 100 / 1200 = 25.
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

    /**
     * bottomLayout is hidden on every call; the strike-through is added only when asked, and
     * clearAddressFocus removes it.
     */
    public void setDriverFullTextStruck(boolean isStruck) {

        bottomLayout.setVisibility(View.GONE);

        if (isStruck) {
            driverFullText.setPaintFlags(driverFullText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    /**
     * true hides the suggested-path list, records it as hidden and shows the header; false hides
     * the header. Re-applying the unchanged layout params asks the card to lay out again.
     */
    public void toggleAddressPath(boolean show) {

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cardView.getLayoutParams();
        if (show) {
            addrPathListView.setVisibility(View.GONE);

            preferences.setAddrPathGuessVisible(Boolean.FALSE);

            headerLayout.setVisibility(View.VISIBLE);
            cardView.setLayoutParams(params);
        } else {
            headerLayout.setVisibility(View.GONE);
            cardView.setLayoutParams(params);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The presenter sees the result before the base class.
        presenter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adds an empty stop row: its marker gets an empty label and no point until an address is
     * picked. Tapping the row opens the stop picker, and its clear icon removes that row through
     * the presenter. Unlike addIntermediateAddress this does not stop at three rows.
     */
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
        if (pin != null) {
            pinLayout.setVisibility(View.VISIBLE);
        }
        // The new marker is appended to the presenter's stop list in the same order as the rows.
        presenter.orderData.getNextAddressesList().add(new MapMarker(nextAddressLayout, "", null));
    }

    public void initIntermediateLayoutManager() {

        // Horizontal and not reversed; the manager is also kept in layoutManager.
        LinearLayoutManager linearLayoutManager = layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        // Despite the method name, this manager serves the sub-tariff list; selectSubTariff looks
        // up views through it.
        subTariffsListView.setLayoutManager(linearLayoutManager);

        bottomPanelLayout.setVisibility(View.GONE);
    }

    void updateOrderViewForState() {

        // The pin animation ends before the state-specific views change.
        pinAnimator.endAnimation(presenter.orderState);

        int orderState = presenter.orderState;
        // State 1 shows the pin point, hides the route views and fades out the path list; state 2
        // only hides the arrow icon.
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

        // The host must be a FragmentActivity or this cast throws. The result callback is taken
        // only when the host implements it.
        hostActivity = (FragmentActivity) activity;
        // pendingRefresh goes TRUE here and back to FALSE in onDetach.
        this.activity = hostActivity;
        pendingRefresh = Boolean.TRUE;

        if (activity instanceof ResultCallback) {
            mapController = (ResultCallback) activity;
        }
        super.onAttach(activity);
    }

    /**
     * Adds a stop row already holding an address, up to three rows.
     */
    public void addIntermediateAddress(GeoPoint point, String address) {

        // With three rows the add row is hidden and nothing is added. With two rows a third is
        // added but the add row stays until the next attempt; removeCard shows it again once fewer
        // than three remain.
        if (cardsContainer.getChildCount() == 3) {
            addNextAddressLayout.setVisibility(View.GONE);
            return;
        }

        View nextAddressLayout = inflater.inflate(R.layout.item_intermediate_point, null);
        if (address != null && !address.equals("")) {
            TextView intermediateAddressTextView = nextAddressLayout.findViewById(R.id.intermediateAddressTextView);
            intermediateAddressTextView.setText(address);
        }

        // Taps on the row open the stop picker, and its clear icon removes the row through the
        // presenter.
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
        // Horizontal, not reversed; findCenterPosition and the scroll helpers read positions
        // through it.
        LinearLayoutManager linearLayoutManager = tariffLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        tariffsListView.setLayoutManager(linearLayoutManager);
    }

    /**
     * The car number and driver icon share iconVisibility, the progress bar takes
     * loadingVisibility.
     */
    public void setDriverPhotoVisibility(int loadingVisibility, int iconVisibility) {

        carNumberTextView.setVisibility(iconVisibility);
        driverProgress.setVisibility(loadingVisibility);
        driverPhotoIcon.setVisibility(iconVisibility);

        try {
            if (getContext() != null) {
                // The "night" tariff shows its own icon, any other tariff the question icon; a
                // failure here (such as no tariff set) is reported rather than thrown.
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
        // Sub-tariffs are refreshed before the adapter is set and the panel shown.
        refreshTariffs();
        subTariffsListView.setAdapter(adapter);
        bottomPanelLayout.setVisibility(View.VISIBLE);
        // Returning false lets the list scroll as usual while the touch is recorded.
        subTariffsListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                subTariffsTouched = true;
                return false;
            }
        });
    }

    /**
     * Not cancellable: one button rejects the auction driver, the other resets to a new order, and
     * either choice closes it.
     */
    public void showReestablishDialog() {
        androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(hostActivity).create();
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

        // The deadline is now plus waitTime seconds, stored as text: waitTime 90 at 12:00:00 gives
        // "… 12:01:30".
        endTime = Calendar.getInstance();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        endTime.add(Calendar.SECOND, waitTime);

        // Reset so drawRoute shows the popup marker again for the new deadline.
        isAuction = Boolean.FALSE;
        orderModel.setEndTimeForPopup(dateFormat.format(endTime.getTime()));
        orderModel.setPinPopupText(markerTitle);

        // Status 1 or 6 becomes 3 before the order is saved back to preferences.
        if (orderModel.getStatusId().intValue() == 1 || orderModel.getStatusId().intValue() == 6) {
            orderModel.setStatusId(3);
        }
        preferences.replaceOrder(orderModel);

    }

    public void setTariffAdapter(TariffAdapter adapter) {

        // Runs after layout so the list width is known: centerOffset is half the width and
        // scrollOffset is width / dp(100) / 2. The body is skipped if context is still null.
        tariffsListView.post(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    return;
                }
                centerOffset = tariffsListView.getWidth() / 2;
                int margin = BitmapUtils.dpToPx(context, 100f);
                scrollOffset = tariffsListView.getWidth() / margin / 2;
            }
        });

        mTariffsListViewLayout.setVisibility(View.VISIBLE);
        bonusValueText.setVisibility(View.GONE);
        tariffsListView.setAdapter(adapter);
        int index = presenter.getSelectedTariffPosition();
        // The list is scrolled and priced again when the selected position differs from the
        // adapter's last one or nothing was preselected yet; a stored position past the end is not
        // scrolled to.
        if (index != presenter.tariffAdapter.getLastSelectedPosition() || !tariffPreselected) {
            if (adapter.getItemCount() - 1 >= presenter.getSelectedTariffPosition()) {
                tariffPreselected = true;
                scrollToTariff(presenter.getSelectedTariffPosition(), true);
            }
            // In state 2 the sub-tariffs are refreshed and the screen returns to searching mode
            // before the price request.
            if (presenter.orderState == 2) {
                refreshTariffs();
                setModeSearching(true, false);
            }
            presenter.calcRate(true, false, false);
        }
    }


    /**
     * Fades the stop row out over 300 ms and removes it from the container when the fade ends; the
     * add row comes back when fewer than three rows remain.
     */
    public void removeCard(final View cardView) {
        cardView.clearAnimation();
        final Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(300);
        cardView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cardsContainer.removeView(cardView);
                if (cardsContainer.getChildCount() < 3) {
                    addNextAddressLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * The row slides up 10 px over 400 ms; the address layout's margin is re-measured after 300
     * ms, once the row has been laid out.
     */
    public void addCard(View cardView) {
        final Animation animation = new TranslateAnimation(0, 0, 10, 0);
        animation.setDuration(400);
        cardView.startAnimation(animation);
        cardsContainer.addView(cardView);
        adjustBottomMargin(false, bottomSheet, false, cardView, 300);
    }

    public void hideAcceptedOrderInfo() {
        acceptedTitleTextView.setVisibility(View.GONE);
        acceptedOrderLayout.setVisibility(View.GONE);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        final Context c = ValtavanApplication.getContext();

        // The map library is initialised before onCreateView inflates the map view.
        Mapbox.getInstance(c, null);

        final String strOrder;
        // A missing, null or empty "order" argument leaves strOrder empty and skips parsing.
        if (getArguments() == null || getArguments().getString("order") == null || getArguments().getString("order").equals("")) {
            strOrder = "";
        } else {
            strOrder = getArguments().getString("order");
        }

        PassengerLogikModel model = null;
        if (!strOrder.equals("")) {
            // A malformed order is reported and replaced by an empty model, so orderModel is never
            // null after onCreate.
            try {
                model = new Gson().fromJson(strOrder, PassengerLogikModel.class);
            } catch (Exception e) {
                ErrorReporter.reportError(e, e);
            }
        }

        if (model == null) {
            orderModel = new PassengerLogikModel();
        } else {
            orderModel = model;
        }
    }

    /**
     * True for a missing view, null text or an empty destination.
     */
    public boolean isAddressEmpty() {
        if (addressToTextView == null) {
            return true;
        }
        if (addressToTextView.getText() == null) {
            return true;
        }
        if (addressToTextView.getText().toString().equals("")) {
            return true;
        }
        return false;
    }



    public void updateBottomMargin(Integer count) {
        RelativeLayout.LayoutParams plp = (RelativeLayout.LayoutParams) pinLayout.getLayoutParams();
        // 120dp base plus 40dp for every address after the first, converted to px
        int MarginBottom = 120 + (count - 1) * 40;
        // Converted with +0.5 rounding: count 3 gives 200 dp, which at density 2.75 is 550.5 → 550
        // px.
        int px = (int) (MarginBottom * hostActivity.getResources().getDisplayMetrics().density + 0.5f);
        plp.setMargins(0, 0, 0, px);
        pinLayout.setLayoutParams(plp);
    }

    void refreshPinState(boolean noClickEventThreshold) {
        if (!noClickEventThreshold) {
            // Check that it isn't a double click
            if (System.currentTimeMillis() - lastClickTime2 <= 500) {
                // A call within 500 ms of the last one also moves the timestamp, so a rapid series
                // keeps being dropped until a 500 ms pause.
                lastClickTime2 = System.currentTimeMillis();
                return;
            }
            lastClickTime2 = System.currentTimeMillis();
        }

        // The pin is handled only in states 1 and 2 and while it has not been closed.
        if ((presenter.orderState == 1 || presenter.orderState == 2) && !preferences.isPinObjectClose()) {
            if (pin == null) {
                pin = loadPin();
            }
            if (pin != null) {
                // With no holder or with the guard bypassed, the pin images are downloaded again;
                // onPinLoaded continues once PinUtils reports back.
                if (driverPhotoHolder == null || noClickEventThreshold) {
                    PinUtils.Companion.loadPinImages(pin, this);
                } else {
                    startLoaderAnimation();
                }
            } else {
                pinLayout.setVisibility(View.GONE);
            }
        }

    }

    public void showMessageDialog(String message) {
        // A new dialog replaces messageDialog on every call.
        messageDialog = new androidx.appcompat.app.AlertDialog.Builder(getContext()).create();
        messageDialog.setCancelable(true);
        LayoutInflater inflater;
        inflater = LayoutInflater.from(getContext());

        View dangerNote = inflater.inflate(R.layout.standart_alert_dialog, null);
        messageDialog.setView(dangerNote);
        TextView text = dangerNote.findViewById(R.id.textView);
        text.setText(message);
        dangerNote.findViewById(R.id.close).setOnClickListener(this::onInfoDismissClick);
        messageDialog.show();
    }

    public void saveLifeSecondsLeft() {
        if (preferences != null) {
            // Stored per order id so the countdown can resume from the saved remainder.
            preferences.setLengthLife(orderModel.getOrderId(), lifeSecondsLeft);
        }
    }

    public void setUrgentVisibility(int visibility) {
        // The path list is hidden on every call; the urgent text is refreshed only when the layout
        // becomes visible.
        addrPathListView.setVisibility(View.GONE);
        mUrgentLayout.setVisibility(visibility);
        if (visibility == View.VISIBLE && orderModel != null){
            setUrgentText(orderModel.getMrk_label());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        // Throws if the fragment has no activity.
        Objects.requireNonNull(activity);
        ((Toolbar) activity.findViewById(R.id.toolbar)).setTitle("");
        // An inflation failure is reported.
        try {
            rootView = inflater.inflate(R.layout.call_taxi_layout, container,
                    false);
        } catch (Exception ex) {
            ErrorReporter.reportError(ex);
        }


        context = getActivity();
        Log.d(TAG, "OnCreate");

        // A new presenter is created with every view, and the same object serves as
        // locationController.
        presenter = new CallTaxiPresenter(this, hostActivity);
        locationController = presenter;


        // Binds the @BindView fields; this must happen before their click listeners are set
        // further down.
        ButterKnife.bind(this, rootView);


        // The hidden edit text takes the initial focus, so no visible input holds it when the
        // screen opens.
        rootView.findViewById(R.id.hiddenFocusedEditText).requestFocus();

        PreferenceStore mDataBase = new PreferenceStore(hostActivity);

        if (mDataBase.getUnreadMessagesCount() != null) {
            Integer.parseInt(mDataBase.getUnreadMessagesCount());
        }

        // Receivers are created once and registered with the local broadcast manager; they are
        // unregistered in onDestroy.
        if (alertReceiver == null) alertReceiver = new AlertReceiver();
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction("ALERT");
        LocalBroadcastManager.getInstance(context).registerReceiver(alertReceiver, intentFilter1);


        if (callTaxiReceiver == null) callTaxiReceiver = new CallTaxiReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CALL_TAXI_FRAGMENT");
        intentFilter.addAction("UPDATE_ALERT");
        LocalBroadcastManager.getInstance(context).registerReceiver(callTaxiReceiver, intentFilter);

        try {
            // The driver profile phone, when present, fills both phoneNumber and driverPhone; a
            // parse failure is only logged.
            phoneNumber = driverPhone = new Gson().fromJson(mDataBase.getDriverProfile(), DriverProfileModel.class).phone;
        } catch (Exception e) {
            Log.d("DRIVER_PROFILE", e.getMessage());
        }

        // Location comes first: without fine location both location permissions are requested;
        // with it granted, Android 13 and later asks for notifications if not yet allowed.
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
        loadingFrame = (FrameLayout) rootView.findViewById(R.id.loadingLayout);
        driverPhotoIcon = (ImageView) rootView.findViewById(R.id.driverPhotoIcon);
        distanceView = (TextView) rootView.findViewById(R.id.distanceView);
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.headerLayout);
        paymentIcon = (ImageView) rootView.findViewById(R.id.paymentIcon);
        mapContainer = rootView.findViewById(R.id.mapContainer);
        addressLayout = (RelativeLayout) rootView.findViewById(R.id.addressLayout);
        cardView = (CardView) rootView.findViewById(R.id.cardView);
        driverProgress = (ProgressBar) rootView.findViewById(R.id.driverProgress);
        bottomPanel = (LinearLayout) rootView.findViewById(R.id.bottomPanel);
        chatButton = (Button) rootView.findViewById(R.id.chatButton);
        arrowImageView = (ImageView) rootView.findViewById(R.id.arrowImageView);
        commentEditText = (EditText) rootView.findViewById(R.id.commentEditText);
        addressListLayout = (LinearLayout) rootView.findViewById(R.id.addressListLayout);
        addressBlockLayout = (ConstraintLayout) rootView.findViewById(R.id.addressBlockLayout);
        autoPhoto = (ImageView) rootView.findViewById(R.id.autoPhoto);
        driverFullText = (TextView) rootView.findViewById(R.id.driverFullText);
        addressPanel = (LinearLayout) rootView.findViewById(R.id.addressPanel);
        costText = (TextView) rootView.findViewById(R.id.costText);
        advertLayout = (FrameLayout) rootView.findViewById(R.id.advertLayout);
        statusText = (TextView) rootView.findViewById(R.id.statusText);
        arrowImage = (ImageView) rootView.findViewById(R.id.arrowImage);
        mapOverlay = (ConstraintLayout) rootView.findViewById(R.id.mapOverlay);
        etaText = (TextView) rootView.findViewById(R.id.etaText);
        amountToPayText = (TextView) rootView.findViewById(R.id.amountToPayText);
        payButtonsLayout = (LinearLayout) rootView.findViewById(R.id.payButtonsLayout);
        cancelIcon = (ImageView) rootView.findViewById(R.id.cancelIcon);
        nameText = (TextView) rootView.findViewById(R.id.nameText);
        bottomSheet = (LinearLayout) rootView.findViewById(R.id.bottomSheet);
        bottomPanel2 = (LinearLayout) rootView.findViewById(R.id.bottomPanel2);
        carInfoLayout = (LinearLayout) rootView.findViewById(R.id.carInfoLayout);
        bottomAnchorView = rootView.findViewById(R.id.mainLayout);
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.bottomLayout);
        bottomPanelLayout = (ConstraintLayout) rootView.findViewById(R.id.bottomPanelLayout);
        routeTypeIcon = (ImageView) rootView.findViewById(R.id.routeTypeIcon);
        seatText = (TextView) rootView.findViewById(R.id.seatText);
        meetingTimeText = (TextView) rootView.findViewById(R.id.meetingTimeText);
        routePriceText = (TextView) rootView.findViewById(R.id.routePriceText);
        passengersText = (TextView) rootView.findViewById(R.id.passengersText);
        routeInfoLayout = (LinearLayout) rootView.findViewById(R.id.routeInfoLayout);
        routeSeatsLayout = (LinearLayout) rootView.findViewById(R.id.routeSeatsLayout);
        addressPanel2 = (LinearLayout) rootView.findViewById(R.id.addressPanel2);
        bonusValueText = (TextView) rootView.findViewById(R.id.bonusValueText);
        closeButton = (ImageButton) rootView.findViewById(R.id.closeButton);
        driverPhotoView = (ImageView) rootView.findViewById(R.id.driverPhotoView);
        addressText = (TextView) rootView.findViewById(R.id.addressText);
        balanceText = (TextView) rootView.findViewById(R.id.balanceText);
        orderLayout = (RelativeLayout) rootView.findViewById(R.id.orderLayout);
        onLayoutLeft = (LinearLayout) rootView.findViewById(R.id.onLayoutLeft);
        offLayout = (LinearLayout) rootView.findViewById(R.id.offLayout);
        tariffHintTextView = (TextView) rootView.findViewById(R.id.tariffHintTextView);
        subTariffLayout = (LinearLayout) rootView.findViewById(R.id.subTariffLayout);
        contentView = rootView;
        handler = new Handler();
        driversList = new ArrayList<>();
        pinImageView = (ImageView) rootView.findViewById(R.id.pinImageView);
        ImageView pinPointView = (ImageView) rootView.findViewById(R.id.pinPoint);
        closeDoneText = (TextView) rootView.findViewById(R.id.closeDoneText);
        myDriverCarImageView = (ImageView) rootView.findViewById(R.id.myDriverCarImageView);
        orderLifeProgressParentLayout = (RelativeLayout) rootView.findViewById(R.id.orderLifeProgressParentLayout);
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.mainLayout);
        priceTextView = (TextView) rootView.findViewById(R.id.priceTextView);
        callButtonBg = (CardView) rootView.findViewById(R.id.callButtonBg);
        // The card of the order button, which setOrderButton colours and the route views hide.
        bottomCard = callButtonBg;
        searchDriverLayout = (RelativeLayout) rootView.findViewById(R.id.searchDriverLayout);
        orderCreatedTextView = (TextView) rootView.findViewById(R.id.orderCreatedTextView);
        callButton = (Button) rootView.findViewById(R.id.callButton);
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
        // The stop cards live in the intermediate point layout.
        cardsContainer = nextAddressesLayout = intermediatePointLayout;
        addNextAddressLayout = (LinearLayout) rootView.findViewById(R.id.addNextAddressLayout);
        driversListView = (RecyclerView) rootView.findViewById(R.id.driversListView);
        orderLifeTextView = (TextView) rootView.findViewById(R.id.orderLifeTextView);
        // the countdown of the order's lifetime (CountdownTask) writes on the lifetime bar
        commentText = (TextView) rootView.findViewById(R.id.orderLifeTextView);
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


        // All these views share onClick, which switches on the view id.
        myLocationButton.setOnClickListener(this);
        myRouteButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        payByCardButton.setOnClickListener(this);
        payByPurseButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        callButtonBg.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        dislikeButton.setOnClickListener(this);
        complaintsButton.setOnClickListener(this);
        // The host must be MainActivity for this cast.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).toolbarButton.setOnClickListener(this);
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


        // The pin animator starts in its loading state.
        pinAnimator = new PinAnimator(context,
                pinImageView, pinPointView, loadingCircleView, rootView);
        pinAnimator.startLoading();


        // Shows or hides the left/right arrows depending on how far the tariff list is scrolled
        tariffsListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Records the visible range when the list settles and recomputes the centre if one is
            // pending.
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager linearLayoutManager;
                    linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    firstTariffPosition = linearLayoutManager.findFirstVisibleItemPosition();
                    lastTariffPosition = linearLayoutManager.findLastVisibleItemPosition();
                    if (isScrollPending) {
                        isScrollPending = false;
                        centerPosition = findCenterPosition();
                    }
                }
                // The right arrow shows while the list can scroll right and the last visible item
                // is not the final one; only then is the left arrow checked, with the same rule
                // toward the start.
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
                int totalItemCount = recyclerView.getAdapter().getItemCount();

                // The left arrow is hidden while the first completely visible item is 0 or 1. In
                // that case the right arrow is not touched here.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0 || layoutManager.findFirstCompletelyVisibleItemPosition() == 1) {
                    mMoveLeft.setVisibility(View.INVISIBLE);
                } else {
                    mMoveLeft.setVisibility(View.VISIBLE);
                    // With 5 tariffs, a last completely visible item of 4 or 5 hides the right
                    // arrow and any smaller value shows it.
                    if (layoutManager.findLastCompletelyVisibleItemPosition() + 1 == totalItemCount || layoutManager.findLastCompletelyVisibleItemPosition() == totalItemCount) {
                        mMoveRight.setVisibility(View.INVISIBLE);
                    } else {
                        mMoveRight.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        mapView = (ValtavanMapLibre) rootView.findViewById(R.id.osmMap);
        // The panel and mode code names the same map mapView1.
        mapView1 = mapView;
        // The map view is given the saved state before initialisation at zoom 16.
        mapView.onCreate(savedInstanceState);
        // The fragment passes itself as the last argument, which is one reason it implements OnMapReadyCallback.
        mapView.initMap(null, 16.0, false, this);


        // The pin overlay and the order form are put into their starting states.
        initMapOverlay();
        initFormFields();

        descriptionAutoCompleteTextView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        descriptionAutoCompleteTextView.setRawInputType(InputType.TYPE_CLASS_TEXT);
        descriptionAutoCompleteTextView.clearFocus();
        // The search progress bar gets a spinner drawable coloured with the orange resource.
        IndeterminateSpinner indeterminateDrawable = new IndeterminateSpinner();
        indeterminateDrawable.setColor(R.color.new_orange);
        progressBarSearchDriver.setIndeterminateDrawable(indeterminateDrawable);
        startLandingAnimation(callButtonText);


        // The clear icon follows the destination text: shown for any text, hidden when empty.
        addressToTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearAddressToImageView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Handlers for server-defined buttons in setModeDone, looked up by action name.
        buttonActions.put("payWithWallet", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPurseDialog();
            }
        });

        buttonActions.put("payWithCard", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.openCardPayment();
            }
        });


        initTariffLayoutManager();
        // The drivers list scrolls vertically; updateDriversList reads its scroll position through
        // driversLayoutManager.
        driversLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        LinearLayoutManager layoutManager = (LinearLayoutManager) driversLayoutManager;
        driversListView.setLayoutManager(layoutManager);
        driversListAdapter = new DriversListAdapter(presenter, getActivity());
        driversListView.setAdapter(driversListAdapter);

        // The adapter starts on the initial empty list; setPaymentMethods replaces it later.
        paymentAdapter = new PaymentListAdapter(getContext(), this, paymentMethods);
        mPaymentVariantsList.setAdapter(paymentAdapter);
        // Allows the suggested-path list at start; opening any panel sets this back to false.
        preferences.setAddrPathGuessVisible(Boolean.TRUE);


        // Result from the create-request screen. All fields are copied first; an order is
        // submitted only when the phone text is longer than 2 characters, and the presenter's
        // payment-busy flag is cleared in every case.
        getParentFragmentManager().setFragmentResultListener("requestKeyCreateRequestButton", this, new FragmentResultListener() {

            @Override
            public void onFragmentResult(String requestKey, Bundle bundle) {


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
                if (phoneNumber.length() > 2) {
                    presenter.submitFixedPriceOrder(phoneNumber, "",
                            meetingDateTime, passengers, priceFull, meetPlace, isSelectMeetPlace, isSendPackageForm, isDefaultPass);
                }

                presenter.isPaymentBusy = Boolean.FALSE;

            }
        });
        // Focus changes of the window refresh the map and bring the render view back.
        rootView.getViewTreeObserver().addOnWindowFocusChangeListener((boolean hasFocus) -> showMapView(hasFocus));
        return rootView;
    }


    public void scrollToTariff(final int position, Boolean skipAnimation) {
        // keep the position inside the scrollable bounds
        int i = position;

        // Example: scrollOffset 1 and 8 tariffs allow targets 1 to 6, so 0 becomes 1 and 7 becomes
        // 6.
        if (i < scrollOffset)
            i = scrollOffset;

        if (i >= presenter.tariffAdapter.getItemCount() - scrollOffset - 1)
            i = presenter.tariffAdapter.getItemCount() - scrollOffset - 1;

        // A target that is not laid out cannot be measured; then the list is only shown (when
        // skipAnimation is set) and nothing is stored.
        View child1 = tariffLayoutManager.findViewByPosition(i);
        if (child1 == null) {
            if (skipAnimation) showTariffs(false);
            return;
        }
        int halfWidth = child1.getWidth() / 2;
        // Distance that centres the item: left 600, width 200 and centerOffset 540 give 600 − 540
        // + 100 = 160 px to the right.
        int scrollDistance = child1.getLeft() - centerOffset + halfWidth;
        tariffsListView.smoothScrollBy(scrollDistance, 0, decelerateInterpolator);

        // The clamped item, not the requested one, becomes the stored tariff; without sub-tariffs
        // the order type is synced and the stop row updated.
        if (presenter.tariffAdapter.getTariffs().get(i) != null) {
            preferences.setLastSelectedRateId(presenter.tariffAdapter.getTariffs().get(i).getId());
            if (!presenter.hasSubTariffs()) {
                presenter.syncOrderTypes(); // Обновить тип заказа
                updateDriverInfoVisibility();
            }
        }
    }

    public void showAlertDialog(int layoutId, String positiveBtnText, String alertContent, boolean isThreeButtons, DialogHelper.ActionCallback actionCallback, DialogHelper.ActionCallback actionCallback2, DialogHelper.ActionCallback actionCallback3, Context context) {
        // Only one actionAlertDialog is kept. A showing one is closed before the field is replaced.
        if (actionAlertDialog != null && actionAlertDialog.isShowing())
            actionAlertDialog.dismiss();
        // Buttons map to callbacks: urgentOk runs the first, skipButton (shown only for three
        // buttons) the second, and the close icon the third; each runs its callback before the
        // dialog closes.
        actionAlertDialog = new AlertDialog.Builder(context).create();
        LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogLayout = inflater.inflate(layoutId, null);
        actionAlertDialog.setView(dialogLayout);
        final Button okButton = (Button) dialogLayout.findViewById(R.id.urgentOk);
        if (okButton != null) {
            okButton.setOnClickListener(v -> dismissConfirm(actionCallback, v));
            okButton.setText(positiveBtnText);
        }
        final Button cancelButton = (Button) dialogLayout.findViewById(R.id.skipButton);
        if (isThreeButtons) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(v -> dismissPrompt(actionCallback2, v));
        } else {
            cancelButton.setVisibility(View.GONE);
        }
        final ImageView imgCloseAlert = (ImageView) dialogLayout.findViewById(R.id.close_img_alert);
        if (imgCloseAlert != null) {
            imgCloseAlert.setOnClickListener(v -> dismissNotice(actionCallback3, v));
        }
        final TextView text = (TextView) dialogLayout.findViewById(R.id.textView);
        // Links in the HTML text open in WebViewActivity and close this dialog.
        setClickableHtmlText(text, alertContent, actionAlertDialog, true);
        if (!actionAlertDialog.isShowing()) {
            actionAlertDialog.show();
        }
    }


    @Override
    public void onDestroy() {
        Log.d(TAG, "OnDestroy");

        // The presenter is paused before the receivers are unregistered.
        presenter.onPause();
        try {
            // Unregister failures are reported instead of thrown.
            if (callTaxiReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(callTaxiReceiver);
            }
            if (alertReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(alertReceiver);
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e, alertReceiver);
        }
        // destroyed is set before the order's remaining lifetime is saved. It is saved only
        // when lifeSecondsLeft is 1 or more.
        destroyed = true;

        // A countdown that has ended (0 left) is not saved.
        if (this.lifeSecondsLeft >= 1)
            saveLifeSecondsLeft();

        // Cancelled here as well, so no timer task runs against a destroyed fragment.
        if (refreshTimer != null) {
            try {
                refreshTimer.cancel();
                refreshTimer = null;
            } catch (Exception e) {
                ErrorReporter.reportError(e);
            }
        }
        super.onDestroy();
    }

    public void selectSubTariff(int position, boolean fromClick) {

        // Clamped like scrollToTariff but with sheetMidOffset; with the offset at 0 positions stay
        // within 0 to itemCount − 1.
        int mPos = position;
        if (mPos < sheetMidOffset) mPos = sheetMidOffset;
        if (mPos >= presenter.subTariffAdapter.getItemCount() - sheetMidOffset - 1) {
            mPos = presenter.subTariffAdapter.getItemCount() - sheetMidOffset - 1;
        }

        // If the item is not laid out, the sub-tariff list is initialised again instead of being
        // scrolled.
        View child1 = this.layoutManager.findViewByPosition(mPos);

        if (child1 == null) {
            presenter.initSubTariffs(false);
            return;
        }
        this.subTariffsListView.smoothScrollToPosition(mPos);
        presenter.subTariffAdapter.setSelectedPosition(mPos);
        // Only user taps give feedback through playNotification.
        if (fromClick) playNotification();

        if (presenter.subTariffAdapter.getSubTariffs().get(mPos) != null) {
            preferences.setLastSelectedSubTarriff(presenter.subTariffAdapter.getSubTariffs().get(mPos).getId());
        }
        // The order type is synced and the price requested again for the new sub-tariff.
        presenter.syncOrderTypes(); // Пересчитать тип заказа
        presenter.calcRate(true, false, false);
        updateDriverInfoVisibility();
    }

    public void setPrice(Double price) {
        Format formatter = NumberFormat.getInstance(new Locale("ru", "RU"));
        // Grouped the Russian way: 12500 becomes "12 500" in the auction price text.
        acceptedAuctionPrice.setText(getString(R.string.auct_price_holder, formatter.format(price)));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map view is destroyed after the base class removes the view.
        mapView.destroy();
    }

    public void resetOrderView() {
        Gson gson = new Gson();
        DriverProfileModel driverProfileModel = gson.fromJson(preferences.getDriverProfile(), DriverProfileModel.class);
        // The stored driver profile phone, when present, becomes the order phone again.
        if (driverProfileModel != null)
            this.phoneNumber = driverProfileModel.phone;

        presenter.resetToNewOrder();
        callButtonText.setText(R.string.btn_text_next);
        bottomPanelLayout.setVisibility(View.GONE);
        // With the map loaded, the from location is applied again after 500 ms; without it, only
        // state 1 unlocks the address.
        if (isMapReady()) new Handler().postDelayed(new Runnable() {
            public void run() {
                presenter.applyFromLocation(false);
            }
        }, 500);
        else if (presenter.orderState == 1) presenter.setAddressLocked(false);

    }

    public void playNotification() {
        try {
            // Errors from the audio or vibration services are reported, not thrown.
            if (audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                if (vibrator != null) {
                    // With the ringer on vibrate, two 50 ms pulses play with no pause between
                    // them, about 100 ms in all; -1 means no repeat. Otherwise a click sound plays
                    // on subTariffsListView.
                    long[] pattern = {0, 50, 0, 50, 0};
                    vibrator.vibrate(pattern, -1);
                }
            } else {
                if (subTariffsListView != null)
                    subTariffsListView.playSoundEffect(SoundEffectConstants.CLICK);
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
    }

    public void showPhoneBottomDialog(String text, int type, String label, String value) {
        // Any choice stores the phone, but the order is submitted only when the display text is
        // non-empty; type 3 with an 11-character phone also sets isCallingDriver.
        PhoneBottomDialog.Listener listener = new PhoneBottomDialog.Listener() {
            @Override
            public void onPhoneSelected(String displayText, String phone) {
                CallTaxiFragment.this.phoneNumber = phone;
                if (displayText != null && !displayText.isEmpty()) {
                    CallTaxiFragment.this.descriptionAutoCompleteTextView.setText(displayText);
                    if (type == 3 && phone.trim().length() == 11) {
                        CallTaxiFragment.this.isCallingDriver = true;
                    }
                    CallTaxiFragment.this.presenter.submitSimpleOrder(CallTaxiFragment.this.phoneNumber);
                }
            }

            @Override
            public void onDismissed() {
                // Closing the sheet without a choice clears the presenter's payment-busy flag.
                CallTaxiFragment.this.onPhoneDialogClosed();
            }
        };
        new PhoneBottomDialog(text, listener, type, label, value).show(hostActivity.getSupportFragmentManager(), "bottomDiaolg");
    }

    @Override
    public void onDetach() {
        pendingRefresh = Boolean.FALSE;
        super.onDetach();
    }

    /**
     * Black dots when photoExist is true, orange when false.
     */
    public void setThreePointsIcon(boolean photoExist) {
        if (photoExist) {
            closeButton.setBackground(getContext().getDrawable(R.drawable.ic_three_points_black));
        } else {
            closeButton.setBackground(getContext().getDrawable(R.drawable.ic_three_points_orange));
        }
    }


    void showActionAlert(String positiveBtnText, final String alertContent, final String actionType, final String url, DialogHelper.ActionCallback neutralBtnCallback, boolean isThreeButtons, Context context) {
        DialogHelper.ActionCallback positiveBtnCallback = new DialogHelper.ActionCallback() {
            @Override
            public void onAction() {
                // "web_view" opens the URL relative to the server base in WebViewActivity;
                // "send_post" passes the URL to requestCancel; any other action type does nothing.
                switch (actionType) {
                    case "web_view":
                        Intent intent = new Intent(hostActivity, WebViewActivity.class);
                        intent.putExtra("title", context.getString(R.string.платежная_карта));
                        intent.putExtra("url", new ServerUrls().getBaseUrl() + url);
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            ErrorReporter.reportError(e, e);
                        }
                        break;
                    case "send_post":
                        requestCancel(url);
                        break;
                }
            }
        };

        // The close icon runs an empty callback, so it only closes the dialog.
        DialogHelper.ActionCallback closeBtnCallback = new DialogHelper.ActionCallback() {
            @Override
            public void onAction() {
            }
        };

        // The skip button appears only for three-button alerts and runs neutralBtnCallback.
        showAlertDialog(R.layout.alert_dialog_with_one_skip_close_buttons, positiveBtnText, alertContent, isThreeButtons, positiveBtnCallback, neutralBtnCallback, closeBtnCallback, context);
    }

    public void updateAddress(String address) {
        // The text is replaced and faded in only when it is hidden, empty or different, so the
        // same address does not replay the fade.
        String lastAddress = addressMainTextView.getText().toString();
        if (addressMainTextView.getVisibility() != View.VISIBLE ||
                lastAddress.length() <= 0 || !lastAddress.equals(address)) {
            showUnderlinedAddress(address);
            fadeInView(addressMainTextView);
            fadeInView(bottomCard);
        }
    }

    public void showCashlessHint() {
        // Shown once per install and only while a card-type method is selected; the flag is set
        // only after the alert is shown.
        if (!preferences.isCashlessInfoShown()) {
            if (paymentMethod != null && paymentMethod.getType().contains("card")) {
                DialogHelper.showSimpleAlert(R.layout.standart_alert_dialog, getString(R.string.ok), getString(R.string.first_time_cashless), null, getContext());
                preferences.setCashlessInfoShown(true);
            }
        }
    }

    public void showUnderlinedAddress(String str) {
        // A null address is ignored and leaves the previous text.
        if (str != null) {
            SpannableString content = new SpannableString(str);
            content.setSpan(new UnderlineSpan(), 0, str.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            addressMainTextView.setVisibility(View.VISIBLE);
            addressMainTextView.setText(content);
        }
    }

    public void loadAddressSuggestions() {
        PreferenceStore preferenceStore = new PreferenceStore(hostActivity);
        // The count comes from the highest non-empty detail: a non-empty third detail takes all
        // three, even if the first or second is empty.
        if (preferenceStore.getCallTaxiListDetails3().length() > 0) {
            this.addressParts = new String[3];
            this.addressParts[0] = preferenceStore.getCallTaxiListDetails1();
            this.addressParts[1] = preferenceStore.getCallTaxiListDetails2();
            this.addressParts[2] = preferenceStore.getCallTaxiListDetails3();
        } else if (preferenceStore.getCallTaxiListDetails2().length() > 0) {
            this.addressParts = new String[2];
            this.addressParts[0] = preferenceStore.getCallTaxiListDetails1();
            this.addressParts[1] = preferenceStore.getCallTaxiListDetails2();
        } else if (preferenceStore.getCallTaxiListDetails1().length() > 0) {
            this.addressParts = new String[1];
            this.addressParts[0] = preferenceStore.getCallTaxiListDetails1();
        }
        if (this.addressParts != null && this.addressParts.length > 0) {
            // The list is copied, and picking a suggestion writes it into the field with the
            // cursor at the end.
            this.addressSuggestions = new ArrayList<>(Arrays.asList(this.addressParts));
            this.descriptionAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                    CallTaxiFragment.this.descriptionAutoCompleteTextView.setText(CallTaxiFragment.this.addressSuggestions.get(i));
                    CallTaxiFragment.this.descriptionAutoCompleteTextView.setSelection(CallTaxiFragment.this.descriptionAutoCompleteTextView.getText().length());
                }
            });
            this.addressAdapter = new ArrayAdapter<>(this.bottomAnchorView.getContext(), R.layout.call_taxi_list_details, R.id.fastTakeItem, this.addressSuggestions);
            // Suggestions appear after one typed character.
            descriptionAutoCompleteTextView.setThreshold(1);
            this.descriptionAutoCompleteTextView.setAdapter(this.addressAdapter);
        }
    }

    void dismissDialog() {
        // Closes the dialog held in alertDialog, if any is open.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    public void setIntermediateAddress(String add, View pointLayout) {
        // Writes the picked address into the given stop row.
        TextView destinationAddressTextView = (TextView) pointLayout.findViewById(R.id.intermediateAddressTextView);
        destinationAddressTextView.setText(add);
    }

    void updateDriverInfoVisibility() {
        int orderType = this.presenter.getOrderTypeId();
        int subTariffOrderType = this.presenter.getSubTariffOrderType();

        // With sub-tariffs, types 6 and 7 (from either the tariff or the sub-tariff) hide the
        // add-stop row; every other case shows it.
        if (this.presenter.hasSubTariffs()) {
            if (orderType == 6 || subTariffOrderType == 6) {
                this.addNextAddressLayout.setVisibility(View.GONE);
            } else if (orderType == 7 || subTariffOrderType == 7) {
                this.addNextAddressLayout.setVisibility(View.GONE);
            } else {
                this.addNextAddressLayout.setVisibility(View.VISIBLE);
            }
        } else {

            this.addNextAddressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Collapses the bottom sheet over 500 ms while lowering the pin layout's bottom margin, then
     * optionally moves the camera.
     */
    public void animateHideBottomSheet(final View v, final ValtavanMapLibre map, final GeoPoint wp, boolean enableEvent) {
        final int initialHeight = v.getMeasuredHeight();
        final int targetMarginBottom = initialHeight + bottomOffset;

        // The order button returns to its non-auction look before the sheet collapses.
        setOrderButton(false, null);
        isBottomSheetHidden = false;
        expandedFlag = false;

        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pinLayout.getLayoutParams();

        Animation sheetAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                // Margin goes from sheet height + 18 dp down to collapsedHeight: from 650 to 330
                // px it is 490 px at half time.
                int newMargin = targetMarginBottom - (int) ((targetMarginBottom - collapsedHeight) * interpolatedTime);
                layoutParams.setMargins(0, 0, 0, newMargin);
                pinLayout.setLayoutParams(layoutParams);

                // After 10% of the animation the address layout drops its rule of sitting above
                // the sheet.
                if ((double) interpolatedTime > 0.1) {
                    RelativeLayout.LayoutParams paramsAddr = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    paramsAddr.removeRule(RelativeLayout.ABOVE);
                    addressLayout.setLayoutParams(paramsAddr);
                }

                // The sheet starts shrinking after 30%, so its height jumps to 70% of the start at
                // that frame and reaches 0 at the end.
                if ((double) interpolatedTime > 0.3) {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }

                // On the last frame the sheet is hidden and, once per animation, the camera moves
                // to wp at zoom 16 and the from location is applied again; states 2 and 3 skip
                // this.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                    if (enableEvent && !isDone) {
                        if (presenter.orderState == 2 || presenter.orderState == 3)
                            return;
                        map.moveCamera(wp, 16.0);
                        presenter.applyFromLocation(false);
                        isDone = true;
                    }
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }

            private boolean isDone;
        };
        sheetAnimation.setDuration(500);
        v.startAnimation(sheetAnimation);
    }


    public void hidePaymentVariants() {
        try {
            // The active flags are re-applied before the panel slides out over 600 ms; any failure
            // is swallowed.
            if (paymentMethod != null)
                selectPaymentMethod(paymentMethod);
            mTransparentLayout.setVisibility(View.GONE);
            ViewGroup sceneRoot = (ViewGroup) bottomAnchorView.findViewById(R.id.mainLayout);
            Transition slideTransition =
                    new Slide(Gravity.BOTTOM);
            slideTransition.setDuration(600);
            slideTransition.addTarget(R.id.paymentVariantsLayout);
            TransitionManager.beginDelayedTransition(sceneRoot, slideTransition);
            mPaymentVariantsLayout.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
    }

    public void setAddressHint(String str) {
        this.descriptionAutoCompleteTextView.setHint(str);
        // An empty field keeps the hint; a filled one is re-set and its hint cleared.
        if (this.descriptionAutoCompleteTextView.getText().length() == 0) {
            this.descriptionAutoCompleteTextView.setText("");
            return;
        }
        String obj = String.valueOf(this.descriptionAutoCompleteTextView.getText());
        this.descriptionAutoCompleteTextView.setText(obj);
        this.descriptionAutoCompleteTextView.setHint("");
    }


    public void stopOrderTimers() {
        // landingAnimation is set in onCreateView, so this expects the view to exist; the
        // presenter then handles the order button and the countdown stops.
        landingAnimation.stop();
        presenter.onOrderButtonClick();
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    public void showComplaintDialog() {
        // Each call builds a new complaint dialog; sending needs non-empty text.
        final androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(hostActivity).create();
        LayoutInflater inflater = LayoutInflater.from(hostActivity);
        @SuppressLint({"InflateParams"}) final View travelProblemLayout = inflater.inflate(R.layout.complaints_alert_dialog, null);
        alertDialog.setView(travelProblemLayout);
        final EditText editText = (EditText) travelProblemLayout.findViewById(R.id.editText);
        final Button button = (Button) travelProblemLayout.findViewById(R.id.sendButton);
        final LinearLayout close = (LinearLayout) travelProblemLayout.findViewById(R.id.close);
        button.setOnClickListener(v -> saveCommentFromDialog(editText, alertDialog, v));
        close.setOnClickListener(v -> dismissDialogIfShowing(alertDialog, v));
        alertDialog.show();
    }


    public void drawRoute(GeoPoint a, GeoPoint b, int mapPadding) {
        // Skipped while detached. The route is drawn first, then the popup deadline decides the
        // driver-info marker.
        if (isAdded()) {
            mapView.showRoute(a, b, mapPadding);

            if (endTime != null) {
                // A passed deadline removes the popup marker and clears endTime; otherwise a title
                // longer than one character is shown once, after which isAuction blocks repeats.
                if (endTime.before(Calendar.getInstance())) {
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    endTime = null;
                    mapView.removeMarker("DRIVER_INFO_MARKER_ID");
                } else if (!Boolean.TRUE.equals(isAuction) && markerTitle != null && markerTitle.length() > 1) {
                    mapView.showRouteMarker(a, b, mapPadding, markerTitle);
                    isAuction = true;
                }
            }
        }
    }

    public void showPayByCard(Double amount, String mDestroyedOrderId) {
        Format formatter = NumberFormat.getInstance(new Locale("ru", "RU"));
        // Both pay buttons show the same paid amount.
        mPayRideLayout.setVisibility(View.VISIBLE);
        mRollingPriceTextView.setVisibility(View.VISIBLE);
        new PreferenceStore(getContext());

        mPayRideButton.setText(getString(R.string.paid_by_card, formatter.format(amount)));
        mPayRideDoneButton.setText(getString(R.string.paid_by_card, formatter.format(amount)));
    }



    public void showCorpClientDialog(List<CorpClientModel> corpClientsArray, String meetingDateTime, Integer passengerCount, Double price, Boolean isByAddress, Boolean proceedOnRateChange, String phone, String comment) {
        // Corporate client choice is kept in "MyPrefs" under "cc_cashless".
        SharedPreferences sharedPreferences = hostActivity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // if cashless is no then show alert
        if (!cashlessEnabled) {
            // A null list shows nothing and submits nothing.
            if (corpClientsArray == null) return;

            final androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(hostActivity).create();
            alertDialog.setCancelable(true);
            LayoutInflater inflater = LayoutInflater.from(hostActivity);
            @SuppressLint("InflateParams") final View travelProblemLayout = inflater.inflate(R.layout.corp_client_alert_dialog, null);
            alertDialog.setView(travelProblemLayout);

            ListView corpClientListView = (ListView) travelProblemLayout.findViewById(R.id.listView);
            CorpClientAdapter adapter = new CorpClientAdapter(corpClientsArray);
            corpClientListView.setAdapter(adapter);

            corpClientListView.setOnItemClickListener((adapterView, view, i, l) -> onCorpClientSelected(corpClientsArray, editor, phone, comment, meetingDateTime, passengerCount, price, isByAddress, proceedOnRateChange, alertDialog, adapterView, view, i, l));

            alertDialog.show();
        } else {
            // Without a stored choice the key defaults to "no"; the order is submitted without
            // showing the list.
            String cardCashless = sharedPreferences.getString("cc_cashless", "no");
            presenter.setCashless(cardCashless);
            presenter.submitOrderWithOptions(phone, comment, meetingDateTime, passengerCount, price, isByAddress, proceedOnRateChange);
        }
    }


    public void showPayButton(Double amount) {
        Format formatter = NumberFormat.getInstance(new Locale("ru", "RU"));
        mPayRideLayout.setVisibility(View.VISIBLE);

        if (orderModel != null) {
            // The rolling price is shown for every order type except 6 and 7.
            if (orderModel.getOrderTypeId() != 6 && orderModel.getOrderTypeId() != 7) {
                mRollingPriceTextView.setVisibility(View.VISIBLE);
            } else {
                mRollingPriceTextView.setVisibility(View.GONE);
            }
        }

        mPayRideButton.setText(getString(R.string.paid_by_card, formatter.format(amount)));
    }



    @Override
    public void onPause() {
        Log.d(TAG, "OnPause");
        // Lets the host rotate again while paused; onResume locks it to portrait.
        hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        if (presenter.hasNearDriverTimer())
            presenter.stopNearDriversTimer();

        try {
            // Unregistering a receiver that was not registered throws IllegalArgumentException,
            // which is reported.
            hostActivity.unregisterReceiver(locationReceiver);
        } catch (IllegalArgumentException e) {
            ErrorReporter.reportError(e);
        }

        super.onPause();
    }

    public void showDeleteOrderDialog(final Integer orderId) {
        androidx.appcompat.app.AlertDialog.Builder dlgAlert = new androidx.appcompat.app.AlertDialog.Builder(hostActivity);
        // Each call replaces cancelDialog; the reasons list fills when loadRecords answers.
        cancelDialog = dlgAlert.create();
        cancelDialog.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(hostActivity);
        @SuppressLint("InflateParams") final View view = inflater.inflate(R.layout.delete_order_alert_dialog, null);
        cancelDialog.setView(view);


        final Button mBackButton = view.findViewById(R.id.backButton);
        final ListView checkBoxesListView = view.findViewById(R.id.listView);
        final ProgressBar progressBar = view.findViewById(R.id.progressBar);
        final RecordAdapter recordAdapter = new RecordAdapter();

        checkBoxesListView.setOnItemClickListener((parent, view12, position, id) -> onRecordItemSelected(recordAdapter, orderId, parent, view12, position, id));

        mBackButton.setOnClickListener(this::onRecordDialogCancel);
        loadRecords(checkBoxesListView, progressBar, recordAdapter, orderId);

        if (hostActivity != null && !cancelDialog.isShowing()) {
            cancelDialog.show();
        }
    }

    public void showTariffError(String s) {
        // The tariff and sub-tariff panels hide and the error text takes their place.
        mTariffsListViewLayout.setVisibility(View.GONE);
        bottomPanelLayout.setVisibility(View.GONE);
        bonusValueText.setVisibility(View.VISIBLE);
        bonusValueText.setText(s);
    }

    public void showCommentDialog(final Integer orderId, final String code) {
        androidx.appcompat.app.AlertDialog.Builder dlgAlert = new androidx.appcompat.app.AlertDialog.Builder(hostActivity);
        final androidx.appcompat.app.AlertDialog alertDialog = dlgAlert.create();
        LayoutInflater inflater = LayoutInflater.from(hostActivity);
        final View view2 = inflater.inflate(R.layout.delete_order_comment_alert_dialog, null);

        alertDialog.setView(view2);

        EditText editText = view2.findViewById(R.id.editText);
        Button sendButton = view2.findViewById(R.id.sendButton);

        LinearLayout mCancelLayout = view2.findViewById(R.id.close);

        // Sends the typed text as the reason comment for the order and code.
        sendButton.setOnClickListener(view -> submitEditTextValue(editText, view2, orderId, code, alertDialog, view));
        mCancelLayout.setOnClickListener(view -> dismissAlertDialogIfShowing(alertDialog, view));

        alertDialog.show();
    }

    public CustomProgressDialog showProgressDialog(boolean cancelable, String title, String message) {
        // Returned so the caller can close it when its work ends.
        final CustomProgressDialog pdCustomProgress = new CustomProgressDialog(this.getContext(), message);
        pdCustomProgress.setCancelable(cancelable);
        pdCustomProgress.setTitle(title);
        pdCustomProgress.setMessage(message);
        pdCustomProgress.show();
        return pdCustomProgress;
    }

    @Override
    public void onSelectionChanged(String item, boolean isChecked) {
        if (anotherEditText != null) {
            // The free-text field follows the checked state of the item just toggled, whatever
            // item it is.
            anotherEditText.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        }
    }

    void resetOrder() {
        // The pin animation begins; states 1 and 2 also reload the place details of the map
        // centre, and state 1 fades in the arrow icon.
        pinAnimator.beginAnimation(presenter.orderState);
        if ((presenter.orderState == 2 || presenter.orderState == 1)) {
            presenter.loadPlaceDetails(getMapCenter(), null, false, true, preferences.isAddrPathGuess());
            if (presenter.orderState == 1) {
                animateLoaderIcon();
            }
        }
    }

    public void setRollingPriceVisible(boolean isVisible) {
        if (isVisible) {
            mRollingPriceLayout.setVisibility(View.VISIBLE);
        } else {
            mRollingPriceLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        // moveListener refers back to this method.
        moveListener = this::onMapReady;
        // The presenter is initialised and the route redrawn once the map is ready.
        presenter.init(false);

        presenter.updateRouteOnMap(true, false);
        // A drag start notifies the presenter and clears the switcher selection; each move step
        // refreshes the switch; the end of a drag goes to onMapMoved.
        mapView.setOnMoveListener(new MapboxMap.OnMoveListener() {
            @Override
            public void onMoveBegin(MoveGestureDetector d_2) {
                presenter.onMapMoveStarted();
                mapView.setSwitcherClickDriver(ValtavanMapLibre.SWITCHER_NONE);
            }

            @Override
            public void onMoveEnd(MoveGestureDetector d) {
                onMapMoved();
            }

            @Override
            public void onMove(MoveGestureDetector d) {
                orderTypeSwitch.refresh();
            }
        });
    }

    public void showCheckBoxesDialog() {
        // Type 3 tells the evaluate dialog to use its courier variant.
        boolean isFromCity = orderModel.getOrderTypeId().intValue() == 3;
        androidx.appcompat.app.AlertDialog evaluateDialog = DialogHelper.createEvaluateDialog(this.getContext(), false, isFromCity);
        ListView checkBoxesListView = evaluateDialog.findViewById(R.id.checkBoxesListView);
        anotherEditText = evaluateDialog.findViewById(R.id.anotherEditText);
        ProgressBar progressBar = evaluateDialog.findViewById(R.id.checkBoxesProgressBar);
        Button reestablishButton = evaluateDialog.findViewById(R.id.reestablishLayout);
        Switch blackListSwitch = evaluateDialog.findViewById(R.id.addToBlackListSwitch);
        // Send submits the checked items with the blacklist switch; close cancels the dialog.
        reestablishButton.setOnClickListener(v -> submitRecommendations(blackListSwitch, evaluateDialog, v));

        LinearLayout cancelLayout = evaluateDialog.findViewById(R.id.close);
        cancelLayout.setOnClickListener(v -> cancelIfShowing(evaluateDialog, v));
        loadRecommendations(checkBoxesListView, progressBar, presenter.getOrderId());
    }

    public void showTooltip(String text, View anchorView) {
        LayoutInflater inflater = (LayoutInflater) hostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.tool_tip_layout, null);
        TextView tip = customView.findViewById(R.id.tip);
        tip.setText(text);
        // Tooltip anchored to anchorView
        new EasyDialog(hostActivity)
                .setLayout(customView)
                .setBackgroundColor(getResources().getColor(R.color.gray_light_bg))
                .setLocationByAttachedView(anchorView)
                .setGravity(EasyDialog.GRAVITY_TOP)
                .setAnimationAlphaShow(300, 0.0f, 1.0f)
                .setAnimationAlphaDismiss(300, 1.0f, 0.0f)
                .setTouchOutsideDismiss(true)
                .setMatchParent(false)
                .setOutsideColor(getResources().getColor(R.color.transparent))
                .show();
    }

    @Override
    public void onResume() {
        PreferenceStore applicationSettings = new PreferenceStore(hostActivity);
        // The driver-info popup deadline and title are restored from the order; a malformed date
        // is only printed.
        if (orderModel != null) {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (endTime == null)
                endTime = Calendar.getInstance();
            try {
                if (orderModel.getEndTimeForPopup() != null && orderModel.getEndTimeForPopup().length() > 1) {
                    endTime.setTime(sdf.parse(orderModel.getEndTimeForPopup()));
                }
                if (orderModel.getPinPopupText() != null) {
                    markerTitle = orderModel.getPinPopupText();
                }
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
        FeedHelper.loadTechData();
        // States 1 and 3 redraw the route on resume.
        if (presenter.orderState == 3 || presenter.orderState == 1) {
            presenter.updateRouteOnMap(true, false);
        }

        if (applicationSettings.getAccountId() != null) {
            int mobileId = Integer.parseInt(applicationSettings.getAccountId());
        }

        // The pin animator and the map paddings are set up for this screen.
        pinAnimator.setInitLeave(1);
        adjustBottomSheetSize();
        Log.d(TAG, "OnResume");

        // The first resume after install waits 1 s, then moves to the current location when it is
        // a real fix (not NaN, not 0,0) and the presenter is busy with an order; the flag is
        // stored so this runs once.
        if (!applicationSettings.isInitMap()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EstimatedLocation estimatedLocation = presenter.getCurrentLocation();
                    if (estimatedLocation != null && !Double.isNaN(estimatedLocation.latitude()) && !Double.isNaN(estimatedLocation.longitude()) && (estimatedLocation.latitude() != 0D || estimatedLocation.longitude() != 0D) && presenter.isOrderBusy) {
                        GeoPoint geoPoint =
                                new GeoPoint(estimatedLocation.latitude(), estimatedLocation.longitude());
                        moveToLocation(geoPoint);

                        applicationSettings.setInitMap(true);
                        presenter.isOrderBusy = false;
                    }
                }
            }, 1000);
        }

        // An order with status 25 has its status applied again.
        if (orderModel.getStatusId() == 25) {
            presenter.applyOrderStatus(false);
        }

        // Unregistered in onPause.
        hostActivity.registerReceiver(locationReceiver,
                new IntentFilter("android.location.PROVIDERS_CHANGED"));

        if (!DeviceUtils.isNetworkAvailable(hostActivity)) {
            FeedHelper.showInternetWindow(hostActivity);
        }


        // The my-location button follows the device location switch.
        refreshLocationStatus();

        // The screen is held in portrait while resumed.
        hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        OnlineOrderEnterModel enterParamsModel = new Gson().fromJson(applicationSettings.getOnlineOrderEnter(), OnlineOrderEnterModel.class);
        // A positive balance from the stored online-order data is shown in the host's balance
        // view; otherwise the view is hidden.
        if (((MainActivity) this.getActivity()).balanceText != null) {
            if (enterParamsModel != null && enterParamsModel.getMny() != null && enterParamsModel.getMny() > 0) {
                ((MainActivity) this.getActivity()).balanceLayout.setVisibility(View.VISIBLE);
                ((MainActivity) this.getActivity()).balanceText.setText(String.format(this.getString(R.string.tenge_icon_count_21), String.valueOf(enterParamsModel.getMny().intValue())));
            } else {
                ((MainActivity) this.getActivity()).balanceLayout.setVisibility(View.GONE);
            }
        }

        fromHistory = false;
        // A "wp" argument (set when repeating an order from history) rebuilds the route once; the
        // argument is blanked afterwards so a later resume does not replay it.
        if (this.getArguments() != null) {
            String wp = this.getArguments().getString("wp");
            if (wp != null && !wp.isEmpty()) {
                if (presenter.orderData != null) {
                    presenter.orderData.reset();
                }

                // The old map, stop rows and route are cleared before the waypoints are applied.
                mapView.clearMap();
                cardsContainer.removeAllViews();
                drawRoute(null, null, 0);

                Type type = new TypeToken<List<Wp>>() {
                }.getType();
                List<Wp> waypointList = new Gson().fromJson(wp, type);
                presenter.orderState = 2;
                isMapMoving = true;

                Intent _intent = new Intent();
                // The first waypoint becomes the from address and the last the destination; the
                // same Intent is reused, its extras overwritten.
                _intent.putExtra("address", waypointList.get(0).getStr())
                        .putExtra("latitude", waypointList.get(0).getLat())
                        .putExtra("longitude", waypointList.get(0).getLng());

                presenter.applyAddressFrom(_intent);

                Wp toWp = waypointList.get(waypointList.size() - 1);

                _intent.putExtra("address", toWp.getStr())
                        .putExtra("latitude", toWp.getLat())
                        .putExtra("longitude", toWp.getLng());

                presenter.applyAddressTo(_intent);
                // Waypoints between the ends become stops: four waypoints give stops from indices
                // 1 and 2.
                if (waypointList.size() > 2) {
                    List<Wp> data = new ArrayList<>();
                    for (int i = 1; i < waypointList.size() - 1; i++) {
                        presenter.addNextAddressField();
                        data.add(waypointList.get(i));
                    }
                    presenter.applyWaypoints(data);
                }
                presenter.updateRouteOnMap(true, false);
                this.getArguments().putString("wp", "");

                // Находить тариф соответствующий данному заказу
                String orderHistoryStr = this.getArguments().getString("orderHistory");
                Integer tariffId = this.getArguments().getInt("orderHistoryTariffId", 0);
                Integer subTariffId = this.getArguments().getInt("orderHistorySubTariffId", 0);
                // A history order with positive tariff and sub-tariff ids makes them the stored
                // selection before the price request.
                if (orderHistoryStr != null && !orderHistoryStr.isEmpty()) {
                    fromHistory = true;
                    OrderHistory orderHistory = new Gson().fromJson(orderHistoryStr, OrderHistory.class);
                    // Устанавливаем последно выбранные подтариф и тариф
                    if (tariffId > 0) {
                        applicationSettings.setLastSelectedRate(tariffId);
                    }
                    if (subTariffId > 0) {
                        applicationSettings.setLastSelectedSubTarriff(subTariffId);
                    }
                }
                isOnline = true;
                // The price request after a route rebuild is made with its second flag set; other
                // resumes use the plain request.
                presenter.calcRate(true, true, false);
                this.getArguments().putString("orderHistory", "");

            } else {
                presenter.calcRate(true, false, false);
            }
        } else {
            presenter.calcRate(true, false, false);
        }

        // Payment methods are loaded for the map centre unless the presenter or the order has
        // status 3 or 7.
        if (presenter.statusCode != 3 && orderModel.getStatusId() != 3 &&
                presenter.statusCode != 7 && orderModel.getStatusId() != 7 && mapView.getMapCenterGeoPoint() != null) {
            presenter.loadPaymentMethods(mapView.getMapCenterGeoPoint().getLatitude(), mapView.getMapCenterGeoPoint().getLongitude());
        }

        pinAnimator.setRetrying(true);
        presenter.isPriceReady = false;
        // States 1, 2 and 4 get a transparent toolbar.
        if (presenter.orderState == 1 || presenter.orderState == 4 || presenter.orderState == 2) {
            ActionBar ab = ((AppCompatActivity) this.getActivity()).getSupportActionBar();
            if (ab != null) {
                ab.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // Прозрачный фон тулбара
            }
        }
        super.onResume();

        // The pin is refreshed 2 s after resume, with the double-call guard on.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshPinState(false);
            }
        }, 2000);
    }


    public void expandView(final View masterLayout, final View otherLayout,
                           final boolean isDesinationSelected, final boolean isOrderLayout) {
        // Hides the path list and grows otherLayout inside an animation run on masterLayout.
        preferences.setAddrPathGuessVisible(false);
        addrPathListView.setVisibility(View.GONE);
        // Only a collapsed layout is measured and shrunk to 0 first; an expanded one keeps its
        // height.
        if (!expandedFlag) {
            otherLayout.measure(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            otherLayout.getLayoutParams().height = 0;
            otherLayout.setVisibility(View.VISIBLE);
        }
        // The measured height is the growth target; the last frame sets WRAP_CONTENT so later
        // content can change its size.
        final int targetHeight = otherLayout.getMeasuredHeight();
        if (isOrderLayout) masterLayout.measure(RelativeLayout.LayoutParams.MATCH_PARENT, BitmapUtils.dpToPx(70));
        final float scale = hostActivity.getWindowManager().getDefaultDisplay().getWidth();
        final float pixels = BitmapUtils.dpToPx(90);
        masterLayout.setVisibility(View.VISIBLE);
        final int[] flag = {0};
        fadeInAnimation = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Outside the order layout the call-button text row appears when the animation
                // ends.
                if (!isOrderLayout && interpolatedTime == 1) {
                    callButtonTextLayout.setVisibility(View.VISIBLE);
                }
                if (!expandedFlag) {
                    otherLayout.getLayoutParams().height = interpolatedTime == 1
                            ? RelativeLayout.LayoutParams.WRAP_CONTENT
                            : (int) (targetHeight * interpolatedTime);
                    otherLayout.requestLayout();
                }
                // Runs only once, when the animation ends
                if (interpolatedTime == 1 && flag[0] == 0) {
                    // The last frame re-anchors the address layout once and marks the panel as
                    // expanded.
                    flag[0]++;
                    adjustBottomMargin(isDesinationSelected, (LinearLayout) otherLayout, false, bottomAnchorView, 0);
                    if (!expandedFlag) {
                        expandedFlag = true;
                    }
                }

            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        fadeInAnimation.setDuration(500);
        masterLayout.startAnimation(fadeInAnimation);
    }

    public void hideTooltips() {
        // Hides the car info, the second panel and the advert, cancelling and clearing any running
        // animation on them.
        if (carInfoLayout != null) {
            carInfoLayout.setVisibility(View.GONE);
            bottomPanel2.setVisibility(View.GONE);
            advertLayout.setVisibility(View.GONE);
            if (carInfoLayout.getAnimation() != null) {
                carInfoLayout.getAnimation().cancel();
            }
            if (bottomPanel2.getAnimation() != null) {
                bottomPanel2.getAnimation().cancel();
            }
            if (advertLayout.getAnimation() != null) {
                advertLayout.getAnimation().cancel();
            }
            carInfoLayout.clearAnimation();
            bottomPanel2.clearAnimation();
            advertLayout.clearAnimation();

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The presenter saves the order data and the map saves its state into the bundle.
        super.onSaveInstanceState(outState);
        presenter.saveOrderData();
        mapView.onSaveInstanceState(outState);
    }

    public void showPanel(final View bodyLayout, final View callLayout, ValtavanMapLibre mapView,
                          IGeoPoint fromWaypoint, boolean isCenterPopup, boolean isOrderLayout) {
        // Shows the panel at full height at once and marks it expanded, so later expand calls skip
        // their grow step.
        expandedFlag = true;
        callLayout.setVisibility(View.VISIBLE);
        preferences.setAddrPathGuessVisible(false);
        addrPathListView.setVisibility(View.GONE);
        callLayout.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        callButtonTextLayout.setVisibility(View.VISIBLE);
        expandedFlag = true;
        // The order layout is measured at 70 dp height; any other body is stretched to the parent
        // width.
        if (isOrderLayout) {
            bodyLayout.measure(RelativeLayout.LayoutParams.MATCH_PARENT, BitmapUtils.dpToPx(70));
        } else {
            ViewGroup.LayoutParams layoutParams = bodyLayout.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            bodyLayout.setLayoutParams(layoutParams);
        }
        final float scale = hostActivity.getWindowManager().getDefaultDisplay().getWidth();
        final float pixels = BitmapUtils.dpToPx(90);
        bodyLayout.setVisibility(View.VISIBLE);

        // This animation changes nothing on screen; it runs for 500 ms only on the order layout.
        panelAnimation = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // A popup call centres the map on fromWaypoint.
        if (isCenterPopup) {
            mapView.setCenter(new GeoPoint(fromWaypoint.getLatitude(), fromWaypoint.getLongitude()));
        }
        panelAnimation.setDuration(500);
        if (isOrderLayout) bodyLayout.startAnimation(panelAnimation);
    }

    void startLoaderAnimation() {
        // Without a photo holder nothing is shown.
        if (driverPhotoHolder != null) {
            pinLayout.setVisibility(View.VISIBLE);
            driverPhotoView.setVisibility(View.VISIBLE);
            driverPhotoHolder.getAnimation().setVisible(true, true);
            driverPhotoHolder.getAnimation().start();
        }
    }

    public void setPaymentVisible(Boolean isOnlinePaymentMode) {
        // The save button reads "save" in online-payment mode and "confirm" otherwise; the panel
        // slides up over 600 ms behind a transparent backdrop. The cardButton case in onClick
        // passes a Boolean object, which selects this overload rather than
        // setPaymentVisible(boolean).
        if (isOnlinePaymentMode) {
            mPaymentSave.setText(getString(R.string.save));
        } else {
            mPaymentSave.setText(getString(R.string.подтвердить));
        }
        mTransparentLayout.setVisibility(View.VISIBLE);
        ViewGroup parentView = (ViewGroup) bottomAnchorView.findViewById(R.id.mainLayout);
        Transition transition = new Slide(Gravity.BOTTOM);
        transition.setDuration(600L);
        transition.addTarget(R.id.paymentVariantsLayout);
        TransitionManager.beginDelayedTransition(parentView, transition);
        mPaymentVariantsLayout.setVisibility(View.VISIBLE);

    }

    public void moveToLocation(final GeoPoint geoPoint) {
        // The route views are hidden before the map moves.
        hideLoaderIconOnUi();
        // Posted so the camera moves after pending layout; the 1 s flight at zoom 16 is followed
        // by a place-details request for the point.
        mapView.post(new Runnable() {
            @Override
            public void run() {
                mapView.animateTo(new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude()), 16, 1000);
                presenter.loadPlaceDetails(geoPoint, null, false, true, preferences.isAddrPathGuess());
            }
        });
    }

    @Override
    public void onStop() {
        // The map surface is hidden before stopping; showMapView makes it visible again on the
        // next focus change.
        mapView.getRenderView().setVisibility(android.view.View.GONE);
        super.onStop();
        // The presenter's teardown runs on stop, and the price is marked ready.
        presenter.onDestroy();
        presenter.isPriceReady = true;
        hideProgress();
    }

    public void expandBottomPanel(View bodyLayout) {

        // Raises the pin layout from collapsedHeight to the sheet height plus 18 dp over 500 ms:
        // from 330 to 650 px it is at 490 px halfway.
        bodyLayout.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        isBottomSheetHidden = true;
        final int startHeight = collapsedHeight;
        final int targetHeight = bodyLayout.getMeasuredHeight() + bottomOffset;
        RelativeLayout.LayoutParams leftLayoutParams
                = (RelativeLayout.LayoutParams) pinLayout.getLayoutParams();
        // The pin layout is shown only when a pin exists.
        if (pin != null) {
            pinLayout.setVisibility(View.VISIBLE);
        }
        fadeOutAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Отнимаем от нижней части экрана bottomPanel
                leftLayoutParams.setMargins(0, 0, 0, interpolatedTime == 1
                        ? targetHeight
                        : (int) ((targetHeight - startHeight) * interpolatedTime) + startHeight);
                // The last frame uses the exact target so rounding cannot leave the pin short.
                pinLayout.setLayoutParams(leftLayoutParams);
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        fadeOutAnimation.setDuration(500);
        pinLayout.startAnimation(fadeOutAnimation);
    }

    public void updateDriverMarker(EstimatedLocation estimatedLocation) {
        if (estimatedLocation == null)
            return;
        // Map updates are dropped while isAdded() is false, before any marker state is touched.
        if (!isAdded()) return;
        // The first call, with no marker, always draws one.
        float[] distance = new float[1];
        if (driverMarker != null && driverMarker.getPosition() != null)
            Location.distanceBetween(driverMarker.getPosition().getLatitude(),
                    driverMarker.getPosition().getLongitude(), estimatedLocation.latitude(),
                    estimatedLocation.longitude(), distance);

        // Redraw the marker only when it moved more than 5 meters
        if (driverMarker == null || (driverMarker != null && driverMarker.getPosition() != null &&
                distance[0] > 5)) {
            // Each redraw builds a new marker entry at the new position and puts its icon on the
            // map.
            driverMarker = new ValtavanMapLibre.MarkerEntry( "ORANGE_MARKER_ID", new LatLng(estimatedLocation.latitude(), estimatedLocation.longitude()));
            mapView.putMarker(this.driverMarker);
            mapView.addMarkerIcon(driverMarker.getIconName(), new LatLng(estimatedLocation.latitude(), estimatedLocation.longitude()),
                    R.drawable.location_2021, 1.3f, true);

        }

    }

    public void cancelTimer() {
        // Cancelling and clearing let startCountdown create a new timer later.
        if (refreshTimer != null) {
            try {
                refreshTimer.cancel();
                refreshTimer = null;
            } catch (Exception e) {
                ErrorReporter.reportError(e);
            }
        }
    }

    public void animatePanel(View bottomCard, View bottomSheet, boolean needExpand, boolean isTariff) {
        // Hides the path list and shows the sub-tariff panel only for tariff panels before growing
        // the sheet.
        preferences.setAddrPathGuessVisible(false);
        addrPathListView.setVisibility(View.GONE);
        if (isTariff) {
            bottomPanelLayout.setVisibility(View.VISIBLE);
        } else {
            bottomPanelLayout.setVisibility(View.GONE);
        }

        // A collapsed sheet is measured and set to height 0 so it can grow; an expanded one keeps
        // its height.
        if (!expandedFlag) { // раскрываем только свернутое
            bottomSheet.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bottomSheet.getLayoutParams().height = 0;
            bottomSheet.setVisibility(View.VISIBLE);
        }
        final int actualHeight = bottomSheet.getMeasuredHeight();

        // counter[0] guards the final-frame handling so it runs only once
        final int[] counter = {0};
        bottomCard.setVisibility(View.VISIBLE);
        collapseAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (!expandedFlag) {
                    // The last frame switches to WRAP_CONTENT so later content can resize the
                    // sheet.
                    bottomSheet.getLayoutParams().height = interpolatedTime == 1
                            ? ViewGroup.LayoutParams.WRAP_CONTENT
                            : (int) (actualHeight * interpolatedTime);
                    bottomSheet.requestLayout();
                }
                if (interpolatedTime == 1 && counter[0] == 0) {
                    counter[0]++;
                    // The address layout is re-anchored 200 ms after the last frame, once.
                    adjustBottomMargin(needExpand, (LinearLayout) bottomSheet, false, bottomAnchorView, 200);
                    if (!expandedFlag) {
                        expandedFlag = true;
                    }
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        collapseAnimation.setDuration(500);
        bottomCard.startAnimation(collapseAnimation);
    }

    public void setModeAccepted(NewDriverProfileModel driver, boolean isStartActivity) {
        Log.d(TAG, "setModeAccepted");
        // Clears the map and the order-form views, then fills the driver panel.
        mapView1.clearMap();
        cardView.setVisibility(View.GONE);
        driversListView.setVisibility(View.GONE);
        acceptedOrderLayout.setVisibility(View.VISIBLE);
        preferences.setAddrPathGuessVisible(false);
        resetBottomMargin();

        fadeOutListView();

        acceptedTitleTextView.setVisibility(View.VISIBLE);
        nameText.setVisibility(View.VISIBLE);

        addressPanel.setVisibility(View.GONE);
        if (getActivity() != null) {
            ((MainActivity) getActivity()).balanceLayout.setVisibility(View.GONE);
        }
        closeButton.setVisibility(View.VISIBLE);
        setThreePointsIcon(false);
        callButton.setVisibility(View.VISIBLE);
        addressMainTextView.setVisibility(View.GONE);
        bottomPanelLayout.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);

        arrowImageView.setVisibility(View.GONE);

        setOverlayVisibility(View.GONE);
        bottomSheet.setVisibility(View.GONE);
        mUrgentLayout.setVisibility(View.GONE);
        cardView.setVisibility(View.GONE);
        // Set while the accepted panel is shown.
        isRequesting.set(true);
        mapView1.refreshMap();
        hideDriverPanel();
        clearDriverMarkers();

        pinAnimator.handleState(false, presenter.orderState);
        hideCallButtons();
        resetMapPadding();
        driversListView.setVisibility(View.GONE);
        boolean afterAuction = false;
        // An auction order hides the tooltips and skips the advert.
        if (orderModel != null && orderModel.getIsauction()) {
            hideTooltips();
            afterAuction = true;
        }
        // The advert is shown only while the price is not ready, the address mode is 0 or 1, and
        // the order was not an auction.
        if (orderModel != null && !presenter.isPriceReady && (presenter.addressMode == 1 || presenter.addressMode == 0) && !afterAuction) {

            if (orderModel != null && orderModel.getAdvert() != null) {
                scheduleAdvertDisplay(orderModel.getAdvert());
                driversListView.setVisibility(View.GONE);
            }

        }
        arrowImage.setVisibility(View.GONE);
        bottomCard.setVisibility(View.GONE);
        headerLayout.setVisibility(View.GONE);

        // Car, plate, name, first phone and rating go into the panel views.
        carMarkTextView.setText(driver.getAuto());
        balanceText.setText(driver.getAutostatenumber());
        addressText.setText(driver.getName());
        if (driver.getPhones() != null && driver.getPhones().size() > 0) {
            callButton.setText(TextFormatter.formatPhoneDigits(driver.getPhones().get(0)));
        }
        distanceView.setText("" + driver.getRating());

        // A positive markup shows the increased-demand row with the order's markup label.
        if (driver.getMarkup() != null && driver.getMarkup().intValue() > 0) {
            increasedDemandLayout.setVisibility(View.VISIBLE);
            addrPathListView.setVisibility(View.VISIBLE);
            increasedDemandTextView.setText(orderModel.getMrk_label());
        } else {
            increasedDemandLayout.setVisibility(View.GONE);
        }
//        мы получаем фото виде списка путей
        int placeholderResId = R.drawable.no_taxi_icon;
        Drawable errorDrawable = getResources().getDrawable(placeholderResId);
        // The preview URL is the server base plus the first preview path; without one the
        // placeholder image is loaded.
        String previewUrl = driver.getAuto_pics_prev() != null && driver.getAuto_pics_prev().size() > 0 && driver.getAuto_pics_prev().get(0) != null ? new ServerUrls().getBaseUrl() + driver.getAuto_pics_prev().get(0) : null;
        String fullUrl = driver.getAuto_pics_prev() != null && driver.getAuto_pics_prev().size() > 0 ? driver.getAuto_pics_prev().get(0) : null;
        String large = driver.getAuto_pics_full() != null && driver.getAuto_pics_full().size() > 0 && driver.getAuto_pics_full().get(0) != null ? driver.getAuto_pics_full().get(0) : null;
        int sizeLarge = driver.getAuto_pics_full() != null && driver.getAuto_pics_full().size() > 0 && driver.getAuto_pics_full().get(0) != null ? driver.getAuto_pics_full().size() : 0;
        final List<String> auto_pics_full = driver.getAuto_pics_full();

        PicassoProvider.getInstance(getContext()).client.load(previewUrl)
                .fit()
                .placeholder(errorDrawable)
                .error(errorDrawable)
                .centerCrop()
                .into(autoPhoto);

        // Tapping the car photo opens the full-size photo list.
        autoPhoto.setOnClickListener(v -> showPhotos(auto_pics_full, v));

        PreferenceStore orderStore = new PreferenceStore(getContext());
        Float acceptedFee = orderStore.getAcceptedFee();
        // The accepted fee from storage is shown only when isStartActivity is set.
        if (isStartActivity
        ) {
            acceptedAuctionPrice.setVisibility(View.VISIBLE);
            setPrice((double) acceptedFee);
        } else {
            acceptedAuctionPrice.setVisibility(View.GONE);
        }
    }

    public void stopPrimaryAnimation() {
        // Cancels the expand animation built by expandView.
        if (fadeInAnimation != null) {
            fadeInAnimation.cancel();
        }
    }

    public void setModeSearching(boolean isFromTrip, boolean clearOverlay) {
        // Pending Handler work from earlier modes is dropped before the screen changes.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        backButton.setVisibility(View.VISIBLE);
        addressMainTextView.setVisibility(View.GONE);

        pinAnimator.handleState(false, presenter.orderState);
        closeButton.setVisibility(View.GONE);
        callButton.setVisibility(View.GONE);
        cardView.setVisibility(View.GONE);
        driversListView.setVisibility(View.GONE);
        headerLayout.setVisibility(View.GONE);
        // The arrow icon is moved above the back button.
        positionIcon(arrowImage, true);
        GeoPoint coord = mapView1.getMapCenterGeoPoint();// this is center of current map
        // The panel work is skipped when called within 500 ms of the previous accepted call.
        if (System.currentTimeMillis() - lastClickTime >= clickDelay) {
            lastClickTime = System.currentTimeMillis();
            // With sub-tariffs, running panel animations are cancelled, the sheet grows with the
            // tariff panel and the pin is raised if the sheet is not hidden; without them, route
            // lines are cleared and the panel is shown at once or animated, depending on
            // clearOverlay.
            if (presenter.hasSubTariffs()) {
                stopSecondaryAnimation();
                stopPrimaryAnimation();
                animatePanel(bottomCard, bottomSheet, isFromTrip, true);
                refreshTariffs();
                presenter.getSubTariffOrderType();
                if (!isBottomSheetHidden) expandBottomPanel(bottomSheet);
            } else {
                clearRouteLines();
                animatePanel(bottomCard, bottomSheet, isFromTrip, false);
                if (clearOverlay) {
                    showPanel(bottomCard, bottomSheet, mapView1, coord, isFromTrip, presenter.hasSubTariffs());
                } else {
                    expandView(bottomCard, bottomSheet, isFromTrip, presenter.hasSubTariffs());
                }
            }
        }
    }

    public void stopSecondaryAnimation() {
        // Cancels the animation built by showPanel.
        if (panelAnimation != null) {
            panelAnimation.cancel();
        }
    }

    public void setModeDone(PassengerLogikModel order) {
        // Shows the done panel and hides every form and driver view before filling it.
        loadingFrame.setVisibility(View.GONE);
        addressPanel.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        addressPanel2.setVisibility(View.VISIBLE);
        cardView.setVisibility(View.GONE);
        driversListView.setVisibility(View.GONE);
        acceptedOrderLayout.setVisibility(View.GONE);
        if (getActivity() != null) {
            ((MainActivity) getActivity()).balanceLayout.setVisibility(View.GONE);
        }
        closeButton.setVisibility(View.GONE);
        callButton.setVisibility(View.GONE);
        addressMainTextView.setVisibility(View.GONE);
        preferences.setAddrPathGuessVisible(false);
        addrPathListView.setVisibility(View.GONE);
        pinAnimator.handleState(false, presenter.orderState);

        arrowImage.setVisibility(View.GONE);
        bottomCard.setVisibility(View.GONE);
        headerLayout.setVisibility(View.GONE);

        acceptedTitleTextView.setVisibility(View.GONE);
        setOverlayVisibility(View.GONE);
        setOrderButton(false, null);
        // The address layout loses its rule of sitting above the sheet.
        resetBottomSheetLayout();

        NewDriverProfileModel driver = order.getDriver();
        if (driver != null) {
            // Payment state and the driver's details fill the panel only when the order has a
            // driver.
            updatePaymentState();

            driverFullText.setText(driver.getName() + ", " + driver.getAuto() + " " + driver.getAutostatenumber());
            carMarkTextView.setText(driver.getAuto());
            balanceText.setText(driver.getAutostatenumber());
            addressText.setText(driver.getName() + ", " + driver.getAge());
            distanceView.setText("" + driver.getRating());

            float scale = getContext().getResources().getDisplayMetrics().density;

            // Server controls rebuild the button row: "Button" adds an orange button,
            // "AmountTitle" stores the amount pattern, "Label" adds centred text; other types are
            // ignored.
            if (order.getControls() != null) {
                addressListLayout.removeAllViews();
                for (Control control : order.getControls()) {
                    if (control.getType().equals("Button")) {
                        try {
                            Button button = new Button(getContext());
                            // 50 dp high at equal weight; at density 2.75 that is 50 × 2.75 + 0.5
                            // = 138 px.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int) (50 * scale + 0.5f));
                            params.weight = 1f;
                            params.gravity = 1;
                            params.topMargin = (int) (10 * scale + 0.5f);
                            params.bottomMargin = (int) (10 * scale + 0.5f);
                            params.leftMargin = params.rightMargin = (int) (5 * scale + 0.5f);
                            button.setLayoutParams(params);

                            button.setBackground(getContext().getResources().getDrawable(R.drawable.rounded_button_orange));
                            int paddingPx = (int) (10 * scale + 0.5f);
                            button.setPadding(paddingPx, 0, paddingPx, 0);
                            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12); // 12sp text size
                            button.setAllCaps(true);
                            button.setTextColor(getContext().getResources().getColor(R.color.white));
                            button.setText(control.getText());
                            // The handler comes from buttonActions by the control's action name.
                            button.setOnClickListener(buttonActions.get(control.getAction()));
                            addressListLayout.addView(button);
                        } catch (Exception ex) {
                            Log.e("ADD_BUTTON", ex.getMessage());
                        }

                    } else if (control.getType().equals("AmountTitle")) {
                        amountTitle = control.getText();
                    } else if (control.getType().equals("Label")) {
                        Log.d("TEST", "label: " + control.getType().equals("Label"));
                        TextView textView = new TextView(getContext());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.gravity = 1;
                        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        textView.setTextColor(getContext().getResources().getColor(R.color.black));
                        textView.setText(control.getText());

                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15); // 15sp text size
                        addressListLayout.addView(textView);
                    }
                }
            }
        } else {
            // An order without a driver is reported and the session file uploaded.
            try {
                ErrorReporter.reportError(new Exception("\u041e\u043f\u044f\u0442\u044c \u043d\u0435\u0442 \u0432\u043e\u0434\u0438\u0442\u0435\u043b\u044f \u043f\u0440\u0438 setModeDone. \u0414\u0430\u043c\u043f dump_data \u0441\u043a\u0438\u043d\u0443\u0442"));
                FeedHelper.uploadSessionFile();
            } catch (Exception e) {
                ErrorReporter.reportError(e);
            }
        }
    }

    void hideProgress() {
        // Stops the photo holder's animation and hides its view.
        if (driverPhotoHolder != null) {
            driverPhotoHolder.stopAnimation();
            driverPhotoView.setVisibility(View.GONE);
        }
    }

    public void fadeOutListView() {

        // A visible path list fades out over 400 ms.
        if (addrPathListView.getVisibility() == View.VISIBLE) {
            YoYo.with(Techniques.FadeOut)
                    .duration(400)
                    .interpolate(new LinearInterpolator())
                    .onStart(animator -> hideRouteList(animator))
                    .playOn(addrPathListView);
        }
    }

    public void setModeDefault() {
        // Returns the screen to the idle address form: map, destination, stops and description
        // cleared.
        mapView1.clearMap();
        backButton.setVisibility(View.GONE);
        loadingFrame.setVisibility(View.VISIBLE);
        addressMainTextView.setVisibility(View.VISIBLE);

        pinAnimator.handleState(false, presenter.orderState);
        closeButton.setVisibility(View.GONE);
        callButton.setVisibility(View.GONE);
        addressToTextView.setText("");
        cardsContainer.removeAllViews();
        descriptionAutoCompleteTextView.setText("");
        cardView.setVisibility(View.GONE);
        driversListView.setVisibility(View.GONE);

        arrowImage.setVisibility(View.VISIBLE);

        arrowImageView.setVisibility(View.GONE);
        acceptedOrderLayout.setVisibility(View.GONE);
        addressPanel.setVisibility(View.GONE);
        mapOverlay.setVisibility(View.GONE);
        headerLayout.setVisibility(View.GONE);
        positionIcon(arrowImage, false);

        // A positive stored balance is shown in the host's balance view.
        PreferenceStore orderStore = new PreferenceStore(activity);

        if (getActivity() != null) {
            String onlineOrderEnter = orderStore.getOnlineOrderEnter();

            Gson gson = new Gson();
            OnlineOrderEnterModel enterProfile = gson.fromJson(onlineOrderEnter, OnlineOrderEnterModel.class);

            if (enterProfile != null && enterProfile.getMny() != null && enterProfile.getMny() > 0) {
                ((MainActivity) getActivity()).balanceLayout.setVisibility(View.VISIBLE);
                ((MainActivity) getActivity()).balanceText.setText(String.format(getString(R.string.tenge_icon_count_21), String.valueOf(enterProfile.getMny().intValue())));
            } else {
                ((MainActivity) getActivity()).balanceLayout.setVisibility(View.GONE);
            }
        }

        // A laid-out sheet collapses and the camera moves to the first route point, or to the map
        // centre without a route.
        if (bottomSheet.getMeasuredHeight() > 0) {
            GeoPoint moveCoord = null;
            if (presenter.getPoints() != null && presenter.getPoints().size() > 0) {
                moveCoord = new GeoPoint(presenter.getPoints().get(0).getLatitude(), presenter.getPoints().get(0).getLongitude());
            } else {
                moveCoord = mapView1.getMapCenterGeoPoint();
            }
            animateHideBottomSheet(bottomSheet, mapView1, moveCoord, true);

        }

    }

    public void setModeDefaultDialog(Double markup, String tariffText, String markupFormat) {
        androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(activity).create();
        alertDialog.setCancelable(true);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View alertCustomView = inflater.inflate(R.layout.tariff_alert_dialog, null);

        alertDialog.setView(alertCustomView);

        TextView tariffTextView = alertCustomView.findViewById(R.id.tariffTextView);
        LinearLayout markupLayout = alertCustomView.findViewById(R.id.markupLayout);
        TextView markupUFormatTextView = alertCustomView.findViewById(R.id.markup_formatTextView);

        tariffTextView.setText(Html.fromHtml(tariffText));

        // The markup section appears only for a markup strictly above 1.00, so exactly 1.00 or
        // null hides it. tariffText is rendered as HTML, while markupFormat is shown as plain text.
        if (markup != null && markup > 1.00) {
            markupLayout.setVisibility(View.VISIBLE);

            markupUFormatTextView.setText(markupFormat);
        } else {
            markupLayout.setVisibility(View.GONE);
        }

        Button okButton = alertCustomView.findViewById(R.id.close);
        okButton.setOnClickListener(
                v -> dismissOnClick(alertDialog, v)
        );
        alertDialog.show();
    }

    @Override
    public void onSwitchChanged(int mode) {
        Log.d("TEST", "onSwitch,modeType: " + mode);
        // The near-drivers marker is cleared and the mode stored in CallTaxiPresenter.debugStep.
        mapView1.setNearDriversMarker(null);
        CallTaxiPresenter.debugStep = mode;
        // 42 flies to the order's pickup over 1800 ms and hides the loading frame, 41 selects the
        // driver switcher, and 43 moves to the last known location when one exists.
        if (mode == 42) {
            mapView1.setSwitcherClickDriver(ValtavanMapLibre.SWITCHER_ORDER);
            mapView1.animateTo(new LatLng(orderModel.getLocation().getLatitude(), orderModel.getLocation().getLongitude()), 16, 1800);
            loadingFrame.setVisibility(View.GONE);
        } else if (mode == 41) {
            mapView1.setSwitcherClickDriver(ValtavanMapLibre.SWITCHER_DRIVER);
        } else if (mode == 43) {
            if (presenter.getLastLocation() != null) {
                moveToLocation(new GeoPoint(presenter.getLastLocation().latitude(), presenter.getLastLocation().longitude()));
            }
        }
        Log.d("Switcher listener", "MODE_CAR");
    }

    public void setModeTrip(PassengerLogikModel order) {
        // The map is cleared and the from location applied before the trip panel is shown.
        mapView1.clearMap();
        presenter.applyFromLocation(false);
        mapOverlay.setVisibility(View.VISIBLE);
        driversListView.setVisibility(View.GONE);
        cardView.setVisibility(View.INVISIBLE);
        arrowImage.setVisibility(View.GONE);
        if (getActivity() != null) {
            ((MainActivity) getActivity()).balanceLayout.setVisibility(View.GONE);
        }
        bottomCard.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        callButton.setVisibility(View.GONE);
        costText.setText(order.getFrom());
        statusText.setText(order.getStatusText());
        headerLayout.setVisibility(View.GONE);
        setOrderButton(false, null);
        // A cancelled order ("DelClientClient" or "DelClientAdmin") hides the complaints button
        // and relabels the chat button; other statuses show the complaints button.
        if (order.getStatusKey() != null && (order.getStatusKey().equals("DelClientClient") || order.getStatusKey().equals("DelClientAdmin"))) {
            complaintsButton.setVisibility(View.GONE);
            chatButton.setText(ValtavanApplication.getContext().getString(R.string.к_форме_вызова));
        } else {
            chatButton.setText(ValtavanApplication.getContext().getString(R.string.да_действительно));

            complaintsButton.setVisibility(View.VISIBLE);
        }
    }

    public enum OrderEventType {
        NEW_ORDER_DATA
    }

    /**
     * A null quanetro shows nothing. Each call builds a new dialog and replaces the one held in
     * alertDialog.
     */
    public void showQuanetroDialog(Taksometr taksometr) {
        // A new dialog replaces alertDialog on each call.
        if (taksometr != null) {
            alertDialog = new androidx.appcompat.app.AlertDialog.Builder(hostActivity).create();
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
            // The distance row is filled only when a distance is given.
            if (taksometr.getDistance() != null) {
                distanceTextView.setText(String.format(Locale.US, getString(R.string.км),
                        taksometr.getDistance()));
            }
            if (taksometr.getDiscount() != null) {
                // A negative or positive discount shows its percent and amount; zero hides the
                // markup row.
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
            timeTextView.setText(app.device.TextFormatter.formatMinutesSeconds(taksometr.getTimeWaiting()));
            // The luggage row is shown only when the luggage flag is true.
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

    @Override
    public void onClick(View view) {
        // Every click resets the map-dragged flag and the click source before dispatch; some cases
        // then set their own source value.
        presenter.setMapDragged(false);
        presenter.clickSource = 0;
        switch (view.getId()) {
            case R.id.addNextAddressLayout:
                presenter.addNextAddressField();
                break;
            case R.id.addressFromLayout:
                presenter.openAddressFrom(addressFromTextView, false);
                break;
            case R.id.addressMainTextView:
                {
                    presenter.clickSource = 5;
                    // With the header shown, the from-address picker opens with that flag;
                    // otherwise the address list opens.
                    if (headerLayout.getVisibility() == View.VISIBLE) {
                        presenter.openAddressFrom(addressFromTextView,
                                headerLayout.getVisibility() == View.VISIBLE);
                        break;
                    }
                    presenter.openAddressFromList();
                    break;
                }
            case R.id.addressToLayout:
                presenter.openAddressTo(addressToTextView);
                break;
            case R.id.androidPriceLayout:
            case R.id.peakHourImageView:
                presenter.openTariffInfo();
                break;
            case R.id.backButton:
                {
                    // An expanded panel goes back at once; otherwise after 600 ms.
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
                presenter.showUrgentDialog();
                break;
            case R.id.callButtonBg:
            case R.id.callButton:
                {
                    // The button text changes before the form is prepared and shown.
                    callButtonText.setText(R.string.оформить_заказ);
                    presenter.clickSource = 1;
                    prepareOrderForm();
                    showOrderPanel();
                    preferences.setAddrPathGuessVisible(Boolean.FALSE);
                    hideAddressSuggestions();
                    break;
                }
            case R.id.callToDriverButton:
                presenter.callDriver();
                break;
            case R.id.cardButton:
                {
                    // Opens the payment variants and records that the method question has been
                    // asked.
                    Boolean show = Boolean.TRUE;
                    setPaymentVisible(show);
                    if (!preferences.getAskPaymentMethod()) {
                        preferences.setAskPaymentMethod(show);
                    }
                    break;
                }
            case R.id.clearAddressToImageView:
                {
                    presenter.clickSource = 2;
                    presenter.clearAddressTo(true);
                    break;
                }
            case R.id.closeDoneText:
                // The done panel closes before the order is finished.
                hideDoneLayout();
                presenter.finishOrder();
                break;
            case R.id.closePaymentLayout:
                hidePaymentVariants();
                break;
            case R.id.complaintsButton:
                showComplaintDialog();
                break;
            case R.id.dislikeButton:
                onDislike();
                break;
            case R.id.driverAddToBlacklistImageView:
                {
                    // Asks before blacklisting the driver.
                    androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(getContext()).create();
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
                presenter.confirmDriverNotArrived();
                break;
            case R.id.driverPhoneDoneImageView:
                presenter.callDriver();
                break;
            case R.id.fabMyLoc:
                moveToMyLocation();
                break;
            case R.id.fabMyRoute:
                presenter.zoomToRoute();
                break;
            case R.id.img_btn_menu:
                {
                    presenter.clickSource = 3;
                    presenter.showSettingsDialog();
                    break;
                }
            case R.id.increasedDemandLayout:
                showTooltip(getString(R.string.коэффициент_наценки_повышенного_спроса),
                        increasedDemandLayout);
                break;
            case R.id.infoTextView:
                {
                    presenter.clickSource = 6;
                    presenter.openAddressFrom(addressFromTextView, true);
                    break;
                }
            case R.id.likeButton:
                {
                    presenter.sendQuickScore();
                    // orderState is set to 1 before finishOrder() runs, so finishOrder sees the
                    // new status. The done layout is hidden only afterwards.
                    presenter.orderState = 1;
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
                    Intent intent = new Intent(hostActivity, WebViewActivity.class);
                    intent.putExtra("title", getString(R.string.my_purse));
                    intent.putExtra("url", new ServerUrls().getMyPurseUrl());
                    hostActivity.startActivity(intent);
                    // ask the main activity to open the passenger menu
                    Intent menuIntent = new Intent("MAIN_ACTIVITY");
                    menuIntent.putExtra("type", "openPassengerMenu");
                    LocalBroadcastManager.getInstance(this.context).sendBroadcast(menuIntent);
                    break;
                }
            case R.id.payByCardButton:
                presenter.showPaymentDialog();
                break;
            case R.id.payByPurse:
                payByPurse();
                break;
            case R.id.payRideDoneType:
            case R.id.payRideType:
                presenter.openPaymentMethods();
                break;
            case R.id.paymentSave:
                {
                    // save the first active payment method, if any
                    Iterator<PaymentMethod> iterator = paymentMethods.iterator();
                    PaymentMethod method;
                    // The first active method is selected; with none active the click handling
                    // ends here.
                    do {
                        if (!iterator.hasNext()) {
                            return;
                        }
                        method = iterator.next();
                    } while (!method.getIsactive());
                    presenter.selectPaymentMethod(method);
                    break;
                }
            case R.id.pinImgsView:
                // The pin is marked closed on any tap; only a web URL longer than two characters
                // opens the page and hides the pin.
                preferences.setPinObjectClose(true);
                if (pin.getWebview_url().length() > 2) {
                    stopPinAnimation();
                    pinLayout.setVisibility(View.GONE);
                    Intent intent = new Intent(this.context, WebViewActivity.class);
                    intent.putExtra("title", pin.getTitle());
                    intent.putExtra("url", ServerUrls.BASE_URL + pin.getWebview_url());
                    try {
                        this.context.startActivity(intent);
                    } catch (Exception e) {
                        ErrorReporter.reportError(e, e);
                    }
                }
                break;
            case R.id.quanetroHasNotPriceLayout:
                {
                    Intent intent = new Intent(hostActivity, WebViewActivity.class);
                    int titleRes;
                    // order type 3 is a courier delivery
                    if (orderModel.getOrderTypeId().intValue() == 3) {
                        // Order type 3 titles the page with the courier wording.
                        titleRes = R.string.courier_did_not_turn_quanetro;
                    } else {
                        titleRes = R.string.водитель_не_включал_таксометр;
                    }
                    intent.putExtra("title", this.context.getString(titleRes));
                    intent.putExtra("url", new ServerUrls().getNoQuanetroUrl());
                    startActivity(intent);
                    break;
                }
            case R.id.toMainFormButton:
                presenter.startNewOrder();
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
        // The map gets the low-memory call only while it exists and is not destroyed.
        if (mapView != null && !mapView.isDestroyed()) {
            mapView.onLowMemory();
        }
    }

    public void showOrderTaxi(GeoPoint point) {
        // Hides the form and shows the searching view for the placed order.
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
        // Pin animation stops and location tracking is turned off while searching.
        stopPinAnimation();
        loadingFrame.setVisibility(View.VISIBLE);
        locationController.setTracking(false, presenter.orderState);
        mapView.clearMarkers();
        PassengerLogikModel model = orderModel;
        boolean auction;
        // An auction order shows the list of driver offers.
        if (model != null && model != null && model.getIsauction()) {
            driversListView.setVisibility(View.VISIBLE);
            showDriversList();
            auction = true;
        } else {
            auction = false;
        }
        if (orderModel != null) {
            // The advert is shown once, for click source 1 or 0, and not for auctions.
            if (!presenter.advertShown) {
                int source = presenter.clickSource;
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
        orderDoneLayout.setVisibility(View.GONE);
        offLayout.setVisibility(View.GONE);
        addrPathListView.setVisibility(View.GONE);
        preferences.setAddrPathGuessVisible(Boolean.FALSE);
        addressLayout.setVisibility(View.VISIBLE);
        // the bottom sheet may not be measured yet; retry later in that case
        if (bottomSheet.getMeasuredHeight() > 0) {
            // A laid-out sheet collapses, then moves the camera; otherwise the map moves to the
            // point after 1 s.
            animateHideBottomSheet(bottomSheet, mapView, point, true);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CallTaxiFragment.this.moveToLocation(point);
                }
            }, 1000L);
        }
    }

    @Override
    public void onPinLoaded() {
        // Works only with images, and only in states 1 and 2.
        if (app.device.ArrayUtils.isNotEmpty(pin.getImgs())) {
            int status = presenter.orderState;
            if (status == 1 || status == 2) {
                // The pin is saved before its animation is built so a later loadPin finds it.
                preferences.setPinObject(new Gson().toJson(pin));
                PinAnimation animation = pinAnimation = new PinAnimation(pin);
                try {
                    pinImageView.setBackground(animation.getAnimation());
                } catch (Exception e) {
                    ErrorReporter.reportError(e);
                }
                // The first image is loaded by its file name into the pin image view.
                loadPinImage(Uri.parse(pin.getImgs()[0]).getLastPathSegment());
                startPinAnimation();
            }
        }
    }

    public void restoreOrderFields() {
        // Skipped while detached.
        if (!isAdded()) {
            return;
        }
        // From, destination, price and description are restored only when non-empty or non-zero.
        String addressFromText = presenter.orderData.addressFromText;
        if (addressFromText != null && !addressFromText.equals("")) {
            setCenterAddress(presenter.orderData.addressFromText);
        }
        String addressToText = presenter.orderData.addressToText;
        if (addressToText != null && !addressToText.equals("")) {
            setDestinationText(presenter.orderData.addressToText);
        }
        Integer price = presenter.orderData.price;
        if (price != null && price.intValue() != 0) {
            priceTextView.setText(String.format(getString(R.string.тг), presenter.orderData.price));
        }
        addressPanel.setVisibility(View.VISIBLE);
        // Stop rows are removed before the markers are added again.
        if (nextAddressesLayout.getChildCount() != 0) {
            nextAddressesLayout.removeAllViews();
        }
        String descriptionText = presenter.orderData.descriptionText;
        if (descriptionText != null && !descriptionText.equals("")) {
            descriptionAutoCompleteTextView.setText(presenter.orderData.descriptionText);
        }
        ArrayList<MapMarker> list = new ArrayList<>();
        // Only stops with a point and a non-empty label are kept.
        if (presenter.orderData.getNextAddressesList() != null
                && presenter.orderData.getNextAddressesList().size() != 0) {
            for (MapMarker marker : presenter.orderData.getNextAddressesList()) {
                if (marker != null && marker.getPoint() != null && marker.getLabel() != null
                        && !marker.getLabel().equals("")) {
                    list.add(marker);
                }
            }
        }
        // the list is rebuilt while the markers are added again
        if (list.size() != 0) {
            presenter.orderData.getNextAddressesList().clear();
            for (MapMarker marker : list) {
                if (marker != null && marker.getPoint() != null && marker.getLabel() != null
                        && !marker.getLabel().equals("")) {
                    // addNextAddressMarker only draws markers, so the cleared stop list stays
                    // empty.
                    addNextAddressMarker(new GeoPoint(marker.getPoint()), marker.getLabel());
                }
            }
        }
    }

    public void showTariffsList() {
        mTariffsListViewLayout.setVisibility(View.VISIBLE);
        // Shows the tariff list and hides its hint.
        tariffHintTextView.setVisibility(View.GONE);
    }

    public void showPickupMarker() {
        Log.d("TEST", "NNNNllROute");
        PassengerLogikModel model = orderModel;
        // A pickup at 0,0 is treated as unset; the camera moves to it unless the status is 3.
        if (model != null && model != null && model.getLocation() != null
                && (model.getLocation().getLatitude() != 0.0 || model.getLocation().getLongitude() != 0.0)) {
            mapView.addMarker("A_MARKER_ID", new LatLng(model.getLocation().getLatitude(), model.getLocation().getLongitude()),
                    R.drawable.location_a, 1.3F, false);
            mapView.invalidate();
            if (orderModel.getStatusId().intValue() != 3) {
                moveToLocation(model.getLocation());
            }
        }
    }

    public void showFromAddress(String address) {
        // Hides the path list and shows the from address.
        addrPathListView.setVisibility(View.GONE);
        preferences.setAddrPathGuessVisible(Boolean.FALSE);
        addressLayout.setVisibility(View.VISIBLE);
        addressText.setText(address);
    }

    public void moveToMyLocation() {
        // Centres on the user, unlocks the address and asks for location updates.
        locationController.centerOnUser();
        presenter.setMapDragged(false);
        presenter.setAddressLocked(false);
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
                // The new model is stored before refreshOrder(), so the refresh runs against
                // this data. Other event types are ignored.
                orderModel = model;
                presenter.refreshOrder();
                break;
            default:
                break;
        }
    }

    public void updateRollingPrice(Double rate) {
        // Zero or negative shows the generic text; otherwise the rate's integer part.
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
            // Posted so the text is set after pending layout.
            contentView.post(() -> updateQueuePosition(position));
            return;
        }
        hideQueue();
        bottomCard.setVisibility(View.GONE);
    }

    public void showPaymentMethod(PaymentMethod paymentMethod) {
        // Statuses 3 and 7 leave the method unchanged.
        if (orderModel.getStatusId().intValue() != 3 && orderModel.getStatusId().intValue() != 7) {
            this.paymentMethod = paymentMethod;
            try {
                // "cash" and the other named non-card type hide the pay rows; any other type is a
                // card, whose number is shown with the pay rows. The pay label is reset except in
                // state 4.
                if (paymentMethod.getType().equals("cash")) {
                    mCardTypeText.setText(getString(R.string.type_cash));
                    mPayRideLayout.setVisibility(View.GONE);
                    mPayRideDoneLayout.setVisibility(View.GONE);
                } else if (paymentMethod.getType().equals("kaspi_gold")) {
                    mCardTypeText.setText(getString(R.string.type_kaspi_pay));
                    mPayRideLayout.setVisibility(View.GONE);
                    mPayRideDoneLayout.setVisibility(View.GONE);
                } else {
                    mCardTypeText.setText(getContext().getString(R.string.type_card, paymentMethod.getCard_number()));
                    if (this.presenter.orderState != 4) {
                        mPayRideButton.setText(getString(R.string.оплатить_картой));
                    }
                    mPayRideLayout.setVisibility(View.VISIBLE);
                    mPayRideDoneLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // Failures from a detached fragment are only logged.
                Log.d("CTX", "Not attached to context");
            }
        }
    }

    public class CallTaxiReceiver
            extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles "CALL_TAXI_FRAGMENT" by its "type" extra, and "UPDATE_ALERT" while context
            // is set.
            Bundle extras = intent.getExtras();
            String action = intent.getAction();
            if (extras != null && action != null && action.equals("CALL_TAXI_FRAGMENT")) {
                String actionType = extras.getString("type");
                switch (actionType) {
                    case "clientstatus":
                        // The flag decides between closing and showing the arrival dialog.
                        CallTaxiFragment.this.toggleArrivalDialog(extras.getBoolean("quanetro_state_go"), extras.getString("message"), extras.getInt("orderId"));
                        return;

                    case "quanetroStatus":
                        CallTaxiFragment.this.showStatusAlert(extras.getString("message"));
                        return;

                    case "quanetroModeChange":
                        Long id_request = extras.getLong("id_request");
                        CallTaxiFragment.this.showRouteChangeDialog(id_request);
                        return;

                    case "route_taxi_transfered_next_step":
                        String text = extras.getString("text");
                        // Only a non-empty text is shown.
                        if (text != null && text.length() > 0 && !text.equals("")) {
                            DialogHelper.showSimpleAlert(R.layout.standart_alert_dialog, getString(R.string.ok), text, null, getContext());
                        }
                        return;

                    case "onlineOrderEnterUpdate":
                        PreferenceStore preferenceStore = new PreferenceStore(context);
                        OnlineOrderEnterModel om = new Gson().fromJson(preferenceStore.getOnlineOrderEnter(), OnlineOrderEnterModel.class);
                        if (om != null) {

                            // A server pin is shown and marked open; without one the pin is marked
                            // closed.
                            if (om.getPin() != null) {
                                CallTaxiFragment.this.pinLayout.setVisibility(View.VISIBLE);
                                CallTaxiFragment.this.pin = om.getPin();
                                CallTaxiFragment.this.preferences.setPinObjectClose(false);
                            } else {
                                CallTaxiFragment.this.preferences.setPinObjectClose(true);
                            }

                            // An open pin is refreshed with the double-call guard bypassed.
                            if (!CallTaxiFragment.this.preferences.isPinObjectClose()) {
                                CallTaxiFragment.this.refreshPinState(true);
                            }

                            Debt debt = om.getDebt();
                            if (debt != null) {
                                // show alert dialog for debt
                                DialogHelper.ActionCallback debtResultCallback = new DialogHelper.ActionCallback() {
                                    @Override
                                    public void onAction() {
                                    }
                                };
                                // A debt alert is skipped while another action dialog is showing;
                                // possible_postpone adds a skip button.
                                if (CallTaxiFragment.this.actionAlertDialog == null || !CallTaxiFragment.this.actionAlertDialog.isShowing()) {
                                    CallTaxiFragment.this.showActionAlert(
                                            debt.getButton_text(),
                                            debt.getText(),
                                            debt.getAction(),
                                            debt.getUrl(),
                                            debtResultCallback,
                                            debt.getPossible_postpone(), CallTaxiFragment.this.context);
                                }
                            }
                        }
                        return;

                    default:
                        return;
                }
            } else if (extras != null && action != null && action.equals("UPDATE_ALERT")
                    && CallTaxiFragment.this.context != null) {
                String alertAction = extras.getString("type");
                switch (alertAction) {
                    // An old-cookie alert needs a non-empty message.
                    case "old_cookie_alert":
                        if (extras.getString("message") != null && !extras.getString("message").equals(""))
                            ClipboardUtils.showOldCookieAlert(CallTaxiFragment.this.context, extras.getString("message"));
                        break;
                    case "prompt_new_version_alert":
                        ClipboardUtils.showUpdateAlert(CallTaxiFragment.this.context);
                        break;
                    case "required_new_version_alert":
                        ClipboardUtils.showRequiredUpdateAlert(CallTaxiFragment.this.context);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public class AlertReceiver
            extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("TEST", "alert in AlertREc");
            // The dialog is built only for the "ALERT" action and while getContext() returns non-null.
            if (intent.getAction().equals("ALERT") && getContext() != null) {
                // Message and button text come from the intent extras.
                String msg = intent.getStringExtra("ALERT_MSG");
                String text = intent.getStringExtra("ALERT_BTN");
                androidx.appcompat.app.AlertDialog adb = new androidx.appcompat.app.AlertDialog.Builder(getContext()).create();
                View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.standart_alert_dialog, null);
                adb.setView(dialogView);
                TextView infoText = (TextView) dialogView.findViewById(R.id.textView);
                Button ok = (Button) dialogView.findViewById(R.id.close);
                infoText.setText(msg);
                ok.setText(text);
                ok.setOnClickListener(v -> AlertReceiver.dismissAlert(adb, v));
                adb.show();
            }
        }

        private static void dismissAlert(androidx.appcompat.app.AlertDialog adb, View v) {
            adb.dismiss();
        }
    }

    @Override
    public void onPaymentSelected(PaymentMethod paymentMethod) {
        selectPaymentMethod(paymentMethod);
    }

    public void selectPaymentMethod(PaymentMethod paymentMethod) {
        // Matching is by type, so every method of the same type becomes active.
        for (PaymentMethod p : paymentMethods) {
            p.setIsactive(false);
            if (paymentMethod.getType().equals(p.getType())) {
                p.setIsactive(true);
            }
        }
        paymentAdapter.setPayments(paymentMethods);
    }

    public void resetBottomSheetLayout() {
        // -2 is WRAP_CONTENT and rule 2 is RelativeLayout.ABOVE.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        params.removeRule(2);
        this.addressLayout.setLayoutParams(params);
    }

    public void setPaymentMethods(List<PaymentMethod> paymentMethods) {
        // A null list hides the card button and leaves an empty method.
        if (paymentMethods == null) {
            this.mCenterShim.setVisibility(View.GONE);
            this.mCardButtonLayout.setVisibility(View.GONE);
            this.paymentMethod = new PaymentMethod();
            return;
        }
        List<PaymentMethod> it = paymentMethods;
        Iterator iterator = it.iterator();
        // The first active method becomes the selection; with none active the previous one stays.
        while (iterator.hasNext()) {
            PaymentMethod p = (PaymentMethod) iterator.next();
            if (p.getIsactive()) {
                this.paymentMethod = p;
                break;
            }
        }
        // An empty list hides the card button; otherwise it is shown.
        if (paymentMethods.size() == 0) {
            this.mCenterShim.setVisibility(View.GONE);
            this.mCardButtonLayout.setVisibility(View.GONE);
        }else {
            this.mCenterShim.setVisibility(View.INVISIBLE);
            this.mCardButtonLayout.setVisibility(View.VISIBLE);
        }
        // The old list is cleared only when a different list object arrives; passing the same list
        // keeps its content.
        if (this.paymentMethods != paymentMethods) {
            this.paymentMethods.clear();
        }
        this.paymentMethods = paymentMethods;
        paymentAdapter.setPayments(this.paymentMethods);
    }

    @Override
    public void onPaymentDeleted(PaymentMethod paymentMethod) {
        // The ok button carries "no" and the close button "yes".
        new MessageDialog.Builder()
                .setLayoutId(R.layout.twobutton_alert_dialog)
                .setOkText(getString(R.string.no))
                .setCloseText(getString(R.string.yes))
                .setMessage(getString(R.string.delete_payment_card))
                .setInputListener(input -> deletePaymentCard(paymentMethod, input))
                .setContext(getContext())
                .build()
                .show();
    }

    public boolean isOrderReady() {
        // True for an empty description.
        boolean t1 = descriptionAutoCompleteTextView.getText().toString().isEmpty() || descriptionAutoCompleteTextView.getText().toString() == "";
        // For types other than 3 an empty description returns true and a filled one false; for
        // type 3 a filled description with an 11-character phone returns false, and anything else
        // true.
        if (this.presenter.orderData.orderTypeId.intValue() != 3 && t1) {
            return true;
        }
        if (this.presenter.orderData.orderTypeId.intValue() != 3 || (phoneNumber.length() == 11 && !t1)) {
            return false;
        }
        return true;
    }

    public void positionIcon(ImageView icon, Boolean large) {
        // Rule 12 is ALIGN_PARENT_BOTTOM and rule 2 is ABOVE: large sits above the back button
        // with a 25 dp bottom margin, otherwise at the parent bottom with 110 dp.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) icon.getLayoutParams();
        if (large) {
            params.removeRule(12);
            params.addRule(2, backButton.getId());
            params.setMargins(0, 0, BitmapUtils.dpToPx(10), BitmapUtils.dpToPx(25));
            icon.setLayoutParams(params);
            return;
        }
        params.addRule(12);
        params.removeRule(2);
        params.setMargins(0, 0, BitmapUtils.dpToPx(10), BitmapUtils.dpToPx(110));
        icon.setLayoutParams(params);
    }


    /**
     * Does nothing when the presenter has no sub-tariffs. Otherwise the adapter gets a copy of the
     * list, and initSubTariffs(false) is called only when no adapter exists yet.
     */
    void refreshTariffs() {
        // The adapter gets a copy of the sub-tariffs and the stored selection is restored.
        ArrayList<PlaceDetailsModel.Sub_tariffs> subTariffs = this.presenter.getSubTariffs();
        if (subTariffs != null && subTariffs.size() > 0) {
            ArrayList<PlaceDetailsModel.Sub_tariffs> tariffs = this.presenter.copySubTariffs(this.presenter.getSubTariffs());
            if (tariffs.size() > 0) {
                CallTaxiPresenter callTaxiPresenter = this.presenter;
                if (callTaxiPresenter.subTariffAdapter != null) {
                    callTaxiPresenter.subTariffAdapter.setSubTariffs(tariffs);
                    this.preferences.getLastSelectedSubTarriff();
                    this.presenter.restoreSubTariffSelection();
                    return;
                }
                callTaxiPresenter.initSubTariffs(false);
            }
        }
    }

    public void setPaymentVisible(boolean visible) {
        // Shows or hides both pay rows together.
        if (visible) {
            this.mPayRideLayout.setVisibility(View.VISIBLE);
            mPayRideDoneLayout.setVisibility(View.VISIBLE);
            return;
        }
        this.mPayRideLayout.setVisibility(View.GONE);
        mPayRideDoneLayout.setVisibility(View.GONE);

    }

    public PaymentMethod getSelectedPaymentMethod() {
        // Never null: an empty method replaces a missing one.
        PaymentMethod paymentMethod = this.paymentMethod;
        return paymentMethod != null ? paymentMethod : new PaymentMethod();
    }

    public void showPurseDialog() {
        PreferenceStore preferenceStore = new PreferenceStore(this.hostActivity);
        final androidx.appcompat.app.AlertDialog adb = new androidx.appcompat.app.AlertDialog.Builder(this.hostActivity).create();
        View dialogView = LayoutInflater.from(this.hostActivity).inflate(R.layout.purse_alert_dialog, null);
        adb.setView(dialogView);
        TextView balanceTextView = (TextView) dialogView.findViewById(R.id.balanceTextView);
        EditText payEditText = (EditText) dialogView.findViewById(R.id.payEditText);
        Button pay = (Button) dialogView.findViewById(R.id.payLayout);
        LinearLayout close = (LinearLayout) dialogView.findViewById(R.id.close);
        OnlineOrderEnterModel om = new Gson().fromJson(preferenceStore.getOnlineOrderEnter(), OnlineOrderEnterModel.class);
        // The balance comes from the stored online-order data.
        balanceTextView.setText(String.format(getString(R.string.balance_tg), Integer.valueOf(om.getMny().intValue())));
        // The pay button runs submitPrice with the typed amount.
        pay.setOnClickListener(v -> submitPrice(dialogView, payEditText, pay, adb, v));
        close.setOnClickListener(v -> dismissIfShowing(adb, v));
        adb.show();
    }

    /**
     * Does nothing while getContext() returns null. A non-empty text overrides the default label, and the
     * auction flag chooses both label and card colour.
     */
    public void setOrderButton(boolean auction, String text) {
        // The auction look uses the blue card colour, otherwise orange.
        if (getContext() != null) {
            if (auction) {
                if (text != null && !text.equals("")) {
                    this.callButtonText.setText(text);
                } else {
                    this.callButtonText.setText(getString(R.string.pick_auto));
                }
                this.bottomCard.setCardBackgroundColor(getContext().getResources().getColor(R.color.auctionPickBondiBlue));
            } else {
                if (text != null && !text.equals("")) {
                    this.callButtonText.setText(text);
                } else {
                    this.callButtonText.setText(getString(R.string.оформить_заказ));
                }
                this.bottomCard.setCardBackgroundColor(getContext().getResources().getColor(R.color.new_orange));
            }
        }
    }

    private void onAddressClick(View view) {
        // Both row handlers open the stop picker for the tapped row.
        this.presenter.openNextAddress(view);
    }

    private void onPickupClick(View view) {
        this.presenter.openNextAddress(view);
    }

    private void onInfoDismissClick(View view) {
        // Closes the dialog held in messageDialog at tap time.
        this.messageDialog.dismiss();
    }

    private static void showView(View view, Animator animation) {
        // Used as the onStart callback of fadeInView.
        view.setVisibility(View.VISIBLE);
    }

    private void hideRouteList(Animator animation) {
        // Used as the onStart callback of fadeOutListView.
        this.addrPathListView.setVisibility(View.GONE);
    }

    private void hideLoader() {
        this.arrowImage.setVisibility(View.GONE);
    }

    private static void dismissDialog(androidx.appcompat.app.AlertDialog adb, View v) {
        adb.dismiss();
    }

    private void onPayClick(View view) {
        resetPayment();
    }

    private void resetPayment() {
    }

    private void loadRecords(final ListView listView, final ProgressBar progressBar, final RecordAdapter recordAdapter, Integer taxonomyTypeId) {
        // The order id goes in as the type id.
        ApiClient.sendTaxiOrderId(null, null, null, null, taxonomyTypeId, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headerArr, String str, Throwable th) {
                // A failed request hides the progress bar and switches the server.
                progressBar.setVisibility(View.GONE);
                ServerUrls.switchServer();
            }

            @Override
            public void onSuccess(int i, Header[] headerArr, String str) {
                progressBar.setVisibility(View.GONE);
                List<RecordModel> records = null;
                try {
                    records = new Gson().fromJson(str, new TypeToken<List<RecordModel>>() {
                    }.getType());
                } catch (Exception ex) {
                    ErrorReporter.reportError(ex, str);
                }
                // An empty or unparsable list leaves the dialog without an adapter.
                if (records != null) {
                    if (records.size() > 0) {
                        recordAdapter.setRecords(records);
                        listView.setAdapter(recordAdapter);
                    }
                }
            }
        });
    }

    public int getSheetState() {
        // Returns mapPaddingTop.
        return this.mapPaddingTop;
    }

    public void refreshOrder() {
        // Delegates to the presenter's back handling.
        this.presenter.onBackPressed();
    }

    public void setSoftInputAdjust() {
        // Mode 3 is SOFT_INPUT_STATE_ALWAYS_HIDDEN.
        this.hostActivity.getWindow().setSoftInputMode(3);
    }

    void requestCancel(String orderId) {
        // A failure toasts an error and switches the server.
        ApiClient.sendPathRequest(this.context, orderId, false, this.hostActivity.getString(R.string.loading___), this.hostActivity.getString(R.string.please_wait), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                ToastUtils.showToast(ValtavanApplication.getContext().getString(R.string.error_try_later));
                ServerUrls.switchServer();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseText) {
                ResponseModel apiResponse = null;
                try {
                    apiResponse = new Gson().fromJson(responseText, ResponseModel.class);
                } catch (Exception ex) {
                    ErrorReporter.reportError(ex, responseText);
                }

                // "SUCCESS" or "ERROR" shows the response text; other codes show nothing.
                if (apiResponse != null) {
                    String code = apiResponse.getCode();
                    code.hashCode();
                    if (!code.equals("SUCCESS")) {
                        if (code.equals("ERROR")) {
                            ToastUtils.showToast(apiResponse.getText());
                        }
                    } else {
                        ToastUtils.showToast(apiResponse.getText());
                    }
                }
            }
        });
    }

    public void setOrderTypeVisibility(int visibility) {
        this.orderTypeSwitch.setVisibility(visibility);
    }

    public boolean isMapReady() {
        // True once the map has loaded.
        return this.mapView.isMapLoaded();
    }

    public void setUrgentText(String dateText) {
        mUrgentText.setText(dateText);
    }

    public void showPanel() {
        this.addNextAddressLayout.setVisibility(View.VISIBLE);
    }

    public void setOverlayVisibility(int visibility) {
        // Shows or hides the address block.
        this.addressBlockLayout.setVisibility(visibility);
    }

    public void onResumeUpdate() {
    }

    public void setRouteText(String routeInfo) {
        this.infoTextTextView.setText(routeInfo);
    }

    public void hideAddressPanel() {
        LinearLayout linearLayout = this.bottomSheet;
        // The sheet is its own anchor, so the margin equals the sheet height.
        adjustBottomMargin(false, linearLayout, false, linearLayout, 0);
    }

    public void hideLowerPanel() {
        // Re-anchors above the address panel.
        adjustBottomMargin(false, this.addressPanel, false, this.bottomAnchorView, 0);
    }

    public void setSwitchState(int switchState) {
        this.orderTypeSwitch.setState(switchState);
    }

    public void setCenterAddress(String address) {
        this.addressFromTextView.setText(address);
    }


    public void clickMyLocation() {
        // Performs a click on the back button, which onClick routes to handleBack.
        this.backButton.performClick();
    }

    public void setDestinationText(String destination) {
        this.addressToTextView.setText(destination);
    }

    public void animateLoaderIcon() {
        fadeInView(this.arrowImage);
    }


    public void resetPayButtonText() {
        mPayRideButton.setText(getString(R.string.оплатить_картой));
    }

    public void hideLoaderView() {
        this.arrowImage.setVisibility(View.GONE);
    }

    public void showLoaderView() {
        this.arrowImage.setVisibility(View.VISIBLE);
    }


    public void hideDoneIcon() {
        this.arrowImageView.setVisibility(View.GONE);
    }

    public void showDoneIcon() {
        this.arrowImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void recenterMap() {
        this.mapView.recenter();
    }

    @Override
    public void onViewStateRestored(Bundle outState) {
        super.onViewStateRestored(outState);
    }

    public void animateRouteList() {
        fadeInView(this.addrPathListView);
    }

    @Override
    public void onAlertClosed() {
        this.addressPanel2.setVisibility(View.GONE);
    }

    public void hideLoaderOnUi() {
        // Runs on the UI thread so other threads can call it.
        this.hostActivity.runOnUiThread(() -> {
            hideLoader();
        });
    }

    public void hideLoaderIconOnUi() {
        this.hostActivity.runOnUiThread(() -> {
            hideRouteViews();
        });
    }

    public String getCenterAddress() {
        return String.valueOf(this.addressFromTextView.getText());
    }

    public String getPriceText() {
        // Returns the main address text.
        return String.valueOf(this.addressMainTextView.getText());
    }

    public GeoPoint getMapCenter() {
        return this.mapView.getMapCenterGeoPoint();
    }

    public void adjustBottomMargin(final boolean routeListAnimated, final LinearLayout sheet, final boolean animateList, final View listAnchor, int delayMillis) {
        // After the delay, the sheet is measured and the address layout's bottom margin set; with
        // animateList the anchor's height is subtracted and the anchor removed, e.g. sheet 600 and
        // anchor 150 give 450.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int sheetHeight = sheet.getMeasuredHeight();
                // New WRAP_CONTENT params drop every earlier rule on the address layout.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
                if (animateList) {
                    params.bottomMargin = sheetHeight - listAnchor.getHeight();
                } else {
                    params.bottomMargin = sheetHeight;
                }
                CallTaxiFragment.this.addressLayout.setLayoutParams(params);
                // With a route list, the route is redrawn after the margin change.
                if (routeListAnimated) {
                    CallTaxiFragment.this.presenter.updateRouteOnMap(true, false);
                }
                if (animateList) {
                    CallTaxiFragment.this.removeCard(listAnchor);
                }
            }
        }, delayMillis);
    }

    public View getSheetView() {
        return this.bottomSheet;
    }

    public void resetBottomMargin() {
        // The margin follows the accepted-order layout after 200 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int sheetHeight = CallTaxiFragment.this.acceptedOrderLayout.getMeasuredHeight();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
                params.bottomMargin = sheetHeight;
                CallTaxiFragment.this.addressLayout.setLayoutParams(params);
            }
        }, 200);
    }

    public String getAddressInput() {
        // Returns the description input text.
        return this.descriptionAutoCompleteTextView.getText().toString();
    }


    public void showLoadingLayout() {
        this.loadingFrame.setVisibility(View.VISIBLE);
    }

    public void setMarkerTitle(String title) {
        this.markerTitle = title;
    }

    public PassengerLogikModel getPassengerModel() {
        PassengerLogikModel passengerLogikModel = this.orderModel;
        // Returns orderModel.
        return (passengerLogikModel == null || passengerLogikModel == null) ? null : passengerLogikModel;
    }

    public void setMapHolderVisibility(int visibility) {
        // Sets the pin point view's visibility.
        this.pinAnimator.getPointImage().setVisibility(visibility);
    }

    // The members below are called by the parts above but were defined in none of them; each is
    // written from its callers and name.

    /** Marks an intermediate stop on the map, labelled with its address. */
    public void addNextAddressMarker(GeoPoint point, String address) {
        // The id includes the address hash, so two stops with the same text share one marker id.
        mapView.addLabeledMarker("CLIENT_INTERIM_MARKER_ID_" + address.hashCode(), point, R.drawable.location_2, address, false);
    }

    public void clearDriverMarkers() {
        // Clears near drivers and removes the driver marker.
        mapView.setNearDriversMarker(null);
        if (driverMarker != null) {
            mapView.removeMarker(driverMarker.getIconName());
            driverMarker = null;
        }
    }

    public void clearRouteLines() {
        // Removes the route line from the map.
        mapView.clearRoute();
    }

    /** The close slot of the question carries "yes"; any answer text deletes the card locally. */
    private Unit deletePaymentCard(PaymentMethod paymentMethod, String input) {
        // The same list object goes to setPaymentMethods, so it is kept rather than cleared.
        if (input != null && paymentMethods != null) {
            paymentMethods.remove(paymentMethod);
            setPaymentMethods(paymentMethods);
        }
        return Unit.INSTANCE;
    }

    private void dismissQuanetroDialog(View view) {
        // Closes the meter dialog if open.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /** The pickup point of the current order; without an order the map centre is used. */
    public void drawPickupMarker() {
        // A pickup location shows its marker; otherwise the map centre gets the A marker.
        if (orderModel != null && orderModel.getLocation() != null) {
            showPickupMarker();
        } else if (mapView != null) {
            mapView.addMarker("A_MARKER_ID", mapView.getMapCenterGeoPoint(), R.drawable.location_a, false);
        }
    }

    /** Collapses the expanded order panel back to the address form. */
    public void handleBack() {
        // The flag is cleared before the presenter handles back.
        expandedFlag = false;
        presenter.onBackPressed();
    }

    public void hideAddressSuggestions() {
        // Hides the path list.
        addrPathListView.setVisibility(View.GONE);
    }

    public void hideCallButtons() {
        // Hides both call buttons.
        callButton.setVisibility(View.GONE);
        callToDriverButton.setVisibility(View.GONE);
    }

    public void hideDoneLayout() {
        // After hiding, the screen returns to the default mode.
        orderDoneLayout.setVisibility(View.GONE);
        setModeDefault();
    }

    public void hideDriverPanel() {
        // Hides the accepted-order layout.
        acceptedOrderLayout.setVisibility(View.GONE);
    }

    public void hideQueue() {
        // Hides the card that shows the queue.
        if (bottomCard != null) {
            bottomCard.setVisibility(View.GONE);
        }
    }

    /** Shows the overlay over the map (pin and its images) in its starting state. */
    private void initMapOverlay() {
        // Shows the pin layout and hides its images and lifetime row.
        pinLayout.setVisibility(View.VISIBLE);
        pinImgsLayout.setVisibility(View.GONE);
        orderLifePlusDescFrameLayout.setVisibility(View.GONE);
    }

    /** Puts the order form into its empty starting state. */
    private void initFormFields() {
        // Shows the form, hides the other stage layouts and clears the destination.
        createOrderLayout.setVisibility(View.VISIBLE);
        acceptedOrderLayout.setVisibility(View.GONE);
        orderDoneLayout.setVisibility(View.GONE);
        orderDeletedLayout.setVisibility(View.GONE);
        addressToTextView.setText("");
        clearAddressToImageView.setVisibility(View.GONE);
    }

    /** Loads a downloaded pin image by its file name into the pin image view. */
    private void loadPinImage(String fileName) {
        // A missing or undecodable file leaves the image unchanged.
        File file = new File(context.getFilesDir(), fileName);
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap != null) {
                pinImgsView.setImageBitmap(bitmap);
            }
        }
    }

    private void onBlacklistConfirmed(androidx.appcompat.app.AlertDialog dialog, View view) {
        // Needs an order with a driver; the dialog closes either way.
        if (orderModel != null && orderModel.getDriver() != null) {
            presenter.sendBlackListRequest(orderModel.getOrderId().longValue(), String.valueOf(orderModel.getDriver().getId()));
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** A dislike opens the complaint dialog, where the passenger says what went wrong. */
    private void onDislike() {
        // Opens the complaint dialog.
        showComplaintDialog();
    }

    private void onMapMoved() {
        // The moving flag is cleared before the presenter handles the move.
        isMapMoving = false;
        presenter.onMapMoved();
    }

    private void payByPurse() {
        // Opens the purse dialog.
        showPurseDialog();
    }

    /**
     * Hides the address suggestions before the order form is shown, then acts as the order
     * button (stopOrderTimers: the button's landing animation ends and the presenter moves on).
     */
    private void prepareOrderForm() {
        // Focus is cleared and the path list hidden before the order button is handled.
        clearAddressFocus();
        addrPathListView.setVisibility(View.GONE);
        stopOrderTimers();
    }

    /** Shows or hides the my-location button with the location switch of the device. */
    private void refreshLocationStatus() {
        // Follows the device location switch.
        myLocationButton.setVisibility(DeviceUtils.isLocationEnabled(hostActivity) ? View.VISIBLE : View.GONE);
    }

    private void requestMyLocation() {
        // Location updates start without waiting for the permission answer.
        checkLocationPermission();
        presenter.startLocationUpdates(true);
    }

    private void resetMapPadding() {
        // Resets the map padding to zero.
        mapView.setPadding(0, 0, 0, 0);
    }

    private void scrollTariffs(int step) {
        // Scrolls the tariff list by one arrow step.
        scrollByStep(step);
    }

    /** Shows the drivers' offers of the current order (updateDriversList copies them in). */
    private void showDriversList() {
        // The list is refreshed before the adapter redraws.
        updateDriversList();
        driversListAdapter.notifyDataSetChanged();
    }

    private void showOrderPanel() {
        // Shows the order form layout.
        createOrderLayout.setVisibility(View.VISIBLE);
    }

    /** Shows the tariff list; animated only when asked. */
    private void showTariffs(boolean animate) {
        // The fade is used only when asked.
        if (animate) {
            fadeInView(tariffsListView);
        } else {
            tariffsListView.setVisibility(View.VISIBLE);
        }
        showTariffsList();
    }

    private void startPinAnimation() {
        // Shows the pin images and starts their animation for the current state.
        pinImgsLayout.setVisibility(View.VISIBLE);
        pinAnimator.startPinAnimation(true, presenter.orderState);
    }

    private void stopPinAnimation() {
        // Hides the pin images and stops the animator.
        pinImgsLayout.setVisibility(View.GONE);
        pinAnimator.stop();
    }

    /** Writes the passenger's place in the queue on the queue card. */
    private void updateQueuePosition(Integer position) {
        // Shows the queue position as text.
        orderLifeTextView.setText(String.valueOf(position));
    }

    /** Called by CountdownTask before it touches the views. */
    public boolean isAttached() {
        // True while added and not destroyed.
        return isAdded() && !destroyed;
    }

    /** The phone sheet was closed without a choice; the order button becomes usable again. */
    private void onPhoneDialogClosed() {
        // Clears the presenter's payment-busy flag.
        presenter.isPaymentBusy = Boolean.FALSE;
    }

    // The members below are used by CallTaxiPresenter and were defined nowhere; each is written
    // from the presenter's calls, names and comments.

    /** Set while the price shown must survive the next place-details response. */
    public boolean keepCurrentPrice = false;
    /** Set while the passenger is picking an address in the address hint. */
    public boolean isAddressSelecting = false;
    /** Set while a create-order request is answered with a question (corporate client, unfinished orders). */
    public boolean creatingOrder = false;
    /** Once the passenger agreed to order despite unfinished orders, later answers resubmit at once. */
    public boolean debtSkipAllowed = false;

    /** The view the map shows once a route is drawn. */
    public View getRouteInfoView() {
        // The tariff info view.
        return tariffInfoLayout;
    }

    /** The tappable hint under the pin that offers to pick the from address. */
    public View getAddressHintView() {
        // The address hint view.
        return infoTextView;
    }

    public boolean isTariffPanelOpen() {
        // Open when the sheet is visible and not marked hidden.
        return bottomSheet != null && bottomSheet.getVisibility() == View.VISIBLE && !isBottomSheetHidden;
    }

    /** The orders button of the host toolbar follows the stored orders. */
    public void reloadOrdersButton() {
        // Only a MainActivity host has the orders button.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).updateOrdersButton();
        }
    }

    /** Price text from the rate, with the peak-hour icon for a markup above 1. */
    public void setPrice(String priceText, Double markup) {
        // The peak icon shows for a markup above 1.
        priceTextView.setText(priceText);
        peakHourImageView.setVisibility(markup != null && markup > 1.0 ? View.VISIBLE : View.GONE);
    }

    public void setPriceProgress(int progressVisibility, int priceVisibility) {
        // Price progress and price text visibility are set separately.
        progressBarPrice.setVisibility(progressVisibility);
        priceTextView.setVisibility(priceVisibility);
    }

    /** The pin shows its loading state while the address is being resolved. */
    public void setAddressLoading(boolean loading) {
        // true begins the pin animation, false ends it.
        if (loading) {
            pinAnimator.beginAnimation(presenter.orderState);
        } else {
            pinAnimator.endAnimation(presenter.orderState);
        }
    }

    public void setAddressFromText(String address) {
        // Sets the centre address and refreshes the main address.
        setCenterAddress(address);
        updateAddress(address);
    }

    public String getAddressFromHint() {
        // An absent hint gives an empty string.
        CharSequence hint = addressFromTextView.getHint();
        return hint != null ? hint.toString() : "";
    }

    /** Longest suggested path shown in full: about one character per 10 dp of screen width. */
    public int getMaxPathLength() {
        // Width in dp divided by 10, at least 20: a 392 dp screen gives 39.
        float widthDp = getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density;
        return Math.max(20, (int) (widthDp / 10));
    }

    public View getNextAddressesContainer() {
        // The stop row container.
        return cardsContainer;
    }

    public void setAddrPathListHeight(int count) {
        ViewGroup.LayoutParams params = addrPathListView.getLayoutParams();
        // Zero rows collapse the list to height 0.
        params.height = count > 0 ? measureListViewHeight(addrPathListView) : 0;
        addrPathListView.setLayoutParams(params);
    }

    public void setInfoTextVisibility(int visibility) {
        // Sets the info row's visibility.
        infoTextLayout.setVisibility(visibility);
    }

    public void hideKeyboard() {
        // Hides the keyboard when host and view exist.
        if (hostActivity != null && rootView != null) {
            InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }

    /** A route is shown once the presenter holds route points. */
    public boolean isRouteShown() {
        // True when the presenter has route points.
        return presenter.getPoints() != null && presenter.getPoints().size() > 0;
    }

    public void clearRouteViews() {
        // Clears the route line and hides the route info.
        clearRouteLines();
        hideRouteInfo();
    }

    public void showRouteInfo() {
        // Shows the route info.
        tariffInfoLayout.setVisibility(View.VISIBLE);
    }

    public void hideRouteInfo() {
        // Hides the route info.
        tariffInfoLayout.setVisibility(View.GONE);
    }

    /** With a destination the clear button and the stop row are offered. */
    public void showRouteState() {
        // Shows the clear icon and updates the stop row.
        clearAddressToImageView.setVisibility(View.VISIBLE);
        updateDriverInfoVisibility();
    }

    /** Only the from address is set: no destination, the pickup marker is drawn. */
    public void showFromOnlyState() {
        // Hides the clear icon and draws the pickup marker.
        clearAddressToImageView.setVisibility(View.GONE);
        drawPickupMarker();
    }

    public void showDestinationPanel() {
        // Shows the destination row and the add-stop row.
        addressToLayout.setVisibility(View.VISIBLE);
        showPanel();
    }

    public void expandOrderPanel() {
        // The hidden flag is cleared before the pin is raised.
        isBottomSheetHidden = false;
        expandBottomPanel(bottomSheet);
    }

    public void collapseOrderPanel() {
        // Clears focus and re-anchors the address layout.
        clearAddressFocus();
        hideAddressPanel();
    }

    public void collapseIdlePanel() {
        // Hides the header.
        toggleAddressPath(false);
    }

    /** Back from the order form: the screen returns to the idle state. */
    public void closeOrderPanel() {
        // State 1 is set before setModeDefault so the pin animator sees it.
        presenter.orderState = 1;
        setModeDefault();
    }

    /**
     * The order button's first step, once the presenter is in the order form's state (the tap
     * prepared the form already; preparing it again would press the button a second time). The
     * form's price is asked here: calcRate shows its answer in this state only, so the request
     * bypasses its 500 ms throttle (a tap soon after the pick-up's price left the form without one).
     */
    public void showOrderForm() {
        // Shows the form and asks for the price.
        showOrderPanel();
        isBottomSheetHidden = false;
        presenter.calcRate(true, true, false);
    }

    public void showOrderDetails() {
        hideAddressSuggestions();
        clearAddressFocus();
    }

    /** The searching screen is centred on the order's pickup. */
    public void showSearchState() {
        // Centres the search view on the pickup.
        showOrderTaxi(orderModel.getLocation());
    }

    public void showSearchMarker(GeoPoint point) {
        // Adds the A marker at the point.
        mapView.addMarker("A_MARKER_ID", point, R.drawable.location_a, false);
    }

    public void setSearchAnimation(boolean active) {
        // Shows or hides the search progress and layout together.
        progressBarSearchDriver.setVisibility(active ? View.VISIBLE : View.GONE);
        searchDriverLayout.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    public void setOrderCreatedText(String text) {
        // Sets the order-created text.
        orderCreatedTextView.setText(text);
    }

    /** The countdown runs for what is left of the order's life, counted from its start time. */
    public void startLifeTimer(Integer lengthLife, long lifeStartTime) {
        // A missing or zero life length starts nothing.
        if (lengthLife == null || lengthLife.intValue() <= 0) {
            return;
        }
        // Example: life 300 s started 120 s ago leaves 180 s; without a start time the full life
        // is counted.
        long elapsedSec = lifeStartTime > 0 ? (System.currentTimeMillis() - lifeStartTime) / 1000 : 0;
        int remaining = (int) (lengthLife.intValue() - elapsedSec);
        if (remaining > 0) {
            orderLifeTimeLayout.setVisibility(View.VISIBLE);
            startCountdown(remaining);
        }
    }

    /** An auction in search cannot be cancelled from the back button. */
    public void setCancelButtonEnabled(boolean enabled) {
        // A disabled back button is dimmed to 0.4 alpha.
        backButton.setEnabled(enabled);
        backButton.setAlpha(enabled ? 1.0f : 0.4f);
    }

    public void setDriverPanelVisibility(int visibility) {
        acceptedOrderLayout.setVisibility(visibility);
    }

    /** The menu button is shown with the icon matching whether a driver is known. */
    public void refreshOrderMenu() {
        // Shows the menu button with the icon for a known driver.
        closeButton.setVisibility(View.VISIBLE);
        setThreePointsIcon(orderModel != null && orderModel.getDriver() != null);
    }

    public void updateOrderViews() {
        // Updates type, route-trip statuses and, when present, drivers.
        updateOrderTypeView();
        updateRouteTripStatuses();
        if (orderModel != null && orderModel.getDrivers() != null) {
            updateDriversList();
        }
    }

    public void updateOrderButton() {
        // The order's auction flag picks the button look.
        setOrderButton(Boolean.TRUE.equals(presenter.orderData.isAuction), null);
    }

    /** Leaves the loading state once an order status has been applied. */
    public void setOrderStatusReady(boolean ready) {
        // Not ready shows the tariff progress and marks refreshing.
        isRefreshing = !ready;
        loadingTariffsProgressBar.setVisibility(ready ? View.GONE : View.VISIBLE);
    }

    /** A tariff change can hide or show the stop row. */
    public void setTariffChanged(boolean changed) {
        // Only a change updates the stop row.
        if (changed) {
            updateDriverInfoVisibility();
        }
    }

    public void onAddressRefreshed() {
        // Refreshes the main address from the centre address.
        updateAddress(getCenterAddress());
    }

    public void updateAddressViews() {
        // The from address plus each stop row.
        updateBottomMargin(cardsContainer.getChildCount() + 1);
    }

    public void prepareOrderViews() {
        // Restores the order fields.
        restoreOrderFields();
    }

    public void refreshMapState() {
        // Draws stops and updates the state views.
        drawIntermediatePoints();
        updateOrderViewForState();
    }

    /** A card was added in the web form: the payment methods are loaded again. */
    public void onCardAdded() {
        // Reloads payment methods for the map centre.
        GeoPoint center = getMapCenter();
        if (center != null) {
            presenter.loadPaymentMethods(center.getLatitude(), center.getLongitude());
        }
    }

    public void openPaymentMethods() {
        // Shows the payment variants without the slide.
        mTransparentLayout.setVisibility(View.VISIBLE);
        mPaymentVariantsLayout.setVisibility(View.VISIBLE);
    }

    public void showPaymentProgress() {
        // Shows the wait text in the card type row.
        mCardTypeText.setText(getString(R.string.please_wait));
    }

    public void showRatingPanel() {
        // Shows the done panel with the rating buttons.
        orderDoneLayout.setVisibility(View.VISIBLE);
        likeDislikeLayout.setVisibility(View.VISIBLE);
    }

    /** After a rating the done panel closes; a rating that asks for an update starts over. */
    public void onOrderRated(boolean updateAfter) {
        // The rating buttons hide before either path.
        likeDislikeLayout.setVisibility(View.GONE);
        if (updateAfter) {
            presenter.startNewOrder();
        } else {
            hideDoneLayout();
        }
    }

    public void onOrderCancelled(Integer orderId) {
        // The countdown stops, the search ends and the reason dialog opens.
        cancelTimer();
        setSearchAnimation(false);
        showDeleteOrderDialog(orderId);
        hideQueue();
        setUrgentVisibility(View.GONE);
        reloadOrdersButton();
    }

    public void onMapTouchDown() {
        // The presenter is notified before the pin animation starts.
        presenter.onMapMoveStarted();
        startPinAnimation();
    }

    public void onMapTouchUp() {
        // Handles the end of a touch like the end of a drag.
        onMapMoved();
    }

    /** The assigned driver's car on the map; while the driver is on the way the route is drawn. */
    public void updateDriverMarker(GeoPoint driverPoint, GeoPoint pickup, int orderState) {
        // Skipped while detached or without a driver point; the route to the pickup is drawn only
        // in state 4.
        if (!isAdded() || driverPoint == null) {
            return;
        }
        mapView.addMarker("DRIVER_MARKER_ID", driverPoint, R.drawable.car, true);
        if (pickup != null && orderState == 4) {
            drawRoute(driverPoint, pickup, mapPadding30);
        }
    }
}
