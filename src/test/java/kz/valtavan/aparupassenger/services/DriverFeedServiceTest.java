package kz.valtavan.aparupassenger.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.common.PreferenceStore;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.driver.DriverFeed;
import kz.valtavan.aparupassenger.driver.DriverInfoOrderFirstActivity;
import kz.valtavan.aparupassenger.driver.SignedInDriver;
import kz.valtavan.aparupassenger.model.FeedModel;
import kz.valtavan.aparupassenger.quanetro.DriverInfoOrderSecondActivity;
import server.FeedRoutes;
import server.StandInServer;

/** The feed service keeps the stored feed in step with the server, by polls and by the SignalR hub. */
@RunWith(RobolectricTestRunner.class)
public class DriverFeedServiceTest {

    private static FeedModel stored(int orderId) {
        List<FeedModel> feed = new Gson().fromJson(new PreferenceStore(ApplicationProvider.getApplicationContext()).getNewFeeds(),
                new TypeToken<List<FeedModel>>() {}.getType());
        if (feed != null) {
            for (FeedModel m : feed) {
                if (m.getTaxiorderid() == orderId) {
                    return m;
                }
            }
        }
        return null;
    }

    @After
    public void stopTheFeedService() {
        DriverFeed.stopFeedServices();
    }

    @Test
    public void theHubSendsANewOrderIntoTheFeed() {
        DriverFeed.signIn("+77015550131");
        DriverFeed.startRequestedFeedService();
        StandIn.await("the hub connection", () -> FeedRoutes.hubConnected(StandIn.server(), "+77015550131"));
        int orderId = DriverFeed.passengerOrder("+77015550231",
                "Kabanbay batyr street 83", 43.2470, 76.9410, "Central stadium", 43.2380, 76.9180, 1400, false);

        StandIn.await("the hub's FeedOrder", () -> stored(orderId) != null);
        assertTrue(stored(orderId).getFromSignalR());
    }

    @Test
    public void pollsAddNewOrdersDropTakenOnesAndOpenAChosenBid() {
        StandInServer server = StandIn.server();
        SignedInDriver driver = DriverFeed.signIn("+77015550132");
        int taken = DriverFeed.passengerOrder("+77015550232",
                "Nauryzbay batyr street 17", 43.2600, 76.9400, "Railway station", 43.2760, 76.9380, 800, false);
        int auction = DriverFeed.passengerOrder("+77015550233",
                "Shevchenko street 90", 43.2500, 76.9200, "Atakent", 43.2250, 76.9080, 1000, true);
        DriverFeed.startRequestedFeedService();
        // the clock moves on as on a phone: if a feed poll brings nothing, the next one (4 s after its answer) does
        DriverFeed.awaitPolls("the new orders", 4, () -> stored(taken) != null && stored(auction) != null);

        DriverFeed.take(SignedInDriver.account("+77015550133"), taken);
        // a poll already on its way may still list the order: a later one drops it
        DriverFeed.awaitPolls("the taken order leaves the feed", 4, () -> stored(taken) == null);

        // the driver bids the asked price on the order screen (accepting the public offer); then the passenger chooses the bid
        Activity order = Robolectric.buildActivity(DriverInfoOrderFirstActivity.class, DriverFeed.orderIntent(driver, auction)).setup().get();
        EditText price = order.findViewById(R.id.auction_price);
        StandIn.await("the auction price", () -> price.getText().toString().replaceAll("\\D", "").equals("1000"));
        order.findViewById(R.id.more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.more2).performClick();
        StandIn.await("the bid is sent", order::isFinishing);
        Matcher bid = Pattern.compile("auctionid\\W*(\\d+)").matcher(DriverFeed.passengerFeed("+77015550233", auction));
        assertTrue("the passenger sees the bid", bid.find());
        DriverFeed.passengerChooses("+77015550233", Integer.parseInt(bid.group(1)));
        // the service asks about its bids every 10 s; the first answer after the choice opens the order
        Intent[] opened = new Intent[1];
        DriverFeed.awaitPolls("the chosen order opens", 10, () -> (opened[0] = DriverFeed.started(DriverInfoOrderSecondActivity.class)) != null);
        assertTrue(opened[0].getStringExtra("feedOrder").contains("\"taxiorderid\":" + auction));
        assertTrue(new PreferenceStore(order).getDriverAcceptedOrder().contains("Shevchenko street 90"));
    }
}
