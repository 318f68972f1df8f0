/*
 * Opens ComplaintsActivity straight from an intent carrying the id of an order the driver has
 * finished, types a complaint and sends it. It then checks the confirmation toast, the OK result
 * code and the text the office stored for that driver and order.
 */
package kz.valtavan.aparupassenger.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;

/** Complain about an order (nothing opens the screen: its own intent with the order id). */
@RunWith(RobolectricTestRunner.class)
public class ComplaintsActivityTest {

    @Test
    public void sendsTheComplaintAboutTheOrder() {
        SignedInDriver driver = SignedInDriver.signIn("+77015550501");
        // finishOrder returns the new order's id, which the screen receives as the "orderId"
        // extra.
        int order = SignedInDriver.office().finishOrder(driver.phone, "+77015550502", "Marat", "Abay 1", "Satpayev 9",
                900, 90, Collections.emptyList());

        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ComplaintsActivity.class);
        intent.putExtra("orderId", order);
        Activity screen = Robolectric.buildActivity(ComplaintsActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.editText16)).setText("  The passenger did not pay & left  ");
        screen.findViewById(R.id.more).performClick();

        // Sending is asynchronous, so the toast and result are only checked once the screen is
        // finishing.
        StandIn.await("the complaint", screen::isFinishing);
        assertEquals(screen.getString(R.string.complaints_message), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The stored text has lost the surrounding spaces and keeps the ampersand intact through
        // the form post.
        assertEquals("The passenger did not pay & left", SignedInDriver.office().complaint(driver.phone, order));
    }
}
