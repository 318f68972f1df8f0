package kz.valtavan.aparupassenger.driver.minibus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.dates.CreateMinibusFragment;
import app.dates.MinibusDetailFragment;
import app.dates.MinibusRequestFragment;
import app.resources.ResourceIds;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.passenger.calltaxi.AddressListActivity;
import kz.valtavan.aparupassenger.passenger.calltaxi.CityListActivity;
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;
import server.IntercityDesk;

/**
 * J33-J36: the driver's minibus screen creates a route (cities, departure time from the dates
 * panel, meeting place), forms a route from passengers' requests, and runs it: formed, on the
 * way, done.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class DriverMinibusActivityTest {

    private static DriverMinibusActivity open(String fragmentName, String bundle) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), DriverMinibusActivity.class);
        intent.putExtra("minibusActivityFragmentName", fragmentName);
        if (bundle != null) {
            intent.putExtra("minibusActivityBundleString", bundle);
        }
        return Robolectric.buildActivity(DriverMinibusActivity.class, intent).setup().get();
    }

    /** Lets the next frame be drawn (the looper's clock moves on), so lists lay out their rows. */
    private static boolean frame() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        return true;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Picks a city in the city list the screen opened, and hands its answer back as the system does. */
    private static void pickCity(Activity host, View field, String city) {
        field.performClick();
        Intent list = shadowOf(host).getNextStartedActivity();
        assertEquals(CityListActivity.class.getName(), list.getComponent().getClassName());
        CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, list).setup().get();
        ListView rows = cities.findViewById(R.id.addressListView);
        StandIn.await("the cities", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (city.equals(rows.getAdapter().getItem(i))) {
                rows.performItemClick(null, i, i);
            }
        }
        shadowOf(host).receiveResult(list, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        StandIn.await(city + " chosen", () -> ((TextView) field).getText().toString().startsWith(city));
    }

    /** The answer AddressListActivity gives for a picked address. */
    private static void pickAddress(Activity host, String address, double lat, double lng) {
        Intent list = shadowOf(host).getNextStartedActivity();
        assertEquals(AddressListActivity.class.getName(), list.getComponent().getClassName());
        Intent picked = new Intent();
        picked.putExtra("address", address);
        picked.putExtra("latitude", lat);
        picked.putExtra("longitude", lng);
        shadowOf(host).receiveResult(list, Activity.RESULT_OK, picked);
    }

    /** Taps "Yes" of the app's two-button dialog now shown. */
    private static void yes(String what) {
        StandIn.await(what, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.close) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
    }

    @Test
    public void driverCreatesARouteWithItsTimeAndMeetingPlace() {
        String driver = IntercityDesk.signIn("+77015550201", true, 1, "Almaty");
        DriverMinibusActivity screen = open(DriverMinibusActivity.FRAGMENT_CREATER, null);
        StandIn.await("the create screen", () -> screen.getSupportFragmentManager().findFragmentByTag(MainActivity.miniBusCreaterFragment) != null
                && "15".equals(((TextView) screen.findViewById(R.id.countSeatsValue)).getText().toString()));

        screen.findViewById(R.id.createMinibusButton).performClick();
        assertEquals(screen.getString(R.string.please_fill_in_the_cities), toast());
        pickCity(screen, screen.findViewById(R.id.fromSelectCites), "Almaty");
        pickCity(screen, screen.findViewById(R.id.toSelectCites), "Astana");
        screen.findViewById(R.id.minusButton).performClick();
        assertEquals("14", ((TextView) screen.findViewById(R.id.countSeatsValue)).getText().toString());
        // a route without a departure time
        screen.findViewById(R.id.createMinibusButton).performClick();
        assertEquals(screen.getString(R.string.pls_select_travel_time), toast());

        screen.findViewById(R.id.selectTravelTime).performClick();
        StandIn.await("the dates panel", () -> screen.getSupportFragmentManager().findFragmentByTag("DriverDatesPanelFragment") != null
                && ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("DriverDatesPanelFragment")).getDialog() != null);
        Dialog panel = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("DriverDatesPanelFragment")).getDialog();
        StandIn.await("tomorrow's times", () -> StandIn.find(panel.getWindow().getDecorView(), R.id.dayTitleItemTextView, "Tomorrow") != null);
        View tomorrow = (View) StandIn.find(panel.getWindow().getDecorView(), R.id.dayTitleItemTextView, "Tomorrow").getParent();
        StandIn.await("tomorrow's times drawn", () -> StandIn.find(tomorrow, R.id.timeItemTextView, "10:00") != null);
        View time = StandIn.find(tomorrow, R.id.timeItemTextView, "10:00");
        while (!(time.getParent() instanceof RecyclerView)) {
            time = (View) time.getParent();
        }
        time.performClick();
        panel.findViewById(ResourceIds.selectTimeButtonDBS).performClick();
        StandIn.await("the time chosen", () -> ((TextView) screen.findViewById(R.id.selectTravelTime)).getText().toString().endsWith("10:00"));

        screen.findViewById(R.id.collectionPointValueCM).performClick();
        pickAddress(screen, "Sayakhat bus station", 43.27, 76.95);
        StandIn.await("the takings", () -> screen.findViewById(R.id.youWillValue).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.createMinibusButton).performClick();
        StandIn.await("the route created", screen::isFinishing);
        assertTrue(toast(), toast().startsWith("Your route Almaty \u2192 Astana (Tomorrow 10:00)"));
        String routes = IntercityDesk.post(driver, "/App/FeedRouteTaxiOrders", "history=false&date=");
        assertTrue(routes, routes.contains("\"count_seats\":14") && routes.contains("\"meet_place\":\"Sayakhat bus station\""));
    }

    @Test
    public void driverFormsARouteFromRequestsAndRunsIt() {
        IntercityDesk.book("+77015550211", 3, 7, IntercityDesk.day(1), 2, "Shymkent, Baiterek 5");
        IntercityDesk.book("+77015550212", 3, 7, IntercityDesk.day(1), 1, "Shymkent, Tauke khan 1");
        String update = IntercityDesk.feedUpdate("Shymkent", "Taraz");
        IntercityDesk.signIn("+77015550213", true, 3, "Shymkent");
        DriverMinibusActivity screen = open(DriverMinibusActivity.FRAGMENT_REQUEST, update);
        RecyclerView requests = screen.findViewById(R.id.listViewRMD);
        StandIn.await("the requests", () -> screen.getSupportFragmentManager().findFragmentByTag(DriverMinibusActivity.FRAGMENT_REQUEST) instanceof MinibusRequestFragment
                && frame() && requests.getChildCount() == 2);
        assertEquals("3", ((TextView) screen.findViewById(R.id.countPlacesRequestValue)).getText().toString());
        // nothing chosen yet: the screen's own message, and no route
        screen.findViewById(R.id.formFlightButton).performClick();
        assertEquals(screen.getString(R.string.no_tickets_selected),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.titleTextView)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();

        requests.getChildAt(0).findViewById(R.id.checkLinearLayoutMinibusItem).performClick();
        requests.getChildAt(1).findViewById(R.id.checkLinearLayoutMinibusItem).performClick();
        assertEquals("2", ((TextView) screen.findViewById(R.id.tookRequestValue)).getText().toString());
        assertEquals("3", ((TextView) screen.findViewById(R.id.inCountPlacesValue)).getText().toString());
        screen.findViewById(R.id.formFlightButton).performClick();

        // formed: the details ask to fit the seats to the passengers, then where to meet them
        StandIn.await("the route details", () -> screen.getSupportFragmentManager().findFragmentByTag(MainActivity.miniBusDetailFragment) instanceof MinibusDetailFragment);
        yes("the seats question");
        StandIn.await("the meeting place question", () -> ShadowDialog.getLatestDialog().findViewById(R.id.textSpecifyDialog) != null);
        assertEquals("Where do the passengers meet you in Shymkent?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textSpecifyDialog)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.collectionPointValueSpecifyDialog).performClick();
        pickAddress(screen, "Shymkent bus station", 42.32, 69.59);
        ShadowDialog.getLatestDialog().findViewById(R.id.saveSpecifyDialog).performClick();
        StandIn.await("the seats saved", () -> "3".equals(((TextView) screen.findViewById(R.id.totalSeatsValueMD)).getText().toString()));
        assertEquals("3", ((TextView) screen.findViewById(R.id.alreadyTakenValueMD)).getText().toString());

        TextView flight = screen.findViewById(R.id.flightButtonMD);
        assertEquals(screen.getString(R.string.flight_button_text), flight.getText().toString());
        flight.performClick();
        yes("leaving");
        StandIn.await("on the way", () -> screen.getString(R.string.flight_completed).equals(flight.getText().toString()));
        assertEquals("Have a good trip to Taraz!", toast());
        flight.performClick();
        yes("the route done");
        StandIn.await("the route done", screen::isFinishing);
    }
}
