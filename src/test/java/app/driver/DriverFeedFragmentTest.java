package app.driver;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.driver.DriverFeed;
import kz.valtavan.aparupassenger.driver.DriverInfoOrderFirstActivity;
import kz.valtavan.aparupassenger.driver.SignedInDriver;
import kz.valtavan.aparupassenger.services.QuanetroService;
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;
import kz.valtavan.aparupassenger.tracking.QuanetroSecondaryFragmentTest;

/** The driver's home is the order feed; a passenger's new order appears in it and opens. */
@RunWith(RobolectricTestRunner.class)
public class DriverFeedFragmentTest {

    private ServiceController<QuanetroService> meter;

    @After
    public void stopTheFeedService() {
        DriverFeed.stopFeedServices();
        if (meter != null) {
            QuanetroSecondaryFragmentTest.stop(meter);
        }
    }

    @Test
    public void passengersNewOrderAppearsInTheFeedAndOpens() {
        SignedInDriver driver = DriverFeed.signIn("+77015550111");
        int orderId = DriverFeed.passengerOrder("+77015550211",
                "Abay avenue 10", 43.2389, 76.8897, "Dostyk avenue 5", 43.2500, 76.9500, 1500, false);

        MainActivity main = driver.main;
        DriverFeed.startRequestedFeedService();

        // other passengers' open orders may be in the feed too: the test's order is found by its id
        ListView list = main.findViewById(R.id.listView);
        View[] row = {null};
        DriverFeed.awaitPolls("the order in the feed", 1, () -> (row[0] = DriverFeed.shownRow(list, orderId)) != null);
        View shownRow = row[0];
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

    @Test
    public void preciseRangeFetchesTheCityArchiveAndTheFeedShowsRoadRanges() {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SignedInDriver driver = DriverFeed.signIn("+77015550112");
        // four streets north and three east of the centre of the stand-in's street grid of Almaty
        int orderId = DriverFeed.passengerOrder("+77015550212",
                "Grid corner", 43.2469, 76.8957, "Dostyk avenue 5", 43.2500, 76.9500, 1500, false);

        DriverFeed.turnOnPreciseRange(driver);

        // the driver stands at the centre: the meter service MainActivity starts tracks the GPS
        MainActivity main = driver.main;
        meter = QuanetroSecondaryFragmentTest.runTaximeterService();
        QuanetroSecondaryFragmentTest.gps().simulateLocation(QuanetroSecondaryFragmentTest.fix(43.2389, 76.8897));
        DriverFeed.startRequestedFeedService();

        ListView list = main.findViewById(R.id.listView);
        String[] shown = {""};
        // the clock moves on as on a phone: a cut-off poll is followed by the next
        DriverFeed.awaitPolls("the road range in the feed", 1, () -> {
            View shownRow = DriverFeed.shownRow(list, orderId);
            TextView range = shownRow == null ? null : shownRow.findViewById(R.id.preciseRangeTextView);
            shown[0] = range == null || range.getVisibility() != View.VISIBLE ? "" : range.getText().toString();
            return !shown[0].isEmpty();
        });
        // along the grid's streets 0.89 + 0.49 km, where the straight line is 1.01 km
        assertTrue(shown[0], shown[0].startsWith("1.4") || shown[0].startsWith("1,4"));
    }
}
