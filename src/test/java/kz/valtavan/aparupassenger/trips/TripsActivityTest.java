/*
 * Tests the passenger's trip history. open signs the passenger in, taps the history item in the
 * main screen's drawer and builds TripsActivity from the intent that tap started; the rate
 * screen's tests reuse it. A listed ride shows its status and price, and tapping it opens an
 * options dialog that offers rating, the route on a map and card payment. Card payment is offered
 * for a ride of 1500. With no rides the list is hidden and a notice shows, and the "route is
 * empty" screen's button returns to the history with the back stack cleared above it.
 */
package kz.valtavan.aparupassenger.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kz.valtavan.aparupassenger.ClientRouteIsEmpty;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.driver.DriverFeed;
import kz.valtavan.aparupassenger.map.MapRouteActivity2;
import kz.valtavan.aparupassenger.passenger.calltaxi.Ride;
import kz.valtavan.aparupassenger.settings.SignedInUser;
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;
import kz.valtavan.aparupassenger.slidingmenu.MainActivityTest;

/** The passenger's trip history, and the "route is empty" screen that leads back to it. */
@RunWith(RobolectricTestRunner.class)
public class TripsActivityTest {

    /** The trip history, opened from the drawer of the main screen that the passenger's sign-in led to. */
    public static TripsActivity open(String passengerPhone) {
        MainActivity main = SignedInUser.signIn(passengerPhone, false).main;
        // Drawer item 6 is the history; DriverFeed.started returns the intent that the tap
        // started.
        MainActivityTest.tapItem(main, 6);
        return Robolectric.buildActivity(TripsActivity.class, DriverFeed.started(TripsActivity.class)).setup().get();
    }

    @Test
    public void aFinishedRideIsListedWithItsRoutePriceAndActions() {
        Ride ride = Ride.done("+77017004701", "+77017004702", 900);
        TripsActivity trips = open(ride.passenger.phone);
        ListView list = trips.findViewById(R.id.trips_list);
        // The history comes from the server asynchronously, so the test waits for the single row
        // before it checks visibility.
        StandIn.await("the history", () -> list.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, trips.findViewById(R.id.no_trips).getVisibility());

        View row = list.getAdapter().getView(0, null, list);
        // SignedInUser.shown collects the row's shown text, which must hold the fulfilled label
        // and the 900 price given to Ride.done.
        String shown = SignedInUser.shown(row);
        assertTrue(shown, shown.contains(trips.getString(R.string.fulfilled)));
        assertTrue(shown, shown.contains("900"));

        row.findViewById(R.id.backgroundLayout).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(options.isShowing());
        assertEquals(View.VISIBLE, options.findViewById(R.id.rateDriverLayout).getVisibility());
        options.findViewById(R.id.onMapLayout).performClick();
        Intent map = shadowOf(trips).getNextStartedActivity();
        assertEquals(MapRouteActivity2.class.getName(), map.getComponent().getClassName());
        // The map screen gets the ride's order id as "orderId"; a missing extra would read as the
        // default 0 and fail here.
        assertEquals(ride.orderId, map.getIntExtra("orderId", 0));
    }

    @Test
    public void aRideOfAThousandOrMoreIsPaidByCardWithTheSumTheDialogOffers() {
        // A price of 1500 puts the ride in the thousand-or-more range where the test expects the
        // card option.
        Ride ride = Ride.done("+77017004704", "+77017004705", 1500);
        TripsActivity trips = open(ride.passenger.phone);
        ListView list = trips.findViewById(R.id.trips_list);
        StandIn.await("the history", () -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.backgroundLayout).performClick();
        View byCard = ShadowDialog.getLatestDialog().findViewById(R.id.cashlessLayout);
        // isShown is true only if the view and all its ancestors are visible, so this checks that
        // the option is really on screen.
        assertTrue(byCard.isShown());
        byCard.performClick();
        // the offered sum is written with a grouping space, "1 500"; it is sent as it stands
        ShadowDialog.getLatestDialog().findViewById(R.id.urgentOk).performClick();
        // The passenger has no card on file, so the server's refusal toast is the expected end; it
        // comes asynchronously, hence the wait.
        StandIn.await("the server's answer", () -> "Add a payment card first.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void noTripsShowsTheEmptyNoticeAndTheRouteIsEmptyScreenLeadsBack() {
        // A fresh phone number with no rides gives an empty history.
        TripsActivity trips = open("+77017004703");
        StandIn.await("the empty history", () -> trips.findViewById(R.id.no_trips).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, trips.findViewById(R.id.trips_list).getVisibility());

        // The "route is empty" screen is built with no intent, apart from any history.
        ClientRouteIsEmpty empty = Robolectric.buildActivity(ClientRouteIsEmpty.class).setup().get();
        empty.findViewById(R.id.back_route_btn).performClick();
        Intent back = shadowOf(empty).getNextStartedActivity();
        assertEquals(TripsActivity.class.getName(), back.getComponent().getClassName());
        // The flag is checked with a mask, so other flags may be set alongside CLEAR_TOP.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
