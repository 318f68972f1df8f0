package kz.valtavan.aparupassenger.settings.profile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.common.PreferenceStore;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.settings.SignedInUser;
import server.ProfileRoutes;

/** The order-feed settings from the profile: a local switch, and precise range confirmed and sent. */
@RunWith(RobolectricTestRunner.class)
public class FeedSettingsActivityTest {

    @Test
    public void switchesAreStoredAndPreciseRangeIsSentOn() {
        SignedInUser driver = SignedInUser.signIn("+77015130901", true);
        ProfileActivity2 profile = driver.profile();
        FeedSettingsActivity feed = SignedInUser.open(profile, R.id.feedModeLayout, FeedSettingsActivity.class);
        PreferenceStore prefs = new PreferenceStore(feed);

        ((CompoundButton) feed.findViewById(R.id.takeorderbtnModeSwitch)).setChecked(true);
        assertTrue(prefs.isTakeOrderBtn());

        // precise range is on at first; off applies at once, on asks first
        CompoundButton precise = feed.findViewById(R.id.precRangeModeSwitch);
        assertTrue(precise.isChecked());
        precise.setChecked(false);
        assertFalse(prefs.isPreciseRange());
        // each switch sends a request of its own, and they may overtake each other: off has reached the server before on is switched
        StandIn.await("precise range off at the server", () -> Boolean.FALSE.equals(ProfileRoutes.feedOn(StandIn.server(), driver.phone)));
        precise.setChecked(true);
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.close).performClick();
        assertTrue(prefs.isPreciseRange());
        StandIn.await("precise range at the server", () -> Boolean.TRUE.equals(ProfileRoutes.feedOn(StandIn.server(), driver.phone)));
    }
}
