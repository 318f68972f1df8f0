/*
 * Tests picking an address by moving the map. The search screen's on-map button starts
 * AddressMapActivity for a result, and the map first shows the start point's address. A synthetic
 * drag then moves the centre, and a new address is looked up. The OK button returns the shown text
 * together with the centre's coordinates; drag supplies the touch sequence that moves the map.
 */
package kz.valtavan.aparupassenger.passenger.calltaxi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.settings.SignedInUser;

/** An address picked on the map, opened from the address search's "on map" button. */
@RunWith(RobolectricTestRunner.class)
public class AddressMapActivityTest {

    @Test
    public void theMapCentreIsLookedUpAndReturnedWithItsPoint() {
        SignedInUser.signIn("+77017000801", false);
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), AddressListActivity.class);
        intent.putExtra("parent", "addressToEditText");
        intent.putExtra("latitude", Ride.FROM_LAT);
        intent.putExtra("longitude", Ride.FROM_LNG);
        AddressListActivity search = Robolectric.buildActivity(AddressListActivity.class, intent).setup().get();
        search.findViewById(R.id.onMapButton).performClick();
        // The map is started for a result, so its Intent is taken from the for-result record and
        // not from the plain started activities.
        Intent mapIntent = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(AddressMapActivity.class.getName(), mapIntent.getComponent().getClassName());

        // visible() attaches the activity's window, so the map view is laid out and can take the
        // drag below.
        AddressMapActivity map = Robolectric.buildActivity(AddressMapActivity.class, mapIntent).setup().visible().get();
        TextView address = map.findViewById(R.id.addressMainTextView);
        StandIn.await("the address of the start point", () -> "Abay Avenue 10".equals(address.getText().toString()));

        // the user drags the map: the pin now stands on another point, which is looked up
        View mapView = map.findViewById(R.id.osmMap);
        // A 400-pixel drag straight down, with x held at 200.
        drag(mapView, 200, 300, 200, 700);
        // Advances the main looper by 200 ms, so work that the drag scheduled with a delay can run
        // before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        StandIn.await("the address of the new centre", () -> !"Abay Avenue 10".equals(address.getText().toString())
                && address.getText().length() > 0);
        String picked = address.getText().toString();

        map.findViewById(R.id.okFab).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        Intent result = shadowOf(map).getResultIntent();
        assertEquals(picked, result.getStringExtra("address"));
        double lat = result.getDoubleExtra("latitude", 0);
        // The picked text must equal the returned latitude and longitude with five decimals each,
        // joined by a comma and a space in Locale.ROOT, so the new centre is shown as its
        // coordinates.
        assertEquals(picked, String.format(java.util.Locale.ROOT, "%.5f, %.5f", lat, result.getDoubleExtra("longitude", 0)));
        // dragging the map down moves its centre north
        assertEquals(true, lat > Ride.FROM_LAT);
    }

    /**
     * Sends one down, five moves and one up. Move i puts the finger i/5 of the way along, so for
     * the call above y goes 380, 460, 540, 620, 700 in 10 ms steps, and the up comes at 60 ms.
     */
    static void drag(View view, float x1, float y1, float x2, float y2) {
        // One time base serves as the down time of every event, so all seven belong to one
        // gesture.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x2, y2, 0));
    }
}
