/*
 * Shows the user's results page from the server in a WebView, carrying over the stored session
 * cookie and form token. onCreate sets up the toolbar, reads the session, shows a non-cancelable
 * loading dialog and starts LoadPageTask. The task clears session cookies, waits a second on a
 * worker thread, then installs the cookies, configures the WebView and loads a URL built from the
 * pending new achievement. When a page finishes, the WebView client hides the dialog and clears
 * the pending achievement and its notification. Each resume first checks for an active network.
 */
package kz.valtavan.aparupassenger.utils;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

import app.common.ErrorReporter;
import app.common.LocaleWrapper;
import app.common.PreferenceStore;
import app.common.ServerUrls;
import app.common.SslWebViewClient;

public class AchievementsActivity extends AppCompatActivity {
    private WebView webView;
    private PreferenceStore session = null;
    /**
     * Trimmed session id read from PreferenceStore; onPostExecute sets it as a cookie for
     * ServerUrls.baseUrl.
     */
    private String sessionCookie = null;
    private String sessionToken = null;
    private String userAgent = "";
    private ProgressDialog progressDialog;
    private NotificationHelper notificationHelper =  NotificationHelper.Companion.getInstance();

    /**
     * Keeps the display on only when the stored user is a driver and the wake-lock preference is
     * set; otherwise the window flags are left unchanged.
     */
    private void keepScreenOnIfNeeded() {
        if (this.session.isDriver() && this.session.isWakeLock()){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.achievements_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.my_results));
        Drawable backIcon = getResources().getDrawable(R.drawable.back_icon);
        backIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backIcon);
        toolbar.setTitleTextColor(Color.WHITE);
        // Session values are read here because keepScreenOnIfNeeded below dereferences session.
        session = new PreferenceStore(this);
        sessionCookie = session.getSessionId();
        sessionToken = session.getAtForm();
        userAgent = session.getUserAgent();
        // Trimming strips whitespace around the stored values before they become cookie strings;
        // null values stay null and are passed on as they are.
        if (sessionCookie != null)
            sessionCookie = sessionCookie.trim();
        keepScreenOnIfNeeded();
        if (sessionToken != null)
            sessionToken = sessionToken.trim();
        webView = findViewById(R.id.wv);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(ValtavanApplication.getContext().getString(R.string.loading___));
        progressDialog.setCancelable(false);
        // A failure to show the dialog is reported and does not stop the page load started below.
        try {
            progressDialog.show();
        }catch (Exception e){
            ErrorReporter.reportError(e);
        }
        new LoadPageTask().execute();
    }

    @Override
    public void onDestroy() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }catch (Exception e){
            ErrorReporter.reportError(e);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Runs before super.onResume on every return to the screen, including the first, right
        // after onCreate.
        checkInternetConnection();
        super.onResume();
    }

    /**
     * Looks only at the active network: if there is none, or it is neither connected nor
     * connecting, it opens GPSandInternetWindowActivity with type "internet". The intent is
     * started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is added.
     */
    public void checkInternetConnection() {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting())
            haveConnectedMobile = true;
        if (!haveConnectedWifi && !haveConnectedMobile) {
            Intent i = new Intent(ValtavanApplication.getContext(), GPSandInternetWindowActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("type", "internet");
            bundle.putBoolean("isInternet", true);
            i.putExtras(bundle);
            ValtavanApplication.getContext().startActivity(i);
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker; the
     * cookieManager field is set in the first and used in the last.
     */
    private class LoadPageTask extends AsyncTask<Void, Void, Boolean> {

        CookieManager cookieManager;

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Holds the worker for one second, so the cookie setup and page load in onPostExecute
            // start about a second after onCreate.
            SystemClock.sleep(1000);
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Both values are set for the same base URL after onPreExecute removed session
            // cookies, so the page request carries the stored session.
            cookieManager.setCookie(ServerUrls.baseUrl, sessionCookie);
            cookieManager.setCookie(ServerUrls.baseUrl, sessionToken);

            // sync all CookieManager
            CookieSyncManager.getInstance().sync();

            WebSettings webSettings = webView.getSettings();

            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setUserAgentString(userAgent + " ExampleShell");

            webView.setWebViewClient(new SslWebViewClient(AchievementsActivity.this) {

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Runs on every finished page, including links followed inside the WebView.
                    // The load call below has already read the pending achievement to build its
                    // URL before this clears it.
                    session.setNewAchievement(null);
                    notificationHelper.cancelNotification(notificationHelper.getAchievementNotificationId());
                    if (progressDialog.isShowing()&&progressDialog!=null)
                        progressDialog.dismiss();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon){
                    try {
                        progressDialog.show();
                    }catch (Exception e){
                        ErrorReporter.reportError(e);
                    }
                    super.onPageStarted(view, url, favicon);
                }
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    view.stopLoading();
                    view.loadUrl("file:///android_asset/error.html");
                    ServerUrls.switchServer();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // URLs with the apr_mbl=true marker go to an ACTION_VIEW intent; all others
                    // are loaded in this WebView. Returning true in both cases means the WebView
                    // never navigates on its own.
                    if (url.contains("apr_mbl=true")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }

                    view.loadUrl(url);
                    return true;
                }

                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                    // Redirect to deprecated method, so you can use it in all SDK versions

                    if (req.isForMainFrame()) {
                        // Only main-frame failures reach the legacy handler, so a failed image or
                        // script does not replace the page with error.html.
                        onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                    }
                }

                @Override
                public void onReceivedHttpError (
                        WebView view,
                        WebResourceRequest request,
                        WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                }
            });

            try {
                // The pending achievement may be null. Any exception while building or loading the
                // URL is reported together with that value.
                webView.loadUrl(new ServerUrls().getMyAchievementsUrl(session.getNewAchievement()));
            }
             catch (Exception e){
                ErrorReporter.reportError(e, session.getNewAchievement());
            }
        }

        @Override
        protected void onPreExecute() {
            /* setup cookie manager */
            CookieSyncManager.createInstance(webView.getContext());
            // removeSessionCookie drops cookies without an expiry before onPostExecute sets the
            // current ones.
            cookieManager = CookieManager.getInstance();
            cookieManager.removeSessionCookie();

            super.onPreExecute();
        }

    }
}
