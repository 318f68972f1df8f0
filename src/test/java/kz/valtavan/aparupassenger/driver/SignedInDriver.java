package kz.valtavan.aparupassenger.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;


import app.common.PreferenceStore;
import kz.valtavan.aparupassenger.StandIn;
import server.BalanceRoutes;
import server.StandInServer;

/**
 * A driver of the driver-account tests: signs in through the stand-in's HTTP sign-in as the app
 * does (SendCode, ConfirmCode) and puts the session the server gave into the app's preferences.
 */
public final class SignedInDriver {
    public final String phone;
    public final int accountId;
    public final String sessionCookie;
    public final String formCookie;

    private SignedInDriver(String phone, int accountId, String sessionCookie, String formCookie) {
        this.phone = phone;
        this.accountId = accountId;
        this.sessionCookie = sessionCookie;
        this.formCookie = formCookie;
    }

    /** Signs the phone in at the stand-in (creating its account); the app's preferences are left alone. */
    public static SignedInDriver account(String phone) {
        StandInServer server = StandIn.server();
        post("/App/SendCode", "phone=" + enc(phone) + "&type=sms&device=robolectric", null);
        HttpURLConnection c = post("/App/ConfirmCode", "phone=" + enc(phone) + "&code=" + server.lastCode(phone) + "&device=robolectric", null);
        String session = null;
        String form = null;
        List<String> cookies = c.getHeaderFields().get("Set-Cookie");
        assertNotNull("the sign-in sets the session cookies", cookies);
        for (String cookie : cookies) {
            String pair = cookie.split(";")[0];
            if (pair.startsWith("SessionId=")) {
                session = pair;
            } else if (pair.startsWith("AtForm=")) {
                form = pair;
            }
        }
        return new SignedInDriver(phone, server.accountId(phone), session, form);
    }

    /** Signs in and makes this the app's signed-in driver. */
    public static SignedInDriver signIn(String phone) {
        SignedInDriver d = account(phone);
        PreferenceStore prefs = new PreferenceStore(ApplicationProvider.getApplicationContext());
        prefs.setSessionId(d.sessionCookie);
        prefs.setAtKey(d.formCookie);
        prefs.setAccountId(String.valueOf(d.accountId));
        prefs.setDriver(true);
        return d;
    }

    public static BalanceRoutes office() {
        return BalanceRoutes.of(StandIn.server());
    }

    /**
     * The screen a row of the profile opens, as ProfileActivity2.onClick builds its intent. The
     * tap itself is not made: it first reports to YandexMetrica, which the app never activates
     * (ValtavanApplication has no API key), so every report throws.
     */
    public static Intent openFromProfile(int rowId) {
        android.content.Context profile = ApplicationProvider.getApplicationContext();
        if (rowId == kz.valtavan.aparupassenger.R.id.balanceManagementLayout) {
            return new Intent(profile, kz.valtavan.aparupassenger.balance.BalanceFragment.class).putExtra("parent_activity", "ProfileActivity2");
        } else if (rowId == kz.valtavan.aparupassenger.R.id.ordersHistoryLayout) {
            return new Intent(profile, kz.valtavan.aparupassenger.settings.MyAcceptedOrders.class);
        } else if (rowId == kz.valtavan.aparupassenger.R.id.lastMessagesLayout) {
            return new Intent(profile, InterviewListActivity.class);
        }
        throw new IllegalArgumentException("no such profile row");
    }

    /** A page of the stand-in fetched with this driver's cookies. */
    public String get(String path) {
        HttpURLConnection c = open(path, sessionCookie + "; " + formCookie);
        return read(c);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static HttpURLConnection open(String path, String cookie) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : StandIn.server().baseUrl() + path).openConnection();
            if (cookie != null) {
                c.setRequestProperty("Cookie", cookie);
            }
            return c;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static HttpURLConnection post(String path, String form, String cookie) {
        HttpURLConnection c = open(path, cookie);
        try {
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

    private static String read(HttpURLConnection c) {
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts a view shows, in layout order. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
