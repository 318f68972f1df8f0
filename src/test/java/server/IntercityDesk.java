package server;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import kz.valtavan.aparupassenger.StandIn;

/**
 * What the intercity tests arrange outside the screen under test: other phones' sign-ins through
 * the stand-in's HTTP sign-in as their app does, a passenger's booking of minibus seats (the passenger side
 * books through IntercityRoutes.book).
 */
public final class IntercityDesk {

    private IntercityDesk() {
    }

    /** Signs the phone in at the stand-in; returns its cookies "SessionId=..; AtForm=..". */
    public static String account(String phone) {
        return StandIn.signIn(phone);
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
