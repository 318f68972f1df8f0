/*
 * Robolectric tests of DriverInfoOrderSecondActivity, the card of an order a driver has taken.
 * Each test places a passenger order through order(), then gets a live card through takeOrder()
 * and take(): sign in, start the feed service, take the order on DriverInfoOrderFirstActivity,
 * wait for the feed service's "update" broadcast, and build the card from the intent the first
 * screen started. The tests then click the card's buttons and dialogs and check the result through
 * the server's routes and the passenger's feed. The ride test also keeps the taximeter service it
 * creates in a field, so the @After method can stop it.
 */
package kz.valtavan.aparupassenger.quanetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import app.common.QuanetroBridge;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.driver.DriverFeed;
import kz.valtavan.aparupassenger.driver.DriverInfoOrderFirstActivity;
import kz.valtavan.aparupassenger.driver.SignedInDriver;
import kz.valtavan.aparupassenger.services.LocationTrackingService;
import kz.valtavan.aparupassenger.services.QuanetroService;
import server.FeedRoutes;
import server.TaxiRoutes;

/** The driver works the order taken from the feed on its card: start, the taximeter, done, rate the passenger, or cancel with a reason. */
@RunWith(RobolectricTestRunner.class)
public class DriverInfoOrderSecondActivityTest {

    /**
     * Set only by the ride test, so in the other tests it stays null and the teardown skips it.
     */
    private ServiceController<QuanetroService> meter;

    @After
    public void stopTheServices() {
        // Runs after every test, including one that fails halfway, so the next test starts without
        // feed services left running.
        DriverFeed.stopFeedServices();
        if (meter != null) {
            meter.get().stopTimer();
            meter.destroy();
        }
        QuanetroBridge.syncClock(true);
    }

    /** The driver, signed in with the feed service running as in driver mode, takes the order; returns its card. */
    static Activity takeOrder(String driverPhone, int orderId) {
        // The route passed below matches the one order() uses, so takeOrder() only suits orders
        // placed through order().
        SignedInDriver driver = DriverFeed.signIn(driverPhone);
        DriverFeed.startRequestedFeedService();
        return take(driver, orderId, "Satpaev street 30", "Airport");
    }

    /**
     * The driver takes the passenger's order on the new-order screen; the running feed service hears of it before
     * the card opens. Returns the card, once it shows the order's first and last point.
     */
    static Activity take(SignedInDriver driver, int orderId, String from, String to) {
        Activity first = Robolectric.buildActivity(DriverInfoOrderFirstActivity.class, DriverFeed.orderIntent(driver, orderId)).setup().get();
        // One-element array, because the anonymous receiver cannot assign a captured local; with
        // |= it stays true once any "update" broadcast has arrived.
        boolean[] updateSent = {false};
        // Registered before send() below, so a broadcast sent as soon as the order is taken is not
        // missed.
        LocalBroadcastManager.getInstance(first).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateSent[0] |= "update".equals(intent.getStringExtra("type"));
            }
        }, new IntentFilter("DRIVER_INFO_SECOND_ACTIVITY"));
        DriverFeed.send(first);
        // The first screen finishes once the take goes through, and only then is the started card
        // intent looked up.
        StandIn.await("the taken order opens", first::isFinishing);
        Intent next = DriverFeed.started(DriverInfoOrderSecondActivity.class);
        // Null here means the first screen finished without opening the card.
        assertNotNull("the taken order opens", next);
        // 4 is the wait between feed polls in seconds, the same value the feed service tests use
        // for their polls.
        DriverFeed.awaitPolls("the feed service's update of the taken order", 4, () -> updateSent[0]);
        // The card is built only after the update broadcast, and from the started intent, so it
        // gets the extras the first screen put on it.
        Activity screen = Robolectric.buildActivity(DriverInfoOrderSecondActivity.class, next).setup().get();
        TextView shownFrom = screen.findViewById(R.id.fromTextView);
        // The route text arrives asynchronously, so "from" is polled; "to" is then checked once,
        // on the assumption that it is filled together with "from".
        StandIn.await("the card shows the route", () -> from.equals(shownFrom.getText().toString()));
        assertEquals(to, ((TextView) screen.findViewById(R.id.toTextView)).getText().toString());
        return screen;
    }

    static int order(String passenger) {
        // The false flag makes this an order without an auction, unlike the auction order in the
        // feed service test, which passes true; 2500 is its price.
        return DriverFeed.passengerOrder(passenger, "Satpaev street 30", 43.2360, 76.9300, "Airport", 43.3521, 77.0405, 2500, false);
    }

    @Test
    public void driverStartsAndFinishesTheRideAndThePassengerSeesItDone() {
        // Each test uses its own passenger and driver numbers, so their orders and accounts do not
        // mix on the server.
        int orderId = order("+77015550251");
        Activity screen = takeOrder("+77015550151", orderId);
        Application app = ApplicationProvider.getApplicationContext();
        boolean tracking = false;
        // Drains every service started so far. The order does not matter: any started
        // LocationTrackingService counts.
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            tracking |= LocationTrackingService.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue("the card tracks the driver's position", tracking);

        // at the passenger: the driver starts, and the taximeter screen of this order opens
        screen.findViewById(R.id.secondButton).performClick();
        Intent ride = DriverFeed.started(DriverInfoOrderSecondActivity.class);
        // This extra marks the intent as the ride (taximeter) form of the same activity rather
        // than the plain card.
        assertTrue(ride.getBooleanExtra("isPressButtonGo", false));
        // Created before the ride screen, and registered for bindService below, so that the
        // screen's bind to QuanetroService receives this service's binder.
        meter = Robolectric.buildService(QuanetroService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, QuanetroService.class), meter.get().onBind(new Intent()));
        Activity rideScreen = Robolectric.buildActivity(DriverInfoOrderSecondActivity.class, ride).setup().get();
        // meterState is null until the server hears of the meter; its "start" entry then comes
        // back as the string "true".
        StandIn.await("the server hears the ride start", () -> TaxiRoutes.meterState(StandIn.server(), orderId) != null);
        assertEquals("true", TaxiRoutes.meterState(StandIn.server(), orderId).get("start"));
        assertTrue(StandIn.shown(rideScreen.getWindow().getDecorView()).contains("+77015550251"));
        // the meter page shows the fare the running meter computes for this order: the Almaty minimum at the start
        TextView fare = rideScreen.findViewById(R.id.totalPriceTextView);
        // The shown fare is 400 rather than the order's 2500, because the screen shows what the
        // running meter computes.
        StandIn.await("the fare on the meter page", () -> "400".equals(fare.getText().toString()));

        // The finish goes through the original card, not the ride screen, and needs its
        // confirmation dialog's ok.
        screen.findViewById(R.id.thirdButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        StandIn.await("the order is done", () -> FeedRoutes.status(StandIn.server(), orderId).startsWith("done"));
        StandIn.await("the order screen closes", screen::isFinishing);
        // The passenger's feed for this order must carry "RatesOrder2" after the finish.
        assertTrue(DriverFeed.passengerFeed("+77015550251", orderId).contains("RatesOrder2"));
    }

    @Test
    public void driverLikesThePassenger() {
        int orderId = order("+77015550255");
        takeOrder("+77015550155", orderId).findViewById(R.id.likeButton).performClick();
        StandIn.await("the server takes the like", () -> TaxiRoutes.passengerScore(StandIn.server(), orderId) != null);
        // A like is stored on the server as a passenger score of 1.
        assertEquals(1, (int) TaxiRoutes.passengerScore(StandIn.server(), orderId));
    }

    @Test
    public void driverReportsInWordsThatThePassengerDidNotPay() {
        int orderId = order("+77015550265");
        Activity screen = takeOrder("+77015550157", orderId);
        ((Toolbar) screen.findViewById(R.id.toolbar_driver2)).getMenu().performIdentifierAction(R.id.payCompMenu, 0);
        // The latest dialog is the report opened by the payCompMenu item.
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.editText)).setText("Left at the airport without paying");
        report.findViewById(R.id.sendButton).performClick();
        // Only the dialog's closing is checked; the server is not queried for the report.
        assertFalse(report.isShowing());
    }

    @Test
    public void driverCancelsWithAReasonAndThePassengerSeesIt() {
        int orderId = order("+77015550252");
        Activity screen = takeOrder("+77015550152", orderId);

        // the card's report button opens the reasons: the driver picks "Other" and describes it
        View report = screen.findViewById(R.id.invalid_address);
        assertTrue(report.isShown());
        report.performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        ListView list = reasons.findViewById(R.id.listView);
        // The adapter may be set after the dialog shows, so both its presence and its count of
        // three reasons are awaited.
        StandIn.await("the reasons", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Index 2 is the third reason, "Other". The click goes to the radio button of the row view
        // that the adapter builds for it.
        list.getAdapter().getView(2, null, list).findViewById(R.id.radioButton).performClick();
        reasons.findViewById(R.id.ok).performClick();
        // Pressing ok replaced the reasons dialog with the details dialog.
        Dialog details = ShadowDialog.getLatestDialog();
        ((EditText) details.findViewById(R.id.errorEditText)).setText("The barrier is closed");
        details.findViewById(R.id.ok).performClick();

        // The identity check makes sure a newer dialog has replaced details before its cancel view
        // is looked for.
        StandIn.await("the complaint is taken", () -> ShadowDialog.getLatestDialog() != details
                && ShadowDialog.getLatestDialog().findViewById(R.id.cancel) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        StandIn.await("the order is cancelled", () -> FeedRoutes.status(StandIn.server(), orderId).startsWith("cancelled"));
        StandIn.await("the order screen closes", screen::isFinishing);
        // The driver's own words reach the passenger's feed for the cancelled order.
        assertTrue(DriverFeed.passengerFeed("+77015550252", orderId).contains("The barrier is closed"));
    }
}
