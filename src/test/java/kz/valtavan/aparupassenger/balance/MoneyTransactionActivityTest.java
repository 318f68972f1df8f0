/*
 * Tests transfers to another account from the screen behind the balance hub's transfer button.
 * openTransfer reaches that screen through BalanceFragmentTest.hub, and send fills the recipient,
 * the sum and a fixed description, then taps accept. The first test goes through the confirmation
 * dialog to a finished screen with RESULT_OK, and checks both balances at the office. The second
 * test is refused three ways: locally for an empty sum, by the office for an unknown account
 * before any dialog, and by the office after confirmation when the sum plus commission is larger
 * than the balance. latestDialog is shared with NonCashTransactionActivityTest.
 */
package kz.valtavan.aparupassenger.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.driver.SignedInDriver;

/** Transfer money to another account, from the balance hub's transfer button. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTransactionActivityTest {

    /** From a fresh sign-in: the hub's balance is all the transfer screen has to show. */
    private Activity openTransfer(SignedInDriver driver) throws Exception {
        // The hub's balance has to be loaded before the transfer button is tapped, which is what
        // the screen then shows as its balance.
        Activity hub = BalanceFragmentTest.hub(driver);
        hub.findViewById(R.id.transferButton).performClick();
        Intent intent = shadowOf(hub).getNextStartedActivity();
        assertEquals(MoneyTransactionActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MoneyTransactionActivity.class, intent).setup().get();
    }

    /**
     * Only fills the fields and taps accept; waiting for a toast or a dialog is left to the
     * caller.
     */
    private static void send(Activity screen, String recipient, String amount) {
        ((EditText) screen.findViewById(R.id.tranferTypeValueEditText)).setText(recipient);
        ((EditText) screen.findViewById(R.id.transferPriceEditText)).setText(amount);
        ((EditText) screen.findViewById(R.id.transferDescriptionEditText)).setText("for fuel");
        screen.findViewById(R.id.transferAcceptButton).performClick();
    }

    @Test
    public void transfersToAnotherAccountAfterConfirmation() throws Exception {
        SignedInDriver driver = SignedInDriver.signIn("+77015550201");
        SignedInDriver friend = SignedInDriver.account("+77015550202");
        SignedInDriver.office().credit(driver.phone, 3000, "Top-up by card");

        Activity screen = openTransfer(driver);
        assertEquals(screen.getString(R.string.unit, "3000.0"), ((TextView) screen.findViewById(R.id.balanceValueTextView)).getText().toString());
        // The recipient is identified by the friend's account id, not by phone.
        send(screen, String.valueOf(friend.accountId), "1000");

        StandIn.await("the confirmation", () -> latestDialog() != null);
        AlertDialog dialog = latestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The confirmation names the recipient account so the driver can check it before money
        // moves.
        assertTrue(message, message.contains("Account " + friend.accountId));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        StandIn.await("the transfer", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("success", shadowOf(screen).getResultIntent().getStringExtra("transaction"));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("1000 was transferred to account " + friend.accountId));
        // The sender pays 1000 plus a commission of 10 (3000 − 1010 = 1990), and the recipient
        // gets exactly 1000.
        assertEquals(1990.0, SignedInDriver.office().balance(driver.phone), 0.001);
        assertEquals(1000.0, SignedInDriver.office().balance(friend.phone), 0.001);
    }

    @Test
    public void anEmptySumAnUnknownAccountAndTooBigASumAreRefused() throws Exception {
        SignedInDriver driver = SignedInDriver.signIn("+77015550203");
        SignedInDriver friend = SignedInDriver.account("+77015550204");
        SignedInDriver.office().credit(driver.phone, 500, "Top-up by card");
        Activity screen = openTransfer(driver);

        send(screen, String.valueOf(friend.accountId), "");
        // The empty sum is refused at once by a toast with no await, and no dialog is opened.
        assertEquals(screen.getString(R.string.enter_transfer_amount_1), ShadowToast.getTextOfLatestToast());
        assertEquals(null, latestDialog());

        send(screen, "999999", "100");
        StandIn.await("the refusal", () -> ShadowToast.getTextOfLatestToast().startsWith("There is no"));
        // The unknown account is refused by the office before any confirmation dialog, so
        // latestDialog is still null.
        assertEquals("There is no account number 999999.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, latestDialog());

        send(screen, String.valueOf(friend.accountId), "500");
        StandIn.await("the confirmation", () -> latestDialog() != null);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await("the refusal", () -> ShadowToast.getTextOfLatestToast().startsWith("Not enough"));
        // The office adds the commission before comparing: 500 + 5 = 505 is more than 500, so the
        // balance stays untouched and the screen stays open. In both tests the commission is one
        // hundredth of the sum.
        assertEquals("Not enough money: the transfer with its commission is 505, your balance is 500.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(500.0, SignedInDriver.office().balance(driver.phone), 0.001);
    }

    /**
     * Same rule as in the camera test: the latest dialog only when it is a showing AlertDialog,
     * otherwise null.
     */
    static AlertDialog latestDialog() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }
}
