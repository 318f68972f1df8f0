package kz.valtavan.aparupassenger.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.common.PreferenceStore;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.settings.profile.ProfileActivity2;
import server.ProfileRoutes;

/** J53 change the language from the profile: stored, sent to the server, the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class ChangeLanguageActivityTest {

    @Test
    public void kazakhIsStoredAndSent() {
        SignedInUser user = SignedInUser.signIn("+77015130301", false);
        ProfileActivity2 profile = SignedInUser.profile();
        ChangeLanguageActivity languages = SignedInUser.open(profile, R.id.languageLayout, ChangeLanguageActivity.class);

        languages.findViewById(R.id.kazakhButton).performClick();

        assertTrue(languages.isFinishing());
        assertEquals("kk", new PreferenceStore(languages).getUserSelectedLng());
        StandIn.await("the language at the server", () -> "kk".equals(ProfileRoutes.language(StandIn.server(), user.phone)));
    }
}
