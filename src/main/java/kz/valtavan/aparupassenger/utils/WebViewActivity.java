/*
 * Shows one web page in a WebView carrying the user's session cookies, and exposes a JavaScript
 * bridge named MobileDevice through which the page triggers native actions. onCreate reads the
 * title, url and toolbar-colour extras, or a deep-link URI whose custom scheme is rewritten to
 * http. A deep link not marked for the in-app shell, or not on an app host, is handed to an
 * external app and the screen finishes. Otherwise it loads the session id, form cookie and user
 * agent from PreferenceStore and runs WebSetupTask, which resets cookies, configures settings and
 * clients and loads the url. The web client keeps app-host pages inside the view and sends tel:
 * links and foreign http links out, while CustomViewChromeClient drives the progress bar and
 * fullscreen video.
 */
package kz.valtavan.aparupassenger.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ClientCertRequest;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.common.ErrorReporter;
import app.common.LocaleWrapper;
import app.common.PreferenceStore;
import app.common.ServerUrls;
import app.common.SslWebViewClient;
import app.device.FeedHelper;

import kz.valtavan.aparupassenger.R;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class WebViewActivity extends AppCompatActivity {
    /**
     * Session id from PreferenceStore, trimmed in onCreate. It is set as a cookie only together
     * with the form cookie below.
     */
    private String token = null;
    private String cookie = null;
    private PreferenceStore session = null;
    /**
     * Set from the "url" extra or the rewritten deep link. The error handler and finishActivity
     * compare against it, so it keeps the first url even after in-page navigation.
     */
    private String url;
    private Context context;
    private ProgressBar progressBar = null;
    private WebView webView = null;
    /**
     * Replaced in onCreate by the stored user agent. The empty default would leave only the
     * appended suffix.
     */
    private String userAgent = "";

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // A link handed on to the browser closes the screen before its web view is set up.
        if (webView != null) inputManager.hideSoftInputFromWindow(webView.getWindowToken(), 0);
    }

    private void keepScreenOn() {
        // Both the driver role and the wake-lock preference must be on. The flag then keeps the
        // screen lit while this window is visible.
        if (session.isDriver() && session.isWakeLock()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static boolean isAppHost(String link) {
        // A link without a host, such as "tel:123", has a null host and is never treated as an app
        // link.
        String host = Uri.parse(link).getHost();
        if (host == null) {
            return false;
        }
        // Configured hosts that are null are skipped, so at most three values are compared.
        for (String known : new String[]{ServerUrls.getDefaultHost(), ServerUrls.getMirrorHost(), ServerUrls.getSecondaryHost()}) {
            if (known == null) {
                continue;
            }
            String knownHost = Uri.parse(known).getHost();
            // A configured value without a scheme, such as a bare host name, parses to a null
            // host, so the raw string is compared instead. Matching ignores case, so "API.Host"
            // equals "api.host".
            if (host.equalsIgnoreCase(knownHost != null ? knownHost : known)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Resources for this screen load through the context returned by LocaleWrapper.wrap.
        super.attachBaseContext(LocaleWrapper.wrap(base));
    }

    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);
        context = this;
        // Window features must be requested before setContentView; requesting them afterwards
        // throws AndroidRuntimeException.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.webview_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setProgressBarIndeterminateVisibility(true);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getString("title") != null) {
                toolbar.setTitle(extras.getString("title"));
            }
            if (extras.getString("url") != null) {
                url = extras.getString("url");
            }
            if (extras.getString("toolbarColor") != null) {
                // The colour extra is a decimal int string in ARGB form, so "-16777216"
                // (0xFF000000) gives opaque black. A non-numeric value throws
                // NumberFormatException.
                toolbar.setBackgroundColor(Integer.parseInt(extras.getString("toolbarColor")));
            }
        }

        if (url != null && url.contains("apr_mbl=true")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            finish();
        }
        // Non-null only when the screen was started from a URI.
        Uri shemeUri = getIntent().getData();
        if (shemeUri != null){
            try {
                url = shemeUri.toString().replace("valtavan.scheme", "http");
                if(!url.contains("valtavan_shell=true") || !isAppHost(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    finish();
                    return;
                }
            }
            catch (Exception ex){

            }
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable drawable = getResources().getDrawable(R.drawable.back_icon);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        // Must run before keepScreenOn, which reads session, and before the bridge methods that
        // use it.
        session = new PreferenceStore(this);
        token = session.getSessionId();
        cookie = session.getAtForm();
        userAgent = session.getUserAgent();
        keepScreenOn();
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        if (token != null) {
            token = token.trim();
        }
        if (cookie != null) {
            cookie = cookie.trim();
        }
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        // AsyncTask calls onPreExecute on the calling thread inside execute(), so all setup and
        // the first load start before onCreate returns.
        new WebSetupTask().execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks back through the page history first and leaves the screen only when
        // there is none.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves the same as the back key.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Together with saveState below, this keeps the web history across activity recreation.
        webView.restoreState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideKeyboard();
    }

    void sendDriverCoordinates(){
        if(session.getLatitude() != null && session.getLongitude() != null){
                // Example: a stored latitude "43.2" and longitude "76.9" run
                // setDriverCoord('43.2','76.9') in the page. Nothing runs unless both values are
                // stored.
                webView.evaluateJavascript("javascript:setDriverCoord('"+session.getLatitude()+"','"+session.getLongitude()+"')", null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public class JsBridge {
        Context context;

        JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void RefreshFeed() {
            // Clears the stored minibus feed, then rebinds the driver feed after a 3000 ms delay.
            session.setNewMinibusFeeds(null);
            final android.os.Handler handler = new android.os.Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FeedHelper.bindDriverFeedWithFlag(true);
                }
            }, 3000);

        }

        @JavascriptInterface
        public void getData(String mess) {
            // Null or empty strings leave the stored value untouched.
            if (mess != null && !mess.isEmpty()) {
                session.setCvv(mess);
            }
        }

        @JavascriptInterface
        public void finishActivity() {


            // The check uses the screen's first url, so a screen opened on the manage-cards page
            // restarts itself on the manage-cards url and closes this copy. Any other screen
            // returns RESULT_OK with type "finish" to its caller.
            if(url.contains("/Cashless/ViewManageCards")){
                    Intent addCard = new Intent(WebViewActivity.this, WebViewActivity.class);
                    addCard.putExtra("title", getResources().getString(R.string.платежная_карта));
                    addCard.putExtra("url", new ServerUrls().getViewManageCardsUrl());
                    startActivity(addCard);
                    finish();
            }
            else {
                Intent result = new Intent();
                result.putExtra("type", "finish");
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        }

        @JavascriptInterface
        public void updateDriverStatus(){
            // A local broadcast reaches only receivers registered in this process for the
            // "DRIVER_FRAGMENT" action.
            Intent intent = new Intent("DRIVER_FRAGMENT");
            intent.putExtra("type", "update_driver_status");
            LocalBroadcastManager.getInstance(WebViewActivity.this.context).sendBroadcast(intent);
        }

        @JavascriptInterface
        public void ReservationPassengerRouteTaxi(){
            FeedHelper feedHelper = new FeedHelper();
            // Reloads the current orders before this screen closes.
            feedHelper.loadActualOrders(true);
            finish();
        }

        @JavascriptInterface
        public void CreatePassengerRouteTaxi(String jData){
            // An empty or null jData is ignored and the screen stays open. Otherwise the string
            // goes unchanged to the main screen as interCityData.
            if(jData != null && !jData.isEmpty()){
                Intent intent = new Intent("MAIN_ACTIVITY");
                intent.putExtra("type", "interCityOrder");
                intent.putExtra("interCityData", jData);
                LocalBroadcastManager.getInstance(WebViewActivity.this).sendBroadcast(intent);
                finish();
            }

        }

        @JavascriptInterface
        public void CreateRouteTaxi(){
            Intent intent = new Intent("CREATE_INTERCITY_ROUTE_ACTION");
            LocalBroadcastManager.getInstance(WebViewActivity.this).sendBroadcast(intent);
            finish();
        }



        @JavascriptInterface
        public void notifyForFeedUpdate(String data) {
             // data is ignored, and unlike RefreshFeed the feed is rebound immediately without
             // clearing the stored copy.
             FeedHelper.bindDriverFeedWithFlag(true);

        }

        @JavascriptInterface
        public void openApp(String packageName) {
            // Null when no installed app has that package name with a launcher entry.
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                startActivity(launchIntent);//null pointer check in case package name was not found
            } else {
                try {
                    // Opens the store app's page for the package. If no app handles market: URIs,
                    // the store's web page is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        }

        @JavascriptInterface
        public void shareBuitInSharer(String url){
            // Null or empty links are ignored.
            if(url != null && !url.equals("")){
                Intent intent = ShareIntents.Companion.createShareIntent(url, WebViewActivity.this.context.getString(R.string.message_from_valtavan));
                startActivity(intent);
            }
        }

    }

    private class WebSetupTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Cookie manager that the setup below clears before adding new cookies.
         */
        CookieManager cookieManager;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CookieSyncManager.createInstance(webView.getContext());
            cookieManager = CookieManager.getInstance();
            // Both session and persistent cookies are cleared, so a previous user's session does
            // not carry over to this screen.
            cookieManager.removeSessionCookie();
            super.onPreExecute();

            webView.setWebChromeClient(new CustomViewChromeClient());

            CookieManager instance = CookieManager.getInstance();
            instance.removeAllCookie();
            instance.setAcceptCookie(true);
            // Before sign-in and after logout there is no session, and so no cookies to hand on.
            if (token != null && cookie != null) {
                // Each of the three configured hosts receives both stored strings as-is, so they
                // must already be in cookie "name=value" form.
                instance.setCookie(ServerUrls.getDefaultHost(), token);
                instance.setCookie(ServerUrls.getDefaultHost(), cookie);
                instance.setCookie(ServerUrls.getMirrorHost(), token);
                instance.setCookie(ServerUrls.getMirrorHost(), cookie);
                instance.setCookie(ServerUrls.getSecondaryHost(), token);
                instance.setCookie(ServerUrls.getSecondaryHost(), cookie);
            }
            CookieSyncManager.getInstance().sync();
            CookieSyncManager.getInstance().sync();


            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setBuiltInZoomControls(true);
            // The stored agent gets a fixed suffix, so the default "" yields just " ValtavanShell"
            // with a leading space.
            settings.setUserAgentString(userAgent + " ValtavanShell");
            settings.setSupportMultipleWindows(true);
            settings.setDomStorageEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAllowContentAccess(true);

            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            // Remote debugging of page content is enabled only in debuggable builds.
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            // The bridge gets the application context, but the methods that start screens or
            // finish call them on this activity.
            webView.addJavascriptInterface(new JsBridge(getApplication()), "MobileDevice");
            webView.setWebViewClient(new SslWebViewClient(context) {
                @Override
                public void onPageFinished(WebView view, String url) {
                    Log.d("WebView", "WebView");
                    // Pages whose url contains "CityLimits" receive the driver coordinates once
                    // loading finishes. Opening the achievements page clears the stored
                    // new-achievement value.
                    if(url.contains("CityLimits")){
                        sendDriverCoordinates();
                    }
                    if (url.contains("/App/MyAchievements")){
                        session.setNewAchievement(null);
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Only a failure of the screen's own first url swaps in the bundled error page
                    // and switches server. Failures of other urls are ignored here.
                    if (!WebViewActivity.this.url.equals(failingUrl)) {
                        return;
                    }
                    view.stopLoading();
                    view.loadUrl("file:///android_asset/error.html");
                    ServerUrls.switchServer();
                }

                @SuppressLint("NewApi")
                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    String url = request.getUrl().toString();
                    // Error responses for favicon.ico are not passed to the base client's handler.
                    if (!url.contains("favicon.ico")) {
                        super.onReceivedHttpError(view, request, errorResponse);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // tel: links open the dialer with the number filled in and are not loaded in
                    // the view.
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                    else if(url.contains("apr_mbl=true") || (url.startsWith("http") && !isAppHost(url))){
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            return true;
                    }
                     else if (url.startsWith("http:") || url.startsWith( "https:" ) && url.contains("valtavan_shell=true")) {
                        // Every url that reaches here is loaded in this view. Returning true means
                        // the WebView never navigates by itself.
                        view.loadUrl(url);
                    } else {
                        view.loadUrl(url);
                    }
                    return true;
                }

                @SuppressLint("NewApi")
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                }


                @SuppressLint("NewApi")
                @Override
                public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                    super.onReceivedClientCertRequest(view, request);
                }
            });
            try {
                webView.loadUrl(url);
            } catch (Exception ex) {
                ErrorReporter.reportError(ex);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
        }

    }

    private class CustomViewChromeClient extends WebChromeClient {

        /**
         * Non-null only while a page element such as a video is shown fullscreen.
         */
        private View customView;
        private WebChromeClient.CustomViewCallback customViewCallback;
        private int originalOrientation;
        private int originalUiVisibility;

        @Override
        public Bitmap getDefaultVideoPoster() {
            // Without a fullscreen view the WebView's default poster is used; during fullscreen it
            // is the launcher icon.
            if (customView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher);
        }

        @Override
        public void onHideCustomView() {
            ((FrameLayout) getWindow().getDecorView()).removeView(this.customView);
            this.customView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.originalUiVisibility);
            setRequestedOrientation(this.originalOrientation);
            this.customViewCallback.onCustomViewHidden();
            this.customViewCallback = null;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // The bar hides once a page reports 100 percent.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onShowCustomView(View paramView, WebChromeClient.CustomViewCallback paramCustomViewCallback) {
            // A second request while fullscreen is up closes the current view instead of stacking
            // another.
            if (this.customView != null) {
                onHideCustomView();
                return;
            }
            this.customView = paramView;
            // The current UI flags and orientation are saved before they change so that
            // onHideCustomView can restore them.
            this.originalUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            this.originalOrientation = getRequestedOrientation();
            this.customViewCallback = paramCustomViewCallback;
            ((FrameLayout) getWindow().getDecorView()).addView(this.customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Immersive flags hide the status and navigation bars while the overlay covers the
            // decor view.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Multiple windows are enabled in the settings, but the default implementation returns
            // false, so no new window is opened.
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);

        }
    }
}
