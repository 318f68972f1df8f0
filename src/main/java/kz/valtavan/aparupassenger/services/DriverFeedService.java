/*
 * Keeps a driver's order feed current through three polling loops that onStartCommand starts and
 * that repost themselves from their HTTP onFinish callbacks. refreshFeed sends the stored order
 * ids and a location, then merges new, removed, suggested and minibus entries into
 * PreferenceStore. pollCheckUps turns server check-up records into labels, messages, order-end
 * handling and route-change answers. pollOrderStatuses checks stored markup orders and prunes
 * them. A SignalR handler also inserts single feed orders into the same stored list. Each loop
 * cancels its own client and Handler before reposting, onDestroy clears them all, and onCreate
 * must build the static routeManager before any merge runs.
 */
package kz.valtavan.aparupassenger.services;

import api.ApiClientProvider;
import api.ApiService;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import app.driver.OrderRouteManager;

import com.google.gson.reflect.TypeToken;

import kotlin.jvm.functions.Function1;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.device.ApiClient;
import app.device.FeedHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.companions.CompanionOrderApi;
import kz.valtavan.aparupassenger.model.BalanceModel;
import kz.valtavan.aparupassenger.model.BonusModel;
import kz.valtavan.aparupassenger.model.DriverLabels;
import kz.valtavan.aparupassenger.model.DriverMarkupFeedModel;
import kz.valtavan.aparupassenger.model.FeedCheckUpModel;
import kz.valtavan.aparupassenger.model.FeedCheckUpRecord;
import kz.valtavan.aparupassenger.model.FeedModel;
import kz.valtavan.aparupassenger.model.FeedOrderModel;
import kz.valtavan.aparupassenger.model.FeedRouteModel;
import kz.valtavan.aparupassenger.model.FeedUpdateModel;
import kz.valtavan.aparupassenger.model.ResponseModel;
import kz.valtavan.aparupassenger.model.QuanetroModeChange;
import kz.valtavan.aparupassenger.model.WrapFeedModel;
import kz.valtavan.aparupassenger.model.signalRmodels.SignalREventModel;
import kz.valtavan.aparupassenger.model.quanetroDatabae.FailureStateData;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;
import kz.valtavan.aparupassenger.quanetro.DriverInfoOrderSecondActivity;
import kz.valtavan.aparupassenger.utils.AlertPlayer;
import kz.valtavan.aparupassenger.utils.ApiHelper;
import kz.valtavan.aparupassenger.utils.NotificationHelper;
import kz.valtavan.aparupassenger.utils.PassengerUtils;

import kotlin.Unit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import app.tracking.LocationFilter;
import app.tracking.OrderSyncManager;
import app.tracking.QuanetroSchemaConfig;

import app.common.ErrorReporter;
import app.common.LocaleWrapper;
import app.common.PreferenceStore;
import app.common.SqlStore;
import app.common.QuanetroBridge;
import app.common.ServerUrls;
import app.common.ToastUtils;

import app.signalr.SignalRListener;
import app.signalr.SignalRListenerImpl;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class DriverFeedService extends Service {
    /**
     * Set in onCreate and replaced by a new store on each refreshFeed call; fetchFeedOrders,
     * fetchBalance and pollOrderStatuses read it, so they rely on onCreate having run first.
     */
    private PreferenceStore prefs = null;
    private Timer timer = null;
    private ServerUrls serverUrls = new ServerUrls();
    private Gson gson = new Gson();
    /**
     * Shared by every instance of the service; after each merge computeRanges and sortOrders
     * rebuild the list, and refreshOrders receives true after a SignalR insert and false after
     * polling.
     */
    private static OrderRouteManager routeManager;
    private LocationFilter locationFilter = new LocationFilter();

    /**
     * Raised when a feed reply carries new orders and cleared at the start of each parsed reply,
     * and again when the intercity alert plays; playIntercityIfNeeded does nothing while it is
     * false.
     */
    private boolean intercityPending = false;
    /**
     * Starts false, so until the first feed onFinish reads store.isOnBackground() all three loops
     * use their foreground delays.
     */
    private boolean inBackground = false;
    /**
     * Static, so it is shared by every instance and overwritten by each SignalR FeedOrder event.
     */
    private static FeedModel currentFeed; //объект для приема 1й заявки
    /**
     * Static working copy that is rebuilt from store.getNewFeeds() before each merge; later calls
     * read back the JSON stored after the merge, not this list.
     */
    private static List<FeedModel> feedList = new ArrayList();
    /**
     * Fixed wait of one minute between scheduleRetry rounds.
     */
    private static int retryDelayMs = 60 * 1000;
    /**
     * Picked once, when the class loads: a SyncHttpClient if the loading thread has no Looper,
     * otherwise ApiClient.getSharedClient(). The same test picks checkUpClient and statusClient.
     */
    static final AsyncHttpClient feedClient = Looper.myLooper() == null
            ? new SyncHttpClient() : ApiClient.getSharedClient();
    /**
     * Holds the queued next refreshFeed run; refreshFeed, stopFeedUpdates and onDestroy empty it,
     * so a new call drops any run already waiting.
     */
    static final Handler feedHandler = new Handler();
    static final AsyncHttpClient checkUpClient = Looper.myLooper() == null
            ? new SyncHttpClient() : ApiClient.getSharedClient();
    /**
     * Holds the queued next pollCheckUps run, which each call removes before it sends a new
     * request.
     */
    static final Handler checkUpHandler = new Handler();
    static final AsyncHttpClient statusClient = Looper.myLooper() == null
            ? new SyncHttpClient() : ApiClient.getSharedClient();
    /**
     * Holds the queued next pollOrderStatuses run, which each call removes before it decides
     * whether to send.
     */
    static final Handler statusHandler = new Handler();
    /**
     * Carries the scheduleRetry chain; pollCheckUps and onDestroy empty it, and emptying it ends
     * that chain.
     */
    static final Handler retryHandler = new Handler();
    /**
     * Static gate that is tested only when a queued feed run fires; setFeedEnabled sets it,
     * onStartCommand resets it to true, and isFeedEnabled exposes it.
     */
    private static boolean feedEnabled = true;
    private SignalRListener signalRConnection;
    /**
     * Stored feed list as parsed at the start of the current refreshFeed; it is used only to build
     * the ids parameter.
     */
    private List<FeedModel> lastFeeds = null;
    /**
     * Minibus list that the code-4 branch of a feed reply rebuilds from the store before new
     * entries are prefixed.
     */
    private List<FeedUpdateModel> feedUpdates = new ArrayList<>();
    /**
     * Stored minibus list, read in refreshFeed for the rts parameter and read again by the code-5
     * removal branch.
     */
    private ArrayList<FeedUpdateModel> lastUpdates = new ArrayList<>();
    /**
     * Orders that are waiting for a status answer; each pollOrderStatuses reloads it from prefs,
     * and the reply handler may shrink it or set it to null after a SUCCESS code.
     */
    private List<DriverMarkupFeedModel> markupFeeds = new ArrayList<>();

    /**
     * Works like the immediate argument of refreshFeed: the next call runs
     * routeManager.refreshOrders(false) and resets the flag.
     */
    private boolean forceRefresh = false;

    private long fastIntervalMs = 60 * 1000; // интервал повторного запуска задачи в миллисекундах для быстрого поллинга
    private long slowIntervalMs = 60 * 1000; // интервал повторного запуска задачи в миллисекундах для медленного поллинга
    private int fastPollDelayMs = 30 * 1000;
    private int slowPollDelayMs = 30 * 1000;
    private int feedDelayMs = 4 * 1000; //задержка между опросами заказов  в активном режиме
    private int maxDelayMs = 20 * 1000;
    private long fastStatusDelayMs = 10 * 1000; //задержка между опросами статусов заказов
    private long slowStatusDelayMs = 10 * 1000; //задержка между опросами статусов заказов
    /**
     * This value is also the limit for a stuck request: once the last onStart is older than it,
     * requestInFlight is cleared. Each feed onFinish sets it from
     * store.getTimeNotOnBackgroundTime().
     */
    private int feedTimeoutMs = 4 * 1000; //задержка опроса заказов в активном режиме
    /**
     * Replaced from store.getTimeOnBackgroundTime() after every feed request, and used while
     * inBackground is true.
     */
    private int slowFeedTimeoutMs = 30 * 1000; //задержка опроса заказов в неактивном режиме
    /**
     * Holds FailureStateData rows; reportFailedStates sends the first row returned on each
     * refreshFeed call and deletes it after a successful reply.
     */
    private final SqlStore failureStore = new SqlStore(ValtavanApplication.getContext(), new QuanetroSchemaConfig());
    /**
     * Runs the bonus on and off timers that scheduleBonusOn and scheduleBonusOff post.
     */
    private Handler uiHandler = new Handler();
    /**
     * Returned from onBind, so a bound client reaches this instance through getServerInstance.
     */
    IBinder binder = new LocalBinder();
    private ApiService apiService;
    private Retrofit retrofit;

    {
        // Built in the instance initializer, which runs for each service object before its
        // constructor body, against ServerUrls.baseUrl as it stands at that moment; apiService
        // carries the quanetro-state and route-change calls.
        retrofit = ApiClientProvider.getClient(ServerUrls.baseUrl, new CompanionOrderApi.ApiSession());
        apiService = retrofit.create(ApiService.class);
    }

    NotificationHelper notifier = NotificationHelper.Companion.getInstance();
    AlertPlayer soundPlayer = AlertPlayer.Companion.getInstance();

    /**
     * Set in onStart of the feed request and cleared in its onFinish; while it is set and younger
     * than feedTimeoutMs, refreshFeed returns without sending anything.
     */
    boolean requestInFlight = false;
    /**
     * Start time of the last feed request; refreshFeed compares it with feedTimeoutMs to release a
     * lock that has been held too long.
     */
    long lastRequestTime = 0L;

    /**
     * Binder for same-process binding; getServerInstance hands the bound client the live service
     * object itself.
     */
    public class LocalBinder extends Binder {
        public DriverFeedService getServerInstance() {
            Log.d("LogDriverFeedService", "getServerInstance");
            // Возвращаем экземпляр сервера для взаимодействия с клиентом
            return DriverFeedService.this;
        }
    }


    /**
     * Because the context is wrapped here, before any resource lookup, the getString calls in this
     * service resolve through the wrapped context.
     */
    @Override
    protected void attachBaseContext(Context base) {
        // Языковая обёртка
        super.attachBaseContext(LocaleWrapper.wrap(base));
    }




    /**
     * Posts a run that fires after tillEnd ms and turns the bonus's on-time flag off, both in
     * PassengerUtils' copy and on this BonusModel, and then broadcasts it. The run first checks
     * hasFeedModel, so a bonus whose order PassengerUtils no longer holds is dropped without any
     * broadcast.
     */
    private void scheduleBonusOff(int orderId, BonusModel bonusInstance, Long tillEnd) {
        uiHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (PassengerUtils.companion.hasFeedModel(orderId)) {
                            PassengerUtils.companion.updateBonusDistanceOnTime(orderId, bonusInstance, false);
                            bonusInstance.setDistanceBonusOnTime(false);
                            broadcastBonusOnTime(orderId, bonusInstance);
                        }
                    }
                },
                tillEnd
        );
    }



    /**
     * Counterpart of scheduleBonusOff that turns the flag on after tillStart ms; scheduleBonuses
     * pairs it with an off timer, so a window that lies in the future is both opened and closed.
     */
    private void scheduleBonusOn(int orderId, BonusModel bonusInstance, Long tillStart) {
        uiHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (PassengerUtils.companion.hasFeedModel(orderId)) {
                            PassengerUtils.companion.updateBonusDistanceOnTime(orderId, bonusInstance, true);
                            bonusInstance.setDistanceBonusOnTime(true);
                            broadcastBonusOnTime(orderId, bonusInstance);
                        }
                    }
                },
                tillStart
        );
    }

    /**
     * Asks the server for the driver's accepted orders. A non-empty list is stored as raw text and
     * its first entry opens DriverInfoOrderSecondActivity; an empty list clears the stored
     * accepted order. pollCheckUps calls it when an accepted order ends, and pollOrderStatuses
     * calls it on a SUCCESS code.
     */
    private void fetchFeedOrders() {
        Log.d("TEST", "feedOrdersmethod");
        ApiClient.sendFeedOrders(
                null, null,
                null,
                null,
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // A null body leaves the stored accepted order as it was.
                        if (responseString == null) {
                            return;
                        }
                        Log.d("RESP_AUC", responseString);

                        // Nothing is stored for a session that is not a driver, so the accepted
                        // order stays unchanged.
                        if (prefs.isDriver()) {
                            List<FeedOrderModel> data = null;
                            try {
                                data = gson.fromJson(responseString, new TypeToken<List<FeedOrderModel>>() {
                                }.getType());
                            } catch (Exception e) {
                                ErrorReporter.reportError(e, responseString);
                            }
                            // If parsing failed, data is null and control falls to the else
                            // branch, which clears the stored accepted order just as an empty list
                            // does.
                            if (data!=null&&data.size() > 0) {
                                // Stored as the server's raw text; playIntercityIfNeeded parses it
                                // later, and pollCheckUps searches it for order ids.
                                prefs.setDriverAcceptedOrder(responseString);
                               // The first info screen is closed only while inBackground is false.
                               if (!inBackground) {
                                   broadcastFinish();
                               }


                                // FLAG_ACTIVITY_NEW_TASK is required because a Service context has
                                // no task to start an activity into.
                                Intent intentOpenOrder = new Intent(getBaseContext(), DriverInfoOrderSecondActivity.class);
                                Bundle bundleExtras = new Bundle();
                                // Only the first accepted order is passed on, serialized again as
                                // JSON.
                                bundleExtras.putString("feedOrder", gson.toJson(data.get(0)));
                                bundleExtras.putString("type", "openAcceptedOrder");
                                bundleExtras.putBoolean("createNotification", true); //создавать ли нотификацию
                                intentOpenOrder.putExtras(bundleExtras);
                                intentOpenOrder.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intentOpenOrder);
                            } else {
                                prefs.setDriverAcceptedOrder(null);
                            }
                        }


                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Any failure switches the server for all later calls and leaves the
                        // stored accepted order untouched.
                        ServerUrls.switchServer();
                    }
                }
        );
    }


    /**
     * For each bonus that has both getTs() and getTe(), compares those times with the clock and
     * either sets the on-time flag or posts timers. Each remaining time is clamped at zero, so
     * tillStart 0 means the window has started and tillEnd 0 means it has ended. It returns a new
     * list that holds the same orders in the same order.
     */
    private List<FeedModel> scheduleBonuses(List<FeedModel> feedList){

        List<FeedModel> feed = new ArrayList();

        if (feedList != null && feedList.size() > 0) {
            for (FeedModel order : feedList) {
                if (order != null && order.getB() != null && order.getB().size() > 0) {
                    for (BonusModel bonus : order.getB()) {
                        if (bonus != null && bonus.getTs() != null && bonus.getTe() != null) {

                            Long tillStart;
                            Long tillEnd;

                            // Clamps the value so that a start already past gives 0 instead of a
                            // negative delay; the end time below is clamped the same way.
                            if (bonus.getTs() - System.currentTimeMillis() <= 0) {
                                tillStart = 0L;
                            } else {
                                tillStart = bonus.getTs() - System.currentTimeMillis();
                            }

                            if (bonus.getTe() - System.currentTimeMillis() <= 0) {
                                tillEnd = 0L;
                            } else {
                                tillEnd = bonus.getTe() - System.currentTimeMillis();
                            }

                            // Because tillStart is clamped, this branch takes every bonus that has
                            // started. For example, ts 5 s ago and te in 40 s give tillStart 0 and
                            // tillEnd 40000, so the flag goes on at once and an off timer is set
                            // for 40000 ms. A bonus that has already ended also lands here and
                            // gets an off timer with no delay.
                            if (tillStart <= 0 && tillEnd >= 0) {
                                if (PassengerUtils.companion.hasFeedModel(order.getTaxiorderid())) {
                                    PassengerUtils.companion.updateBonusDistanceOnTime(order.getTaxiorderid(), bonus, true);
                                }
                                scheduleBonusOff(order.getTaxiorderid(), bonus, tillEnd);
                            } else if (tillStart > 0 && tillEnd > 0) {
                                scheduleBonusOn(order.getTaxiorderid(), bonus, tillStart);
                                scheduleBonusOff(order.getTaxiorderid(), bonus, tillEnd);
                            } else {
                                if (PassengerUtils.companion.hasFeedModel(order.getTaxiorderid())) {
                                    PassengerUtils.companion.updateBonusDistanceOnTime(order.getTaxiorderid(), bonus, false);
                                }
                            }
                        }
                    }
                }
            }
        }

        // The orders are copied into a fresh list, so the caller gets a list that is separate from
        // the one passed in.
        feed.addAll(feedList);

        return feed;
    }


    /**
     * The alert plays at most once per pending flag. While the quanetro runs or an accepted order
     * exists, it returns without clearing the flag, so a later call can still play it.
     */
    private void playIntercityIfNeeded() {
        if (intercityPending) {
            if (QuanetroBridge.getCurrentState().running) return;
            // This parse sits outside the try below, so a stored accepted order that fails to
            // parse throws out to the caller.
            List<FeedOrderModel> acceptedList = gson.fromJson(prefs.getDriverAcceptedOrder(), new TypeToken<List<FeedOrderModel>>() {
            }.getType());
            if (acceptedList != null && acceptedList.size() > 0) return; // если уже есть принятый заказ - не запускать
            try {
                // The flag is cleared before the sound plays, so a failing playAlert still uses up
                // the pending alert.
                intercityPending = false;
                if (!QuanetroBridge.getCurrentState().running) {
                // The alert plays only when the user's sound setting is on.
                if (prefs.isSound()) soundPlayer.playAlert(R.raw.playintercity);
                }
            } catch (Exception e1) {
                ErrorReporter.reportError(e1);
            }
        }
    }

    /**
     * Handles one SignalR SendMessage payload and uses only events typed FeedOrder. Their single
     * feed_order gets the same time conversion as polled orders, goes to the front of the stored
     * feed, is deduplicated, ranged and sorted by routeManager, and is written back. Every path
     * returns null; the Unit type only matches the Function1 handler it is registered as.
     */
    private Unit handleSignalRFeed(String message) {
        if (message != null) {
            Gson gson = new Gson();
            Log.d("TEST", "subscribeToSignalRHubMethodAndHandleEvent: " + message);
            SignalREventModel signalREventModel = null;
            try {
                // Malformed JSON is reported and leaves the model null, which skips the whole
                // event.
                signalREventModel = gson.fromJson(message, SignalREventModel.class);
            } catch (Exception e) {
                ErrorReporter.reportError(e, message);
            }
            if (signalREventModel != null && signalREventModel.getType().equals("FeedOrder")) {
                currentFeed = signalREventModel.getFeed_order(); //текущий объект для первой заявки
                try {
                    // Reads the stored feed through FeedModelListToken, which gives the same
                    // List<FeedModel> type as elsewhere; a parse failure drops this event without
                    // storing anything.
                    feedList = gson.fromJson(prefs.getNewFeeds(), new FeedModelListToken(DriverFeedService.this).getType());
                } catch (Exception e1) {
                    ErrorReporter.reportError(e1, "SubscribeToSignal - FeedUpdate");
                    return null;
                }
                if (feedList == null) {
                    feedList = new ArrayList<FeedModel>();
                }

                // An event that has no feed_order writes nothing to prefs.
                if (currentFeed == null) return null;

                currentFeed.setFromSignalR(true); // добавляем признак, что первое сообщение из SignalR


                if (currentFeed.getB() != null) {
                    for (BonusModel bonus : currentFeed.getB()) {
                        if (bonus != null) {
                            // Same conversion as in refreshFeed. For example, e 300 with
                            // tier 60 becomes now + 240000 ms.
                            if (bonus.getS() != null)
                                bonus.setS(System.currentTimeMillis() + (bonus.getS() - currentFeed.getT()) * 1000);
                            if (bonus.getE() != null)
                                bonus.setE(System.currentTimeMillis() + (bonus.getE() - currentFeed.getT()) * 1000);
                            if (bonus.getTs() != null)
                                bonus.setTs(System.currentTimeMillis() + bonus.getTs() * 1000);
                            if (bonus.getTe() != null)
                                bonus.setTe(System.currentTimeMillis() + bonus.getTe() * 1000);
                        }
                    }
                }

                // The intercity alert is tried only in intercity feed mode and only for
                // ordertypeid 2; it still needs intercityPending, which is set only by a feed poll
                // reply.
                if (prefs.isIntercityFeedMode() && currentFeed != null &&  currentFeed.getOrdertypeid() == 2) {
                    playIntercityIfNeeded();
                }


                // Adding the new order at the front and then copying into a HashSet removes
                // duplicates by FeedModel equals and hashCode. The new copy goes in first, so the
                // set keeps it over an equal stored one. The set's order is unspecified, which is
                // why computeRanges and sortOrders run next to give the list a defined order.
                feedList.add(0, currentFeed);
                Set<FeedModel> feedSet = new HashSet<>(feedList);
                feedList.clear();
                feedList.addAll(feedSet);
                feedList = routeManager.computeRanges(feedList);
                feedList = routeManager.sortOrders(feedList);

                prefs.setNewFeeds(gson.toJson(feedList));
                // The feed is stored first, then routeManager is refreshed with true, unlike the
                // false used after polling.
                routeManager.refreshOrders(true);
            }
        }
        return null;
    }


    /**
     * Sends the order id and the bonus as JSON to DRIVER_INFO_ORDER_FIRST_ACTIVITY receivers with
     * type check_distance_bonus_show_on_time; only the bonus timers call it, after the flag has
     * changed.
     */
    private void broadcastBonusOnTime(int orderId, BonusModel bo) {
        Intent intent = new Intent("DRIVER_INFO_ORDER_FIRST_ACTIVITY");
        intent.putExtra("type", "check_distance_bonus_show_on_time");
        intent.putExtra("orderId", orderId);
        intent.putExtra("bonusModel", gson.toJson(bo));
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Tells DRIVER_INFO_ORDER_FIRST_ACTIVITY receivers to finish; only fetchFeedOrders sends it,
     * and only while inBackground is false.
     */
    private void broadcastFinish() {
        Intent intent = new Intent("DRIVER_INFO_ORDER_FIRST_ACTIVITY");
        intent.putExtra("type", "finish");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }
  /*
   * Функция отправки информации о состоянии таксометра
   * */

    private void reportFailedStates() {
        // Sends just the first row the query returns on each call and deletes it after a 2xx
        // reply, so n stored rows need n feed polls to clear. A failed call switches the server
        // and keeps the row for a later attempt.
        try {
            final List<FailureStateData> failures = failureStore.query(
                    null,
                    null,
                    FailureStateData.class
            );

            if (failures == null) return;
            if (failures.size() == 0) return;


            // Each row holds a QuanetroState as JSON plus an inform flag; OrderSyncManager turns
            // both into the request parameters.
            QuanetroBridge.QuanetroState state = gson.fromJson( failures.get(0).data, QuanetroBridge.QuanetroState.class);
            boolean inform = failures.get(0).inform;
            apiService.sendQuanetroState(OrderSyncManager.buildOrderParams(state, inform)).enqueue(
                    new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {

                            // isSuccessful covers only 2xx codes; any other status keeps the row,
                            // so it is sent again on the next poll.
                            if (response.isSuccessful() ) {
                                failureStore.deleteById(failures.get(0).id, FailureStateData.class);
                            }

                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            ServerUrls.switchServer();
                        }
                    }
            );

        } catch (Exception e) {
            // Store or parse errors are only reported, so the refreshFeed that called this carries
            // on.
            ErrorReporter.reportError(e);
        }
    }

    /*
     * Функция глобального события на обновление фрагмента водителя
     * */
    private void broadcastDriverFragmentUpdate() {
        // Sent after the markup order list or the stored balance changes, so the driver fragment
        // redraws.
        Intent intent = new Intent("DRIVER_FRAGMENT");
        intent.putExtra("type", "update_driver_fragment_view");
        LocalBroadcastManager.getInstance(ValtavanApplication.getContext()).sendBroadcast(intent);
    } // end broadcastDriverFragmentUpdate

    //Функция периодического запроса маршрутов, пока getCachedValue() > 0
    public static void scheduleRetry(final Context context) {
        // Each round reads getCachedValue again. While it stays above zero, the routes are fetched
        // and the next round is posted after retryDelayMs. Once it reaches zero, the round calls
        // stopFeedUpdates, which removes the queued feed run, and the retry chain ends because
        // nothing is posted again.
        final PreferenceStore prefs = new PreferenceStore(context);
        if (!prefs.isDriver()) return;
        if (prefs.getCachedValue() > 0) {
            retryHandler.postDelayed(new Runnable() {
                public void run() {
                    // Checked again when the run fires, since the value can change during the
                    // one-minute wait.
                    if (prefs.getCachedValue() > 0) {
                        fetchRoutes(context, false, "");
                        scheduleRetry(context);
                    } else {
                        stopFeedUpdates(context);
                    }
                }
            }, retryDelayMs);
        } else {
            stopFeedUpdates(context);
        }
    }

    /**
     * Removes only the queued next refreshFeed. A feed request that is already running still
     * completes, and its onFinish posts a new run.
     */
    public static void stopFeedUpdates(Context context) {
        PreferenceStore prefs = new PreferenceStore(context);
        if (!prefs.isDriver()) return;
        feedHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Adds to the front of the stored list each check-up whose getAdsid() text does not occur
     * anywhere in the stored JSON, then writes the list back. The check is a substring search on
     * the raw text, so an adsid of 12 counts as present when 123, or any stored field containing
     * 12, is already there.
     */
    public void saveCheckUps(List<FeedCheckUpModel> listNew) {
        String listText = prefs.getDriverFeedCheckUp();

        List<FeedCheckUpModel> newCheckUps = new ArrayList<FeedCheckUpModel>();
        List<FeedCheckUpModel> list = null;
        try {
            list = gson.fromJson(
                    listText,
                    new TypeToken<List<FeedCheckUpModel>>() {
                    }.getType()
            );
        } catch (Exception ex) {
            ErrorReporter.reportError(ex, listText);
        }


        // Stored text that is absent or cannot be parsed starts from an empty list.
        if (list == null) {
            list = new ArrayList<FeedCheckUpModel>();
        }
        boolean added = false;
        for (int i = 0; i < listNew.size(); i++) {
            if (listText.contains("" + listNew.get(i).getAdsid())) {
                continue;
            }
            newCheckUps.add(listNew.get(i));
            added = true;
        }

        // New entries go to the front and keep their incoming order among themselves.
        if (added) {
            list.addAll(0, newCheckUps);
        }
        listText = gson.toJson(list);

        prefs.setDriverFeedCheckUp(listText);
    }



    /**
     * Sends the notifier's finish broadcast, then shows the client-decline notification with an
     * empty text.
     */
    public void resetNotifier() {
        notifier.sendFinishBroadcast();
        notifier.showClientDeclineNotification("");
    }

    /**
     * Cancels its own request and timer, and also the scheduleRetry chain, before it checks the
     * driver flag. A call for a non-driver therefore stops this loop, since no request is sent and
     * no onFinish reposts it.
     */
    public void pollCheckUps() {
        Log.d("DriverFeedService", "FeedCheckUp");
        final PreferenceStore store = new PreferenceStore(ValtavanApplication.getContext());
        checkUpClient.cancelAllRequests(true);
        checkUpHandler.removeCallbacksAndMessages(null);
        retryHandler.removeCallbacksAndMessages(null);
        if (!store.isDriver()) return;
        List<FeedOrderModel> list = null;
        Integer taxiorderid = null;

        try {
            list = gson.fromJson(store.getDriverAcceptedOrder(), new TypeToken<List<FeedOrderModel>>() {
            }.getType());
        } catch (Exception ex) {
            ErrorReporter.reportError(ex, store.getDriverAcceptedOrder());
        }

        if (list != null) {
            // The loop keeps overwriting the id, so only the last accepted order is sent; no id is
            // sent when there is no accepted order.
            for (int i = 0; i < list.size(); i++) taxiorderid = list.get(i).getTaxiorderid();
        }


        checkUpClient.setResponseTimeout(30 * 1000);
        // Session headers are read from the store on every poll, so a session saved from an
        // earlier response is the one sent.
        checkUpClient.addHeader("Cookie", store.getSessionId() + "; " + store.getAtForm());
        checkUpClient.addHeader("Accept-Language", store.getLanguageOrDefault());
        checkUpClient.addHeader("x-at-sk", store.getClientxAtSk());
        checkUpClient.setUserAgent(store.getUserAgent());
        RequestParams params = new RequestParams();
        if (taxiorderid != null) {
            params.put("id", taxiorderid);
        }
        params.put("html", true);


        checkUpClient.addHeader("Accept-Encoding", "identity");
        checkUpClient.post(this.serverUrls.getFeedCheckUpUrl(), params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // Session headers are saved before anything else, even when the body is
                        // null.
                        ApiClient.saveSessionFromHeaders(headers);
                        if (responseString == null) {
                            return;
                        }

                        List<FeedCheckUpModel> listSms = new ArrayList<FeedCheckUpModel>();

                        List<FeedCheckUpRecord> listDrivLabels = null;
                        try {
                            listDrivLabels = gson.fromJson(
                                    responseString,
                                    new TypeToken<List<FeedCheckUpRecord>>() {
                                    }.getType()
                            );
                        } catch (Exception ex) {
                            ErrorReporter.reportError(ex, responseString);
                        }

                        List<DriverLabels> listFiltrered = new ArrayList<>();
                        if (listDrivLabels != null && listDrivLabels.size() > 0) {
                            for (FeedCheckUpRecord record : listDrivLabels) {
                                gson.fromJson(record.getS(), DriverLabels.class);
                            }

                            // Keeps records whose getOs() is -6 and whose DriverLabels getC()
                            // parses to a positive integer; an empty or non-numeric getC() is
                            // skipped through the caught exception.
                            for (FeedCheckUpRecord record : listDrivLabels) {
                                if (record.getOs() == -6) {
                                    DriverLabels driverLabels = gson.fromJson(record.getS(), DriverLabels.class);
                                    if (driverLabels != null) {
                                        try {
                                            if (!driverLabels.getC().isEmpty() && Integer.valueOf(driverLabels.getC()) > 0) {
                                                listFiltrered.add(driverLabels);
                                            }
                                        } catch (Exception e) {
                                            // nothing
                                        }
                                    }

                                }
                            }
                        }

                        // The filtered label list is stored and FEED_CHECK_UP is broadcast even
                        // when the list is empty, which replaces any earlier list.
                        store.setCheckUpList(listFiltrered);

                        Intent intent1 = new Intent("FEED_CHECK_UP");
                        LocalBroadcastManager.getInstance(ValtavanApplication.getContext()).sendBroadcast(intent1);
                        if (listDrivLabels == null || listDrivLabels.size() <= 0)
                            return;

                        // type and title end up taken from the last record with id -1 and os -3,
                        // while listSms collects every such record.
                        String type = null;
                        String title = "";
                        boolean hasMessage = false;
                        for (FeedCheckUpRecord record : listDrivLabels) {
                            if (record == null) continue;

                            int id = record.getId();
                            int os = record.getOs();

                            // Message or quiz record: its cancel time becomes now plus
                            // getWorkingon(). For example, a workingon of 60000 read at time t
                            // gives cancelon t + 60000.
                            if ((id == -1) && (os == -3)) {
                                FeedCheckUpModel model = null;
                                try {
                                    model = gson.fromJson(record.getS(), FeedCheckUpModel.class);
                                } catch (Exception ex) {
                                    ErrorReporter.reportError(ex, record.getS(), record);
                                }
                                if (model != null) {
                                    title = model.getTitle();

                                    if (model.getIsquiz()) {
                                        type = "quiz";
                                    } else {
                                        type = "message";
                                    }

                                    if (model != null) {
                                        model.setCancelon(System.currentTimeMillis() + model.getWorkingon());
                                    }

                                    hasMessage = true;
                                    listSms.add(model);
                                }
                                continue;
                            }

                            // Order event for an accepted order. It acts only when the id text
                            // occurs in the stored accepted-order JSON, found by a substring test.
                            // It then refreshes the balance and the accepted orders, clears the
                            // stored taksometr id, finishes the meter and second info screens, and
                            // resets the notifier.
                            if ((id > 0) && (os == 8)) {

                                if (store.getDriverAcceptedOrder() == null) {
                                    continue;
                                }
                                if (!store.getDriverAcceptedOrder().isEmpty() && store.getDriverAcceptedOrder().contains("" + record.getId())) {
                                    fetchBalance();        // получаем обновленный баланс
                                    fetchFeedOrders();        // запрашиваем принятые заказы
                                    store.setTaksometrId(null);    // обнуляем id таксометра
                                    Intent intent2 = new Intent("TAKSOMETR_ACTIVITY");
                                    intent2.putExtra("type", "finish");
                                    LocalBroadcastManager.getInstance(ValtavanApplication.getContext()).sendBroadcast(intent2);
                                    resetNotifier();        // нотификация "отменен заказ клиентом"
                                    Intent intent3 = new Intent("DRIVER_INFO_SECOND_ACTIVITY");
                                    intent3.putExtra("type", "finish");
                                    LocalBroadcastManager.getInstance(ValtavanApplication.getContext()).sendBroadcast(intent3);
                                }
                                continue;
                            }

                            // Hands this id to FeedHelper.fetchFeedOrders; errors are only
                            // reported.
                            if ((id > 0) && (os == 10)) {
                                try {
                                    FeedHelper.fetchFeedOrders(id, null);
                                } catch (Exception ex) {
                                    ErrorReporter.reportError(ex);
                                }
                                continue;
                            }

                            // The -7 and -8 branches parse and check the record in the same way
                            // and differ only in the accepted flag they pass on: true for -7 and
                            // false for -8.
                            if ((id > 0) && (os == -7)) {
                                QuanetroModeChange model = null;
                                try {
                                    model = gson.fromJson(record.getS(), QuanetroModeChange.class);
                                } catch (Exception ex) {
                                    ErrorReporter.reportError(ex, record.getS(), record);
                                }

                                // Acts only when QuanetroBridge.isCurrentOrder(id) returns true
                                // and the mode is "quanetro". model.getId() is passed as
                                // startTimeLong.
                                if (QuanetroBridge.isCurrentOrder(id) && model != null && model.getId() != null && model.getMode() != null)
                                    if (model.getMode().equals("quanetro"))
                                        callSendRouteChangeAnswer(id, model.getId(), "deliver_driver", true);


                                continue;
                            }

                            // Rejected counterpart of the -7 branch, with the same conditions.
                            if ((id > 0) && (os == -8)) {
                                QuanetroModeChange model = null;
                                try {
                                    model = gson.fromJson(record.getS(), QuanetroModeChange.class);
                                } catch (Exception ex) {
                                    ErrorReporter.reportError(ex, record.getS(), record);
                                }

                                if (QuanetroBridge.isCurrentOrder(id) && model != null && model.getId() != null && model.getMode() != null)
                                    if (model.getMode().equals("quanetro"))
                                        callSendRouteChangeAnswer(id, model.getId(), "deliver_driver", false);

                                continue;
                            }
                            continue;
                        }


                        // Only the new messages are merged through saveCheckUps, and
                        // DRIVER_FRAGMENT receivers are told to refresh them.
                        if (listSms.size() > 0) {
                            saveCheckUps(listSms);
                            Intent intent4 = new Intent("DRIVER_FRAGMENT");
                            intent4.putExtra("type", "updateSms");
                            LocalBroadcastManager.getInstance(ValtavanApplication.getContext()).sendBroadcast(intent4);
                        }

                        // With no message or quiz record, no notification is shown.
                        if (type == null) {
                            return;
                        }
                        // hasMessage is set together with type, so on this path notifyMessage
                        // always shows the record's title.
                        if ((type.equals("message"))) {
                            notifyMessage(hasMessage, title);
                        } else if ((type.equals("quiz"))) {
                            notifier.showClosestOrderNotification(ValtavanApplication.getContext().getString(R.string.new_interview), ValtavanApplication.getContext().getString(R.string.check_orders_feed));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable
                            throwable) {
                        // Session headers are saved from failed replies too, and the server is
                        // switched before the next poll.
                        ApiClient.saveSessionFromHeaders(headers);
                        ServerUrls.switchServer();

                    }

                    @Override
                    public void onFinish() {
                        // onFinish follows both success and failure, so this loop continues
                        // through errors and through every early return in onSuccess.
                        super.onFinish();
                        // Повторный запуск через slowIntervalMs или fastIntervalMs
                        checkUpHandler.postDelayed(new Runnable() {
                            public void run() {
                                pollCheckUps();
                            }
                        }, inBackground ? fastIntervalMs : slowIntervalMs);
                    }
                }
        ); // checkUpClient.post
    } // end pollCheckUps



    /**
     * Checks the status of the stored markup orders. With none stored it only reposts itself;
     * otherwise it sends their ids and lets the reply remove orders that came back with errors or,
     * on SUCCESS, reload the accepted orders. It reads prefs, so onCreate must have run first.
     */
    public void pollOrderStatuses() {
        Log.e("DriverFeedService", "FeedStatusFee");
        statusClient.cancelAllRequests(true);
        statusHandler.removeCallbacksAndMessages(null);


        markupFeeds = prefs.getDriverMarkupFeedList();

        // An empty list skips the request but keeps the loop running on the same delay.
        if (markupFeeds.size() == 0) {
            statusHandler.postDelayed(new Runnable() {
                public void run() {
                    pollOrderStatuses();
                }
            }, inBackground ? fastStatusDelayMs : slowStatusDelayMs);
            return;
        }


        PreferenceStore store = new PreferenceStore(ValtavanApplication.getContext());
        // Each call gets its own client variable, chosen by the same Looper test as the static
        // clients.
        AsyncHttpClient statusClientSeparate = Looper.myLooper() == null
                ? new SyncHttpClient() : ApiClient.getSharedClient();

        statusClientSeparate.setResponseTimeout(30 * 1000);
        statusClientSeparate.addHeader("Cookie", store.getSessionId() + "; " + store.getAtForm());
        statusClientSeparate.addHeader("Accept-Language", store.getLanguageOrDefault());
        statusClientSeparate.addHeader("x-at-sk", store.getClientxAtSk());
        statusClientSeparate.setUserAgent(store.getUserAgent());
        statusClientSeparate.addHeader("Accept-Encoding", "identity");
        List<String> list = new ArrayList();

        RequestParams params = new RequestParams();

        for (DriverMarkupFeedModel model : markupFeeds) {
            list.add(model.getOrderId().toString());
        }

        // Sent as a list parameter with one entry per order id.
        params.put("ids", list);

        statusClientSeparate.post(this.serverUrls.getFeedStatusFeeUrl(), params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // сохраняем данные живой сессии
                ApiClient.saveSessionFromHeaders(headers);
                // A body of two characters or fewer, such as an empty JSON array, is ignored
                // without storing anything.
                if (responseString == null || responseString.length() <= 2 || markupFeeds == null)
                    return;

                // Snapshot of the list, used below to detect a change.
                List<DriverMarkupFeedModel> listOfMarkupFeeds = new ArrayList<>(markupFeeds);

                try {
                    List<ResponseModel> responseModelList = gson.fromJson(
                            responseString,
                            new TypeToken<List<ResponseModel>>() {
                            }.getType()
                    );

                    for (ResponseModel model : responseModelList) {

                        // SUCCESS reloads the accepted orders and sets markupFeeds to null; that
                        // null differs from the snapshot and is therefore stored.
                        if (model.getCode().equals("SUCCESS")) {
                            fetchFeedOrders();
                            markupFeeds = null;
                        } else if (model.getCode().contains("ERROR")) {
                            if (markupFeeds.size() > 0) {
                                List<DriverMarkupFeedModel> listOfMarkupFeeds2 = new ArrayList<>();
                                for (DriverMarkupFeedModel markupFeed : markupFeeds) {
                                    if (!markupFeed.getOrderId().toString().equals(model.getValue())) {
                                        listOfMarkupFeeds2.add(markupFeed);
                                    }
                                }
                                markupFeeds = listOfMarkupFeeds2;
                            }
                        }
                    }

                    // The list is stored and the driver fragment is refreshed only when the list
                    // actually changed.
                    if (!listOfMarkupFeeds.equals(markupFeeds)) {
                        store.setDriverMarkupFeedList(markupFeeds);
                        broadcastDriverFragmentUpdate();
                    }


                } catch (Exception e) {
                    ErrorReporter.reportError(e, responseString);
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable
                    throwable) {
                ApiClient.saveSessionFromHeaders(headers);
                ServerUrls.switchServer();
            }

            // Reposts after every outcome, including failures and the early returns in onSuccess.
            @Override
            public void onFinish() {
                super.onFinish();
                // Повторный запуск через slowStatusDelayMs или fastStatusDelayMs
                statusHandler.postDelayed(new Runnable() {
                    public void run() {
                        pollOrderStatuses();
                    }
                }, inBackground ? fastStatusDelayMs : slowStatusDelayMs);
            }

        });
    }


    /**
     * Main feed poll. Each call first sends one pending quanetro state. It then cancels the
     * previous feed request and timer and posts the ids of stored orders, with a location when one
     * is usable. onFinish always posts the next call, so the chain keeps going as long as each
     * request reaches onFinish.
     */
    public void refreshFeed(final boolean immediate) {
        Log.d("LogDriverFeedService", "FeedUpdate");
        // prefs is replaced here by a store bound to the service context, so the callbacks that
        // follow read this one.
        prefs = new PreferenceStore(this);
        //проверим, что нет неотправленных команд таксометра
        reportFailedStates();

        final PreferenceStore store = new PreferenceStore(ValtavanApplication.getContext());

        // When asked for, routeManager.refreshOrders(false) runs before the request is sent.
        if (immediate || forceRefresh) {
            forceRefresh = false;
            routeManager.refreshOrders(false);
        }

        // отменяем ранее поставленную задачу
        feedClient.cancelAllRequests(true);
        feedHandler.removeCallbacksAndMessages(null);

        // Проверка таймаута запроса
        if (System.currentTimeMillis() - lastRequestTime > feedTimeoutMs) {
            requestInFlight = false; // Сбрасываем блокировку, если запрос завис
        }
        // Если запрос уже выполняется — не отправляем новый
        if (requestInFlight) {
            // With feedTimeoutMs at 4000, a request that started 5000 ms ago no longer blocks,
            // while one that started 3000 ms ago does. A blocked call posts no run itself, so the
            // running request's onFinish keeps the loop going.
            return;
        }
        // A non-driver session returns after the queued run has already been removed, which stops
        // the loop.
        if (!store.isDriver()) return;
        feedClient.setResponseTimeout(15 * 1000);
        feedClient.addHeader("Cookie", store.getSessionId() + "; " + store.getAtForm());
        feedClient.addHeader("Accept-Language", store.getLanguageOrDefault());
        feedClient.addHeader("x-at-sk", store.getClientxAtSk());
        feedClient.setUserAgent(store.getUserAgent());

        // передадим серверу в параметрах список id сохранённых заказов
        RequestParams params = new RequestParams();
        // ids is a comma list of stored order ids; for example, orders 7 and 9 give 7,9. It is
        // added whenever the stored list parses, even as an empty text for an empty list.
        String idString = "";
        try {
            lastFeeds = gson.fromJson(store.getNewFeeds(), new TypeToken<List<FeedModel>>() {
            }.getType());
            // Both reads share one try, so a failing parse leaves that field, and any field read
            // after it, holding the previous call's value.
            lastUpdates = gson.fromJson(store.getNewMinibusFeeds(), new TypeToken<List<FeedUpdateModel>>() {
            }.getType());
        } catch (Exception exception) {
            ErrorReporter.reportError(exception, "feedUpdate");
        }
        if (lastFeeds != null) {
            for (int i = 0; i < lastFeeds.size(); i++) {
                if (i != 0) {
                    idString += ",";
                }
                idString += lastFeeds.get(i).getTaxiorderid().toString();
            }
            params.put("ids", idString);
        }

        idString = "";

        // rts lists the stored minibus ids, joined the same way as ids.
        if (lastUpdates != null) {
            for (int i = 0; i < lastUpdates.size(); i++) {
                Long id = lastUpdates.get(i).getId();
                if (i != 0) {
                    idString += ",";
                }
                idString += Long.toString(id);
            }
        }
        if (idString.length() > 1) {
            params.put("rts", idString);
        }

        // A position is attached only when both coordinates are stored and locationFilter accepts
        // the stored accuracy. Otherwise this poll carries no location.
        if (store.getLatitude() != null && store.getLongitude() != null && locationFilter.isWithin200m(store.getLastLocationAccuracy())) {
            params.put("lat", store.getLatitude());
            params.put("lng", store.getLongitude());
            params.put("dt", store.getLastLocationTime());
            params.put("src", store.getLastLocationProvider());
            params.put("acc", store.getLastLocationAccuracy());
            params.put("spd", store.getLastLocationSpeed());
        }

        // sa reports the app's background state from the store as b or f.
        params.put("sa", store.getAppIsBackground() ? "b" : "f");

        feedClient.addHeader("Accept-Encoding", "identity");
        feedClient.post(this.serverUrls.getFeedUpdateUrl(), params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // сохраняем данные живой сессии
                ApiClient.saveSessionFromHeaders(headers);
                // An empty body leaves everything stored as it is; onFinish still schedules the
                // next poll.
                if (responseString == null) {
                    return;
                }


                List<WrapFeedModel> json = null;
                try {
                    json = gson.fromJson(
                            responseString,
                            new TypeToken<List<WrapFeedModel>>() {
                            }.getType()
                    );
                } catch (Exception e) {
                    ErrorReporter.reportError(e, responseString);
                }

                //Если пришел ответ с валидными данными
                if (json != null) {
                    // Reset for each reply, so the flag reflects only orders in this reply.
                    intercityPending = false;
                    // Разберем полученные данные
                    for (int i = 0; i < json.size(); i++) {
                        // getC() picks the branch and getV() is the text that branch works on;
                        // only codes 0, 1, 3, 4 and 5 are handled, and any other is skipped.
                        switch (json.get(i).getC()) {
                            case 0: {// новые заказы
                                intercityPending = true; // помечаем, что пришли новые заказы
                                List<FeedModel> requestList = null;
                                try {
                                    requestList = gson.fromJson(json.get(i).getV(), new TypeToken<List<FeedModel>>() {
                                    }.getType());
                                } catch (Exception e) {
                                    ErrorReporter.reportError(e, json.get(i).getV());
                                }


                                // The alert is tried at most once per wrapper, on the first new
                                // order whose ordertypeid is 2.
                                if (store.isIntercityFeedMode() && requestList != null) {
                                    for (FeedModel item : requestList) {
                                        if (item.getOrdertypeid() == 2) {
                                            playIntercityIfNeeded();
                                            break;
                                        }
                                    }
                                }


                                // непосредственно обработка заказов
                                try {
                                    // The stored list is reloaded before the merge; if it fails to
                                    // parse, the static feedList keeps its last value and the
                                    // merge continues on that.
                                    feedList = gson.fromJson(store.getNewFeeds(), new TypeToken<List<FeedModel>>() {
                                    }.getType());
                                } catch (Exception e) {
                                    ErrorReporter.reportError(e, "FeedUpdate");
                                }

                                if (feedList == null) {
                                    feedList = new ArrayList<FeedModel>();
                                }

                                // A null or unparsable requestList writes nothing back to the
                                // store.
                                if (requestList != null) {
                                    for (FeedModel model : requestList) {
                                        // Each new order is stamped with its arrival time.
                                        model.setModelCreateTime(System.currentTimeMillis());
                                        if (model.getB() != null) {
                                            for (BonusModel bonus : model.getB()) {
                                                if (bonus != null) {
                                                    // getS() and getE() arrive as
                                                    // seconds offset by the order's tier (getT()) and become
                                                    // epoch ms. getTs() and getTe() become now plus that
                                                    // many seconds in ms. For example, s 120
                                                    // with tier 20 gives now + 100000 ms, and ts 30
                                                    // gives now + 30000 ms.
                                                    if (bonus.getS() != null)
                                                        bonus.setS(System.currentTimeMillis() + (bonus.getS() - model.getT()) * 1000);
                                                    if (bonus.getE() != null)
                                                        bonus.setE(System.currentTimeMillis() + (bonus.getE() - model.getT()) * 1000);
                                                    if (bonus.getTs() != null)
                                                        bonus.setTs(System.currentTimeMillis() + bonus.getTs() * 1000);
                                                    if (bonus.getTe() != null)
                                                        bonus.setTe(System.currentTimeMillis() + bonus.getTe() * 1000);
                                                }
                                            }
                                        }
                                    }

                                    // Each insert at the front reverses the incoming order, but
                                    // the HashSet step and sortOrders decide the final order. New
                                    // copies enter first, so the set keeps them over equal stored
                                    // ones.
                                    for (FeedModel feedModel : requestList) {
                                        feedList.add(0, feedModel);
                                    }
                                    Set<FeedModel> feedSet = new HashSet<>(feedList);
                                    feedList.clear();
                                    feedList.addAll(feedSet);


                                    feedList = routeManager.computeRanges(feedList);
                                    feedList = routeManager.sortOrders(feedList);
                                    // Runs after sorting and covers every order in the merged
                                    // list, stored ones included, not only the new ones.
                                    feedList = scheduleBonuses(feedList);


                                    store.setNewFeeds(gson.toJson(feedList));
                                }





                                break;
                            }

                            // Removal is a substring test on getV(): an order stays only if its id
                            // text occurs nowhere in that text.
                            case 1: {// удалённые заказы
                                String removedIds = json.get(i).getV();
                                String storedFeeds = store.getNewFeeds();
                                List<FeedModel> remainingFeeds = new ArrayList<>();
                                List<FeedModel> savedFeeds = null;
                                try {
                                    savedFeeds = gson.fromJson(storedFeeds, new TypeToken<List<FeedModel>>() {
                                    }.getType());
                                } catch (Exception e) {
                                    ErrorReporter.reportError(e, storedFeeds);
                                }
                                if (savedFeeds != null) {
                                    for (FeedModel model : savedFeeds) {
                                        if (!removedIds.contains("" + model.getTaxiorderid())) {
                                            remainingFeeds.add(model);
                                        }
                                    }
                                    // Written only when the stored list parsed; otherwise the
                                    // stored text is left unchanged.
                                    store.setNewFeeds(gson.toJson(remainingFeeds));
                                }
                                break;
                            }

                            case 3: {// предложения
                                try {
                                    String suggest = json.get(i).getV();
                                    // A suggestion is opened and notified only when
                                    // checkAndStoreSuggestion returns false; any error is logged
                                    // by its message only.
                                    if (!ApiHelper.checkAndStoreSuggestion(suggest)) {
                                        notifier.sendFinishBroadcast();
                                        ApiHelper.openSuggestOrder(suggest);
                                        notifier.showSuggestNotification();
                                    }
                                } catch (Exception e) {
                                    Log.e("SUGGEST_ACTIVITY", e.getMessage());
                                }
                                break;
                            }
                            case 4: {// minibusFeeds
                                try {
                                    // New minibus entries are added to the front in reverse of
                                    // their arrival order. The sound plays if any arrived, and the
                                    // list is sorted by city when it has more than one entry.
                                    String updates = json.get(i).getV();
                                    List<FeedUpdateModel> minibusFeedUpdates = new ArrayList<>();
                                    try {
                                        minibusFeedUpdates = gson.fromJson(updates, new TypeToken<List<FeedUpdateModel>>() {
                                        }.getType());
                                    } catch (Exception e) {
                                        ErrorReporter.reportError(e, json.get(i).getV());
                                    }
                                    try {
                                        // The old list is cleared before it is replaced; if the
                                        // stored text fails to parse, feedUpdates stays that
                                        // cleared list rather than null, so new entries start from
                                        // empty.
                                        feedUpdates.clear();
                                        feedUpdates = gson.fromJson(store.getNewMinibusFeeds(), new TypeToken<List<FeedUpdateModel>>() {
                                        }.getType());
                                    } catch (Exception e) {
                                        ErrorReporter.reportError(e);
                                    }
                                    if (feedUpdates == null) {
                                        feedUpdates = new ArrayList<>();
                                    }

                                    if (feedUpdates != null) {
                                        for (FeedUpdateModel feedUpdate : minibusFeedUpdates)
                                            feedUpdates.add(0, feedUpdate);
                                    }

                                    if (minibusFeedUpdates != null && minibusFeedUpdates.size() > 0) {
                                        soundPlayer.playAlert(R.raw.playnew);
                                    }


                                    if (store.getCityName() != null && feedUpdates != null && feedUpdates.size() > 1) {
                                        feedUpdates = PassengerUtils.companion.sortMinibusOrders(feedUpdates, store.getCityName());
                                    }

                                    store.setNewMinibusFeeds(gson.toJson(feedUpdates));
                                    // The change flag is raised only when the count differs from
                                    // the stored one, all minibus requests are hidden, and the new
                                    // count is not zero. For example, stored 3 and new 5 with
                                    // hiding on sets it, while a new count of 0 does not.
                                    int count = PassengerUtils.companion.countPassengersAndParcels(feedUpdates);
                                    if (store.getMinibusFeedsPasengerParcelCount() != count &&
                                            store.isHideAllRequestMinibusOrders() && count != 0) {
                                        store.setMinibusRequestPasengerParcelCountChange(true);
                                    }
                                    store.setMinibusFeedsPasengerParcelCount(count);
                                } catch (Exception e) {
                                    String errorMessage = e.getMessage();
                                    Objects.requireNonNull(errorMessage);
                                    Log.e("SUGGEST_ACTIVITY", errorMessage);
                                }
                                break;
                            }

                            // Removes minibus entries by the same substring test as code 1, using
                            // getId(). The remaining entries are sorted by city again, and their
                            // passenger and parcel count is stored without raising the change
                            // flag.
                            case 5: {// minibusFeeds
                                String updates = json.get(i).getV();
                                String storedUpdates = store.getNewMinibusFeeds();
                                List<FeedUpdateModel> minibusFeedUpdates = new ArrayList<>();
                                try {
                                    lastUpdates = gson.fromJson(storedUpdates, new TypeToken<List<FeedUpdateModel>>() {
                                    }.getType());
                                } catch (Exception e) {
                                    ErrorReporter.reportError(e, storedUpdates);
                                }
                                if (lastUpdates != null) {
                                    for (FeedUpdateModel model : lastUpdates) {
                                        if (!updates.contains("" + model.getId())) {
                                            minibusFeedUpdates.add(model);
                                        }
                                    }
                                    if (store.getCityName() != null && minibusFeedUpdates.size() > 1) {

                                        minibusFeedUpdates = PassengerUtils.companion.sortMinibusOrders(
                                                minibusFeedUpdates, store.getCityName()
                                        );
                                    }

                                    store.setNewMinibusFeeds(gson.toJson(minibusFeedUpdates));
                                    int count = PassengerUtils.companion.countPassengersAndParcels(
                                            minibusFeedUpdates
                                    );
                                    store.setMinibusFeedsPasengerParcelCount(count);
                                }
                                break;
                            }
                        }
                    }


                    // Runs once per parsed reply, after every wrapper has been handled, even when
                    // no branch changed anything.
                    routeManager.refreshOrders(false);
                }
            }

            @Override
            public void onFailure(int
                                          statusCode, Header[] headers, String responseString, Throwable
                                          throwable) {
                ApiClient.saveSessionFromHeaders(headers);
                // Failures are reported and switch the server; the next poll still comes from
                // onFinish.
                ErrorReporter.reportError(new Exception(throwable.getMessage()));
                ServerUrls.switchServer();
            }

            @Override
            public void onFinish() {
                Log.d("LogDriverFeedService", "onFinish");
                // The lock is released before the next run is queued, so that run is not blocked
                // by this request.
                requestInFlight = false;
                super.onFinish();
                // inBackground mirrors store.isOnBackground(). While it is true, the feed waits
                // slowFeedTimeoutMs, and the check-up and status loops use fastIntervalMs and
                // fastStatusDelayMs.
                inBackground = store.isOnBackground();
                List<FeedModel> feeds = gson.fromJson(store.getNewFeeds(), new TypeToken<List<FeedModel>>() {
                }.getType());
                // Both foreground values take the store's number, so the stale-request limit
                // follows the foreground interval. For example, a stored 4000 makes the next
                // foreground poll wait 4000 ms, and a request older than 4000 ms no longer blocks.
                feedDelayMs = store.getTimeNotOnBackgroundTime();
                feedTimeoutMs = feedDelayMs;
                slowFeedTimeoutMs = store.getTimeOnBackgroundTime();
                // Повторный запуск через feedTimeoutMs или slowFeedTimeoutMs
                feedHandler.postDelayed(new Runnable() {
                    public void run() {
                        // feedEnabled is tested when the timer fires; when it is false the chain
                        // stops here until setFeedEnabled(true) or onStartCommand calls
                        // refreshFeed again.
                        if (feedEnabled) {
                            refreshFeed(false);
                        }
                    }
                }, inBackground ? slowFeedTimeoutMs : feedTimeoutMs);
            }

            @Override
            public void onStart() {
                requestInFlight = true; // включаем блокировку
                lastRequestTime = System.currentTimeMillis(); // фиксируем время старта
                super.onStart();
            }
        }); // loopj - client.post // loopj - prepare
    } // end refreshFeed

    /*
     * Функция отправки сообщений в нотификации
     * */
    public void notifyMessage(boolean hasMessage, String message) {
        String text;
        // Without a message, the generic check-orders text is shown instead of a title.
        if (!hasMessage) {
            text = ValtavanApplication.getContext().getString(R.string.check_orders_feed);
        } else text = message;
        notifier.showMessageNotification(text);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // prefs is set here because pollOrderStatuses and the accepted-order and balance callbacks
        // read it before refreshFeed replaces it.
        prefs = new PreferenceStore(getApplicationContext());
        // routeManager is static and replaced on every create, so the most recent instance owns it.
        routeManager = new OrderRouteManager();
        // SignalR is registered and connected only if the listener reports isReady(); otherwise
        // only the polling loops deliver orders.
        signalRConnection = new SignalRListenerImpl();
        subscribeSignalR();
        startSignalR();
    }

    public void startSignalR() {
        if (signalRConnection != null && signalRConnection.isReady()) {
            signalRConnection.connect(5000L);
        }
    }

    public void stopSignalR() {
        if (signalRConnection != null && signalRConnection.isReady()) {
            signalRConnection.disconnect();
        }
    }

    /**
     * Routes SendMessage payloads to handleSignalRFeed; onCreate registers it once, and
     * unsubscribeSignalR removes it by the same name.
     */
    public void subscribeSignalR() {
        Function1<String, Unit> handler = message -> handleSignalRFeed(message);
        if (signalRConnection != null && signalRConnection.isReady()) {
            signalRConnection.registerHandler("SendMessage", handler, String.class);
        }
    }

    public void unsubscribeSignalR() {
        if (signalRConnection != null && signalRConnection.isReady()) {
            signalRConnection.unregisterHandler("SendMessage");
        }
    }


    /**
     * Disabling leaves the pending timer in place, and its run then does nothing. Enabling
     * refreshes at once; force also makes that refresh call routeManager.refreshOrders(false) first.
     */
    public void setFeedEnabled(boolean enabled, boolean force) {
        feedEnabled = enabled;
        if (enabled) {
            refreshFeed(force);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("LogDriverFeedService", "onBind");
        return binder;
    }

    @Override
    public void onDestroy() {
        // Stops route work, empties all four static handlers and cancels the three static clients,
        // then closes SignalR.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        routeManager.cancelRouting();

        checkUpHandler.removeCallbacksAndMessages(null);
        checkUpClient.cancelAllRequests(true);

        feedHandler.removeCallbacksAndMessages(null);
        feedClient.cancelAllRequests(true);

        statusHandler.removeCallbacksAndMessages(null);
        statusClient.cancelAllRequests(true);

        retryHandler.removeCallbacksAndMessages(null);

        // The connection is closed first, then the SendMessage handler is unregistered; both steps
        // need isReady().
        stopSignalR();
        unsubscribeSignalR();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new CompanionOrderApi.ApiSession();


        // Each start command enables the feed again and restarts all three loops. Each loop
        // removes its own queued run first, so repeated starts do not stack queued runs.
        feedEnabled = true;
        refreshFeed(false);
        pollCheckUps();
        pollOrderStatuses();
        return super.onStartCommand(intent, flags, startId);
    }





    /**
     * Static, and called from scheduleRetry with history false and an empty date. It stores the
     * parsed route list as JSON; a failure shows a toast and switches the server.
     */
    public static void fetchRoutes(final Context context, boolean history, String date) {


        ApiClient.sendHistoryByDate(context, null, null,
                null, // показывать ли прелоадер и какого цвета
                history,
                date,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable
                            throwable) {
                        ToastUtils.showToast(context.getString(R.string.error_try_later));
                        ServerUrls.switchServer();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {


                        ArrayList<FeedRouteModel> list = null;
                        try {
                            list = new Gson()
                                    .fromJson(responseString, new TypeToken<ArrayList<FeedRouteModel>>() {
                                    }.getType());
                        } catch (Exception e) {
                            ErrorReporter.reportError(e, responseString);
                        }


                        PreferenceStore prefs = new PreferenceStore(context);

                        Gson gson = new com.google.gson.GsonBuilder().create();

                        // Any parsed list is stored, an empty one included, which replaces earlier
                        // routes; a failed parse stores nothing.
                        if (list != null && list.size() >= 0) {
                            try {
                                prefs.setFeedRouteTaxiOrders(gson.toJson(list));
                            } catch (Exception e) {
                                String errorMessage = e.getMessage();
                                Objects.requireNonNull(errorMessage);
                                Log.e("SUGGEST_ACTIVITY", errorMessage);
                            }

                        }
                    } // onSuccess
                } // TextHttpResponseHandler
        ); // sendHistoryByDate
    } // end fetchRoutes

    /*
     * Функция получения баланса водителя с сервера
     * */
    private void fetchBalance() {
        // Stores the parsed balance as JSON and refreshes the driver fragment; a null or
        // unparsable body changes nothing.
        ApiClient.sendAccountBalance(
                null, null,
                null,
                null,
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        if (responseString == null) return;
                        BalanceModel balanceModel = null;
                        try {
                            balanceModel = gson.fromJson(responseString, BalanceModel.class);
                        } catch (Exception e) {
                            ErrorReporter.reportError(e, responseString);
                        }
                        if (balanceModel != null) {
                            Math.round(balanceModel.getBalance() * 100.0);
                            Math.round(balanceModel.getBonus() * 100.0);
                            // сохраним информацию в настройках
                            prefs.setDriverBalance2(gson.toJson(balanceModel));
                            broadcastDriverFragmentUpdate();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable
                            throwable) {
                        ServerUrls.switchServer();
                    }
                }
        );
    } // end fetchBalance

    /**
     * Reports the static flag, which every instance shares.
     */
    public static boolean isFeedEnabled() {
        return feedEnabled;
    }


    /*
     * функция отправки
     * sendRouteChangeAnswer на сервер
     * */
    private void callSendRouteChangeAnswer(final Integer id, Long startTimeLong, String type, final boolean accepted) {
        // Retrofit calls onResponse for any HTTP status, so the meter update and the message
        // follow any reply. accepted alone decides between the accept and reject text.
        apiService.sendRouteChangeAnswer(startTimeLong, type).enqueue(
                new Callback<ResponseModel>() {
                    @Override
                    public void onFailure(Call<ResponseModel> call, Throwable t) {

                        Intent intent = new Intent();
                        intent.setAction("SNACKBAR");
                        String error_try_later = getString(R.string.error_try_later);
                        intent.putExtra("SNACKBAR_MSG", error_try_later);
                        intent.putExtra("type", "passenger_reject_change_route");
                        ErrorReporter.reportError(new Exception(t.getMessage()));


                    }


                    @Override
                    public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                        // setQuanetroMode(id) is applied only for an accepted change.
                        if (accepted) {
                            QuanetroBridge.setQuanetroMode(id);
                        }

                        String passenger_accept_change_route = "";
                        String passenger_reject_change_route = "";
                        Intent intent = new Intent();
                        intent.setAction("SNACKBAR");
                        if (accepted) {
                            passenger_accept_change_route = getString(R.string.passenger_accept_change_route);
                            intent.putExtra("SNACKBAR_MSG", passenger_accept_change_route);
                        } else {
                            passenger_reject_change_route = getString(R.string.passenger_reject_change_route);
                            intent.putExtra("SNACKBAR_MSG", passenger_reject_change_route);
                        }
                        LocalBroadcastManager.getInstance(ValtavanApplication.getContext()).sendBroadcast(intent);

                    }

                }
        );
    } // end callSendRouteChangeAnswer

}
