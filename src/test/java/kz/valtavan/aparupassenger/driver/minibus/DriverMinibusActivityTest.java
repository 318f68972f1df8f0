package kz.valtavan.aparupassenger.driver.minibus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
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
import app.minibus.DriverSharedViewModel;
import app.resources.ResourceIds;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.driver.DriverFeed;
import kz.valtavan.aparupassenger.passenger.calltaxi.AddressListActivity;
import kz.valtavan.aparupassenger.passenger.calltaxi.CityListActivity;
import kz.valtavan.aparupassenger.settings.MinibusOrdersHistory;
import kz.valtavan.aparupassenger.settings.SignedInUser;
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;
import kz.valtavan.aparupassenger.slidingmenu.MainActivityTest;
import server.IntercityDesk;
import server.StartRoutes;

/**
 * A driver whom staff allow trips between cities opens the minibus screens from the
 * feed: creates a route from the feed's card (cities, departure time from the dates panel,
 * meeting place), forms a route from a row of passengers' requests, and runs it from its row:
 * formed, on the way, done, and then finds it in the profile's minibus history of the day.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class DriverMinibusActivityTest {

    @After
    public void stopTheFeedService() {
        DriverFeed.stopFeedServices();
    }

    /** The main screen that the driver's sign-in led to. */
    private static MainActivity main;

    /** The driver, allowed trips between cities, signs in from the launcher; returns the feed of the main screen. */
    private static ListView feed(String tenDigits) {
        StartRoutes.allowBetweenCities(StandIn.server(), "+7" + tenDigits, true);
        main = MainActivityTest.signedIn(tenDigits, true);
        DriverFeed.startRequestedFeedService();
        ListView feed = main.findViewById(R.id.listView);
        StandIn.await("the create card", () -> feed.getChildCount() > 0 && feed.getChildAt(0).findViewById(R.id.cardViewCMRI) != null);
        return feed;
    }

    /** The feed's row that shows this text, once the feed's polls have brought it (the clock moves on as on a phone). */
    private static View row(ListView feed, String text) {
        View[] found = {null};
        DriverFeed.awaitPolls(text + " in the feed", 1, () -> {
            for (int i = 0; i < feed.getChildCount() && found[0] == null; i++) {
                found[0] = StandIn.shown(feed.getChildAt(i)).contains(text) ? feed.getChildAt(i) : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the feed's row that shows this text and starts the minibus screen it asks for, as the system does. */
    private static DriverMinibusActivity tap(ListView feed, String text) {
        View row = row(feed, text);
        feed.performItemClick(row, feed.getPositionForView(row), 0);
        return opened();
    }

    private static DriverMinibusActivity opened() {
        Intent intent = DriverFeed.started(DriverMinibusActivity.class);
        assertNotNull("the feed opens the minibus screen", intent);
        return Robolectric.buildActivity(DriverMinibusActivity.class, intent).setup().get();
    }

    /** Opens the create card (it starts folded) as the driver taps its top. */
    private static void unfold(ListView feed) {
        feed.getChildAt(0).findViewById(R.id.rippleViewCMRI).performClick();
        StandIn.await("the create button", () -> feed.getChildAt(0).findViewById(R.id.createRouteCRMI).isShown());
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
    public void driverCreatesARouteFromTheFeedsCard() {
        ListView feed = feed("7015550201");
        unfold(feed);
        feed.getChildAt(0).findViewById(R.id.createRouteCRMI).performClick();
        DriverMinibusActivity screen = opened();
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
        // the feed lists the new route
        String shown = StandIn.shown(row(feed, "Almaty \u2192 Astana"));
        assertTrue(shown, shown.contains("0 of 14 seats booked"));
    }

    @Test
    public void driverFormsARouteFromTheFeedsRequestsAndRunsIt() {
        IntercityDesk.book("+77015550211", 1, 7, IntercityDesk.day(1), 2, "Almaty, Abay avenue 5");
        IntercityDesk.book("+77015550212", 1, 7, IntercityDesk.day(1), 1, "Almaty, Tole bi 1");
        ListView feed = feed("7015550213");
        unfold(feed);
        DriverMinibusActivity screen = tap(feed, "Taraz");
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
        assertEquals("Where do the passengers meet you in Almaty?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textSpecifyDialog)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.collectionPointValueSpecifyDialog).performClick();
        pickAddress(screen, "Almaty bus station", 43.26, 76.93);
        ShadowDialog.getLatestDialog().findViewById(R.id.saveSpecifyDialog).performClick();
        StandIn.await("the seats saved", () -> "3".equals(((TextView) screen.findViewById(R.id.totalSeatsValueMD)).getText().toString()));
        assertEquals("3", ((TextView) screen.findViewById(R.id.alreadyTakenValueMD)).getText().toString());

        TextView flight = screen.findViewById(R.id.flightButtonMD);
        assertEquals(screen.getString(R.string.flight_button_text), flight.getText().toString());
        flight.performClick();
        yes("leaving");
        StandIn.await("on the way", () -> screen.getString(R.string.flight_completed).equals(flight.getText().toString()));
        assertEquals("Have a good trip to Taraz!", toast());
        // back to the feed by the toolbar's arrow; the route on its way opens from its row
        Toolbar toolbar = screen.findViewById(R.id.toolbar_minibus_detail);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        StandIn.await("back to the feed", screen::isFinishing);
        DriverMinibusActivity running = tap(feed, "On the way");
        TextView done = running.findViewById(R.id.flightButtonMD);
        StandIn.await("the running route", () -> screen.getString(R.string.flight_completed).equals(done.getText().toString()));
        assertEquals("Almaty (Almaty bus station)", ((TextView) running.findViewById(R.id.fromValueMD)).getText().toString());
        done.performClick();
        yes("the route done");
        StandIn.await("the route done", running::isFinishing);

        // the profile's minibus history of the day lists the route; its details open read-only
        MinibusOrdersHistory history = SignedInUser.open(SignedInUser.profile(main), R.id.minibusHistoryLayout, MinibusOrdersHistory.class);
        ListView days = history.findViewById(R.id.listView2);
        StandIn.await("today's routes", () -> days.getVisibility() == View.VISIBLE && days.getAdapter().getCount() == 1);
        assertEquals(new SimpleDateFormat("dd.MM.yyyy", Locale.ROOT).format(new Date()),
                ((TextView) history.findViewById(R.id.spinnerDriverAccepted)).getText().toString());
        View row = days.getAdapter().getView(0, null, days);
        assertEquals("Taraz", ((TextView) row.findViewById(R.id.toTextViewMHI)).getText().toString());
        days.performItemClick(row, 0, 0);
        DriverMinibusActivity details = Robolectric.buildActivity(DriverMinibusActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
        StandIn.await("the route", () -> "Almaty (Almaty bus station)".equals(((TextView) details.findViewById(R.id.fromValueMD)).getText().toString()));
        assertEquals(View.GONE, details.findViewById(R.id.flightButtonMD).getVisibility());
        // the route refresh (asked for on opening) finds no active route: the screen hears that the route is done
        // with, and the history details stay open
        DriverSharedViewModel shared = new ViewModelProvider(details).get(DriverSharedViewModel.class);
        StandIn.await("the refresh", () -> shared.getOperation().getValue() != null && shared.getOperation().getValue().isFinish());
        assertFalse(details.isFinishing());
    }
}
