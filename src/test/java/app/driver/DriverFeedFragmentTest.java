package app.driver;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.driver.DriverFeed;
import kz.valtavan.aparupassenger.driver.DriverInfoOrderFirstActivity;
import kz.valtavan.aparupassenger.driver.SignedInDriver;
import kz.valtavan.aparupassenger.model.FeedModel;
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;

/** J12: the driver's home is the order feed; a passenger's new order appears in it and opens. */
@RunWith(RobolectricTestRunner.class)
public class DriverFeedFragmentTest {

    @After
    public void stopTheFeedService() {
        DriverFeed.stopFeedServices();
    }

    private static int rowOf(ListView list, int orderId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof FeedModel && ((FeedModel) item).getTaxiorderid() == orderId) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void passengersNewOrderAppearsInTheFeedAndOpens() {
        SignedInDriver driver = DriverFeed.signIn("+77015550111");
        int orderId = DriverFeed.passengerOrder("+77015550211",
                "Abay avenue 10", 43.2389, 76.8897, "Dostyk avenue 5", 43.2500, 76.9500, 1500, false);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DriverFeed.startRequestedFeedService();

        // other passengers' open orders may be in the feed too: the test's order is found by its id
        ListView list = main.findViewById(R.id.listView);
        int[] row = {-1};
        StandIn.await("the order in the feed", () -> (row[0] = rowOf(list, orderId)) >= 0);
        list.setSelection(row[0]);
        shadowOf(Looper.getMainLooper()).idle();
        View shownRow = list.getChildAt(row[0] - list.getFirstVisiblePosition());
        String shown = DriverFeed.shownTexts(shownRow);
        System.out.println("Feed row:\n" + shown);
        assertTrue(shown, shown.contains("Abay avenue 10"));
        assertTrue(shown, shown.contains("Dostyk avenue 5"));
        // the price the passenger's order was given
        double price = com.google.gson.JsonParser.parseString(DriverFeed.feedModel(driver, orderId)).getAsJsonObject().get("preferfee").getAsDouble();
        assertTrue(shown, shown.contains((int) price + main.getString(R.string.tenge)));

        shownRow.findViewById(R.id.drag_item).performClick();

        Intent opened = DriverFeed.started(DriverInfoOrderFirstActivity.class);
        assertNotNull("a tap opens the order", opened);
        assertTrue(opened.getStringExtra("driverFeed").contains("\"taxiorderid\":" + orderId));
    }
}
