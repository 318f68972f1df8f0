package app.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;

/** J12: the driver's home is the order feed; a passenger's new order appears in it and opens. */
@RunWith(RobolectricTestRunner.class)
public class DriverFeedFragmentTest {

    @After
    public void stopTheFeedService() {
        DriverFeed.stopFeedServices();
    }

    @Test
    public void passengersNewOrderAppearsInTheFeedAndOpens() {
        SignedInDriver driver = DriverFeed.signIn("+77015550111");
        int orderId = DriverFeed.passengerOrder("+77015550211",
                "Abay avenue 10", 43.2389, 76.8897, "Dostyk avenue 5", 43.2500, 76.9500, 1500, false);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DriverFeed.startRequestedFeedService();

        StandIn.await("the order in the feed", () -> DriverFeed.shownTexts(main.getWindow().getDecorView()).contains("Abay avenue 10"));
        String shown = DriverFeed.shownTexts(main.getWindow().getDecorView());
        System.out.println("Driver feed:\n" + shown);
        assertTrue(shown.contains("Dostyk avenue 5"));
        // the price the passenger's order was given
        double price = com.google.gson.JsonParser.parseString(DriverFeed.feedModel(driver, orderId)).getAsJsonObject().get("preferfee").getAsDouble();
        assertTrue(shown, shown.contains((int) price + main.getString(R.string.tenge)));

        ListView list = main.findViewById(R.id.listView);
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof kz.valtavan.aparupassenger.model.FeedModel
                    && ((kz.valtavan.aparupassenger.model.FeedModel) item).getTaxiorderid() == orderId) {
                row = i;
            }
        }
        assertTrue("the order is a row of the list", row >= 0);
        list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.drag_item).performClick();

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertNotNull("a tap opens the order", opened);
        assertEquals(DriverInfoOrderFirstActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("driverFeed").contains("\"taxiorderid\":" + orderId));
    }
}
