package kz.valtavan.aparupassenger.driver;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import kz.valtavan.aparupassenger.model.FeedModel;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.services.DriverFeedService;
import kz.valtavan.aparupassenger.settings.SignedInUser;
import kz.valtavan.aparupassenger.settings.profile.FeedSettingsActivity;

/**
 * What the driver-feed tests share: a driver's feed as the stand-in sends it, the app's feed
 * service started the way the system starts it, and the texts a screen shows.
 */
public final class DriverFeed {

    private DriverFeed() {
    }

    /** Signs the driver in as the app's user, in an app as fresh as a new process's. */
    public static SignedInDriver signIn(String phone) {
        freshProcess();
        return SignedInDriver.signIn(phone);
    }

    /** The intent of the screen of this class that the app started last, from any of its contexts. */
    public static Intent started(Class<?> screen) {
        Application app = ApplicationProvider.getApplicationContext();
        Intent found = null;
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                found = i;
            }
        }
        return found;
    }

    /**
     * On a phone each test would run in a new app process. In this JVM the app's static
     * singletons outlive a test and would keep the preferences of the test that first loaded
     * them, so they are pointed at this test's application: the static PreferenceStore of
     * PassengerUtils and ApiHelper get this test's preferences, NotificationHelper is built anew.
     */
    static void freshProcess() {
        try {
            app.common.PreferenceStore current = new app.common.PreferenceStore(ApplicationProvider.getApplicationContext());
            for (Class<?> owner : new Class<?>[]{kz.valtavan.aparupassenger.utils.PassengerUtils.class, kz.valtavan.aparupassenger.utils.ApiHelper.class}) {
                for (java.lang.reflect.Field f : owner.getDeclaredFields()) {
                    if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == app.common.PreferenceStore.class) {
                        f.setAccessible(true);
                        Object stale = f.get(null);
                        for (String name : new String[]{"preferences", "editor"}) {
                            java.lang.reflect.Field inner = app.common.PreferenceStore.class.getDeclaredField(name);
                            inner.setAccessible(true);
                            inner.set(stale, inner.get(current));
                        }
                    }
                }
            }
            java.lang.reflect.Field helper = kz.valtavan.aparupassenger.utils.NotificationHelper.class.getDeclaredField("instance");
            helper.setAccessible(true);
            helper.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A passenger's new order from one point to another, sent as the passenger app sends it
     * (ApiClient's /App/CreateTaxiOrder form; the price only for an auction); returns its id.
     */
    public static int passengerOrder(String passengerPhone, String from, double fromLat, double fromLng,
                                     String to, double toLat, double toLng, double fee, boolean auction) {
        SignedInDriver passenger = SignedInDriver.account(passengerPhone);
        String form = "ordertype=1&autotype=1&autoclass=1&details=&isauction=" + auction
                + "&fromplace=" + StandIn.enc(from) + "&str_waypoints=&toplace=" + StandIn.enc(to) + "&payment_method=cash"
                + "&wp_ll[0].latitude=" + toLat + "&wp_ll[0].longitude=" + toLng + "&wp_str[0]=" + StandIn.enc(to)
                + "&markup=0&type_order=" + (auction ? "order_w_offers_k&preferfee=" + fee : "order_wout_offers_k")
                + "&cc_cashless=false&rate_visible=true&device_id=robolectric&trf=day"
                + "&latitude=" + fromLat + "&longitude=" + fromLng + "&passengers=1&meetingdatetime=&confirm_new_order=yes";
        com.google.gson.JsonObject answer = JsonParser.parseString(post(passenger, "/App/CreateTaxiOrder", form)).getAsJsonObject();
        if (!"SUCCESS".equals(answer.get("code").getAsString())) {
            throw new AssertionError("the order was not created: " + answer);
        }
        return Integer.parseInt(answer.get("text").getAsString());
    }

    /** What the passenger's app polls about its order (/App/AuctionFeed): the drivers' offers among it. */
    public static String passengerFeed(String passengerPhone, int orderId) {
        return postJson(SignedInDriver.account(passengerPhone), "/App/AuctionFeed",
                "{\"orderID\":" + orderId + ",\"orderLogID\":0,\"statusID\":-1,\"aucsID\":[]}");
    }

    /** The passenger cancels the order (/App/DeleteOrder), as the passenger app does. */
    public static String passengerCancels(String passengerPhone, int orderId) {
        return post(SignedInDriver.account(passengerPhone), "/App/DeleteOrder", "id=" + orderId + "&osid=8&reason=" + StandIn.enc("Plans changed"));
    }

    /** The passenger chooses a driver's offer (/App/AuctionAccept with the offer's auction id). */
    public static String passengerChooses(String passengerPhone, int auctionId) {
        return post(SignedInDriver.account(passengerPhone), "/App/AuctionAccept", "id=" + auctionId);
    }

    /** The FeedModel JSON of this order as the driver's feed poll (/App/FeedUpdate) sends it. */
    public static String feedModel(SignedInDriver driver, int orderId) {
        String body = post(driver, "/App/FeedUpdate", "sa=f");
        for (JsonElement segment : JsonParser.parseString(body).getAsJsonArray()) {
            if (segment.getAsJsonObject().get("c").getAsInt() == 0) {
                JsonArray orders = JsonParser.parseString(segment.getAsJsonObject().get("v").getAsString()).getAsJsonArray();
                for (JsonElement order : orders) {
                    if (order.getAsJsonObject().get("taxiorderid").getAsInt() == orderId) {
                        return order.toString();
                    }
                }
            }
        }
        throw new AssertionError("order " + orderId + " is not in the feed: " + body);
    }

    /**
     * The intent that the feed of the driver's main screen opens the order with when its row is
     * tapped (DriverFeedFragment.openOrder); the feed service that the app asked for runs.
     */
    public static Intent orderIntent(SignedInDriver driver, int orderId) {
        startIfRequested();
        ListView list = driver.main.findViewById(R.id.listView);
        View[] row = {null};
        // the clock moves on as on a phone: the feed refreshes its list at most once a second
        awaitPolls("the order in the feed", 1, () -> (row[0] = shownRow(list, orderId)) != null);
        row[0].findViewById(R.id.drag_item).performClick();
        Intent opened = started(DriverInfoOrderFirstActivity.class);
        assertNotNull("a tap opens the order", opened);
        return opened;
    }

    /** The feed's row of this order, or -1 (other passengers' open orders may be in the feed too). */
    public static int rowOf(ListView list, int orderId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof FeedModel && ((FeedModel) item).getTaxiorderid() == orderId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The feed's row of this order as the list shows it, scrolled to; null while the feed lacks it.
     * A poll's answer may rebuild the list whenever the looper runs, so the row is taken from the rows
     * laid out now, not from a position found at an earlier look.
     */
    public static View shownRow(ListView list, int orderId) {
        int row = rowOf(list, orderId);
        if (row < 0) {
            return null;
        }
        list.setSelection(row);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            int position = list.getFirstVisiblePosition() + i;
            Object item = position < list.getAdapter().getCount() ? list.getAdapter().getItem(position) : null;
            if (item instanceof FeedModel && ((FeedModel) item).getTaxiorderid() == orderId) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * The driver turns precise range on in the feed settings, opened from the profile, and confirms;
     * returns the settings once the city's route archive is downloaded and unpacked.
     */
    public static FeedSettingsActivity turnOnPreciseRange(SignedInDriver driver) {
        FeedSettingsActivity settings = SignedInUser.open(SignedInUser.profile(driver.main), R.id.feedModeLayout, FeedSettingsActivity.class);
        CompoundButton precise = settings.findViewById(R.id.precRangeModeSwitch);
        precise.setChecked(false);
        precise.setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        StandIn.await("the city's route archive unpacked", new File(settings.getFilesDir(), "gh-1/maps/properties")::exists);
        return settings;
    }

    /** Taps the order screen's send button; a driver who hasn't yet accepted the public offer that it then shows accepts it. */
    public static void send(Activity order) {
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        order.findViewById(R.id.more).performClick();
        android.app.Dialog offer = ShadowDialog.getLatestDialog();
        if (offer != before && offer.isShowing() && offer.findViewById(R.id.more2) != null) {
            offer.findViewById(R.id.more2).performClick();
        }
    }

    private static final java.util.List<ServiceController<DriverFeedService>> SERVICES = new java.util.ArrayList<>();

    /** Starts the feed service the app asked the system to start (ServiceLauncher.startDriverFeed). */
    public static ServiceController<DriverFeedService> startRequestedFeedService() {
        ServiceController<DriverFeedService> service = startIfRequested();
        if (service == null) {
            throw new AssertionError("the app did not start DriverFeedService");
        }
        return service;
    }

    /** Starts the feed service if the app has asked the system for it since the last start; null if not. */
    private static ServiceController<DriverFeedService> startIfRequested() {
        Application app = ApplicationProvider.getApplicationContext();
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            if (started.getComponent() != null && DriverFeedService.class.getName().equals(started.getComponent().getClassName())) {
                return startFeedService(started);
            }
        }
        return null;
    }

    /** Starts the driver's feed service as the system does for ServiceLauncher.startDriverFeed. */
    public static ServiceController<DriverFeedService> startFeedService(Intent intent) {
        ServiceController<DriverFeedService> service = Robolectric.buildService(DriverFeedService.class, intent).create().startCommand(0, 1);
        SERVICES.add(service);
        return service;
    }

    /** Stops the feed services a test started (their polls and hub connection end, as when the app stops them). */
    public static void stopFeedServices() {
        for (ServiceController<DriverFeedService> service : SERVICES) {
            service.destroy();
        }
        SERVICES.clear();
    }

    /** The texts a user sees in the view tree, one per line. */
    public static String shownTexts(View view) {
        return StandIn.shown(view);
    }

    public static String post(SignedInDriver driver, String path, String form) {
        return send(driver, path, "application/x-www-form-urlencoded", form);
    }

    static String postJson(SignedInDriver driver, String path, String json) {
        return send(driver, path, "application/json; charset=utf-8", json);
    }

    private static String send(SignedInDriver driver, String path, String type, String form) {
        return StandIn.read(StandIn.request(driver.sessionCookie + "; " + driver.formCookie, path, type, form));
    }

    /** Lets the app's delayed work of the next seconds run (the service's next polls), as time passes on a phone. */
    public static void passSeconds(int seconds) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
    }

    /**
     * Waits for what a poll of the app's (the feed service's) brings: at each look the clock moves on
     * by the poll's period, as time passes on a phone, so that a poll sent before the change reached
     * the server, or one that failed, is followed by the next.
     */
    public static void awaitPolls(String what, int seconds, java.util.function.BooleanSupplier condition) {
        StandIn.await(what, () -> {
            passSeconds(seconds);
            return condition.getAsBoolean();
        });
    }

    /** The texts the dialog shown last shows. */
    public static String latestDialogTexts() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("a dialog is shown", dialog);
        return shownTexts(dialog.getWindow().getDecorView());
    }

    /** Accepts an order for the driver over HTTP, as the app's take does; returns the answer. */
    public static String take(SignedInDriver driver, int orderId) {
        return post(driver, "/App/FeedAcceptOrder", "id=" + orderId + "&z=0");
    }

    /** The driver's taken orders as /App/FeedOrders sends them. */
    public static String takenOrders(SignedInDriver driver) {
        return post(driver, "/App/FeedOrders", "");
    }
}
