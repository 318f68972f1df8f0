package kz.valtavan.aparupassenger.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.lang.management.ManagementFactory;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.device.FeedHelper;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.driver.DriverFeed;
import kz.valtavan.aparupassenger.driver.DriverInfoOrderFirstActivity;
import kz.valtavan.aparupassenger.driver.SignedInDriver;

/** The window that asks to switch the internet or location on, and closes itself once it is. */
@RunWith(RobolectricTestRunner.class)
public class GPSandInternetWindowActivityTest {

    private static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) ApplicationProvider.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    /** The threads by which the open windows check, once a second of real time, whether the setting is on. */
    private static Set<Thread> checks() {
        Set<Thread> found = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getEnclosingClass() == GPSandInternetWindowActivity.class) {
                found.add(thread);
            }
        }
        return found;
    }

    /** The check that the window opened since these checks were running has started. */
    private static Thread startedSince(Set<Thread> running) {
        Set<Thread> started = checks();
        started.removeAll(running);
        assertEquals("the window checks the setting", 1, started.size());
        return started.iterator().next();
    }

    /** Whether the check has looked at the setting that many times: it has gone to sleep once more after each look. */
    private static boolean looked(Thread check, int times) {
        return ManagementFactory.getThreadMXBean().getThreadInfo(check.getId()).getWaitedCount() > times;
    }

    @Test
    public void withoutNetworkTheWindowOpensAndClosesWhenTheNetworkIsBack() {
        network(false);
        Context app = ApplicationProvider.getApplicationContext();
        // as the order screens ask when they find no network
        FeedHelper.showInternetWindow(app);
        Intent intent = shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity();
        assertEquals(GPSandInternetWindowActivity.class.getName(), intent.getComponent().getClassName());

        Set<Thread> running = checks();
        GPSandInternetWindowActivity window = Robolectric.buildActivity(GPSandInternetWindowActivity.class, intent).setup().get();
        Thread check = startedSince(running);
        assertEquals(window.getString(R.string.r_start_no_internet), ((TextView) window.findViewById(R.id.titleTextView)).getText().toString());
        window.findViewById(R.id.turn_on).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(window).getNextStartedActivity().getAction());
        window.onBackPressed();
        assertFalse("back does not leave it", window.isFinishing());

        network(true);
        // its check closes it, asks for the window again if there is no network, and stops
        StandIn.await("the window closing itself", () -> window.isFinishing() && !check.isAlive());
        // the network is there: no second window
        assertNull(shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity());
        assertTrue(window.isFinishing());
    }

    @Test
    public void withLocationOffAnOpenedOrderAsksForItAndTheWindowClosesOnceItIsOn() {
        network(true);
        Context app = ApplicationProvider.getApplicationContext();
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        SignedInDriver driver = DriverFeed.signIn("+77015550131");
        int orderId = DriverFeed.passengerOrder("+77015550231", "Satpaev street 30", 43.2360, 76.9300, "Airport", 43.3521, 77.0405, 2500, false);
        Intent order = DriverFeed.orderIntent(driver, orderId);
        // location goes off as the driver taps the order that the feed showed
        shadowOf(location).setLocationEnabled(false);
        Robolectric.buildActivity(DriverInfoOrderFirstActivity.class, order).setup();
        Intent intent = DriverFeed.started(GPSandInternetWindowActivity.class);
        assertEquals("gps", intent.getStringExtra("type"));

        Set<Thread> running = checks();
        GPSandInternetWindowActivity window = Robolectric.buildActivity(GPSandInternetWindowActivity.class, intent).setup().get();
        Thread check = startedSince(running);
        assertEquals(window.getString(R.string.gps_title), ((TextView) window.findViewById(R.id.titleTextView)).getText().toString());
        window.findViewById(R.id.turn_on).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(window).getNextStartedActivity().getAction());
        StandIn.await("the window's check looking at the location setting", () -> looked(check, 1));
        assertFalse("it stays while location is off", window.isFinishing());

        shadowOf(location).setLocationEnabled(true);
        StandIn.await("the window closing itself", window::isFinishing);
    }
}
