/*
 * Tracks the device position by collecting fixes from the platform LocationManager's enabled
 * providers, from the last known fixes at start, and from a cell/Wi-Fi locator fallback, and keeps
 * the strongest one as the best fix. Accepted fixes reach addToHistory through handleLocation or
 * the timer. That method trims the bounded history, replaces the best fix when compareLocations
 * ranks the newcomer at least as high, and notifies the single registered listener. Trust is a
 * per-origin score that decays with fix age for listener and cached fixes, and it is recomputed
 * whenever getBestLocation is read. startTracking and stopTracking pair up to register and remove
 * the location listener, the GNSS status callback and the timer. Once a mock fix has been seen,
 * all later fixes are blocked.
 */
package app.tracking;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.location.LocationRequest;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.common.DbLocationSaver;
import app.common.ErrorReporter;
import app.common.PreferenceStore;
import app.device.PermissionHelper;
import kz.valtavan.aparupassenger.model.quanetroDatabae.EstimatedLocation;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;
import kz.valtavan.aparupassenger.utils.InvalidCoordinatesWindowActivity;

/**
 * Calls from the thread whose Looper delivers listener callbacks and from the timer thread meet in
 * addToHistory, which is synchronized for that reason.
 */
public class LocationTrackerImpl implements LocationProvider {
    protected long lastUpdate = 0;
    /**
     * Only one listener is held; addListener replaces any previous one, and it receives every fix
     * added to history, not only a new best.
     */
    private LocationListener2 listener = null;
    /**
     * Set while a timer tick runs and cleared in a finally block, so a tick that throws cannot
     * block later ticks.
     */
    private boolean busy = false;
    private Timer timer;
    /**
     * Starts as an empty EstimatedLocation so compareLocations and getBestLocation never see null;
     * it is replaced only inside addToHistory.
     */
    private EstimatedLocation best;
    /**
     * Ordered oldest first: new fixes are appended and trimming removes index 0.
     */
    private List<EstimatedLocation> history;
    private Runnable onBestChanged;
    private LocationManager locationManager;
    private ConnectivityManager connectivityManager;
    private PackageManager packageManager;
    private LocationListener locationListener;
    private GnssStatus.Callback gnssCallback;
    private DeviceStatus deviceStatus;
    private CellWifiLocator cellWifiLocator;
    private final Context context;
    private final LocationFilterConfig config;
    private boolean tracking = false;
    /**
     * Device clock time of the last accepted fix; it is set on start and on each accepted fix, and
     * reset to 0 on stop.
     */
    private long lastLocationTime = 0;
    private DbLocationSaver saver = new DbLocationSaver();
    private PreferenceStore prefs;
    /**
     * Latched true on the first mock fix; nothing in this class clears it, so every later fix is
     * dropped for this instance's lifetime, across stop and start.
     */
    private boolean mockDetected = false;

    /**
     * Builds the platform services and helpers once. The GNSS callback is created only on API 24
     * and later, so it stays null below that, and the register and unregister paths check the same
     * version first.
     */
    public LocationTrackerImpl(final Context context,
                               final LocationFilterConfig config) {
        this.context = context;
        this.config = config;
        this.best = new EstimatedLocation();
        this.history = new ArrayList<EstimatedLocation>();
        this.locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        this.connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        this.packageManager = context.getPackageManager();
        this.deviceStatus = new DeviceStatus(this.locationManager, this.connectivityManager,
                this.packageManager);
        cellWifiLocator = new CellWifiLocator(5, context, "http://api.lbs.yandex.net/geolocation");
        prefs = new PreferenceStore(ValtavanApplication.getContext());
        createLocationListener();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            createGnssCallback();
    }

    /**
     * Recomputes trust from the fix's time, stored trust and extracting method, then writes it
     * back into the same object and returns it, so repeated reads let listener and cached fixes
     * decay with age.
     */
    private float updateTrust(final EstimatedLocation location) {
        final float trust = computeTrust(
                location.time(),
                location.trustLevel(),
                location.extractingMethod()
        );
        location.setTrustLevel(trust);
        return location.trustLevel();
    }


    /**
     * Maps the age of a fix to a trust score by origin. Listener and cached fixes fall linearly
     * from 1 to 0 across their configured window in minutes, the locator origin keeps the given
     * trust, and any other origin gets 0.1. provider must be non-null.
     */
    private float computeTrust(long time, float currentTrust, String provider) {
        float trust;
        final Date date = new Date();
        final String format = "yyyy-MM-dd HH:mm:ss";
        long currentTimestamp = TimeUtil.currentTimeMillis();
        Format formatter = new SimpleDateFormat(format);
        formatter.format(currentTimestamp);
        formatter = new SimpleDateFormat(format);
        formatter.format(time);

        if (provider.equals("LISTENER")) {
            // Example: with getListenerTrustMinutes() of 2 the window is 120000 ms, so a fix 30000
            // ms old gets 1 - 30000/120000 = 0.75, and any fix 120000 ms or older gets 0.
            trust = Math.max(0.0f, 1.0f - (currentTimestamp - time) / (config.getListenerTrustMinutes() * 60 * 1000f));
        }
        //Задержка в минутах интервал доверия данных
        else if (provider.equals("CASHED")) {
            // Cached fixes use getCachedTrustMinutes() minutes as their window instead of the listener's.
            trust = Math.max(0.0f, 1.0f - (currentTimestamp - time) / (config.getCachedTrustMinutes() * 60 * 1000f));
        } else if (provider.equals("YANDEX.LOCATOR")) {
            // No age decay applies to this origin: the stored trust is returned unchanged, so it
            // keeps whatever value the fix was created with.
            trust = currentTrust;
        } else {
            trust = 0.1F;
        }
        return trust;
    }

    private DeviceStatus refreshStatus() {
        this.deviceStatus.refresh();
        return this.deviceStatus;
    }

    /**
     * Ranks two fixes for addToHistory. It returns 0 only for the same object and 1 when the first
     * fix has no value. Otherwise it returns -1 when the first scores higher and 1 when the second
     * scores at least as high, so ties favour the second. The second fix's value is not checked.
     */
    private int compareLocations(EstimatedLocation location, EstimatedLocation location2) {
        if (location == location2) {
            return 0;
        }
        if (!location.isValuable()) {
            return 1;
        }
        long currentTime = TimeUtil.currentTimeMillis();
        long maxAge = Math.round(this.config.getMaxFixAgeMinutes() * 60 * 1000.0f);
        float maxDistance = this.config.getMaxAccuracy();
        // Score is freshness times precision. Example: with getMaxFixAgeMinutes() of 10 (600000
        // ms) and getMaxAccuracy() of 100, a fix 300000 ms old with accuracy 20 scores (1 - 0.5) *
        // (1 - 0.2) = 0.4. Age is capped at maxAge, so freshness bottoms out at 0, while an
        // accuracy above getMaxAccuracy() makes the precision factor negative.
        float m1 = (1.0f - (((float) Math.min(maxAge, currentTime - location.time())) / maxAge)) * (1.0f - (location.accuracy() / maxDistance));
        float m2 = (1.0f - (((float) Math.min(maxAge, currentTime - location2.time())) / maxAge)) * (1.0f - (location2.accuracy() / maxDistance));
        return m1 > m2 ? -1 : 1;
    }

    /**
     * Seeds history with the platform's last known network and GPS fixes, tagged as cached. A
     * lookup that throws leaves that fix null, and handleLocation ignores null.
     */
    private void loadCachedLocations() {
        Location location = null;
        Location location2 = null;
        try {
            location = this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {

        }
        try {
            location2 = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }
        // The GPS fix goes in first, so the network fix then has to rank at least as high against
        // it to become best.
        handleLocation(location2, "CASHED");
        handleLocation(location, "CASHED");
    }

    /**
     * Turns a platform fix into an EstimatedLocation tagged with its origin and adds it to
     * history. It skips the fix when it is null, when a mock has already been seen, or when this
     * fix reveals a mock.
     */
    private void handleLocation(Location location, String origin) {
        if (location == null) {
            return;
        }
        if (mockDetected) {
            return;
        }
        // From API 23 each fix carries its own mock flag. Below that only the global mock-location
        // setting can be checked, so an enabled setting rejects every fix.
        if (Build.VERSION.SDK_INT >= 23) {
            if (location.isFromMockProvider()) {
                showInvalidCoordinates();
                mockDetected = true;
                return;
            }
        } else {
            if (isMockLocationEnabled(context)) {
                showInvalidCoordinates();
                mockDetected = true;
                return;
            }
        }
        // Trust starts at 1 and goes through computeTrust with the origin, so a listener or cached
        // fix is scored by its age at arrival.
        addToHistory(
                EstimatedLocation.getNext(
                        location.getProvider(),
                        location.getTime(),
                        location.getLatitude(),
                        location.getLongitude(),
                        location.getAccuracy(),
                        location.getSpeed(),
                        location.getBearing(),
                        origin,
                        computeTrustFor(location, origin),
                        Double.NaN
                )
        );
        // Records arrival time on the device clock, not the fix's own timestamp.
        lastLocationTime = System.currentTimeMillis();
    }

    @SuppressLint("MissingPermission")
    private void registerGnss() {
        try {
            // Without fine location permission the GNSS callback is silently not registered; other
            // failures go to the error reporter.
            if (PermissionHelper.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION))
                this.locationManager.registerGnssStatusCallback(this.gnssCallback);
        } catch (final Exception e) {
            ErrorReporter.reportError(e);
        }
    }

    /**
     * Registers the shared locationListener with each provider, using the config's interval and
     * minimum distance; with DefaultLocationConfig every provider gets 6000 ms. A
     * SecurityException on one provider is reported, and the loop goes on to the next.
     */
    private void startProvidersListening(final List<String> providers,
                                         final LocationFilterConfig config,
                                         final Looper looper) {
        Log.d("LocationTrackerImpl", "_startProvidersListening");
        // Iterates a copy, so changes to the passed list during the loop do not disturb it.
        for (final String provider : new ArrayList<String>(providers)) {
            try {
                final long interval = config.getUpdateIntervalFor(provider);
                final int distance = config.getMinDistanceFor(provider);

                final LocationRequest r = new LocationRequest();
                r.setInterval(interval);
                r.setFastestInterval(interval / 2);
                r.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                // Without a looper the platform delivers callbacks on the calling thread's Looper;
                // startTracking always takes this branch.
                if (looper == null) {
                    this.locationManager.requestLocationUpdates(provider, interval, distance, this.locationListener);
                } else {
                    try {
                        this.locationManager.requestLocationUpdates(provider, interval, distance, this.locationListener, looper);
                    } catch (final Exception e) {
                        ErrorReporter.reportError(e);
                    }
                }
            } catch (SecurityException e) {
                ErrorReporter.reportError(e);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private void registerGnssIfSupported() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        registerGnss();
    }

    /**
     * Ticks immediately and then every second. Once the best fix has no value or its trust is
     * below getMinTrust(), it asks the cell/Wi-Fi locator in both modes and stops the
     * timer. The fallback therefore runs at most once per start, and while the best fix stays
     * strong the timer keeps polling.
     */
    private void startTimer() {
        // Any earlier timer is cancelled first, so at most one timer exists at a time.
        this.cancelTimer();
        this.busy = false;
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (busy) {
                    return;
                }
                busy = true;
                try {
                    EstimatedLocation val = getBestLocation();
                    // Example: with getMinTrust() of 0.5, a listener fix whose trust has decayed
                    // to 0.4 triggers the fallback, because getBestLocation recomputes trust on
                    // each tick.
                    if (!val.isValuable() || val.trustLevel() < config.getMinTrust()) {
                        val = cellWifiLocator.locate(false);
                        if (val.isValuable()) {
                            LocationTrackerImpl.this.addToHistory(val);
                        }
                        val = cellWifiLocator.locate(true);
                        if (val.isValuable()) {
                            LocationTrackerImpl.this.addToHistory(val);
                        }
                        // Cancelling from inside its own task is allowed; the current run finishes
                        // and no further ticks follow.
                        LocationTrackerImpl.this.cancelTimer();
                    }
                } finally {
                    busy = false;
                }
            }
        }, 0, 1000);
    }

    /**
     * The listener forwards each fix to handleLocation as a listener fix, then hands the raw fix
     * to the saver whether or not handleLocation accepted it. Provider and status events are
     * ignored.
     */
    private void createLocationListener() {
        this.locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(final Location location) {
                if (location != null) {
                    final Date date = new Date(location.getTime());
                    Log.d("LocationTrackerImpl", location.getProvider() + " " + location.getAccuracy() + " " + date.toString() + " " + location.getLatitude() + " " + location.getLongitude());
                }
                LocationTrackerImpl.this.handleLocation(location, "LISTENER");
                saver.saveLocation(location);
            }

            @Override
            public void onProviderDisabled(final String s) {
            }

            @Override
            public void onProviderEnabled(final String s) {
            }

            @Override
            public void onStatusChanged(final String s, final int i,
                                        final Bundle bundle) {
            }
        };
    }

    @TargetApi(Build.VERSION_CODES.N)
    private void unregisterGnss() {
        try {
            locationManager.unregisterGnssStatusCallback(gnssCallback);
        } catch (final Exception e) {
            ErrorReporter.reportError(e);
        }
    }

    private void stopProvidersListening() {
        Log.d("LocationTrackerImpl", "_stopProvidersListening");
        try {
            // One call removes this listener from every provider it was registered with.
            this.locationManager.removeUpdates(this.locationListener);
        } catch (SecurityException e) {
            Log.e("PERMISSION_EXCEPTION", "PERMISSION_NOT_GRANTED_STOP");
        }

    }

    @TargetApi(Build.VERSION_CODES.N)
    private void unregisterGnssIfSupported() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        unregisterGnss();
    }

    /**
     * Does nothing when no timer exists. A cancelled Timer cannot be scheduled again, so the field
     * is cleared and startTimer builds a new one.
     */
    private void cancelTimer() {
        if (this.timer == null) {
            return;
        }
        this.timer.cancel();
        this.timer = null;
    }


    @TargetApi(Build.VERSION_CODES.N)
    private void createGnssCallback() {
        gnssCallback = new GnssStatus.Callback() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onStopped() {

            }

            @Override
            public void onFirstFix(int ttffMillis) {

            }

            // Stores the latest nonzero satellite count and its time in preferences. A count above
            // 5 also stamps a separate time, and a count of 0 leaves the stored values unchanged.
            @Override
            public void onSatelliteStatusChanged(GnssStatus status) {
                if (status == null)
                    return;
                int satellites = status.getSatelliteCount();
                if (satellites == 0)
                    return;
                if (prefs == null)
                    return;
                prefs.setLastSatellitesCount(satellites);
                prefs.setLastSatellitesCountTime(System.currentTimeMillis());
                if (status.getSatelliteCount() > 5) {
                    prefs.setLastSatellitesCountOverFiveTime(System.currentTimeMillis());
                }
            }

        };
    }


    /**
     * Appends a fix and trims history. It then promotes the fix to best when
     * compareLocations(best, fix) is positive, notifies the listener and logs the tracking state,
     * all under the instance lock.
     */
    private synchronized void addToHistory(final EstimatedLocation location) {
        this.history.add(location);
        // Keeps the size below getHistoryLimit(), dropping the oldest first; with 10, at most 9
        // entries remain. The value must be at least 1, or remove(0) runs on an empty list.
        while (this.history.size() >= this.config.getHistoryLimit()) {
            this.history.remove(0);
        }
        // Replaces best when the current best has no value or the new fix scores at least as high.
        if (compareLocations(this.best, location) > 0) {
            this.best = location;
            if (this.onBestChanged != null) {
                this.onBestChanged.run();
            }
        }
        // The listener gets every added fix, including ones that did not become best.
        if (this.listener != null) {
            this.listener.onLocation(location);
        }

        LocationLogger.logTrackingState(this, context);
    }

    /**
     * Returns the history list itself when maxSize is negative or at least its size, and otherwise
     * a subList view of the oldest maxSize entries. Both are backed by the live list that
     * addToHistory keeps changing. Example: with 9 entries and maxSize 3 it returns entries 0 to
     * 2.
     */
    public List<EstimatedLocation> getHistory(final int maxSize) {
        if (maxSize < 0 || maxSize >= this.history.size()) {
            return this.history;
        }
        return this.history.subList(0, maxSize);
    }

    public void showInvalidCoordinates() {
        Intent activityIntent = new Intent(ValtavanApplication.getContext(), InvalidCoordinatesWindowActivity.class);
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an activity; SINGLE_TOP reuses the window when it is already on top.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ValtavanApplication.getContext().startActivity(activityIntent);

    }

    /**
     * Stops tracking: it resets lastLocationTime, stops the timer, the
     * listeners and GNSS, then reports the status.
     */
    @Override
    public DeviceStatus stopTracking() {
        lastLocationTime = 0;
        this.cancelTimer();
        this.stopProvidersListening();
        this.unregisterGnssIfSupported();
        // Clearing the flag lets the next startTracking register everything again.
        this.tracking = false;
        return this.refreshStatus();
    }

    @Override
    public EstimatedLocation getBestLocation() {
        // Trust is recomputed on every read and written into the best fix itself, so it decays for
        // listener and cached fixes even when no new fix arrives.
        EstimatedLocation tmpLoc = this.best;
        tmpLoc.setTrustLevel(updateTrust(tmpLoc));
        return this.best;
    }

    /**
     * Starts tracking; calling it while already tracking only refreshes the
     * status.
     */
    @Override
    public DeviceStatus startTracking() {
        Log.d("TEST", "Start Tracking");
        // A second start while tracking registers nothing twice.
        if (this.tracking) {
            return this.refreshStatus();
        }
        this.lastLocationTime = System.currentTimeMillis();
        // Cached fixes go in before the timer starts, so the timer's immediate first tick judges
        // them instead of an empty best fix.
        this.loadCachedLocations();
        // Providers come from the device status; passing no looper ties listener callbacks to this
        // thread's Looper.
        this.startProvidersListening(this.deviceStatus.getEnabledProviders(), this.config, null);
        this.registerGnssIfSupported();
        this.startTimer();
        this.tracking = true;
        return this.refreshStatus();
    }

    public DeviceStatus statusSnapshot() {
        return refreshStatus();
    }

    /**
     * Reads the secure mock_location setting; any value other than "0" counts as enabled.
     */
    public static boolean isMockLocationEnabled(Context ctx) {
        String isMockLocation = Settings.Secure.getString(ctx.getContentResolver(), "mock_location");

        return !isMockLocation.equals("0");
    }

    @Override
    public void addListener(LocationProvider.LocationListener2 listener) {
        // Replaces any previously added listener.
        this.listener = listener;
    }

    /**
     * Null gives 0. Otherwise computeTrust starts from 1, and only the locator origin keeps that
     * starting value.
     */
    private float computeTrustFor(final Location location, final String from) {
        if (location == null) {
            return 0.0f;
        }

        return computeTrust(location.getTime(), 1, from);
    }
}
