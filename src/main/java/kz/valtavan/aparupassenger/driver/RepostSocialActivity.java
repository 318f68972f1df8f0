/*
 * Loads a network's share page in a WebView and, once the page flow reaches that network's
 * completion URL, reports the share to the app server. onCreate shows a loading dialog and starts
 * a task that waits one second and then configures and loads the WebView. URL patterns seen in
 * onLoadResource or onPageFinished trigger publishRepost with the network key. publishRepost posts
 * that key through the shared HTTP client. A parsed server reply ends with finishWithResult;
 * failures end with a plain finish, so the caller receives no data.
 */
package kz.valtavan.aparupassenger.driver;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import app.common.ErrorReporter;
import app.common.LocaleWrapper;
import app.common.PreferenceStore;
import app.common.ServerUrls;
import app.common.SslWebViewClient;
import app.common.ToastUtils;

import cz.msebera.android.httpclient.Header;

import app.device.ApiClient;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.ResponseModel;

public class RepostSocialActivity extends AppCompatActivity {

    WebView webView;
    ProgressDialog progressDialog;
    String type;

    /**
     * Headers added in publishRepost are set on this shared client instance and stay set for later
     * requests made through it.
     */
    private AsyncHttpClient httpClient = ApiClient.getSharedClient();
    private ServerUrls api = new ServerUrls();

    // cookie variables
    private String sessionCookie = null;
    private String authCookie = null;
    private String userAgent = "";
    private Gson gson = new Gson();

    private PreferenceStore session = null;

    private void publishRepost(final String social) {

        // A new PreferenceStore is created on each publish so the latest stored cookies and keys
        // are read.
        session = new PreferenceStore(getApplicationContext());

        sessionCookie = session.getSessionId();
        authCookie = session.getAtForm();
        userAgent = session.getUserAgent();

        if (sessionCookie != null) {
            sessionCookie = sessionCookie.trim();
        }

        // Both cookie values are sent in one header, joined by "; ".
        httpClient.addHeader("Cookie", session.getSessionId() + "; " + session.getAtForm());

        httpClient.addHeader("Accept-Language", session.getLanguageOrDefault());
        // Identity encoding asks the server for an uncompressed body, which is decoded as plain
        // UTF-8 below.
        httpClient.addHeader("Accept-Encoding", "identity");
        httpClient.addHeader("x-at-sk", session.getClientxAtSk());
        httpClient.setUserAgent(userAgent);

        RequestParams params = new RequestParams();
        // The only form field is the network key: "vk", "fb", "tw" or "ok".
        params.put("name", social);

        httpClient.post(api.getShareSnUrl(), params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Session headers are saved before the destroyed check, so cookies are kept even
                // when the screen is already gone.
                ApiClient.saveSessionFromHeaders(headers);
                if (isDestroyed()) return;

                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                // Switches the server and finishes without setResult, so RepostActivity gets null
                // data and shows its failure toast.
                ServerUrls.switchServer();

                finish();
            }

            @Override
            public void onStart() {
                if (isDestroyed()) return;

                // Replaces the dialog created in onCreate, so the success and failure handlers
                // dismiss this new one.
                progressDialog = new ProgressDialog(RepostSocialActivity.this);
                progressDialog.setTitle(getString(R.string.loading));
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.setCancelable(false);

                // show can throw if the window is no longer usable; the error is reported and the
                // request continues.
                try {
                    progressDialog.show();
                } catch (Exception ex) {
                    ErrorReporter.reportError(ex, session != null ? session.getAccountId() : "");
                }

                super.onStart();
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] data) {

                ApiClient.saveSessionFromHeaders(headers);
                if (isDestroyed()) return;

                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                try {
                    String resp = new String(data, "UTF-8");

                    ResponseModel resModel = null;
                    try {
                        // A parse failure leaves resModel null, which ends the screen without a
                        // result below.
                        resModel = gson.fromJson(resp, ResponseModel.class);
                    } catch (Exception ex) {
                        ErrorReporter.reportError(ex, resp, session != null ? session.getAccountId() : "");
                    }

                    if (resModel != null) {
                        // Both branches show the server text and return a result, so any parsed
                        // reply reaches the caller as data with the network key.
                        if (resModel.getText().equals("SUCCESS")) {
                            ToastUtils.showToast(resModel.getText());
                            finishWithResult(social);
                        } else {
                            // Else display error message
                            ToastUtils.showToast(resModel.getText());
                            finishWithResult(social);
                        }
                    } else {
                        finish();
                    }

                } catch (Exception ex) {
                    // Errors here, including from reading the reply text, are reported and the
                    // activity stays open.
                    ErrorReporter.reportError(ex, data, session != null ? session.getAccountId() : "");

                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_repost);

        type = getIntent().getStringExtra("type");
        // The indeterminate dialog stays visible until the WebView's first onPageFinished.
        progressDialog = progressDialog.show(this, "", getString(R.string.loading___),
                true);

        initWebView();

        // The one-second wait runs off the main thread; WebView setup then happens in
        // onPostExecute on the UI thread.
        new WebViewLoadTask().execute();
    }

    /**
     * Returns the launch intent with a "social" extra and RESULT_OK. This non-null data is what
     * RepostActivity checks.
     */
    public void finishWithResult(String social) {
        Bundle conData = new Bundle();
        conData.putString("social", social);
        Intent intent = getIntent();
        intent.putExtras(conData);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void initWebView() {
        webView = (WebView) findViewById(R.id.wv);
    }

    private class WebViewLoadTask extends AsyncTask<Void, Void, Boolean> {
        android.webkit.CookieManager cookieManager;

        @Override
        protected Boolean doInBackground(Void... params) {
            // Pauses one second before the WebView is configured and loaded.
            SystemClock.sleep(1000);

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            WebSettings webSettings = webView.getSettings();

            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(true);			// built-in zoom control

            final RepostSocialActivity activity = RepostSocialActivity.this;

            webView.setWebViewClient(new SslWebViewClient(activity) {

                @Override
                public void onLoadResource(WebView view, String url) {
                    // VK completion is detected on resource loads, not page finishes. The URL must
                    // contain vk.com, the app's share domain, "share" and "act=success".
                    if (url.contains("vk.com") && url.contains("taxi-service.example") && url.contains("share") && url.contains("act=success")) {
                        publishRepost("vk");
                    }

                    super.onLoadResource(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {

                    // Guards against callbacks that arrive after the activity is destroyed.
                    if (isDestroyed()) return;

                    try {
                        if (progressDialog.isShowing()) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }

                        // The Facebook close-return URL alone triggers publishing, while Twitter
                        // and OK also require the app's share domain in the URL.
                        if (url.contains("facebook.com/dialog/return/close?#_=_")) {
                            publishRepost("fb");
                        } else if (url.contains("twitter.com/intent/tweet/complete?url=") && url.contains("taxi-service.example")) {
                            publishRepost("tw");
                        } else if (url.contains("ok.ru/dk?cmd=WidgetSharePreview&st.cmd=WidgetSharePreview&st._aid=ExternalShareWidget_SharePostMob&st.action=POST&") && url.contains("taxi-service.example")) {
                            publishRepost("ok");
                        }

                    } catch (Exception ex) {
                        ErrorReporter.reportError(ex);
                    }
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // On current API levels this fires for subresource errors too, so the server
                    // is switched only when the failed resource is on the app server's host.
                    String host = request.getUrl().getHost();
                    // Only errors whose host matches the share endpoint's host switch servers;
                    // failures on the social sites do not.
                    if (host != null && host.equals(Uri.parse(api.getShareSnUrl()).getHost())) {
                        ServerUrls.switchServer();
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every navigation stays inside this WebView, so redirects through the share
                    // flow remain visible to the URL checks above.
                    view.loadUrl(url);	// view : webview
                    return true;
                }
            });

            // Load Url
            webView.loadUrl(getIntent().getStringExtra("url"));
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the delay. It clears the WebView's session cookies so
            // each share page starts without an earlier browser session.
            CookieSyncManager.createInstance(webView.getContext());
            cookieManager = CookieManager.getInstance();
            cookieManager.removeSessionCookie();
            super.onPreExecute();
        }
    }
}
