package kz.valtavan.aparupassenger.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.common.PreferenceStore;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.driver.minibus.DriverMinibusActivity;
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;
import kz.valtavan.aparupassenger.slidingmenu.MainActivityTest;
import server.IntercityDesk;
import server.StartRoutes;

/**
 * The minibus routes of a day, from the profile of a driver whom staff allow trips between
 * cities, and a finished route's details from there.
 */
@RunWith(RobolectricTestRunner.class)
public class MinibusOrdersHistoryTest {

    @Test
    public void todaysFinishedRouteIsListedAndOpensReadOnly() {
        StartRoutes.allowBetweenCities(StandIn.server(), "+77015550301", true);
        MainActivity main = MainActivityTest.signedIn("7015550301", true);
        // the route, run by the driver's minibus screens with the app's session
        PreferenceStore prefs = new PreferenceStore(ApplicationProvider.getApplicationContext());
        String driver = prefs.getSessionId() + "; " + prefs.getAtForm();
        String created = IntercityDesk.post(driver, "/App/RouteTaxiCreate", "from_localityid=8&to_localityid=6&count_seats=4"
                + "&lat_meet_place=49.95&lng_meet_place=82.62&meet_place=Central+market&receive_parcels=false&datestart_trip="
                + IntercityDesk.day(1) + "+08:00");
        String id = created.replaceAll("(?s).*\\\\\"id\\\\\":(\\d+).*", "$1");
        IntercityDesk.book("+77015550302", 8, 6, IntercityDesk.day(1), 2, "Ust-Kamenogorsk, Lenin 10");
        IntercityDesk.post(driver, "/App/RouteTaxiOnWay", "id=" + id);
        IntercityDesk.post(driver, "/App/RouteTaxiDone", "id=" + id);

        MinibusOrdersHistory history = SignedInUser.open(SignedInUser.profile(main), R.id.minibusHistoryLayout, MinibusOrdersHistory.class);
        ListView list = history.findViewById(R.id.listView2);
        StandIn.await("today's routes", () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1);
        assertEquals(new SimpleDateFormat("dd.MM.yyyy", Locale.ROOT).format(new Date()),
                ((TextView) history.findViewById(R.id.spinnerDriverAccepted)).getText().toString());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ust-Kamenogorsk", ((TextView) row.findViewById(R.id.fromTextViewMHI)).getText().toString());
        assertEquals("Pavlodar", ((TextView) row.findViewById(R.id.toTextViewMHI)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent details = shadowOf(history).getNextStartedActivity();
        assertEquals(DriverMinibusActivity.class.getName(), details.getComponent().getClassName());
        DriverMinibusActivity screen = Robolectric.buildActivity(DriverMinibusActivity.class, details).setup().get();
        StandIn.await("the route", () -> "Ust-Kamenogorsk (Central market)".equals(
                ((TextView) screen.findViewById(R.id.fromValueMD)).getText().toString()));
        assertEquals(history.getString(R.string.minibus_orders), ((Toolbar) screen.findViewById(R.id.toolbar_minibus_detail)).getTitle().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.flightButtonMD).getVisibility());
        assertEquals("2", ((TextView) screen.findViewById(R.id.alreadyTakenValueMD)).getText().toString());
        // the route refresh finds no active route: the history details stay open
        long refreshed = System.currentTimeMillis() + 1500;
        StandIn.await("the refresh", () -> System.currentTimeMillis() > refreshed);
        assertFalse(screen.isFinishing());
    }
}
