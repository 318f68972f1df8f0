package kz.valtavan.aparupassenger.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.device.FeedHelper;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;

/** J72: the window that asks to switch the internet on, and closes itself once it is back. */
@RunWith(RobolectricTestRunner.class)
public class GPSandInternetWindowActivityTest {

    private static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) ApplicationProvider.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    @Test
    public void withoutNetworkTheWindowOpensAndClosesWhenTheNetworkIsBack() {
        network(false);
        Context app = ApplicationProvider.getApplicationContext();
        // as the order screens ask when they find no network
        FeedHelper.showInternetWindow(app);
        Intent intent = shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity();
        assertEquals(GPSandInternetWindowActivity.class.getName(), intent.getComponent().getClassName());

        GPSandInternetWindowActivity window = Robolectric.buildActivity(GPSandInternetWindowActivity.class, intent).setup().get();
        assertEquals(window.getString(R.string.r_start_no_internet), ((TextView) window.findViewById(R.id.titleTextView)).getText().toString());
        window.findViewById(R.id.turn_on).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(window).getNextStartedActivity().getAction());
        window.onBackPressed();
        assertFalse("back does not leave it", window.isFinishing());

        network(true);
        StandIn.await("the window closing itself", window::isFinishing);
        // the network is there: no second window
        assertNull(shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity());
        assertTrue(window.isFinishing());
    }
}
