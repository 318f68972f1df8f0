/*
 * Tests the text search for the destination address, opened with the extras the call-taxi screen
 * sends: the parent field, the start point, and whether a free-typed address is allowed. A search
 * narrowed to one row must return that row's address and coordinates as an OK result. With free
 * typing allowed, a two-letter address is refused with the screen's message and the screen stays
 * open.
 */
package kz.valtavan.aparupassenger.passenger.calltaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.settings.SignedInUser;

/** The "to" address searched by text, as CallTaxiPresenter.openAddressTo opens the search. */
@RunWith(RobolectricTestRunner.class)
public class AddressListActivityTest {

    /**
     * arbitrary fills the "is_allow_arbitrary_address" extra; the first test passes false, the
     * second true.
     */
    private static AddressListActivity open(boolean arbitrary) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), AddressListActivity.class);
        intent.putExtra("parent", "addressToEditText");
        intent.putExtra("latitude", Ride.FROM_LAT);
        intent.putExtra("longitude", Ride.FROM_LNG);
        intent.putExtra("is_allow_arbitrary_address", arbitrary);
        return Robolectric.buildActivity(AddressListActivity.class, intent).setup().get();
    }

    @Test
    public void typedTextFindsTheAddressAndReturnsItsPoint() {
        SignedInUser.signIn("+77017000701", false);
        AddressListActivity search = open(false);
        ListView list = search.findViewById(R.id.addressListView);
        // More than one row means the first suggestions have loaded before the typed query
        // replaces them.
        StandIn.await("the first suggestions", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);

        ((EditText) search.findViewById(R.id.addressEditText)).setText("dost");
        // The query "dost" must narrow the list to exactly one row.
        StandIn.await("the search for dost", () -> list.getAdapter().getCount() == 1);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Dostyk Avenue 5", ((TextView) row.findViewById(R.id.mainTextView)).getText().toString());
        assertEquals("Almaty", ((TextView) row.findViewById(R.id.secondaryTextView)).getText().toString());

        // Clicking the row is what finishes the search with its result; no separate button is
        // pressed.
        list.performItemClick(row, 0, 0);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        assertEquals("Dostyk Avenue 5", result.getStringExtra("address"));
        // The returned point travels as doubles and is compared within 1e-6.
        assertEquals(43.2580, result.getDoubleExtra("latitude", 0), 1e-6);
        assertEquals(76.9560, result.getDoubleExtra("longitude", 0), 1e-6);
    }

    @Test
    public void aTooShortTypedAddressIsRefusedWithTheScreensMessage() {
        SignedInUser.signIn("+77017000702", false);
        AddressListActivity search = open(true);
        ((EditText) search.findViewById(R.id.addressEditText)).setText("ab");
        search.findViewById(R.id.selectButton).performClick();

        assertEquals(search.getString(R.string.enter_field_to), ShadowToast.getTextOfLatestToast());
        assertTrue(!search.isFinishing());
    }
}
