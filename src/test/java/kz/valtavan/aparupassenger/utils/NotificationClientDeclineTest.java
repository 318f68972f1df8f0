package kz.valtavan.aparupassenger.utils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.driver.DriverFeed;
import kz.valtavan.aparupassenger.driver.DriverInfoOrderFirstActivity;
import kz.valtavan.aparupassenger.driver.SignedInDriver;
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;

/** When the passenger cancels the driver's order, the feed service opens the decline alert. */
@RunWith(RobolectricTestRunner.class)
public class NotificationClientDeclineTest {

    @After
    public void stopTheFeedService() {
        DriverFeed.stopFeedServices();
    }

    @Test
    public void passengersCancelShowsTheAlertWhichLeadsBackToTheOrderList() {
        SignedInDriver driver = DriverFeed.signIn("+77015550171");
        DriverFeed.startRequestedFeedService();
        int orderId = DriverFeed.passengerOrder("+77015550271",
                "Tole bi street 59", 43.2550, 76.9260, "Green bazaar", 43.2630, 76.9530, 900, false);
        // the driver takes it on the order screen (accepting the public offer), which keeps it as the accepted order
        Activity order = Robolectric.buildActivity(DriverInfoOrderFirstActivity.class, DriverFeed.orderIntent(driver, orderId)).setup().get();
        order.findViewById(R.id.more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.more2).performClick();
        StandIn.await("the order is taken", order::isFinishing);

        DriverFeed.passengerCancels("+77015550271", orderId);
        // the service's check-up polls (every 60 s) bring the cancellation: the clock moves on until one has
        Intent[] alert = new Intent[1];
        DriverFeed.awaitPolls("the decline alert", 60, () -> (alert[0] = DriverFeed.started(NotificationClientDecline.class)) != null);

        Activity screen = Robolectric.buildActivity(NotificationClientDecline.class, alert[0]).setup().get();
        String shown = DriverFeed.shownTexts(screen.getWindow().getDecorView());
        System.out.println("Decline alert:\n" + shown);
        assertTrue(shown, shown.contains("Tole bi street 59"));

        screen.findViewById(R.id.to_list).performClick();
        assertTrue(screen.isFinishing());
        assertNotNull("the order list opens", DriverFeed.started(MainActivity.class));
    }
}
