/*
 * Follows a driver from an order screen to the in-app route to the client. The driver signs in, a
 * taximeter service runs with a simulated GPS fix, a passenger order is created, and the order
 * screen's navigator choice starts MapRouteToClientActivity. The route's points are then checked
 * to start at the GPS fix and to end at the order's pick-up. The taximeter field is shared with
 * the @After method, which stops the service only when a test has started it.
 */
package kz.valtavan.aparupassenger.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.driver.DriverFeed;
import kz.valtavan.aparupassenger.driver.DriverInfoOrderFirstActivity;
import kz.valtavan.aparupassenger.driver.SignedInDriver;
import kz.valtavan.aparupassenger.services.QuanetroService;
import kz.valtavan.aparupassenger.tracking.QuanetroSecondaryFragmentTest;

/** From the order screen the driver picks the in-app navigator and sees the route to the client. */
@RunWith(RobolectricTestRunner.class)
public class MapRouteToClientActivityTest {
    private ServiceController<QuanetroService> taximeter;

    @After
    public void stopTheTaximeter() {
        if (taximeter != null) {
            QuanetroSecondaryFragmentTest.stop(taximeter);
        }
    }

    @Test
    public void theInAppNavigatorShowsTheRouteFromTheDriverToTheClient() {
        SignedInDriver driver = DriverFeed.signIn("+77015550191");
        ShadowLocationManager gps = QuanetroSecondaryFragmentTest.gps();
        taximeter = QuanetroSecondaryFragmentTest.runTaximeterService();
        // The fix is given after the service has started, and its coordinates are the ones
        // expected as the route's first point.
        gps.simulateLocation(QuanetroSecondaryFragmentTest.fix(43.2400, 76.9000)); // where the driver is
        // The pick-up coordinates, 43.2010 and 76.8920, are what the last route point is compared
        // with; the destination is not checked against the route.
        int orderId = DriverFeed.passengerOrder("+77015550291",
                "Rozybakiev street 247", 43.2010, 76.8920, "Esentai mall", 43.2180, 76.9280, 1600, false);

        Activity order = Robolectric.buildActivity(DriverInfoOrderFirstActivity.class, DriverFeed.orderIntent(driver, orderId)).setup().get();
        order.findViewById(R.id.onMapImageView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.valtavanLayout).performClick();
        Intent route = DriverFeed.started(MapRouteToClientActivity.class);
        assertNotNull("the in-app navigator opens", route);

        MapRouteToClientActivity map = Robolectric.buildActivity(MapRouteToClientActivity.class, route).setup().get();
        // Waiting for more than two points makes sure the route holds at least one point between
        // its ends before the ends are compared.
        StandIn.await("the route", () -> map.routePoints.size() > 2);
        GeoPoint first = map.routePoints.get(0);
        GeoPoint last = map.routePoints.get(map.routePoints.size() - 1);
        assertEquals(43.2400, first.getLatitude(), 1e-6);
        assertEquals(76.9000, first.getLongitude(), 1e-6);
        assertEquals(43.2010, last.getLatitude(), 1e-6);
        assertEquals(76.8920, last.getLongitude(), 1e-6);
        // the route runs between the two ends
        for (GeoPoint p : map.routePoints) {
            // Only latitude is bounded: each point must lie between the pick-up's 43.2010 and the
            // driver's 43.2400, with 1e-6 of slack either way.
            assertTrue(p.getLatitude() >= 43.2010 - 1e-6 && p.getLatitude() <= 43.2400 + 1e-6);
        }
    }
}
