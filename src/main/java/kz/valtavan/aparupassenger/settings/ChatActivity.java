/*
 * Shows the support chat as a web page inside a WebView, logged in with the session and token
 * cookies saved in preferences. onCreate shows a progress dialog, reads the cookies and user agent
 * and binds views; each onResume checks connectivity, starts WebPageLoadTask and registers a local
 * receiver, which onPause unregisters. WebPageLoadTask clears old session cookies, waits a second
 * off the main thread, then sets the saved cookies, configures the WebView and loads the support
 * URL. When the page finishes, the unread message count, the app's notifications and the launcher
 * badge are cleared, and a local "CHAT_ACTIVITY" broadcast of type "updateMessage" repeats the
 * load.
 */
package kz.valtavan.aparupassenger.settings;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;

import app.device.ApiClient;

import java.lang.reflect.Type;
import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.MenuFromServerModel;
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;
import kz.valtavan.aparupassenger.utils.GPSandInternetWindowActivity;

import app.common.SslWebViewClient;
import app.common.LocaleWrapper;
import app.common.PreferenceStore;
import app.common.ServerUrls;
import app.common.ErrorReporter;
import com.google.gson.reflect.TypeToken;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import me.leolin.shortcutbadger.ShortcutBadger;

public class ChatActivity extends AppCompatActivity implements
        View.OnClickListener {
    private ProgressDialog progressDialog = null;
    private WebView webView;
    /**
     * Cookie strings read in loadSession and set for ServerUrls.baseUrl before every page load.
     */
    private String sessionCookie = null;
    private String tokenCookie = null;
    /**
     * Saved user agent; the WebView sends it with an extra suffix appended.
     */
    private String userAgent = "";
    private Gson gson = new Gson();
    private TextView sendMessageView;
    /**
     * Instance used for the support page URL, while the server base URL is read statically from
     * ServerUrls.
     */
    private ServerUrls urlHelper = new ServerUrls();
    private AsyncHttpClient httpClient = ApiClient.getSharedClient();
    /**
     * Created once on the first onResume and reused across later pause and resume cycles.
     */
    private ChatMessageReceiver messageReceiver;
    private PreferenceStore prefs = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_message:
                // Opens a separate screen for writing a support message; when the user comes back,
                // onResume runs again and reloads the chat page.
                Intent openSendMessageActivity = new Intent(ChatActivity.this, SendTechSupportMessageActivity.class);
                startActivity(openSendMessageActivity);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity);
        Toolbar toolbarChat = findViewById(R.id.toolbar);
        toolbarChat.setTitle(R.string.message_from_valtavan);

        setSupportActionBar(toolbarChat);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.back_icon);
        upArrow.setColorFilter(getResources().getColor(R.color.white),
                PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbarChat.setTitleTextColor(Color.WHITE);
        // Not cancelable, so it stays up until onPageFinished or onDestroy dismisses it.
        progressDialog = new ProgressDialog(ChatActivity.this);
        progressDialog.setMessage(getString(R.string.loading___));
        progressDialog.setCancelable(false);
        // A failure to show the dialog is reported and does not stop creation.
        try {
            progressDialog.show();
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
        getIntent().getAction();
        // Must run before onResume, because WebPageLoadTask reads prefs, the cookies and
        // the user agent set here.
        loadSession();
        initViews();

    }
    @Override
    public void onDestroy() {
        try {
            // Dismissing before super.onDestroy keeps the dialog window from outliving the
            // activity.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Any exception from the dismissal or from unregistering is reported instead of
            // stopping destruction.
            if (messageReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
            }

        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Pressing up when this chat is the only screen in its task would leave the app,
                // so MainActivity is started before finishing. Only the first of at most ten
                // running tasks is checked, and only when its single activity is this class.
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(10);
                if (taskList.get(0).numActivities == 1
                        && taskList.get(0).topActivity.getClassName().equals(this.getClass().getName())) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                }
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Started on each resume and on each update broadcast. onPreExecute and onPostExecute run on
     * the main thread, so the WebView and cookies are only touched there; doInBackground only
     * waits one second.
     */
    private class WebPageLoadTask extends
            AsyncTask<Void, Void, Boolean> {

        /**
         * Set in onPreExecute and used in onPostExecute of the same task.
         */
        CookieManager cookieManager;

        @Override
        protected Boolean doInBackground(Void... params) {
            // One second passes between clearing the session cookies and setting the saved ones.
            SystemClock.sleep(1000);
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Both saved cookies are set for the base URL, and sync pushes them to the cookie
            // store before the page is loaded below.
            cookieManager.setCookie(ServerUrls.baseUrl, sessionCookie);
            cookieManager.setCookie(ServerUrls.baseUrl, tokenCookie);
            CookieSyncManager.getInstance().sync();
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setUserAgentString(userAgent+" SampleAppShell");

            webView.setWebViewClient(new SslWebViewClient(ChatActivity.this) {



                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);

                    return true;
                }

                @Override
                public void onLoadResource(WebView view, String url) {

                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    try {
                        // Shows the dialog again for every page start, including reloads triggered
                        // by broadcasts.
                        progressDialog.show();
                    } catch (Exception e) {
                        ErrorReporter.reportError(e);
                    }
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Opening the chat counts as reading it: the unread counter becomes "0", every
                    // notification of the app is cancelled and the launcher badge is removed, with
                    // badge errors ignored.
                    prefs.setUnreadMessagesCount("0");
                    NotificationManager notificationManager =
                            (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.cancelAll();
                    try {
                        ShortcutBadger.removeCountOrThrow(getApplicationContext());
                    } catch (Exception e) {

                    }

                    if (progressDialog.isShowing() && progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    // Errors of sub-resources are ignored; only a failure of the support page
                    // itself replaces it with the bundled error page and switches server.
                    if (!urlHelper.getSupportViewUrl().equals(failingUrl)) {
                        return;
                    }
                    view.stopLoading();
                    view.loadUrl("file:///android_asset/error.html");
                    ServerUrls.switchServer();
                }

                @TargetApi(23)
                @Override
                public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError err) {
                    // On API 23 and later this form is called; it forwards to the older method, so
                    // both paths follow the same rule.
                    onReceivedError(view, err.getErrorCode(), err.getDescription().toString(), req.getUrl().toString());
                }
                @Override
                public void onReceivedHttpError(
                        WebView view,
                        WebResourceRequest request,
                        WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                }
            });

            // If the stored menu JSON fails to parse, the menu text is reported and the support page
            // is still loaded.
            try {
                String menuFromServerJson = prefs.getMenu();
                Gson gson = new Gson();
                Type listType = new TypeToken<List<MenuFromServerModel>>() {
                }.getType();
                List<MenuFromServerModel> menuModelList = gson.fromJson(menuFromServerJson, listType);
            } catch (Exception e) {
                ErrorReporter.reportError(e, prefs.getMenu());
            }
            webView.loadUrl(urlHelper.getSupportViewUrl());
        }

        @Override
        protected void onPreExecute() {
            // CookieSyncManager has to be created before sync is called in onPostExecute; removing
            // session cookies drops the previous login before the saved cookies are set.
            CookieSyncManager.createInstance(webView.getContext());
            cookieManager = CookieManager.getInstance();
            cookieManager.removeSessionCookie();
            super.onPreExecute();
        }
    }

    @Override
    public void onResume() {

        // checkInternet only opens a notice screen; the load below starts either way.
        checkInternet();
        new WebPageLoadTask().execute();
        if (messageReceiver == null) {
            messageReceiver = new ChatMessageReceiver();
        }
        // Paired with the unregister in onPause, so broadcasts are only handled while the chat is
        // in front.
        IntentFilter filter = new IntentFilter();
        filter.addAction("CHAT_ACTIVITY");
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver,
                filter);

        super.onResume();
    }

    @Override
    public void onPause() {
        if (messageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        }
        super.onPause();
    }

    public void checkInternet() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();

        boolean isConnectedInternet = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();

        if (!isConnectedInternet) {
            // Started from the application context, which needs FLAG_ACTIVITY_NEW_TASK; the extras
            // mark the case as an internet problem.
            Intent intent = new Intent(ValtavanApplication.getContext(), GPSandInternetWindowActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("type", "internet");
            bundle.putBoolean("isInternet", true);
            intent.putExtras(bundle);
            ValtavanApplication.getContext().startActivity(intent);
        }

    }


    /**
     * Also creates prefs, which the page-finished handler and the menu parsing in WebPageLoadTask
     * use.
     */
    public void loadSession() {
        prefs = new PreferenceStore(getApplicationContext());
        sessionCookie = prefs.getSessionId();
        tokenCookie = prefs.getAtForm();
        userAgent = prefs.getUserAgent();

    }

    public void initViews() {
        webView = findViewById(R.id.wv);
        sendMessageView = findViewById(R.id.send_message);
        sendMessageView.setOnClickListener(this);
    }

    public class ChatMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context,
                              Intent intent) {
            Bundle extras = intent.getExtras();
            String intentName = intent.getAction();
            // Only a "CHAT_ACTIVITY" broadcast with extras and type "updateMessage" reloads the
            // page; anything else returns without effect.
            if (extras == null || !intentName.equals("CHAT_ACTIVITY")) {
                return;
            }
            if (extras.getString("type").equals("updateMessage")) {
                new WebPageLoadTask().execute();
            }
        }
    }
}
