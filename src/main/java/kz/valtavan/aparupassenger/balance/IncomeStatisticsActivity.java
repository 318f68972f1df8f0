/*
 * Shows a server web page in a WebView authenticated with the stored session and form cookies.
 * onCreate reads those cookie strings and the user agent from PreferenceStore, trims them, shows a
 * non-cancelable progress dialog and starts PageLoadTask. The task clears session cookies, waits
 * one second in the background, then on the UI thread sets the stored cookies for
 * ServerUrls.baseUrl, configures JavaScript, zoom and the user agent, installs a WebViewClient and
 * loads the activity-history URL. The client shows the dialog while pages load, hands every
 * clicked link to the system, and for failures of the history URL shows a bundled error page and
 * switches server.
 */
package kz.valtavan.aparupassenger.balance;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
import kz.valtavan.aparupassenger.utils.NotificationHelper;

import app.common.ErrorReporter;
import app.common.LocaleWrapper;
import app.common.PreferenceStore;
import app.common.ServerUrls;
import app.common.SslWebViewClient;

/**
 * Окно просмотра статистики доходов.
 */
public class IncomeStatisticsActivity extends AppCompatActivity {

	private PreferenceStore storage = null;
	/**
	 * Raw cookie strings handed to CookieManager.setCookie; onCreate trims them so stray
	 * whitespace is not sent.
	 */
	private String sessionCookie = null;
	private String atFormCookie = null;
	private String userAgent = "";
	private ServerUrls urls = new ServerUrls();
	private WebView webView = null;
	private ProgressDialog loadingDialog = null;
	NotificationHelper notificationHelper = NotificationHelper.Companion.getInstance();

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(LocaleWrapper.wrap(base));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.income_statistics_layout);

		// Keeps the soft keyboard hidden when the window opens.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.income_statistics));
		Drawable homeIcon = getResources().getDrawable(R.drawable.back_icon);
		homeIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
		getSupportActionBar().setHomeAsUpIndicator(homeIcon);
		toolbar.setTitleTextColor(Color.WHITE);

		storage = new PreferenceStore(getApplicationContext());
		sessionCookie = storage.getSessionId();
		userAgent = storage.getUserAgent();
		atFormCookie = storage.getAtForm();

		webView = findViewById(R.id.webView);

		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.loading___));
		// Non-cancelable so the user cannot dismiss it before onPageFinished closes it.
		loadingDialog.setCancelable(false);
		try {
			loadingDialog.show();
		} catch (Exception ex) {
			ErrorReporter.reportError(ex);
		}

		if (sessionCookie != null){
			sessionCookie = sessionCookie.trim();
		}
		if (atFormCookie != null){
			atFormCookie = atFormCookie.trim();
		}
		new PageLoadTask().execute();
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread, where WebView and CookieManager are
	 * touched; doInBackground only sleeps for 1000 ms, and its false result is ignored.
	 */
	private class PageLoadTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			SystemClock.sleep(1000);
			return false;
		}

		@Override
		protected void onPreExecute() {

			// createInstance must precede the CookieSyncManager.getInstance().sync() call in
			// onPostExecute, which throws IllegalStateException without it.
			CookieSyncManager.createInstance(webView.getContext());
			cookieManager = CookieManager.getInstance();
			cookieManager.removeSessionCookie();
			super.onPreExecute();
		}

		CookieManager cookieManager;

		@Override
		protected void onPostExecute(Boolean result) {
			// Both stored cookie strings are set on the same base URL, so pages loaded from that
			// host send them with their requests.
			cookieManager.setCookie(ServerUrls.baseUrl, sessionCookie);
			cookieManager.setCookie(ServerUrls.baseUrl, atFormCookie);
			CookieSyncManager.getInstance().sync();

			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setDisplayZoomControls(false);
			// Appends a fixed suffix to the stored user agent string.
			webSettings.setUserAgentString(userAgent + " ExampleShell");

			webView.setWebViewClient(new SslWebViewClient(IncomeStatisticsActivity.this) {

				@Override
				public void onPageFinished(WebView view, String url) {
					// Dismisses only when the activity is not finishing and the dialog is showing,
					// so no dismiss hits a window being torn down.
					if ((IncomeStatisticsActivity.this.isFinishing() == false)
							&& (loadingDialog != null) && (loadingDialog.isShowing()))
						loadingDialog.dismiss(); 
				}
				
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					// Reshown on every page start, including redirects and the bundled error page.
					try {
						loadingDialog.show();
					} catch (Exception ex) {
						ErrorReporter.reportError(ex);
					}
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					// Only an exact match with the history URL counts; failures of subresources or
					// other pages are ignored, while a failed history page is replaced by
					// error.html and the server is switched.
					if (urls.getDriverActivityHistoryUrl().equals(failingUrl) == false) {
						return;
					}

					view.stopLoading();
					view.loadUrl("file:///android_asset/error.html");
					ServerUrls.switchServer();
				}
				
				// Every navigation is sent to the system as ACTION_VIEW through a PendingIntent
				// instead of loading in the WebView; returning true tells the WebView not to load
				// it. On API 23+ the intent is immutable and a creation error is reported, leaving
				// nothing to send.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					Uri uri = Uri.parse(url);

					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					PendingIntent pendingIntent = null;
					if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
						try {
							pendingIntent = PendingIntent.getActivity(ValtavanApplication.getContext(), notificationHelper.getQuanetroStartNotificationId(),
									intent, PendingIntent.FLAG_IMMUTABLE);
						} catch (Exception ex) {
							ErrorReporter.reportError(ex, "Error PendingIntent 140");
						}
					} else {
						pendingIntent = PendingIntent.getActivity(ValtavanApplication.getContext(), notificationHelper.getQuanetroStartNotificationId(),
								intent, PendingIntent.FLAG_UPDATE_CURRENT);
					}
					if (pendingIntent != null) {
						try {
							pendingIntent.send();
						} catch (PendingIntent.CanceledException e) {
							e.printStackTrace();
						}
					}
					return true;
				}

				// Forwards every failed request, subresources included, to the four-argument
				// handler so the history-URL comparison decides what happens.
				@TargetApi(Build.VERSION_CODES.M)
				@Override
				public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
					this.onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
				}

				@Override
				public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
					super.onReceivedHttpError(view, request, errorResponse);
				}
			});
			try {
				webView.loadUrl(urls.getDriverActivityHistoryUrl());
			} catch (Exception ex) {
				ErrorReporter.reportError(ex);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Dismissing here keeps the dialog from outliving its window.
		if ((loadingDialog != null) && (loadingDialog.isShowing())) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
