package kz.valtavan.aparupassenger;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowChoreographer;

import server.StandInServer;

/**
 * What the app's tests share: the server stand-in on the port that the build's valtavan.server
 * setting names (surefire, pom.xml), started once; a wait that lets the app's main looper and
 * its network threads run until a condition holds; requests to the stand-in as another screen of
 * the app (or another phone) sends them; the texts a screen shows.
 */
public final class StandIn {
    private static StandInServer server;
    /** The application of the test that reached the stand-in last. */
    private static Object test;

    private StandIn() {
    }

    /**
     * The stand-in. A test reaches it before it signs in (a helper's sign-in, or the code the app
     * asked for), so on a test's first call the screens, services and hub connections that earlier
     * tests left running in this JVM lose their sessions at the stand-in: they no longer take this
     * test's orders over the hub, and no answer to them brings a session key of an earlier account
     * that the app would store under this test's account.
     */
    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = StandInServer.start(URI.create(System.getProperty("valtavan.server")).getPort());
            } catch (java.io.IOException e) {
                throw new IllegalStateException("the stand-in could not start", e);
            }
        }
        if (test != androidx.test.core.app.ApplicationProvider.getApplicationContext()) {
            test = androidx.test.core.app.ApplicationProvider.getApplicationContext();
            server.endSessions();
        }
        return server;
    }

    /**
     * Holds the screens' frames to the clock, or lets them run by themselves again. Robolectric's
     * frames move the clock on their own, so one look runs a countdown a screen shows to its end;
     * while they are held, each look of await moves the clock by one frame.
     */
    public static void holdFrames(boolean held) {
        ShadowChoreographer.setPaused(held);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            if (ShadowChoreographer.isPaused()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Whether the answers to all the requests the app has sent over its shared HTTP client have come
     * and been applied: none is running any more, and the main looper has run what they posted.
     */
    public static boolean answered() {
        java.util.concurrent.ThreadPoolExecutor requests = (java.util.concurrent.ThreadPoolExecutor) app.device.ApiClient.getSharedClient().getThreadPool();
        boolean none = requests.getActiveCount() == 0 && requests.getQueue().isEmpty();
        shadowOf(Looper.getMainLooper()).idle();
        return none;
    }

    /**
     * Signs the phone in at the stand-in (creating its account) as the app does (SendCode,
     * ConfirmCode); returns the session cookies the server set, "SessionId=..; AtForm=..".
     */
    public static String signIn(String phone) {
        post(null, "/App/SendCode", "phone=" + enc(phone) + "&type=sms&device=robolectric");
        HttpURLConnection c = request(null, "/App/ConfirmCode", "application/x-www-form-urlencoded",
                "phone=" + enc(phone) + "&code=" + server().lastCode(phone) + "&device=robolectric");
        String session = null;
        String form = null;
        List<String> cookies = c.getHeaderFields().get("Set-Cookie");
        if (cookies == null) {
            throw new AssertionError("the sign-in sets no session cookies");
        }
        for (String cookie : cookies) {
            String pair = cookie.split(";")[0];
            if (pair.startsWith("SessionId=")) {
                session = pair;
            } else if (pair.startsWith("AtForm=")) {
                form = pair;
            }
        }
        return session + "; " + form;
    }

    /** The text view of this id that shows this text, in the view tree. */
    public static View find(View root, int id, String text) {
        if (root.getId() == id && root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A form posted with these cookies (null: none); returns the answer, an error's too. */
    public static String post(String cookies, String path, String form) {
        return read(request(cookies, path, "application/x-www-form-urlencoded", form));
    }

    /** A page fetched with these cookies. */
    public static String get(String cookies, String path) {
        return read(request(cookies, path, null, null));
    }

    /** A request to the stand-in (a path) or to a full URL; a body makes it a POST of that type. */
    public static HttpURLConnection request(String cookies, String path, String type, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : server().baseUrl() + path).openConnection();
            if (cookies != null) {
                c.setRequestProperty("Cookie", cookies);
            }
            if (body != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", type);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            return c;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    public static String read(HttpURLConnection c) {
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    public static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** The texts (or hints) a user sees in the view tree, in layout order, one per line; a field's in brackets. */
    public static String shown(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.append(view instanceof EditText ? "[" + shown + "]" : shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
