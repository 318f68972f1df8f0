/*
 * Wraps the companion order web calls: each public method sends a request through one shared
 * CompanionOrderApi and turns the text reply into calls on an OrderCallback or CarCallback, first
 * saving session data from the reply headers. Order replies are JSON envelopes read into a
 * ResponseModel, whose code must be SUCCESS and whose value holds the payload, while a successful
 * driver car reply is parsed straight from the body. A static flag lets only one createOrder
 * request run at a time. It also reads the stored city and carries city choices between screens
 * through local broadcasts.
 */
package kz.valtavan.aparupassenger.companions;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.common.ErrorReporter;
import app.common.PreferenceStore;
import app.device.ApiClient;
import app.device.ClipboardUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.CompanionOrderModel;
import kz.valtavan.aparupassenger.model.DriverCarModel;
import kz.valtavan.aparupassenger.model.ResponseModel;
import kz.valtavan.aparupassenger.settings.ChangeCityActivity;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

import core.CarCallback;
import core.OrderCallback;

public final class CompanionApi {
    private static final CompanionOrderApi api;
    private static final Gson gson;
    /**
     * True while a createOrder request is outstanding; cleared in both its success and failure
     * handlers.
     */
    private static boolean orderInProgress;

    /**
     * Never returns null: a body that fails to parse is reported with the account id, and a failed
     * or null parse yields an empty ResponseModel so callers can read its fields directly.
     */
    private static ResponseModel parseResponse(String value) {
        ResponseModel res = null;
        try {
            res = gson.fromJson(value, ResponseModel.class);
        } catch(Exception ex) {
            ErrorReporter.reportError(ex, value, new PreferenceStore(ValtavanApplication.getContext()).getAccountId());
        }

        if (res == null) {
            res = new ResponseModel();
        }

        return res;
    }

    /**
     * Starts the order detail request and copies the phone number to the clipboard at once,
     * without waiting for the reply; the reply's only effect is saving session headers.
     */
    public static void callForOrder(CompanionOrderApi.ApiSession session, long orderId, String phoneNumber, Activity activity) {
        api.postOrderDetail(session, orderId, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int status, Header[] headers, String text, Throwable error) {
                ApiClient.saveSessionFromHeaders(headers);
            }

            @Override
            public void onSuccess(int status, Header[] headers, String text) {
                ApiClient.saveSessionFromHeaders(headers);
            }
        });
        ClipboardUtils.copy(phoneNumber);
    }

    public static void createOrder(CompanionOrderApi.ApiSession session, final int mode, final int orderType, final int action, CompanionOrderModel data, OrderCallback callback) {
        // A second call while one is in flight returns without calling any callback, so the caller
        // gets no onComplete or onError for it.
        if (orderInProgress) {
            return;
        }
        orderInProgress = true;
        api.postOrderAction(session, mode, orderType, action, data, new TextHttpResponseHandler() {
            public void onSuccess(int i, Header[] headers, String responseBody) {
                ApiClient.saveSessionFromHeaders(headers);
                // onComplete fires on every reply before the body is parsed, so the caller can end
                // its loading state whether the order succeeded or not.
                callback.onComplete();
                orderInProgress = false;
                ResponseModel response = CompanionApi.parseResponse(responseBody);
                if ("SUCCESS".equals(response.code)) {
                    // After action 1 the value field carries the new order id as decimal text, so
                    // "1542" sets order id 1542. A non-numeric value throws NumberFormatException.
                    if (action == 1) {
                        long order_id = Long.parseLong(response.value);
                        data.setOrder_id(order_id);
                    }
                    callback.onResult(data, mode, action, response.getCode(), response.getText());
                } else {
                    callback.onError(response.getText());
                }
            }

            public void onFailure(int i, Header[] headers, String responseString, Throwable throwable) {
                ApiClient.saveSessionFromHeaders(headers);
                callback.onComplete();
                orderInProgress = false;
                ResponseModel response = CompanionApi.parseResponse(responseString);
                callback.onError(response.getText());
            }
        });
    }

    /**
     * On success the envelope's value is a JSON array of orders, and the envelope's text equal to
     * COMPLETE is passed to onLoaded as the completion flag; lastItemId, page and offset go to the
     * request unchanged.
     */
    public static void loadOrders(CompanionOrderApi.ApiSession session, int mode, int orderType, long cityFrom, long cityTo, long lastItemId, int page, int offset, CarCallback callback) {
        api.postOrderList(session, mode, orderType, cityFrom, cityTo, lastItemId, page, offset, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, String responseBody) {
                ApiClient.saveSessionFromHeaders(headers);
                callback.onFinish();
                ResponseModel response = CompanionApi.parseResponse(responseBody);
                if (!"SUCCESS".equals(response.code)) {
                    callback.onError(response.getText());
                    return;
                }
                Type type = new TypeToken<List<CompanionOrderModel>>(){}.getType();
                ArrayList items;
                try {
                    items = gson.fromJson(response.value, type);
                } catch (Exception ex) {
                    ErrorReporter.reportError(ex, responseBody, i);
                    callback.onError(response.getText());
                    return;
                }
                boolean isComplete = "COMPLETE".equals(response.text);
                callback.onLoaded(items, isComplete);
            }

            @Override
            public void onFailure(int i, Header[] headers, String responseString, Throwable throwable) {
                ApiClient.saveSessionFromHeaders(headers);
                callback.onFinish();
                // Unlike the other failure handlers, the raw body is passed to onError without
                // parsing an envelope.
                callback.onError(responseString);
            }
        });
    }

    /**
     * The success body is a bare JSON array of DriverCarModel rather than an envelope and is
     * always reported as complete; a parse failure reports the list_auto_not_received string
     * instead. isCar is handed to the request unchanged.
     */
    public static void loadDriverCars(final CompanionOrderApi.ApiSession session, final CarCallback callback, Boolean isCar) {
        api.postSourceType(session, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, String responseString) {
                ApiClient.saveSessionFromHeaders(headers);
                callback.onFinish();
                try {
                    Type type = new TypeToken<List<DriverCarModel>>() {
                    }.getType();
                    ArrayList cars = gson.fromJson(responseString, type);
                    callback.onLoaded(cars, true);
                } catch (Exception ex) {
                    callback.onError(ValtavanApplication.getContext().getString(R.string.list_auto_not_received));
                    ErrorReporter.reportError(ex, responseString, i);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String responseString, Throwable ex) {
                ApiClient.saveSessionFromHeaders(headers);
                callback.onFinish();
                ResponseModel response = CompanionApi.parseResponse(responseString);
                callback.onError(response.getText());
            }
        }, isCar);
    }

    /**
     * The city id is stored as text: a missing value gives 0, while text that is not a decimal
     * integer makes Integer.parseInt throw NumberFormatException.
     */
    public static CityInfo loadCityInfo() {
        PreferenceStore prefs = new PreferenceStore(ValtavanApplication.getContext());
        CityInfo res = new CityInfo();
        res.cityId = prefs.getCityId() == null ? 0 : Integer.parseInt(prefs.getCityId());
        res.cityName = prefs.getCityName();
        return res;
    }

    /**
     * Returns true as soon as any order has is_owner false; null or empty lists give false.
     */
    public static boolean hasForeignOrders(List<CompanionOrderModel> orders) {
        if (orders == null || orders.size() == 0) {
            return false;
        }

        for(int index = 0; index < orders.size(); index++) {
            CompanionOrderModel order = orders.get(index);
            if (!order.is_owner) {
                return true;
            }
        }

        return false;
    }

    /**
     * Carries one city choice; editText and type are filled only from a broadcast's edittext and
     * type extras and otherwise stay null.
     */
    public static class CityInfo {
        public String editText;
        public String type;
        public long cityId;
        public String cityName;

        public CityInfo() {
            cityId = 0;
            cityName = "";
        }
    }

    public interface CityChangeListener {
        void onCityChanged(CityInfo selection);
    }

    public static class CityChangeReceiver extends BroadcastReceiver {
        private CityChangeListener listener;

        public CityChangeReceiver() {
        }

        /**
         * Launches ChangeCityActivity with request code 1, passing type and editText as the type
         * and edittext extras.
         */
        public void openCityChooser(String type, String editText, Activity callerActivity) {
            Intent intent = new Intent((Context)callerActivity, ChangeCityActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            bundle.putString("edittext", editText);
            intent.putExtras(bundle);
            callerActivity.startActivityForResult(intent, 1);
        }

        /**
         * The tag is used as the broadcast action, so only local broadcasts sent with exactly that
         * action reach this receiver.
         */
        public void register(Activity caller, String tag) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(tag);
            LocalBroadcastManager.getInstance((Context)caller).registerReceiver(this, filter);
        }

        /**
         * Any exception from unregistering is reported rather than thrown.
         */
        public void unregister(Activity caller) {
            try {
                LocalBroadcastManager.getInstance((Context)caller).unregisterReceiver(this);
            } catch (Exception ex) {
                ErrorReporter.reportError(ex, this);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Without a listener the broadcast is dropped; otherwise the extras cityId (read as an
            // int), cityName, edittext and type become a new CityInfo.
            if (listener == null) {
                return;
            }

            Bundle bundle = intent.getExtras();
            CityInfo info = new CityInfo();
            info.cityId = bundle.getInt("cityId");
            info.cityName = bundle.getString("cityName");
            info.editText = bundle.getString("edittext");
            info.type = bundle.getString("type");
            listener.onCityChanged(info);
        }

        public void setListener(CityChangeListener listener) {
            this.listener = listener;
        }
    }

    static {
        // Runs once when the class first loads, so every caller shares the same api client, Gson
        // instance and order flag.
        api = new CompanionOrderApi();
        gson = new Gson();
        orderInProgress = false;
    }
}
