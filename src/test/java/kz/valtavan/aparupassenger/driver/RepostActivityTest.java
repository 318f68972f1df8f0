/*
 * Checks the share-for-reward flow from RepostActivity, which is opened by its own intent for a
 * signed-in user. shareOnTwitter() clicks the Twitter button, checks the intent's type and URL,
 * and builds RepostSocialActivity from it. It then waits for the WebView to load the share URL and
 * hands the client the completion page, after which the screen reports the share and finishes. The
 * same flow runs twice: the first share adds 100 bonus, and the second is reported as already
 * done.
 */
package kz.valtavan.aparupassenger.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.settings.SignedInUser;

/**
 * Share to a social network for a reward: RepostActivity (nothing opens it, so its own intent)
 * opens the network's share page; its completion page reports the share and the reward comes once.
 */
@RunWith(RobolectricTestRunner.class)
public class RepostActivityTest {

    /**
     * onPageFinished is called straight on the WebView's client with the completion URL, as if the
     * network had shown it; the activity is awaited to finish after reporting.
     */
    private static RepostSocialActivity shareOnTwitter(RepostActivity repost) {
        repost.findViewById(R.id.tw).performClick();
        Intent next = shadowOf(repost).getNextStartedActivity();
        assertEquals("tw", next.getStringExtra("type"));
        assertTrue(next.getStringExtra("url").startsWith("https://twitter.com/share?url=http://taxi-service.example/app"));
        RepostSocialActivity social = Robolectric.buildActivity(RepostSocialActivity.class, next).setup().get();
        WebView web = social.findViewById(R.id.wv);
        // The URL loads after setup, so it is awaited before being compared with the intent's
        // "url".
        StandIn.await("the share page", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(next.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        // the network's page after the user posted
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://twitter.com/intent/tweet/complete?url=http://taxi-service.example/app");
        StandIn.await("the share reported", social::isFinishing);
        return social;
    }

    @Test
    public void theFirstShareOnANetworkIsRewardedOnce() {
        SignedInUser.signIn("+77015131201", true);
        RepostActivity repost = Robolectric.buildActivity(RepostActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), RepostActivity.class)).setup().get();

        RepostSocialActivity first = shareOnTwitter(repost);
        // A reward of 100 with a total of 100 means the user had no bonus before.
        assertEquals("Thank you for sharing on Twitter! 100 bonus added; you have 100.", ShadowToast.getTextOfLatestToast());
        // The social screen's result intent names the network under "social".
        assertEquals("tw", shadowOf(first).getResultIntent().getStringExtra("social"));

        // A second share on the same network runs the same flow but gets the "already shared"
        // message instead of a reward.
        shareOnTwitter(repost);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You have already shared the app on Twitter."));
    }
}
