/*
 * Runs the main screen of a ride app that works either in driver mode or in passenger mode, with
 * the mode kept in PreferenceStore and read back on most paths. onInt builds the drawer, starts
 * the feed services for the current mode and picks the starting item. Drawer taps, new intents and
 * local broadcasts lead to onItemClick, onResult or refreshMenu, which either swap the fragment in
 * the container or open another activity. Passenger orders live in stored lists that drive the
 * orders button, its badge and a popup list dialog. Toggling a driver order type hands off to
 * StateChangeCallback, then StatusUpdateCallback, and StateChangeCallback is what clears
 * requestInFlight.
 */
package kz.valtavan.aparupassenger.slidingmenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClientProvider;
import api.ApiService;

import app.common.BadgeDrawable;
import app.common.ErrorReporter;
import app.common.LocaleWrapper;
import app.common.PicassoProvider;
import app.common.PreferenceStore;
import app.common.ServerUrls;
import app.common.ServiceLauncher;
import app.common.ToastUtils;
import app.common.ValueListener;
import app.common.WebViewDialog;

import config.AppConfig;

import app.device.ApiClient;
import app.device.FeedHelper;
import app.device.MetricaEvents;
import app.device.TextFormatter;

import app.driver.DriverFeedFragment;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import lifecycle.FragmentLifecycleTracker;

import startup.StartupTasksHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kz.valtavan.aparupassenger.autocheck.CheckAutoWindowActivity;
import kz.valtavan.aparupassenger.companions.CompanionOrderApi;
import kz.valtavan.aparupassenger.model.CheckAutoFcmModel;
import kz.valtavan.aparupassenger.model.DriverMarkupFeedModel;
import kz.valtavan.aparupassenger.model.DriverProfileModel;
import kz.valtavan.aparupassenger.model.DriverStatus;
import kz.valtavan.aparupassenger.model.FeedModel;
import kz.valtavan.aparupassenger.model.MenuFromServerModel;
import kz.valtavan.aparupassenger.model.NotifyOrders;
import kz.valtavan.aparupassenger.model.OnlineOrderEnterModel;
import kz.valtavan.aparupassenger.model.OrderHistory;
import kz.valtavan.aparupassenger.model.PassengerLogikModel;
import kz.valtavan.aparupassenger.model.ResponseModel;
import kz.valtavan.aparupassenger.model.Wp;
import kz.valtavan.aparupassenger.model.WrapDriverFeedModel;
import kz.valtavan.aparupassenger.model.interCityWvModel.CreateRouteInfo;
import kz.valtavan.aparupassenger.model.interCityWvModel.Direction;
import kz.valtavan.aparupassenger.model.interCityWvModel.InterCityRouteInfoModel;
import kz.valtavan.aparupassenger.oath.OATHActivity;
import kz.valtavan.aparupassenger.passenger.calltaxi.CallTaxiFragment;
import kz.valtavan.aparupassenger.promo.PromoCodesFragment;
import kz.valtavan.aparupassenger.settings.ChangeCityActivity;
import kz.valtavan.aparupassenger.settings.TechSupportActivity;
import kz.valtavan.aparupassenger.settings.profile.ProfileActivity2;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;
import kz.valtavan.aparupassenger.tracking.QuanetroSecondaryFragment;
import kz.valtavan.aparupassenger.trips.TripsActivity;
import kz.valtavan.aparupassenger.utils.DialogHelper;
import kz.valtavan.aparupassenger.utils.OrderStateSwitch;
import kz.valtavan.aparupassenger.utils.PassengerUtils;
import kz.valtavan.aparupassenger.utils.SnackbarHelper;
import kz.valtavan.aparupassenger.utils.WebViewActivity;
import kz.valtavan.aparupassenger.widget.MarkupWidget;

import app.ui.ResultCallback;
import app.ui.OrderAdapter;
import retrofit2.Retrofit;
import retrofit2.Call;
import com.google.gson.reflect.TypeToken;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import br.liveo.navigationliveo.NavigationLiveo;
import br.liveo.interfaces.OnItemClickListener;
import br.liveo.Model.HelpLiveo;

/**
 * Main screen with the sliding drawer. It builds the drawer for driver or passenger mode,
 * dispatches drawer positions in onItemClick(int), and listens for local broadcasts (receivers are
 * registered in onResume and unregistered in onDestroy).
 */
public class MainActivity extends NavigationLiveo implements
        OnItemClickListener, OrderStateSwitch.OnModeChangeListener, ResultCallback, ValueListener {

    public static String miniBusDetailFragment = "MINIBUS_DETAIL_FRAGMENT";
    public static String miniBusCreaterFragment = "MINIBUS_CREATER_FRAGMENT";

    /**
     * One listener is shared by the drawer header, the user photo and the user name, so each of
     * them opens the profile screen and closes the drawer.
     */
    View.OnClickListener menuClickListener = this::openProfile;
    /**
     * The orders popup and its views are rebuilt on every tap of the orders button, which is wired
     * in onResume. refreshOrdersDialog touches them only once all three are set and the dialog is
     * showing.
     */
    AlertDialog ordersDialog;
    FragmentManager fragmentManager;
    RecyclerView ordersList;
    OrderAdapter ordersAdapter;
    View ordersView;
    /**
     * Filled in refreshHeader from the stored profile JSON. A parse that throws leaves the
     * previous value in place. onItemClick reads it when reporting the business item.
     */
    private DriverProfileModel driverProfile = null;
    /**
     * Created in onInt. dispatchTouchEvent checks it for null before use, while the other methods
     * use it directly.
     */
    PreferenceStore settings = null;
    /**
     * Each receiver is created and registered in the first onResume that finds it null, so later
     * resumes do not register a second copy. onDestroy unregisters it.
     */
    private MainReceiver mainReceiver = null;
    private BroadcastReceiver snackbarReceiver = null;
    private BroadcastReceiver carFormReceiver = null;
    private BroadcastReceiver truckFormReceiver = null;
    /**
     * Written by CarFormReceiver and TruckFormReceiver. onNewIntent opens item 3 or 4 when the
     * value equals the matching action string and then resets it to "".
     */
    private String pendingCarForm = "";
    private String pendingTruckForm = "";
    private HelpLiveo drawerMenu;
    private ServerUrls serverUrls = new ServerUrls();
    private Gson gson = new Gson();
    /**
     * Set by positions 0, 3 and 4 of onItemClick and reset to null by positions 5, 7, 10 and 11. A
     * non-null value with no passenger-home request is what onItemClick places in the container.
     */
    private Fragment currentFragment = null;
    private Integer lastMenuId = 0;
    /**
     * Built once per activity with the base URL as it stands at construction. onModeChanged uses
     * it for the order-type check and change calls.
     */
    private Retrofit retrofit = ApiClientProvider.getClient(ServerUrls.baseUrl, new CompanionOrderApi.ApiSession());
    private static Callback exitAction;
    /**
     * Set to true in onModeChanged before the check call, and set back to false by
     * StateChangeCallback on a response or a failure. While it is true, switch changes are
     * ignored.
     */
    Boolean requestInFlight = false;
    /**
     * Holds the "wp" extra of the last intent seen by onNewIntent, and is null when that extra is
     * absent.
     */
    private String pendingWp = "";
    private static WebViewDialog onlineOrderDialog;
    /**
     * onValue shows a popup only when more than popupIntervalMs (20 s) have passed since its
     * previous call. Every call, shown or not, resets lastPopupTime, so calls arriving every 10 s
     * never show one.
     */
    private long popupIntervalMs = 20000;
    private long lastPopupTime = 0;
    /**
     * Public and static, so it can be read without an instance. It is true between onResume and
     * onPause.
     */
    public static boolean isActive;
    /**
     * Toolbar views that the passenger order screen (CallTaxiFragment) reads: the toolbar's
     * action button, the menu button, and the purse balance row with its text.
     */
    public View toolbarButton;
    public android.widget.ImageButton menuButton;
    public android.widget.LinearLayout balanceLayout;
    public android.widget.TextView balanceText;
    /**
     * Loaded when the exit item (13) is tapped. exitApp then reads wrapFeeds to post each
     * accepted-price order before closing.
     */
    List<WrapDriverFeedModel> wrapFeeds = null;
    List<DriverMarkupFeedModel> markupFeeds = null;

    /**
     * Positive button of the exit dialog. It stores the exit action in the static exitAction and
     * passes it to checkServerThenRun, which runs it after the balance call answers or after 4 s.
     */
    private void confirmExit(DialogInterface dialog, int which) {
        checkServerThenRun(exitAction = () -> MainActivity.this.exitApp());
    }

    /**
     * Adds the balance row, the menu button and the action button to the toolbar. The balance row
     * starts hidden; the order screen shows it when the purse holds money.
     */
    private void initToolbarViews() {
        androidx.appcompat.widget.Toolbar toolbar = getToolbar();
        balanceLayout = new android.widget.LinearLayout(this);
        balanceLayout.setVisibility(View.GONE);
        balanceText = new android.widget.TextView(this);
        balanceText.setTextColor(android.graphics.Color.parseColor("#212121"));
        balanceLayout.addView(balanceText);
        menuButton = new android.widget.ImageButton(this);
        menuButton.setImageResource(android.R.drawable.ic_menu_more);
        menuButton.setBackground(null);
        // toolbarButton and menuButton refer to the same ImageButton.
        toolbarButton = menuButton;
        toolbar.addView(balanceLayout);
        toolbar.addView(menuButton);
    }

    @Override
    public void onInt(Bundle savedInstanceState) {
        // settings must exist before anything else here, because keepScreenOn, the drawer build
        // and the later callbacks all read it.
        settings = new PreferenceStore(getApplicationContext());
        settings.setSuggestPlace(true);
        keepScreenOn();
        // Counts, in stored preferences, how many times this set-up has run across launches.
        settings.setCountOfStartMainActivity(settings.getCountOfStartMainActivity() + 1);
        fragmentManager = getSupportFragmentManager();
        // The false flag limits the tracker to fragments of this manager and leaves out their
        // child fragments.
        fragmentManager.registerFragmentLifecycleCallbacks(new FragmentLifecycleTracker(ValtavanApplication.getContext()), false);
        initToolbarViews();

        // The order of the items added below fixes the drawer positions used everywhere else: 0
        // mode home, 1 top drivers, 2 passenger menu, 3 intercity, 4 cargo, 5 payment card, 6 my
        // orders, 7 discounts, 8 quanetro, 9 tech support, 10 promo codes, 11 menu12, 12 share,
        // 13 exit. Inserting or reordering items shifts the numbers in onItemClick, refreshMenu,
        // updateOrdersBadge and MainReceiver.
        drawerMenu = new HelpLiveo();
        // Item 0 is the home entry for the current mode. refreshHeader renames it and swaps its
        // icon on every call, so this choice only shapes the first render.
        if (settings.isDriver()) {

            userPhoto.setImageResource(kz.valtavan.aparupassenger.R.drawable.driver_anonym);
            drawerMenu.add(getString(kz.valtavan.aparupassenger.R.string.menu1), kz.valtavan.aparupassenger.R.drawable.search_icon);

        } else {
            userPhoto.setImageResource(kz.valtavan.aparupassenger.R.drawable.man);
            drawerMenu.add(getString(kz.valtavan.aparupassenger.R.string.menu11), kz.valtavan.aparupassenger.R.drawable.ic_passenger);
        }

        drawerMenu.add(getString(kz.valtavan.aparupassenger.R.string.top_drivers), kz.valtavan.aparupassenger.R.drawable.drivers_top, kz.valtavan.aparupassenger.R.drawable.new_icon);

        // This label is replaced by setNewName in MainReceiver's "passengerMenu" case. Until then
        // the item stays hidden in both modes.
        drawerMenu.add("Passenger menu", kz.valtavan.aparupassenger.R.drawable.drivers_top, 0);

        drawerMenu.add(getString(kz.valtavan.aparupassenger.R.string.menu9), kz.valtavan.aparupassenger.R.drawable.ic_intercity, kz.valtavan.aparupassenger.R.drawable.ic_new);
        drawerMenu.add(getString(kz.valtavan.aparupassenger.R.string.menu3), kz.valtavan.aparupassenger.R.drawable.ic_cargo, kz.valtavan.aparupassenger.R.drawable.ic_new);
        drawerMenu.add(getString(kz.valtavan.aparupassenger.R.string.платежная_карта), kz.valtavan.aparupassenger.R.drawable.vector_drawable_payment);


        drawerMenu.add(getString(kz.valtavan.aparupassenger.R.string.my_orders), kz.valtavan.aparupassenger.R.drawable.vector_drawable_road_to_client);
        drawerMenu.add(getString(kz.valtavan.aparupassenger.R.string.discounts_sales), kz.valtavan.aparupassenger.R.drawable.ic_sale);
        drawerMenu.add(getString(kz.valtavan.aparupassenger.R.string.taksometr), kz.valtavan.aparupassenger.R.drawable.vector_drawable_access_alarm);
        drawerMenu.add(getString(kz.valtavan.aparupassenger.R.string.menu7), kz.valtavan.aparupassenger.R.drawable.tech_support_icon, 0);
        drawerMenu.add(getString(kz.valtavan.aparupassenger.R.string.promo_codes), kz.valtavan.aparupassenger.R.drawable.vector_drawable_loyalty);


        drawerMenu.add(getString(kz.valtavan.aparupassenger.R.string.menu12), kz.valtavan.aparupassenger.R.drawable.ic_badge);


        drawerMenu.add(getString(kz.valtavan.aparupassenger.R.string.share_app), kz.valtavan.aparupassenger.R.drawable.share_app);

        drawerMenu.add(getString(kz.valtavan.aparupassenger.R.string.menu8), kz.valtavan.aparupassenger.R.drawable.exit);

        // Per-mode index sets. Driver is 1,2,5,6,11 and passenger is 1,2,8, the same positions
        // refreshMenu passes to hideItem for each mode, so keep the two lists in step.
        if (settings.isDriver()) {
            drawerMenu.get(1).setHide(true);
            drawerMenu.get(2).setHide(true);
            drawerMenu.get(5).setHide(true);
            drawerMenu.get(6).setHide(true);
            drawerMenu.get(11).setHide(true);

        } else {
            // Passenger start loads the current orders and the online order entry content before
            // the drawer is shown. Item 2 and the popup are later built from that stored content.
            new FeedHelper().loadActualOrders(false);
            FeedHelper.loadOnlineOrderEnter();
            drawerMenu.get(1).setHide(true);
            drawerMenu.get(2).setHide(true);
            drawerMenu.get(8).setHide(true);
        }

        // Reopens intercity (3) or cargo (4) if that was the last choice. onItemClick keeps the two flags
        // exclusive, and if both were somehow set, cargo wins because it is checked last.
        int resultInitialSelection = 0;


        if (settings.isLastSelectedCpmnItem()) {
            resultInitialSelection = 3;
        }

        if (settings.isLastSelectedCargoCpmnItem()) {
            resultInitialSelection = 4;
        }

        // startingPosition selects the restored item. The footer toggles the mode, and its label
        // names the mode it switches to.
        with(this)
                .startingPosition(resultInitialSelection)
                .addAllHelpItem(drawerMenu.getHelp())
                .setOnClickUser(menuClickListener)
                .setOnClickFooter(this::toggleMode)
                .setOnClickUserName(menuClickListener)
                .setOnClickHeader(menuClickListener)
                .footerItem(getString(settings.isDriver() ? kz.valtavan.aparupassenger.R.string.в_режим_пассажира : kz.valtavan.aparupassenger.R.string.в_режим_водителя), kz.valtavan.aparupassenger.R.drawable.exit, getResources().getColor(kz.valtavan.aparupassenger.R.color.navigation_liveo_icon_color))
                .build();

        // refreshHeader fills the header from the stored profile, and refreshServices starts the
        // feed services for the mode just read.
        refreshHeader();
        refreshServices();
        // The screen width in pixels is measured once, from the real display size including system
        // bars, and stored. Any stored value above 0 skips the measurement.
        if (settings.getSizeDevice() <= 0) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getRealSize(size);
            settings.setSizeDevice(size.x);
        }
        settings.setOnClickRejectButton(false);
        settings.clearQuanetroSydaZoList();

    }

    /**
     * Returns true as soon as any markup order id also appears as a taxiorderid in the stored
     * new-feed list. For example, markup ids [5, 9] against feed ids [9] return true at the second
     * markup entry, and an empty markup list returns false.
     */
    private boolean hasMatchingOrder(List<DriverMarkupFeedModel> markupFeeds) {
        List<FeedModel> driverFeed = gson.fromJson(settings.getNewFeeds(), new TypeToken<List<FeedModel>>() {
        }.getType());
        for (int i = 0; i < markupFeeds.size(); i++) {
            int orderId = markupFeeds.get(i).getOrderId();
            for (int j = 0; j < driverFeed.size(); j++) {
                if (orderId == driverFeed.get(j).getTaxiorderid()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Starts, but does not stop, the services for the current mode. switchMode stops those of the
     * other mode.
     */
    private void refreshServices() {
        if (settings.isDriver()) {
            ServiceLauncher.startQuanetro();
            ServiceLauncher.startDriverFeed();
        } else {
            ServiceLauncher.startPassengerFeed();
        }
    }

    /**
     * Takes the first stored status of type DRAW that is enabled and has both a link and a title.
     * It opens the base URL joined with that relative link in WebViewActivity. When no status
     * qualifies, nothing opens.
     */
    private void openDrawStatusPage() {
        List<DriverStatus> statuses = settings.getOrdersToShow();
        Iterator<DriverStatus> it = statuses.iterator();
        boolean objectFound = false;
        String title = "";
        String url = "";
        while (it.hasNext()) {
            DriverStatus status = it.next();
            if (status.getT().equals(OrderStateSwitch.OrderType.DRAW.getValue()) && status.getE() == true && status.getLink() != null && status.getTitle() != null) {
                title = status.getTitle();
                url = ServerUrls.baseUrl + status.getLink();
                objectFound = true;
                break;
            }
        }
        if (objectFound) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            this.startActivity(intent);
        }
    }

    private void keepScreenOn() {
        // The screen is kept awake only for a driver with the wake-lock setting on.
        if (this.settings.isDriver() && this.settings.isWakeLock()) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Re-applies mode-specific drawer items after a mode change. onItemClick(0) reopens the mode's home item
     * first.
     */
    private void refreshMenu() {
        refreshHeader();
        onItemClick(0);

        // Driver mode shows item 8 and hides items 5, 6 and 11, and passenger mode does the
        // reverse. Items 1 and 2 are hidden in both modes here, and only MainReceiver's "menu2"
        // and "passengerMenu" cases show them again.
        if (settings.isDriver()) {
            setFooterInformationDrawer(getString(kz.valtavan.aparupassenger.R.string.в_режим_пассажира));
            hideItem(1);
            hideItem(2);
            hideItem(5);
            hideItem(6);
            showItem(8);
            hideItem(11);

        } else {
            setFooterInformationDrawer(getString(kz.valtavan.aparupassenger.R.string.в_режим_водителя));
            hideItem(1);
            hideItem(2);
            showItem(5);
            showItem(6);
            hideItem(8);
            showItem(11);
            // In passenger mode the online order entry content is reloaded, and item 2 and the
            // popup are built from it.
            FeedHelper.loadOnlineOrderEnter();


        }

    }

    private void refreshHeader() {
        Integer drawableId;
        String title = "";
        // The email (ID) row and the rating row are shown only in driver mode.
        if (!settings.isDriver()) {
            drawableId = kz.valtavan.aparupassenger.R.drawable.ic_passenger;
            title = getString(kz.valtavan.aparupassenger.R.string.menu11);
            userEmail.setVisibility(View.GONE);
            userRatingIcon.setVisibility(View.GONE);
            userRating.setVisibility(View.GONE);
        } else {
            drawableId = kz.valtavan.aparupassenger.R.drawable.search_icon;
            title = getString(kz.valtavan.aparupassenger.R.string.menu1);
            userEmail.setVisibility(View.VISIBLE);
            userRatingIcon.setVisibility(View.VISIBLE);
            userRating.setVisibility(View.VISIBLE);
        }
        // Item 0 is renamed and given a new icon in place, then updateNavigation redraws the list.
        navigationAdapter.setNewName(0, title);
        navigationAdapter.setNewIcon(0, drawableId);
        updateNavigation();

        // A malformed stored profile is reported, and driverProfile keeps whatever it held before,
        // so the header below may be drawn from an earlier profile.
        try {
            driverProfile = gson.fromJson(settings.getDriverProfile(), DriverProfileModel.class);
        } catch (Exception e) {
            ErrorReporter.reportError(e, settings.getDriverProfile());
        }

        if (driverProfile != null) {

            if (driverProfile.getRating() != null) {
                // The rating string is rounded to two decimals. For example, "4.876" becomes
                // 487.6, which rounds to 488, then divides to 4.88.
                Double value = Math.round(
                        Double.parseDouble(driverProfile.getRating()) * 100.0
                ) / 100.0;

                if (value > 0) {
                    userRating.setText("" + value);
                } else if (value == 0) {
                    userRating.setText("" + value);
                } else {
                    userRating.setText("" + value);
                }
            } else {
                userRating.setText("");
            }
            userName.setText(TextFormatter.formatPhone(driverProfile.getPhone()));
            // The ID line is written only when an account id is stored, so otherwise the old text
            // stays.
            if (settings.getAccountId() != null)
                userEmail.setText("ID: " + settings.getAccountId());

            Drawable placeHolder;
            if (settings.isDriver()) {
                placeHolder = getResources().getDrawable(kz.valtavan.aparupassenger.R.drawable.no_taxi_icon);
            } else {
                placeHolder = getResources().getDrawable(kz.valtavan.aparupassenger.R.drawable.man);
            }
            // Driver mode loads the car picture and passenger mode the full profile picture, each
            // appended to the base URL. An empty or missing path passes null to Picasso, which
            // then shows the placeholder without making a request.
            PicassoProvider.getInstance(this).client
                    .load((settings.isDriver()) ? (driverProfile.getAuto_pic() != null && !driverProfile.getAuto_pic().isEmpty()) ? serverUrls.getBaseUrl() + (settings.isDriver() ? driverProfile.getAuto_pic() : driverProfile.getPic_full()) : null :
                            (driverProfile.getPic_full() != null && !driverProfile.getPic_full().isEmpty()) ? serverUrls.getBaseUrl() + (settings.isDriver() ? driverProfile.getAuto_pic() : driverProfile.getPic_full()) : null).placeholder(placeHolder)
                    .error(placeHolder)
                    .fit()
                    .centerCrop()
                    .into(userPhoto);
        }

    }

    /**
     * Clears the driver session (driver mode only), the startup tasks and the stored login. It
     * then starts OATHActivity in a new, cleared task, so no screen is left to go back to, and
     * finishes this one.
     */
    public void logOut() {
        if (settings.isDriver()) {
            FeedHelper.clearSession();
        }

        StartupTasksHolder.instance.clear();
        settings.logout();
        settings.setLastCheckForUpdate();
        Intent intent = new Intent(this, OATHActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void switchMode(boolean driverMode) {
        // The mode is stored first, because refreshMenu and the service choice below both read it
        // back from settings.
        settings.setDriver(driverMode);
        refreshMenu();

        if (settings.isDriver()) {
            // A driver without a stored city is sent to ChangeCityActivity, and the driver
            // services below still start.
            if (settings.getCityId() == null) {
                Intent changeTown = new Intent(getApplicationContext(), ChangeCityActivity.class);
                MainActivity.this.startActivity(changeTown);
            }
            ServiceLauncher.stopPassengerFeed();
            ServiceLauncher.startQuanetro();
            ServiceLauncher.startDriverFeed();
        } else {
            // Passenger mode stops the taximeter, the driver feed and location tracking, then
            // reloads the passenger's current orders.
            ServiceLauncher.startPassengerFeed();
            ServiceLauncher.stopQuanetro();
            ServiceLauncher.stopDriverFeed();
            ServiceLauncher.stopLocationTracking();
            new FeedHelper().loadActualOrders(false);

        }

    }

    /**
     * Opens the car check screen while stored check data exists and either has no end time or an
     * end time still in the future. Otherwise it broadcasts "finish" so an open check window
     * closes, for example when timeOfOver lies 1000 ms in the past. Malformed data is reported and
     * treated as absent.
     */
    private void checkAutoWindow() {
        CheckAutoFcmModel checkData = null;
        try {
            checkData = gson.fromJson(settings.getCheckAuto(), CheckAutoFcmModel.class);
        } catch (Exception e) {
            ErrorReporter.reportError(e, settings.getCheckAuto());
        }
        if (checkData != null && (checkData.getTimeOfOver() == null || checkData.getTimeOfOver() > System.currentTimeMillis())) {
            Intent checkAutoView = new Intent(this, CheckAutoWindowActivity.class);
            startActivity(checkAutoView);
        } else {
            Intent in = new Intent("CHECK_AUTO_WINDOW_ACTIVITY");
            in.putExtra("type", "finish");
            LocalBroadcastManager.getInstance(this).sendBroadcast(in);
        }
    }

    /**
     * The orders badge is shown when any stored order is inactive and has its mark-change flag
     * set, and an empty list hides it. The list is then saved back, and the open orders dialog and
     * the orders button are refreshed.
     */
    private void updateOrders() {

        List<NotifyOrders> notifyOrders = settings.getLastNotifyOrders();
        List<PassengerLogikModel> passengerLogikModelList = settings.getPassengerLogikList();
        boolean orderMarkChange = false;
        if (passengerLogikModelList.size() > 0) {
            for (PassengerLogikModel passengerLogikModel : passengerLogikModelList) {
                if (passengerLogikModel != null) {
                    if (!passengerLogikModel.getActive() && passengerLogikModel.getIsMarkChange())
                        orderMarkChange = true;
                }
            }
        }

        if (orderMarkChange)
            setOrdersBadgeVisible(true);
        else
            setOrdersBadgeVisible(false);
        settings.savePassengerLogik(passengerLogikModelList);

        refreshOrdersDialog();
        updateOrdersButton();
    }

    /**
     * The tech support item (9) shows the stored unread message count as its counter, with an
     * orange badge when the count is non-zero. The toolbar navigation icon gets the same number
     * over the driver icon (isWrap true) or the passenger icon. A count that is not numeric throws
     * before anything changes, and the error is reported.
     */
    private void updateOrdersBadge(boolean isWrap) {
        try {
            int messages = 0;
            if (settings.getUnreadMessagesCount() != null)
                messages = Integer.parseInt(settings.getUnreadMessagesCount());
            navigationAdapter.getItem(9).setCounter(String.valueOf(messages));

            if (messages != 0) {

                setBadgeIcon(9, kz.valtavan.aparupassenger.R.drawable.orange_circle);
            } else {
                setBadgeIcon(9, 0);
            }

            getToolbar().setNavigationIcon(buildBadgeIcon(messages, isWrap));

            navigationAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
    }

    /**
     * Pings the server with a balance request and runs action when it answers, whether it succeeds
     * or fails. A failure also switches the server after action runs. The 4 s timer runs action
     * only if no answer has arrived by then.
     */
    private void checkServerThenRun(Callback action) {
        // A one-element array lets the anonymous handler and the timer share the flag.
        final boolean[] done = {false};
        ApiClient.sendAccountBalance(ValtavanApplication.getContext(),
                null, null, null,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        done[0] = true;
                        action.run();
                        ServerUrls.switchServer();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        done[0] = true;
                        action.run();
                    }
                });

        // safety-net timeout
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!done[0]) {
                    action.run();
                }
            }
        }, 4000);
    }

    /**
     * Builds the toolbar icon from a layer list whose badge layer shows the message count and
     * whose main layer shows the driver or passenger icon. The result is null only when the
     * layer-list resource itself comes back null.
     */
    private Drawable buildBadgeIcon(int messages, boolean isWrap) {

        LayerDrawable icon = null;

        Drawable drawableResult = null;
        if (isWrap) {
            icon = (LayerDrawable) ContextCompat.getDrawable(this, kz.valtavan.aparupassenger.R.drawable.badge_drawable_driver);
            drawableResult = ContextCompat.getDrawable(this, kz.valtavan.aparupassenger.R.drawable.driver_vector_menu);

        } else {
            icon = (LayerDrawable) ContextCompat.getDrawable(this, kz.valtavan.aparupassenger.R.drawable.badge_drawable_passenger);
            drawableResult = ContextCompat.getDrawable(this, kz.valtavan.aparupassenger.R.drawable.passenger_vector_menu);
        }

        BadgeDrawable badge = new BadgeDrawable(this);

        badge.setText(String.valueOf(messages));

        if (icon != null) {

            // mutate gives this drawable its own state, so swapping layers does not change other
            // drawables loaded from the same resource.
            icon.mutate();
            icon.setDrawableByLayerId(kz.valtavan.aparupassenger.R.id.ic_badge, badge);
            icon.setDrawableByLayerId(kz.valtavan.aparupassenger.R.id.ic_main_icon, drawableResult);

        }

        return icon;
    }

    private void openProfile(View view) {
        Intent profileIntent = new Intent(getApplicationContext(), ProfileActivity2.class);
        startActivity(profileIntent);
        closeDrawer();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * A footer tap flips between the two modes through switchMode and closes the drawer.
     */
    private void toggleMode(View view) {
        if (!settings.isDriver()) {
            switchMode(true);
            closeDrawer();
        } else {
            if (settings.isDriver()) {
                switchMode(false);
                closeDrawer();
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // selectFragment set to 1 marks the passenger home. handled marks the exit item, which
        // skips the fragment swap, the saved flags and the selection update below.
        int selectFragment = 0;
        boolean handled = false;
        switch (position) {
            case 0:
                // Driver home reuses a current DriverFeedFragment and creates one only when
                // another fragment, or none, is current. Passenger home is rebuilt by onResult
                // below instead.
                if (settings.isDriver() && (currentFragment == null || currentFragment.getClass() != DriverFeedFragment.class)) {
                    currentFragment = new DriverFeedFragment();
                }
                if (!settings.isDriver()) {
                    selectFragment = 1;
                }
                break;
            case 1:

                // Item 1 opens the first entry of the stored server menu. Only MainReceiver's
                // "menu2" case shows this item, and only after it finds a titled first entry.
                List<MenuFromServerModel> menuItems = new Gson().fromJson(settings.getMenu(), new TypeToken<List<MenuFromServerModel>>() {
                }.getType());
                Intent webview = new Intent(this, WebViewActivity.class);
                webview.putExtra("title", menuItems.get(0).getTitle());
                webview.putExtra("url", menuItems.get(0).getUrl());
                startActivity(webview);

                break;
            case 2:


                // Item 2 opens the first menu entry of the stored online order content. Nothing
                // opens when the content is null or its menu is empty.
                OnlineOrderEnterModel onlineOrderContent = new Gson().fromJson(settings.getOnlineOrderEnter(), OnlineOrderEnterModel.class);

                MetricaEvents.reportOrdersFeedOpen();

                if (onlineOrderContent != null && onlineOrderContent.getMenu().size() > 0) {

                    List<MenuFromServerModel> menu = onlineOrderContent.getMenu();

                    Intent webview1 = new Intent(this, WebViewActivity.class);
                    webview1.putExtra("title", menu.get(0).getTitle());
                    webview1.putExtra("url", menu.get(0).getUrl());
                    startActivity(webview1);

                }
                break;
            case 3:
                // The second argument separates intercity (true, item 3) from cargo (false, item
                // 4).
                currentFragment = AppConfig.newInstance(settings.isDriver(), true);
                break;
            case 4:
                currentFragment = AppConfig.newInstance(settings.isDriver(), false);
                break;
            case 5:

                // Clearing currentFragment makes the container swap below be skipped, so the
                // current screen stays under the opened activity.
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", getString(kz.valtavan.aparupassenger.R.string.платежная_карта));
                intent.putExtra("url", new ServerUrls().getViewManageCardsUrl());
                currentFragment = null;
                startActivity(intent);

                break;
            case 6:
                // An active driver fragment tagged "DriverActiveFragment" is removed before the
                // trips screen opens.
                Fragment activeOrderFragment = getSupportFragmentManager().findFragmentByTag("DriverActiveFragment");
                if (activeOrderFragment instanceof DriverFeedFragment) {
                    ((DriverFeedFragment) activeOrderFragment).removeSelf();
                }
                Intent trips = new Intent(ValtavanApplication.getContext(), TripsActivity.class);
                this.startActivity(trips);
                break;
            case 7:
                Intent mIntent = new Intent(this, WebViewActivity.class);
                mIntent.putExtra("title", getString(kz.valtavan.aparupassenger.R.string.discounts_sales));
                // The discounts page URL depends on the mode.
                if (settings.isDriver()) {
                    mIntent.putExtra("url", new ServerUrls().getDiscountPromoDriverViewUrl());
                } else
                    mIntent.putExtra("url", new ServerUrls().getPassengerDiscountViewUrl());
                currentFragment = null;
                startActivity(mIntent);
                break;
            case 8:
                Intent taksometr = new Intent(ValtavanApplication.getContext(), QuanetroSecondaryFragment.class);
                MetricaEvents.reportQuanetroOpen();
                this.startActivity(taksometr);
                break;
            case 9:
                Intent techSupport = new Intent(ValtavanApplication.getContext(), TechSupportActivity.class);
                MetricaEvents.reportSupportOpen();
                this.startActivity(techSupport);

                break;
            case 10:
                Intent promoCodesFragment = new Intent(ValtavanApplication.getContext(), PromoCodesFragment.class);
                MetricaEvents.reportPromoCodesOpen(settings.getCityId());
                currentFragment = null;
                this.startActivity(promoCodesFragment);
                break;
            case 11:
                Intent business = new Intent(this, WebViewActivity.class);

                // The business event is reported only for a profile whose account id is set and
                // not 0.
                if (driverProfile != null && driverProfile.account_id != null && driverProfile.account_id != 0)
                    MetricaEvents.reportValtavanForBusinessOpen(settings.getAccountId());

                business.putExtra("title", getString(kz.valtavan.aparupassenger.R.string.menu12));
                business.putExtra("url", new ServerUrls().getAdvertisingCorporateClientsUrl());
                currentFragment = null;
                startActivity(business);

                break;
            case 12:
                Intent shareApp = PassengerUtils.points.createShareIntent(settings.getTitleShareApp(), "");
                startActivity(shareApp);
                break;

            case 13:
                // For the exit item, the accepted-price orders and the markup list are loaded so
                // exitApp can post each order. A malformed value is reported, and the previous
                // list stays.
                handled = true;
                try {
                    wrapFeeds = gson.fromJson(settings.getDriverAcceptedOrdersPrice(), new TypeToken<List<WrapDriverFeedModel>>() {
                    }.getType());
                } catch (Exception e) {
                    ErrorReporter.reportError(e, settings.getDriverAcceptedOrdersPrice());
                }
                try {
                    markupFeeds = settings.getDriverMarkupFeedList();
                } catch (Exception e) {
                    ErrorReporter.reportError(e, settings.getDriverAcceptedOrdersPrice());
                }
                String exitMessage = ValtavanApplication.getContext().getString(kz.valtavan.aparupassenger.R.string.exit_confirmation);

                // While any markup order is still in the driver's new feed, exit is refused with a
                // toast instead of the dialog.
                if (markupFeeds != null && markupFeeds.size() > 0
                        && hasMatchingOrder(markupFeeds)) {

                    ToastUtils.showToast(getString(kz.valtavan.aparupassenger.R.string.complete_auction));
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                    alertDialogBuilder.setTitle(getString(kz.valtavan.aparupassenger.R.string.exit_app));
                    alertDialogBuilder.setMessage(exitMessage);
                    alertDialogBuilder.setPositiveButton(getResources().getString(kz.valtavan.aparupassenger.R.string.OK), this::confirmExit);
                    alertDialogBuilder.setNegativeButton(getResources().getString(kz.valtavan.aparupassenger.R.string.search4), MainActivity::dismissDialog);
                    alertDialogBuilder.show();
                }
                break;
            default:
                break;
        }

        if (!handled) {
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            try {

                // No fragment is changed once the activity is finishing.
                if (isFinishing() == false) {

                    // Passenger home is rebuilt through onResult only when no CallTaxiFragment is
                    // present, so returning to it keeps an order screen that is already open.
                    if (selectFragment != 0) {
                        if (hasCallTaxiFragment() == false && position != 12) {
                            onResult(false, null);
                            setToolbarOverlay(true);
                            updateOrdersBadge(false);
                        }
                    } else if (currentFragment != null && position != 12) {
                        ordersButton.setVisibility(View.GONE);
                        setToolbarOverlay(false);
                        ordersBadge.setVisibility(View.GONE);
                        fragmentManager.getFragments().clear();
                        transaction.replace(kz.valtavan.aparupassenger.R.id.container, currentFragment, "");
                        transaction.commitAllowingStateLoss();
                        // isWrap true picks the driver icon for the toolbar badge.
                        updateOrdersBadge(true);
                    }
                }
            } catch (Exception e) {
                ErrorReporter.reportError(e, currentFragment, fragmentManager);
            }

            // Remembers whether intercity or cargo was the last choice so onInt can restore it. Any
            // other position clears both flags.
            if (position == 3) {
                settings.setLastSelectedCpmnItem(true);
            } else {
                settings.setLastSelectedCpmnItem(false);
            }

            if (position == 4) {
                settings.setLastSelectedCargoCpmnItem(true);
            } else {
                settings.setLastSelectedCargoCpmnItem(false);
            }


            // Because lastMenuId is set to position first, both checks depend on position alone.
            // Position 3 checks intercity, position 4 checks cargo, and any other position, such
            // as 7, checks item 0.
            lastMenuId = position;
            int selectedItem = 0;
            if (position == 3 || (lastMenuId == 3 && position != 0)) {
                selectedItem = 3;
            }
            if (position == 4 || (lastMenuId == 4 && !(position == 0))) {
                selectedItem = 4;
            }

            // The check is posted so it runs after this click handler has returned.
            postSelectFragment(selectedItem);
        }

    }

    private void postSelectFragment(final int selectFragment) {
        new Handler().post(() -> MainActivity.this.setCheckedItemNavigation(selectFragment, true));
    }

    /**
     * Replaces the container with a fresh CallTaxiFragment. createOrderData takes precedence: the
     * active order is reset to 0 and is not passed on. Without data, the active order is handed
     * over as JSON under "order". Before onInt has set fragmentManager, the call does nothing.
     */
    @Override
    public void onResult(boolean createOrderSwitch, Bundle createOrderData) {
        if (fragmentManager == null) return;

        PassengerLogikModel activeOrder = settings.getActiveOrder();

        // With createOrderSwitch set, the orders button is forced visible. Otherwise
        // updateOrdersButton decides from the stored orders.
        if (createOrderSwitch) {
            setOrdersButtonVisible(true);
        } else {
            updateOrdersButton();
        }

        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        final Fragment callTaxiFragment = new CallTaxiFragment();
        fragmentManager.getFragments().clear();

        if (createOrderData != null) {
            callTaxiFragment.setArguments(createOrderData);
            settings.activateOrder(0);
            activeOrder = null;
        }
        if (activeOrder != null) {
            Bundle bundle = new Bundle();
            String orderJson = new Gson().toJson(activeOrder);
            bundle.putString("order", orderJson);

            callTaxiFragment.setArguments(bundle);
        }
        // Replacing the container removes the fragment that was there, and the new screen is
        // tagged with its class name.
        transaction.replace(kz.valtavan.aparupassenger.R.id.container, callTaxiFragment, CallTaxiFragment.class.getName());
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // While an order screen is present, back never leaves the activity. It refreshes the order
        // when that screen is the first fragment and does nothing otherwise.
        if (hasCallTaxiFragment()) {
            if (fragmentManager.getFragments().get(0) instanceof CallTaxiFragment) {
                ((CallTaxiFragment) fragmentManager.getFragments().get(0)).refreshOrder();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        // The system calls this overload only for activities set to persist across reboots.
        // keepScreenOn also runs in onInt.
        super.onCreate(savedInstanceState, persistentState);
        keepScreenOn();
    }

    @Override
    protected void onDestroy() {
        // Marked as in the background before teardown. If an unregister throws, it is reported,
        // the receivers after it are skipped, and super.onDestroy still runs.
        settings.setOnBackground(true);
        try {
            if (mainReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mainReceiver);
            }
            if (snackbarReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(snackbarReceiver);
            }
            if (carFormReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(carFormReceiver);
            }
            if (truckFormReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(truckFormReceiver);
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e, mainReceiver);
        }

        super.onDestroy();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("TEST", "Main onewintent");
        super.onNewIntent(intent);


        // A launch from the markup widget carries its own constant as the extra value and is
        // reported as a widget click.
        if (intent.getExtras() != null && intent.getExtras().getString(MarkupWidget.fromWidgetExtra) != null && intent.getExtras().getString(MarkupWidget.fromWidgetExtra).equals(MarkupWidget.fromWidgetExtra)) {
            MetricaEvents.reportWidgetDriverClick();
        }

        // A "wp" extra rebuilds the order screen with those waypoints. The order history and its
        // tariff ids go along only when the history is non-empty, and missing tariff extras
        // default to 0.
        pendingWp = intent.getStringExtra("wp");
        String orderHistory = intent.getStringExtra("orderHistory");
        Integer orderHistoryTariffId = intent.getIntExtra("orderHistoryTariffId", 0);
        Integer orderHistorySubTariffId = intent.getIntExtra("orderHistorySubTariffId", 0);
        if (pendingWp != null && !pendingWp.isEmpty()) {

            Bundle bundle = new Bundle();
            bundle.putString("wp", pendingWp);

            if (orderHistory != null && !orderHistory.isEmpty()) {
                bundle.putString("orderHistory", orderHistory);
                bundle.putInt("orderHistoryTariffId", orderHistoryTariffId);
                bundle.putInt("orderHistorySubTariffId", orderHistorySubTariffId);
            }

            onResult(false, bundle);
        }
        // setIntent makes getIntent, here and in onStart, return this new intent rather than the
        // one that created the activity.
        setIntent(intent);

        // An intent with action TB_CAR_FORM or TB_TRUCK_FORM opens intercity (3) or cargo (4). A
        // flag left by CarFormReceiver or TruckFormReceiver opens the same item on any intent that
        // has an action. Clearing the flag before the direct open keeps the pending check from
        // opening the item a second time.
        String intentAction = getIntent().getAction();
        if (intentAction != null) {
            if (intentAction.equals("TB_CAR_FORM")) {
                pendingCarForm = "";
                onItemClick(3);
            }
            if (pendingCarForm.equals("TB_CAR_FORM")) {
                onItemClick(3);
                pendingCarForm = "";
            }
            if (intentAction.equals("TB_TRUCK_FORM")) {
                pendingTruckForm = "";
                onItemClick(4);
            }
            if (pendingTruckForm.equals("TB_TRUCK_FORM")) {
                onItemClick(4);
                pendingTruckForm = "";
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.d("TEST", "click: " + ev.getToolType(0));
        Log.d("TEST", "click,deviceId: " + ev.getDeviceId());
        // Keeps a rolling log of touch events. Entries are appended while the stored count is 0 to
        // 10, which makes 11 entries, and the next event resets the count and clears the log
        // without being logged itself.
        if (settings != null) {
            if (settings.getClickCount() <= 10) {
                settings.appendClickLog(ev.toString() + " " + ev.getDevice().toString());
                int count = settings.getClickCount() + 1;
                settings.setClickCount(count);
            } else {
                settings.setClickCount(0);
                settings.clearNewClickLog();
            }
        }
        // An event whose first pointer has an unknown tool type is dropped without reaching any
        // view. An exception raised while dispatching is reported, and the event counts as
        // unhandled.
        if (ev.getToolType(0) == MotionEvent.TOOL_TYPE_UNKNOWN) {
            return false;
        }
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            ErrorReporter.reportError(e);
            return false;
        }
    }

    @Override
    public void onPause() {
        settings.setOnBackground(true);
        isActive = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        settings.setOnBackground(false);
        isActive = true;
        // The car check window is re-evaluated on every resume, so an expired check closes when
        // the user returns.
        checkAutoWindow();
        if (mainReceiver == null) {
            mainReceiver = new MainReceiver();
            IntentFilter inf = new IntentFilter();
            inf.addAction("MAIN_ACTIVITY");
            inf.addAction("CALL_TAXI_FRAGMENT");
            LocalBroadcastManager.getInstance(this).registerReceiver(mainReceiver, inf);
        }
        if (snackbarReceiver == null) {
            snackbarReceiver = new SnackbarReceiver();
            IntentFilter inf = new IntentFilter();
            inf.addAction("SNACKBAR");
            inf.addAction("FEED_CHECK_UP");
            LocalBroadcastManager.getInstance(this).registerReceiver(snackbarReceiver, inf);
        }
        if (carFormReceiver == null) {
            carFormReceiver = new CarFormReceiver();
            IntentFilter inf = new IntentFilter();
            inf.addAction("TB_CAR_FORM");
            LocalBroadcastManager.getInstance(this).registerReceiver(carFormReceiver, inf);
        }
        if (truckFormReceiver == null) {
            truckFormReceiver = new TruckFormReceiver();
            IntentFilter inf = new IntentFilter();
            inf.addAction("TB_TRUCK_FORM");
            LocalBroadcastManager.getInstance(this).registerReceiver(truckFormReceiver, inf);
        }

        // Sends "menu2" to this activity's own MainReceiver, registered just above, so item 1 is
        // refreshed from the stored server menu on every resume.
        Intent in = new Intent("MAIN_ACTIVITY");
        in.putExtra("type", "menu2");
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);

        // The badge icon style follows the current mode.
        updateOrdersBadge(settings.isDriver());

        super.onResume();
        refreshHeader();
        if (!settings.isDriver()) {
            updateOrdersButton();
        }

        // A new listener is set on each resume, and each tap builds a new dialog from the stored
        // orders. The dialog is shown only when at least one order exists.
        ordersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ordersDialog = new AlertDialog.Builder(MainActivity.this).create();
                ordersDialog.setCancelable(true);
                LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                ordersView = inflater.inflate(kz.valtavan.aparupassenger.R.layout.passenger_orders_list, null);
                ordersDialog.setView(ordersView);
                ordersList = ordersView.findViewById(kz.valtavan.aparupassenger.R.id.listView);
                Button cancelDialog = ordersView.findViewById(kz.valtavan.aparupassenger.R.id.close);

                ordersList.addItemDecoration(
                        new DividerItemDecoration(MainActivity.this, LinearLayoutManager.VERTICAL));
                final List<PassengerLogikModel> orders = settings.getPassengerLogikList();
                OrderAdapter.OnOrderClickListener onOrderClickListener = new OrderAdapter.OnOrderClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Choosing an inactive order makes it active, clears its mark, rebinds the
                        // passenger feed and rebuilds the order screen around it. Choosing the
                        // order that is already active only closes the dialog.
                        PassengerLogikModel orderModel = orders.get(position);
                        if (!orderModel.getActive()) {
                            settings.activateOrder(orderModel.getOrderId());
                            settings.setOrderMarkChange(orderModel.getOrderId(), false);
                            FeedHelper.bindPassengerFeed();
                            onResult(false, null);
                        }
                        if (ordersDialog != null) {
                            ordersDialog.dismiss();
                            ordersView.setVisibility(View.INVISIBLE);
                        }
                    }
                };

                cancelDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ordersDialog.dismiss();
                    }
                });

                if (orders.size() > 0) {
                    ordersAdapter = new OrderAdapter(getLayoutInflater(), orders, settings.getLastNotifyOrders(), onOrderClickListener);
                    ordersList.setAdapter(ordersAdapter);
                    ordersDialog.show();
                }

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getIntent().getExtras() != null && getIntent().getExtras().getString(MarkupWidget.fromWidgetExtra) != null && getIntent().getExtras().getString(MarkupWidget.fromWidgetExtra).equals(MarkupWidget.fromWidgetExtra)) {
            MetricaEvents.reportWidgetDriverClick();
        }
    }

    /**
     * Sets the button from the stored order count: none hides it, and two or more show it. With
     * exactly one, a non-zero active order id hides it, and an active id of 0 leaves it as it is.
     * With no active order, it is shown only when the order screen's own order id is 0 and hidden
     * when no order screen exists.
     */
    public void updateOrdersButton() {

        List<PassengerLogikModel> passengerLogikModelList = settings.getPassengerLogikList();

        PassengerLogikModel orderModel = settings.getActiveOrder();

        if (passengerLogikModelList.size() == 1) {

            if (orderModel != null) {
                if (orderModel.getOrderId() != 0) {
                    ordersButton.setVisibility(View.GONE);
                }
            } else {
                if (hasCallTaxiFragment()) {
                    if (fragmentManager.getFragments().get(0) instanceof CallTaxiFragment) {
                        if (((CallTaxiFragment) fragmentManager.getFragments().get(0)).orderModel.getOrderId() == 0) {
                            ordersButton.setVisibility(View.VISIBLE);
                        } else {
                            ordersButton.setVisibility(View.GONE);
                        }
                    }
                } else {
                    ordersButton.setVisibility(View.GONE);
                }
            }
        } else if (passengerLogikModelList.size() > 1) {
            ordersButton.setVisibility(View.VISIBLE);
        } else {
            ordersButton.setVisibility(View.GONE);
        }

    }

    public void setOrdersButtonVisible(boolean visible) {
        if (visible) {
            ordersButton.setVisibility(View.VISIBLE);
        } else ordersButton.setVisibility(View.GONE);
    }

    /**
     * Only an open dialog is refreshed. The adapter gets the new lists and is set on the list
     * again.
     */
    public void refreshOrdersDialog() {
        if (ordersDialog != null && ordersView != null && ordersList != null) {
            if (ordersDialog.isShowing()) {
                final List<PassengerLogikModel> orders = settings.getPassengerLogikList();
                List<NotifyOrders> notifyOrders = settings.getLastNotifyOrders();
                ordersAdapter.updateOrders(orders, notifyOrders);
                ordersList.setAdapter(ordersAdapter);
            }
        }
    }

    @Override
    public void onModeChanged(OrderStateSwitch orderStateSwitch, OrderStateSwitch.OrderType type, Boolean selected) {
        // Ignored while an earlier check is pending. DRAW opens its page without a request. Any
        // other type first asks the server whether the change is allowed, and StateChangeCallback
        // continues from the answer.
        if (!requestInFlight) {
            if (type.equals(OrderStateSwitch.OrderType.DRAW)) {
                openDrawStatusPage();
            } else {
                requestInFlight = true;
                ApiService service = retrofit.create(ApiService.class);
                Call<ResponseModel> call = service.checkOrderType(type.value);
                call.enqueue(new StateChangeCallback(this, service, type, selected, orderStateSwitch));
            }
        }
    }

    public boolean hasCallTaxiFragment() {
        return (findCallTaxiFragment() != null);
    }

    /**
     * Matches by exact class name, so a subclass of CallTaxiFragment is not found. It returns the
     * first match in the manager's fragment order, or null when there are no fragments.
     */
    private CallTaxiFragment findCallTaxiFragment() {
        if (fragmentManager != null && fragmentManager.getFragments() != null && fragmentManager.getFragments().size() > 0) {
            if (fragmentManager.getFragments().get(0) != null && fragmentManager.getFragments().size() > 0) {
                for (Fragment f : fragmentManager.getFragments()) {
                    if (f.getClass().getName().equals(CallTaxiFragment.class.getName())) {
                        return (CallTaxiFragment) f;
                    }
                }
            }
        }
        return null;
    }

    public interface Callback {
        void run();
    }

    @Override
    public void onValue(String value) {

        if (System.currentTimeMillis() - lastPopupTime > popupIntervalMs) {
            lastPopupTime = System.currentTimeMillis();
        } else {
            lastPopupTime = System.currentTimeMillis();
            return;
        }

        // The popup is kept in the static field and shown only while the activity is not
        // finishing.
        onlineOrderDialog = new WebViewDialog(this, value);

        Log.d("ONLINEORDERENTER", "show,driver = " + value);

        if (!this.isFinishing()) {
            onlineOrderDialog.show();
        }
    }

    @Override
    public void onError(String s) {
        // The strings "tb_car" and "tb_truck" open intercity (3) and cargo (4). Any other string
        // is ignored.
        if (s.equals("tb_car")) {
            onItemClick(3);
        }
        if (s.equals("tb_truck")) {
            onItemClick(4);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Every resource lookup in this activity goes through the context returned by
        // LocaleWrapper.wrap.
        super.attachBaseContext(LocaleWrapper.wrap(base));
    }

    /**
     * Handles "MAIN_ACTIVITY" broadcasts by their "type" extra, and "CALL_TAXI_FRAGMENT"
     * broadcasts that update the passenger order screen. Being an inner class, it calls the
     * activity's methods and reads its settings directly.
     */
    public class MainReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String action = intent.getAction();
            // A broadcast without extras or without a "type" is ignored.
            if (bundle != null && action.equals("MAIN_ACTIVITY") && bundle.getString("type") != null) {
                switch (bundle.getString("type")) {
                    case "update":
                        if (bundle.getString("value") != null) {
                            // Driver mode is set only when "value" equals that exact literal, and
                            // any other non-null value sets passenger mode.
                            settings.setDriver(bundle.getString("value").equals("kz/valtavan/aparupassenger/driver"));
                        }
                        // Posting the rebuild makes the drawer refresh run after this receiver has
                        // returned.
                        new Handler().postDelayed(
                                () -> reloadMenu(), 0);


                        break;
                    case "menu2":
                        try {
                            List<MenuFromServerModel> menuItems = gson.fromJson(settings.getMenu(), new TypeToken<List<MenuFromServerModel>>() {
                            }.getType());
                            // Item 1 takes its title and new-icon from the first stored menu
                            // entry. A missing title sends it to hideItem. The title is applied only in
                            // driver mode.
                            if (menuItems != null && menuItems.size() > 0) {

                                if (menuItems.get(0) == null) return;
                                if (menuItems.get(0).getTitle() == null) {
                                    hideItem(1);
                                    break;
                                }

                                if (settings.isDriver()) {
                                    showItem(1);
                                    int id = 0;
                                    if (menuItems.get(0).getIsNew())
                                        id = kz.valtavan.aparupassenger.R.drawable.new_icon;
                                    setBadgeIcon(1, id);
                                    setNewName(1, menuItems.get(0).getTitle());
                                }
                            }
                        } catch (Exception e) {
                            ErrorReporter.reportError(e);
                        }
                        break;
                    case "passengerMenu":
                        try {
                            OnlineOrderEnterModel content = gson.fromJson(settings.getOnlineOrderEnter(), OnlineOrderEnterModel.class);
                            if (content == null) return;

                            // A non-empty phone question opens the change-number dialog.
                            if (content.getPhone_quest() != null && !content.getPhone_quest().equals("")) {
                                DialogHelper.showChangeNumberDialog(context, content.getPhone_quest());
                            }

                            // A non-empty popup URL goes through onValue, so it shows at most once
                            // per 20 s window.
                            if (content.getUrl_popup() != null && !content.getUrl_popup().equals("")) {
                                onValue(content.getUrl_popup());
                            }

                            if (content.getMenu().size() > 0) {

                                List<MenuFromServerModel> menuItems = content.getMenu();

                                if (menuItems.get(0) == null || menuItems.get(0).getTitle() == null) {
                                    hideItem(2);
                                    break;
                                }

                                if (!settings.isDriver()) {
                                    showItem(2);

                                    // Without an icon, the item is shown but keeps its previous
                                    // name and badge, because the method returns before
                                    // setNewName.
                                    if (menuItems.get(0).getIcon() == null) {
                                        return;
                                    }
                                    setNewName(2, menuItems.get(0).getTitle());

                                    // "one", "bullet" and "crown" share the orange circle, and any
                                    // other icon key leaves the badge unchanged.
                                    switch (menuItems.get(0).getIcon()) {
                                        // новое
                                        case "new":
                                            setBadgeIcon(2, kz.valtavan.aparupassenger.R.drawable.new_icon);
                                            break;
                                        // горит
                                        case "fire":
                                            setBadgeIcon(2, kz.valtavan.aparupassenger.R.drawable.ic_whatshot);
                                            break;
                                        case "one":
                                        case "bullet":
                                        case "crown":
                                            setBadgeIcon(2, kz.valtavan.aparupassenger.R.drawable.orange_circle);
                                            break;

                                    }
                                }
                            }
                        } catch (Exception e) {
                            ErrorReporter.reportError(e);
                        }

                        break;
                    case "logOutOfAccount":
                        logOut();
                        break;
                    case "updateMessage":

                        updateOrdersBadge(settings.isDriver());

                        break;
                    case "finish":
                        finish();
                        break;
                    case "restartActivity":
                        recreate();
                        break;
                    case "setPassenger":
                        switchMode(false);
                        break;
                    // Turns the intercity route JSON into waypoints in their given order, plus
                    // tariff, sub-tariff and passenger count, with an empty OrderHistory. It then
                    // rebuilds the order screen with callCheckRoute set.
                    case "interCityOrder":

                        if (bundle.getString("interCityData") != null && !bundle.getString("interCityData").isEmpty()) {
                            String interCityValue = bundle.getString("interCityData");
                            Gson gson = new Gson();

                            InterCityRouteInfoModel interCityRouteInfoModel = gson.fromJson(interCityValue, InterCityRouteInfoModel.class);
                            CreateRouteInfo createRouteInfo = interCityRouteInfoModel.getCreateRouteInfo();
                            int tariff = createRouteInfo.getTariff();
                            int subtariff = createRouteInfo.getSubtariff();
                            int passengers = createRouteInfo.getPassengers();
                            List<Direction> directions = createRouteInfo.getDirections();
                            List<Wp> waypoints = new ArrayList<>();
                            for (Direction direction : directions) {
                                String directionName = direction.getStr();
                                double lat = direction.getLat();
                                double lng = direction.getLng();
                                waypoints.add(new Wp(directionName, lat, lng));
                            }
                            Bundle bundleCalcRoute = new Bundle();
                            OrderHistory orderHistory = new OrderHistory();
                            bundleCalcRoute.putString("wp", gson.toJson(waypoints));
                            bundleCalcRoute.putString("orderHistory", gson.toJson(orderHistory));
                            bundleCalcRoute.putInt("orderHistoryTariffId", tariff);
                            bundleCalcRoute.putInt("orderHistorySubTariffId", subtariff);
                            bundleCalcRoute.putInt("passengers", passengers);
                            bundleCalcRoute.putBoolean("callCheckRoute", true);

                            onResult(false, bundleCalcRoute);
                        }

                        break;
                    case "checkAuto":
                        checkAutoWindow();
                        break;
                    default:
                        break;
                }
            } else if (bundle != null && action != null && action.equals("CALL_TAXI_FRAGMENT")) {
                CallTaxiFragment mCallTaxiFragment = findCallTaxiFragment();
                PassengerLogikModel activeOrder = settings.getActiveOrder();

                switch (bundle.getString("type")) {
                    case "notifyOrders":
                        updateOrders();
                        break;
                    case "getActualOrders":

                        FeedHelper.bindPassengerFeed();
                        onResult(false, null);

                        break;
                    case "driversListView":
                        // Pushes the active order to the open order screen. The pin title and end
                        // time are set only when the text is non-empty and time_to_live is not 0,
                        // which is also its value when the extra is absent.
                        if (activeOrder != null && mCallTaxiFragment != null) {
                            mCallTaxiFragment.onOrderEvent(CallTaxiFragment.OrderEventType.NEW_ORDER_DATA, activeOrder);
                            String pinPopupText = bundle.getString("pin_popup_text");
                            Integer time_to_live = bundle.getInt("time_to_live");
                            if (pinPopupText != null && pinPopupText.length() > 0 && time_to_live != 0) {
                                mCallTaxiFragment.setMarkerTitle(pinPopupText);
                                mCallTaxiFragment.updateEndTime(time_to_live);
                            }
                            String decoding = bundle.getString("QuanetroDecodingExtra");
                            if (decoding == null) {
                                decoding = "";
                            }
                            // The decoding extra is stored even when it is absent, as an empty
                            // string.
                            settings.setQuanetroDecodingExtra(decoding);
                        }

                        break;

                    case "updateMessage":

                        break;
                    default:
                        break;
                }
            }
        }


        private void reloadMenu() {
            refreshMenu();
        }
    }

    public class SnackbarReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // SNACKBAR shows the message with its sound over the window's root view. FEED_CHECK_UP
            // makes the options menu be rebuilt.
            if (intent.getAction().equals("SNACKBAR")) {
                String message = intent.getStringExtra("SNACKBAR_MSG");
                String sound = intent.getStringExtra("SNACKBAR_SND");
                if (getWindow().getDecorView().getRootView() != null) {
                    SnackbarHelper.show(message, sound, getWindow().getDecorView().getRootView()).playSound();
                }
            } else if (intent.getAction().equals("FEED_CHECK_UP")) {
                invalidateOptionsMenu();
            }
        }
    }

    public class CarFormReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only records the request. The form opens on the next onNewIntent that carries an
            // action.
            pendingCarForm = intent.getStringExtra("TB_CAR_FORM");
        }
    }

    public class TruckFormReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            pendingTruckForm = intent.getStringExtra("TB_TRUCK_FORM");
        }
    }

    /**
     * Every accepted-price order id is posted before the stored list is cleared. System.exit ends
     * the process, so it must stay last, after finish and the service stops, and waits until the
     * server has answered every post.
     */
    private void exitApp() {
        Runnable close = () -> {
            finish();
            ServiceLauncher.stopQuanetro();
            ServiceLauncher.stopDriverFeed();
            ServiceLauncher.stopPassengerFeed();
            System.exit(0);
        };

        if (wrapFeeds != null && !wrapFeeds.isEmpty()) {
            if (wrapFeeds != null && wrapFeeds.size() > 0) {
                // The counter sits in an array so each callback can decrement it. The callback
                // that brings it to 0 runs close, so with 3 orders close runs after the third
                // answer.
                int[] unanswered = {wrapFeeds.size()};

                for (int i = 0; i < wrapFeeds.size(); i++) {
                    FeedHelper.cancelFee(this, wrapFeeds.get(i).getOrderId(), () -> {
                        if (--unanswered[0] == 0) close.run();
                    });
                }
            }
            // The stored list is cleared right after the posts are queued, before any answer
            // arrives.
            settings.setDriverAcceptedOrdersPrice(null);
            return;
        }

        // With no accepted-price orders, the app closes at once.
        close.run();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
