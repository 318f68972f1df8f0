/*
 * Tests the notifications screen from a driver's profile. The sound switch is checked against the
 * stored preference. The important-messages, intercity and order-popup switches are each checked
 * in their own field of the account profile that the server returns.
 */
package kz.valtavan.aparupassenger.settings.profile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.common.PreferenceStore;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.settings.SignedInUser;

/** Notifications and sound from the profile: the sound locally, the push settings at the server. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsAndSoundActivityTest {

    @Test
    public void soundIsLocalAndPushSettingsGoToTheirEndpoints() {
        SignedInUser driver = SignedInUser.signIn("+77015131001", true);
        ProfileActivity2 profile = driver.profile();
        NotificationsAndSoundActivity screen = SignedInUser.open(profile, R.id.notificationsAndSoundLayout, NotificationsAndSoundActivity.class);

        CompoundButton sound = screen.findViewById(R.id.feedSoundSwitch);
        // Flipping the switch from whatever its start value is keeps the test independent of the
        // default sound setting.
        sound.setChecked(!sound.isChecked());
        assertTrue(sound.isChecked() == new PreferenceStore(screen).isSound());

        CompoundButton important = screen.findViewById(R.id.importantMessagesSwitch);
        assertTrue(important.isChecked());
        important.setChecked(false);
        // The setting is sent in the background, so the server's AccountProfile is polled until
        // the field turns false.
        StandIn.await("important messages off", () -> driver.post("/App/AccountProfile", "").contains("\"send_notif_feed_push\":false"));

        CompoundButton intercity = screen.findViewById(R.id.pushIntercityPopupSwitch);
        intercity.setChecked(false);
        StandIn.await("intercity offers off", () -> driver.post("/App/AccountProfile", "").contains("\"send_tb_push\":false"));

        CompoundButton popup = screen.findViewById(R.id.suggestOrderPopupSwitch);
        popup.setChecked(false);
        // The order-popup switch waits for its confirmation toast instead; after the toast the
        // switch must still be off and the server's field false.
        StandIn.await("the popup setting", () -> "Orders will no longer pop up over the feed.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(popup.isChecked());
        assertTrue(driver.post("/App/AccountProfile", "").contains("\"send_order_popup_window\":false"));
    }
}
