/*
 * Covers the language choice reached from the profile. The first test checks the code stored
 * locally and at the server. The second starts from the main screen and cycles through Russian,
 * Kazakh and English. For each language it hands the language screen's result back to the profile,
 * lets the main looper run the rebuilds, and checks the visible text on the profile, the drawer
 * and the order screen.
 */
package kz.valtavan.aparupassenger.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.common.PreferenceStore;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.passenger.calltaxi.CallTaxiFragment;
import kz.valtavan.aparupassenger.settings.profile.ProfileActivity2;
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;
import kz.valtavan.aparupassenger.slidingmenu.MainActivityTest;
import server.ProfileRoutes;

/** Change the language from the profile: stored, sent to the server, the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class ChangeLanguageActivityTest {

    @Test
    public void kazakhIsStoredAndSent() {
        SignedInUser user = SignedInUser.signIn("+77015130301", false);
        ProfileActivity2 profile = user.profile();
        ChangeLanguageActivity languages = SignedInUser.open(profile, R.id.languageLayout, ChangeLanguageActivity.class);

        languages.findViewById(R.id.kazakhButton).performClick();

        // The screen closes right after the tap; the server is updated afterwards, which is why
        // that check polls.
        assertTrue(languages.isFinishing());
        assertEquals("kk", new PreferenceStore(languages).getUserSelectedLng());
        StandIn.await("the language at the server", () -> "kk".equals(ProfileRoutes.language(StandIn.server(), user.phone)));
    }

    /** From the launcher: each language chosen in the profile shows in the profile (its layout's own labels too), the drawer and the order screen. */
    @Test
    public void theChosenLanguageShowsOnProfileDrawerAndOrderScreen() {
        ActivityController<MainActivity> main = MainActivityTest.started("7017001901", false);
        // buttons[i] and texts[i] line up by index. Each row of texts holds the profile's language
        // label, the drawer's first item, the order screen's destination hint and the profile's
        // phone label.
        int[] buttons = {R.id.russianButton, R.id.kazakhButton, R.id.englishButton};
        String[][] texts = {{"Язык", "Заказать такси", "Куда?", "Номер телефона"}, {"Тіл", "Такси шақыру", "Қайда?", "Телефон нөмірі"},
                {"Language", "Order a taxi", "Where to?", "Phone number"}};
        for (int i = 0; i < buttons.length; i++) {
            // The profile is opened by tapping the user name shown on the main screen.
            MainActivityTest.tapText(main.get(), main.get().userName.getText().toString());
            ActivityController<ProfileActivity2> profile = Robolectric.buildActivity(ProfileActivity2.class,
                    shadowOf(main.get()).getNextStartedActivity()).setup();
            ChangeLanguageActivity languages = SignedInUser.open(profile.get(), R.id.languageLayout, ChangeLanguageActivity.class);
            languages.findViewById(buttons[i]).performClick();
            // Passes the language screen's result code and intent to the profile, as the system
            // would when that screen closes.
            shadowOf(profile.get()).receiveResult(languages.getIntent(), shadowOf(languages).getResultCode(), shadowOf(languages).getResultIntent());
            // the profile rebuilds itself in the language, and the main screen, told to restart, rebuilds too
            shadowOf(Looper.getMainLooper()).idle();

            String shown = StandIn.shown(profile.get().getWindow().getDecorView());
            // The labels are matched between newlines, so "Тіл" must be a whole line of the shown
            // text and not part of a longer one.
            assertTrue(shown, shown.contains("\n" + texts[i][0] + "\n") && shown.contains("\n" + texts[i][3] + "\n"));
            assertEquals(texts[i][1], MainActivityTest.shownItems(main.get()).get(0));
            // The order screen is found as the fragment tagged with its class name.
            View order = main.get().getSupportFragmentManager().findFragmentByTag(CallTaxiFragment.class.getName()).getView();
            assertEquals(texts[i][2], ((TextView) order.findViewById(R.id.addressToTextView)).getHint().toString());
        }
    }
}
