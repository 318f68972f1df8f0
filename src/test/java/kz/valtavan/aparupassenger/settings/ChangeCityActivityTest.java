/*
 * Walks a new driver from launcher sign-in through the mode choice to the city screen. The driver
 * filters the server's city list by typing, taps the single match, and the test checks that the
 * main screen opens and the city's id and name are stored. The waits matter: the list must load
 * before typing, and the screen finishes only after the server accepts the city.
 */
package kz.valtavan.aparupassenger.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.common.PreferenceStore;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.oath.OATHActivityTest;
import kz.valtavan.aparupassenger.oath.SelectAppModeActivity;
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;

/** A new driver searches for the city, picks it, and the server takes it. */
@RunWith(RobolectricTestRunner.class)
public class ChangeCityActivityTest {

    @Test
    public void aDriverPicksTheCityAndGoesOnToTheMainScreen() {
        // The sign-in returns the intent for the mode-choice screen, which is then built by hand.
        Intent choice = OATHActivityTest.signInFromTheLauncher("7017000401");
        SelectAppModeActivity modes = Robolectric.buildActivity(SelectAppModeActivity.class, choice).setup().get();
        modes.findViewById(R.id.driverModeLayout).performClick();
        Intent next = shadowOf(modes).getNextStartedActivity();
        ChangeCityActivity cities = Robolectric.buildActivity(ChangeCityActivity.class, next).setup().get();

        ListView list = cities.findViewById(R.id.cityListView);
        // Waits for more than two cities, so the filter below works on the full list.
        StandIn.await("the list of cities", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        AutoCompleteTextView search = cities.findViewById(R.id.cityEditText);
        // The letters are appended one at a time, so the field sees two separate edits, as it
        // would from typing.
        search.append("A");
        search.append("s");
        // "As" should leave exactly one city; filtering is asynchronous, hence the wait.
        StandIn.await("the cities found by As", () -> list.getAdapter().getCount() == 1);
        assertEquals("Astana", list.getAdapter().getItem(0));

        View row = list.getAdapter().getView(0, null, list);
        // Clicks row 0 with id 0 through the list, so the screen's item listener runs.
        list.performItemClick(row, 0, 0);
        // The screen finishes only after the server has answered, which makes finishing the signal
        // to go on.
        StandIn.await("the server's answer", cities::isFinishing);

        assertEquals(MainActivity.class.getName(), shadowOf(cities).getNextStartedActivity().getComponent().getClassName());
        PreferenceStore prefs = new PreferenceStore(cities);
        // "2" is the id the server gives Astana; the stored name is only checked by prefix.
        assertEquals("2", prefs.getCityId());
        assertTrue(prefs.getCityName().startsWith("Astana"));
    }
}
