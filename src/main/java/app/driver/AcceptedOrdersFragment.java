/*
 * Fetches the driver's past orders each time the view is created and shows each one as a row with
 * its order number, creation date and fee. onCreateView builds the adapter over the orders field
 * and starts loadOrders. The HTTP callback refills that same list and showResult redraws it, so
 * the adapter and the network code share one list object. A tapped order is serialized back to
 * JSON for the next screen.
 */
package app.driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import app.common.ErrorReporter;
import app.common.PreferenceStore;
import app.common.ServerUrls;
import app.device.ApiClient;
import cz.msebera.android.httpclient.Header;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.driver.DriverInfoOrderHistoryActivity;
import kz.valtavan.aparupassenger.model.FeedOrderModel;

/**
 * The driver's order history (/App/FeedOrders?history=true), hosted by MyAcceptedOrders. A tapped
 * order opens DriverInfoOrderHistoryActivity with the order as "feedOrder".
 */
public class AcceptedOrdersFragment extends Fragment {

    private final Gson gson = new Gson();
    /**
     * This is the adapter's backing list. It is cleared and refilled in place, never replaced,
     * because the ArrayAdapter keeps a reference to this list object.
     */
    private final List<FeedOrderModel> orders = new ArrayList<>();
    private ArrayAdapter<FeedOrderModel> adapter;
    private ProgressBar progressBar;
    private TextView emptyText;

    public AcceptedOrdersFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.accepted_orders_fragment, container, false);
        ListView listView = view.findViewById(R.id.listView);
        progressBar = view.findViewById(R.id.progressBar);
        emptyText = view.findViewById(R.id.textView);
        // The base adapter fills R.id.fromTextView with the item's toString(), and getView then
        // overwrites it with the order number.
        adapter = new ArrayAdapter<FeedOrderModel>(requireContext(), R.layout.accepted_order_item, R.id.fromTextView, orders) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                FeedOrderModel order = getItem(position);
                TextView from = row.findViewById(R.id.fromTextView);
                TextView date = row.findViewById(R.id.dateTextView);
                TextView price = row.findViewById(R.id.priceTextView);
                // Each field falls back to an empty string when the order or the value is null, so
                // a recycled row never keeps another order's text. For example, taxiorderid 1542
                // shows as "№ 1542".
                from.setText(order != null && order.getTaxiorderid() != null ? "№ " + order.getTaxiorderid() : "");
                date.setText(order != null && order.getCreatedon() != null ? order.getCreatedon() : "");
                // intValue drops any fractional part of the fee, so 1500.75 shows as 1500 followed
                // by the tenge string.
                price.setText(order != null && order.getPreferfee() != null
                        ? order.getPreferfee().intValue() + getString(R.string.tenge) : "");
                return row;
            }
        };
        listView.setAdapter(adapter);
        // The position indexes the orders list directly. This works because the adapter draws from
        // that same list without filtering it.
        listView.setOnItemClickListener((parent, v, position, id) -> openOrder(orders.get(position)));
        loadOrders();
        return view;
    }

    private void loadOrders() {
        progressBar.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        PreferenceStore session = new PreferenceStore(requireContext());
        AsyncHttpClient client = ApiClient.getSharedClient();
        client.setResponseTimeout(30000);
        // The cookie header is the stored session id and the form token joined by "; ". The
        // language, the x-at-sk value and the user agent also come from the stored session.
        client.addHeader("Cookie", session.getSessionId() + "; " + session.getAtForm());
        client.addHeader("Accept-Language", session.getLanguageOrDefault());
        client.addHeader("x-at-sk", session.getClientxAtSk());
        client.setUserAgent(session.getUserAgent());
        client.get(new ServerUrls().getFeedOrdersHistoryUrl(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                List<FeedOrderModel> list = null;
                try {
                    // If the body does not parse, list stays null and the raw body is reported
                    // with the error.
                    list = gson.fromJson(responseString, new TypeToken<List<FeedOrderModel>>() {}.getType());
                } catch (Exception e) {
                    ErrorReporter.reportError(e, responseString);
                }
                // The previous contents are always dropped, so a parse failure or an empty body
                // ends with an empty list rather than the old one.
                orders.clear();
                if (list != null) {
                    orders.addAll(list);
                }
                showResult();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On a failed request the list is shown with whatever it held before, which is
                // empty on the first load.
                ServerUrls.switchServer();
                showResult();
            }
        });
    }

    private void showResult() {
        // A response can arrive after the fragment has left its activity. In that case nothing is
        // redrawn, although the orders list has already been updated.
        if (!isAdded()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        // The empty text appears only when no orders remain after the load.
        emptyText.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void openOrder(FeedOrderModel order) {
        Intent intent = new Intent(getActivity(), DriverInfoOrderHistoryActivity.class);
        // The next screen receives the order as a JSON string under "feedOrder", written by the
        // same Gson that read it.
        intent.putExtra("feedOrder", gson.toJson(order));
        startActivity(intent);
    }
}
