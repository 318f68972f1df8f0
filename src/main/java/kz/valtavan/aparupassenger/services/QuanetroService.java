/*
 * Runs a foreground Android service that drives the quanetro engine (RouteProcessor) for one order
 * and pushes its state to a single listener and an overlay window. Location fixes from a
 * LocationProvider are saved as the last known position, screened by LocationFilter, recorded
 * through OrderSyncManager, and passed to the engine while it is running. A Timer started by
 * startQuanetro calls notifyListeners and logQuanetroState on every tick until finishQuanetro or
 * onDestroy cancels it. Tariff requests go out through OrderSyncManager, and their response
 * rewrites the stored order's price mode, broadcasts it, and hands the order to the engine.
 * onCreate restores the first stored order when its TrackData says it was running.
 */
package kz.valtavan.aparupassenger.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.driver.QuanetroOverlayWindow;

import com.google.gson.reflect.TypeToken;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.device.ApiClient;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.FeedOrderModel;
import kz.valtavan.aparupassenger.model.ResponseModel;
import kz.valtavan.aparupassenger.model.Tariff;
import kz.valtavan.aparupassenger.model.TariffType;
import kz.valtavan.aparupassenger.model.quanetroDatabae.EstimatedLocation;
import kz.valtavan.aparupassenger.model.quanetroDatabae.TrackData;
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;
import kz.valtavan.aparupassenger.utils.NotificationHelper;
import kz.valtavan.aparupassenger.utils.PassengerUtils;

import app.device.ImageUtils;

import app.tracking.LocationFilter;
import app.tracking.LocationFilterConfig;
import app.tracking.LocationProvider;
import app.tracking.LocationTrackerImpl;
import app.tracking.OrderSyncManager;
import app.tracking.RouteProcessor;
import app.tracking.QuanetroSchemaConfig;

import app.common.ErrorReporter;
import app.common.LocaleWrapper;
import app.common.PreferenceStore;
import app.common.ServerUrls;
import app.common.SqlStore;
import app.common.TaxLogSaver;
import app.common.QuanetroBridge;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class QuanetroService extends Service {
    /**
     * Returned by every onBind call, so bound clients reach this same service instance through
     * LocalBinder.getService().
     */
    IBinder binder = new LocalBinder();
    private TaxLogSaver logger = new TaxLogSaver();
    /**
     * Null until onCreate runs, which is why showNotifications and hideNotifications check it
     * first.
     */
    QuanetroOverlayWindow overlayWindow;
    NotificationHelper notificationHelper = NotificationHelper.Companion.getInstance();
    /**
     * Holds the tick loop while one is scheduled. It is null when no loop exists.
     */
    Timer timer;
    /**
     * One store shared by the engine and orderTracker. onCreate may delete its file before
     * orderTracker is built.
     */
    private final SqlStore database = new SqlStore(ValtavanApplication.getContext(), new QuanetroSchemaConfig());
    RouteProcessor engine = new RouteProcessor(database);
    /**
     * Only one listener is held. setStateListener replaces it, and null means nobody is notified.
     */
    private QuanetroBridge.StateListener stateListener = null;
    /**
     * Period of the UI/log timer started by startQuanetro(); the first tick comes 1000 ms after
     * start.
     */
    private int updateIntervalMs = 1000;
    /**
     * Replaced on each startLocationTracking and set to null by stopLocationTracking.
     */
    LocationProvider locationProvider;
    LocationFilter locationFilter;
    private final Gson gson = new Gson();
    private final PreferenceStore orderStorage = new PreferenceStore(ValtavanApplication.getContext());
    /**
     * Null until onCreate, so requestTariff and refreshLocation depend on onCreate having run.
     */
    OrderSyncManager orderTracker;
    /**
     * Compared with 20 and reset to 0 by logQuanetroState.
     */
    public int tickCount = 0;
    /**
     * Synchronized on the service, so the timer thread and other callers never run it at the same
     * time. Exceptions are reported instead of thrown, which keeps an uncaught exception from
     * killing the Timer thread during a tick. Each receiver gets its own stats.clone() rather than
     * the engine's object.
     */
    private synchronized void notifyListeners() {
        try {
            QuanetroBridge.QuanetroState stats = engine.currentStats();


            // The field is read once into a local, so the null check and the call use the same
            // listener even if setStateListener runs in between.
            QuanetroBridge.StateListener listener = stateListener;
            if (listener != null) listener.onStateChanged(stats.clone());


            QuanetroOverlayWindow notice = overlayWindow;
            // The overlay is updated only while it is attached.
            if (notice != null && notice.isAttached()) notice.changeTotalPrice(stats.clone());

        } catch (Exception ex) {
            ErrorReporter.reportError(ex);
        }
    }

    public void setStateListener(QuanetroBridge.StateListener l) {
        stateListener = l;
    }

    /**
     * Only logs. It changes no state.
     */
    public void toggleWatchDog(boolean isWorking) {
        Log.d("LogQuanetroService", "toggleWatchDog " + isWorking);
    }

    public void setQuanetroMode(int orderId) {
        engine.setQuanetroMode(orderId);
    }

    public interface ResultCallback {
        void onResult(boolean success);
    }

    /**
     * The result comes back asynchronously through the handler from createOrderHandler. callback
     * fires false on a network failure.
     */
    public void requestTariff(boolean setTariff, TariffType tariffType, ResultCallback callback) {

        orderTracker.sendLastOrder(setTariff, createOrderHandler(callback), tariffType);
    }


    /**
     * The config is applied before startQuanetro, so the start time and order are set before
     * engine.beginTracking runs.
     */
    private void startOrder(FeedOrderModel order) {
        QuanetroBridge.QuanetroConfig config = new QuanetroBridge.QuanetroConfig();
        config.orderId = order.getTaxiorderid();
        config.createdOn = order.getCreatedon();
        config.order = order;
        configureQuanetro(config);
        startQuanetro();
    }

    /**
     * Rewrites the stored order list, changing every non-null entry whose id equals id. Nothing is
     * written when the list is null or empty, or when any step throws before the final
     * setDriverAcceptedOrder call.
     */
    private void updateOrderMode(int id, Boolean isMeterMode, double fix_price) {
        try {
            Gson gsonLoc = new Gson();
            Type listType = new TypeToken<List<FeedOrderModel>>() {
            }.getType();
            // The accepted-orders JSON is deserialized into a fresh list. Changes reach storage
            // only through the write below.
            List<FeedOrderModel> list = gsonLoc.fromJson(orderStorage.getDriverAcceptedOrder(), listType);

            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i)!=null && list.get(i).getTaxiorderid().equals(id)) {
                        // A null isMeterMode throws on unboxing. The catch reports it and storage
                        // stays unchanged.
                        if (isMeterMode) {
                            list.get(i).setMode_total_price("quanetro");
                        } else {
                            list.get(i).setMode_total_price("preliminary");
                            list.get(i).getRate().setFix_price(fix_price);
                        }
                    }
                }
                // The whole list is written back even when no entry matched id.
                orderStorage.setDriverAcceptedOrder(gsonLoc.toJson(list));
            }
        } catch (Exception e){
            ErrorReporter.reportError(e, e.getMessage());
        }

    }

    /**
     * The returned handler owns the whole tariff response flow. Session headers are saved on both
     * paths, and callback is told the outcome.
     */
    private TextHttpResponseHandler createOrderHandler(ResultCallback callback) {
        return new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                ApiClient.saveSessionFromHeaders(headers);
                callback.onResult(false);
                // The server is switched only after callback has received false.
                ServerUrls.switchServer();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                ApiClient.saveSessionFromHeaders(headers);
                ResponseModel responseModel = gson.fromJson(response, ResponseModel.class);
                List<FeedOrderModel> orders = database.query(null, null, FeedOrderModel.class);
                // With no stored orders, or a null last row, the method returns before the
                // response is checked, so callback is never invoked.
                if (orders == null || orders.size() == 0) return;
                if (orders.get(orders.size() - 1) == null) return;
                if (responseModel != null && responseModel.getCode().equals("SUCCESS")) {

                    // The order updated is the last row returned by the unfiltered query.
                    FeedOrderModel order = orders.get(orders.size() - 1);
                    // The tariff is parsed from the response's value string and copied onto the
                    // in-memory order before the mode is chosen.
                    Tariff tariff = gson.fromJson(responseModel.getValue(), Tariff.class);
                    order.setOrdertypeid(tariff.getOrdertypeid());
                    order.setRate(tariff);
                    order.setMarkup(tariff.getMarkup_correct());

                    Intent broadcastintent = new Intent();
                    broadcastintent.setAction("QUANETRO_FRAGMENT");


                    // A non-null fix price puts the order in "preliminary" mode at that price; a
                    // null one means "quanetro" mode. Stored JSON, broadcast and in-memory order
                    // are all set to the same mode.
                    if (tariff.getFix_price() != null) {

                        updateOrderMode(order.getTaxiorderid(),false, tariff.getFix_price());
                        broadcastintent.putExtra("type", "preliminary");
                        order.setMode_total_price("preliminary");
                    } else {
                        updateOrderMode(order.getTaxiorderid(),true,0d);
                        broadcastintent.putExtra("type", "quanetro");
                        order.setMode_total_price("quanetro");
                    }
                    LocalBroadcastManager.getInstance(ValtavanApplication.getContext()).sendBroadcast(broadcastintent);
                    // Success is reported before engine.setOrder runs. Listeners of the callback
                    // therefore see true before the engine holds the new tariff.
                    callback.onResult(true);

                    engine.setOrder(false, order);



                } else if (responseModel != null && responseModel.getCode().equals("ERROR")) {
                    Intent broadcastintent = new Intent();
                    broadcastintent.setAction("SNACKBAR");
                    broadcastintent.putExtra("SNACKBAR_MSG", responseModel.getText());
                    LocalBroadcastManager.getInstance(ValtavanApplication.getContext()).sendBroadcast(broadcastintent);
                    callback.onResult(false);
                } else {
                    callback.onResult(false);
                }
            }
        };
    }

    public boolean isCurrentOrder(int orderId) {
        return engine.isCurrentOrder(orderId);
    }


    /**
     * Delegates to the engine's snapshot for the given time. This object is not the one handed to
     * listeners.
     */
    public QuanetroBridge.QuanetroState getSnapshotAt(long timeMillis) {
        return engine.snapshotStats(timeMillis);
    }

    /**
     * Public entry point that pushes the current state to the listener and the overlay.
     */
    public void update() {
        notifyListeners();
    }


    public void showNotifications() {
        if (overlayWindow != null) overlayWindow.show();
    }

    public void hideNotifications() {
        if (overlayWindow != null) overlayWindow.hide();
    }

    /**
     * Lets in-process clients bound through onBind call service methods directly.
     */
    public class LocalBinder extends Binder {
        public QuanetroService getService() {
            return QuanetroService.this;
        }
    }

    public void refreshLocation() {
        orderTracker.processFailures(false, false);
    }


    /**
     * Called from onCreate and from every onStartCommand. The tap intent opens MainActivity with
     * action "quanetro_service", request code 787. If building the PendingIntent fails on API 23+,
     * pendingIntent stays null and startForeground is skipped entirely.
     */
    public void startForegroundNotification() {
        try {
            Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
            notificationIntent.setAction("quanetro_service");
            notificationIntent.setPackage(ValtavanApplication.getInstance().getPackageName());
            PendingIntent pendingIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    pendingIntent = PendingIntent.getActivity(getApplicationContext(), 787, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
                } catch (Exception e) {
                    ErrorReporter.reportError(e, "Error PendingIntent 126");
                }
            } else {
                pendingIntent = PendingIntent.getActivity(getApplicationContext(), 787, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            if (pendingIntent != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On API 26+ the channel must exist before the notification that uses its id
                    // is posted.
                    NotificationChannel notificationChannel = new NotificationChannel(notificationHelper.getForegroundServiceChannelId(), "Quanetro Service", NotificationManager.IMPORTANCE_NONE);
                    notificationChannel.setLightColor(Color.BLUE);
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                    notificationChannel.setDescription("Таксометр канал");
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.createNotificationChannel(notificationChannel);
                    Notification notification = null;
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, notificationHelper.getForegroundServiceChannelId());
                    ImageUtils.applyLogoAndColor(builder, getApplicationContext());
                    notification = builder.setOngoing(true).setContentTitle(getString(R.string.valtavan_service_active)).setContentText(getString(R.string.valtavan_service_content)).setPriority(NotificationCompat.PRIORITY_HIGH).setCategory(NotificationCompat.CATEGORY_SERVICE).setContentIntent(pendingIntent).build();
                    // Notification id 787 + 1161 = 1948 on API 26+.
                    startForeground(787 + 1161, notification);

                } else {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                    ImageUtils.applyLogoAndColor(builder, ValtavanApplication.getContext());
                    // Pre-O devices post id 787 + 1160 = 1947 with no channel.
                    startForeground(787 + 1160, builder.setContentTitle(getString(R.string.valtavan_service_active)).setContentText(getString(R.string.valtavan_service_content)).setContentIntent(pendingIntent).build());
                }
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
    }


    /**
     * Start time comes from config.createdOn in "dd.MM.yyyy HH:mm". A null createdOn or a parse failure uses
     * the current elapsed time instead. Stats are returned even when config is null.
     */
    public QuanetroBridge.QuanetroState configureQuanetro(QuanetroBridge.QuanetroConfig config) {
        if (config != null) {
            Log.d("LogQuanetroService", "configure");
            try {
                // The clock is synced before either start time is chosen.
                QuanetroBridge.syncClock(false);
                if (config.createdOn != null) {
                    SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                    // Parsed with the device's default time zone. A ParseException falls through
                    // to the elapsed-time fallback. Other exceptions are not caught here.
                    long s = df.parse(config.createdOn).getTime();
                    engine.setStartTime(s);
                } else {
                    engine.setStartTime(QuanetroBridge.getElapsedTime());
                }
            } catch (ParseException e) {
                engine.setStartTime(QuanetroBridge.getElapsedTime());
            }
            if (config.order != null) {
                // The order is loaded by orderId and tariff first. Only if the engine is still not
                // ready is the full order set directly.
                engine.loadOrder(config.orderId, config.order.getTrf());
                if (!engine.isReady()) {
                    if (config.order != null) {
                        engine.setOrder(false, config.order);
                    }
                }
            }
        }

        return engine.currentStats();
    }

    /**
     * Resets the engine and notifies at once, so the listener and overlay show the cleared state.
     */
    public void resetQuanetro() {
        engine.reset();
        notifyListeners();
    }

    /**
     * Moves the engine to moving with true and notifies right away.
     */
    public void switchToMoving() {
        engine.switchToMoving(true);
        notifyListeners();
    }

    /**
     * Each bind gets the same LocalBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d("LogQuanetroService", "onBind TaxService");
        Log.d("TEST", "onBindTaxService");
        return binder;
    }

    /**
     * Only logs ACTION_TIME_CHANGED. It changes no engine time.
     */
    BroadcastReceiver timeSetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("TIME_SET", "TIME_SET");
        }
    };

    @Override
    public void onCreate() {
        // Steps run in this order: foreground notification, overlay, optional database deletion,
        // filter, orderTracker, then location tracking. Location tracking must come after
        // orderTracker because it calls refreshLocation.
        super.onCreate();

        startForegroundNotification();
        overlayWindow = new QuanetroOverlayWindow(this);
        // The file is deleted before orderTracker is built and before the restore query below
        // reads orders.
        if (database.hasColumn("orders", "way")) {
            Log.d("TEST", "EXIST");
            database.deleteDatabaseFile();
        }
        locationFilter = new LocationFilter();
        orderTracker = new OrderSyncManager(database, ValtavanApplication.getContext());

        startLocationTracking();
        // Only the first stored order is considered for restoring. It restarts only when its
        // TrackData says the quanetro was working.
        List<FeedOrderModel> orderList = database.query(null, null, FeedOrderModel.class);
        if (orderList != null && orderList.size() > 0) {
            TrackData trackData = database.findById(orderList.get(0).getTaxiorderid(), TrackData.class);
            if (trackData != null && trackData.quanetroIsWorking) {
                FeedOrderModel order = orderList.get(0);
                // startOrder runs here when init returns true, and also from onServiceBound. A
                // second start returns early in startQuanetro if the engine is already running,
                // but configureQuanetro still runs again.
                if (QuanetroBridge.init(new QuanetroBridge.ServiceReadyCallback() {
                    @Override
                    public void onServiceBound(QuanetroService taxService) {
                        if (order != null) {
                            startOrder(order);
                        }
                        taxService.toggleWatchDog(true);
                    }
                })) {
                    if (orderList.get(0) != null) startOrder(orderList.get(0));
                }
            }
        }


        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_CHANGED); // Время изменено
        registerReceiver(timeSetReceiver, filter);
    }

    public void startLocationTracking() {
        // The old provider is stopped first, so only the new provider's listener stays active.
        stopLocationTracking();
        LocationFilterConfig config = new LocationFilterConfig();

        locationProvider = new LocationTrackerImpl(ValtavanApplication.getContext(), config);
        // The provider actually tracks only while QuanetroBridge.enabled is true.
        setLocationActive(QuanetroBridge.enabled);


        locationProvider.addListener(new LocationProvider.LocationListener2() {
            @Override
            public void onLocation(EstimatedLocation loc) {

                // Stats are captured once per fix. Every check in this callback uses this
                // snapshot, even after engine.onLocation changes the engine.
                QuanetroBridge.QuanetroState data = engine.currentStats();
                // Every non-null fix is stored as the last known position, whether or not the
                // quanetro runs. A null loc is still passed to the filters below.
                if (loc != null) {
                    orderStorage.setLastLocationAccuracy(loc.accuracy());
                    orderStorage.setLatitude(loc.latitude());
                    orderStorage.setLongitude(loc.longitude());
                }
                // A usable fix is recorded through orderTracker even when the engine is not
                // running.
                if (locationFilter.isUsable(loc, data)) {
                    orderTracker.recordLocation(loc, data);
                    locationFilter.markFixTime(loc);
                }


                if (data.running) {

                    // A fix must pass validate and then engine.onLocation. Only then are listeners
                    // notified and the accepted time marked. A routing failure is logged with the
                    // formatted location and ROUTING_ERROR.
                    if (locationFilter.validate(loc, data, engine)) {
                        if (engine.onLocation(loc)) {
                            Log.d("LogQuanetroService", "onCreateSucc");

                            notifyListeners();
                            locationFilter.markAcceptedTime(loc);
                        } else {
                            String msg = PassengerUtils.Companion.formatLocationLog(loc, false, "D") + "; ROUTING_ERROR";
                            engine.addLogEntry(msg, data);


                        }
                    }
                }
                if (data.running) {
                    // With 10 or more rejects the engine is set inactive and listeners are
                    // notified. With 9 it stays or becomes active, and no notification is sent.
                    if (locationFilter.getRejectCount() >= 10) {
                        engine.setActive(false);
                        notifyListeners();
                    } else {
                        engine.setActive(true);
                    }
                }
            }
        });

        // Runs processFailures right after the listener is attached.
        refreshLocation();
    }

    /**
     * Returns true without scheduling anything while QuanetroBridge is disabled. Ticks run on the
     * Timer's own thread, first after 1000 ms, then every period ms.
     */
    public boolean startTimer(int period) {
        if (!QuanetroBridge.enabled) {
            return true;
        }

        timer = new Timer();

        // With period 1000 from startQuanetro, ticks fire at 1 s, 2 s, 3 s and so on. A period of
        // 0 or less makes Timer.schedule throw IllegalArgumentException.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                notifyListeners();
                logQuanetroState();

            }

        }, 1000, period);
        return true;
    }

    public boolean stopTimer() {
        // A cancelled Timer cannot be scheduled again, so the field is cleared and the next
        // startTimer creates a fresh one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        return true;
    }

    public void stopLocationTracking() {
        // Calling this with no provider does nothing.
        if (locationProvider == null) return;
        locationProvider.stopTracking();
        locationProvider = null;
    }

    public void setLocationActive(boolean active) {
        // Calling this before a provider exists does nothing.
        if (locationProvider == null) return;
        if (active) {
            locationProvider.startTracking();
        } else {
            locationProvider.stopTracking();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped, so resources read through this service come from the
        // wrapped context. This includes the notification title and text strings.
        super.attachBaseContext(LocaleWrapper.wrap(base));
    }

    @Override
    public void onDestroy() {
        Log.d("LogQuanetroService", "onDestroy");
        Log.d("TEST", "TaxServDestroy");
        // Tracking is stopped, but the provider reference is kept. Ticks end with stopTimer.
        if (locationProvider != null) {
            locationProvider.stopTracking();
        }
        stopTimer();
        Log.i("EXIT", "ondestroy!");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("TEST", "TaxService onStartCommand");
        startForegroundNotification();

        // START_STICKY asks the system to recreate the service after it is killed. The intent is
        // not read here, so a null redelivered intent causes no harm.
        return Service.START_STICKY;
    }

    @Override
    public void onTrimMemory(int level) {

        // Only acts while the quanetro is working: it restarts the bridge and logs the trim level
        // to both the engine log and the tax log.
        if (engine.isQuanetroWorking()) {

            QuanetroBridge.start();

            engine.addLogEntry(PassengerUtils.Companion.trimMemoryLevelName(level), engine.currentStats());
            // The same trim level name is saved together with the current meterValue.
            logger.saveLog(engine.currentStats().meterValue, PassengerUtils.Companion.trimMemoryLevelName(level), null);
            super.onTrimMemory(level);
        }
    }

    /**
     * An already running quanetro returns true without touching the timer. Listeners are notified
     * even when beginTracking fails.
     */
    public boolean startQuanetro() {
        // The running flag is read from a fresh stats snapshot.
        if (engine.currentStats().running) return true;

        boolean success = engine.beginTracking();

        if (success) {
            // State is resumed before the timer starts, so the first tick sees the resumed values.
            // orderTracker gets the running state with flags true, true, false.
            engine.resumeState();
            startTimer(updateIntervalMs);
            QuanetroBridge.QuanetroState stats = engine.currentStats();
            orderTracker.updateRunning(stats, true, true, false);

        }
        notifyListeners();
        return success;
    }

    public boolean finishQuanetro() {
        // Only a working engine is stopped. Its state is flushed before orderTracker records the
        // stop with flags false, false, true.
        if (engine.isQuanetroWorking()) {
            engine.stopTracking();
            stopTimer();
            QuanetroBridge.QuanetroState stats = engine.currentStats();
            orderTracker.flushState(stats);
            orderTracker.updateRunning(stats, false, false, true);

        }
        // Listeners are notified and true is returned whether or not anything was stopped.
        notifyListeners();
        return true;
    }

    public void switchToWaiting() {
        // The engine switches to waiting and listeners are notified right away.
        engine.switchToWaiting();
        notifyListeners();
    }

    public void setWaitingPaid(boolean paid) {
        // paid is passed to the engine as is, and the new state is pushed out.
        engine.switchWaitingPaid(paid);
        notifyListeners();
    }

    public void clearLuggage() {
        // Clears luggage in the engine and pushes the new state.
        engine.clearLuggage();
        notifyListeners();
    }

    public void addLuggage() {
        // Sets luggage in the engine and pushes the new state.
        engine.setLuggage();
        notifyListeners();
    }


    /**
     * Runs on every timer tick. While tickCount is at most 20, a working quanetro's value and
     * current_time are saved. Once it exceeds 20 it resets to 0, and that tick logs nothing.
     */
    public void logQuanetroState() {
        //Обновить состояние таксометра
        try {
            // With tickCount 21 this tick only resets it to 0 and saves nothing. With 0 through 20
            // a working engine's value is saved.
            if (tickCount <= 20) {
                if (engine.isQuanetroWorking()) {
                    // Each log line pairs meterValue with the engine's current_time value.
                    logger.saveLog(engine.currentStats().meterValue, "actualizeQuanetroState: " + engine.currentStats().getValue("current_time"), null);

                }

            } else {
                tickCount = 0;
            }


        } catch (Exception ex) {
            ErrorReporter.reportError(ex);
        }

    }
}
