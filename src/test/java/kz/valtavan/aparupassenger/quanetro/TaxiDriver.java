package kz.valtavan.aparupassenger.quanetro;

import static org.junit.Assert.assertEquals;

import androidx.test.core.app.ApplicationProvider;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import app.common.PreferenceStore;
import app.device.DeviceUtils;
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
        post("/App/SendCode", "phone=" + enc(phone) + "&type=sms&device=robolectric");
        HttpURLConnection c = post("/App/ConfirmCode", "phone=" + enc(phone) + "&code=" + server.lastCode(phone) + "&device=robolectric");
        PreferenceStore prefs = new PreferenceStore(ApplicationProvider.getApplicationContext());
        for (String cookie : c.getHeaderFields().get("Set-Cookie")) {
            String pair = cookie.split(";")[0];
            if (pair.startsWith("SessionId=")) {
                prefs.setSessionId(pair);
            } else if (pair.startsWith("AtForm=")) {
                prefs.setAtKey(pair);
            }
        }
        int id = server.accountId(phone);
        prefs.setAccountId(String.valueOf(id));
        prefs.setDriver(true);
        // the device line PreferenceStore.logout leaves for the next sign-in
        prefs.setUserAgent(DeviceUtils.getDeviceInfo());
        return new TaxiDriver(phone, id);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static HttpURLConnection post(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(StandIn.server().baseUrl() + path).openConnection();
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
}
