/*
 * Checks where the mode choice leads after a real sign-in. choose signs a new number in from the
 * launcher, builds the returned Intent into SelectAppModeActivity, taps a mode and returns the
 * class of the activity the screen starts next. A passenger goes on to MainActivity and is stored
 * as not a driver. A driver with no city goes on to ChangeCityActivity and is stored as a driver.
 */
package kz.valtavan.aparupassenger.oath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.common.PreferenceStore;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.settings.ChangeCityActivity;
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;

/** The mode choice that the sign-in opens. */
@RunWith(RobolectricTestRunner.class)
public class SelectAppModeActivityTest {

    /**
     * Each caller passes its own number, so every test signs in a new account.
     */
    private static String choose(String tenDigits, int modeLayout) {
        Intent choice = OATHActivityTest.signInFromTheLauncher(tenDigits);
        SelectAppModeActivity modes = Robolectric.buildActivity(SelectAppModeActivity.class, choice).setup().get();
        modes.findViewById(modeLayout).performClick();
        // The tap must finish the screen at once, without any wait, before its next Intent is
        // read.
        assertTrue(modes.isFinishing());
        return shadowOf(modes).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aPassengerGoesOnToTheMainScreen() {
        assertEquals(MainActivity.class.getName(), choose("7017000301", R.id.passengerModeLayout));
        assertFalse(new PreferenceStore(androidx.test.core.app.ApplicationProvider.getApplicationContext()).isDriver());
    }

    @Test
    public void aDriverWithoutACityGoesOnToTheCityChoice() {
        assertEquals(ChangeCityActivity.class.getName(), choose("7017000302", R.id.driverModeLayout));
        assertTrue(new PreferenceStore(androidx.test.core.app.ApplicationProvider.getApplicationContext()).isDriver());
    }
}
