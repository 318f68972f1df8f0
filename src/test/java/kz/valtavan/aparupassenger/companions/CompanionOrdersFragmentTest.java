/*
 * Checks that two drawer sections of the main screen each list only the companion requests for
 * their vehicle type that start in the signed-in user's city. One account posts three requests,
 * then a second user signs in with Almaty as the city. openSection clicks a drawer item and waits
 * for the section's fragment. rows renders every data row of that fragment's list as one "from >
 * to description" line, so each section's whole contents are compared as a single string. The
 * exact match proves that the request from another origin and the one of the other type are left
 * out.
 */
package kz.valtavan.aparupassenger.companions;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.settings.SignedInUser;
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;
import server.IntercityDesk;

/**
 * The intercity and cargo drawer sections list the companion orders between cities,
 * by vehicle type, from the user's city.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanionOrdersFragmentTest {

    /**
     * Drawer items are addressed by position: 3 opens the intercity section and 4 the cargo
     * section here.
     */
    private static CompanionOrdersFragment openSection(MainActivity main, int item) {
        main.onItemClick(item);
        // The fragment transaction started by the click may not have run yet, so the container is
        // polled until it holds a CompanionOrdersFragment before the cast below.
        StandIn.await("the section", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CompanionOrdersFragment);
        return (CompanionOrdersFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String rows(CompanionOrdersFragment f) {
        ListView list = f.getView().findViewById(R.id.listOrders);
        StringBuilder out = new StringBuilder();
        // Starts after the header views and stops before the footer views, so only data rows are
        // read. An empty list gives an empty string.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position,
            // independent of what is laid out on screen.
            View row = list.getAdapter().getView(i, null, list);
            // Each row becomes one line, for example "Almaty > Astana Two seats\n".
            out.append(((TextView) row.findViewById(R.id.companionFromText)).getText()).append(" > ")
                    .append(((TextView) row.findViewById(R.id.companionToText)).getText()).append(" ")
                    .append(((TextView) row.findViewById(R.id.companionDescrText)).getText()).append('\n');
        }
        return out.toString();
    }

    @Test
    public void drawerSectionsListRequestsByVehicleFromTheUsersCity() {
        String passenger = IntercityDesk.account("+77015550101");
        String when = IntercityDesk.day(2) + " 09:00";
        // Vehicle type 1 with origin 1: the only request the intercity section should show.
        IntercityDesk.post(passenger, "/AppTaxiBus/PassengerOrderAdd", "autotypeid=1&from=1&to=2&descr=Two+seats&travel_date=" + when);
        IntercityDesk.post(passenger, "/AppTaxiBus/PassengerOrderAdd", "autotypeid=3&from=1&to=3&descr=A+sofa&travel_date=" + when);
        // Same vehicle type as the first request but origin 4, so its absence from the exact match
        // below shows filtering by the user's city.
        IntercityDesk.post(passenger, "/AppTaxiBus/PassengerOrderAdd", "autotypeid=1&from=4&to=2&descr=Elsewhere&travel_date=" + when);
        MainActivity main = SignedInUser.signIn("+77015550102", true, "Almaty").main;

        CompanionOrdersFragment intercity = openSection(main, 3);
        // The list fills from a server answer, so this waits for the expected text. The
        // assertEquals after it then checks that nothing else was listed.
        StandIn.await("the requests", () -> rows(intercity).contains("Two seats"));
        assertEquals("Almaty > Astana Two seats\n", rows(intercity));

        // Vehicle type 3, the sofa request, must appear here and not in the intercity list.
        CompanionOrdersFragment cargo = openSection(main, 4);
        StandIn.await("the cargo requests", () -> rows(cargo).contains("A sofa"));
        assertEquals("Almaty > Shymkent A sofa\n", rows(cargo));
    }
}
