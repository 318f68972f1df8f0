/*
 * Drives a paged, city-filtered list of companion orders: the mode picks which shared OrderCache
 * list backs the screen, the from and to cities filter each request, and CompanionApi.loadOrders
 * fills the list page by page. City changes, scrolling, visibility and results from the order
 * editor all lead to requestReload. It starts loadOrders only while the screen is visible, no load
 * is running, the end has not been reached, busy is false and either beginLoad armed a reload or
 * the list is scrolled to its end. Each result merges new orders without duplicates, moves the
 * page or offset on and redraws the adapter. setMode must run first, since it binds the orders
 * list and creates the handler that shows and hides the progress bar.
 */
package kz.valtavan.aparupassenger.companions;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.device.MetricaEvents;

import java.util.ArrayList;
import java.util.List;

import kz.valtavan.aparupassenger.model.CompanionOrderModel;

import app.common.ToastUtils;

import core.AppConfig;
import core.CarCallback;
import core.CompanionListAdapter;
import core.MessageHelper;
import core.OrderCache;

public class CompanionsFragment extends ScreenHelper {

    public ListView listView;
    public CompanionListAdapter adapter;
    public View loadingFooter;

    /**
     * Largest order id merged so far; it is sent with each request and reset to 0 by resetList.
     */
    private long lastOrderId = 0;
    /**
     * Page number sent with each request; resetList sets it to 1, and a result with isComplete
     * false moves it on by one.
     */
    private int page;
    private int offset = 0;

    public ProgressBar progressBar;
    private Handler uiHandler;
    private boolean visibleToUser;
    /**
     * While true, requestReload starts no load.
     */
    public boolean busy = false;

    private int mode;
    public LinearLayout controlsLayout;
    public Button createButton;
    public CompanionApi.CityChangeReceiver cityChangeReceiver;
    /**
     * The OrderCache list chosen by setMode is held by reference, so clearing or adding here
     * changes the cache too.
     */
    private List<CompanionOrderModel> orders;
    private final MessageHelper messageHelper = new MessageHelper();
    private boolean initialized;

    private CompanionApi.CityInfo fromCity, toCity;

    /**
     * Set by the scroll listener when the last row is visible and cleared when a load starts, so
     * each further page needs a fresh scroll to the end.
     */
    private boolean atBottom = false;
    /**
     * Set by beginLoad to arm one reload and cleared in onFinish.
     */
    private boolean loadingInProgress = false;
    /**
     * True from the start of loadOrders until onFinish, which keeps overlapping requests from
     * starting a second load.
     */
    private boolean refreshing = false;
    /**
     * Set by a complete result or by any error and cleared by beginLoad; while it is true,
     * scrolling loads nothing more.
     */
    private boolean endOfList = false;

    public TextView fromCityText;
    public TextView toCityText;
    public ImageView clearToButton;
    public View emptyStateView;

    public final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState){}

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // For example, rows 10 to 14 visible out of 15 give 10 + 5 == 15, so the list counts
            // as at its end.
            atBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
            // Load source 1 is sent in car mode and 3 otherwise, the same choice every reload call
            // in this class makes.
            if(AppConfig.isCarMode) {
                requestReload("on_scroll", 1);
            }
            else requestReload("on_scroll", 3);
        }
    };

    public View.OnClickListener cityClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            // Tag 1 opens the picker for the departure city and tag 2 for the destination; other
            // tags do nothing.
            switch (getViewTag(v)){
                case 1: openCityPicker(1);
                    break;
                case 2: openCityPicker(2);
            }
        }
    };

    public View.OnClickListener clearToClickListener = v -> clearDestination(v);

    public View.OnClickListener createOrderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only a view tagged 0 creates an order; mode 2 opens the editor with 1, mode 1 with
            // 2, and any other mode does nothing.
            if (getViewTag(v) == 0) {
                if (mode == 2) {
                    openCreateOrder(1);
                }
                else if (mode == 1) {openCreateOrder(2);}
            }

        }
    };

    public CompanionApi.CityChangeListener cityChangeListener = new CompanionApi.CityChangeListener(){
        @Override
        public void onCityChanged(CompanionApi.CityInfo cityInfo){
            // Only city picks of this type are applied; others are ignored.
            if("cityForCallTaxi".equals(cityInfo.type)){
                onCitySelected(cityInfo);
            }
        }
    };

    public CompanionsFragment(Object parent){
        super(parent);
        initialized = false;
    }

    private void onCitySelected(CompanionApi.CityInfo cityInfo){
        // editText decides which end is replaced; any other value leaves both cities as they were
        // but still resets and reloads.
        if("from".equals(cityInfo.editText)){
            fromCity = cityInfo;
        } else if("to".equals(cityInfo.editText)){
            toCity = cityInfo;
        }

        updateCityViews();
        // beginLoad arms the load; without it a city change would load only while the list happens
        // to be scrolled to its end.
        beginLoad();
        // Clearing and rewinding the paging first makes the new request start at page 1, offset 0
        // and last id 0 for the new cities.
        resetList();
        if(AppConfig.isCarMode) {
            requestReload("city_changed", 1);
        }
        else requestReload("city_changed", 3);
    }

    private void pickCity(int id) {
        // The saved city info is tagged with the end to fill, so pickCity(1) fills the departure
        // city.
        CompanionApi.CityInfo ci = CompanionApi.loadCityInfo();
        if(id == 1){
            ci.editText = "from";
        } else if(id == 2){
            ci.editText = "to";
        }
        onCitySelected(ci);
    }

    private void resetList() {
        // This clears the shared OrderCache list and needs setMode to have bound orders first.
        getOrders().clear();
        page = 1;
        offset = 0;
        lastOrderId = 0L;
        updateList();
    }

    private boolean containsOrder(final List<CompanionOrderModel> list, final CompanionOrderModel order) {
        if (list != null && order != null) {
            for (int i = 0; i < list.size(); i++) {
                // Orders are matched by order_id with equals, one linear scan per candidate.
                if (list.get(i).order_id.equals(order.order_id)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void openCreateOrder(int i) {
        Bundle extras = new Bundle();
        extras.putInt("MODE_NAME", i);
        extras.putString("ORDER_ACTION", "create");

        // The editor is started through the owning fragment with request code 1, so its result
        // goes to that fragment; onModifyResult is the handler this class offers for it.
        Intent ir = new Intent(getActivity(Activity.class), CmpnModifyOrderActivity.class);
        ir.putExtras(extras);

        ((Fragment) getOwner()).startActivityForResult(ir, 1);
    }

    private void clearDestination(View v){
        // toCity is replaced here before onCitySelected, so the reload runs with an empty
        // destination whichever branch that call takes.
        toCity = new CompanionApi.CityInfo();
        toCityText.setText(toCity.cityName);
        clearToButton.setVisibility(View.INVISIBLE);
        onCitySelected(toCity);
    }

    private void loadOrders(final String reason, int loadSource) {

        showLoading();
        refreshing = true;
        atBottom = false;

        int _mode = mode;
        // Missing cities become empty CityInfo objects so that their ids can be read and sent.
        if(fromCity == null) {
            fromCity = new CompanionApi.CityInfo();
        }
        if(toCity == null) {
            toCity = new CompanionApi.CityInfo();
        }

        long fromCityId = fromCity.cityId;
        long toCityId = toCity.cityId;

        CompanionApi.loadOrders(getApiSession(), _mode, loadSource, fromCityId, toCityId, lastOrderId, page, offset, new CarCallback() {
            @Override
            public void onError(final String str) {
                // An error ends paging, so scrolling loads nothing more until beginLoad clears
                // endOfList.
                endOfList = true;
                ToastUtils.showToast(MessageHelper.getNetworkError());
            }

            @Override
            public void onLoaded(ArrayList<?> models, boolean isComplete) {
                // A false isComplete advances to the next page and starts its offset at 0. A true
                // one stays on the same page, marks the end of the list and moves the offset past
                // what arrived, e.g. offset 0 plus 20 models gives 20.
                endOfList = isComplete;
                if (models != null && models.size() > 0) {
                    for (int i = 0; i < models.size(); i++) {
                        if (!containsOrder(orders, (CompanionOrderModel) models.get(i))) {
                            orders.add((CompanionOrderModel) models.get(i));
                            // lastOrderId keeps the largest id among newly merged orders; for
                            // example, ids 40, 57 and 52 arriving after 30 leave 57.
                            if (((CompanionOrderModel) models.get(i)).getOrder_id() > lastOrderId) {
                                lastOrderId = ((CompanionOrderModel) models.get(i)).getOrder_id();
                            }
                        }
                    }
                }


                if (!isComplete) {
                    page++;
                    offset = 0;
                }
                else if (models != null) {
                    offset += models.size();
                }

                updateList();
            }

            @Override
            public void onFinish() {
                // Clearing both flags here reopens requestReload for the next trigger.
                hideLoading();
                loadingInProgress = false;
                refreshing = false;
            }
        });
    }

    private void requestReload(final String reason, int loadSource){
        boolean loading = loadingInProgress;
        boolean belowBottom = atBottom;
        boolean notVisible = !visibleToUser;
        boolean refresh = refreshing;
        boolean endList = endOfList;
        // This is 0 exactly when a load was started with beginLoad or the list
        // is scrolled to its end, and 0 is the only value that lets a load run.
        int loadBlocked = 1;
        if ((loading)||(belowBottom)) {
            loadBlocked = 0;
        }
        boolean isBusy = busy;

        // loads only while a reload was started or the list is scrolled to the end
        if((!notVisible) && (!refresh) && (!endList) && (loadBlocked == 0) && (!isBusy)){
            loadOrders(reason, loadSource);
        }
    }

    private void updateCityViews(){
        // The views may not be bound yet, so each side is written only when both its view and its
        // city exist.
        if((fromCityText != null) && (fromCity != null)){
            fromCityText.setText(fromCity.cityName);
        }
        if((toCityText != null) && (toCity != null)){
            toCityText.setText(toCity.cityName);
            // The clear button shows only while a destination name is set.
            if(toCity.cityName.isEmpty()){
                clearToButton.setVisibility(View.INVISIBLE);
            } else clearToButton.setVisibility(View.VISIBLE);
        }
    }

    private void beginLoad(){
        // Arms the next requestReload and forgets an earlier end of list; it does not load by
        // itself.
        loadingInProgress = true;
        endOfList = false;
    }

    private void openCityPicker(int id){
        Activity act = getActivity(Activity.class);
        String editText = "";
        switch (id){
            case 1:
                editText = "from";
                break;
            case 2:
                editText = "to";
                break;
        }
        cityChangeReceiver.openCityChooser("kz/valtavan/aparupassenger/companions", editText, act);
    }

    private void setFooterVisible(final boolean show) {
        // Without a bound list there is no footer to change.
        if (listView == null) {
            return;
        }
        // Removing first keeps the footer from being added twice when show is true on consecutive
        // calls.
        listView.removeFooterView(loadingFooter);// Вы можете добавить более одного объекта просмотра в заголовок или нижний колонтитул, и есть
        //Вы также можете добавить или удалить заголовки и нижние колонтитулы во время
        //работы вашего приложения.
        if (show) {
            listView.addFooterView(loadingFooter);
        }
    }

    public void updateList() {
        // Before setMode binds a list there is nothing to show.
        if (orders == null) {
            return;
        }

        if (adapter != null) {
            adapter.setItems(orders);
        }

        // The loading footer shows only when hasForeignOrders reports false for the current list.
        boolean noForeignOrders = !CompanionApi.hasForeignOrders(orders);
        setFooterVisible(noForeignOrders);
    }

    /**
     * Shows the chosen cities and the cached orders once the views are bound.
     */
    public void setupViews() {
        updateCityViews();
        updateList();
    }

    public void initialize(){
        // The no-argument constructor ties the handler to the looper of the thread that calls
        // initialize; showLoading and hideLoading only post to it.
        uiHandler = new Handler(){
            @Override
            public void handleMessage(Message msg){
                // A what of 1 from showLoading shows the bar, and 0 from hideLoading hides it.
                if(msg.what > 0){
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        };
        updateList();
        // From here on onVisibilityChanged may reload.
        initialized = true;
    }

    public void onModifyResult(Integer status, Integer mode) {
        // The list is rebuilt from page 1 after the editor returns, whatever status it reports.
        beginLoad();
        resetList();
        if(AppConfig.isCarMode) {
            requestReload("restore_after_modifications", 1);
        }
        else requestReload("restore_after_modifications", 3);
        // Status 1 also shows a confirmation whose text messageHelper picks by the mode passed in,
        // not by the field.
        if (status == 1) {//created
            String alertMessage = messageHelper.getText("ModifyActionResult.create", mode);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(Activity.class));
            builder.setMessage(alertMessage);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Modes other than 1 and 2 keep whatever list was bound before.
        switch (mode){
            case 1:
                orders = OrderCache.driverOrders;
                break;
            case 2:
                orders = OrderCache.passengerOrders;
                break;
        }
        // Each call makes a new handler and marks the screen initialized.
        initialize();
    }

    public int getMode(){
        return mode;
    }

    public void onVisibilityChanged(boolean isVisible) {
        this.visibleToUser = isVisible;
        // Before initialize nothing loads; a visible screen arms and requests a reload each time
        // it appears.
        if(visibleToUser && initialized){
            beginLoad();
            if(AppConfig.isCarMode) {
                requestReload("pageRefresh", 1);
            }
            else requestReload("pageRefresh", 3);
            // Mode 1 is reported as 1 and any other mode as 0.
            MetricaEvents.reportCompanionType(mode == 1 ? 1 : 0);
        }
    }

    public void onWorkStart(){
        Activity act = getActivity(Activity.class);
        // Registered here and unregistered in onWorkEnd, so the two calls must stay paired.
        cityChangeReceiver.register(act, "COMPANIONS_PASSENGER_FRAGMENT");
        // pickCity already resets the list and requests a load; the call below can start one only
        // if the flags still allow it, for example once refreshing has cleared.
        pickCity(1);
        if(AppConfig.isCarMode) {
            requestReload("workStart", 1);
        }
        else requestReload("workStart", 3);
    }

    public void onWorkEnd(){
        Activity act = getActivity(Activity.class);
        cityChangeReceiver.unregister(act);
    }

    public void showLoading(){
        // Needs initialize to have created uiHandler.
        uiHandler.sendEmptyMessage(1);
    }

    public void hideLoading(){
        uiHandler.sendEmptyMessage(0);
    }

    /**
     * Returns the shared list itself, so a caller's changes reach the cache and reach the adapter
     * on the next updateList.
     */
    public List<CompanionOrderModel> getOrders() {
        return orders;
    }
}
