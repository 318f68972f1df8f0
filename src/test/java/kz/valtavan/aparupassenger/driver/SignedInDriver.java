package kz.valtavan.aparupassenger.driver;

import android.app.Activity;
import android.view.View;

import app.common.PreferenceStore;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.settings.SignedInUser;
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;
import kz.valtavan.aparupassenger.slidingmenu.MainActivityTest;
import server.BalanceRoutes;

/**
 * A driver of the driver-account tests: signed in through the app's own login from the launcher
 * (the code the stand-in sent, driver mode, the first city), with the session the app stored.
 */
public final class SignedInDriver {
    public final String phone;
    public final int accountId;
    public final String sessionCookie;
    public final String formCookie;
    /** The main screen the sign-in led to; null for another account. */
    public final MainActivity main;

    private SignedInDriver(String phone, int accountId, String sessionCookie, String formCookie, MainActivity main) {
        this.phone = phone;
        this.accountId = accountId;
        this.sessionCookie = sessionCookie;
        this.formCookie = formCookie;
        this.main = main;
    }

    /** Signs the phone in at the stand-in over HTTP (creating its account): another phone, not the app's user. */
    public static SignedInDriver account(String phone) {
        String[] cookies = StandIn.signIn(phone).split("; ");
        return new SignedInDriver(phone, StandIn.server().accountId(phone), cookies[0], cookies[1], null);
    }

    /** Signs the phone ("+7" and ten digits) in through the app as a driver; the app opens its main screen. */
    public static SignedInDriver signIn(String phone) {
        MainActivity main = MainActivityTest.signedIn(phone.substring(2), true);
        PreferenceStore prefs = new PreferenceStore(main);
        return new SignedInDriver(phone, Integer.parseInt(prefs.getAccountId()), prefs.getSessionId(), prefs.getAtForm(), main);
    }

    public static BalanceRoutes office() {
        return BalanceRoutes.of(StandIn.server());
    }

    /** Opens the profile from the drawer header, taps its row and returns the screen the row opens. */
    public <T extends Activity> T openFromProfile(int rowId, Class<T> expected) {
        return SignedInUser.open(SignedInUser.profile(main), rowId, expected);
    }

    /** A page of the stand-in fetched with this driver's cookies. */
    public String get(String path) {
        return StandIn.get(sessionCookie + "; " + formCookie, path);
    }

    /** The texts a view shows, in layout order. */
    public static String texts(View view) {
        return StandIn.shown(view);
    }
}
