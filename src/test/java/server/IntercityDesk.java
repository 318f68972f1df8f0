package server;

import androidx.test.core.app.ApplicationProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.common.PreferenceStore;
import kz.valtavan.aparupassenger.StandIn;

/**
 * What the intercity tests arrange outside the screen under test: sign-ins through the stand-in's
 * HTTP sign-in as the app does, a passenger's booking of minibus seats (the passenger side
 * books through IntercityRoutes.book).
 */
public final class IntercityDesk {

    private IntercityDesk() {
    }

    /** Signs the phone in at the stand-in; returns its cookies "SessionId=..; AtForm=..". */
    public static String account(String phone) {
        return StandIn.signIn(phone);
    }

    /** Signs in and makes this the app's signed-in user, in the city given. */
    public static String signIn(String phone, boolean driver, int cityId, String cityName) {
        String cookies = account(phone);
        PreferenceStore prefs = new PreferenceStore(ApplicationProvider.getApplicationContext());
        prefs.setSessionId(cookies.split("; ")[0]);
        prefs.setAtKey(cookies.split("; ")[1]);
        prefs.setAccountId(String.valueOf(StandIn.server().accountId(phone)));
        prefs.setDriver(driver);
        prefs.setCityId(String.valueOf(cityId));
        prefs.setCityName(cityName);
        StandIn.forgetEarlierSession();
        return cookies;
    }

    /** A request as another screen of the app sends it for this user; returns the answer. */
    public static String post(String cookies, String path, String form) {
        return StandIn.post(cookies, path, form);
    }

    /** "yyyy-MM-dd" of the day that many days ahead. */
    public static String day(int ahead) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, ahead);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(c.getTime());
    }

    /** A passenger (signed in at the stand-in) books seats from city to city on a day; returns the order id. */
    public static int book(String passengerPhone, int fromId, int toId, String day, int seats, String address) {
        account(passengerPhone);
        StandInServer server = StandIn.server();
        synchronized (server.state) {
            State.Account passenger = server.state.account(server.accountId(passengerPhone));
            State.City from = server.state.city(fromId);
            return IntercityRoutes.book(server.state, passenger, fromId, toId, day, seats, false, "",
                    address, from.lat + 0.01, from.lng + 0.01).orderId;
        }
    }
}
