package kz.valtavan.aparupassenger.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.common.PreferenceStore;
import app.common.ServerUrls;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.approvementcheck.CheckApprovementWindowActivity;
import kz.valtavan.aparupassenger.autocheck.CheckAutoWindowActivity;
import kz.valtavan.aparupassenger.driver.DriverInfoOrderFirstActivity;
import kz.valtavan.aparupassenger.driver.SignedInDriver;
import kz.valtavan.aparupassenger.settings.ChatActivity;
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;
import kz.valtavan.aparupassenger.slidingmenu.MainActivityTest;
import kz.valtavan.aparupassenger.utils.AchievementsActivity;
import kz.valtavan.aparupassenger.utils.NotificationHelper;
import kz.valtavan.aparupassenger.utils.Notifications;
import kz.valtavan.aparupassenger.utils.WebViewActivity;
import kz.valtavan.aparupassenger.utils.WebViewActivityTest;
import server.WebPages;

/**
 * Push messages: the system hands a message to the service the manifest registers for
 * com.google.firebase.MESSAGING_EVENT (here the test plays the system); each kind shows its
 * notification, whose tap opens its screen, or stores what the app reads and opens its window.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageServiceTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() {
        Notifications.fresh();
        StandIn.server();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /** Delivers an intent as Firebase does: to the service the app registers for its messaging events. */
    private static void deliver(Intent intent) {
        Application app = ApplicationProvider.getApplicationContext();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        ResolveInfo found = app.getPackageManager().resolveService(event, 0);
        assertNotNull("a service is registered for the messaging events", found);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(found.serviceInfo.name);
            Robolectric.buildService(service, intent).create().startCommand(0, 1).destroy();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A push message with its data as key/value pairs, delivered to the app's push service. */
    public static void push(String... data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        intent.putExtra("from", "server");
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        deliver(intent);
    }

    @Test
    public void messagesShowTheirNotificationsAndOpenTheirScreens() {
        // a message about paying is shown only to a signed-in user
        push("type", "payOrder", "title", "Pay for the ride", "text", "The route trip is over: 1500");
        assertTrue(shadowOf(Notifications.manager()).getAllNotifications().isEmpty());
        SignedInDriver.signIn("+77015557503");
        NotificationHelper helper = NotificationHelper.Companion.getInstance();

        push("type", "newAchievement", "text", "You made 100 trips this month!", "value", "trips100");
        Notification achievement = Notifications.shown(helper.getAchievementNotificationId());
        assertEquals(app.getString(R.string.my_results), Notifications.title(achievement));
        assertEquals("You made 100 trips this month!", Notifications.text(achievement));
        Intent target = Notifications.tap(achievement);
        assertEquals(AchievementsActivity.class.getName(), target.getComponent().getClassName());
        Activity results = Robolectric.buildActivity(AchievementsActivity.class, target).setup().get();
        WebView page = results.findViewById(R.id.wv);
        StandIn.await("the results page", () -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals(ServerUrls.baseUrl + "/App/MyAchievements?type=trips100", shadowOf(page).getLastLoadedUrl());

        int news = WebPages.publish(StandIn.server(), "New tariffs", "<p>From Monday a city ride starts at 600.</p>");
        push("type", "web", "title", "New tariffs", "text", "Prices change on Monday", "value", String.valueOf(news));
        Notification web = Notifications.shown(309);
        assertEquals("New tariffs", Notifications.title(web));
        assertTrue("a tap clears it", (web.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        target = Notifications.tap(web);
        assertEquals(WebViewActivity.class.getName(), target.getComponent().getClassName());
        Activity details = Robolectric.buildActivity(WebViewActivity.class, target).setup().get();
        String url = shadowOf((WebView) details.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(ServerUrls.baseUrl + "/Page/Details/" + news, url);
        assertTrue(WebViewActivityTest.page(url, null).contains("From Monday a city ride starts at 600."));

        push("type", "callBack", "title", "Support", "text", "We have answered your question", "value", "5501");
        Notification answer = Notifications.shown(310);
        assertEquals("We have answered your question", Notifications.text(answer));
        target = Notifications.tap(answer);
        assertEquals(ChatActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("5501", target.getStringExtra("value"));

        push("type", "payOrder", "title", "Pay for the ride", "text", "The route trip is over: 1500");
        Notification pay = Notifications.shown(305);
        assertEquals("The route trip is over: 1500", Notifications.text(pay));
        assertEquals("route_notifications_channel_id", pay.getChannelId());
        assertEquals(MainActivity.class.getName(), Notifications.tap(pay).getComponent().getClassName());
    }

    @Test
    public void aRouteOrderShowsItsWayAndOpensTheOrder() {
        JsonObject order = new JsonObject();
        order.addProperty("taxiorderid", 5101);
        order.addProperty("range", 0.7);
        order.addProperty("wp_str", "[{\"str\":\"Abay 10\",\"lat\":43.24,\"lng\":76.91},{\"str\":\"Dostyk 5\",\"lat\":43.23,\"lng\":76.95}]");

        push("type", "route", "value", order.toString());

        Notification shown = Notifications.shown(NotificationHelper.Companion.getInstance().getRouteNotificationId());
        assertEquals("Distance to the order: 700 m", Notifications.title(shown));
        assertEquals("Abay 10\u2192Dostyk 5", Notifications.text(shown));
        Intent target = Notifications.tap(shown);
        assertEquals(DriverInfoOrderFirstActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("push", target.getStringExtra("from"));
        assertEquals(5101, JsonParser.parseString(target.getStringExtra("driverFeed")).getAsJsonObject().get("taxiorderid").getAsInt());
    }

    @Test
    public void aCarCheckOpensItsWindowOverTheMainScreen() {
        ActivityController<MainActivity> main = MainActivityTest.started("7015557501", true);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the main screen opened on its own
        }

        push("type", "checkAuto", "value", "{\"id\":91,\"txt\":\"Inspection: photograph your car within 30 minutes.\",\"minute\":30,\"viewed\":false}");
        StandIn.await("the check window", () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && CheckAutoWindowActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertTrue(new PreferenceStore(app).getCheckAuto().contains("\"id\":91"));
        main.pause().stop().destroy();
    }

    @Test
    public void aPhotoCheckOpensItsWindow() {
        SignedInDriver driver = SignedInDriver.signIn("+77015557502");
        int check = SignedInDriver.office().requestPhotoCheck(driver.phone, "Take a photo of yourself with your licence.", 2);

        push("type", "checkApprovement", "value", "{\"id\":" + check + ",\"txt\":\"Take a photo of yourself with your licence.\",\"photo_count\":2,\"minute\":30,\"count_snoozes\":2}");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(CheckApprovementWindowActivity.class.getName(), opened.getComponent().getClassName());
        Activity window = Robolectric.buildActivity(CheckApprovementWindowActivity.class, opened).setup().get();
        assertEquals("Take a photo of yourself with your licence.",
                ((TextView) window.findViewById(R.id.textTextView)).getText().toString());
        assertEquals(check, new PreferenceStore(app).getCheckApprovement().getId().intValue());
    }

    @Test
    public void aNewTokenIsKeptForTheSignIn() {
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-7501"));
        assertEquals("fcm-token-7501", new PreferenceStore(app).getFirebaseTokenId());
    }
}
