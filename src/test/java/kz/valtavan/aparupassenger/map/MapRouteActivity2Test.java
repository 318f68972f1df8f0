package kz.valtavan.aparupassenger.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.passenger.calltaxi.Ride;

/** A finished trip's route and taximeter breakdown, opened from the history with the order id. */
@RunWith(RobolectricTestRunner.class)
public class MapRouteActivity2Test {

    private static MapRouteActivity2 open(int orderId) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), MapRouteActivity2.class);
        intent.putExtra("orderId", orderId);
        return Robolectric.buildActivity(MapRouteActivity2.class, intent).setup().get();
    }

    @Test
    public void theDrivenRouteAndTheTaximeterAreShown() {
        Ride ride = Ride.done("+77017004901", "+77017004902", 1000);
        MapRouteActivity2 route = open(ride.orderId);
        View detail = route.findViewById(R.id.orderDetailImageView);
        StandIn.await("the route", () -> detail.getVisibility() == View.VISIBLE);
        ValtavanMapLibre map = route.findViewById(R.id.osmMap);
        StandIn.await("the route on the map", () -> map.getMap().getPolylines().size() == 1);
        assertEquals(3, map.getMap().getPolylines().get(0).getPoints().size());

        detail.performClick();
        android.app.Dialog breakdown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        String shown = kz.valtavan.aparupassenger.settings.SignedInUser.shown(breakdown.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Total: 1000 ₸"));
    }

    @Test
    public void aRideThatNeverStartedHasNoRoute() {
        Ride ride = Ride.ordered("+77017004903", "+77017004904", 1000);
        MapRouteActivity2 route = open(ride.orderId);
        StandIn.await("the answer", route::isFinishing);
        assertEquals(route.getString(R.string.client_route_is_empty), ShadowToast.getTextOfLatestToast());
    }
}
