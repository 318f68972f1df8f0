package kz.valtavan.aparupassenger.settings;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import org.robolectric.Robolectric;

import app.common.PreferenceStore;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.driver.DriverFeed;
import kz.valtavan.aparupassenger.settings.profile.ProfileActivity2;
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;
import kz.valtavan.aparupassenger.slidingmenu.MainActivityTest;

/**
 * A user of the settings tests: signed in through the app's own login from the launcher (the code
 * the stand-in sent, the mode, a driver's city), with the session the app stored; the profile is
 * opened from the drawer header of the main screen the sign-in led to.
 */
public final class SignedInUser {
    public final String phone;
    public final int accountId;
    final String cookies;
    /** The main screen the sign-in led to; null for another account. */
    public final MainActivity main;

    private SignedInUser(String phone, int accountId, String cookies, MainActivity main) {
        this.phone = phone;
        this.accountId = accountId;
        this.cookies = cookies;
        this.main = main;
    }

    public static SignedInUser signIn(String phone, boolean driver) {
        return signIn(phone, driver, null);
    }

    /** Signs the phone ("+7" and ten digits) in through the app; a driver picks the city of this name (null: the first). */
    public static SignedInUser signIn(String phone, boolean driver, String city) {
        MainActivity main = MainActivityTest.started(phone.substring(2), driver, city).get();
        PreferenceStore prefs = new PreferenceStore(main);
        return new SignedInUser(phone, Integer.parseInt(prefs.getAccountId()), prefs.getSessionId() + "; " + prefs.getAtForm(), main);
    }

    /** Signs the phone in at the stand-in over HTTP (creating its account): another phone, not the app's user. */
    public static SignedInUser account(String phone) {
        String cookies = StandIn.signIn(phone);
        return new SignedInUser(phone, StandIn.server().accountId(phone), cookies, null);
    }

    /** Does what another screen of the app would do for this user (arranges data), returning the answer. */
    public String post(String path, String form) {
        return StandIn.post(cookies, path, form);
    }

    /** A page of the stand-in as the app's WebView would load it with this user's cookies. */
    public String get(String path) {
        return StandIn.get(cookies, path);
    }

    /** The profile, opened from the drawer header, after it has loaded the profile from the server. */
    public ProfileActivity2 profile() {
        return profile(main);
    }

    /** The profile, opened from the drawer header of this main screen, after it has loaded the profile from the server. */
    public static ProfileActivity2 profile(MainActivity main) {
        MainActivityTest.tapText(main, main.userName.getText().toString());
        ProfileActivity2 profile = started(ProfileActivity2.class);
        StandIn.await("the profile", () -> profile.findViewById(R.id.accountNameTextView).getVisibility() == View.VISIBLE
                && new PreferenceStore(profile).getDriverProfile() != null);
        return profile;
    }

    /** Taps a row of the profile and returns the screen it opens, started as the system starts it. */
    public static <T extends Activity> T open(Activity from, int viewId, Class<T> expected) {
        from.findViewById(viewId).performClick();
        return started(expected);
    }

    /** Taps the drawer item at this position of the main screen and returns the screen it opens, started as the system starts it. */
    public static <T extends Activity> T fromDrawer(MainActivity main, int position, Class<T> expected) {
        MainActivityTest.tapItem(main, position);
        return started(expected);
    }

    /** The screen of this class that the app started last, started as the system starts it. */
    private static <T extends Activity> T started(Class<T> expected) {
        Intent next = DriverFeed.started(expected);
        assertNotNull("a screen opens: " + expected.getSimpleName(), next);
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
