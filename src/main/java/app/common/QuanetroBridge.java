/*
 * Gives app-wide static access to a QuanetroService that runs in the same process, together with a
 * corrected clock. init binds the service through the application context. The connection callback
 * stores the instance in a static field and clears it on disconnect, and every forwarding method
 * checks that field. syncClock records a wall-clock base and an uptime reference, and
 * getElapsedTime extends that base with the uptime that has passed since. getCurrentState asks the
 * service for a snapshot at that corrected time. QuanetroConfig carries settings into configure,
 * and QuanetroState carries snapshots out.
 */
package app.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import kz.valtavan.aparupassenger.model.FeedOrderModel;
import kz.valtavan.aparupassenger.model.Tariff;
import kz.valtavan.aparupassenger.model.TariffType;
import kz.valtavan.aparupassenger.services.QuanetroService;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

/**
 * Static facade over the bound QuanetroService. While unbound, each call does nothing and returns
 * false or a fresh default QuanetroState. False can also come from the service itself where its
 * result is passed through.
 */
public class QuanetroBridge {

    /**
     * Set only by onServiceConnected and cleared by onServiceDisconnected. It is shared by every
     * caller of this class.
     */
    private static QuanetroService service;
    public static boolean enabled = true;
    /**
     * SystemClock.elapsedRealtime at the last sync. Zero means the clock has never been synced or
     * was reset, and getElapsedTime treats it as that flag.
     */
    private static long lastElapsed;
    /**
     * Corrected wall-clock milliseconds at the last sync.
     */
    private static long baseTime;
    /**
     * SystemClock.uptimeMillis taken at the same moment as baseTime.
     */
    private static long uptimeRef;

    public static boolean addLuggage() {
        Log.d("LogQuanetroUtils", "addLuggage");

        if (service == null)
            return false;

        service.addLuggage();

        return true;
    }

    public static boolean setQuanetroMode(int orderId) {
        if (service == null)
            return false;

        service.setQuanetroMode(orderId);

        return true;
    }
    /**
     * A set request without a tariff type is refused before it reaches the service. True means
     * only that the request was sent; the outcome arrives later through resultCallback.
     */
    public static boolean changeTariff(boolean setTariff, TariffType tariffType, QuanetroService.ResultCallback resultCallback) {
        Log.d("LogQuanetroUtils", "changeTariff");
        if (service == null)
            return false;

        if (setTariff && tariffType == null)
            return false;

        service.requestTariff(setTariff, tariffType, resultCallback);

        return true;
    }
    /**
     * Returns the service's own answer, so false does not by itself mean the service is unbound.
     */
    public static boolean isCurrentOrder(int orderId) {
        if (service == null)
            return false;
        return service.isCurrentOrder(orderId);
    }
    /**
     * On versions before Android O, and while unbound, this does nothing.
     */
    public static void startForeground() {
        if (service != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            service.showNotifications();
        }
    }
    public static QuanetroState configure(QuanetroConfig config) {
        Log.d("LogQuanetroUtils", "configure");
        if (service == null)
            return new QuanetroState();

        return service.configureQuanetro(config);
    }

    /**
     * Before any sync this returns plain wall-clock time. Afterwards it returns baseTime plus the
     * uptime since the sync. Example: baseTime 1,000,000, uptimeRef 50,000 and uptime now 53,000
     * give 1,003,000. uptimeMillis does not advance in deep sleep, so that time is missing until
     * the next sync.
     */
    public static long getElapsedTime() {
        if (lastElapsed == 0)
            return System.currentTimeMillis();

        long delta = (SystemClock.uptimeMillis() - uptimeRef);

        return (baseTime + delta);
    }

    public static boolean switchToMoving() {
        if (service == null)
            return false;
        service.switchToMoving();

        return true;
    }

    public static boolean doRefresh() {
        Log.d("LogQuanetroUtils", "doRefresh");
        if (service == null)
            return false;

        service.update();

        return true;
    }
    public static boolean doWaiting() {
        Log.d("LogQuanetroUtils", "doWaiting");
        if (service == null)
            return false;

        service.switchToWaiting();

        return true;
    }
    public static boolean setWaiting(boolean paid) {
        Log.d("LogQuanetroUtils", "doWaiting");
        if (service == null)
            return false;

        service.setWaitingPaid(paid);
        return true;
    }

    /**
     * The snapshot time comes from the corrected clock, not from System.currentTimeMillis.
     */
    public static QuanetroState getCurrentState() {
        Log.d("LogQuanetroUtils", "getCurrentState");
        if (service == null)
            return new QuanetroState();

        return getState(getElapsedTime());
    }

    public static QuanetroState getState(long date) {
        Log.d("LogQuanetroUtils", "getState");
        if (service == null)
            return new QuanetroState();

        return service.getSnapshotAt(date);
    }

    public interface ServiceReadyCallback {
        void onServiceBound(QuanetroService service);
    }

    /**
     * Returns true as soon as bindService has been requested, before any connection exists. The
     * callback runs later, each time the connection is established. The callback must be non-null,
     * or onServiceConnected throws.
     */
    public static boolean init(final ServiceReadyCallback callback) {
        Log.d("LogQuanetroUtils", "init start");

        try {
            Log.d("LogQuanetroUtils", "create _quanetroService");

            Context context = ValtavanApplication.getContext();

            ServiceConnection connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // The cast requires the binder to be QuanetroService.LocalBinder, which holds
                    // only for a service in this process.
                    QuanetroBridge.service = ((QuanetroService.LocalBinder)service).getService();

                    callback.onServiceBound(QuanetroBridge.service);
                }
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    QuanetroBridge.service = null;
                }
            };

            Intent intent = new Intent(context, QuanetroService.class);
            // BIND_AUTO_CREATE creates the service if it is not running, so binding alone starts
            // it.
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);

            return true;

        } catch (Exception ex) {
            ErrorReporter.reportError(ex);
            return  false;
        }
    }
    public static boolean removeLuggage() {
        Log.d("LogQuanetroUtils", "removeLuggage");

        if (service == null) {
            return false;
        }
        service.clearLuggage();

        return true;
    }

    /**
     * Resetting zeroes all three values, so getElapsedTime falls back to wall-clock time until the
     * next non-reset sync.
     */
    public static void syncClock(boolean isReset) {
        if (isReset)
        {
            lastElapsed = 0;
            uptimeRef = 0;
            baseTime = 0;
        }
        else
        {
            //прошло от предыдущей синхронизации
            long timeElapsed = (lastElapsed > 0) ? (SystemClock.elapsedRealtime() - lastElapsed) : 0;
            lastElapsed = SystemClock.elapsedRealtime();

            //Если timeElapsed == 0, то дельта - вся что есть
            long delta = Math.abs((baseTime > 0 ? (System.currentTimeMillis() - baseTime) : 0) - timeElapsed);

            // The 25-second threshold only chooses the log tag; both cases apply the same
            // correction.
            if (delta > 1000 * 25) {
                Log.d("LIFEHACK_BIG", String.valueOf(delta));
            } else {
                Log.d("LIFEHACK_NORMAL", String.valueOf(delta));
            }

            // Example: previous baseTime 100,000 and wall clock now 130,000 give 30,000. Realtime
            // advanced 20,000, so delta is 10,000 and baseTime becomes 120,000. On the first sync
            // both terms are 0, so baseTime is simply the current time.
            baseTime = System.currentTimeMillis() - delta;
            // Taken with baseTime so that getElapsedTime measures the uptime from this same
            // moment.
            uptimeRef = SystemClock.uptimeMillis();
        }
    }
    /**
     * A listener passed while unbound is not kept, so it must be set again after the service
     * connects.
     */
    public static void setQuanetroListener(final StateListener callback) {
        Log.d("LogQuanetroUtils", "setQuanetroListener");
        if (service == null)
            return;

        service.setStateListener(callback);
    }

    public static void stopForeground() {
        if (service != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            service.hideNotifications();
        }
    }

    public static boolean start() {
        Log.d("LogQuanetroUtils", "start");
        if (service == null)
            return false;
        // Passes through the service's result, so false can also mean the service refused to
        // start.
        return service.startQuanetro();
    }

    public static void finish() {
        if (service == null)
            return;
        service.finishQuanetro();
    }

    /**
     * Filled by the caller and handed to configure. Without changes it has no order, maxLimit 1000
     * and orderId 0.
     */
    public static class QuanetroConfig {
        public FeedOrderModel order = null;
        public int maxLimit = 1000; //max limit
        public String createdOn;
        public int orderId = 0;
    }
    /**
     * Snapshot of the quanetro. fromDefault takes the static defaultFlag value at the time of
     * reset.
     */
    public static class QuanetroState {
        /**
         * Static and shared by every state, so a change affects only states reset afterwards.
         */
        public static boolean defaultFlag = false;

        public int meterValue;
        public boolean running, fromDefault, flagged;
        public String title, label;
        public int mode;
        public String tariffKey;
        public Tariff tariff;
        public long startTime = 0;
        public int orderId;

        /**
         * Named string values, read through getValue and replaced through replaceValues.
         */
        private HashMap<String, String> values;

        public QuanetroState() {
            reset();
        }

        private void copyValues(HashMap<String, String> source) {
            synchronized (this) {
                synchronized (this) {
                    values = (HashMap<String, String>) source.clone();
                }
            }
        }
        /**
         * Copies every field except fromDefault, which the constructor's reset takes from
         * defaultFlag. values gets its own shallow map copy, while the tariff object is shared.
         */
        @Override
        public QuanetroState clone() {
            QuanetroState newState = new QuanetroState();

            newState.meterValue = this.meterValue;
            newState.startTime = this.startTime;
            newState.orderId = this.orderId;
            newState.running = this.running;
            newState.mode = this.mode;
            newState.title = this.title;
            newState.flagged = this.flagged;
            newState.label = this.label;
            newState.tariffKey = this.tariffKey;
            newState.tariff = this.tariff;
            newState.copyValues(this.values);

            return newState;
        }

        public void reset() {
            this.meterValue = 0;
            this.orderId = 0;
            this.running = false;
            this.mode = 0;
            this.fromDefault = defaultFlag;
            this.flagged = false;
            this.title = "";
            this.label = "";
            this.values = new HashMap<>();
            this.tariffKey = "default";
            this.tariff = new Tariff();
        }

        /**
         * Copies entries into this state's own map, so later changes to the argument do not show
         * up here.
         */
        public void replaceValues(HashMap<String, String> value) {
            this.values.clear();

            for (Map.Entry<String, String> item : value.entrySet())
                this.values.put(item.getKey(), item.getValue());
        }

        @Override
        public String toString() {
            // Example output: "A:true; M:2; Vals:{k=v}".
            return String.format("A:%s; M:%s; Vals:%s", this.running, this.mode, this.values.toString());
        }

        /**
         * An absent key gives "". A key that is present but mapped to null gives null.
         */
        public String getValue(String s) {
            if (!this.values.containsKey(s))
                return "";

            return this.values.get(s);
        }
    }
    public interface StateListener {
        void onStateChanged(QuanetroState newState);
    }
}
