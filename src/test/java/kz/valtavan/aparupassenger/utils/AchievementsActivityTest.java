/*
 * Follows a new achievement from push to page. A signed-in driver registers a car, then a
 * "newAchievement" push arrives. The profile's "my results" opens WebViewActivity with the
 * achievements URL built from the push's value. Tapping the achievement notification opens
 * AchievementsActivity, whose WebView loads the same URL with the session cookie set; the page,
 * fetched again through the driver's session, lists the achievement as new. Finishing the page
 * load clears the stored new-achievement mark.
 */
package kz.valtavan.aparupassenger.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.common.PreferenceStore;
import app.common.ServerUrls;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.services.PushMessageServiceTest;
import kz.valtavan.aparupassenger.settings.SignedInUser;
import kz.valtavan.aparupassenger.settings.profile.ProfileActivity2;

/**
 * My achievements: a new one comes as a push message; "my results" in the profile opens its page,
 * and AchievementsActivity, opened from the message's notification, loads it with the session and
 * clears the new-achievement mark.
 */
@RunWith(RobolectricTestRunner.class)
public class AchievementsActivityTest {

    @Test
    public void thePageShowsTheAchievementsAndTheNewMarkIsCleared() {
        SignedInUser driver = SignedInUser.signIn("+77015131101", true);
        // The driver registers a car before the push; the page checked at the end is expected to
        // list "Own transport" as new.
        driver.post("/App/AutoCreate", "loc=1&autotypeid=1&autoclassid=1&autobrand=Kia&automodel=Rio&year=2020&statenumber=111ACH02&color=Red&capacity=4");
        PreferenceStore prefs = new PreferenceStore(ApplicationProvider.getApplicationContext());
        Notifications.fresh();
        // The push arguments are key/value pairs; "first-car" is the value that both achievement
        // URLs are built from.
        PushMessageServiceTest.push("type", "newAchievement", "text", "Own transport", "value", "first-car");

        ProfileActivity2 profile = driver.profile();
        profile.findViewById(R.id.myResultsLayout).performClick();
        Intent results = shadowOf(profile).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), results.getComponent().getClassName());
        assertEquals(new ServerUrls().getMyAchievementsUrl("first-car"), results.getStringExtra("url"));

        // The notification is found by the achievement notification id and tapped, and the intent
        // it fires opens the screen.
        Intent opened = Notifications.tap(Notifications.shown(NotificationHelper.Companion.getInstance().getAchievementNotificationId()));
        AchievementsActivity screen = Robolectric.buildActivity(AchievementsActivity.class, opened).setup().get();
        WebView web = screen.findViewById(R.id.wv);
        StandIn.await("the page", () -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(new ServerUrls().getMyAchievementsUrl("first-car"), url);
        String cookies = CookieManager.getInstance().getCookie(ServerUrls.baseUrl);
        // The session id must be in the cookies for the server's base URL, so the page loads as
        // the signed-in driver.
        assertTrue(cookies, cookies.contains(prefs.getSessionId()));
        // The path from "/App/" onward is fetched again with the driver's session to check what
        // the server serves.
        String page = driver.get(url.substring(url.indexOf("/App/")));
        assertTrue(page, page.contains("Own transport") && page.contains("(new)") && page.contains("Achievements: 1 of 5."));

        // The shadow WebView runs no page callbacks itself, so the test calls the screen's
        // WebViewClient directly; that call is what clears the mark.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertNull(prefs.getNewAchievement());
    }
}
