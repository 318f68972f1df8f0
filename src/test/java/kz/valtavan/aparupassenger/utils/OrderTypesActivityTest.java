/*
 * Opens the order-types settings screen with Robolectric and checks that its list shows the taxi,
 * delivery and intercity labels. It then taps the delivery row and reads the default shared
 * preferences to confirm that delivery is stored off while taxi stays on.
 */
package kz.valtavan.aparupassenger.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.settings.SignedInUser;

/** The order-types preference screen (nothing opens it, so its own intent): a tap stores the switch. */
@RunWith(RobolectricTestRunner.class)
public class OrderTypesActivityTest {

    @Test
    public void tappingATypeSwitchesItOff() {
        // setup() runs the activity through create, start and resume, so its settings fragment is
        // attached before the lookup below.
        OrderTypesActivity screen = Robolectric.buildActivity(OrderTypesActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), OrderTypesActivity.class)).setup().get();
        OrderTypesActivity.SettingsFragment fragment = (OrderTypesActivity.SettingsFragment)
                screen.getSupportFragmentManager().findFragmentById(R.id.settings);
        RecyclerView list = fragment.getListView();
        // A RecyclerView creates its rows only during layout, so measuring and laying it out at
        // 1000 by 2000 pixels gives the test child rows to read and click; otherwise
        // getChildCount() would be 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        String shown = SignedInUser.shown(list);
        assertTrue(shown, shown.contains(screen.getString(R.string.order_type_taxi)) && shown.contains(screen.getString(R.string.order_type_delivery))
                && shown.contains(screen.getString(R.string.order_type_intercity)));

        // Every visible row whose text contains the delivery label is clicked. If two rows
        // matched, each click would toggle the switch again.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (SignedInUser.shown(list.getChildAt(i)).contains(screen.getString(R.string.order_type_delivery))) {
                list.getChildAt(i).performClick();
            }
        }
        // The default here is true, so this passes only if a false value was actually written
        // under "order_type_delivery".
        assertFalse(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("order_type_delivery", true));
        // The default here is false, so this passes only if the screen stored true for the taxi
        // type, which the test leaves untouched.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("order_type_taxi", false));
    }
}
