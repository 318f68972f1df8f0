/*
 * Tests renaming from the profile. A name of three spaces is sent with the toolbar OK, and the
 * server must refuse it with the "Enter your name." toast while the editor stays open. A real name
 * then closes the editor. It must also be stored in the server's account profile and be handed
 * back to the profile in the result intent's name extra.
 */
package kz.valtavan.aparupassenger.settings.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.settings.SignedInUser;

/** Edit the account name from the profile; an empty name gets the server's message. */
@RunWith(RobolectricTestRunner.class)
public class AccountNameActivityTest {

    @Test
    public void savesTheNameAndRefusesAnEmptyOne() {
        SignedInUser user = SignedInUser.signIn("+77015130201", false);
        ProfileActivity2 profile = user.profile();
        AccountNameActivity edit = SignedInUser.open(profile, R.id.editAccountNameFab, AccountNameActivity.class);

        EditText name = edit.findViewById(R.id.accountNameEditText);
        name.setText("   ");
        SignedInUser.tapMenu(edit, R.id.okButton);
        // The refusal comes back as a toast after a round trip to the server, hence the wait;
        // isFinishing being false then shows the editor did not close.
        StandIn.await("the refusal", () -> "Enter your name.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());

        name.setText("Aigerim Sadykova");
        SignedInUser.tapMenu(edit, R.id.okButton);
        StandIn.await("the name saved", edit::isFinishing);
        assertTrue(user.post("/App/AccountProfile", "").contains("\"accountname\":\"Aigerim Sadykova\""));
        assertEquals("Aigerim Sadykova", org.robolectric.Shadows.shadowOf(edit).getResultIntent().getStringExtra("name"));
    }
}
