/*
 * Tests the support chat opened from the support hub. A question is posted, support's answer
 * arrives as a push notification, the chat page loads with the session cookie, and the
 * notification clears once the page finishes. A load error switches to the bundled error page, and
 * the send button opens the message screen.
 */
package kz.valtavan.aparupassenger.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.common.PreferenceStore;
import app.common.ServerUrls;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.services.PushMessageServiceTest;
import kz.valtavan.aparupassenger.utils.Notifications;

/** The support chat from the support hub: the page with the session, the answer's notification cleared once read, the error page. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Test
    public void showsTheConversationAndClearsTheAnswersNotification() throws Exception {
        SignedInUser user = SignedInUser.signIn("+77015131401", false);
        // Gives the support conversation a user message to show on the page.
        user.post("/App/UserCallback", "text=Where+is+my+driver%3F");
        PreferenceStore prefs = new PreferenceStore(ApplicationProvider.getApplicationContext());
        // support's answer comes as a push message and shows its notification
        Notifications.fresh();
        PushMessageServiceTest.push("type", "callBack", "title", "Support", "text", "We got your message", "value", "1");
        // Confirms the answer is showing under id 310 before the chat is opened.
        Notifications.shown(310);
        // The support hub is the drawer item at position 9.
        TechSupportActivity hub = SignedInUser.fromDrawer(user.main, 9, TechSupportActivity.class);
        ChatActivity chat = SignedInUser.open(hub, R.id.messageLl, ChatActivity.class);

        WebView web = chat.findViewById(R.id.wv);
        StandIn.await("the chat page", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(new ServerUrls().getSupportViewUrl(), shadowOf(web).getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie(ServerUrls.baseUrl);
        // The WebView must carry the app's session cookie for the server base URL, or the page
        // would not be the user's own.
        assertTrue(cookies, cookies.contains(prefs.getSessionId()));
        String page = user.get("/App/SupportView");
        // The page holds the user's question and the answer text ending with the pushed value "1".
        assertTrue(page, page.contains("Where is my driver?") && page.contains("We got your message no. 1"));

        // Robolectric loads no real page, so the finish callback is invoked by hand; that is when
        // the chat clears the answer's notification.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(Notifications.manager()).getAllNotifications().isEmpty());

        // the page fails to load: the chat shows the app's own error page
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", new ServerUrls().getSupportViewUrl());
        assertEquals("file:///android_asset/error.html", shadowOf(web).getLastLoadedUrl());
        // Opening the asset throws if error.html is not bundled, so this proves the error page
        // exists.
        chat.getAssets().open("error.html").close();

        chat.findViewById(R.id.send_message).performClick();
        assertEquals(SendTechSupportMessageActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }
}
