/*
 * Checks that an unpaid intercity commission stops the driver from taking orders until it is paid.
 * The server records a 500 debt with a 300 balance, and sending an offer on a passenger's order
 * starts UnpaindComissionActivity, shows a dialog and sets a preference flag. On that screen,
 * paying is first refused for lack of money. After the balance is raised to 2000, paying succeeds,
 * leaving 1500, and the flag is cleared.
 */
package kz.valtavan.aparupassenger.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.common.PreferenceStore;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import server.FeedRoutes;
import server.StandInServer;

/** An unpaid intercity commission stops taking orders until it is paid from the balance. */
@RunWith(RobolectricTestRunner.class)
public class UnpaindComissionActivityTest {

    @Test
    public void anUnpaidCommissionIsShownAndPaidFromTheBalance() {
        StandInServer server = StandIn.server();
        SignedInDriver driver = DriverFeed.signIn("+77015550151");
        // Debt 500 and balance 300, as the refusal toast below states them.
        FeedRoutes.intercityDebt(server, driver.phone, 500, 300);
        int orderId = DriverFeed.passengerOrder("+77015550251",
                "Baizakov street 280", 43.2380, 76.9080, "Almaty-2 station", 43.2760, 76.9380, 1300, false);

        Activity order = Robolectric.buildActivity(DriverInfoOrderFirstActivity.class, DriverFeed.orderIntent(driver, orderId)).setup().get();
        // Sending the driver's offer on the order is what runs into the debt check.
        DriverFeed.send(order);
        // The lambda can only capture effectively final locals, so a one-element array lets it
        // keep the started intent it found.
        Intent[] next = new Intent[1];
        StandIn.await("the commission screen", () -> (next[0] = DriverFeed.started(UnpaindComissionActivity.class)) != null);
        assertTrue(DriverFeed.latestDialogTexts().contains("You have an unpaid intercity commission of 500"));
        assertTrue(new PreferenceStore(ApplicationProvider.getApplicationContext()).isDriverUnpaidComission());

        Activity debt = Robolectric.buildActivity(UnpaindComissionActivity.class, next[0]).setup().get();
        // The pay button is disabled while a request is in flight, so its enabling marks that the
        // debt has loaded, and again at 442 that the answer has arrived.
        StandIn.await("the debt", () -> debt.findViewById(R.id.unpaidPayButton).isEnabled());
        String shown = DriverFeed.shownTexts(debt.getWindow().getDecorView());
        // Prints the screen's texts so a failed assertion below can be read against them.
        System.out.println("Commission screen:\n" + shown);
        assertTrue(shown, shown.contains(debt.getString(R.string.unpaid_commission_title)));
        assertTrue(shown, shown.contains("500"));

        // the balance is short: the server's answer is shown and the debt stays
        debt.findViewById(R.id.unpaidPayButton).performClick();
        StandIn.await("the answer", () -> debt.findViewById(R.id.unpaidPayButton).isEnabled());
        assertEquals("Your balance (300) is less than the commission (500). Top it up first.", ShadowToast.getTextOfLatestToast());
        assertFalse(debt.isFinishing());

        // The same 500 debt with a 2000 balance: paying leaves 2000 − 500 = 1500.
        FeedRoutes.intercityDebt(server, driver.phone, 500, 2000);
        debt.findViewById(R.id.unpaidPayButton).performClick();
        StandIn.await("the payment", debt::isFinishing);
        assertEquals("The commission of 500 is paid.", ShadowToast.getTextOfLatestToast());
        assertEquals(1500.0, FeedRoutes.balance(server, driver.phone), 0.001);
        // Paying clears the unpaid-commission flag the offer had set.
        assertFalse(new PreferenceStore(ApplicationProvider.getApplicationContext()).isDriverUnpaidComission());
    }
}
