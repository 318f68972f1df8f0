/*
 * Lists the passenger's past orders from the server and lets the user hide an order, confirm a
 * price, or reuse a route in MainActivity. Each onResume registers a local receiver and reloads.
 * loadOrders copies the session cookies and user agent from PreferenceStore into fields, then
 * fetchOrders posts to the history endpoint and appends only orders not already in the adapter.
 * The orders list is shared with the adapter and changed in place by fetching, hiding and price
 * confirmation, and each change is followed by an adapter refresh. A score broadcast from
 * EvaluateTripsActivity only redraws the list.
 */
package kz.valtavan.aparupassenger.trips;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.device.ApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.OrderHistory;
import kz.valtavan.aparupassenger.model.ResponseModel;
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

import app.common.PreferenceStore;
import app.common.ToastUtils;
import app.common.ServerUrls;
import app.common.ErrorReporter;

public class TripsActivity extends AppCompatActivity implements TripsAdapter.PriceCallback, TripsAdapter.RouteCallback {

    private ServerUrls apiEndpoints;
    private TripsActivity.TripsReceiver tripsReceiver = null;
    private TripsAdapter adapter;
    private ProgressBar progressBar;
    private Gson gson = new Gson();
    private PreferenceStore userSession;
    /**
     * Set to true once the server answers with an empty list; nothing here resets it.
     */
    public Boolean allLoaded = false;

    /**
     * Filled by loadOrders; both fetchOrders and hideOrder send these, so they hold the values
     * read at the last onResume.
     */
    private String authCookie = null;
    private String xsrfCookie = null;
    private String userAgent = "";
    private LinearLayout noTripsLayout;
    private ListView tripsList;

    /**
     * Handed to the adapter in setupAdapter and passed again through replaceOrders after each
     * merge or price change.
     */
    ArrayList<OrderHistory> orders = new ArrayList<>();

    private void setupAdapter() {
        adapter = new TripsAdapter(this, tripsList.getId(), this, orders);
        tripsList.setAdapter(adapter);
    }

    private void removeOrderById(int id) {
        if (orders.size() != 0) {
            // The index steps back after each removal so the element shifted into slot i is
            // checked too; e.g. ids [5,5,7] with id 5 removes both fives and leaves [7].
            for (int i = 0; i < orders.size(); ++i) {
                if (id == orders.get(i).getId()) {
                    orders.remove(i);
                    --i;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trips_fragment);
        apiEndpoints = new ServerUrls();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.my_orders));
        Drawable upArrow = getResources().getDrawable(R.drawable.back_icon);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));

        userSession = new PreferenceStore(this);
        progressBar = findViewById(R.id.loading);
        tripsList = findViewById(R.id.trips_list);
        noTripsLayout = findViewById(R.id.no_trips);
        setupAdapter();
    }

    @Override
    public void onDestroy() {
        // The receiver is null if onResume never ran; a failing unregister is reported instead of
        // stopping destruction.
        try {
            if (tripsReceiver != null) {
                LocalBroadcastManager.getInstance(ValtavanApplication.getContext()).unregisterReceiver(tripsReceiver);
            }
        } catch (Exception ex) {
            ErrorReporter.reportError(ex, tripsReceiver);
        }
        super.onDestroy();
    }

    public class TripsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Only a "TRIPS_FRAGMENT" broadcast carrying "fromDriverFragment", as
            // EvaluateTripsActivity sends after a score, triggers the redraw; the orders are not
            // fetched again.
            if (bundle != null && intent.getAction().equals("TRIPS_FRAGMENT") && bundle.getString("fromDriverFragment") != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // The receiver object is made once and reused. The fetch on every resume can return orders
        // already shown, and the id check in fetchOrders keeps them from being added twice.
        if (tripsReceiver == null) tripsReceiver = new TripsActivity.TripsReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("TRIPS_FRAGMENT");
        LocalBroadcastManager.getInstance(ValtavanApplication.getContext()).registerReceiver(tripsReceiver, intentFilter);
        loadOrders();
        super.onResume();
    }

    public void fetchOrders(String id) {
        AsyncHttpClient client = ApiClient.getSharedClient();

        // The Cookie header joins the session cookie and the form token read in loadOrders with ";
        // ".
        client.addHeader("Cookie", authCookie + "; " + xsrfCookie);
        client.addHeader("Accept-Language", userSession.getLanguageOrDefault());
        client.addHeader("x-at-sk", userSession.getClientxAtSk());
        client.setUserAgent(userAgent);

        RequestParams params = new RequestParams();
        params.put("id", id);

        // The bar is hidden again at the end of both onSuccess and onFailure.
        progressBar.setVisibility(View.VISIBLE);

        client.post(apiEndpoints.getClientOrderHistoryUrl(), params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ApiClient.saveSessionFromHeaders(headers);
                List<OrderHistory> translatedOrders = null;
                try {
                    translatedOrders = gson.fromJson(responseString, new TypeToken<List<OrderHistory>>() {
                    }.getType());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // A body that fails to parse leaves translatedOrders null, so nothing is merged,
                // but the empty-state toggle below still runs.
                if (translatedOrders != null) {
                    if (translatedOrders.isEmpty()) {
                        allLoaded = true;
                    }
                    try {
                        OrderHistory order;

                        Boolean isFindOrder;
                        // Merges by id against what the adapter already shows: e.g. with ids 3 and
                        // 4 shown and a reply of 4 and 5, only 5 is appended, and only if its wp
                        // is not null. Orders with a null wp are skipped on every fetch.
                        for (int i = 0; i < translatedOrders.size(); i++) {
                            isFindOrder = false;
                            for (int j = 0; j < adapter.getCount(); j++) {
                                if (adapter.getItem(j) != null && adapter.getItem(j).getId() != null && adapter.getItem(j).getId().equals(translatedOrders.get(i).getId())) {
                                    isFindOrder = true;
                                }
                            }
                            if (!isFindOrder) {
                                order = translatedOrders.get(i);
                                if (order.getWp() != null) {
                                    orders.add(translatedOrders.get(i));
                                }
                            }
                        }
                        adapter.replaceOrders(orders);
                    } catch (Exception e) {
                        ErrorReporter.reportError(e);
                    }
                }
                // The empty view is chosen from the adapter's count after the merge, so orders
                // already loaded keep the list visible even when this reply is empty or
                // unreadable.
                if (adapter.getCount() == 0) {
                    noTripsLayout.setVisibility(View.VISIBLE);
                    tripsList.setVisibility(View.GONE);
                } else {
                    noTripsLayout.setVisibility(View.GONE);
                    tripsList.setVisibility(View.VISIBLE);
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                try {
                    ApiClient.saveSessionFromHeaders(headers);
                    ToastUtils.showToast(getString(R.string.error_try_later));
                    // Failure shows a toast and calls ServerUrls.switchServer; the request is not
                    // retried here.
                    ServerUrls.switchServer();
                } catch (Exception ex) {
                    ErrorReporter.reportError(ex);
                }
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Re-reads the session id, form token and user agent each time and trims surrounding
     * whitespace, then fetches with an empty id.
     */
    public void loadOrders() {
        authCookie = userSession.getSessionId();
        userAgent = userSession.getUserAgent();
        xsrfCookie = userSession.getAtForm();

        if (authCookie != null) {
            authCookie = authCookie.trim();
        }

        if (xsrfCookie != null) {
            xsrfCookie = xsrfCookie.trim();
        }

        fetchOrders("");
    }

    @Override
    public void onRouteSelected(String wp, String address, Integer mTariffId, Integer mSubTariffId) {
        Intent roundTripIntent = new Intent(getApplicationContext(), MainActivity.class);

        // CLEAR_TOP with NEW_TASK brings an existing MainActivity forward and removes the
        // activities above it in its task; the route and its tariff ids travel as extras.
        roundTripIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        roundTripIntent.putExtra("wp", wp);
        roundTripIntent.putExtra("orderHistory", address);
        roundTripIntent.putExtra("orderHistoryTariffId", mTariffId);
        roundTripIntent.putExtra("orderHistorySubTariffId", mSubTariffId);
        startActivity(roundTripIntent);
    }

    public void hideOrder(final int orderId) {
        AsyncHttpClient client = ApiClient.getSharedClient();

        client.addHeader("Cookie", authCookie + "; " + xsrfCookie);
        client.addHeader("Accept-Language", userSession.getLanguageOrDefault());
        client.addHeader("x-at-sk", userSession.getClientxAtSk());
        client.setUserAgent(userAgent);

        RequestParams params = new RequestParams();
        params.put("id", orderId);

        // Requests an uncompressed reply for the hide call.
        client.addHeader("Accept-Encoding", "identity");

        client.post(apiEndpoints.getClientOrderHideUrl(), params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ApiClient.saveSessionFromHeaders(headers);
                ResponseModel responseModel = null;
                try {
                    responseModel = new Gson().fromJson(responseString, ResponseModel.class);
                } catch (Exception ex) {
                    ErrorReporter.reportError(ex, responseString);
                }

                if (responseModel != null) {

                    switch (responseModel.getCode()) {
                        case "SUCCESS":
                            // The local list changes only after the server confirms. An ERROR code
                            // shows its text, and any other code or an unparsable body leaves the
                            // list as it is.
                            removeOrderById(orderId);
                            adapter.notifyDataSetChanged();
                            break;
                        case "ERROR":
                            ToastUtils.showToast(responseModel.getText());

                            break;
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed hide shows no toast, unlike a failed fetch, and the order stays in the
                // list.
                ApiClient.saveSessionFromHeaders(headers);
                ServerUrls.switchServer();
            }
        });
    }

    @Override
    public void onPriceConfirmed(Integer id, Double price) {
        // Objects.equals tolerates null ids, and every order with the matching id gets the new
        // amount, not only the first one.
        for(OrderHistory o : orders) {
            if(Objects.equals(o.getId(), id)) {
                o.setQw_amount(price);
            }
        }

        // replaceOrders then pushes the updated list to the adapter.
        tripsList.invalidate();
        adapter.replaceOrders(orders);
    }

}
