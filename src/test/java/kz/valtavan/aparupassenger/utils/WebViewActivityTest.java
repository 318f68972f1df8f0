package kz.valtavan.aparupassenger.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.StartTest;
import kz.valtavan.aparupassenger.oath.OATHActivity;
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;
import kz.valtavan.aparupassenger.slidingmenu.MainActivityTest;

/**
 * The in-app web page (deep links, JS bridge), and the drawer's pages it shows: payment
 * cards, discounts. The WebView does not load pages here, so the test loads the page the app
 * points it at, with the cookies the app gave the WebView, as the WebView would.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /** The page at this URL as the app's WebView gets it: with the cookies the app put into CookieManager. */
    public static String page(String url, String form) {
        return StandIn.read(StandIn.request(CookieManager.getInstance().getCookie(url), url, "application/x-www-form-urlencoded", form));
    }

    static WebViewActivity open(Intent intent) {
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    static ShadowWebView webView(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView));
    }

    @Test
    public void paymentCardsFromThePassengerDrawer() {
        MainActivity main = MainActivityTest.signedIn("7017004401", false);
        MainActivityTest.tapItem(main, 5);
        WebViewActivity cards = open(shadowOf(main).getNextStartedActivity());
        String url = webView(cards).getLastLoadedUrl();
        assertEquals(StandIn.server().baseUrl() + "/Cashless/ViewManageCards", url);
        assertTrue(page(url, null).contains("You have no cards yet."));

        assertTrue(page(url, "action=add&card_number=4111+1111+1111+1111").contains("added."));
        assertTrue(page(url, null).contains("1111"));
        // the page hands the card's security code over; it is not written to the app's settings
        ((WebViewActivity.JsBridge) webView(cards).getJavascriptInterface("MobileDevice")).getData("123");
        assertFalse(cards.getSharedPreferences("AndroidHivePref", android.content.Context.MODE_PRIVATE).getAll().containsValue("123"));

        // the page's Done button calls MobileDevice.finishActivity(): the cards page opens afresh
        ((WebViewActivity.JsBridge) webView(cards).getJavascriptInterface("MobileDevice")).finishActivity();
        assertTrue(cards.isFinishing());
        Intent again = shadowOf(cards).getNextStartedActivity();
        assertEquals(url, again.getStringExtra("url"));
    }

    @Test
    public void discountsOfTheDriversCityFromTheDrawer() {
        MainActivity main = MainActivityTest.signedIn("7017004601", true);
        MainActivityTest.tapItem(main, 7);
        WebViewActivity discounts = open(shadowOf(main).getNextStartedActivity());
        String url = webView(discounts).getLastLoadedUrl();
        assertEquals(StandIn.server().baseUrl() + "/DiscountPromo/DriverView", url);
        String shown = page(url, null);
        assertTrue(shown, shown.contains("For drivers in Almaty"));
        assertTrue(shown.contains("Lower commission for the first 50 orders"));
    }

    @Test
    public void theAgreementOpensFromTheLoginBeforeSignInInKazakhAndRussian() {
        Activity login = StartTest.launch();
        String[] pages = {"/Legal/Agreement_kk", "/Legal/Agreement"};
        int[] buttons = {R.id.kazakhLanguageButton, R.id.russianLanguageButton};
        for (int i = 0; i < 2; i++) {
            // the language dialog the first launch shows, then the one the language label opens
            ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
            login = Robolectric.buildActivity(OATHActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
            login.findViewById(R.id.userAgreementTextView2).performClick();
            String url = webView(open(shadowOf(login).getNextStartedActivity())).getLastLoadedUrl();
            assertEquals(StandIn.server().baseUrl() + pages[i], url);
            String shown = page(url, null);
            assertTrue(shown.contains("It is not a carrier itself."));
            assertEquals(i == 0, shown.contains("Kazakh edition"));
            login.findViewById(R.id.choose_language_layout).performClick();
        }
    }

    @Test
    public void deepLinksOpenInTheAppOnlyWhenMarkedForIt() {
        kz.valtavan.aparupassenger.oath.OATHActivityTest.signInFromTheLauncher("7017007901");
        String host = Uri.parse(StandIn.server().baseUrl()).getEncodedAuthority();
        Intent inApp = new Intent(Intent.ACTION_VIEW, Uri.parse("valtavan.scheme://" + host + "/Legal/Agreement?valtavan_shell=true"));
        // the manifest hands the app's own links to this screen
        android.content.pm.ResolveInfo handler = ApplicationProvider.getApplicationContext().getPackageManager().resolveActivity(inApp, 0);
        assertEquals(WebViewActivity.class.getName(), handler.activityInfo.name);
        WebViewActivity agreement = open(inApp.setClassName(ApplicationProvider.getApplicationContext(), handler.activityInfo.name));
        String url = webView(agreement).getLastLoadedUrl();
        assertEquals(StandIn.server().baseUrl() + "/Legal/Agreement?valtavan_shell=true", url);
        String shown = page(url, null);
        assertTrue(shown.contains("User agreement"));
        assertTrue(shown.contains("You accepted these terms when account"));

        // a page link to a phone number dials it
        webView(agreement).getWebViewClient().shouldOverrideUrlLoading((WebView) agreement.findViewById(R.id.webView), "tel:+77010000000");
        assertEquals(Intent.ACTION_DIAL, shadowOf(agreement).getNextStartedActivity().getAction());
        // a page link to another site opens in the browser, away from the bridge
        webView(agreement).getWebViewClient().shouldOverrideUrlLoading((WebView) agreement.findViewById(R.id.webView), "https://elsewhere.example/offer");
        assertEquals("https://elsewhere.example/offer", shadowOf(agreement).getNextStartedActivity().getDataString());
        // the page closes itself through the JS bridge and reports it
        ((WebViewActivity.JsBridge) webView(agreement).getJavascriptInterface("MobileDevice")).finishActivity();
        assertTrue(agreement.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(agreement).getResultCode());
        assertEquals("finish", shadowOf(agreement).getResultIntent().getStringExtra("type"));

        Intent outside = new Intent(Intent.ACTION_VIEW, Uri.parse("valtavan.scheme://" + host + "/Legal/Agreement"))
                .setClassName(ApplicationProvider.getApplicationContext(), WebViewActivity.class.getName());
        WebViewActivity handedOn = open(outside);
        Intent browser = shadowOf(handedOn).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(StandIn.server().baseUrl() + "/Legal/Agreement", browser.getDataString());
        assertTrue(handedOn.isFinishing());

        // a link marked for the app but to another site goes to the browser too, away from the bridge and the cookies
        WebViewActivity foreign = Robolectric.buildActivity(WebViewActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("valtavan.scheme://elsewhere.example/page?valtavan_shell=true"))
                .setClassName(ApplicationProvider.getApplicationContext(), WebViewActivity.class.getName())).setup().pause().stop().destroy().get();
        assertEquals("http://elsewhere.example/page?valtavan_shell=true", shadowOf(foreign).getNextStartedActivity().getDataString());
        assertTrue(foreign.isFinishing());
    }
}
