package kz.valtavan.aparupassenger.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.common.PreferenceStore;
import kz.valtavan.aparupassenger.NotificationSuggestOrderActivityJa;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;
import kz.valtavan.aparupassenger.slidingmenu.MainActivityTest;

/**
 * The app's notifications: the helper registers its channels under their names and sounds
 * (dropping the old ones), and each notification opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() {
        Notifications.fresh();
    }

    @Test
    public void channelsAreRegisteredWithTheirNamesAndSounds() {
        NotificationHelper.Companion.getInstance();
        NotificationManager manager = Notifications.manager();

        assertEquals(app.getString(R.string.all_notification_chanell_name),
                manager.getNotificationChannel("all_notifications_channel_id").getName().toString());
        assertEquals(app.getString(R.string.new_order_chanell_name),
                manager.getNotificationChannel("new_order_notification_channel_id").getName().toString());
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.route_taxi,
                manager.getNotificationChannel("route_notifications_channel_id").getSound().toString());
        // the new-order sound is named by its number: it must be a sound of the app
        int newOrderSound = Integer.parseInt(manager.getNotificationChannel("new_order_notification_channel_id").getSound().getLastPathSegment());
        assertEquals("raw", app.getResources().getResourceTypeName(newOrderSound));
        assertEquals(NotificationManager.IMPORTANCE_HIGH,
                manager.getNotificationChannel("auction_life_time_finish_channel_id").getImportance());
        assertNull(manager.getNotificationChannel("new_order_channel_id"));
        assertNull(manager.getNotificationChannel("route_notifications_channel"));
    }

    @Test
    public void theSuggestedOrderNotificationOpensTheOffer() {
        PreferenceStore prefs = new PreferenceStore(app);
        prefs.setSuggestedOrderData("{\"timeout_length\":20,\"sound\":\"\",\"taxiorderid\":4401,\"details\":\"Abay 10\",\"id\":7,\"message\":\"An order 900 m away\"}");
        NotificationHelper helper = NotificationHelper.Companion.getInstance();

        helper.showSuggestNotification();

        Notification shown = Notifications.shown(helper.getSuggestNotificationId());
        assertEquals("An order 900 m away", Notifications.title(shown));
        assertEquals("passenger_decline_order", shown.getChannelId());
        Intent target = Notifications.tap(shown);
        assertEquals(NotificationSuggestOrderActivityJa.class.getName(), target.getComponent().getClassName());
    }

    @Test
    public void newOrdersAreAnnouncedOnlyToASignedInDriverWhoWantsThem() {
        PreferenceStore prefs = new PreferenceStore(app);
        NotificationHelper helper = NotificationHelper.Companion.getInstance();

        helper.showNewOrdersNotification();
        assertNull(shadowOf(Notifications.manager()).getNotification(helper.getNewOrdersNotificationId()));

        MainActivityTest.signedIn("7015557801", true);
        prefs.setDriverNotificationFlag(false);
        helper.showNewOrdersNotification();
        assertNull(shadowOf(Notifications.manager()).getNotification(helper.getNewOrdersNotificationId()));

        prefs.setDriverNotificationFlag(true);
        helper.showNewOrdersNotification();
        Notification shown = Notifications.shown(helper.getNewOrdersNotificationId());
        assertEquals(app.getString(R.string.menu1), Notifications.title(shown));
        assertEquals(app.getString(R.string.new_orders_in_feed), Notifications.text(shown));
        Intent target = Notifications.tap(shown);
        assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());
        assertTrue("NEW_ORDERS".equals(target.getAction()));
    }
}
