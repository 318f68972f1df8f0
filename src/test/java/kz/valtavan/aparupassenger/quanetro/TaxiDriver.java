package kz.valtavan.aparupassenger.quanetro;

import androidx.test.core.app.ApplicationProvider;

import app.common.PreferenceStore;
import kz.valtavan.aparupassenger.StandIn;
import server.StandInServer;

/**
 * The driver of the ride tests: signed in through the stand-in's sign-in (SendCode, ConfirmCode)
 * as the app does it, with the session the server gave put into the app's preferences.
 */
public final class TaxiDriver {
    public final String phone;
    public final int accountId;

    private TaxiDriver(String phone, int accountId) {
        this.phone = phone;
        this.accountId = accountId;
    }

    public static TaxiDriver signIn(String phone) {
        StandInServer server = StandIn.server();
        String[] cookies = StandIn.signIn(phone).split("; ");
        PreferenceStore prefs = new PreferenceStore(ApplicationProvider.getApplicationContext());
        prefs.setSessionId(cookies[0]);
        prefs.setAtKey(cookies[1]);
        int id = server.accountId(phone);
        prefs.setAccountId(String.valueOf(id));
        prefs.setDriver(true);
        StandIn.forgetEarlierSession();
        return new TaxiDriver(phone, id);
    }
}
