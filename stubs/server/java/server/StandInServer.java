// A stand-in of the app's server, for running and testing the app without the real one.
// It is no part of the app. It keeps all data in memory (State) and answers each request from what
// the app sent and what it holds: accounts by phone number, sign-in codes, sessions (cookies
// SessionId and AtForm, the x-at-ss secret, the x-at-sk check), profiles and cities. The SMS or
// call code is not sent anywhere: the stand-in prints it ("[stand-in] SMS to ...: code 1234") and
// checks it when the app submits it. Web pages the app opens in WebViewActivity are plain HTML.
// Endpoints the stand-in does not know are logged and answered with 404.
//
// Start:  mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=server.StandInServer [-Dexec.args=PORT]
// Point the app at it with the system property valtavan.server=http://127.0.0.1:PORT
// (read by app.common.ServerUrls.resolveHost). From a test:
//   StandInServer s = StandInServer.start(0); s.baseUrl(); s.lastCode("+77012345678"); s.stop();
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public final class StandInServer {

    /** The two cookies of a session, as the app stores them (PreferenceStore sessionId and atForm/atKey). */
    static final String SESSION_COOKIE = "SessionId";
    static final String FORM_COOKIE = "AtForm";

    /** What a handler sees of one request. */
    static final class Exchange {
        final MiniHttp.Request request;
        final State state;
        final String base;
        State.Session session;
        State.Account account;
        final Map<String, String> cookies;

        Exchange(MiniHttp.Request request, State state, String base, Map<String, String> cookies) {
            this.request = request;
            this.state = state;
            this.base = base;
            this.cookies = cookies;
        }

        String param(String name) {
            return request.params.get(name);
        }

        Integer intParam(String name) {
            String v = param(name);
            try {
                return v == null || v.isEmpty() ? null : Integer.valueOf(v.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }

        Double doubleParam(String name) {
            String v = param(name);
            try {
                return v == null || v.isEmpty() ? null : Double.valueOf(v.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }

        Boolean boolParam(String name) {
            String v = param(name);
            return v == null || v.isEmpty() ? null : Boolean.valueOf(v.trim());
        }
    }

    interface Handler {
        MiniHttp.Response handle(Exchange exchange) throws Exception;
    }

    private static final class Route {
        final boolean signedIn;
        final Handler handler;

        Route(boolean signedIn, Handler handler) {
            this.signedIn = signedIn;
            this.handler = handler;
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    final State state = new State();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** Endpoints that read nothing of the state and take long to answer: they run without holding the state's lock. */
    private final Map<String, Handler> unlocked = new ConcurrentHashMap<>();
    private MiniHttp http;

    private StandInServer() {
        StartRoutes.register(this);
        WebPages.register(this);
        FeedRoutes.register(this);
        WidgetRoutes.register(this);
        IntercityRoutes.register(this);
        ProfileRoutes.register(this);
        PassengerRoutes.register(this);
        TaxiRoutes.register(this);
        BalanceRoutes.register(this);
        RouteArchives.register(this);
    }

    /** Starts on 127.0.0.1 at the given port (0 picks a free one). */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer();
        server.http = new MiniHttp(port, server::dispatch);
        return server;
    }

    public static void main(String[] args) throws Exception {
        // the port: the first argument, else -Dstandin.port, else 18080 (the port the tests use)
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("standin.port", "18080"));
        StandInServer server = start(port);
        System.out.println("stand-in server on " + server.baseUrl());
        System.out.println("run the app with -Dvaltavan.server=" + server.baseUrl());
        CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.stop();
            stopped.countDown();
        }));
        stopped.await();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.port();
    }

    public int port() {
        return http.port();
    }

    /** The last code "sent" to this phone (any +7 notation), or null. */
    public String lastCode(String phone) {
        synchronized (state) {
            return state.lastCodes.get(State.phoneKey(phone));
        }
    }

    /** The account id of this phone (any +7 notation), or null when it has never signed in. */
    public Integer accountId(String phone) {
        synchronized (state) {
            State.Account account = state.accountByPhone(State.phoneKey(phone));
            return account == null ? null : account.id;
        }
    }

    /** The install referrer this phone's account last signed in with, or null. */
    public String referrer(String phone) {
        synchronized (state) {
            State.Account account = state.accountByPhone(State.phoneKey(phone));
            return account == null ? null : account.referrer;
        }
    }

    public void stop() {
        if (http != null) {
            http.stop();
        }
    }

    /** Registers an endpoint. Paths match without regard to case, as on the real server. */
    void route(String path, boolean signedIn, Handler handler) {
        // Areas may share a path: the later handler answers first, and when it answers null the
        // earlier one does (e.g. FeedOrders?history=true is the history, other FeedOrders the feed).
        routes.merge(path.toLowerCase(Locale.ROOT), new Route(signedIn, handler), (earlier, later) -> new Route(earlier.signedIn && later.signedIn, x -> {
            MiniHttp.Response r = later.handler.handle(x);
            return r != null ? r : earlier.handler.handle(x);
        }));
    }

    /** Registers an endpoint of the unlocked kind, answered to anyone. */
    void unlockedRoute(String path, Handler handler) {
        unlocked.put(path.toLowerCase(Locale.ROOT), handler);
    }

    private MiniHttp.Response dispatch(MiniHttp.Request request) throws Exception {
        Handler slow = unlocked.get(request.path.toLowerCase(Locale.ROOT));
        if (slow != null) {
            MiniHttp.Response response = slow.handle(new Exchange(request, state, baseUrl(), cookies(request)));
            log(request, response.status, "");
            return response;
        }
        Route route = routes.get(request.path.toLowerCase(Locale.ROOT));
        if (route == null) {
            if (!request.path.equals("/favicon.ico")) {
                log(request, 404, "NO SUCH ENDPOINT in the stand-in " + request.params);
            }
            return MiniHttp.Response.of(404, "text/plain; charset=utf-8", "The stand-in has no endpoint " + request.path);
        }
        String host = request.header("Host");
        String base = host == null ? baseUrl() : "http://" + host;
        Exchange exchange = new Exchange(request, state, base, cookies(request));
        MiniHttp.Response response;
        synchronized (state) {
            exchange.session = state.sessionFor(exchange.cookies);
            exchange.account = exchange.session == null ? null : state.account(exchange.session.accountId);
            if (exchange.account == null) {
                exchange.session = null;
            }
            String sk = request.header("x-at-sk");
            if (exchange.session != null && sk != null && !sk.isEmpty() && !"null".equals(sk)) {
                String expected = Rc5.sessionKey(String.valueOf(exchange.account.id), exchange.session.secret);
                if (!expected.equals(sk)) {
                    log(request, 403, "x-at-sk does not match the session of account " + exchange.account.id);
                    return json(403, result("ERROR", "The session key does not match. Sign in again."));
                }
            }
            if (route.signedIn && exchange.session == null) {
                log(request, 401, "not signed in (no known session cookie)");
                return json(401, result("ERROR", "Sign in first."));
            }
            response = route.handler.handle(exchange);
            if (response == null) {
                log(request, 404, "no area answers this form of the request " + request.params);
                return MiniHttp.Response.of(404, "text/plain; charset=utf-8", "The stand-in does not answer this " + request.path);
            }
            if (exchange.session != null) {
                response.header("x-at-ss", exchange.session.secret);
            }
        }
        log(request, response.status, exchange.account == null ? "" : "account " + exchange.account.id);
        return response;
    }

    private static Map<String, String> cookies(MiniHttp.Request request) {
        Map<String, String> cookies = new LinkedHashMap<>();
        List<String> headers = request.headers.get("Cookie");
        if (headers == null) {
            return cookies;
        }
        for (String header : headers) {
            for (String part : header.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
            }
        }
        return cookies;
    }

    private static void log(MiniHttp.Request request, int status, String note) {
        System.out.println("[stand-in] " + request.method + " " + request.path + " -> " + status + (note.isEmpty() ? "" : "  " + note));
    }

    // ---- answers ----

    /** The app's ResponseModel: {"code": "SUCCESS" | "ERROR", "text": ...}. */
    static Map<String, Object> result(String code, String text) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("text", text);
        return m;
    }

    static MiniHttp.Response json(int status, Object body) {
        return MiniHttp.Response.of(status, "application/json; charset=utf-8", GSON.toJson(body));
    }

    static MiniHttp.Response json(Object body) {
        return json(200, body);
    }

    static MiniHttp.Response html(int status, String html) {
        return MiniHttp.Response.of(status, "text/html; charset=utf-8", html);
    }

    static MiniHttp.Response empty() {
        MiniHttp.Response r = new MiniHttp.Response();
        r.body = new byte[0];
        return r;
    }
}
