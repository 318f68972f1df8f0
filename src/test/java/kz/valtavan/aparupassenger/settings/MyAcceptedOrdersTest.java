/*
 * Tests the driver's order history reached from the profile. The office finishes two orders, the
 * history list must show both with the newest first, the row shows the order number and price, and
 * tapping a row starts the details screen with that order as JSON. The history helper is public,
 * so other tests can open the list already loaded to a known size.
 */
package kz.valtavan.aparupassenger.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.driver.DriverInfoOrderHistoryActivity;
import kz.valtavan.aparupassenger.driver.SignedInDriver;
import kz.valtavan.aparupassenger.model.FeedOrderModel;

/** The order history from the profile: the finished orders, newest first; a tap opens one. */
@RunWith(RobolectricTestRunner.class)
public class MyAcceptedOrdersTest {

    /** The history screen of the signed-in driver, opened from the profile, with its list loaded to the given size. */
    public static ListView history(SignedInDriver driver, int size) {
        Activity screen = driver.openFromProfile(R.id.ordersHistoryLayout, MyAcceptedOrders.class);
        ListView list = screen.findViewById(R.id.listView);
        // The list lives in a fragment placed in the screen's container; a null here means it was
        // never placed.
        assertNotNull("the history fragment is in the container", list);
        // Waits for exactly the expected count, since the orders load asynchronously.
        StandIn.await("the history", () -> list.getAdapter().getCount() == size);
        return list;
    }

    @Test
    public void listsTheFinishedOrdersAndOpensOne() {
        SignedInDriver driver = SignedInDriver.signIn("+77015550601");
        // Each call finishes an order between the driver and a passenger and returns the order's
        // id.
        int first = SignedInDriver.office().finishOrder(driver.phone, "+77015550602", "Dana", "Abay 1", "Tole bi 7", 700, 70, Collections.emptyList());
        int second = SignedInDriver.office().finishOrder(driver.phone, "+77015550603", "Erlan", "Satpayev 3", "Airport", 2400, 240, Collections.emptyList());

        ListView list = history(driver, 2);
        // Builds the top row's view directly from the adapter, without laying out the list.
        View top = list.getAdapter().getView(0, null, list);
        // Newest first: the second finished order is at the top, shown as "№ " plus its id.
        assertEquals("№ " + second, ((TextView) top.findViewById(R.id.fromTextView)).getText().toString());
        // The price is followed by the tenge string resource, for example "2400" plus that suffix.
        assertEquals("2400" + list.getContext().getString(R.string.tenge), ((TextView) top.findViewById(R.id.priceTextView)).getText().toString());
        assertEquals("№ " + first, ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.fromTextView)).getText().toString());

        list.performItemClick(top, 0, 0);
        Intent details = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(DriverInfoOrderHistoryActivity.class.getName(), details.getComponent().getClassName());
        // The details screen receives the order as a FeedOrderModel JSON in "feedOrder".
        FeedOrderModel order = new Gson().fromJson(details.getStringExtra("feedOrder"), FeedOrderModel.class);
        assertEquals(Integer.valueOf(second), order.getTaxiorderid());
        // Only the end of the phone is checked, so any prefix the server adds does not matter.
        assertTrue(order.getPhonecell().endsWith("7015550603"));
    }
}
