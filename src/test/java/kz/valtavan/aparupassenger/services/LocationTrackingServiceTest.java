/*
 * Tests that LocationTrackingService stores a GPS fix locally and reports it to the server for the
 * signed-in driver. The fine-location permission and the GPS provider are set up before the
 * service is created. A single simulated fix is then delivered by idling the main looper. The
 * stored latitude is checked at once, while the server copy is awaited.
 */
package kz.valtavan.aparupassenger.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;

import app.common.PreferenceStore;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.quanetro.TaxiDriver;
import server.TaxiRoutes;

/** The driver's position tracking service stores each GPS fix and reports it to the server. */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackingServiceTest {

    @Test
    public void aGpsFixIsStoredAndSentToTheServer() {
        // The result is discarded; the call only makes sure the server is in place before the
        // sign-in and the service.
        StandIn.server();
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setLocationEnabled(true);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TaxiDriver driver = TaxiDriver.signIn("+77017770071");

        ServiceController<LocationTrackingService> service = Robolectric.buildService(LocationTrackingService.class).create();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.1694);
        fix.setLongitude(71.4491);
        fix.setAccuracy(12f);
        // Both the wall time and the elapsed realtime are set on the fix.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        gps.simulateLocation(fix);
        // Idling the main looper delivers the simulated fix to listeners that run on the main
        // thread.
        shadowOf(Looper.getMainLooper()).idle();

        PreferenceStore prefs = new PreferenceStore(app);
        // The stored position is already there after the idle, while the upload is asynchronous
        // and is awaited below.
        assertEquals(51.1694, prefs.getLatitude(), 1e-6);
        StandIn.await("the position at the server", () -> !TaxiRoutes.positions(StandIn.server(), driver.accountId).isEmpty());
        List<double[]> sent = TaxiRoutes.positions(StandIn.server(), driver.accountId);
        // Each reported position is a pair of latitude first and longitude second, and this first
        // entry must be the simulated fix.
        assertEquals(51.1694, sent.get(0)[0], 1e-6);
        assertEquals(71.4491, sent.get(0)[1], 1e-6);
        service.destroy();
    }
}
