package kz.valtavan.aparupassenger.passenger.calltaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.model.SearchAddressModel2;
import kz.valtavan.aparupassenger.services.PassengerFeedService;
import kz.valtavan.aparupassenger.settings.SignedInUser;
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;
import kz.valtavan.aparupassenger.slidingmenu.MainActivityTest;
import server.PassengerRoutes;

/**
 * A passenger's ride made over the stand-in's HTTP as the two apps make it on other phones: the
 * passenger orders from Abay Avenue 10 to Dostyk Avenue 5 (CreateTaxiOrder), a driver bids (the
 * driver app's FeedAcceptOrder), the passenger chooses the bid (AuctionAccept), the driver ends the
 * ride. The passenger signs in to this app afterwards; its order screen opens at the pick-up as the
 * device's position.
 */
public final class Ride {
    public static final double FROM_LAT = 43.2410;
    public static final double FROM_LNG = 76.9460;
    public static final double TO_LAT = 43.2580;
    public static final double TO_LNG = 76.9560;

    public final SignedInUser passenger;
    public final SignedInUser driver;
    public final int orderId;
    public int auctionId;
    public final double fee;

    private Ride(SignedInUser passenger, SignedInUser driver, int orderId, double fee) {
        this.passenger = passenger;
        this.driver = driver;
        this.orderId = orderId;
        this.fee = fee;
    }

    /** The driver and the passenger sign in on their phones; the passenger orders. */
    public static Ride ordered(String passengerPhone, String driverPhone, double fee) {
        SignedInUser driver = SignedInUser.account(driverPhone);
        SignedInUser passenger = SignedInUser.account(passengerPhone);
        JsonObject created = json(passenger.post("/App/CreateTaxiOrder", "ordertype=1&autotype=1&autoclass=1&isauction=true"
                + "&fromplace=Abay+Avenue+10&toplace=Dostyk+Avenue+5&payment_method=cash"
                + "&latitude=" + FROM_LAT + "&longitude=" + FROM_LNG
                + "&wp_ll[0].latitude=" + TO_LAT + "&wp_ll[0].longitude=" + TO_LNG + "&wp_str[0]=Dostyk+Avenue+5&confirm_new_order=no"));
        assertTrue(created.toString(), created.get("code").getAsString().equals("SUCCESS"));
        return new Ride(passenger, driver, Integer.parseInt(created.get("text").getAsString()), fee);
    }

    /** The driver offers the ride for the fee, as the driver's order screen does. */
    public Ride bid() {
        JsonObject bid = json(driver.post("/App/FeedAcceptOrder", "id=" + orderId + "&fee=" + fee + "&latitude=43.25&longitude=76.94"));
        assertTrue(bid.toString(), bid.get("code").getAsString().equals("SUCCESS"));
        auctionId = Integer.parseInt(bid.get("value").getAsString());
        return this;
    }

    /** The passenger chooses the driver's offer. */
    public Ride accepted() {
        JsonObject accepted = json(passenger.post("/App/AuctionAccept", "id=" + auctionId));
        assertTrue(accepted.toString(), accepted.get("code").getAsString().equals("SUCCESS"));
        return this;
    }

    /** The driver drives the route and ends the ride. */
    public Ride finished() {
        PassengerRoutes.finishRide(StandIn.server(), orderId, FROM_LAT, FROM_LNG, 43.2500, 76.9500, TO_LAT, TO_LNG);
        return this;
    }

    /** A whole ride, done. */
    public static Ride done(String passengerPhone, String driverPhone, double fee) {
        return ordered(passengerPhone, driverPhone, fee).bid().accepted().finished();
    }

    public String status() {
        return PassengerRoutes.status(StandIn.server(), orderId);
    }

    /**
     * The passenger signs in to the app, location allowed and the device's last GPS fix at the
     * pick-up; returns the main screen the app opens, with the order screen. Robolectric keeps a
     * LocationManager's state per context, where a device has one position: the fix goes to the
     * app's, and reaches the screen's as the GPS reports it.
     */
    static ActivityController<MainActivity> orderScreen(String passengerPhone) {
        Application app = ApplicationProvider.getApplicationContext();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(FROM_LAT);
        fix.setLongitude(FROM_LNG);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        ActivityController<MainActivity> screen = MainActivityTest.started(passengerPhone.substring(2), false);
        MainActivity main = screen.get();
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        StandIn.await("the order screen", () -> main.getSupportFragmentManager().findFragmentByTag(CallTaxiFragment.class.getName()) != null);
        return screen;
    }

    /**
     * Taps the order screen's address field, types into the address search it opens and picks the
     * address from the list, as the system runs the two screens: the order screen pauses and stops
     * while the search shows, then restarts, gets the search's result and resumes.
     */
    static void pickAddress(ActivityController<MainActivity> screen, int field, String typed, String address) {
        MainActivity main = screen.get();
        main.getSupportFragmentManager().findFragmentByTag(CallTaxiFragment.class.getName()).getView().findViewById(field).performClick();
        ShadowActivity.IntentForResult search = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AddressListActivity.class.getName(), search.intent.getComponent().getClassName());
        screen.pause();
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, search.intent).setup().get();
        screen.stop();
        ListView addresses = list.findViewById(R.id.addressListView);
        ((EditText) list.findViewById(R.id.addressEditText)).setText(typed);
        StandIn.await("the search", () -> addresses.getAdapter() != null && addresses.getAdapter().getCount() == 1
                && address.equals(((SearchAddressModel2) addresses.getAdapter().getItem(0)).getAddr()));
        addresses.performItemClick(addresses.getAdapter().getView(0, null, addresses), 0, 0);
        screen.restart();
        shadowOf(main).receiveResult(search.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        screen.resume();
    }

    /** Taps the orange order card, which the screen shows. */
    static void tapOrder(View root) {
        View card = root.findViewById(R.id.callButtonBg);
        assertTrue("the order card is shown", card.isShown());
        card.performClick();
    }

    /**
     * The first order's card asks the payment method first: the choice slides in (600 ms) over the
     * screen, the passenger closes it (cash stays chosen) and taps the card again.
     */
    static void paymentChoiceThenOrder(View root) {
        tapOrder(root);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue("the payment choice is shown", root.findViewById(R.id.paymentVariantsLayout).isShown());
        root.findViewById(R.id.closePaymentLayout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        tapOrder(root);
    }

    /** The system side of the passenger feed: the service the app binds (and starts). */
    public static ServiceController<PassengerFeedService> feedService() {
        Application app = ApplicationProvider.getApplicationContext();
        ServiceController<PassengerFeedService> feed = Robolectric.buildService(PassengerFeedService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PassengerFeedService.class), feed.get().onBind(null));
        return feed;
    }

    static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }
}
