package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;
import kz.valtavan.aparupassenger.slidingmenu.MainActivityTest;
import kz.valtavan.aparupassenger.utils.WebViewActivityTest;

/** The server's popup page over a passenger's main screen (url_popup of OnlineOrderEnter). */
@RunWith(RobolectricTestRunner.class)
public class WebViewDialogTest {

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * WebView found, or null if the tree holds none.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theWelcomePopupShowsOverTheMainScreenAndClosesFromThePage() {
        MainActivity main = MainActivityTest.signedIn("7017008001", false);
        // The dialog opens only after the main screen has run for a while, so the main looper runs
        // until the latest dialog is a WebViewDialog.
        StandIn.await("the popup", () -> ShadowDialog.getLatestDialog() instanceof WebViewDialog);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());

        // The shadow exposes the last loaded URL, the WebViewClient and the JavaScript interfaces
        // that the dialog installed.
        ShadowWebView page = shadowOf(find(popup.getWindow().getDecorView()));
        String url = page.getLastLoadedUrl();
        assertEquals(StandIn.server().baseUrl() + "/Page/Popup?id=welcome", url);
        String prefsId = new PreferenceStore(main).getAccountId();
        // The page is fetched again for the same URL; it must name the account id stored in
        // preferences, which ties the popup to the signed-in account.
        assertTrue(WebViewActivityTest.page(url, null).contains("Your account number is " + prefsId));

        // a link to another site opens in the browser, away from the bridge
        page.getWebViewClient().shouldOverrideUrlLoading(find(popup.getWindow().getDecorView()), "https://elsewhere.example/offer");
        // getNextStartedActivity returns the intent the host started for the link; its data is the
        // outside URL itself.
        assertEquals("https://elsewhere.example/offer", shadowOf(main).getNextStartedActivity().getDataString());

        // the page's Close button calls MobileDevice.finishActivity()
        ((WebViewDialog.WebJsBridge) page.getJavascriptInterface("MobileDevice")).finishActivity();
        assertFalse(popup.isShowing());
    }
}
