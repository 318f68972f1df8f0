/*
 * Tests the cars screen reached from the profile. Two cars are created at the server before the
 * profile opens, and the list must show both. One car is then made active and the other deleted,
 * each through the row's popup menu. The active car is checked in the stored preference, in the
 * result intent for the profile and in the server's profile. The deletion is checked in the list
 * count, the toast and the server's car list.
 */
package kz.valtavan.aparupassenger.settings.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import app.common.PreferenceStore;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.settings.SignedInUser;

/** My cars from the profile: the list from the server, make one active, delete one. */
@RunWith(RobolectricTestRunner.class)
public class MyCarsActivityTest {

    /** Picks an item of a car's menu in the list, as a user does. */
    public static void choose(ListView list, int row, int itemId) {
        // Tapping a row opens its PopupMenu; the chosen item is then passed straight to the click
        // listener the shadow recorded for that popup.
        list.performItemClick(list.getChildAt(row), row, row);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    @Test
    public void listsActivatesAndDeletesCars() {
        SignedInUser driver = SignedInUser.signIn("+77015130601", true);
        driver.post("/App/AutoCreate", "loc=1&autotypeid=1&autoclassid=1&autobrand=Toyota&automodel=Camry&year=2021&statenumber=601ABC02&color=White&capacity=4");
        driver.post("/App/AutoCreate", "loc=1&autotypeid=1&autoclassid=1&autobrand=Kia&automodel=Rio&year=2019&statenumber=602ABC02&color=Grey&capacity=4");

        ProfileActivity2 profile = driver.profile();
        // The profile shows the first car created as the current one before anything is changed.
        assertEquals("Toyota Camry, 601ABC02", ((android.widget.TextView) profile.findViewById(R.id.autoTextView)).getText().toString());
        MyCarsActivity cars = SignedInUser.open(profile, R.id.myCarLayout, MyCarsActivity.class);
        ListView list = cars.findViewById(R.id.carsListView);
        StandIn.await("the cars", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The list is measured and laid out by hand so its rows exist as child views, which shown
        // and choose both read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        String shown = SignedInUser.shown(list);
        assertTrue(shown, shown.contains("Toyota Camry 601ABC02") && shown.contains("Kia Rio 602ABC02") && shown.contains("Comfort"));

        // Row 1 is the Kia, the second car created. The checks below show that the result intent
        // separates brand, model and number with commas, unlike the stored name.
        choose(list, 1, R.id.setActive);
        PreferenceStore prefs = new PreferenceStore(cars);
        StandIn.await("the active car", () -> "Kia Rio, 602ABC02".equals(prefs.getActiveCarName()));
        assertEquals("Kia, Rio, 602ABC02", shadowOf(cars).getResultIntent().getStringExtra("car"));
        assertTrue(driver.post("/App/AccountProfile", "").contains("\"active_auto\":\"Kia Rio, 602ABC02\""));

        // Row 0 is now the Toyota; button1 is the positive button of the delete confirmation.
        choose(list, 0, R.id.delete);
        ((android.app.Dialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.button1).performClick();
        StandIn.await("the car deleted", () -> list.getAdapter().getCount() == 1);
        assertEquals("Deleted: Toyota Camry, 601ABC02.", ShadowToast.getTextOfLatestToast());
        assertTrue(!driver.post("/App/AutoList", "").contains("601ABC02"));
    }
}
