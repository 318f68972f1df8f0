/*
 * Checks the route screen of a finished trip, reached the way a passenger reaches it. open goes
 * from the trips list through the row's dialog to the Intent that the list screen starts, and
 * builds that Intent into a MapRouteActivity2. One test expects a done ride to show a drawn
 * polyline and a fare breakdown. The other expects a ride that was only ordered to close the
 * screen with a toast.
 */
package kz.valtavan.aparupassenger.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.passenger.calltaxi.Ride;
import kz.valtavan.aparupassenger.trips.TripsActivity;
import kz.valtavan.aparupassenger.trips.TripsActivityTest;

/** A finished trip's route and taximeter breakdown, opened from the trip history. */
@RunWith(RobolectricTestRunner.class)
public class MapRouteActivity2Test {

    /** The passenger signs in, opens the trip history and taps "on the map" in the ride's row. */
    private static MapRouteActivity2 open(String passengerPhone) {
        TripsActivity trips = TripsActivityTest.open(passengerPhone);
        ListView list = trips.findViewById(R.id.trips_list);
        // Waits until the list holds exactly one row, so the clicks below act on the ride the test
        // made and not on an empty adapter.
        StandIn.await("the history", () -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.backgroundLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.onMapLayout).performClick();
        // The click does not build the activity itself; the Intent recorded by the trips screen's
        // shadow is built and taken through its lifecycle here.
        return Robolectric.buildActivity(MapRouteActivity2.class, shadowOf(trips).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theDrivenRouteAndTheTaximeterAreShown() {
        Ride ride = Ride.done("+77017004901", "+77017004902", 1000);
        MapRouteActivity2 route = open(ride.passenger.phone);
        View detail = route.findViewById(R.id.orderDetailImageView);
        // The detail icon turns visible once the route has loaded, so its visibility signals that
        // the breakdown can be opened.
        StandIn.await("the route", () -> detail.getVisibility() == View.VISIBLE);
        ValtavanMapLibre map = route.findViewById(R.id.osmMap);
        StandIn.await("the route on the map", () -> map.getMap().getPolylines().size() == 1);
        // The route recorded by Ride.done is expected as exactly one polyline of three points.
        assertEquals(3, map.getMap().getPolylines().get(0).getPoints().size());

        detail.performClick();
        android.app.Dialog breakdown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        String shown = kz.valtavan.aparupassenger.settings.SignedInUser.shown(breakdown.getWindow().getDecorView());
        // The amount given to Ride.done, 1000, must come back in the breakdown as "Total: 1000 ₸";
        // the whole shown text is the failure message.
        assertTrue(shown, shown.contains("Total: 1000 ₸"));
    }

    @Test
    public void aRideThatNeverStartedHasNoRoute() {
        Ride ride = Ride.ordered("+77017004903", "+77017004904", 1000);
        Ride.feedService(); // the order waits: the main screen binds the passenger feed
        MapRouteActivity2 route = open(ride.passenger.phone);
        // The screen finishes itself when the ride has no route, and waiting on isFinishing keeps
        // the toast from being read before it is posted.
        StandIn.await("the answer", route::isFinishing);
        assertEquals(route.getString(R.string.client_route_is_empty), ShadowToast.getTextOfLatestToast());
    }
}
