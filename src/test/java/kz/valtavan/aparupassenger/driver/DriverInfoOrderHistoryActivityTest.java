/*
 * Checks the detail screen of a finished order, reached by clicking the first row of the driver's
 * order history. The server first records the order with its prices and a three-point track.
 * details() turns the history click into the started intent and builds the screen from it, and
 * confirm() accepts the dialog a button opened. One screen and one driver are shared by the
 * favourite, blacklist and route steps. Each server-side effect is awaited through a toast or a
 * view's visibility before the server's state is asserted.
 */
package kz.valtavan.aparupassenger.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.map.MapRouteActivity2;
import kz.valtavan.aparupassenger.model.Taksometr;
import kz.valtavan.aparupassenger.settings.MyAcceptedOrdersTest;

/** A past order's details, opened from the history: prices, favourite, blacklist, route. */
@RunWith(RobolectricTestRunner.class)
public class DriverInfoOrderHistoryActivityTest {

    /**
     * Robolectric records a started activity without launching it, so the intent the row click
     * recorded on the list's host is built into DriverInfoOrderHistoryActivity through create,
     * start and resume. The list's context must be an Activity, or the cast fails.
     */
    private static Activity details(ListView list) {
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        return Robolectric.buildActivity(DriverInfoOrderHistoryActivity.class, intent).setup().get();
    }

    /**
     * Clicks R.id.ok on whichever dialog was shown last, so it only works right after the click
     * that opened a confirm dialog.
     */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok).performClick();
    }

    @Test
    public void showsTheOrderAndKeepsFavouriteBlacklistAndRoute() {
        SignedInDriver driver = SignedInDriver.signIn("+77015550701");
        // Price 1250, commission 187.5 and three track points; the last longitude, 76.95, is
        // asserted on the map intent.
        SignedInDriver.office().finishOrder(driver.phone, "+77015550702", "Saule", "Abay 10", "Dostyk 5", 1250, 187.5,
                Arrays.asList(new double[]{43.24, 76.90}, new double[]{43.235, 76.92}, new double[]{43.23, 76.95}));

        Activity screen = details(MyAcceptedOrdersTest.history(driver, 1));
        String shown = SignedInDriver.texts(screen.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("Abay 10"));
        assertTrue(shown, shown.contains("Dostyk 5"));
        assertTrue(shown, shown.contains("Saule"));
        assertTrue(shown, shown.contains(screen.getString(R.string.price2_driver_history_order) + " 1250 "));
        // A commission of 187.5 is expected on screen as "188", and the driver's share of 1250 −
        // 187.5 = 1062.5 as "1063".
        assertTrue(shown, shown.contains(screen.getString(R.string.commission_price_history_order) + " " + screen.getString(R.string.unit, "188")));
        assertTrue(shown, shown.contains(" 1063 "));

        // favourite: the heart asks, the server keeps the passenger
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.favIcon).performClick();
        confirm();
        // The toast count was taken before the click, so this waits for a new toast rather than
        // matching an older one.
        StandIn.await("the favourite", () -> ShadowToast.shownToastCount() > toasts);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("is now among your favourites"));
        // The favourite is stored as digits only, without the leading "+".
        assertEquals(Collections.singleton("77015550702"), SignedInDriver.office().favourites(driver.phone));

        // blacklist: the phone row's block button
        ViewGroup phones = screen.findViewById(R.id.phoneNumbersLayout);
        // The first phone row is the passenger's, and its button blocks that number.
        phones.getChildAt(0).findViewById(R.id.button).performClick();
        confirm();
        StandIn.await("the blacklist", () -> ShadowToast.getTextOfLatestToast().contains("blacklist"));
        assertEquals(Collections.singleton("77015550702"), SignedInDriver.office().blacklist(driver.phone));

        // route: the finished order's track opens on the map
        View toMap = screen.findViewById(R.id.to_map);
        // The map button becomes visible only once the track has been loaded, so clicking it
        // earlier would start nothing.
        StandIn.await("the route", () -> toMap.getVisibility() == View.VISIBLE);
        toMap.performClick();
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(MapRouteActivity2.class.getName(), map.getComponent().getClassName());
        // The route travels as a serialized Taksometr under "taksometr", and its three positions
        // match the three points given to finishOrder.
        Taksometr route = (Taksometr) map.getSerializableExtra("taksometr");
        assertEquals(3, route.getPositions().size());
        assertEquals(76.95, route.getPositions().get(2).getLongitude(), 1e-9);
    }
}
