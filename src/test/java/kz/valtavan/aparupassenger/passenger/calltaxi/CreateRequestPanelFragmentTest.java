package kz.valtavan.aparupassenger.passenger.calltaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.resources.ResourceIds;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.settings.SignedInUser;
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;
import server.IntercityDesk;
import server.PassengerRoutes;

/**
 * The passenger books a seat on a minibus route that a driver created (Almaty to
 * Astana), from the order screen's Minibus tariff: the request panel, its dates panel with the
 * drivers' trips, the booking.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CreateRequestPanelFragmentTest {

    /** A driver's route from Almaty to Astana tomorrow at the time; returns the driver's cookies. */
    private static String route(String driverPhone, String time, int seats) {
        String driver = IntercityDesk.account(driverPhone);
        String created = IntercityDesk.post(driver, "/App/RouteTaxiCreate", "from_localityid=1&to_localityid=2&count_seats=" + seats
                + "&lat_meet_place=43.27&lng_meet_place=76.95&meet_place=Sayakhat+bus+station&receive_parcels=false&datestart_trip="
                + IntercityDesk.day(1) + "+" + time);
        assertTrue(created, created.contains("SUCCESS"));
        return driver;
    }

    /** The passenger orders the Minibus tariff from Abay Avenue 10 to Baiterek Tower: the request panel opens. */
    private static DialogFragment requestPanel(ActivityController<MainActivity> screen) {
        MainActivity main = screen.get();
        View root = main.getSupportFragmentManager().findFragmentByTag(CallTaxiFragment.class.getName()).getView();
        Ride.feedService();
        TextView from = root.findViewById(R.id.addressMainTextView);
        StandIn.await("the pick-up address", () -> "Abay Avenue 10".equals(from.getText().toString()));
        Ride.pickAddress(screen, R.id.addressToLayout, "baiterek", "Baiterek Tower");
        // the order form asks the tariffs of the pick-up place (a new tariff list) and the route's price
        RecyclerView tariffs = root.findViewById(R.id.tariffsListView);
        RecyclerView.Adapter<?> before = tariffs.getAdapter();
        Ride.tapOrder(root);
        StandIn.await("the tariffs of the order form", () -> tariffs.getAdapter() != before && tariffs.getAdapter().getItemCount() == 6
                && root.findViewById(R.id.progressBarPrice).getVisibility() != View.VISIBLE);
        // the list is not laid out yet here: scrolling fills it up to its last tariffs
        tariffs.scrollBy(2000, 0);
        StandIn.await("the Minibus tariff", () -> tariffs.findViewHolderForAdapterPosition(4) != null);
        tariffs.findViewHolderForAdapterPosition(4).itemView.performClick();
        StandIn.await("the Minibus price", () -> "Order Minibus".equals(((TextView) root.findViewById(R.id.callButtonText)).getText().toString()));
        // the payment method first (as in the taxi order test); then the trip is checked and the panel opens
        Ride.paymentChoiceThenOrder(root);
        StandIn.await("the request panel", () -> main.getSupportFragmentManager().findFragmentByTag("CreateRequestPanelFragment") != null
                && ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("CreateRequestPanelFragment")).getDialog() != null);
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("CreateRequestPanelFragment");
    }

    /** Opens the dates panel from the request panel and taps tomorrow's trip at the time. */
    private static Dialog pickTrip(MainActivity main, Dialog request, String time) {
        if (main.getSupportFragmentManager().findFragmentByTag("PassengerDatesPanelFragment") == null) {
            request.findViewById(R.id.nearFutureTextView).performClick();
        }
        StandIn.await("the dates panel", () -> main.getSupportFragmentManager().findFragmentByTag("PassengerDatesPanelFragment") != null
                && ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("PassengerDatesPanelFragment")).getDialog() != null);
        Dialog panel = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("PassengerDatesPanelFragment")).getDialog();
        StandIn.await("tomorrow's trips", () -> StandIn.find(panel.getWindow().getDecorView(), R.id.dayTitleItemTextView, "Tomorrow") != null
                && StandIn.find((View) StandIn.find(panel.getWindow().getDecorView(), R.id.dayTitleItemTextView, "Tomorrow").getParent(), R.id.timeItemTextView, time) != null);
        View cell = StandIn.find((View) StandIn.find(panel.getWindow().getDecorView(), R.id.dayTitleItemTextView, "Tomorrow").getParent(), R.id.timeItemTextView, time);
        while (!(cell.getParent() instanceof RecyclerView)) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        return panel;
    }

    /** A seat booked from the request panel lands on the driver's route; the order screen follows it. */
    @Test
    public void aSeatIsBookedOnADriversMinibusRoute() {
        String driver = route("+77015550401", "16:00", 4);
        String passenger = "+77015550402";
        ActivityController<MainActivity> screen = Ride.orderScreen(passenger);
        MainActivity main = screen.get();
        Dialog request = requestPanel(screen).getDialog();
        TextView book = request.findViewById(R.id.createRequestButton);
        assertEquals(main.getString(R.string.select_date_time), book.getText().toString());

        Dialog dates = pickTrip(main, request, "16:00");
        StandIn.await("the trip checked", () -> ((TextView) dates.findViewById(ResourceIds.messageButtonSelect)).getText().toString().contains("0 of 4 seats booked"));
        dates.findViewById(ResourceIds.selectTimeButton).performClick();
        StandIn.await("the trip chosen", () -> "Tomorrow 16:00".equals(((TextView) request.findViewById(R.id.nearFutureTextView)).getText().toString()));
        assertEquals("Book 1 seat", book.getText().toString());
        // one seat Almaty - Astana (972 km at 15 ₸ a km)
        assertEquals("14 600 ₸", ((TextView) request.findViewById(R.id.toPayValue)).getText().toString().replace('\u00a0', ' '));

        book.performClick();
        StandIn.await("the booking", () -> PassengerRoutes.lastOrder(StandIn.server(), passenger) != 0);
        int orderId = PassengerRoutes.lastOrder(StandIn.server(), passenger);
        // the route's driver has the passenger's order, one seat of the route is taken
        assertEquals("3", PassengerRoutes.status(StandIn.server(), orderId));
        String routes = IntercityDesk.post(driver, "/App/FeedRouteTaxiOrders", "history=false&date=");
        assertTrue(routes, routes.contains("\"count_seats_occupied\":1") && routes.contains("\"taxiorderid\":" + orderId));
        StandIn.await("the panel closed", () -> main.getSupportFragmentManager().findFragmentByTag("CreateRequestPanelFragment") == null);
        // the order screen follows the booking: the trip, its departure and the seats taken
        View root = main.getSupportFragmentManager().findFragmentByTag(CallTaxiFragment.class.getName()).getView();
        StandIn.await("the booking shown", () -> SignedInUser.shown(root).contains("Tomorrow 16:00"));
        assertTrue(SignedInUser.shown(root), SignedInUser.shown(root).contains("Abay Avenue 10 \u2192 Baiterek Tower")
                && SignedInUser.shown(root).contains("1 of 4 seats booked, meeting at Sayakhat bus station"));
    }

    /** The dates panel lists the drivers' trips; a full one is refused with the panel's alert, another goes back to the request panel. */
    @Test
    public void aFullTripIsRefusedAndAnotherChosen() {
        route("+77015550411", "18:00", 1);
        IntercityDesk.book("+77015550412", 1, 2, IntercityDesk.day(1) + " 18:00", 1, "Almaty, Tole Bi 1");
        route("+77015550413", "20:00", 6);
        ActivityController<MainActivity> screen = Ride.orderScreen("+77015550414");
        MainActivity main = screen.get();
        Dialog request = requestPanel(screen).getDialog();
        request.findViewById(R.id.createRequestButton).performClick();

        // the full trip: the panel's own alert with the server's reason
        Dialog dates = pickTrip(main, request, "18:00");
        StandIn.await("the refusal", () -> ShadowDialog.getLatestDialog() != dates && ShadowDialog.getLatestDialog() != request
                && ShadowDialog.getLatestDialog().findViewById(R.id.textView) != null);
        assertEquals("No seats left: the trip of Tomorrow 18:00 has 0 free seats.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();

        pickTrip(main, request, "20:00");
        StandIn.await("the trip checked", () -> ((TextView) dates.findViewById(ResourceIds.messageButtonSelect)).getText().toString().contains("0 of 6 seats booked"));
        dates.findViewById(ResourceIds.selectTimeButton).performClick();
        StandIn.await("the trip chosen", () -> "Tomorrow 20:00".equals(((TextView) request.findViewById(R.id.nearFutureTextView)).getText().toString()));
        assertEquals("Book 1 seat", ((TextView) request.findViewById(R.id.createRequestButton)).getText().toString());
    }
}
