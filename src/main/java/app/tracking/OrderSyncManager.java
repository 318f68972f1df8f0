/*
 * Sends ride data for the current order to the server in three ways. Coordinates of a running
 * order are queued as pipe-delimited strings and posted in batches. Order state snapshots are
 * stored as FailureStateData and sent one record per response until the store is empty. Switch
 * requests are posted for the last stored order. Coordinate posts share pendingCoords, batch and
 * syncInProgress, which keep one batch in flight and drop sent coordinates only after an "OK"
 * reply. Snapshots reach the store before any send, so a failed send leaves them for the next
 * processFailures call.
 */
package app.tracking;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.common.ErrorReporter;
import app.common.PreferenceStore;
import app.common.ProgressDialogs;
import app.common.ServerUrls;
import app.common.SqlStore;
import app.common.QuanetroBridge;
import app.device.ApiClient;
import kz.valtavan.aparupassenger.companions.CompanionOrderApi;
import kz.valtavan.aparupassenger.model.FeedOrderModel;
import kz.valtavan.aparupassenger.model.TariffType;
import kz.valtavan.aparupassenger.model.quanetroDatabae.EstimatedLocation;
import kz.valtavan.aparupassenger.model.quanetroDatabae.FailureStateData;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderSyncManager {
    private final SqlStore store;
    private final ServerUrls urls;
    private final Gson gson;
    /**
     * Coordinates waiting for an accepted post; entries leave only through removeAll after an "OK"
     * reply.
     */
    private final List<String> pendingCoords;
    Context context;
    /**
     * True from the start of a batch post until its success or failure callback, or until an
     * exception before the post; while it is set, new sends return at once.
     */
    private boolean syncInProgress;

    public OrderSyncManager(SqlStore store, Context context) {
        this.store = store;
        this.urls = new ServerUrls();
        // serializeNulls makes state snapshots keep null fields as JSON null.
        this.gson = new GsonBuilder().serializeNulls().create();
        this.pendingCoords = new ArrayList<String>();
        this.syncInProgress = false;
        this.context = context;
    }

    /**
     * Builds one pipe-delimited record per fix, order id first. Example: order 42 at 43.25, 76.95
     * with accuracy 12.0, speed 3.5 and bearing 90.0 gives
     * 42|43.25|76.95|0.0|12.0|0.0|3.5|90.0|T|gps, where T is the fix time in milliseconds and the
     * two 0.0 slots are fixed.
     */
    private void addCoord(final EstimatedLocation current,
                          final QuanetroBridge.QuanetroState state) {
        String record = "" + state.orderId + "|" + current.latitude() +
                "|" + current.longitude() +
                "|" + 0.0 +
                "|" + current.accuracy() +
                "|" + 0.0 +
                "|" + current.speed() +
                "|" + current.bearing() +
                "|" + current.time() +
                "|" + current.provider();
        this.pendingCoords.add(record);
    }

    private AsyncHttpClient buildClient() {
        AsyncHttpClient client = null;
        // A thread without a Looper gets a synchronous client, because the async client needs a
        // Looper to deliver callbacks.
        if (Looper.myLooper() == null) {
            client = new SyncHttpClient();
        } else {
            client = ApiClient.getSharedClient();
        }
        // Responses slower than 30 seconds fail.
        client.setResponseTimeout(30 * 1000);
        CompanionOrderApi.ApiSession apiSession = new CompanionOrderApi.ApiSession();
        PreferenceStore preferenceStore =
                new PreferenceStore(ValtavanApplication.getContext());
        // The session cookie, language, user agent and stored key header are read from the current
        // session and preferences on each build.
        client.addHeader("Cookie", apiSession.sessionId + "; " + apiSession.atForm);
        client.addHeader("Accept-Language", apiSession.language);
        client.setUserAgent(apiSession.userAgent);
        client.addHeader("Accept-Encoding", "identity");
        client.addHeader("x-at-sk", preferenceStore.getClientxAtSk());

        return client;
    }

    private RequestParams buildParams(final List<String> coords,
                                      final QuanetroBridge.QuanetroState state) {
        final RequestParams args = new RequestParams();
        // The coordinate strings go as one list parameter; phoneNow carries the device clock in
        // milliseconds.
        args.put("coords", coords);
        args.put("phoneNow", new Date().getTime());
        // A fixed price wins unless it is the "-1" sentinel; otherwise the quanetro total is
        // used. If neither is present, no amount or mode is sent.
        if (state.getValue("total_fix_price") != null && !state.getValue("total_fix_price").equals("-1")) {
            args.put("amount", state.getValue("total_fix_price"));
            args.put("mode", "preliminary");
        } else if (state.getValue("total_amount") != null) {
            args.put("amount", state.getValue("total_amount"));
            args.put("mode", "quanetro");
        }
        return args;
    }

    /**
     * Builds the form for a state send. A running state sends only id, start and inform. A stopped
     * one adds the full fare breakdown copied from the state's values, plus the mode, the tariff
     * key and the tariff rates. Values missing from the state go in as null.
     */
    public static HashMap<String, String> buildOrderParams(
            final QuanetroBridge.QuanetroState state,
            final boolean inform) {

        boolean start = state.running;
        final HashMap<String, String> args = new HashMap<String, String>();
        args.put("id", String.valueOf(state.orderId));
        args.put("start", String.valueOf(start));
        args.put("inform", String.valueOf(inform));
        if (!start) {
            args.put("startTimeFullValue",
                    state.getValue("start_time_full"));
            args.put("startTime",
                    state.getValue("start_time"));
            args.put("fullTime",
                    state.getValue("working_time"));
            args.put("firstTimeWaiting",
                    state.getValue("free_waiting_time_remind"));
            args.put("distance",
                    state.getValue("pay_distance"));
            args.put("priceDistance",
                    state.getValue("pay_distance_price"));
            args.put("priceFull",
                    state.getValue("total_amount"));
            args.put("priceWaiting",
                    state.getValue("pay_waiting_price"));
            args.put("priceTime",
                    state.getValue("working_time_price"));
            args.put("currentTime",
                    state.getValue("current_time"));
            args.put("timeWaiting",
                    state.getValue("pay_waiting_time"));
            args.put("isAccurateData",
                    state.getValue("is_accurate_data"));
            args.put("luggageFee",
                    state.getValue("luggage"));
            args.put("hasLuggageFee",
                    state.getValue("has_luggage"));
            args.put("discount",
                    state.getValue("markup_value"));
            args.put("discountMoney",
                    state.getValue("markup_amount"));
            args.put("routeData",
                    state.getValue("route_data"));
            args.put("waitingsData",
                    state.getValue("waitings_data"));
            args.put("debugData",
                    state.getValue("debud_data"));
            args.put("orderType",
                    state.getValue("order_type"));
            args.put("freeWaitingSec",
                    state.getValue("freeWaitingSec"));
            // Unlike buildParams, mode is always sent here. A real fixed price gives preliminary
            // with priceFix; otherwise the mode is quanetro, even when total_amount is absent.
            // Example: total_fix_price "-1" gives mode quanetro and no priceFix.
            if (state.getValue("total_fix_price") != null && !state.getValue("total_fix_price").equals("-1")) {
                args.put("priceFix",
                        state.getValue("total_fix_price"));
                args.put("mode",
                        "preliminary");
            } else {
                args.put("mode",
                        "quanetro");
            }
            args.put("trf", state.tariffKey);
            if (state.tariff != null) {
                // Null or zero rates are omitted. A trailing ".0" is stripped, so 500.0 is sent as "500".
                if (state.tariff.getMin_rate() != null && state.tariff.getMin_rate() != 0) {
                    args.put("minRate", String.valueOf(state.tariff.getMin_rate()).replaceAll("\\.0$", ""));
                }
                if (state.tariff.getOverprice() != null && state.tariff.getOverprice() != 0) {
                    args.put("overPrice", String.valueOf(state.tariff.getOverprice()).replaceAll("\\.0$", ""));
                }
            }
        }
        return args;
    }


    /**
     * Builds the form for a switch request. With swWs and a tariff type, the auto type, class and
     * order type come from that type; otherwise only the order's own order type id is sent.
     * Coordinates come from preferences, not from a live fix.
     */
    private RequestParams buildRouteParams(final boolean swWs,
                                           final FeedOrderModel taxiOrder,
                                           final TariffType type) {
        PreferenceStore preferenceStore = new PreferenceStore(ValtavanApplication.getContext());
        final RequestParams params = new RequestParams();
        params.put("orderId", taxiOrder.getTaxiorderid());
        if (swWs && type != null) {
            params.put("autotypeid", type.getAutotypeid());
            params.put("autoclassid", type.getAutoclassid());
            params.put("ordertypeid", type.getOrderTypeId());
        } else {
            params.put("orderTypeId", taxiOrder.getOrdertypeid());
        }
        params.put("latitude", preferenceStore.getLatitude());
        params.put("longitude", preferenceStore.getLongitude());
        return params;
    }

    /**
     * Posts a batch of coordinate strings and removes them from coords only on an "OK" reply.
     * Non-empty coords replace batch, while empty coords with a state reuse the previous batch.
     * Nothing is sent when coords is null, when coords is empty and state is null, when batch is
     * empty, or while a post is in flight.
     */
    private void sendPending(
            final List<String> coords,
            final QuanetroBridge.QuanetroState state) {

        if (coords == null) {
            return;
        }
        if (coords.size() == 0 && state == null) {
            return;
        }
        if (coords.size() > 0) {
            this.batch.clear();
            this.batch.addAll(coords);
        }
        if (this.batch.size() == 0) {
            return;
        }
        // Only one post runs at a time; coordinates added meanwhile stay in pendingCoords and go
        // with the next batch.
        if (this.syncInProgress) {
            return;
        }
        this.syncInProgress = true;
        // Keeps a snapshot of what is posted, so on success only these entries are removed.
        // Example: A and B are posted and C arrives during the post; an "OK" reply removes A and B
        // and leaves C.
        final List<String> sent = new ArrayList<String>(this.batch);
        try {
            // With a SyncHttpClient the callbacks run inside post, so syncInProgress is already
            // cleared when post returns.
            final AsyncHttpClient client = this.buildClient();
            client.post(
                    this.urls.getSpdpBatchUrl(),
                    this.buildParams(this.batch, state),
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // Session headers are saved from failed replies too; the batch stays
                            // pending for a later send.
                            ApiClient.saveSessionFromHeaders(headers);
                            syncInProgress = false;
                        }

                        @Override
                        public void onSuccess(final int statusCode, final Header[] headers,
                                              final byte[] responseBody) {
                            ApiClient.saveSessionFromHeaders(headers);
                            OrderSyncManager.this.syncInProgress = false;
                            // Posted coordinates are removed from the pending list only when the body
                            // is exactly "OK"; any other reply keeps them for the next send.
                            if (new String(responseBody).equals("OK")) {
                                coords.removeAll(sent);
                            }
                        }


                    }
            );
        } catch (final Exception e) {
            // Clearing the flag here keeps an exception before the post from blocking every later
            // send.
            this.syncInProgress = false;
        }
    }

    /**
     * Holds the most recently posted coordinates; sendPending refills it only from non-empty input
     * and never empties it otherwise.
     */
    List<String> batch = new ArrayList<String>();

    /**
     * Sends the oldest saved state. Each record keeps its saved running flag; inform is
     * passed on to buildOrderParams, and running is not read.
     */
    public synchronized void processFailures(final boolean inform, final boolean running) {
        api.ApiService service;
        CompanionOrderApi.ApiSession apiSession = new CompanionOrderApi.ApiSession();

        // A fresh Retrofit service is built on each call, so session values are read at that
        // moment.
        service = api.ApiClientProvider.getClient(ServerUrls.baseUrl, apiSession).create(api.ApiService.class);

        try {
            // Only the first record the query returns is sent per call; its JSON is parsed back
            // into a QuanetroState.
            final List<FailureStateData> failures =
                    this.store.query(null, null,
                            FailureStateData.class);
            if (failures == null || failures.size() == 0) {
                return;
            }
            final QuanetroBridge.QuanetroState state =
                    gson.fromJson(failures.get(0).data,
                            QuanetroBridge.QuanetroState.class);
            // The request is queued asynchronously, so this synchronized method returns before any
            // response arrives.
            Call<Void> requestCall = service.sendOrderState(buildOrderParams(state, inform));
            requestCall.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    // After an accepted response the record is deleted and the method calls itself,
                    // draining the queue one record per response. A refused or failed record stays
                    // first and is sent again on the next call.
                    if (response.isSuccessful()) {
                        store.deleteById(failures.get(0).id, FailureStateData.class);
                        processFailures(true, state.running);
                    }
                }

                // A network failure leaves the record in the store for the next call.
                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                }
            });

        } catch (Exception ex) {
            // Store, parse and request-building errors are reported, and the record stays.
            ErrorReporter.reportError(ex);
        }
    }

    /**
     * Posts a switch request for the last order the query returns: to the wheels URL when swWs is
     * set and to the rate URL otherwise. The caller's handler receives the reply. Nothing is sent
     * when no order is stored, and errors are reported.
     */
    public synchronized void sendLastOrder(final boolean swWs, TextHttpResponseHandler handler, TariffType tariffType) {
        try {
            final List<FeedOrderModel> activeOrders =
                    store.query(null, null, FeedOrderModel.class);
            if (activeOrders == null || activeOrders.size() == 0) return;
            if (activeOrders.get(activeOrders.size() - 1) == null)
                return;
            final FeedOrderModel taxiOrder = activeOrders.get(activeOrders.size() - 1);
            if (taxiOrder == null) {
                return;
            }
            if (swWs) {
                final AsyncHttpClient client = buildClient();
                client.post(urls.getSwitchRateWithWheelsUrl(), buildRouteParams(swWs, taxiOrder, tariffType), handler);
            } else {
                final AsyncHttpClient client0 = buildClient();
                client0.post(urls.getSwitchRateFromUrl(), buildRouteParams(swWs, taxiOrder, tariffType)
                        , handler);
            }
        } catch (Exception ex) {
            ErrorReporter.reportError(ex);
        }
    }

    /**
     * Stores the new running flag in the state and saves a snapshot to the store. After the insert
     * it drains the stored snapshots through processFailures with inform set.
     */
    public void updateRunning(final QuanetroBridge.QuanetroState state,
                              final boolean start,
                              final boolean inform,
                              final boolean finish) {

        state.running = start;
        saveState(
                state,
                new Runnable() {
                    @Override
                    public void run() {
                        processFailures(true, state.running);
                    }
                }
        );
    }

    public boolean recordLocation(final EstimatedLocation current,
                                  final QuanetroBridge.QuanetroState state) {

        // Coordinates are queued and flushed only while the state is running; the method returns
        // true either way.
        if (state.running) {
            addCoord(current, state);
            flushPending(state);
        }
        return true;
    }

    private void flushPending(final QuanetroBridge.QuanetroState state) {
        sendPending(this.pendingCoords, state);
    }

    /**
     * Inserts a JSON snapshot of the state inside a progress-dialog task, then runs after. An
     * insert error is only logged and after still runs, so earlier stored snapshots are still
     * sent.
     */
    private void saveState(final QuanetroBridge.QuanetroState state, final Runnable after) {
        ProgressDialogs.showWithTask(new ProgressDialogs.Callback() {
            @Override
            public void run() {
                try {
                    FailureStateData data =
                            new FailureStateData(state.orderId, true,
                                    gson.toJson(state));
                    store.insert(data, FailureStateData.class);
                } catch (Exception ex) {
                    Log.e("CURRENT_STATE_INSERT", ex.getMessage());
                }
                if (after != null) {
                    after.run();
                }
            }
        });
    }

    /**
     * Sends pending coordinates now. When none are pending and the state is non-null, sendPending
     * reposts the previous batch. Always returns true.
     */
    public boolean flushState(final QuanetroBridge.QuanetroState state) {
        flushPending(state);
        return true;
    }



}
