/*
 * Signs a passenger in, opens the promo code screen from the drawer and checks the share card with
 * the passenger's own code. It then sends an empty field, an unknown code and a valid one. Toasts
 * or a confirmation dialog carry each answer.
 */
package kz.valtavan.aparupassenger.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.settings.SignedInUser;

/** The promo code screen of the drawer: the own code to share, and a code activated. */
@RunWith(RobolectricTestRunner.class)
public class PromoCodesFragmentTest {

    @Test
    public void theOwnCodeIsShownAndAWrongCodeThenARightOneAreAnswered() {
        SignedInUser user = SignedInUser.signIn("+77017004501", false);
        PromoCodesFragment promo = SignedInUser.fromDrawer(user.main, 10, PromoCodesFragment.class);
        View card = promo.findViewById(R.id.shareCodeCardView);
        // The own code's text is read only after the share card turns visible.
        StandIn.await("the own code", () -> card.getVisibility() == View.VISIBLE);
        assertTrue(((TextView) promo.findViewById(R.id.textView)).getText().toString().contains("P" + user.accountId));

        promo.findViewById(R.id.sendButton).performClick();
        // No wait is used here; the empty field's toast is checked right after the tap.
        assertEquals(promo.getString(R.string.enter_promo_code), ShadowToast.getTextOfLatestToast());

        EditText code = promo.findViewById(R.id.promoCodesEditText);
        code.setText("NOSUCH1");
        promo.findViewById(R.id.sendButton).performClick();
        // The unknown code's answer arrives later, so the test waits for the toast that repeats
        // the code as typed.
        StandIn.await("the answer", () -> "There is no promo code NOSUCH1.".equals(ShadowToast.getTextOfLatestToast()));

        code.setText("welcome500");
        promo.findViewById(R.id.sendButton).performClick();
        // The latest dialog must also hold the title view, so an earlier dialog of another kind
        // cannot end the wait.
        StandIn.await("the confirmation", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.title1TextView) != null);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.title1TextView);
        // The code was typed in lower case but comes back in upper case in the confirmation.
        assertEquals("Promo code WELCOME500 is active: 500 ₸ added to your bonuses.", title.getText().toString());
    }
}
