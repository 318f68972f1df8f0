package kz.valtavan.aparupassenger.quanetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.common.PreferenceStore;
import app.data.EventAction;
import app.data.QuanetroData;
import app.quanetro.SydaZoFragment;
import app.sydazo.QuanetroEventViewModel;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.driver.DriverFeed;
import kz.valtavan.aparupassenger.model.FeedModel;

/**
 * J70: during an order the driver is offered another open order. Nothing in the tree shows
 * SydaZoFragment, and the ride's QuanetroViewModel measures an offer by the offline road graph of
 * the city (GraphHopperHolder), which the tests have not; so the test shows the panel on the order
 * screen with an open order of the feed the feed service stored from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SydaZoFragmentTest {

    @After
    public void stopTheFeedService() {
        DriverFeed.stopFeedServices();
    }

    @Test
    public void theDriverIsOfferedAnOpenOrderAndAcceptsIt() {
        AppCompatActivity screen = (AppCompatActivity) DriverInfoOrderSecondActivityTest.takeOrder("+77015550153",
                DriverInfoOrderSecondActivityTest.order("+77015550253"));
        int next = DriverFeed.passengerOrder("+77015550254", "Airport terminal 2", 43.3480, 77.0380, "Medeu", 43.1570, 77.0590, 3000, false);
        PreferenceStore prefs = new PreferenceStore(ApplicationProvider.getApplicationContext());
        StandIn.await("the feed service stores the open order", () -> {
            DriverFeed.passSeconds(4);
            return prefs.getNewFeeds() != null && prefs.getNewFeeds().contains("Airport terminal 2");
        });
        FeedModel open = null;
        for (FeedModel m : new Gson().<List<FeedModel>>fromJson(prefs.getNewFeeds(), new TypeToken<List<FeedModel>>() {}.getType())) {
            open = m.getTaxiorderid() == next ? m : open;
        }

        Bundle args = new Bundle();
        args.putString("offerFeedOrder", new Gson().toJson(new QuanetroData.OfferFeedOrder(open, 480)));
        SydaZoFragment panel = new SydaZoFragment();
        panel.setArguments(args);
        panel.show(screen.getSupportFragmentManager(), "sydazo");
        StandIn.await("the offer is shown", () -> panel.getView() != null
                && "Airport terminal 2".equals(((TextView) panel.getView().findViewById(R.id.adressFromTextViewOOP)).getText().toString()));
        View shown = panel.getView();
        assertEquals("Medeu", ((TextView) shown.findViewById(R.id.adressToTextViewOOP)).getText().toString());
        assertTrue(((TextView) shown.findViewById(R.id.fromPointTextView)).getText().toString().contains("480"));

        shown.findViewById(R.id.acceptButtonOOP).performClick();
        QuanetroEventViewModel events = new ViewModelProvider(screen).get(QuanetroEventViewModel.class);
        StandIn.await("the order screen hears the accept", () -> events.getEvents().getValue() != null
                && EventAction.ON_CLICK_ACCEPT_OFFER_ORDER.getValue().equals(events.getEvents().getValue().getState()));
        assertEquals(next, events.getEvents().getValue().getArguments().getInt("taxiorderid"));
    }
}
