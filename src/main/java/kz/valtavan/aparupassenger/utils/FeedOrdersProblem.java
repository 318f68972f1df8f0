/*
 * Shows a feed-orders problem screen that back cannot leave. Try again posts to the feed-orders
 * URL with the stored session headers, and the spinner replaces the retry button while the request
 * runs. If the response parses to a non-empty order list, the raw response is stored, the first
 * driver-info screen is told to finish, DriverInfoOrderSecondActivity opens with the first order,
 * and this screen closes. Failures and empty results leave the retry button visible.
 */
package kz.valtavan.aparupassenger.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.device.ApiClient;

import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.FeedOrderModel;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;
import kz.valtavan.aparupassenger.quanetro.DriverInfoOrderSecondActivity;

import app.common.ErrorReporter;
import app.common.LocaleWrapper;
import app.common.PreferenceStore;
import app.common.ServerUrls;

public class FeedOrdersProblem extends Activity implements View.OnClickListener {

    ImageView internetImageView;
    TextView titleTextView;
    TextView textTextView;
    ProgressBar progressBar;
    Button tryAgainButton;
    Button closeButton;
    ServerUrls apiEndpoints = new ServerUrls();
    String sessionCookie = null;
    String sessionToken = null;
    String userAgent = "";
    PreferenceStore session = null;
    /**
     * Used both to parse the response and to turn the first order back into JSON for the next
     * screen's extras.
     */
    Gson gson = new Gson();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    /**
     * Runs on each try-again click. The session values are re-read every time, so any change to
     * the stored values since the last attempt is picked up.
     */
    private void loadFeedOrders() {

        session = new PreferenceStore(ValtavanApplication.getContext());
        sessionCookie = session.getSessionId();
        sessionToken = session.getAtForm();
        userAgent = session.getUserAgent();

        AsyncHttpClient aClient;
        // No looper on this thread: the async client could not deliver callbacks
        if (Looper.myLooper() == null) {
            aClient = new SyncHttpClient();
        } else {
            // On a thread with a looper the shared async client is used, and its callbacks arrive
            // on that looper, where the views can be touched.
            aClient = ApiClient.getSharedClient();
        }

        // Sets a 30-second response timeout. The headers are set on the client object itself, so
        // with the shared client they also go out with its later requests.
        aClient.setResponseTimeout(30000);
        aClient.addHeader("Cookie", sessionCookie + "; " + sessionToken);
        aClient.addHeader("Accept-Language", session.getLanguageOrDefault());
        aClient.addHeader("x-at-sk", session.getClientxAtSk());
        aClient.setUserAgent(userAgent);

        RequestParams reqparams = new RequestParams();

        aClient.addHeader("Accept-Encoding", "identity");
        aClient.post(apiEndpoints.getFeedOrdersUrl(), reqparams, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure still saves any session data from the headers, shows the retry button
                // again and calls ServerUrls.switchServer before the next attempt.
                ApiClient.saveSessionFromHeaders(headers);
                progressBar.setVisibility(View.GONE);
                tryAgainButton.setVisibility(View.VISIBLE);
                ServerUrls.switchServer();
            }

            @Override
            public void onStart() {
                super.onStart();
                progressBar.setVisibility(View.VISIBLE);
                tryAgainButton.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The retry button comes back before parsing, so it stays usable when the list
                // turns out empty or unparsable.
                progressBar.setVisibility(View.GONE);
                tryAgainButton.setVisibility(View.VISIBLE);

                ApiClient.saveSessionFromHeaders(headers);

                List<FeedOrderModel> orders = null;

                try {
                    // A parse failure is reported with the raw text and leaves orders null. A body
                    // of [] parses to an empty list. In both cases the block below is skipped and
                    // the screen stays open.
                    orders = (List<FeedOrderModel>) gson.fromJson(responseString, new TypeToken<List<FeedOrderModel>>() {
                    }.getType());
                } catch (Exception e) {
                    ErrorReporter.reportError(e, responseString);
                }

                if (orders != null && orders.size() > 0) {
                    // The whole response string, not only the first order, is stored as the
                    // accepted order data.
                    session.setDriverAcceptedOrder(responseString);
                    Intent intent = new Intent("DRIVER_INFO_ORDER_FIRST_ACTIVITY");
                    intent.putExtra("type", "finish");
                    LocalBroadcastManager.getInstance(ValtavanApplication.getContext()).sendBroadcast(intent);

                    Intent i = new Intent(getApplicationContext(), DriverInfoOrderSecondActivity.class);
                    Bundle bundle = new Bundle();
                    // Only orders.get(0) is passed on, serialized back to JSON, together with type
                    // "online".
                    bundle.putString("feedOrder", gson.toJson(orders.get(0)));
                    bundle.putString("type", "online");
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtras(bundle);
                    startActivity(i);

                    finish();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tryAgain:
                loadFeedOrders();
                break;
            case R.id.close:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.notificationColor);
        setContentView(R.layout.feed_orders_problem_1);

        internetImageView = findViewById(R.id.internetImageView);
        titleTextView = findViewById(R.id.titleTextView);
        textTextView = findViewById(R.id.textTextView);
        progressBar = findViewById(R.id.progressBar);
        tryAgainButton = findViewById(R.id.tryAgain);
        closeButton = findViewById(R.id.close);

        tryAgainButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

    }

    /**
     * Left empty so back cannot leave; close, or a successful load, finishes the activity.
     */
    @Override
    public void onBackPressed() {
        // do nothing.
    }
}
