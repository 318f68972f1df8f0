/*
 * Builds and posts form-encoded requests for companion-trip orders: order lists, vehicle source
 * types, order details, and add, edit or delete actions in driver or passenger mode. Each public
 * method of CompanionOrderApi first calls createClient, which picks a client for the current
 * thread and sets headers from an ApiSession. It then fills RequestParams and posts to a URL from
 * ServerUrls, and the caller's TextHttpResponseHandler gets the reply. ApiSession copies cookie,
 * token, user-agent and language values from PreferenceStore when it is constructed, so later
 * preference changes reach only sessions built afterwards.
 */
package kz.valtavan.aparupassenger.companions;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import app.device.ApiClient;

import kz.valtavan.aparupassenger.model.CompanionOrderModel;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

import app.common.PreferenceStore;
import app.common.Rc5Cipher;
import app.common.ServerUrls;

public class CompanionOrderApi {
    private final ServerUrls urls;
    /**
     * Response timeout in milliseconds, applied to each client that createClient returns.
     */
    private final int timeoutMs;

    public CompanionOrderApi() {
        urls = new ServerUrls();
        timeoutMs = 30000; // 30 sec
    }

    /**
     * A thread with no Looper cannot receive async callbacks, so a blocking SyncHttpClient is used
     * there. Looper threads reuse the shared client, so headers set below stay on that shared
     * instance for its later callers.
     */
    private AsyncHttpClient createClient(ApiSession session) {
        AsyncHttpClient client;

        if (Looper.myLooper() == null) {
            client = new SyncHttpClient();
        } else {
            client = ApiClient.getSharedClient();
        }

        // The x-at-sk header is read from the store, not from session.accessToken, so a token
        // saved by updateToken reaches every client built after it.
        PreferenceStore store = new PreferenceStore(ValtavanApplication.getContext());

        client.setResponseTimeout(this.timeoutMs);
        // ApiSession replaces null values with "", so with no stored values this header is just ";
        // ".
        client.addHeader("Cookie", session.sessionId + "; " + session.atForm);
        client.setUserAgent(session.userAgent);
        // "identity" asks the server to send the body uncompressed.
        client.addHeader("Accept-Encoding", "identity");
        client.addHeader("Accept-Language", session.language);
        client.addHeader("x-at-sk", store.getClientxAtSk());

        return client;
    }

    /**
     * Mode 1 posts to the driver list URL and mode 2 to the passenger list URL; no other mode
     * selects a URL. The paging fields page, offset and lastOrderId are passed to the server
     * unchanged.
     */
    public void postOrderList(
            ApiSession session,
            int mode,
            int type,
            long from,
            long to,
            long lastOrderId,
            int page,
            int offset,
            TextHttpResponseHandler responseHandler) {

        AsyncHttpClient client = createClient(session);
        RequestParams params = new RequestParams();
        String url = "";

        if (mode == 1) {
            url = urls.getDriverOrdersListUrl();
        } else if (mode == 2) {
            url = urls.getPassengerOrdersListUrl();
        }

        params.put("autotypeid", type);
        params.put("from", from);
        params.put("to", to);
        params.put("dateTo", "2090");
        params.put("page", page);
        params.put("offset", offset);
        params.put("lastOrderId", lastOrderId);
        client.post(url, params, responseHandler);
    }

    /**
     * isCar is a boxed Boolean, so passing null throws NullPointerException when the if unboxes
     * it.
     */
    public void postSourceType(ApiSession session, TextHttpResponseHandler responseHandler, Boolean isCar) {
        AsyncHttpClient client = createClient(session);
        String url = urls.getAutoListUrl();
        RequestParams params = new RequestParams();

        if (isCar) {
            params.put("src", "tb_car");
        } else {
            params.put("src", "tb_truck");
        }

        client.post(url, params, responseHandler);
    }

    public void postOrderDetail(ApiSession session, long id, TextHttpResponseHandler responseHandler) {
        AsyncHttpClient client = createClient(session);
        String url = urls.getCallForOrderUrl();
        RequestParams params = new RequestParams();

        params.put("id", id);

        client.post(url, params, responseHandler);
    }

    /**
     * mode (1 driver, 2 passenger) and action (1, 2, 3) pick one of six URLs, and with them the
     * fields sent. Edit and delete send order_id; only the driver branches send auto_id and price;
     * delete sends only autotypeid, order_id and reason. For example, mode 2 with action 3 posts
     * autotypeid, order_id and reason to the passenger delete URL.
     */
    public void postOrderAction(ApiSession session, int mode, int type, int action, CompanionOrderModel order, TextHttpResponseHandler responseHandler) {
        AsyncHttpClient client = createClient(session);
        String url = "";
        RequestParams params = new RequestParams();

        if (mode == 1 && action == 1) {
            url = urls.getDriverOrderAddUrl();

            params.put("autotypeid", type);
            params.put("from", order.getLocality_from_id());
            params.put("to", order.getLocality_to_id());
            params.put("descr", order.getDescr());
            params.put("auto_id", order.getAuto_id());
            params.put("travel_date", order.getTravel_date());
            params.put("price", order.getPriceAsString());
        } else if (mode == 1 && action == 2) {
            url = urls.getDriverOrderEditUrl();

            params.put("autotypeid", type);
            params.put("order_id", order.getOrder_id());
            params.put("from", order.getLocality_from_id());
            params.put("to", order.getLocality_to_id());
            params.put("descr", order.getDescr());
            params.put("auto_id", order.getAuto_id());
            params.put("travel_date", order.getTravel_date());
            params.put("price", order.getPriceAsString());
        } else if (mode == 1 && action == 3) {
            url = urls.getDriverOrderDeleteUrl();

            params.put("autotypeid", type);
            params.put("order_id", order.getOrder_id());
            params.put("reason", order.getDisabled_reason());
        } else if (mode == 2 && action == 1) {
            url = urls.getPassengerOrderAddUrl();

            params.put("autotypeid", type);
            params.put("from", order.getLocality_from_id());
            params.put("to", order.getLocality_to_id());
            params.put("descr", order.getDescr());
            params.put("travel_date", order.getTravel_date());
        } else if (mode == 2 && action == 2) {
            url = urls.getPassengerOrderEditUrl();

            params.put("autotypeid", type);
            params.put("order_id", order.getOrder_id());
            params.put("from", order.getLocality_from_id());
            params.put("to", order.getLocality_to_id());
            params.put("descr", order.getDescr());
            params.put("travel_date", order.getTravel_date());
        } else if (mode == 2 && action == 3) {
            url = urls.getPassengerOrderDeleteUrl();

            params.put("autotypeid", type);
            params.put("order_id", order.getOrder_id());
            params.put("reason", order.getDisabled_reason());
        }

        client.post(url, params, responseHandler);
    }


    /**
     * Header values for one run of requests, read once from preferences; its fields are public so
     * createClient can read them directly.
     */
    public static class ApiSession {
        private PreferenceStore prefs;
        public String sessionId;
        public String atForm;
        public String accessToken;
        public String userAgent;
        public String language;
        private Rc5Cipher crypto;

        public ApiSession() {
            prefs = new PreferenceStore(ValtavanApplication.getContext());

            this.sessionId = (prefs.getSessionId() == null) ? "" : prefs.getSessionId();
            this.atForm = (prefs.getAtForm() == null) ? "" : prefs.getAtForm();
            // With no stored client token, accessToken falls back to "".
            this.accessToken = (prefs.getClientxAtSk() != null) ? prefs.getClientxAtSk() : "";
            this.userAgent = prefs.getUserAgent();
            this.language = prefs.getLanguageOrDefault();

            crypto = Rc5Cipher.getInstance();
        }

        /**
         * Does nothing while no account id is stored. Otherwise it saves the secret, encrypts the
         * account id with that secret to a hex string, and stores the result as the client x-at-sk
         * that createClient sends.
         */
        public void updateToken(String secret) {
            if (prefs.getAccountId() != null) {
                prefs.setXAtSs(secret);
                this.accessToken = crypto.encryptToHex(prefs.getAccountId(), secret);
                prefs.setClientxAtSk(accessToken);
            }
        }

        /**
         * Returns the secret saved by updateToken, or "" if none is stored.
         */
        public String getSecret() {
            return (prefs.getXAtSs() == null) ? "" : prefs.getXAtSs();
        }

    }

    /**
     * The OkHttp side of ApiSession: an interceptor that adds the headers of a session taken at
     * construction to every request of the Retrofit client it is passed to
     * (ApiClientProvider.getClient(url, interceptor)).
     */
    public static class CustomOkHttpClient extends api.ApiClientProvider.SessionInterceptor {
        public CustomOkHttpClient() {
            super(new ApiSession());
        }
    }

}
