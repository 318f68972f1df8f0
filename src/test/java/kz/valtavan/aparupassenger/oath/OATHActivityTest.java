/*
 * Drives sign-in from the launcher screen. A phone number is typed into the masked field, an SMS
 * code is requested, and the code recorded for that number is read back through StandIn.server()
 * and entered. The static helpers run in that order, and signInFromTheLauncher is reused by other
 * tests to get the Intent the login starts next. The tests check the stored session, the refusal
 * of a wrong code and of a too-short number, and the city found from the device's last known
 * position before sign-in.
 */
package kz.valtavan.aparupassenger.oath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.common.PreferenceStore;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.StartTest;

/** Signing in by phone number and the code the server sends, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class OATHActivityTest {

    /** Types the number into the masked field as a user does: a tap puts the 7, then the digits follow. */
    static void typePhone(Activity login, String tenDigits) {
        EditText phone = login.findViewById(R.id.phoneNumberEditText);
        phone.requestFocus();
        phone.performClick();
        // append keeps the 7 that the tap placed in the field, where setText would replace it.
        phone.append(tenDigits);
    }

    /** Asks for a code by SMS and waits until the screen shows the code field. */
    static void askForCode(Activity login, String tenDigits) {
        typePhone(login, tenDigits);
        login.findViewById(R.id.smsButton).performClick();
        // The code field turns visible only after the request has been answered, so the later code
        // lookup runs after a code exists.
        StandIn.await("the code field", () -> login.findViewById(R.id.smsCodeEditText).getVisibility() == View.VISIBLE);
    }

    /**
     * Puts the code into the code field and presses the confirm button without waiting, so each
     * caller waits on the outcome itself.
     */
    static void enterCode(Activity login, String code) {
        ((EditText) login.findViewById(R.id.smsCodeEditText)).setText(code);
        login.findViewById(R.id.button).performClick();
    }

    /** Signs a new number in from the launcher and returns the screen the login opens next (the mode choice). */
    public static Intent signInFromTheLauncher(String tenDigits) {
        Activity login = StartTest.launch();
        askForCode(login, tenDigits);
        // The code is looked up under "+7" followed by the ten digits.
        enterCode(login, StandIn.server().lastCode("+7" + tenDigits));
        StandIn.await("the sign-in", login::isFinishing);
        // On success the login starts its next screen; that Intent is handed back for the
        // mode-choice test to build.
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void aNewNumberGetsACodeAndTheCodeSignsIn() {
        Activity login = StartTest.launch();
        askForCode(login, "7017000201");

        assertEquals(login.getString(R.string.sent_SMS), ((TextView) login.findViewById(R.id.endText)).getText().toString());
        // Only the fragment "701" of the number is checked in the confirmation text.
        assertTrue(((TextView) login.findViewById(R.id.toNumberTextView)).getText().toString().contains("701"));
        String code = StandIn.server().lastCode("+77017000201");
        assertNotNull("the stand-in sent a code", code);

        enterCode(login, code);
        StandIn.await("the mode choice", login::isFinishing);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SelectAppModeActivity.class.getName(), next.getComponent().getClassName());
        PreferenceStore prefs = new PreferenceStore(ApplicationProvider.getApplicationContext());
        // The stored account id must equal, as a string, the id the server holds for this number.
        assertEquals(String.valueOf(StandIn.server().accountId("+77017000201")), prefs.getAccountId());
        // Session and form values are stored with their "SessionId=" and "AtForm=" prefixes, so
        // only the start of each is compared.
        assertTrue(prefs.getSessionId().startsWith("SessionId="));
        assertTrue(prefs.getAtForm().startsWith("AtForm="));
        assertNotNull(prefs.getDriverProfile());
    }

    @Test
    public void aWrongCodeIsRefusedAndAnIncompleteNumberGetsNoCode() {
        Activity login = StartTest.launch();
        // Five digits are refused: the SMS button shows the invalid-number toast, and no code
        // exists for "+770170".
        typePhone(login, "70170");
        login.findViewById(R.id.smsButton).performClick();
        assertEquals(login.getString(R.string.enter_valid_number), ShadowToast.getTextOfLatestToast());
        assertNull(StandIn.server().lastCode("+770170"));

        ((EditText) login.findViewById(R.id.phoneNumberEditText)).setText("");
        askForCode(login, "7017000202");
        String code = StandIn.server().lastCode("+77017000202");
        // The wrong code always differs from the real one: "1111" when the real code is "0000",
        // otherwise "0000".
        String wrong = code.equals("0000") ? "1111" : "0000";
        enterCode(login, wrong);
        StandIn.await("the answer to the wrong code", () -> ShadowToast.getTextOfLatestToast().startsWith("Wrong code"));

        // A refused code keeps the login open, stores no session and leaves the code field visible
        // for another try.
        assertFalse(login.isFinishing());
        assertNull(new PreferenceStore(login).getSessionId());
        assertEquals(View.VISIBLE, login.findViewById(R.id.smsCodeEditText).getVisibility());
    }

    @Test
    public void beforeSignInTheCityIsFoundFromTheDevicesPosition() {
        Application app = ApplicationProvider.getApplicationContext();
        // Permissions and a last known GPS fix are set before launch, so the launcher can find the
        // position without a live fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(43.2400);
        fix.setLongitude(76.9000);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        StartTest.launch();
        PreferenceStore prefs = new PreferenceStore(app);
        // The city is stored after an asynchronous lookup, so the test waits for a non-null value
        // before checking that it names Almaty.
        StandIn.await("the city of the position", () -> prefs.getCityJson() != null);
        assertTrue(prefs.getCityJson(), prefs.getCityJson().contains("Almaty"));
    }
}
