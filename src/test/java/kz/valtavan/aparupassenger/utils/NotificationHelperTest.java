/*
 * Checks the notification helper against Robolectric's notification manager. It covers the
 * channels the helper creates and the suggested-order notification that a feed-service poll
 * brings. It also checks that the new-orders notification appears only for a signed-in driver with
 * push notifications switched on. Before each test Notifications.fresh clears the helper singleton
 * so it is rebuilt in the current Application, and after each test the feed services DriverFeed
 * started are stopped. A tap is checked by sending the notification's content intent and reading
 * the last intent it carried.
 */
package kz.valtavan.aparupassenger.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.CompoundButton;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.valtavan.aparupassenger.NotificationSuggestOrderActivityJa;
import kz.valtavan.aparupassenger.NotificationSuggestOrderActivityJaTest;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.driver.DriverFeed;
import kz.valtavan.aparupassenger.driver.SignedInDriver;
import kz.valtavan.aparupassenger.settings.profile.NotificationsAndSoundActivity;
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;
import server.FeedRoutes;

/**
 * The app's notifications: the helper registers its channels under their names and sounds
 * (dropping the old ones), and each notification opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
    /**
     * JUnit makes a new instance for each test, so this field always holds that test's
     * Application.
     */
    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() {
        // Without this, getInstance would return the helper bound to an earlier test's
        // Application, and channels and notifications would go to that one's manager.
        Notifications.fresh();
    }

    @Test
    public void channelsAreRegisteredWithTheirNamesAndSounds() {
        // The returned helper is not kept: making the instance is what registers the channels read
        // below.
        NotificationHelper.Companion.getInstance();
        NotificationManager manager = Notifications.manager();

        assertEquals(app.getString(R.string.all_notification_chanell_name),
                manager.getNotificationChannel("all_notifications_channel_id").getName().toString());
        assertEquals(app.getString(R.string.new_order_chanell_name),
                manager.getNotificationChannel("new_order_notification_channel_id").getName().toString());
        // A channel sound is an android.resource URI made of the package name and then the raw
        // resource id.
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.route_taxi,
                manager.getNotificationChannel("route_notifications_channel_id").getSound().toString());
        // the new-order sound is named by its number: it must be a sound of the app
        int newOrderSound = Integer.parseInt(manager.getNotificationChannel("new_order_notification_channel_id").getSound().getLastPathSegment());
        // The last path segment is a resource id, so its type name being raw proves the new-order
        // sound is one of the app's raw resources.
        assertEquals("raw", app.getResources().getResourceTypeName(newOrderSound));
        assertEquals(NotificationManager.IMPORTANCE_HIGH,
                manager.getNotificationChannel("auction_life_time_finish_channel_id").getImportance());
        // These older channel ids must be gone, which checks that the helper deletes them while
        // registering the current ones.
        assertNull(manager.getNotificationChannel("new_order_channel_id"));
        assertNull(manager.getNotificationChannel("route_notifications_channel"));
    }

    @After
    public void stopTheFeedService() {
        // Stops the service that startRequestedFeedService launched, so its polling does not carry
        // into the next test.
        DriverFeed.stopFeedServices();
    }

    @Test
    public void theSuggestedOrderNotificationOpensTheOffer() {
        int orderId = NotificationSuggestOrderActivityJaTest.order("+77015557811");
        DriverFeed.signIn("+77015557810");
        DriverFeed.startRequestedFeedService();
        NotificationHelper helper = NotificationHelper.Companion.getInstance();

        // the server offers the order to the driver; a poll of the feed service brings it (the clock moves on as
        // on a phone: a poll sent before the offer reached the server is followed by the next one, 4 s later)
        FeedRoutes.offerTo(StandIn.server(), orderId, "+77015557810", 30);
        // awaitPolls moves the clock on poll by poll until the notification exists under the
        // helper's suggest id.
        DriverFeed.awaitPolls("the offer's notification", 1, () -> shadowOf(Notifications.manager()).getNotification(helper.getSuggestNotificationId()) != null);

        Notification shown = Notifications.shown(helper.getSuggestNotificationId());
        assertEquals("An order for you", Notifications.title(shown));
        // The offer goes to its own channel, passenger_suggest_order, not to any of those checked
        // in the channel test.
        assertEquals("passenger_suggest_order", shown.getChannelId());
        Intent target = Notifications.tap(shown);
        assertEquals(NotificationSuggestOrderActivityJa.class.getName(), target.getComponent().getClassName());
    }

    @Test
    public void newOrdersAreAnnouncedOnlyToASignedInDriverWhoWantsThem() {
        NotificationHelper helper = NotificationHelper.Companion.getInstance();

        // With no driver signed in the call posts nothing.
        helper.showNewOrdersNotification();
        assertNull(shadowOf(Notifications.manager()).getNotification(helper.getNewOrdersNotificationId()));

        // the driver switches the new-order notifications off, then on again, in the profile's notification settings
        SignedInDriver driver = SignedInDriver.signIn("+77015557801");
        // The notification settings are opened through their row on the profile screen, as a
        // driver would reach them.
        Activity settings = driver.openFromProfile(R.id.notificationsAndSoundLayout, NotificationsAndSoundActivity.class);
        CompoundButton pushes = settings.findViewById(R.id.pushNotificationsSwitch);
        // This first click switches the push notifications off, so the next call still posts
        // nothing.
        pushes.performClick();
        helper.showNewOrdersNotification();
        assertNull(shadowOf(Notifications.manager()).getNotification(helper.getNewOrdersNotificationId()));

        // The second click switches them back on; only now does the call post the notification.
        pushes.performClick();
        helper.showNewOrdersNotification();
        Notification shown = Notifications.shown(helper.getNewOrdersNotificationId());
        assertEquals(app.getString(R.string.menu1), Notifications.title(shown));
        assertEquals(app.getString(R.string.new_orders_in_feed), Notifications.text(shown));
        Intent target = Notifications.tap(shown);
        assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());
        // Comparing with equals on the literal keeps the check from throwing when the intent has
        // no action.
        assertTrue("NEW_ORDERS".equals(target.getAction()));
    }
}
