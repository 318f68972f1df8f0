package app.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import app.common.ErrorReporter;
import app.common.PreferenceStore;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.driver.DriverInfoOrderFirstActivity;
import kz.valtavan.aparupassenger.driver.minibus.DriverMinibusActivity;
import kz.valtavan.aparupassenger.model.FeedModel;
import kz.valtavan.aparupassenger.model.FeedRouteModel;
import kz.valtavan.aparupassenger.model.FeedUpdateModel;

/**
 * Driver home: the order feed over FeedAdapter. DriverFeedService stores the feed in the prefs
 * (NewFeeds, NewMinibusFeeds, FeedRouteTaxiOrders) and sends the DRIVER_FRAGMENT broadcast; the
 * list is then read again from the prefs. A tapped order opens DriverInfoOrderFirstActivity; the
 * minibus rows (the create card, a route, passengers' requests) open DriverMinibusActivity.
 */
public class DriverFeedFragment extends Fragment implements FeedAdapter.FeedActionListener {

    private final Gson gson = new Gson();
    private PreferenceStore session;
    private ListView listView;
    private TextView emptyText;
    private FeedAdapter adapter;
    private final ArrayList<FeedAdapter.FeedItem> items = new ArrayList<>();
    private BroadcastReceiver feedReceiver;

    public DriverFeedFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.driver_feed, container, false);
        session = new PreferenceStore(requireContext());
        listView = view.findViewById(R.id.listView);
        emptyText = view.findViewById(R.id.textView);
        adapter = new FeedAdapter(requireActivity(), items, listView, this);
        listView.setAdapter(adapter);
        // Order rows and the create card take their own taps; a tap on a route or request row
        // reaches the list.
        listView.setOnItemClickListener((parent, row, position, id) -> adapter.dispatchItemAction(position));
        refreshFeed();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (feedReceiver == null) {
            feedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Every DRIVER_FRAGMENT update (new feed, accepted order changed) re-reads the
                    // stored feed.
                    refreshFeed();
                }
            };
        }
        LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(feedReceiver, new IntentFilter("DRIVER_FRAGMENT"));
        refreshFeed();
    }

    @Override
    public void onStop() {
        if (feedReceiver != null) {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(feedReceiver);
        }
        super.onStop();
    }

    /**
     * Reads the feed that DriverFeedService stored and rebuilds the list. A value that does not
     * parse is reported and counts as empty.
     */
    public void refreshFeed() {
        if (adapter == null || session == null) {
            return;
        }
        List<FeedModel> feeds = parse(session.getNewFeeds(), new TypeToken<ArrayList<FeedModel>>() {});
        ArrayList<FeedUpdateModel> updates = parse(session.getNewMinibusFeeds(), new TypeToken<ArrayList<FeedUpdateModel>>() {});
        ArrayList<FeedRouteModel> routes = parse(session.getFeedRouteTaxiOrders(), new TypeToken<ArrayList<FeedRouteModel>>() {});
        adapter.refreshAll(routes, updates, feeds);
        emptyText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private <T> T parse(String json, TypeToken<T> token) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return gson.fromJson(json, token.getType());
        } catch (Exception e) {
            ErrorReporter.reportError(e, json);
            return null;
        }
    }

    /**
     * Takes this fragment off the screen; MainActivity calls it when it leaves driver mode.
     */
    public void removeSelf() {
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onItemAction(int position) {
        FeedAdapter.FeedItem item = adapter.getItem(position);
        if (item instanceof FeedModel) {
            openOrder((FeedModel) item);
        } else if (item instanceof RouteCreateItem) {
            // The create card's button: a new minibus route.
            openMinibus(DriverMinibusActivity.FRAGMENT_CREATER, null);
        } else if (item instanceof FeedUpdateModel) {
            // A row of passengers' requests: the requests screen, to form a route from them.
            openMinibus(DriverMinibusActivity.FRAGMENT_REQUEST, gson.toJson(item));
        } else if (item instanceof FeedRouteModel) {
            // A route row: its details, drawn in the route's state.
            openMinibus(((FeedRouteModel) item).getState(), gson.toJson(item));
        }
    }

    private void openMinibus(String fragmentName, String bundleString) {
        Intent intent = new Intent(getActivity(), DriverMinibusActivity.class);
        intent.putExtra("minibusActivityFragmentName", fragmentName);
        if (bundleString != null) {
            intent.putExtra("minibusActivityBundleString", bundleString);
        }
        // where the driver is, as the last stored position has it
        Double latitude = session.getLatitude();
        Double longitude = session.getLongitude();
        intent.putExtra("latitude", latitude != null ? latitude : 0.0);
        intent.putExtra("longitude", longitude != null ? longitude : 0.0);
        startActivity(intent);
    }

    @Override
    public void onOrderAction(int position, CircularProgressButton button, FeedModel orderToAccept) {
        if (orderToAccept != null) {
            openOrder(orderToAccept);
        }
    }

    @Override
    public void onSwipeStarted() {
    }

    private void openOrder(FeedModel order) {
        Intent intent = new Intent(getActivity(), DriverInfoOrderFirstActivity.class);
        intent.putExtra("driverFeed", gson.toJson(order));
        intent.putExtra("type", "feed");
        startActivity(intent);
    }
}
