package kz.valtavan.aparupassenger.quanetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import app.common.PreferenceStore;
import app.common.QuanetroBridge;
import app.quanetro.SydaZoFragment;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.driver.DriverFeed;
import kz.valtavan.aparupassenger.driver.SignedInDriver;
import kz.valtavan.aparupassenger.services.QuanetroService;
import kz.valtavan.aparupassenger.settings.profile.FeedSettingsActivity;
import kz.valtavan.aparupassenger.tracking.QuanetroSecondaryFragmentTest;
import server.FeedRoutes;

/**
 * Near the end of a ride another passenger's open order close by is offered. The distances
 * are road distances on the city's route archive that precise range downloads: the stand-in's
 * street grid around Almaty's centre (43.2389, 76.8897), streets 0.002 degrees apart.
 */
@RunWith(RobolectricTestRunner.class)
public class SydaZoFragmentTest {

    private static final double LAT = 43.2389;
    private static final double LNG = 76.8897;
    private static final double STREET = 0.002;

    private ServiceController<QuanetroService> meter;
    private ShadowLocationManager gps;
    private Activity card;

    @After
    public void stopTheServices() {
        DriverFeed.stopFeedServices();
        if (meter != null) {
            meter.get().stopTimer();
            meter.destroy();
        }
        QuanetroBridge.syncClock(true);
    }

    /**
     * A driver in Almaty with money on the balance turns precise range (the city's archive is
     * downloaded) and offers during the taximeter on in the feed settings; the feed service and
     * the taximeter service run, and the GPS is on.
     */
    private SignedInDriver driverWithOffersOn(String phone) {
        SignedInDriver driver = DriverFeed.signIn(phone);
        SignedInDriver.office().credit(phone, 1000, "Top-up");
        FeedSettingsActivity settings = DriverFeed.turnOnPreciseRange(driver);
        ((CompoundButton) settings.findViewById(R.id.sydaZoInQuanetroSwitch)).setChecked(true);

        gps = QuanetroSecondaryFragmentTest.gps();
        meter = QuanetroSecondaryFragmentTest.runTaximeterService();
        DriverFeed.startRequestedFeedService();
        return driver;
    }

    /** A GPS fix at the crossing this many streets north and east of the centre. */
    private void fix(int north, int east) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(LAT + north * STREET);
        l.setLongitude(LNG + east * STREET);
        l.setAccuracy(8f);
        l.setSpeed(8f);
        l.setTime(QuanetroBridge.getElapsedTime());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        gps.simulateLocation(l);
    }

    private static int order(String passenger, String from, int fromNorth, int fromEast, String to, int toNorth, int toEast) {
        return DriverFeed.passengerOrder(passenger, from, LAT + fromNorth * STREET, LNG + fromEast * STREET,
                to, LAT + toNorth * STREET, LNG + toEast * STREET, 1500, false);
    }

    /** Waits until the feed the feed service stored holds the order from this address. */
    private static void inTheFeed(String from) {
        PreferenceStore prefs = new PreferenceStore(ApplicationProvider.getApplicationContext());
        DriverFeed.awaitPolls("the open order in the feed", 4, () -> prefs.getNewFeeds() != null && prefs.getNewFeeds().contains(from));
    }

    /**
     * The driver at the passenger's crossing takes the order, starts the ride from its card, waits
     * the given minutes and drives along the street to its end, a crossing a minute; returns the
     * offer the ride screen opens near the end.
     */
    private SydaZoFragment rideOffers(SignedInDriver driver, int orderId, String from, String to,
                                      int fromNorth, int fromEast, int toNorth, int toEast, int waiting) {
        DriverFeed.passSeconds(60);
        fix(fromNorth, fromEast);
        card = DriverInfoOrderSecondActivityTest.take(driver, orderId, from, to);
        card.findViewById(R.id.secondButton).performClick();
        AppCompatActivity ride = Robolectric.buildActivity(DriverInfoOrderSecondActivity.class,
                DriverFeed.started(DriverInfoOrderSecondActivity.class)).setup().get();
        StandIn.await("the meter running", () -> QuanetroBridge.getCurrentState().running);
        SydaZoFragment offer = null;
        for (int north = fromNorth, east = fromEast, minute = 0; minute < waiting + 6 && offer == null; minute++) {
            if (minute >= waiting) {
                north += Integer.signum(toNorth - north);
                east += Integer.signum(toEast - east);
            }
            DriverFeed.passSeconds(60);
            fix(north, east);
            shadowOf(Looper.getMainLooper()).idle();
            offer = (SydaZoFragment) ride.getSupportFragmentManager().findFragmentByTag("sydazo");
        }
        assertNotNull("an order is offered near the end", offer);
        assertNotNull("the offer is shown", offer.getView());
        return offer;
    }

    private static String shown(SydaZoFragment offer, int id) {
        return ((TextView) offer.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void theDriverAcceptsTheOpenOrderOfferedNearTheEndOfTheRide() {
        SignedInDriver driver = driverWithOffersOn("+77015550153");
        int rideOrder = order("+77015550253", "South street 2 west 7", -2, -7, "North street 2 west 7", 2, -7);
        // one street further north and one west of the ride's end
        int next = order("+77015550254", "North street 3 west 8", 3, -8, "South street 9 east 9", -9, 9);
        inTheFeed("North street 3 west 8");
        SydaZoFragment offer = rideOffers(driver, rideOrder, "South street 2 west 7", "North street 2 west 7", -2, -7, 2, -7, 0);
        assertEquals("North street 3 west 8", shown(offer, R.id.adressFromTextViewOOP));
        assertEquals("South street 9 east 9", shown(offer, R.id.adressToTextViewOOP));
        // 222 m north and 162 m west along the streets
        assertTrue(shown(offer, R.id.fromPointTextView), shown(offer, R.id.fromPointTextView).contains("384"));

        offer.getView().findViewById(R.id.acceptButtonOOP).performClick();
        StandIn.await("the offered order is taken", () -> FeedRoutes.status(StandIn.server(), next).startsWith("taken by"));
    }

    @Test
    public void anOfferTurnedDownIsNotOfferedInTheNextRide() {
        SignedInDriver driver = driverWithOffersOn("+77015550156");
        int first = order("+77015550256", "South street 4 west 4", -4, -4, "South street 8 west 4", -8, -4);
        order("+77015550257", "South street 9 west 5", -9, -5, "South street 9 east 9", -9, 9);
        order("+77015550258", "South street 9 west 6", -9, -6, "South street 9 east 9", -9, 9);
        inTheFeed("South street 9 west 5");
        inTheFeed("South street 9 west 6");
        SydaZoFragment offer = rideOffers(driver, first, "South street 4 west 4", "South street 8 west 4", -4, -4, -8, -4, 0);
        String turnedDown = shown(offer, R.id.adressFromTextViewOOP);
        offer.getView().findViewById(R.id.rejectButtonOOP).performClick();
        card.findViewById(R.id.thirdButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        StandIn.await("the first ride is done", () -> FeedRoutes.status(StandIn.server(), first).startsWith("done"));

        // the next ride ends near both open orders as well: the other one is offered. The meter's
        // clock follows the wall clock, which the test's minutes leave behind, so the next ride's
        // meter takes fixes only once its clock has passed the last fix of the first: the driver
        // waits a quarter of an hour for this passenger.
        int second = order("+77015550259", "South street 4 west 6", -4, -6, "South street 8 west 6", -8, -6);
        offer = rideOffers(driver, second, "South street 4 west 6", "South street 8 west 6", -4, -6, -8, -6, 15);
        String offered = shown(offer, R.id.adressFromTextViewOOP);
        assertTrue(offered, offered.startsWith("South street 9 west "));
        assertNotEquals(turnedDown, offered);
    }
}
