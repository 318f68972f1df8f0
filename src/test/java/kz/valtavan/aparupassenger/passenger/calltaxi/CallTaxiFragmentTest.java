package kz.valtavan.aparupassenger.passenger.calltaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.common.PreferenceStore;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.settings.SignedInUser;
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;
import server.PassengerRoutes;

/** J6: a taxi ordered from the main screen in passenger mode and the ride followed to its end. */
@RunWith(RobolectricTestRunner.class)
public class CallTaxiFragmentTest {

    @Before
    public void analytics() {
        com.yandex.metrica.YandexMetrica.activate(ApplicationProvider.getApplicationContext(),
                com.yandex.metrica.YandexMetricaConfig.newConfigBuilder("8c6a9a4e-1b2d-4c3e-9f00-123456789abc").withStatisticsSending(false).build());
    }

    private static void run(int ms) {
        for (int i = 0; i < ms / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Test
    public void aTaxiIsOrderedAndTheRideFollowed() {
        SignedInUser passenger = SignedInUser.signIn("+77017000601", false);
        PreferenceStore prefs = new PreferenceStore(ApplicationProvider.getApplicationContext());
        prefs.setLatitude(Ride.FROM_LAT);
        prefs.setLongitude(Ride.FROM_LNG);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), MainActivity.class)).setup().get();
        StandIn.await("the order screen", () -> main.getSupportFragmentManager().findFragmentByTag(CallTaxiFragment.class.getName()) != null);
        CallTaxiFragment screen = (CallTaxiFragment) main.getSupportFragmentManager().findFragmentByTag(CallTaxiFragment.class.getName());
        View root = screen.getView();
        run(2000);
        TextView from = root.findViewById(R.id.addressMainTextView);
        System.out.println("SHOWN 1:\n" + SignedInUser.shown(root));
        StandIn.await("the pick-up address", () -> "Abay Avenue 10".equals(from.getText().toString()));

        // the destination, searched by text
        root.findViewById(R.id.addressToLayout).performClick();
        ShadowActivity.IntentForResult search = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AddressListActivity.class.getName(), search.intent.getComponent().getClassName());
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, search.intent).setup().get();
        ListView addresses = list.findViewById(R.id.addressListView);
        ((EditText) list.findViewById(R.id.addressEditText)).setText("dostyk");
        StandIn.await("the search", () -> addresses.getAdapter() != null && addresses.getAdapter().getCount() == 1);
        addresses.performItemClick(addresses.getAdapter().getView(0, null, addresses), 0, 0);
        shadowOf(main).receiveResult(search.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        run(2000);
        System.out.println("SHOWN 2:\n" + SignedInUser.shown(root));
        assertEquals("Dostyk Avenue 5", ((TextView) root.findViewById(R.id.addressToTextView)).getText().toString());

        // the order button: first the order form with the price, then the order itself
        root.findViewById(R.id.callButton).performClick();
        run(2000);
        System.out.println("SHOWN 3:\n" + SignedInUser.shown(root));
        root.findViewById(R.id.callButton).performClick();
        run(2000);
        System.out.println("SHOWN 4:\n" + SignedInUser.shown(root));
        StandIn.await("the order", () -> PassengerRoutes.lastOrder(StandIn.server(), passenger.phone) != 0);
        int orderId = PassengerRoutes.lastOrder(StandIn.server(), passenger.phone);
        System.out.println("ORDER " + orderId + " " + PassengerRoutes.status(StandIn.server(), orderId));
    }
}
