package api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.common.PreferenceStore;
import app.device.ApiClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

import kz.valtavan.aparupassenger.companions.CompanionOrderApi;
import kz.valtavan.aparupassenger.settings.profile.EmptyOffCallback;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit clients for ApiService and the widget APIs. A client built from a session is
 * kept per base URL until reset(); its header interceptor always uses the session passed to the
 * latest getClient call, so a fresh snapshot of the stored values reaches the cached client too.
 */
public class ApiClientProvider {
    private static final int TIMEOUT_MS = 30000; // 30 sec, as CompanionOrderApi

    private static final Map<String, Retrofit> clients = new HashMap<>();
    private static CompanionOrderApi.ApiSession currentSession;

    private static final Gson gson = new GsonBuilder().setLenient().create();

    /**
     * The client every ApiService caller uses: session cookies and headers on each request, and
     * the session headers of each response stored the way ApiClient stores them.
     */
    public static synchronized Retrofit getClient(String baseUrl, CompanionOrderApi.ApiSession session) {
        currentSession = session != null ? session : new CompanionOrderApi.ApiSession();
        Retrofit retrofit = clients.get(baseUrl);
        if (retrofit == null) {
            retrofit = build(baseUrl, new SessionInterceptor(null));
            clients.put(baseUrl, retrofit);
        }
        return retrofit;
    }

    /**
     * A client that is not cached, with the given interceptor in front of every request (the
     * widget's weather and markup requests, and CompanionOrderApi.CustomOkHttpClient).
     */
    public static Retrofit getClient(String baseUrl, Interceptor interceptor) {
        return build(baseUrl, interceptor);
    }

    /**
     * Drops the cached clients, so the next getClient builds a new one.
     */
    public static synchronized void reset() {
        clients.clear();
    }

    /**
     * The no-op callback for requests whose answer is ignored (setAutoTake("off")).
     */
    public static Callback<Void> EmptyCallback() {
        return new EmptyOffCallback();
    }

    private static Retrofit build(String baseUrl, Interceptor interceptor) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .writeTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        if (interceptor != null) {
            builder.addInterceptor(interceptor);
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(builder.build())
                // callbacks on the main thread, as Retrofit does on a phone (the host JVM would run them on OkHttp's thread)
                .callbackExecutor(command -> new android.os.Handler(android.os.Looper.getMainLooper()).post(command))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * Adds the headers CompanionOrderApi and ApiClient add to their loopj requests: the cookie
     * made of the session id and form id, the user agent, the language and the x-at-sk value read
     * from preferences at send time. A new x-at-ss header in the response is stored through
     * ApiClient.saveSessionFromHeaders, and the session cookies it sets (SessionId, AtForm)
     * through PreferenceStore.setSessionId and setAtKey.
     */
    public static class SessionInterceptor implements Interceptor {
        private final CompanionOrderApi.ApiSession session;

        /**
         * A null session means the session of the latest getClient call.
         */
        public SessionInterceptor(CompanionOrderApi.ApiSession session) {
            this.session = session;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            CompanionOrderApi.ApiSession s = session != null ? session : currentSession;
            if (s == null) {
                s = new CompanionOrderApi.ApiSession();
            }
            PreferenceStore store = new PreferenceStore(ValtavanApplication.getContext());
            Request.Builder request = chain.request().newBuilder()
                    .header("Cookie", s.sessionId + "; " + s.atForm)
                    .header("Accept-Encoding", "identity");
            if (s.userAgent != null) {
                request.header("User-Agent", s.userAgent);
            }
            if (s.language != null) {
                request.header("Accept-Language", s.language);
            }
            String token = store.getClientxAtSk();
            if (token != null) {
                request.header("x-at-sk", token);
            }
            Response response = chain.proceed(request.build());
            if (response.code() != 302) {
                List<Header> headers = new ArrayList<>();
                for (String value : response.headers("x-at-ss")) {
                    headers.add(new BasicHeader("x-at-ss", value));
                }
                if (!headers.isEmpty()) {
                    ApiClient.saveSessionFromHeaders(headers.toArray(new Header[0]));
                }
            }
            // The sign-in answer sets the session cookies; they are stored as "name=value", the
            // form every client puts into its Cookie header, and the session in use takes them too.
            for (String setCookie : response.headers("Set-Cookie")) {
                String cookie = setCookie.split(";", 2)[0].trim();
                if (cookie.startsWith("SessionId=")) {
                    store.setSessionId(cookie);
                    s.sessionId = cookie;
                } else if (cookie.startsWith("AtForm=")) {
                    store.setAtKey(cookie);
                    s.atForm = cookie;
                }
            }
            return response;
        }
    }
}
