/*
 * Checks which fixes LocationFilter.isUsable accepts, using a fresh QuanetroState as the stopped
 * taximeter. One test covers provider, accuracy and trust level; the other shows that a recorded
 * fix time makes the filter refuse the next fix.
 */
package app.tracking;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.common.QuanetroBridge;
import kz.valtavan.aparupassenger.model.quanetroDatabae.EstimatedLocation;

/** The taximeter takes a fix only when LocationFilter.isUsable lets it through. */
@RunWith(RobolectricTestRunner.class)
public class LocationFilterTest {

    /**
     * Only provider, accuracy and trust level vary; position, the current time and the remaining
     * arguments stay the same.
     */
    private static EstimatedLocation fix(String provider, float accuracy, float trustLevel) {
        return EstimatedLocation.getNext(provider, System.currentTimeMillis(), 43.24, 76.95,
                accuracy, 10f, 0, "test", trustLevel, 0);
    }

    @Test
    public void takesAccurateGpsAndTrustedNetworkFixesOnly() {
        LocationFilter filter = new LocationFilter();
        QuanetroBridge.QuanetroState stopped = new QuanetroBridge.QuanetroState();

        // For GPS, trust does not decide: 15 m passes at trust 0, while 250 m fails even at trust
        // 1.
        assertTrue(filter.isUsable(fix(LocationManager.GPS_PROVIDER, 15f, 0f), stopped));
        assertFalse(filter.isUsable(fix(LocationManager.GPS_PROVIDER, 250f, 1f), stopped));
        // For network fixes, trust decides at the same 40 m: 0.8 passes and 0.3 fails. An unknown
        // provider fails even at 5 m with full trust.
        assertTrue(filter.isUsable(fix(LocationManager.NETWORK_PROVIDER, 40f, 0.8f), stopped));
        assertFalse(filter.isUsable(fix(LocationManager.NETWORK_PROVIDER, 40f, 0.3f), stopped));
        assertFalse(filter.isUsable(fix("fake", 5f, 1f), stopped));
        assertFalse(filter.isUsable(null, stopped));
    }

    @Test
    public void waitsAMinuteBetweenFixesWhileTheTaximeterIsStopped() {
        LocationFilter filter = new LocationFilter();
        QuanetroBridge.QuanetroState stopped = new QuanetroBridge.QuanetroState();
        EstimatedLocation first = fix(LocationManager.GPS_PROVIDER, 15f, 0f);

        filter.markFixTime(first);

        // This fix comes moments after the marked one, inside the wait, so the filter refuses it.
        assertFalse(filter.isUsable(fix(LocationManager.GPS_PROVIDER, 15f, 0f), stopped));
    }
}
