package kz.valtavan.aparupassenger.companions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.settings.ChangeCityActivity;
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;
import server.IntercityDesk;

/**
 * J28-J30: the intercity and cargo drawer sections list the companion orders between cities; a
 * passenger publishes a request from there, and sees and edits it as its owner.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanionOrdersFragmentTest {

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(androidx.test.core.app.ApplicationProvider.getApplicationContext(), MainActivity.class)).setup().get();
    }

    private static CompanionOrdersFragment openSection(MainActivity main, int item) {
        main.onItemClick(item);
        StandIn.await("the section", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CompanionOrdersFragment);
        return (CompanionOrdersFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String rows(CompanionOrdersFragment f) {
        ListView list = f.getView().findViewById(R.id.listOrders);
        StringBuilder out = new StringBuilder();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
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
        IntercityDesk.post(passenger, "/AppTaxiBus/PassengerOrderAdd", "autotypeid=1&from=1&to=2&descr=Two+seats&travel_date=" + when);
        IntercityDesk.post(passenger, "/AppTaxiBus/PassengerOrderAdd", "autotypeid=3&from=1&to=3&descr=A+sofa&travel_date=" + when);
        IntercityDesk.post(passenger, "/AppTaxiBus/PassengerOrderAdd", "autotypeid=1&from=4&to=2&descr=Elsewhere&travel_date=" + when);
        IntercityDesk.signIn("+77015550102", true, 1, "Almaty");
        MainActivity main = main();

        CompanionOrdersFragment intercity = openSection(main, 3);
        StandIn.await("the requests", () -> rows(intercity).contains("Two seats"));
        assertEquals("Almaty > Astana Two seats\n", rows(intercity));

        CompanionOrdersFragment cargo = openSection(main, 4);
        StandIn.await("the cargo requests", () -> rows(cargo).contains("A sofa"));
        assertEquals("Almaty > Shymkent A sofa\n", rows(cargo));
    }

    /** Picks a city in the city chooser the form opened, as the user taps it there. */
    private static void pickCity(Activity from, View field, String city) {
        field.performClick();
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(ChangeCityActivity.class.getName(), chooser.getComponent().getClassName());
        ChangeCityActivity cities = Robolectric.buildActivity(ChangeCityActivity.class, chooser).setup().get();
        ListView list = cities.findViewById(R.id.cityListView);
        StandIn.await("the cities", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (city.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        StandIn.await(city + " chosen", () -> city.length() > 0 && ((TextView) field).getText().toString().startsWith(city));
    }

    @Test
    public void userPublishesAPassengerRequestThenEditsItAsItsOwner() {
        IntercityDesk.signIn("+77015550103", true, 2, "Astana");
        MainActivity main = main();
        CompanionOrdersFragment requests = openSection(main, 3);
        requests.getView().findViewById(R.id.btnShowCreateOrderDlg).performClick();
        Intent create = shadowOf(main).getNextStartedActivity();
        CmpnModifyOrderActivity form = Robolectric.buildActivity(CmpnModifyOrderActivity.class, create).setup().get();
        // "I am a passenger"
        ((android.widget.Spinner) form.findViewById(R.id.switchUserMode)).setSelection(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(form.getString(R.string.companions_create_request_title), ((androidx.appcompat.widget.Toolbar) form.findViewById(R.id.toolbar)).getTitle().toString());

        pickCity(form, form.findViewById(R.id.ctrlDeparturePoint), "Astana");
        pickCity(form, form.findViewById(R.id.ctrlArrivalPoint), "Karaganda");
        // no date yet: the form outlines the date and sends nothing
        form.findViewById(R.id.btnModifyOrder).performClick();
        assertNotNull(form.findViewById(R.id.ctrlDateTimePanel).getBackground());
        assertTrue(!form.isFinishing());

        form.findViewById(R.id.ctrlTravelDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((TextView) form.findViewById(R.id.ctrlNote)).setText("Two bags");
        form.findViewById(R.id.btnModifyOrder).performClick();
        StandIn.await("the request published", form::isFinishing);

        shadowOf(main).receiveResult(create, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        StandIn.await("the confirmation", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(form.getString(R.string.companions_request_created), message.getText().toString());

        // the list of passengers' requests shows it, marked as the user's own
        StandIn.await("the request listed", () -> rows(requests).contains("Two bags"));
        assertEquals("Astana > Karaganda Two bags\n", rows(requests));
        ListView rowsView = requests.getView().findViewById(R.id.listOrders);
        StandIn.await("the row drawn", () -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return rowsView.getChildCount() > rowsView.getHeaderViewsCount();
        });
        View row = rowsView.getChildAt(rowsView.getHeaderViewsCount());
        assertEquals(View.VISIBLE, row.findViewById(R.id.companionOwnerBadge).getVisibility());

        row.findViewById(R.id.companionMenuButton).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.edit));
        Intent edit = shadowOf(main).getNextStartedActivity();
        CmpnModifyOrderActivity editForm = Robolectric.buildActivity(CmpnModifyOrderActivity.class, edit).setup().get();
        assertEquals("Astana", ((TextView) editForm.findViewById(R.id.ctrlDeparturePoint)).getText().toString());
        ((TextView) editForm.findViewById(R.id.ctrlNote)).setText("One bag");
        editForm.findViewById(R.id.btnModifyOrder).performClick();
        StandIn.await("the change saved", editForm::isFinishing);
        shadowOf(main).receiveResult(edit, shadowOf(editForm).getResultCode(), shadowOf(editForm).getResultIntent());
        StandIn.await("the changed request", () -> rows(requests).contains("One bag"));
        assertEquals("Astana > Karaganda One bag\n", rows(requests));
    }
}
