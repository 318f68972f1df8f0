package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.test.core.app.ApplicationProvider;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.common.PreferenceStore;
import kz.valtavan.aparupassenger.StandIn;

/**
 * What the intercity tests arrange outside the screen under test: sign-ins through the stand-in's
 * HTTP sign-in as the app does, a passenger's booking of minibus seats (the passenger side, J31,
 * books through IntercityRoutes.book), and the feed update the driver feed would hand on.
 */
public final class IntercityDesk {

    private IntercityDesk() {
    }

    /** Signs the phone in at the stand-in; returns its cookies "SessionId=..; AtForm=..". */
    public static String account(String phone) {
        StandInServer server = StandIn.server();
        post(null, "/App/SendCode", "phone=" + phone.replace("+", "%2B") + "&type=sms&device=robolectric");
        HttpURLConnection c = open(null, "/App/ConfirmCode", "phone=" + phone.replace("+", "%2B") + "&code=" + server.lastCode(phone) + "&device=robolectric");
        String session = null;
        String form = null;
        List<String> set = c.getHeaderFields().get("Set-Cookie");
        assertNotNull("the sign-in sets the session cookies", set);
        for (String cookie : set) {
            String pair = cookie.split(";")[0];
            if (pair.startsWith("SessionId=")) {
                session = pair;
            } else if (pair.startsWith("AtForm=")) {
                form = pair;
            }
        }
        return session + "; " + form;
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
        return cookies;
    }

    /** A request as another screen of the app sends it for this user; returns the answer. */
    public static String post(String cookies, String path, String form) {
        HttpURLConnection c = open(cookies, path, form);
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static HttpURLConnection open(String cookies, String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(StandIn.server().baseUrl() + path).openConnection();
            if (cookies != null) {
                c.setRequestProperty("Cookie", cookies);
            }
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(path, 200, c.getResponseCode());
            return c;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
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

    /** The feed update (FeedUpdateModel JSON) of the waiting requests of this trip, as the driver feed gets it. */
    public static String feedUpdate(String fromName, String toName) {
        StandInServer server = StandIn.server();
        synchronized (server.state) {
            for (Map<String, Object> update : IntercityRoutes.feedUpdates(server.state)) {
                if (fromName.equals(update.get("from_localityname")) && toName.equals(update.get("to_localityname"))) {
                    return StandInServer.GSON.toJson(update);
                }
            }
        }
        throw new AssertionError("no requests wait for " + fromName + " -> " + toName);
    }
}
