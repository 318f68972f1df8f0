package kz.valtavan.aparupassenger.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Map;

import app.common.QuanetroBridge;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.driver.DriverFeed;
import kz.valtavan.aparupassenger.utils.InvalidCoordinatesWindowActivity;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.driver.SignedInDriver;
import kz.valtavan.aparupassenger.slidingmenu.MainActivityTest;
import kz.valtavan.aparupassenger.quanetro.DriverInfoOrderSecondActivity;
import kz.valtavan.aparupassenger.services.QuanetroService;
import server.TaxiRoutes;

/**
 * The taximeter-only ride from the drawer. The GPS fixes go through the platform's
 * location manager into the taximeter service (LocationTrackerImpl, LocationFilter, RouteProcessor,
 * QuanetroCalculator); the meter page shows the fare the service computed.
 */
@RunWith(RobolectricTestRunner.class)
public class QuanetroSecondaryFragmentTest {

    private static final double ALMATY_LAT = 43.2389;
    private static final double ALMATY_LNG = 76.8897;

    private Application app;
    private ShadowLocationManager gps;
    private ServiceController<QuanetroService> service;
    private double lat = ALMATY_LAT;

    @Before
    public void setUp() {
        StandIn.server();
        app = ApplicationProvider.getApplicationContext();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        gps = gps();
        QuanetroBridge.syncClock(true);
    }

    @After
    public void tearDown() {
        if (service != null) {
            stop(service);
        }
        QuanetroBridge.syncClock(true);
    }

    /** The device's GPS, switched on, the app allowed to use it. */
    public static ShadowLocationManager gps() {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setLocationEnabled(true);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return gps;
    }

    /**
     * The taximeter service that the driver's main screen asked the system to start
     * (ServiceLauncher.startQuanetro), run as the system runs it: started, and bound by whoever binds it.
     * It stores each fix of the device as the driver's position.
     */
    public static ServiceController<QuanetroService> runTaximeterService() {
        Application app = ApplicationProvider.getApplicationContext();
        Intent requested = shadowOf(app).getNextStartedService();
        while (requested != null && !QuanetroService.class.getName().equals(requested.getComponent().getClassName())) {
            requested = shadowOf(app).getNextStartedService();
        }
        assertNotNull("the app starts the taximeter service", requested);
        ServiceController<QuanetroService> service = Robolectric.buildService(QuanetroService.class, requested).create().startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, QuanetroService.class), service.get().onBind(new Intent()));
        return service;
    }

    /** Stops the taximeter service a test ran. */
    public static void stop(ServiceController<QuanetroService> service) {
        service.get().stopTimer();
        service.destroy();
    }

    /** A GPS fix at the point, as the device reports it. */
    public static Location fix(double latitude, double longitude) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setAccuracy(8f);
        l.setSpeed(16f);
        l.setTime(QuanetroBridge.getElapsedTime());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    /** The taximeter entry, opened from the driver's drawer. */
    private static QuanetroSecondaryFragment entry(SignedInDriver driver) {
        MainActivityTest.tapItem(driver.main, 8);
        Intent opened = DriverFeed.started(QuanetroSecondaryFragment.class);
        assertNotNull("the drawer opens the taximeter entry", opened);
        return Robolectric.buildActivity(QuanetroSecondaryFragment.class, opened).setup().get();
    }

    /** A minute later the car is about a kilometre further north. */
    private void driveOneMinuteNorth() {
        driveNorth(60, 0.009);
    }

    /** That many seconds later the car is that many degrees further north, where the GPS fixes it. */
    private void driveNorth(int seconds, double degrees) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        lat += degrees;
        gps.simulateLocation(fix(lat, ALMATY_LNG));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void taximeterOnlyRideShowsTheFareOfTheFedRoute() {
        SignedInDriver driver = SignedInDriver.signIn("+77017770010");
        service = runTaximeterService();
        gps.simulateLocation(fix(ALMATY_LAT, ALMATY_LNG));

        QuanetroSecondaryFragment entry = entry(driver);
        entry.findViewById(R.id.quanetroButton).performClick();
        StandIn.await("the taximeter tariff", () -> shadowOf(entry).peekNextStartedActivity() != null);
        Intent ride = shadowOf(entry).getNextStartedActivity();
        assertEquals(DriverInfoOrderSecondActivity.class.getName(), ride.getComponent().getClassName());
        assertTrue(ride.getBooleanExtra("isOnlyQuanetro", false));

        DriverInfoOrderSecondActivity screen = Robolectric.buildActivity(DriverInfoOrderSecondActivity.class, ride).setup().get();
        StandIn.await("the meter running", () -> QuanetroBridge.getCurrentState().running);
        // the first fix is where the free waiting stands; the next, a km away, starts the ride
        for (int i = 0; i < 5; i++) {
            driveOneMinuteNorth();
        }
        // half a minute on, half a kilometre on: the fare the meter page shows for this fix lies
        // between two whole riding minutes, where no millisecond of drawing tips its rounding
        driveNorth(30, 0.0045);

        TextView total = screen.findViewById(R.id.totalPriceTextView);
        // Almaty: minimum 400, 3.5 km at 100, 3.5 riding minutes at 10 (the 2 minutes of waiting
        // before the ride are within the 3 free ones): 785, rounded up to 790
        StandIn.await("the fare on the meter page", () -> "790".equals(String.valueOf(total.getText())));
        TextView distance = screen.findViewById(R.id.allDistTextView);
        assertTrue(distance.getText().toString(), distance.getText().toString().contains("3.5"));

        // the server got the started ride and the positions of the fed fixes
        Map<String, String> started = TaxiRoutes.meterState(StandIn.server(), -1);
        assertNotNull("the ride's start is posted", started);
        assertEquals("true", started.get("start"));
        // each batch is a request of its own, still on its way when the fare shows, and may overtake another
        StandIn.await("the last fix at the server", () -> TaxiRoutes.positions(StandIn.server(), driver.accountId).stream().anyMatch(p -> Math.abs(p[0] - lat) < 1e-6));
        assertTrue(TaxiRoutes.positions(StandIn.server(), driver.accountId).size() >= 4);
    }

    /** The taximeter-only ride as the driver starts it from the drawer's taximeter entry. */
    private DriverInfoOrderSecondActivity startRideFromTheEntry(SignedInDriver driver) {
        service = runTaximeterService();
        gps.simulateLocation(fix(ALMATY_LAT, ALMATY_LNG));
        QuanetroSecondaryFragment entry = entry(driver);
        entry.findViewById(R.id.quanetroButton).performClick();
        StandIn.await("the taximeter tariff", () -> shadowOf(entry).peekNextStartedActivity() != null);
        Intent ride = shadowOf(entry).getNextStartedActivity();
        DriverInfoOrderSecondActivity screen = Robolectric.buildActivity(DriverInfoOrderSecondActivity.class, ride).setup().get();
        StandIn.await("the meter running", () -> QuanetroBridge.getCurrentState().running);
        return screen;
    }

    /** With the app in the background the floating window shows the fare; a tap opens the order screen. */
    @Test
    public void theFloatingWindowShowsTheFareAndOpensTheOrder() {
        startRideFromTheEntry(SignedInDriver.signIn("+77017770013"));
        QuanetroBridge.startForeground();
        // the next fix brings the fare to the floating window too
        driveOneMinuteNorth();

        WindowManager wm = (WindowManager) service.get().getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl windows = Shadow.extract(wm);
        View overlay = null;
        for (View v : windows.getViews()) {
            if (v.findViewById(R.id.totalPrice) != null) {
                overlay = v;
            }
        }
        assertNotNull("the floating window is shown", overlay);
        TextView price = overlay.findViewById(R.id.totalPrice);
        // the minimum of the Almaty tariff while the free waiting lasts
        StandIn.await("the fare on the floating window", () -> "400 ₸".equals(price.getText().toString()));

        overlay.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(DriverInfoOrderSecondActivity.class.getName(), opened.getComponent().getClassName());
    }

    /** A mock fix during the ride brings up the invalid-coordinates window. */
    @Test
    public void aMockFixDuringTheRideShowsTheInvalidCoordinatesWindow() {
        startRideFromTheEntry(SignedInDriver.signIn("+77017770014"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Location mock = fix(lat + 0.009, ALMATY_LNG);
        mock.setMock(true);
        gps.simulateLocation(mock);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the window is opened", DriverFeed.started(InvalidCoordinatesWindowActivity.class));
    }

    @Test
    public void withoutAGpsFixTheEntryAsksForTheLocationFirst() {
        SignedInDriver driver = SignedInDriver.signIn("+77017770011");
        service = runTaximeterService(); // running, but with no fix yet
        while (shadowOf(app).getNextStartedService() != null) {
            // the feed service the main screen started too
        }
        QuanetroSecondaryFragment entry = entry(driver);
        // no fix yet: the screen starts the taximeter service to get one
        Intent started = shadowOf(entry).getNextStartedService();
        assertNotNull(started);
        assertEquals(QuanetroService.class.getName(), started.getComponent().getClassName());

        entry.findViewById(R.id.quanetroButton).performClick();
        assertEquals(entry.getString(R.string.location_empty_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void outsideEveryCityTheServersRefusalIsShown() {
        SignedInDriver driver = SignedInDriver.signIn("+77017770012");
        service = runTaximeterService();
        gps.simulateLocation(fix(47.0, 60.0));

        QuanetroSecondaryFragment entry = entry(driver);
        int toasts = ShadowToast.shownToastCount();
        entry.findViewById(R.id.quanetroButton).performClick();
        StandIn.await("the refusal", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("There is no taximeter tariff where you are.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, DriverFeed.started(DriverInfoOrderSecondActivity.class));
    }
}
