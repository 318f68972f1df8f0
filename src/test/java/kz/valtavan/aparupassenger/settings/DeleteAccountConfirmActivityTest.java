/*
 * Tests deleting the account from the profile. A dialog sends the SMS, the confirmation screen
 * opens once the server replies, a wrong code is refused while the account remains, and the right
 * code removes the account at the server. The app's sign-out is observed as a local broadcast to
 * the main screen.
 */
package kz.valtavan.aparupassenger.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.settings.profile.ProfileActivity2;

/** Delete the account from the profile: a code by SMS, a wrong code refused, then signed out. */
@RunWith(RobolectricTestRunner.class)
public class DeleteAccountConfirmActivityTest {

    @Test
    public void theCodeDeletesTheAccountAndSignsOut() {
        SignedInUser user = SignedInUser.signIn("+77015130501", false);
        ProfileActivity2 profile = user.profile();
        // The delete row opens a dialog whose send button requests the SMS code.
        profile.findViewById(R.id.deleteAccountLayout).performClick();
        ((android.app.Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.send_sms).performClick();
        // The confirmation screen starts only after the server replies, so the test peeks until it
        // appears.
        StandIn.await("the confirmation screen", () -> shadowOf(profile).peekNextStartedActivity() != null);
        Intent next = shadowOf(profile).getNextStartedActivity();
        DeleteAccountConfirmActivity confirm = Robolectric.buildActivity(DeleteAccountConfirmActivity.class, next).setup().get();
        String code = StandIn.server().lastCode(user.phone);

        // Collects the "type" extra of each local MAIN_ACTIVITY broadcast. It is registered before
        // OK is pressed, so the sign-out broadcast cannot be missed.
        List<String> told = new ArrayList<>();
        LocalBroadcastManager.getInstance(confirm).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent.getStringExtra("type"));
            }
        }, new IntentFilter("MAIN_ACTIVITY"));
        EditText sms = confirm.findViewById(R.id.sms_edEditText);
        // Picks a code guaranteed to differ from the real one.
        sms.setText(code.equals("0000") ? "1111" : "0000");
        SignedInUser.tapMenu(confirm, R.id.okButton);
        StandIn.await("the refusal", () -> "Wrong code. Check the SMS and try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(confirm.isFinishing());
        // After the refusal the screen stays open and the server still knows the account.
        assertTrue(StandIn.server().accountId(user.phone) != null);

        sms.setText(code);
        SignedInUser.tapMenu(confirm, R.id.okButton);
        // Sign-out is signalled by a "logOutOfAccount" broadcast.
        StandIn.await("signed out", () -> told.contains("logOutOfAccount"));
        assertTrue(confirm.isFinishing());
        assertNull(StandIn.server().accountId(user.phone));
    }
}
