/*
 * A signed-in driver publishes a passenger ride request from the intercity list and edits it. The
 * form is filled through helpers: pickCity opens ChangeCityActivity and taps the matching city,
 * and ok idles the looper around a dialog's positive button. Submitting with no date outlines the
 * date panel and publishes nothing. After a date two days ahead and a 09:30 time, the request is
 * published to the office. The form's result is fed back to MainActivity by hand, as the system
 * would deliver it, and the list must then show the request with an owner badge. The edit menu
 * reopens the form prefilled, and the edited description replaces the old one in the list.
 */
package kz.valtavan.aparupassenger.companions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Calendar;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.settings.ChangeCityActivity;
import kz.valtavan.aparupassenger.settings.SignedInUser;
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;
import server.IntercityDesk;

/**
 * From the intercity list a driver publishes a ride request of their own through the form
 * (cities, date, time), finds it in the list and edits it there.
 */
@RunWith(RobolectricTestRunner.class)
public class CmpnModifyOrderActivityTest {

    /** Picks the city in the city list the field opened; the list hands it to the form. */
    private static void pickCity(CmpnModifyOrderActivity form, int field, String city) {
        form.findViewById(field).performClick();
        // The city list is built from the intent the tapped field started.
        ChangeCityActivity cities = Robolectric.buildActivity(ChangeCityActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        ListView list = cities.findViewById(R.id.cityListView);
        // Waits for more than two cities before searching, so the adapter has been filled and not
        // just created.
        StandIn.await("the cities", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        // Every item equal to the city is clicked; if no item matches, the wait below fails with
        // the city as its label.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (city.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // The form's field starting with the city name is the only sign that the pick reached the
        // form.
        StandIn.await(city, () -> ((TextView) form.findViewById(field)).getText().toString().startsWith(city));
    }

    /** Taps OK of the dialog now shown, once its first frame has been drawn. */
    private static void ok() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again lets the click's handling run before the caller reads the form.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Gives null until a fragment is in the container; the caller's wait checks for that.
     */
    private static CompanionOrdersFragment list(MainActivity main) {
        return (CompanionOrdersFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Searches only the rows between headers and footers, and makes a fresh view for each
     * position. Because the description has to match exactly, "Two seats" is not found once it has
     * been edited to "Two seats and a bag".
     */
    private static View row(CompanionOrdersFragment f, String descr) {
        ListView list = f.getView().findViewById(R.id.listOrders);
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (descr.equals(((TextView) row.findViewById(R.id.companionDescrText)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void driverPublishesARideRequestAndEditsIt() {
        SignedInUser driver = SignedInUser.signIn("+77015550121", true, "Aktobe");
        MainActivity main = driver.main;
        // Menu item 3 is expected to put CompanionOrdersFragment in the container, as the wait
        // below checks.
        main.onItemClick(3);
        StandIn.await("the passengers' requests", () -> list(main) != null && list(main).getView() != null);
        list(main).getView().findViewById(R.id.btnShowCreateOrderDlg).performClick();
        // The request intent is kept so that the form's result can be handed back to main for it
        // later.
        Intent create = shadowOf(main).getNextStartedActivityForResult().intent;
        CmpnModifyOrderActivity form = Robolectric.buildActivity(CmpnModifyOrderActivity.class, create).setup().get();

        // the form opens on a driver's offer; the driver goes as a passenger this time
        form.<Spinner>findViewById(R.id.switchUserMode).setSelection(0);
        // Position 0 of the mode spinner hides the car fields, which marks the passenger-request
        // form.
        StandIn.await("the request form", () -> form.findViewById(R.id.ctrlAutoContainer).getVisibility() == View.GONE);
        pickCity(form, R.id.ctrlDeparturePoint, "Aktobe");
        pickCity(form, R.id.ctrlArrivalPoint, "Karaganda");
        form.<EditText>findViewById(R.id.ctrlNote).setText("Two seats");
        // no date yet: the form outlines the date and sends nothing
        form.findViewById(R.id.btnModifyOrder).performClick();
        assertEquals(R.drawable.stroke_red, shadowOf(form.findViewById(R.id.ctrlDateTimePanel).getBackground()).getCreatedFromResId());
        // The departure field, already filled, keeps no background, so only the missing date is
        // outlined.
        assertNull(form.findViewById(R.id.ctrlDeparturePoint).getBackground());
        // The office's list must not contain the note yet, which proves nothing was sent.
        assertTrue(!form.isFinishing() && !driver.post("/AppTaxiBus/GetPassengerOrdersList", "autotypeid=1&from=5").contains("Two seats"));

        Calendar day = Calendar.getInstance();
        // The ride day is two days after today.
        day.add(Calendar.DAY_OF_MONTH, 2);
        // the picker keeps the time of day of Robolectric's clock, which stands still while the form's minimum
        // (the wall clock less 1 s) runs on; on a phone the picker is never behind it: so late in the day
        Calendar late = Calendar.getInstance();
        late.set(Calendar.HOUR_OF_DAY, 23);
        late.set(Calendar.MINUTE, 59);
        // The clock is set to 23:59 today, so the picker's time of day is not behind the form's
        // minimum.
        SystemClock.setCurrentTimeMillis(late.getTimeInMillis());
        form.findViewById(R.id.ctrlTravelDate).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ok();
        form.findViewById(R.id.ctrlTravelTime).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(9, 30);
        // The chosen time is 09:30, and later parts of the test expect exactly that.
        ok();
        // a time turned to in the picker and cancelled leaves the chosen one
        form.findViewById(R.id.ctrlTravelTime).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(11, 0);
        // 11:00 is only turned to in the picker; cancelling it must leave 09:30.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The date text comes from IntercityDesk.day(2), so the form's date format and the
        // office's date format have to agree.
        assertEquals(IntercityDesk.day(2) + " 09:30", ((TextView) form.findViewById(R.id.ctrlTravelDate)).getText() + " "
                + ((TextView) form.findViewById(R.id.ctrlTravelTime)).getText());
        form.findViewById(R.id.btnModifyOrder).performClick();
        StandIn.await("the request published", form::isFinishing);
        // This query also filters by destination, and the published request has to show both the
        // note and the date with its time.
        String published = driver.post("/AppTaxiBus/GetPassengerOrdersList", "autotypeid=1&from=5&to=4");
        assertTrue(published, published.contains("Two seats") && published.contains(IntercityDesk.day(2) + " 09:30"));

        // The form's result code and intent are passed to main's result for the create request;
        // that is what triggers the list refresh and the confirmation dialog.
        shadowOf(main).receiveResult(create, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        StandIn.await("the request in the list", () -> row(list(main), "Two seats") != null);
        assertEquals(main.getString(R.string.companions_request_created),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        View mine = row(list(main), "Two seats");
        // Only a request the driver owns shows the owner badge.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.companionOwnerBadge).getVisibility());

        mine.findViewById(R.id.companionMenuButton).performClick();
        // The edit item opens the form again for a result, this time with the stored request.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.edit, 0);
        Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
        CmpnModifyOrderActivity editor = Robolectric.buildActivity(CmpnModifyOrderActivity.class, edit).setup().get();
        assertEquals("Karaganda", ((TextView) editor.findViewById(R.id.ctrlArrivalPoint)).getText().toString());
        // The editor is prefilled from the published request, arrival city and time included.
        assertEquals("09:30", ((TextView) editor.findViewById(R.id.ctrlTravelTime)).getText().toString());
        editor.<EditText>findViewById(R.id.ctrlNote).setText("Two seats and a bag");
        editor.findViewById(R.id.btnModifyOrder).performClick();
        StandIn.await("the request saved", editor::isFinishing);
        shadowOf(main).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        StandIn.await("the edited request in the list", () -> row(list(main), "Two seats and a bag") != null);
        // After the edit, the old description no longer appears, so the list shows the edited
        // request and no copy of the old one.
        assertNull(row(list(main), "Two seats"));
    }
}
