package kz.valtavan.aparupassenger.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.core.app.ApplicationProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import app.common.PreferenceStore;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.model.RecordNameModel;
import kz.valtavan.aparupassenger.passenger.calltaxi.Ride;
import kz.valtavan.aparupassenger.settings.SignedInUser;

/**
 * The passenger's order-status polling, started as the main screen starts it, following the order
 * (made on another phone) that the main screen recovers at the sign-in: a driver's offer arrives,
 * the chosen driver, the end.
 */
@RunWith(RobolectricTestRunner.class)
public class PassengerFeedServiceTest {

    @Test
    public void offersTheChosenDriverAndTheEndOfTheRideReachTheStoredOrder() {
        Ride ride = Ride.ordered("+77017001101", "+77017001102", 950);
        ServiceController<PassengerFeedService> service = Ride.feedService();
        SignedInUser.signIn(ride.passenger.phone, false);
        Context app = ApplicationProvider.getApplicationContext();
        PreferenceStore prefs = new PreferenceStore(app);

        List<String> told = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent.getStringExtra("type"));
            }
        }, new IntentFilter("CALL_TAXI_FRAGMENT"));

        Intent started;
        do {
            started = shadowOf((Application) app).getNextStartedService();
            assertNotNull("the passenger feed is started", started);
        } while (started.getComponent() == null || !PassengerFeedService.class.getName().equals(started.getComponent().getClassName()));
        service.startCommand(0, 1);
        try {
            // the order is stored once the main screen's request for the actual orders is answered
            StandIn.await("the order's details", () -> prefs.getActiveOrder() != null && prefs.getActiveOrder().getStatusId() == 1
                    && prefs.getActiveOrder().getOrderCreatedText() != null);
            // each change below reaches the stored order with a poll of the service's timer (every
            // five seconds of real time, which the app's clock does not move)
            // the offer's countdown bar on the screen runs on its frames: they are held to the
            // clock while the offer is out
            StandIn.holdFrames(true);
            ride.bid();
            StandIn.await("the driver's offer", () -> prefs.getActiveOrder().getDrivers() != null
                    && prefs.getActiveOrder().getDrivers().size() == 1);
            RecordNameModel offer = prefs.getActiveOrder().getDrivers().get(0);
            assertEquals(950.0, offer.getFee(), 0.001);
            assertEquals(Integer.valueOf(ride.auctionId), offer.getAuctionid());
            assertEquals("Driver " + ride.driver.accountId, offer.getLabel());
            StandIn.await("the offer told to the screen", () -> told.contains("driversListView"));

            ride.accepted();
            StandIn.holdFrames(false);
            StandIn.await("the chosen driver", () -> prefs.getActiveOrder().getStatusId() == 3);
            assertEquals("Driver " + ride.driver.accountId, prefs.getActiveOrder().getDriver().getName());

            ride.finished();
            StandIn.await("the end of the ride", () -> prefs.getActiveOrder().getStatusId() == 7);
            assertNotNull(prefs.getActiveOrder().getTaksometr());
            assertEquals(950.0, prefs.getActiveOrder().getTaksometr().getPriceFull(), 0.001);
        } finally {
            service.destroy();
        }
    }
}
