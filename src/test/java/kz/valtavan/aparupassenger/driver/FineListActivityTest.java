/*
 * Checks the fines list, which is opened by its own intent, against fines and a balance the server
 * holds. row() builds a row outside any window and gives it a size, and pay() clicks that row's
 * button and accepts the confirm dialog. The first test is refused a fine above the balance, then
 * pays an affordable one and checks the balance and the result the screen sets. The second test
 * checks that a driver with no fines sees the empty text and no progress bar.
 */
package kz.valtavan.aparupassenger.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;

/** List and pay fines (nothing opens the list: its own intent). */
@RunWith(RobolectricTestRunner.class)
public class FineListActivityTest {

    /**
     * getView gets no convertView, so each call inflates a fresh row. Measuring with 0
     * (unspecified) and laying out at 1000×200 gives the detached row bounds before its views are
     * read or clicked.
     */
    private static View row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        row.measure(0, 0);
        row.layout(0, 0, 1000, 200);
        return row;
    }

    /**
     * The cast assumes the latest dialog is the AlertDialog this row's button opened; any other
     * dialog type fails the cast.
     */
    private static void pay(ListView list, int position) {
        row(list, position).findViewById(R.id.button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void paysAFineAndRefusesOneAboveTheBalance() {
        SignedInDriver driver = SignedInDriver.signIn("+77015550401");
        // A balance of 400 covers the 300 fine but not the 2500 one, and paying 300 leaves 400 −
        // 300 = 100.
        SignedInDriver.office().credit(driver.phone, 400, "Top-up by card");
        SignedInDriver.office().fine(driver.phone, 300, "Speeding in a yard");
        SignedInDriver.office().fine(driver.phone, 2500, "Order not finished");

        Activity screen = Robolectric.buildActivity(FineListActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        // The adapter is set only after the server answers, so its count can't be read earlier.
        StandIn.await("the fines", () -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("Speeding in a yard", ((TextView) first.findViewById(R.id.textTextView)).getText().toString());
        assertEquals(screen.getString(R.string.unit, "300"), ((TextView) first.findViewById(R.id.amountTextView)).getText().toString());

        int toasts = ShadowToast.shownToastCount();
        // Row 1 is the 2500 fine: the refusal names both amounts, and both rows stay.
        pay(list, 1);
        StandIn.await("the refusal", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Not enough money to pay the fine: it is 2500, your balance is 400.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getCount());

        pay(list, 0);
        // A paid fine drops out of the list, so a count of one marks the payment done.
        StandIn.await("the payment", () -> list.getAdapter().getCount() == 1);
        assertEquals("The fine of 300 is paid.", ShadowToast.getTextOfLatestToast());
        assertEquals(100.0, SignedInDriver.office().balance(driver.phone), 0.001);
        // After the payment the screen sets RESULT_OK with "hasFine" true while it is still open.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("hasFine", false));
        assertFalse(screen.findViewById(R.id.emptyListTextView).isShown());
    }

    @Test
    public void aDriverWithNoFinesSeesTheEmptyListNotASpinner() {
        SignedInDriver.signIn("+77015550402");
        Activity screen = Robolectric.buildActivity(FineListActivity.class).setup().get();
        StandIn.await("the empty list", () -> screen.findViewById(R.id.emptyListTextView).isShown());
        assertFalse(screen.findViewById(R.id.progressBar).isShown());
    }
}
