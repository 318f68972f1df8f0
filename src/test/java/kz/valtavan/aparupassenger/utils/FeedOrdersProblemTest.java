/*
 * Drives the screen shown when the order feed has a problem: each tap on try again asks the server
 * for the driver's taken orders. While the driver has none the screen stays; once one exists the
 * screen finishes and opens the second order screen with that order. The first wait checks the
 * request count and then that the button and progress bar are back to their idle states. Only
 * after that first answer is handled does the test take the order and tap again.
 */
package kz.valtavan.aparupassenger.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.common.PreferenceStore;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.driver.DriverFeed;
import kz.valtavan.aparupassenger.driver.SignedInDriver;
import kz.valtavan.aparupassenger.quanetro.DriverInfoOrderSecondActivity;
import server.FeedRoutes;

/** "Try again" loads the driver's orders; a taken order opens, none keeps the screen (nothing opens the screen: its own intent). */
@RunWith(RobolectricTestRunner.class)
public class FeedOrdersProblemTest {

    @Test
    public void tryAgainOpensTheDriversTakenOrder() {
        SignedInDriver driver = DriverFeed.signIn("+77015550181");
        Activity screen = Robolectric.buildActivity(FeedOrdersProblem.class).setup().get();

        screen.findViewById(R.id.tryAgain).performClick();
        // Counting the taken-orders requests for this driver's phone shows the tap reached the
        // server before the answer's effect on the screen is checked.
        StandIn.await("the request", () -> FeedRoutes.takenOrdersAsked(StandIn.server(), driver.phone) == 1);
        StandIn.await("the answer", () -> screen.findViewById(R.id.tryAgain).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertFalse("no order: the screen stays", screen.isFinishing());
        assertNull(DriverFeed.started(DriverInfoOrderSecondActivity.class));

        int orderId = DriverFeed.passengerOrder("+77015550281",
                "Furmanov street 100", 43.2480, 76.9520, "Koktobe", 43.2330, 76.9770, 1100, false);
        // Taking the order between the two taps is what turns the second answer from empty into
        // one order.
        DriverFeed.take(driver, orderId);
        screen.findViewById(R.id.tryAgain).performClick();
        StandIn.await("the order opens", screen::isFinishing);
        Intent next = DriverFeed.started(DriverInfoOrderSecondActivity.class);
        // The next screen gets the order as JSON in the feedOrder extra; matching the taxiorderid
        // key with the number ties it to the order just taken, and the accepted order is also kept
        // in the preference store.
        assertTrue(next.getStringExtra("feedOrder").contains("\"taxiorderid\":" + orderId));
        assertTrue(new PreferenceStore(ApplicationProvider.getApplicationContext()).getDriverAcceptedOrder().contains("Furmanov street 100"));
    }
}
