package app.device;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.common.ErrorReporter;
import app.common.PreferenceStore;
import app.common.ServerUrls;
import app.common.ServiceLauncher;

import cz.msebera.android.httpclient.Header;

import kz.valtavan.aparupassenger.companions.CompanionOrderApi;
import kz.valtavan.aparupassenger.model.ActualOrderModel;
import kz.valtavan.aparupassenger.model.BalanceModel;
import kz.valtavan.aparupassenger.model.CityModel;
import kz.valtavan.aparupassenger.model.DriverProfileModel;
import kz.valtavan.aparupassenger.model.FeedOrderModel;
import kz.valtavan.aparupassenger.model.OnlineOrderEnterModel;
import kz.valtavan.aparupassenger.model.PassengerLogikModel;
import kz.valtavan.aparupassenger.model.TechDataModel;
import kz.valtavan.aparupassenger.services.DriverFeedService;
import kz.valtavan.aparupassenger.services.PassengerFeedService;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;
import kz.valtavan.aparupassenger.utils.GPSandInternetWindowActivity;

import org.osmdroid.util.GeoPoint;

/**
 * Shared loaders of feed, profile and session data. Each request goes through ApiClient with the
 * session headers, stores its result in PreferenceStore and tells the screens through the local
 * broadcasts they already listen to (DRIVER_FRAGMENT, DRIVER_INFO_SECOND_ACTIVITY, MAIN_ACTIVITY,
 * CALL_TAXI_FRAGMENT, CHANGE_CITY_ACTIVITY, UPDATE_ALERT). A failed request switches the server,
 * as every other sender does.
 */
public class FeedHelper {
    private static final Gson gson = new Gson();
    private static final ServerUrls urls = new ServerUrls();
    private static final int LOCATION_PERMISSION_REQUEST = 101;

    public FeedHelper() {
    }

    private static PreferenceStore prefs() {
        return new PreferenceStore(ValtavanApplication.getContext());
    }

    private static void broadcast(String action, String type) {
        Intent intent = new Intent(action);
        intent.putExtra("type", type);
        LocalBroadcastManager.getInstance(ValtavanApplication.getContext()).sendBroadcast(intent);
    }

    /**
     * Binds DriverFeedService (creating it if needed), switches its feed on and refreshes it at
     * once; force also makes the service reload its stored orders first. Only for drivers.
     */
    public static void bindDriverFeedWithFlag(boolean force) {
        if (!prefs().isDriver()) {
            return;
        }
        final Context context = ValtavanApplication.getContext();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    DriverFeedService feedService = ((DriverFeedService.LocalBinder) service).getServerInstance();
                    feedService.setFeedEnabled(true, force);
                } catch (Exception e) {
                    ErrorReporter.reportError(e);
                }
                context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        context.bindService(new Intent(context, DriverFeedService.class), connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Binds PassengerFeedService and makes it poll the stored orders now, so a new or newly
     * selected order is shown without waiting for the next tick. Not for drivers.
     */
    public static void bindPassengerFeed() {
        if (prefs().isDriver()) {
            return;
        }
        final Context context = ValtavanApplication.getContext();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                final PassengerFeedService feedService = ((PassengerFeedService.LocalBinder) service).getService();
                // pollFeed reads and writes preferences, so it runs off the main thread as it does
                // on the service's own timer.
                new Thread(() -> {
                    try {
                        feedService.pollFeed();
                    } catch (Exception e) {
                        ErrorReporter.reportError(e);
                    }
                }).start();
                context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        context.bindService(new Intent(context, PassengerFeedService.class), connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Loads the driver balance, stores it as JSON and refreshes the driver fragment.
     */
    public static void loadBalance() {
        ApiClient.sendAccountBalance(null, null, null, null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                BalanceModel balanceModel = null;
                try {
                    balanceModel = gson.fromJson(responseString, BalanceModel.class);
                } catch (Exception e) {
                    ErrorReporter.reportError(e, responseString);
                }
                if (balanceModel != null) {
                    prefs().setDriverBalance2(gson.toJson(balanceModel));
                    broadcast("DRIVER_FRAGMENT", "update_driver_fragment_view");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ServerUrls.switchServer();
            }
        });
    }

    /**
     * Loads the driver profile, stores it with the blocked and approved flags, and asks
     * MainActivity to update.
     */
    public static void loadDriverProfile() {
        ApiClient.sendAccountProfile(null, null, null, null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                DriverProfileModel profile = null;
                try {
                    profile = gson.fromJson(responseString, DriverProfileModel.class);
                } catch (Exception e) {
                    ErrorReporter.reportError(e, responseString);
                }
                if (profile != null) {
                    PreferenceStore store = prefs();
                    store.setDriverIsBlocked(profile.getIs_blocked());
                    store.setDriverIsApproved(Boolean.TRUE.equals(profile.getIs_approved()));
                    store.setDriverProfile(responseString);
                    broadcast("MAIN_ACTIVITY", "update");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ServerUrls.switchServer();
            }
        });
    }

    /**
     * Reloads the accepted orders and updates the open order screen with the first of them.
     */
    public static void loadFeedOrdersDefault() {
        fetchFeedOrders(0, null);
    }

    /**
     * Reloads the accepted orders and stores them. The order screen gets an "update" with the
     * order whose taxiorderid is id, or with the first order when id is 0 or not found. An empty
     * list clears the stored accepted order. onLoaded, when given, runs after a stored result.
     */
    public static void fetchFeedOrders(int id, Runnable onLoaded) {
        ApiClient.sendFeedOrders(null, null, null, null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                PreferenceStore store = prefs();
                if (!store.isDriver()) {
                    return;
                }
                List<FeedOrderModel> orders = null;
                try {
                    orders = gson.fromJson(responseString, new TypeToken<List<FeedOrderModel>>() {
                    }.getType());
                } catch (Exception e) {
                    ErrorReporter.reportError(e, responseString);
                }
                if (orders == null || orders.isEmpty()) {
                    store.setDriverAcceptedOrder(null);
                    return;
                }
                store.setDriverAcceptedOrder(responseString);
                FeedOrderModel order = orders.get(0);
                for (FeedOrderModel item : orders) {
                    if (item != null && item.getTaxiorderid() != null && item.getTaxiorderid() == id) {
                        order = item;
                        break;
                    }
                }
                Intent intent = new Intent("DRIVER_INFO_SECOND_ACTIVITY");
                intent.putExtra("type", "update");
                intent.putExtra("order", gson.toJson(order));
                LocalBroadcastManager.getInstance(ValtavanApplication.getContext()).sendBroadcast(intent);
                if (onLoaded != null) {
                    onLoaded.run();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ServerUrls.switchServer();
            }
        });
    }

    /**
     * Loads the passenger's open orders from the server and adds those not stored yet. With
     * activateLast the last loaded order becomes the active one; otherwise an order is activated
     * only when none is. The order screen is then told to rebind the passenger feed.
     */
    public void loadActualOrders(boolean activateLast) {
        ApiClient.sendActualOrders(null, null, null, null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                List<ActualOrderModel> actualOrders = null;
                try {
                    actualOrders = gson.fromJson(responseString, new TypeToken<List<ActualOrderModel>>() {
                    }.getType());
                } catch (Exception e) {
                    ErrorReporter.reportError(e, responseString);
                }
                if (actualOrders == null || actualOrders.isEmpty()) {
                    return;
                }
                PreferenceStore store = prefs();
                List<PassengerLogikModel> stored = store.getPassengerLogikList();
                Integer lastId = null;
                for (ActualOrderModel actual : actualOrders) {
                    if (actual == null || actual.getId() == null) {
                        continue;
                    }
                    lastId = actual.getId();
                    boolean known = false;
                    for (PassengerLogikModel model : stored) {
                        if (model != null && actual.getId().equals(model.getOrderId())) {
                            known = true;
                            break;
                        }
                    }
                    if (known) {
                        continue;
                    }
                    PassengerLogikModel order = new PassengerLogikModel();
                    order.setOrderId(actual.getId());
                    order.setStatusId(actual.getOrderstatusid());
                    order.setStatusText(actual.getOrderstatus());
                    order.setOrdertypeid(actual.getOrderTypeId());
                    order.setAutotypeid(actual.getAutotypeid());
                    order.setIsauction(actual.getIsauction());
                    order.setDetails(actual.getDetails());
                    order.setFrom(actual.getWay());
                    if (actual.getLat() != null && actual.getLng() != null) {
                        order.setLocation(new GeoPoint(actual.getLat(), actual.getLng()));
                    }
                    order.setActive(Boolean.FALSE);
                    store.addOrder(order);
                }
                if (lastId != null && (activateLast || store.getActiveOrder() == null)) {
                    store.activateOrder(lastId);
                }
                broadcast("CALL_TAXI_FRAGMENT", "getActualOrders");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ServerUrls.switchServer();
            }
        });
    }

    /**
     * Loads the texts and parameters of the passenger's order entry screen, stores them and tells
     * MainActivity (passengerMenu).
     */
    public static void loadOnlineOrderEnter() {
        ApiClient.sendParams(ServerUrls.baseUrl + "/App/OnlineOrderEnter", null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                OnlineOrderEnterModel model = null;
                try {
                    model = gson.fromJson(responseString, OnlineOrderEnterModel.class);
                } catch (Exception e) {
                    ErrorReporter.reportError(e, responseString);
                }
                if (model != null) {
                    prefs().setOnlineOrderEnter(responseString);
                    if (model.getShare_app_text() != null) {
                        // the text the drawer's "share the app" item sends
                        prefs().setTitleShareApp(model.getShare_app_text());
                    }
                    // MainActivity's receiver applies the menu item 2, the popup and the number question.
                    broadcast("MAIN_ACTIVITY", "passengerMenu");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ServerUrls.switchServer();
            }
        });
    }

    /**
     * Loads the technical data: the update versions, the cookie expiry text, the unread message
     * count and the session key. Version and cookie notices go out as UPDATE_ALERT broadcasts.
     */
    public static void loadTechData() {
        ApiClient.sendParams(ServerUrls.baseUrl + "/App/TechData", null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                TechDataModel techData = null;
                try {
                    techData = gson.fromJson(responseString, TechDataModel.class);
                } catch (Exception e) {
                    ErrorReporter.reportError(e, responseString);
                }
                if (techData == null) {
                    return;
                }
                PreferenceStore store = prefs();
                if (techData.getAtkey() != null && !techData.getAtkey().isEmpty()) {
                    new CompanionOrderApi.ApiSession().updateToken(techData.getAtkey());
                }
                if (techData.getUnread_messages() != null) {
                    store.setUnreadMessagesCount(techData.getUnread_messages());
                    broadcast("MAIN_ACTIVITY", "updateMessage");
                }
                String appVersion = getAppVersion();
                if (isNewer(techData.getMust_update_version(), appVersion)) {
                    broadcast("UPDATE_ALERT", "required_new_version_alert");
                } else if (isNewer(techData.getUpdate_version(), appVersion)) {
                    broadcast("UPDATE_ALERT", "prompt_new_version_alert");
                }
                if (techData.getAuth_cookie_end_text() != null && !techData.getAuth_cookie_end_text().isEmpty()) {
                    Intent intent = new Intent("UPDATE_ALERT");
                    intent.putExtra("type", "old_cookie_alert");
                    intent.putExtra("message", techData.getAuth_cookie_end_text());
                    LocalBroadcastManager.getInstance(ValtavanApplication.getContext()).sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ServerUrls.switchServer();
            }
        });
    }

    private static String getAppVersion() {
        try {
            Context context = ValtavanApplication.getContext();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True when version is a dotted number above current, e.g. "2.10.1" above "2.9". Blank or
     * unreadable versions are never newer.
     */
    private static boolean isNewer(String version, String current) {
        if (version == null || version.trim().isEmpty() || current == null) {
            return false;
        }
        try {
            String[] a = version.trim().split("\\.");
            String[] b = current.trim().split("\\.");
            for (int i = 0; i < Math.max(a.length, b.length); i++) {
                int x = i < a.length ? Integer.parseInt(a[i].replaceAll("\\D.*", "")) : 0;
                int y = i < b.length ? Integer.parseInt(b[i].replaceAll("\\D.*", "")) : 0;
                if (x != y) {
                    return x > y;
                }
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return false;
    }

    /**
     * Ends the driver's session: tells the server the driver is offline, stops the background
     * services and drops the cached feed and accepted orders.
     */
    public static void clearSession() {
        ApiClient.sendDriverOffline(null, null, null, null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ServerUrls.switchServer();
            }
        });
        ServiceLauncher.stopAllServices();
        PreferenceStore store = prefs();
        store.setNewFeeds(null);
        store.setNewMinibusFeeds(null);
        store.setFeedRouteTaxiOrders(null);
        store.setDriverAcceptedOrder(null);
        store.setDriverAcceptedOrdersPrice(null);
    }

    /**
     * Writes the stored preferences to the file dump_data and uploads it, so a state that went
     * wrong can be looked at on the server.
     */
    public static void uploadSessionFile() {
        try {
            File file = new File(ValtavanApplication.getContext().getFilesDir(), "dump_data");
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(prefs().dumpPreferences().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            RequestParams params = new RequestParams();
            params.put("dump_data", file);
            ApiClient.sendParams(ServerUrls.baseUrl + "/App/UploadDump", params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    file.delete();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    ServerUrls.switchServer();
                }
            });
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
    }

    /**
     * Saves the interface language (ru, en or kk) in the account.
     */
    public static void sendLanguage(String language) {
        RequestParams params = new RequestParams();
        params.put("language", language);
        ApiClient.sendParams(urls.getAccountSaveLanguageUrl(), params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ServerUrls.switchServer();
            }
        });
    }

    /**
     * Withdraws the driver's price offer on an order, as DriverInfoOrderFirstActivity does.
     * answered runs once the server has answered, or at once when there is no order id.
     */
    public static void cancelFee(Context context, Integer orderId, Runnable answered) {
        if (orderId == null) {
            answered.run();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("id", orderId);
        ApiClient.sendParams(urls.getFeedCancelFeeUrl(), params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                answered.run();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ServerUrls.switchServer();
                answered.run();
            }
        });
    }

    /**
     * Looks up the city nearest to a position and stores it as the proposed city; the city screen
     * is told to offer it. The callers poll for a fix on worker threads, and the response handler
     * needs a looper thread, so the request goes out from the activity's main thread.
     */
    public void updateCity(Activity activity, double latitude, double longitude) {
        RequestParams params = new RequestParams();
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        activity.runOnUiThread(() -> ApiClient.sendParams(urls.getNearestCityUrl(), params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                CityModel city = null;
                try {
                    city = gson.fromJson(responseString, CityModel.class);
                } catch (Exception e) {
                    ErrorReporter.reportError(e, responseString);
                }
                if (city != null && city.getRecordID() != null) {
                    prefs().setCityJson(responseString);
                    broadcast("CHANGE_CITY_ACTIVITY", "update");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ServerUrls.switchServer();
            }
        }));
    }

    public static boolean isNetworkAvailable(Context context) {
        return DeviceUtils.isNetworkAvailable(context);
    }

    /**
     * Asks for the location permissions when they are missing. Only an Activity can ask; other
     * contexts get the explanation window instead.
     */
    public static void requestLocationPermission(Context context) {
        if (context == null || PermissionHelper.hasLocationPermission()) {
            return;
        }
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    LOCATION_PERMISSION_REQUEST);
        } else {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    android.net.Uri.fromParts("package", context.getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Opens the window that asks to switch location on.
     */
    public static void requestLocationSettings(Context context) {
        openWindow(context, "gps");
    }

    /**
     * Opens the window that asks to switch the internet on, while there is no network. The window
     * calls this again when the network comes back, which then opens nothing.
     */
    public static void showInternetWindow(Context context) {
        if (!isNetworkAvailable(context != null ? context : ValtavanApplication.getContext())) {
            openWindow(context, "internet");
        }
    }

    private static void openWindow(Context context, String type) {
        Context base = context != null ? context : ValtavanApplication.getContext();
        Intent intent = new Intent(base, GPSandInternetWindowActivity.class);
        if (!(base instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("type", type);
        base.startActivity(intent);
    }
}
