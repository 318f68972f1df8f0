/*
 * A foreground service that receives location fixes, saves each one into PreferenceStore and posts
 * the saved position through a Retrofit ApiService, throttled by a fixed interval. onCreate shows
 * the ongoing notification on Android O and later and records the static instance used by
 * isRunning. It then builds prefs and api before starting tracking, since the fix listener reads
 * both. Whether the provider runs is set from QuanetroBridge.enabled at start, and later through
 * setLocationUpdatesEnabled, which clients reach via LocalBinder. The START_FOREGROUND and
 * STOP_FOREGROUND actions re-post the notification or shut tracking and the service down.
 */
package kz.valtavan.aparupassenger.services;

import api.ApiClientProvider;
import api.ApiService;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.device.ImageUtils;

import java.util.Timer;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.companions.CompanionOrderApi;
import kz.valtavan.aparupassenger.model.quanetroDatabae.EstimatedLocation;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;
import kz.valtavan.aparupassenger.splashscreen.SplashScreenActivity;
import kz.valtavan.aparupassenger.utils.NotificationHelper;

import retrofit2.Call;
import retrofit2.Response;

import app.tracking.DefaultLocationConfig;
import app.tracking.LocationFilter;
import app.tracking.LocationProvider;
import app.tracking.LocationTrackerImpl;

import app.common.ErrorReporter;
import app.common.FailureReporter;
import app.common.LocaleWrapper;
import app.common.PreferenceStore;
import app.common.ResultCallback;
import app.common.ServerUrls;
import app.common.QuanetroBridge;

/**
 * Сервис отслеживания местоположения, работающий в foreground-режиме.
 * <p>
 * Сохраняет полученные координаты и отправляет их на сервер не чаще одного раза в интервал обновления.
 */
public class LocationTrackingService extends Service {
    /**
     * Set in onCreate and cleared in onDestroy; isRunning returns true exactly while it is
     * non-null.
     */
    private static LocationTrackingService instance;

    private PreferenceStore prefs = null;

    private LocationFilter locationFilter = new LocationFilter();
    /**
     * The time the throttle last let a fix through, not the time of the last fix. Starting at 0
     * lets the first fix pass at once.
     */
    private long lastUpdateMillis = 0L;
    private final long updateIntervalMs = 3_000L;

    private NotificationHelper notificationHelper = NotificationHelper.Companion.getInstance();

    /**
     * Called only on Android O and later, where channels exist. It registers a high-importance
     * channel under the helper's id and returns that same id for the builder.
     */
    private String ensureChannel(NotificationManager nm) {
        CharSequence name = "Quanetro Service";
        NotificationChannel ch = new NotificationChannel(
                notificationHelper.getForegroundServiceChannelId(),
                name,
                NotificationManager.IMPORTANCE_HIGH
        );
        ch.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        ch.setLightColor(Color.BLUE);
        nm.createNotificationChannel(ch);
        return notificationHelper.getForegroundServiceChannelId();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every getString call in this service, including the notification texts, reads through
        // the context returned by LocaleWrapper.wrap.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    /**
     * Создаёт foreground-уведомление и запускает сервис в фоне.
     */
    public void startForegroundNotification() {
        Intent intent = new Intent(getBaseContext(), SplashScreenActivity.class);
        intent.setAction("location_tracking_notification");
        intent.setPackage(ValtavanApplication.getInstance().getPackageName());

        PendingIntent pendingIntent = null;
        // FLAG_IMMUTABLE is used from M on. If creating the PendingIntent throws, it stays
        // null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                pendingIntent = PendingIntent.getActivity(getBaseContext(), 110, intent, PendingIntent.FLAG_IMMUTABLE);
            } catch (Exception e) {
                ErrorReporter.reportError(e, "Error PendingIntent 123");
            }
        } else {
            pendingIntent = PendingIntent.getActivity(getBaseContext(), 110, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // If the PendingIntent could not be created, no notification is built and startForeground
        // is not called.
        if (pendingIntent != null) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Below O the empty id is passed on; NotificationCompat ignores the channel id on
            // those versions.
            String channelId = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channelId = ensureChannel(manager);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext(), channelId)
                    .setOngoing(true)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(getString(R.string.valtavan_service_active))
                    .setContentText(getString(R.string.location_service_active));
            ImageUtils.applyLogoAndColor(builder, ValtavanApplication.getContext());
            builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
            // Priority only takes effect below O; from O on the channel's importance governs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            }

            // A fixed notification id means repeated calls replace the same ongoing notification
            // instead of adding another.
            startForeground(1950, builder.build());
        }
    }

    IBinder binder = new LocalBinder();

    LocationProvider locationProvider;
    Timer timer = new Timer();
    ApiService api;

    /**
     * Начинает отслеживание геопозиции и отправку координат на сервер.
     */
    public void startLocationTracking(boolean clearRedisPositions) {
        // Each call builds a new provider and replaces the field, and the listener below is
        // attached only to that new provider.
        DefaultLocationConfig locationConfig = new DefaultLocationConfig();
        locationProvider = new LocationTrackerImpl(ValtavanApplication.getContext(), locationConfig);
        // Turn on/off updates depending on quanetro bridge
        setLocationUpdatesEnabled(QuanetroBridge.enabled);

        // The listener runs for every fix and does two steps: it stores the fix, then decides
        // whether to post.
        locationProvider.addListener(new LocationProvider.LocationListener2() {
            @Override
            public void onLocation(EstimatedLocation loc) {
                // A null fix leaves the stored values unchanged, but the throttle below still runs
                // and may post the previously stored position.
                if (loc != null) {
                    prefs.setLastLocationAccuracy(loc.accuracy());
                    prefs.setLatitude(loc.latitude());
                    prefs.setLongitude(loc.longitude());
                    prefs.setLastLocationTime(loc.time());
                    prefs.setLastLocationSpeed(loc.speed());
                    prefs.setLastLocationProvider(loc.provider());
                }
                // A post happens only when more than 3,000 ms have passed since the previous post.
                // For example, fixes every 1 s post every fourth fix.
                if ((System.currentTimeMillis() - lastUpdateMillis) <= updateIntervalMs) {
                    return;
                }
                // The timestamp advances before the checks below. A fix rejected for a missing
                // position or poor accuracy still starts a new 3,000 ms wait.
                lastUpdateMillis = System.currentTimeMillis();
                // Posts only a stored position whose last accuracy is accepted by
                // LocationFilter.isWithin100m, sending all six stored values as one request.
                if (prefs.getLatitude() != null && prefs.getLongitude() != null && locationFilter.isWithin100m(prefs.getLastLocationAccuracy())) {
                    try {
                        api.postLocation(
                                prefs.getLatitude().toString(),
                                prefs.getLongitude().toString(),
                                prefs.getLastLocationSpeed(),
                                prefs.getLastLocationTime(),
                                prefs.getLastLocationProvider(),
                                prefs.getLastLocationAccuracy()
                        ).enqueue(new ResultCallback<Object>() {
                            @Override
                            public void onResponse(Call<Object> call, Response<Object> response) {
                                Log.d("TEST_ENCRYPT", "SPDPLight OK");
                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                                // Failures are passed to FailureReporter; the position is not
                                // re-sent, and the next post waits for a later fix that passes the
                                // throttle.
                                FailureReporter.report(this, call, t);
                            }
                        });
                    } catch (Exception e) {
                        // An exception while building or enqueuing the call is only logged, and
                        // that position is dropped.
                        Log.d("TEST_ENCRYPT", "SPDPLight NOT OK: " + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Does nothing until startLocationTracking has created the provider, so a call from onDestroy
     * or STOP_FOREGROUND before then is a no-op.
     */
    public void setLocationUpdatesEnabled(boolean enabled) {
        if (locationProvider == null) return;
        if (enabled) {
            locationProvider.startTracking();
        } else {
            locationProvider.stopTracking();
        }
    }


    /**
     * Returned from onBind, so bound clients get this service instance and can call
     * setLocationUpdatesEnabled directly.
     */
    public class LocalBinder extends Binder {
        public LocationTrackingService getService() {
            return LocationTrackingService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //foreground service for android oreo
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Below O no notification is posted at creation; one appears there only when a
            // START_FOREGROUND intent arrives.
            startForegroundNotification();
        }

        instance = this;

        // prefs and api are assigned before startLocationTracking because the fix listener uses
        // both.
        prefs = new PreferenceStore(getApplicationContext());

        CompanionOrderApi.ApiSession apiSession = new CompanionOrderApi.ApiSession();
        api = ApiClientProvider.getClient(ServerUrls.baseUrl, apiSession).create(ApiService.class);

        // Start location tracking immediately on service startup
        startLocationTracking(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        // Stop location updates when service is destroyed
        setLocationUpdatesEnabled(false);
        timer.cancel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case "START_FOREGROUND":
                    startForegroundNotification();
                    break;
                case "STOP_FOREGROUND":
                    // Turn off location updates first
                    setLocationUpdatesEnabled(false);
                    stopForeground(true);
                    stopSelf();
                    break;
            }
        }
        // START_STICKY has the system recreate the service after it is killed. The redelivered
        // intent is null, so the switch above is skipped, and onCreate restarts tracking.
        return START_STICKY;
    }

    public static boolean isRunning() {
        try {
            LocationTrackingService service = instance;
            return service != null && service.isActive();
        } catch (NullPointerException npe) {
            return false;
        }
    }

    /**
     * Always returns true, so isRunning depends only on whether instance is set.
     */
    private boolean isActive() {
        return true;
    }

    /**
     * Предоставляем клиентский IBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

}
