package kz.valtavan.aparupassenger.quanetro;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import api.ApiClientProvider;
import api.ApiService;
import app.common.ErrorReporter;
import app.common.PreferenceStore;
import app.common.QuanetroBridge;
import app.common.ServerUrls;
import app.data.EventAction;
import app.data.QuanetroData;
import app.device.FeedHelper;
import app.driver.DriverInfoFragment;
import app.quanetro.QuanetroFragment2;
import app.quanetro.QuanetroFragment3;
import app.quanetro.SydaZoFragment;
import app.sydazo.QuanetroEventViewModel;
import app.sydazo.QuanetroViewModel;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.companions.CompanionOrderApi;
import kz.valtavan.aparupassenger.model.FeedOrderModel;
import kz.valtavan.aparupassenger.utils.ApiHelper;

/**
 * The driver's active order. An accepted order ("feedOrder") is shown in DriverInfoFragment; once
 * the ride runs ("isPressButtonGo") or for a taximeter-only ride ("isOnlyQuanetro") the two
 * taximeter pages are shown instead: the meter (QuanetroFragment3) and the route with phones
 * (QuanetroFragment2). The pages talk to this screen through QuanetroEventViewModel.
 */
public class DriverInfoOrderSecondActivity extends AppCompatActivity {

    /** Number of live instances of this screen; the meter page hides its arrow when it is 1. */
    public static int instanceCounter = 0;

    private ViewPager viewPager;
    private QuanetroEventViewModel viewModel;
    private QuanetroViewModel quanetroViewModel;
    private final Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instanceCounter++;
        setContentView(R.layout.driver_info_order_second);
        viewPager = findViewById(R.id.viewPager);

        viewModel = new ViewModelProvider(this).get(QuanetroEventViewModel.class);
        viewModel.getEvents().observe(this, this::onQuanetroEvent);

        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        boolean taximeter = extras.getBoolean("isPressButtonGo", false) || extras.getBoolean("isOnlyQuanetro", false);
        if (taximeter) {
            showTaximeterPages(extras);
        } else if (savedInstanceState == null) {
            showOrderDetails(extras);
        }
    }

    private void showOrderDetails(Bundle extras) {
        viewPager.setVisibility(View.GONE);
        findViewById(R.id.container).setVisibility(View.VISIBLE);
        DriverInfoFragment fragment = new DriverInfoFragment();
        fragment.setArguments(new Bundle(extras));
        // The card binds its order on the "update" that follows a reload of the driver's orders;
        // the running feed service may have reloaded them before the card existed, so the card's
        // order is reloaded once it is there.
        FeedOrderModel order = null;
        try {
            order = gson.fromJson(extras.getString("feedOrder"), FeedOrderModel.class);
        } catch (Exception e) {
            ErrorReporter.reportError(e, extras.getString("feedOrder"));
        }
        final int orderId = order != null && order.getTaxiorderid() != null ? order.getTaxiorderid() : 0;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .runOnCommit(() -> FeedHelper.fetchFeedOrders(orderId, null))
                .commit();
    }

    private void showTaximeterPages(Bundle extras) {
        findViewById(R.id.container).setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        // The pages read the order from "order"; an accepted order may come as "feedOrder".
        String order = extras.getString("order");
        if (order == null) {
            order = extras.getString("feedOrder");
        }
        final Bundle pageArgs = new Bundle(extras);
        pageArgs.putString("order", order);
        pageArgs.putBoolean("showNavBtn", hasEndpoints(order));
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                Fragment page = position == 0 ? new QuanetroFragment3() : new QuanetroFragment2();
                page.setArguments(new Bundle(pageArgs));
                return page;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        startTaximeter(pageArgs);
    }

    /**
     * The taximeter of this order: QuanetroViewModel reads the order from the screen's extras, and
     * once QuanetroService is bound it configures and starts the meter; every state the service
     * reports is shown on the meter page.
     */
    private void startTaximeter(Bundle args) {
        quanetroViewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public <T extends androidx.lifecycle.ViewModel> T create(@NonNull Class<T> modelClass) {
                ApiService api = ApiClientProvider.getClient(ServerUrls.baseUrl, new CompanionOrderApi.ApiSession()).create(ApiService.class);
                return (T) new QuanetroViewModel(new QuanetroData(new PreferenceStore(getApplicationContext())), api);
            }
        }).get(QuanetroViewModel.class);
        quanetroViewModel.getValuesFromBundle(args);
        QuanetroBridge.init(service -> quanetroViewModel.startQuanetro(
                state -> runOnUiThread(() -> showQuanetroState(state))));
    }

    private void showQuanetroState(QuanetroBridge.QuanetroState state) {
        quanetroViewModel.setQuanetroState(state);
        for (Fragment page : getSupportFragmentManager().getFragments()) {
            if (page instanceof QuanetroFragment3) {
                ((QuanetroFragment3) page).applyQuanetroState(state);
            }
        }
        // Near the ride's last point another passenger's open order close by is offered once.
        QuanetroData.OfferFeedOrder offer = quanetroViewModel.shouldShowRouteAlert() ? quanetroViewModel.findNearestFeed() : null;
        if (offer != null) {
            quanetroViewModel.getQuanetroData().setAlertShown(true);
            new PreferenceStore(this).addQuanetroSydaZo(offer.getFeedModel().getTaxiorderid());
            Bundle args = new Bundle();
            args.putString("offerFeedOrder", quanetroViewModel.serializeOffer(offer));
            SydaZoFragment panel = new SydaZoFragment();
            panel.setArguments(args);
            panel.show(getSupportFragmentManager(), "sydazo");
        }
    }

    /**
     * The route button of the route page is shown only when the order has route points.
     */
    private boolean hasEndpoints(String order) {
        try {
            FeedOrderModel model = gson.fromJson(order, FeedOrderModel.class);
            if (model == null || model.getWp() == null || model.getWp().length() <= 1) {
                return false;
            }
            List<FeedOrderModel.Endpoint> endpoints = gson.fromJson(model.getWp(),
                    new TypeToken<List<FeedOrderModel.Endpoint>>() {}.getType());
            return endpoints != null && !endpoints.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    private void onQuanetroEvent(QuanetroEventViewModel.QuanetroEvent event) {
        if (event == null) {
            return;
        }
        if (EventAction.FINISH_QUANETRO_FRAGMENT.getValue().equals(event.getState()) || event.isFinish()) {
            // The order is closed: back to the feed.
            finish();
        } else if (EventAction.ON_CLICK_ACCEPT_OFFER_ORDER.getValue().equals(event.getState())) {
            // The offered order is taken as the feed takes it; the position sent is the stored one.
            ApiHelper.requestQuanetroOrder(this, event.getArguments().getInt("taxiorderid"), 0, 0, false, -1,
                    quanetroViewModel::loadOrderCount);
        } else if (EventAction.ON_CLICK_REJECT_BUTTON.getValue().equals(event.getState())
                || EventAction.FINISHED_BY_TIME_OFFER_ORDER.getValue().equals(event.getState())) {
            quanetroViewModel.setRejectButtonClicked(true);
        } else if (EventAction.CHANGE_VIEWPAGER_ITEM.getValue().equals(event.getState())
                && event.getArguments() != null) {
            try {
                viewPager.setCurrentItem(Integer.parseInt(event.getArguments().getString("position", "0")));
            } catch (NumberFormatException e) {
                viewPager.setCurrentItem(0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        instanceCounter--;
        super.onDestroy();
    }
}
