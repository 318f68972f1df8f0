package app.common;

import android.content.Context;
import android.content.Intent;

import kz.valtavan.aparupassenger.services.DriverFeedService;
import kz.valtavan.aparupassenger.services.LocationTrackingService;
import kz.valtavan.aparupassenger.services.PassengerFeedService;
import kz.valtavan.aparupassenger.services.QuanetroService;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

/**
 * Starts and stops the four background services on the application context, so any screen can
 * do it without holding a context of its own.
 */
public class ServiceLauncher {

    private ServiceLauncher() {
    }

    public static void startDriverFeed() {
        start(DriverFeedService.class);
    }

    public static void stopDriverFeed() {
        stop(DriverFeedService.class);
    }

    public static void startPassengerFeed() {
        start(PassengerFeedService.class);
    }

    public static void stopPassengerFeed() {
        stop(PassengerFeedService.class);
    }

    public static void startQuanetro() {
        start(QuanetroService.class);
    }

    public static void stopQuanetro() {
        stop(QuanetroService.class);
    }

    /**
     * LocationTrackingService reads the intent's action, so it is started with START_FOREGROUND.
     */
    public static void startLocationTracking() {
        start(LocationTrackingService.class, "START_FOREGROUND");
    }

    public static void stopLocationTracking() {
        stop(LocationTrackingService.class);
    }

    /**
     * Stops every service, for example on logout.
     */
    public static void stopAllServices() {
        stopQuanetro();
        stopDriverFeed();
        stopPassengerFeed();
        stopLocationTracking();
    }

    /**
     * (Re)starts the services of the current mode: the taximeter and the driver feed for a
     * driver, the passenger feed for a passenger. The other mode's feed is stopped.
     */
    public static void launch() {
        PreferenceStore preferences = new PreferenceStore(ValtavanApplication.getContext());
        if (preferences.isDriver()) {
            stopPassengerFeed();
            startQuanetro();
            startDriverFeed();
        } else {
            stopQuanetro();
            stopDriverFeed();
            startPassengerFeed();
        }
    }

    private static void start(Class<?> service) {
        start(service, null);
    }

    private static void start(Class<?> service, String action) {
        Context context = ValtavanApplication.getContext();
        Intent intent = new Intent(context, service);
        if (action != null) {
            intent.setAction(action);
        }
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            // Background start restrictions: the service is started again the next time a
            // screen of the app is in front.
            ErrorReporter.reportError(e);
        }
    }

    private static void stop(Class<?> service) {
        Context context = ValtavanApplication.getContext();
        context.stopService(new Intent(context, service));
    }
}
