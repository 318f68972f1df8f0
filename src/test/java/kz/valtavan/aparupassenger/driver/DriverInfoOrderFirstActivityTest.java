/*
 * Each test signs a driver in on fresh app state and has a passenger create an order over HTTP. It
 * then builds DriverInfoOrderFirstActivity from the intent a tap on that order's feed row
 * produces, so the screen gets exactly what the feed passes on. Results are checked from three
 * sides: the intent of the next screen, the server's order status via FeedRoutes, and what the
 * driver's PreferenceStore kept.
 */
package kz.valtavan.aparupassenger.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.common.PreferenceStore;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.quanetro.DriverInfoOrderSecondActivity;
import server.FeedRoutes;
import server.StandInServer;

/** A new order opens from the feed; the driver takes it, or bids on an auction order. */
@RunWith(RobolectricTestRunner.class)
public class DriverInfoOrderFirstActivityTest {

    /**
     * Every test uses the same route. fee is the fixed price, or the starting price when auction
     * is true.
     */
    private static int order(String passenger, double fee, boolean auction) {
        return DriverFeed.passengerOrder(passenger,
                "Satpaev street 30", 43.2360, 76.9300, "Airport", 43.3521, 77.0405, fee, auction);
    }

    @Test
    public void driverAcceptsThePublicOfferAndTakesTheOrder() {
        SignedInDriver driver = DriverFeed.signIn("+77015550121");
        int orderId = order("+77015550221", 2500, false);
        // orderIntent starts the requested feed service, advances the clock until the order's row
        // is shown, taps it and returns the intent that opened the screen.
        Activity screen = Robolectric.buildActivity(DriverInfoOrderFirstActivity.class, DriverFeed.orderIntent(driver, orderId)).setup().get();

        String shown = DriverFeed.shownTexts(screen.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Satpaev street 30"));
        assertTrue(shown, shown.contains("Airport"));

        // On the first take the screen shows the public offer dialog, and its more2 button accepts
        // the offer and lets the take go on.
        screen.findViewById(R.id.more).performClick();
        // the first take asks to accept the public offer
        ShadowDialog.getLatestDialog().findViewById(R.id.more2).performClick();

        Application app = ApplicationProvider.getApplicationContext();
        // The take is answered asynchronously, so the next screen is looked up only after this
        // screen finishes.
        StandIn.await("the taken order opens", () -> screen.isFinishing());
        Intent next = DriverFeed.started(DriverInfoOrderSecondActivity.class);
        assertNotNull("the taken order opens", next);
        assertTrue(next.getStringExtra("feedOrder").contains("\"taxiorderid\":" + orderId));
        // The status names the driver's phone without the leading plus: "+77015550121" gives
        // "taken by 77015550121".
        assertEquals("taken by " + driver.phone.substring(1), FeedRoutes.status(StandIn.server(), orderId));
        assertTrue(new PreferenceStore(app).getDriverAcceptedOrder().contains("\"taxiorderid\":" + orderId));
    }

    @Test
    public void driverBidsOnAnAuctionOrderAndThePassengerSeesTheBid() {
        SignedInDriver driver = DriverFeed.signIn("+77015550122");
        int orderId = order("+77015550222", 1000, true);
        Activity screen = Robolectric.buildActivity(DriverInfoOrderFirstActivity.class, DriverFeed.orderIntent(driver, orderId)).setup().get();
        EditText price = screen.findViewById(R.id.auction_price);
        // Only digits are compared, so any formatting the field adds to the price does not matter.
        // The price arrives after the screen loads, hence the wait.
        StandIn.await("the auction price", () -> price.getText().toString().replaceAll("\\D", "").equals("1000"));

        screen.findViewById(R.id.increase_auction).performClick();
        screen.findViewById(R.id.increase_auction).performClick();
        // Two clicks move the price from 1000 to 1400, so each click adds 200.
        assertEquals("1400", price.getText().toString().replaceAll("\\D", ""));
        DriverFeed.send(screen);

        StandIn.await("the bid is sent", () -> screen.isFinishing());
        // the passenger's app sees the offer in its next poll
        String passengerSees = DriverFeed.passengerFeed("+77015550222", orderId);
        assertTrue(passengerSees, passengerSees.contains("1400"));
        // A bid leaves the order open, and the driver's offer is kept as one markup entry in
        // preferences.
        assertEquals("open", FeedRoutes.status(StandIn.server(), orderId));
        assertEquals(1, new PreferenceStore(ApplicationProvider.getApplicationContext()).getDriverMarkupFeedList().size());
    }

    @Test
    public void aBidOutOfRangeAndATakenOrderGetTheScreensMessages() {
        SignedInDriver driver = DriverFeed.signIn("+77015550123");
        StandInServer server = StandIn.server();

        int auctionId = order("+77015550223", 1000, true);
        Activity auction = Robolectric.buildActivity(DriverInfoOrderFirstActivity.class, DriverFeed.orderIntent(driver, auctionId)).setup().get();
        EditText price = auction.findViewById(R.id.auction_price);
        StandIn.await("the auction price", () -> price.getText().toString().replaceAll("\\D", "").equals("1000"));
        // A price this large is refused on the screen itself with a local alert, before any
        // request is sent.
        price.setText("20000000");
        auction.findViewById(R.id.more).performClick();
        assertTrue(DriverFeed.latestDialogTexts().contains(auction.getString(R.string.auction_price_alert)));

        // 900 is below the auction's 1000 start, so the server refuses it with its allowed range
        // and the screen stays open.
        price.setText("900");
        DriverFeed.send(auction);
        StandIn.await("the server's answer", () -> DriverFeed.latestDialogTexts().contains("Offer a price from 1000 to 3000."));
        assertFalse(auction.isFinishing());
        // The passenger's feed must show no offer record, meaning the refused bid never reached
        // the passenger.
        assertFalse(DriverFeed.passengerFeed("+77015550223", auctionId).contains("RecordID\":1,"));

        int takenId = order("+77015550224", 1800, false);
        // The intent is taken before a second driver accepts the order over HTTP, so the screen
        // opens with order data that is already out of date. Its take then gets the server's
        // refusal, and the order stays with the other driver.
        Intent intent = DriverFeed.orderIntent(driver, takenId);
        DriverFeed.take(SignedInDriver.account("+77015550124"), takenId);
        Activity taken = Robolectric.buildActivity(DriverInfoOrderFirstActivity.class, intent).setup().get();
        taken.findViewById(R.id.more).performClick();
        StandIn.await("the server's answer", () -> DriverFeed.latestDialogTexts().contains("This order has already been taken by another driver"));
        assertEquals("taken by 77015550124", FeedRoutes.status(server, takenId));
    }
}
