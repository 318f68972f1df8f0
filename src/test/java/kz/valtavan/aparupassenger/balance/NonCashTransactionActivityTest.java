/*
 * Moves undistributed non-cash money into the main balance. open goes through the hub and expects
 * NonCashTransactionActivity to be started for a result with request code 2. move enters a sum,
 * taps send and confirms the dialog right away. With 1200 available, 2000 is refused and the
 * screen stays open. Then 700 is moved, which finishes the screen with RESULT_OK and leaves 500
 * non-cash and 700 main at the office, with no commission taken.
 */
package kz.valtavan.aparupassenger.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.driver.SignedInDriver;

/** Move the undistributed non-cash balance to the main one, from the balance hub's non-cash row. */
@RunWith(RobolectricTestRunner.class)
public class NonCashTransactionActivityTest {

    private static Activity open(SignedInDriver driver) throws Exception {
        Activity hub = BalanceFragmentTest.hub(driver);
        hub.findViewById(R.id.undistributedLayout).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(NonCashTransactionActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The hub starts this screen for a result with request code 2.
        assertEquals(2, opened.requestCode);
        return Robolectric.buildActivity(NonCashTransactionActivity.class, opened.intent).setup().get();
    }

    private static void move(Activity screen, String sum) {
        ((EditText) screen.findViewById(R.id.transactionEditText)).setText(sum);
        screen.findViewById(R.id.sendButton).performClick();
        // Confirms without waiting, so the dialog has to be showing by the end of the click;
        // otherwise latestDialog gives null here.
        MoneyTransactionActivityTest.latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void movesPartOfTheNonCashMoneyAndRefusesMoreThanThereIs() throws Exception {
        SignedInDriver driver = SignedInDriver.signIn("+77015550301");
        SignedInDriver.office().creditNonCash(driver.phone, 1200);
        Activity screen = open(driver);
        assertEquals(screen.getString(R.string.tg, "1200.0"), ((TextView) screen.findViewById(R.id.undistributedPayTextView)).getText().toString());

        // The toast count taken before the move lets the wait see a new toast, since the latest
        // toast's text could still be an older one.
        int toasts = ShadowToast.shownToastCount();
        move(screen, "2000");
        StandIn.await("the refusal", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Only 1200 of non-cash money can be moved.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        move(screen, "700");
        StandIn.await("the move", screen::isFinishing);
        assertEquals("700 was moved to your main balance.", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // 1200 − 700 = 500 is left non-cash, and the full 700 reaches the main balance.
        assertEquals(500.0, SignedInDriver.office().nonCash(driver.phone), 0.001);
        assertEquals(700.0, SignedInDriver.office().balance(driver.phone), 0.001);
    }
}
