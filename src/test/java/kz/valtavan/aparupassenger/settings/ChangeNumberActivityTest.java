/*
 * Tests changing the phone number from the profile. A number is entered, a wrong SMS code is
 * refused and the right one accepted, after which the stored driver profile holds the new number.
 * The profile's phone list is then cut out of the server's raw JSON and handed to the list screen,
 * where one number is made main and another deleted.
 */
package kz.valtavan.aparupassenger.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.common.PreferenceStore;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.settings.profile.ProfileActivity2;

/**
 * Change the phone number from the profile (a code by SMS, a wrong code refused), then the
 * list of numbers (ListNumberActivity, started by its own intent): make one main, delete one.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeNumberActivityTest {

    @Test
    public void newNumberConfirmedByCodeThenTheListMakesMainAndDeletes() {
        SignedInUser user = SignedInUser.signIn("+77015130401", false);
        ProfileActivity2 profile = user.profile();
        ChangeNumberActivity change = SignedInUser.open(profile, R.id.phoneNumberLayout, ChangeNumberActivity.class);

        EditText number = change.findViewById(R.id.phoneNumberEditText);
        number.setText("7015130499");
        change.findViewById(R.id.getCodeButton).performClick();
        StandIn.await("the code step", () -> change.findViewById(R.id.state2).isShown());
        // The confirmation label shows the number with "+7" added and a leading space.
        assertEquals(" +77015130499", ((TextView) change.findViewById(R.id.toNumberTextView)).getText().toString());
        String code = StandIn.server().lastCode("+77015130499");

        EditText sms = change.findViewById(R.id.smsCodeEditText);
        // Picks a code guaranteed to differ from the real one: 1111 if the real code is 0000,
        // otherwise 0000.
        sms.setText(code.equals("0000") ? "1111" : "0000");
        change.findViewById(R.id.sendCodeButton).performClick();
        StandIn.await("the refusal", () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Wrong code"));
        assertFalse(change.isFinishing());
        sms.setText(code);
        change.findViewById(R.id.sendCodeButton).performClick();
        StandIn.await("the number changed", change::isFinishing);
        // The stored profile keeps the new number in its 8-prefixed form, "87015130499".
        assertEquals("87015130499", new com.google.gson.Gson().fromJson(new PreferenceStore(change).getDriverProfile(),
                kz.valtavan.aparupassenger.model.DriverProfileModel.class).getPhone());

        // the list of numbers, as the profile holds them
        String profileJson = user.post("/App/AccountProfile", "");
        // 9 is the length of "phones": including the quotes and colon, so the substring starts at
        // the array's opening bracket.
        String phones = profileJson.substring(profileJson.indexOf("\"phones\":") + 9);
        // Cuts at the first ']', which ends the array as long as no element contains that
        // character.
        phones = phones.substring(0, phones.indexOf(']') + 1);
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ListNumberActivity.class).putExtra("phones", phones);
        ListNumberActivity list = Robolectric.buildActivity(ListNumberActivity.class, intent).setup().get();
        ListView rows = list.findViewById(R.id.numbersListView);
        rows.measure(0, 0);
        // Without measure and layout the ListView creates no child rows, and getChildAt would
        // return null.
        rows.layout(0, 0, 1000, 1000);
        String shown = SignedInUser.shown(rows);
        assertTrue(shown, shown.contains("+7 (701) 513-04-99") && shown.contains("+7 (701) 513-04-01"));

        rows.getChildAt(1).findViewById(R.id.backgroundRelativeLayout).performClick();
        StandIn.await("the main number", () -> ShadowToast.getTextOfLatestToast().contains("is now your main number"));
        // After the tap, the profile's main phone is the one ending 0401, the number the profile
        // started with.
        assertTrue(user.post("/App/AccountProfile", "").contains("\"phone\":\"77015130401\""));

        rows.getChildAt(0).findViewById(R.id.imageView17).performClick();
        ((android.app.Dialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.button1).performClick();
        StandIn.await("the number deleted", () -> rows.getAdapter().getCount() == 1);
        // Lays the list out again so the remaining child row reflects the adapter's new single
        // item.
        rows.layout(0, 0, 1000, 1000);
        assertTrue(SignedInUser.shown(rows).contains("+7 (701) 513-04-01"));
    }
}
