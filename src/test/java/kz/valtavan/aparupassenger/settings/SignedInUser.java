package kz.valtavan.aparupassenger.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.test.core.app.ApplicationProvider;

import org.robolectric.Robolectric;

import app.common.PreferenceStore;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.settings.profile.ProfileActivity2;
import server.StandInServer;

/**
 * A user of the settings tests: signs in through the stand-in's HTTP sign-in as the app does
 * (SendCode, ConfirmCode), puts the session into the app's preferences, and opens the profile by
 * the intent MainActivity's drawer header sends.
 */
public final class SignedInUser {
    public final String phone;
    public final int accountId;
    final String cookies;

    private SignedInUser(String phone, int accountId, String cookies) {
        this.phone = phone;
        this.accountId = accountId;
        this.cookies = cookies;
    }

    public static SignedInUser signIn(String phone, boolean driver) {
        StandInServer server = StandIn.server();
        String cookies = StandIn.signIn(phone);
        PreferenceStore prefs = new PreferenceStore(ApplicationProvider.getApplicationContext());
        prefs.setSessionId(cookies.split("; ")[0]);
        prefs.setAtKey(cookies.split("; ")[1]);
        prefs.setAccountId(String.valueOf(server.accountId(phone)));
        prefs.setDriver(driver);
        StandIn.forgetEarlierSession();
        return new SignedInUser(phone, server.accountId(phone), cookies);
    }

    /** Does what another screen of the app would do for this user (arranges data), returning the answer. */
    public String post(String path, String form) {
        return StandIn.post(cookies, path, form);
    }

    /** A page of the stand-in as the app's WebView would load it with this user's cookies. */
    public String get(String path) {
        return StandIn.get(cookies, path);
    }

    /** The profile, opened as the drawer header opens it, after it has loaded the profile from the server. */
    public static ProfileActivity2 profile() {
        ProfileActivity2 profile = Robolectric.buildActivity(ProfileActivity2.class,
                new Intent(ApplicationProvider.getApplicationContext(), ProfileActivity2.class)).setup().get();
        StandIn.await("the profile", () -> profile.findViewById(R.id.accountNameTextView).getVisibility() == View.VISIBLE
                && new PreferenceStore(profile).getDriverProfile() != null);
        return profile;
    }

    /** Taps a row of the profile and returns the screen it opens, started as the system starts it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Activity from, int viewId, Class<T> expected) {
        from.findViewById(viewId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen opens", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Taps a toolbar menu item (the OK tick of the edit screens). */
    public static void tapMenu(Activity activity, int itemId) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        StandIn.await("the toolbar menu", () -> toolbar.getMenu().findItem(itemId) != null);
        toolbar.getMenu().performIdentifierAction(itemId, 0);
    }

    /** The texts a user sees, in layout order. */
    public static String shown(View view) {
        return StandIn.shown(view);
    }
}
