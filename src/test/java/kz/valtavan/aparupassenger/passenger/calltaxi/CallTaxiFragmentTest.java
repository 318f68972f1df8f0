package kz.valtavan.aparupassenger.passenger.calltaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.common.PreferenceStore;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.settings.SignedInUser;
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;
import server.PassengerRoutes;

/** A taxi ordered from the main screen in passenger mode and the ride followed to its end. */
@RunWith(RobolectricTestRunner.class)
public class CallTaxiFragmentTest {

    @Test
    public void aTaxiIsOrderedAndTheRideFollowed() {
        SignedInUser driver = SignedInUser.account("+77017000602");
        String passenger = "+77017000601";
        View root = orderScreen(passenger);
        android.app.Application app = ApplicationProvider.getApplicationContext();
        TextView from = root.findViewById(R.id.addressMainTextView);
        StandIn.await("the pick-up address", () -> "Abay Avenue 10".equals(from.getText().toString()));
        // what the pick-up asked (its place, its price) is answered: no answer of it lands in the order form
        StandIn.await("the pick-up's answers", StandIn::answered);

        // the destination, searched by text
        Ride.pickAddress(screen, R.id.addressToLayout, "dostyk", "Dostyk Avenue 5");
        assertEquals("Dostyk Avenue 5", ((TextView) root.findViewById(R.id.addressToTextView)).getText().toString());

        // the order card: first the order form with the price, then the payment method, then the order
        openOrderForm(root);
        // the fare the stand-in computed for the 2.1 km route of the Economy tariff: 500 + 100/km
        assertTrue(SignedInUser.shown(root), SignedInUser.shown(root).contains("710 ₸"));
        StandIn.await("the route on the map", () -> screen().isRouteShown());
        Ride.paymentChoiceThenOrder(root);
        StandIn.await("the order", () -> PassengerRoutes.lastOrder(StandIn.server(), passenger) != 0);
        StandIn.await("the search for a driver", () -> SignedInUser.shown(root).contains("looking for a driver"));
        mapSettles();
        int orderId = PassengerRoutes.lastOrder(StandIn.server(), passenger);
        assertEquals("-1", PassengerRoutes.status(StandIn.server(), orderId));

        // the passenger feed, started as the main screen starts it, brings a driver's offer with a poll
        // of its timer (every five seconds of real time)
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
            assertNotNull("the passenger feed is started", started);
        } while (started.getComponent() == null || !kz.valtavan.aparupassenger.services.PassengerFeedService.class.getName().equals(started.getComponent().getClassName()));
        feed.startCommand(0, 1);
        try {
            // the offer's countdown bar runs on the screen's frames: they are held to the clock
            // while the offer is out
            StandIn.holdFrames(true);
            driver.post("/App/FeedAcceptOrder", "id=" + orderId + "&fee=1200&latitude=43.25&longitude=76.94");
            androidx.recyclerview.widget.RecyclerView offers = root.findViewById(R.id.driversListView);
            StandIn.await("the offer shown", () -> offers.isShown() && offers.getAdapter().getItemCount() == 1
                    && offers.findViewHolderForAdapterPosition(0) != null);
            androidx.recyclerview.widget.RecyclerView.ViewHolder row = offers.findViewHolderForAdapterPosition(0);
            String offer = SignedInUser.shown(row.itemView);
            assertTrue(offer, offer.contains("1200 ₸") && offer.contains("Driver " + driver.accountId));
            row.itemView.findViewById(R.id.acceptButton).performClick();
            StandIn.holdFrames(false);
            StandIn.await("the driver on the way", () -> PassengerRoutes.status(StandIn.server(), orderId).startsWith("3"));
            // the driver's panel and the end of the ride come with the feed's next poll
            String plate = String.format(java.util.Locale.ROOT, "%03d ABC 02", driver.accountId % 1000);
            StandIn.await("the driver's panel", () -> root.findViewById(R.id.acceptedOrderLayout).isShown()
                    && SignedInUser.shown(root).contains(plate));
            assertTrue(SignedInUser.shown(root).contains("Driver " + driver.accountId));
            PassengerRoutes.finishRide(StandIn.server(), orderId);
            StandIn.await("the end of the ride", () -> root.findViewById(R.id.likeButton).isShown());
            root.findViewById(R.id.likeButton).performClick();
            StandIn.await("the score", () -> PassengerRoutes.status(StandIn.server(), orderId).equals("7 score 1"));
        } finally {
            feed.destroy();
        }
    }
    /**
     * A tariff that needs a description (Delivery: the recipient's phone) makes the order
     * button ask for it in the description dialog first; an empty answer is refused with the
     * dialog's own message, a phone sends the order with it.
     */
    @Test
    public void aDeliveryAsksForTheRecipientsPhoneFirst() {
        String passenger = "+77017001001";
        View dialog = deliverySheet(passenger);
        assertEquals("Who receives the parcel? Their phone:", ((TextView) dialog.findViewById(R.id.phoneDialogTitle)).getText().toString());
        EditText phone = dialog.findViewById(R.id.phoneDialogInput);
        phone.setText("");
        dialog.findViewById(R.id.phoneDialogOk).performClick();
        assertEquals(main.getString(R.string.fill_text_single), String.valueOf(phone.getError()));
        assertEquals(0, PassengerRoutes.lastOrder(StandIn.server(), passenger));

        phone.setText("77015550011");
        dialog.findViewById(R.id.phoneDialogOk).performClick();
        StandIn.await("the order", () -> PassengerRoutes.lastOrder(StandIn.server(), passenger) != 0);
        assertEquals("-1", PassengerRoutes.status(StandIn.server(), PassengerRoutes.lastOrder(StandIn.server(), passenger)));
        StandIn.await("the order's answers", StandIn::answered);
    }

    /** A turn of the device recreates the screen: the phone sheet, whose answer had nowhere to go, closes. */
    @Test
    public void theRecipientsPhoneSheetClosesWhenTheScreenIsRecreated() {
        deliverySheet("+77017001002");
        screen.recreate();
        StandIn.await("the recreated screen's answers", StandIn::answered);
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("bottomDiaolg"));
    }

    /** The passenger picks the Delivery tariff and orders: the sheet asking for the recipient's phone. */
    private View deliverySheet(String passenger) {
        View root = orderScreen(passenger);
        TextView from = root.findViewById(R.id.addressMainTextView);
        StandIn.await("the pick-up address", () -> "Abay Avenue 10".equals(from.getText().toString()));
        StandIn.await("the pick-up's answers", StandIn::answered);
        openOrderForm(root);

        androidx.recyclerview.widget.RecyclerView tariffs = root.findViewById(R.id.tariffsListView);
        tariffs.scrollToPosition(3);
        StandIn.await("the Delivery tariff", () -> tariffs.findViewHolderForAdapterPosition(3) != null);
        tariffs.findViewHolderForAdapterPosition(3).itemView.performClick();
        // the panel opens again (a 500 ms animation, its margin set 200 ms after) with the tariff's price
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500 + 200));
        StandIn.await("the Delivery tariff's price", () -> priceShown(root));
        // the order card: the payment method first (as in the taxi order test), then the description dialog
        Ride.paymentChoiceThenOrder(root);
        StandIn.await("the description dialog", () -> main.getSupportFragmentManager().findFragmentByTag("bottomDiaolg") != null);
        return ((androidx.fragment.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("bottomDiaolg")).getDialog().findViewById(R.id.phoneDialogOk).getRootView();
    }

    /**
     * The order card's first tap opens the order form: its panel grows (a 500 ms animation, at
     * whose end the route is asked), the place's tariffs are asked again (PlaceDetails answered)
     * and so is the form's price (CalcRate answered).
     */
    private void openOrderForm(View root) {
        androidx.recyclerview.widget.RecyclerView tariffs = root.findViewById(R.id.tariffsListView);
        androidx.recyclerview.widget.RecyclerView.Adapter<?> placeTariffs = tariffs.getAdapter();
        Ride.tapOrder(root);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        StandIn.await("the order form", () -> priceShown(root) && tariffs.getAdapter() != placeTariffs);
    }

    /**
     * The map settles on the searching order's pick-up: the app moves the camera there 0.5 s and
     * 1 s after showing the search, and zooms out 1.5 s after it.
     */
    private static void mapSettles() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /** The price shown, not loading: the price asked last has been answered. */
    private static boolean priceShown(View root) {
        return root.findViewById(R.id.progressBarPrice).getVisibility() == View.GONE;
    }

    private CallTaxiFragment screen() {
        return (CallTaxiFragment) main.getSupportFragmentManager().findFragmentByTag(CallTaxiFragment.class.getName());
    }

    /** The main screen that orderScreen opened, and its passenger feed service. */
    private ActivityController<MainActivity> screen;
    private MainActivity main;
    private org.robolectric.android.controller.ServiceController<kz.valtavan.aparupassenger.services.PassengerFeedService> feed;

    /** The passenger signs in; the main screen in passenger mode at the device's position, Abay Avenue 10, the passenger feed bound. */
    private View orderScreen(String passengerPhone) {
        feed = Ride.feedService();
        screen = Ride.orderScreen(passengerPhone);
        main = screen.get();
        return main.getSupportFragmentManager().findFragmentByTag(CallTaxiFragment.class.getName()).getView();
    }

    /** The searching order cancelled from the screen's menu; the stand-in has it cancelled, the screen orders anew. */
    @Test
    public void aSearchingOrderIsCancelledFromTheMenu() {
        String passenger = "+77017000611";
        View root = orderScreen(passenger);
        StandIn.await("the pick-up address", () -> "Abay Avenue 10".equals(((TextView) root.findViewById(R.id.addressMainTextView)).getText().toString()));
        StandIn.await("the pick-up's answers", StandIn::answered);
        // the order card: the order form, the payment method, the order
        openOrderForm(root);
        Ride.paymentChoiceThenOrder(root);
        StandIn.await("the order", () -> PassengerRoutes.lastOrder(StandIn.server(), passenger) != 0);
        int orderId = PassengerRoutes.lastOrder(StandIn.server(), passenger);
        StandIn.await("the search", () -> SignedInUser.shown(root).contains("looking for a driver"));
        mapSettles();
        root.findViewById(R.id.img_btn_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.urgentOk).performClick();
        StandIn.await("the reasons", () -> ShadowDialog.getLatestDialog().findViewById(R.id.listView) != null
                && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).getCount() == 3);
        assertEquals("8", PassengerRoutes.status(StandIn.server(), orderId));
        ListView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        reasons.performItemClick(reasons.getAdapter().getView(1, null, reasons), 1, 1);
        StandIn.await("the reason", () -> PassengerRoutes.cancelReason(StandIn.server(), orderId).equals("My plans changed"));
        assertTrue(root.findViewById(R.id.createOrderLayout).isShown() && !SignedInUser.shown(root).contains("looking for a driver"));
    }

    /** A pick-up chosen in the pick-up field shows there, and the tariffs of its place are listed. */
    @Test
    public void aPickUpChosenInThePickUpFieldShowsWithItsTariffs() {
        View root = orderScreen("+77017000641");
        TextView from = root.findViewById(R.id.addressFromTextView);
        StandIn.await("the pick-up address", () -> "Abay Avenue 10".equals(from.getText().toString()));
        StandIn.await("the pick-up's answers", StandIn::answered);
        Ride.pickAddress(screen, R.id.addressFromLayout, "tole bi", "Tole Bi Street 59");
        // the map flies to the pick (1 s), then its place is asked
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StandIn.await("the place's answers", StandIn::answered);
        assertTrue(from.isShown());
        assertEquals("Tole Bi Street 59", from.getText().toString());
        androidx.recyclerview.widget.RecyclerView tariffs = root.findViewById(R.id.tariffsListView);
        StandIn.await("the tariffs", () -> tariffs.findViewHolderForAdapterPosition(0) != null);
        assertTrue(SignedInUser.shown(tariffs), SignedInUser.shown(tariffs).contains("Economy"));
    }

    /** The screen opens at the device's position, which the app then keeps as the last one. */
    @Test
    public void theScreenOpensAtTheDevicesPosition() {
        View root = orderScreen("+77017000631");
        StandIn.await("the pick-up address", () -> "Abay Avenue 10".equals(((TextView) root.findViewById(R.id.addressMainTextView)).getText().toString()));
        CallTaxiFragment screen = (CallTaxiFragment) main.getSupportFragmentManager().findFragmentByTag(CallTaxiFragment.class.getName());
        assertEquals(Ride.FROM_LAT, screen.mapView.getMapCenterGeoPoint().getLatitude(), 1e-6);
        assertEquals(Ride.FROM_LNG, screen.mapView.getMapCenterGeoPoint().getLongitude(), 1e-6);
        PreferenceStore prefs = new PreferenceStore(ApplicationProvider.getApplicationContext());
        assertEquals(Ride.FROM_LAT, prefs.getLatitude(), 1e-6);
        assertEquals(Ride.FROM_LNG, prefs.getLongitude(), 1e-6);
    }

    /** An order under way that the app does not hold (made elsewhere, or the app's data gone) comes back at start (ActualOrders). */
    @Test
    public void anOrderUnderWayIsRecoveredAtStart() {
        Ride ride = Ride.ordered("+77017000621", "+77017000622", 900);
        View root = orderScreen(ride.passenger.phone);
        StandIn.await("the recovered search", () -> SignedInUser.shown(root).contains("Order " + ride.orderId + ": looking for a driver"));
    }
}
