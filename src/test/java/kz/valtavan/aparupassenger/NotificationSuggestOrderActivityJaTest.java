package kz.valtavan.aparupassenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.common.PreferenceStore;
import kz.valtavan.aparupassenger.driver.DriverFeed;
import kz.valtavan.aparupassenger.driver.SignedInDriver;
import kz.valtavan.aparupassenger.quanetro.DriverInfoOrderSecondActivity;
import kz.valtavan.aparupassenger.services.DriverFeedService;
import server.FeedRoutes;
import server.StandInServer;

/** An order the server distributes to one driver is offered full screen with a countdown. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSuggestOrderActivityJaTest {

    /**
     * The driver signs in; the feed service the main screen starts stores its first feed (the open
     * orders), from its first poll or, if that one fails, from the next, as time passes.
     */
    private static void signIn(String driverPhone) {
        DriverFeed.signIn(driverPhone);
        DriverFeed.startRequestedFeedService();
        PreferenceStore prefs = new PreferenceStore(ApplicationProvider.getApplicationContext());
        DriverFeed.awaitPolls("the first feed", 1, () -> prefs.getNewFeeds() != null);
    }

    /**
     * The feed service gets the offer in its poll and opens the offer screen, as on a phone. The
     * clock moves on while the screen is awaited: a poll already on its way may have left before
     * the offer, and then the next one brings it.
     */
    private static Activity offerScreen(String driverPhone, int orderId, int seconds) {
        FeedRoutes.offerTo(StandIn.server(), orderId, driverPhone, seconds);
        Intent[] opened = new Intent[1];
        DriverFeed.awaitPolls("the offer screen", 4, () -> (opened[0] = DriverFeed.started(NotificationSuggestOrderActivityJa.class)) != null);
        return Robolectric.buildActivity(NotificationSuggestOrderActivityJa.class, opened[0]).setup().get();
    }

    public static int order(String passenger) {
        return DriverFeed.passengerOrder(passenger,
                "Zheltoksan street 115", 43.2520, 76.9350, "Mega Park", 43.2630, 76.9290, 1200, false);
    }

    @After
    public void stopTheFeedService() {
        DriverFeed.stopFeedServices();
    }

    @Test
    public void driverTakesTheOfferedOrderWithinTheCountdown() {
        StandInServer server = StandIn.server();
        int orderId = order("+77015550261");
        signIn("+77015550161");
        Activity offer = offerScreen("+77015550161", orderId, 30);

        StandIn.await("the countdown", () -> DriverFeed.shownTexts(offer.getWindow().getDecorView()).contains("29")
                || DriverFeed.shownTexts(offer.getWindow().getDecorView()).contains("30"));
        String shown = DriverFeed.shownTexts(offer.getWindow().getDecorView());
        System.out.println("Offer screen:\n" + shown);
        assertTrue(shown, shown.contains("An order for you"));
        assertTrue(shown, shown.contains("Zheltoksan street 115"));

        offer.findViewById(R.id.takeSuggest).performClick();
        assertTrue(offer.isFinishing());
        Application app = ApplicationProvider.getApplicationContext();
        StandIn.await("the taken order opens", () -> DriverFeed.started(DriverInfoOrderSecondActivity.class) != null);
        assertEquals("taken by 77015550161", FeedRoutes.status(server, orderId));
    }

    @Test
    public void anOfferLetGoOrTimedOutGoesBackToTheFeed() {
        StandInServer server = StandIn.server();
        int letGo = order("+77015550262");
        signIn("+77015550162");
        Activity offer = offerScreen("+77015550162", letGo, 30);
        offer.findViewById(R.id.reject).performClick();
        assertTrue(offer.isFinishing());
        StandIn.await("the offer is let go", () -> !FeedRoutes.isOffered(server, letGo));
        assertEquals("open", FeedRoutes.status(server, letGo));

        int timedOut = order("+77015550263");
        Activity late = offerScreen("+77015550162", timedOut, 2);
        assertFalse(late.isFinishing());
        StandIn.await("the countdown ends", late::isFinishing);
        assertFalse(FeedRoutes.isOffered(server, timedOut));
    }
}
