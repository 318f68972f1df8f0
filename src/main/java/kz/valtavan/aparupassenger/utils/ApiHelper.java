/*
 * Sends a driver's acceptance of an order and turns each server answer code into preference
 * updates, dialogs, toasts, local broadcasts or a screen launch. It also checks account approval,
 * reloads an order the server says is already held, reports offline status, records which
 * suggested orders were shown and checks device features. Every method is static and shares one
 * preference store, one Gson and one HTTP client, so headers set on that client stay for its later
 * requests. Network failures of the loopj requests switch the server without retrying.
 * ERROR_HASORDER leads into fetchFeedOrder, and a confirmed badge dialog calls
 * requestQuanetroOrder again.
 */
package kz.valtavan.aparupassenger.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.device.ApiClient;
import app.device.FeedHelper;
import app.device.MetricaEvents;

import api.ApiClientProvider;
import api.ApiService;

import java.util.ArrayList;
import java.util.List;

import kz.valtavan.aparupassenger.NotificationSuggestOrderActivityJa;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.approvementcheck.CheckApprovementWindowActivity;
import kz.valtavan.aparupassenger.companions.CompanionOrderApi;
import kz.valtavan.aparupassenger.driver.UnpaindComissionActivity;
import kz.valtavan.aparupassenger.model.CheckApprovementModel;
import kz.valtavan.aparupassenger.model.DriverMarkupFeedModel;
import kz.valtavan.aparupassenger.model.FeedOrderModel;
import kz.valtavan.aparupassenger.model.OrderDistribute;
import kz.valtavan.aparupassenger.model.ResponseModel;
import kz.valtavan.aparupassenger.model.SuggestedDate;
import kz.valtavan.aparupassenger.settings.profile.ProfileActivity2;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;
import kz.valtavan.aparupassenger.quanetro.DriverInfoOrderSecondActivity;

import retrofit2.Response;
import retrofit2.Retrofit;

import app.common.ErrorReporter;
import app.common.FailureReporter;
import app.common.PreferenceStore;
import app.common.ResultCallback;
import app.common.ServerUrls;
import app.common.ToastUtils;
import androidx.appcompat.app.AppCompatActivity;
import com.google.gson.Gson;
import retrofit2.Call;
import com.google.gson.reflect.TypeToken;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class ApiHelper {
    /**
     * Shared client. requestQuanetroOrder adds its cookie, language and user-agent headers and a
     * 30 s response timeout to this client. Because the field is public and static, those settings
     * persist for every other user of it.
     */
    public static AsyncHttpClient httpClient = ApiClient.getSharedClient();

    /**
     * Created when the class first loads, so the application context must already be available by
     * then; openSuggestOrder makes its own local store instead of using this one.
     */
    private static PreferenceStore prefs = new PreferenceStore(ValtavanApplication.getContext());
    private static Gson gson = new Gson();
    /**
     * Built once at class load from the base URL current at that time; sendOfflineStatus creates
     * its service from it on every call.
     */
    private static Retrofit retrofit = ApiClientProvider.getClient(ServerUrls.baseUrl, new CompanionOrderApi.ApiSession());

    /**
     * Reassigned on each sendOfflineStatus call; nothing else in the class reads it.
     */
    private static ApiService apiService;

    /**
     * Selects how checkApprovement reacts. Alert opens the approval window even when the next
     * check is still ahead, and DriverActiveFrgamentAcceptedOffer is the only mode that shows the
     * ERROR text. The other two values get no special handling.
     */
    public enum ApprovementMode {
        DriverActiveFrgamentAcceptedOffer,
        DriverActiveFrgament,
        DriverInfoOrderFirstActivity,
        Alert
    }

    /**
     * Its only call is on the SUCCESS path with a parsed order, after the accepted order has been
     * saved and the server text toasted.
     */
    public interface Callback {
        void onDone();
    }

    /**
     * A non-null callback marks the quanetro flow, which sends "from" and reports through the
     * callback instead of opening the order screen. A quanetroDistributeId of -1 omits that
     * field. The coordinates sent come from prefs.
     */
    public static void requestQuanetroOrder(Context context,
                                             int id,
                                             double latitude,
                                             int surge,
                                             Boolean cancelOther,
                                             int quanetroDistributeId,
                                             Callback callback) {
        // Instance used only to obtain the accept-order URL for this request.
        final ServerUrls urls = new ServerUrls();
        String sessionId = prefs.getSessionId();
        String atForm = prefs.getAtForm();
        String userAgent = prefs.getUserAgent();

        // Trim stored values so the combined Cookie header (session id, then "; ", then the
        // at-form value) has no stray whitespace around either part.
        if(sessionId != null) sessionId = sessionId.trim();
        if(atForm != null) atForm = atForm.trim();

        // 30000 ms, i.e. 30 seconds, set on the shared client and kept for its later requests.
        httpClient.setResponseTimeout(30000);
        httpClient.addHeader("Cookie", sessionId + "; " + atForm);
        httpClient.addHeader("Accept-Language", prefs.getLanguageOrDefault());
        httpClient.setUserAgent(userAgent);

        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("latitude", prefs.getLatitude());
        params.put("longitude", prefs.getLongitude());
        // Surge goes out under the key z; the ERROR_BADGE retry sends -1 here.
        params.put("z", surge);
        if(quanetroDistributeId != -1) {
            params.put("taxiorder_distribute_id", quanetroDistributeId);
        }
        if(callback != null) {
            params.put("from", "quanetro");
        }

        // Response callbacks run asynchronously after this method returns, so the captured context
        // and callback must still be usable when the answer arrives.
        httpClient.post(urls.getFeedAcceptOrderUrl(), params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ResponseModel responseModel = null;

                // A body that is not valid JSON for ResponseModel is reported with its raw text
                // and leaves responseModel null, so only the free-to-pay reset below takes effect.
                try {
                    responseModel = gson.fromJson(responseString, ResponseModel.class);
                } catch (Exception e) {
                    ErrorReporter.reportError(e, responseString);
                }

                // Reset on every successful HTTP answer, whatever its code and even when parsing
                // failed.
                prefs.setFreeToPaySwitch(false);

                if(responseModel != null) {
                    // SUCCESS clears the go-home flag, rebinds the feed, then records the accepted
                    // order and moves the driver to it.
                    if (responseModel.getCode().equals("SUCCESS")) {
                        prefs.setWantHomeEnabled(false);
                        FeedHelper.bindDriverFeedWithFlag(false);
                        // Read before the order is processed; the list is cleared from preferences
                        // at the end of the parsed-order branch.
                        List<DriverMarkupFeedModel> list = prefs.getDriverMarkupFeedList();

                        FeedOrderModel feedOrder = null;
                        try {
                            // The order is carried as JSON text inside the response value. If it
                            // fails to parse, the order is not stored or opened, but the
                            // list-refresh broadcast and success metric below still go out.
                            feedOrder = gson.fromJson(responseModel.getValue(), FeedOrderModel.class);
                        } catch (Exception e) {
                            ErrorReporter.reportError(e);
                        }

                        if (feedOrder != null) {

                            // Mode is "preliminary" only when a rate with a fixed price exists. A
                            // missing rate or a missing price both give "quanetro".
                            if (feedOrder.getRate() != null) {
                                if (feedOrder.getRate().getFix_price() != null) {
                                    feedOrder.setMode_total_price("preliminary");
                                } else {
                                    feedOrder.setMode_total_price("quanetro");
                                }
                            } else {
                                feedOrder.setMode_total_price("quanetro");
                            }

                            // Removes the feed entry by the requested id rather than by the parsed
                            // order's own id.
                            PassengerUtils.Companion.removeFeedModel(id);

                            List<FeedOrderModel> acceptedOrders;
                            // Accepted orders are kept as a JSON array string, and a null result,
                            // such as when nothing is stored, falls back to an empty list. For
                            // example, a stored [A] becomes [A, B] after accepting B.
                            acceptedOrders = gson.fromJson(prefs.getDriverAcceptedOrder(), new TypeToken<List<FeedOrderModel>>() {}.getType());

                            if (acceptedOrders == null) {
                                acceptedOrders = new ArrayList<>();
                            }
                            acceptedOrders.add(feedOrder);

                            prefs.setDriverAcceptedOrder(gson.toJson(acceptedOrders));

                            // The quanetro caller stays on its screen and learns of success
                            // through the toast and callback. Otherwise the order screen opens as
                            // a new task from the application context, with the order JSON and
                            // type online.
                            if (callback != null) {
                                ToastUtils.showToast(responseModel.getText());
                                callback.onDone();
                            } else {

                                Intent intent = new Intent(ValtavanApplication.getContext(), DriverInfoOrderSecondActivity.class);
                                Bundle dataBundle = new Bundle();
                                dataBundle.putString("feedOrder", gson.toJson(feedOrder));
                                dataBundle.putString("type", "online");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtras(dataBundle);
                                ValtavanApplication.getContext().startActivity(intent);
                            }

                            if (list.size() > 0) {
                                for (DriverMarkupFeedModel feedModel : list) {
                                }
                            }

                            // Cleared only when the order parsed; a failed parse leaves the markup
                            // list in place.
                            prefs.setDriverMarkupFeedList(null);
                        }

                        // Asks the driver fragment to refresh its list; sent for every SUCCESS
                        // answer.
                        Intent intent = new Intent("DRIVER_FRAGMENT");
                        intent.putExtra("type", "update_driver_fragment_list_view");
                        LocalBroadcastManager.getInstance(ValtavanApplication.getContext()).sendBroadcast(intent);


                        MetricaEvents.reportDriverAcceptSuccess();
                    } else if (responseModel.getCode().equals("ERROR_BADGE")) {
                        // The suggestion screen gets only a toast. Any other context must be an
                        // AppCompatActivity, or the cast throws.
                        if (context instanceof NotificationSuggestOrderActivityJa) {
                            ToastUtils.showToast(responseModel.getText());
                        } else {
                            LayoutInflater inflater = ((AppCompatActivity) context).getLayoutInflater();
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                            // ERROR_BADGE and ERROR_NOAPPROVED share this dialog layout; the badge
                            // variant keeps the layout's own button labels.
                            View dialogView = inflater.inflate(R.layout.using_badge_confirmed, null);
                            alertDialogBuilder.setView(dialogView);


                            TextView confirm = dialogView.findViewById(R.id.confirm_badge);
                            TextView denyBadge = dialogView.findViewById(R.id.denyBadge);
                            TextView text = dialogView.findViewById(R.id.badgeTextView);
                            text.setText(responseModel.getText());


                            final AlertDialog alertDialog = alertDialogBuilder.create();

                            confirm.setOnClickListener(v -> {
                                alertDialog.dismiss();
                                // The retry passes surge -1 and a null callback, so it always
                                // takes the order-screen path, even when the first request came
                                // from the quanetro.
                                ApiHelper.requestQuanetroOrder(context, id, latitude, -1, false, quanetroDistributeId, null);
                            });

                            denyBadge.setOnClickListener(v -> {
                                alertDialog.dismiss();
                            });

                            alertDialog.show();
                        }
                    } else if(responseModel.getCode().equals("ERROR_NOAPPROVED")) {
                        // Same split as ERROR_BADGE (toast on the suggestion screen, dialog
                        // elsewhere), but the confirm button is relabelled and leads to the
                        // profile screen instead of a retry.
                        if (context instanceof NotificationSuggestOrderActivityJa) {
                            ToastUtils.showToast(responseModel.getText());
                        } else {
                            LayoutInflater inflater = ((AppCompatActivity) context).getLayoutInflater();
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                            View dialogView = inflater.inflate(R.layout.using_badge_confirmed, null);
                            alertDialogBuilder.setView(dialogView);


                            TextView confirm = dialogView.findViewById(R.id.confirm_badge);
                            confirm.setText(ValtavanApplication.getContext().getString(R.string.to_profile));
                            TextView denyBadge = dialogView.findViewById(R.id.denyBadge);
                            TextView text = dialogView.findViewById(R.id.badgeTextView);
                            text.setText(responseModel.getText());

                            final AlertDialog alertDialog = alertDialogBuilder.create();



                            confirm.setOnClickListener(v -> {
                                alertDialog.dismiss();
                                // Started from the captured context without extra flags, which
                                // works because this branch is reached only after the cast to an
                                // activity succeeded.
                                Intent i = new Intent(context, ProfileActivity2.class);
                                context.startActivity(i);
                            });

                            denyBadge.setOnClickListener(v -> {
                                alertDialog.dismiss();

                            });
                            alertDialog.show();

                        }

                    } else if(responseModel.getCode().equals("ERROR_NOSHIFT")) {
                        // nothing is shown for this code
                    } else if(responseModel.getCode().equals("ERROR_PHOTOCONTROL_ATTEMPTS_EXHAUSTED")) {
                        // Only a non-empty text is toasted; a null or empty text shows nothing.
                        if(responseModel.getText() != null && !responseModel.getText().equals("")) {
                            ToastUtils.showToast(responseModel.getText());
                        }
                    } else {
                        // Remaining codes, known or not, end with a toast of the server text after
                        // any code-specific step.
                        String message = responseModel.getText();

                        switch (responseModel.getCode()) {
                            case "ERROR_BUSY":
                                // Rebinds the feed with the same false flag used on SUCCESS.
                                FeedHelper.bindDriverFeedWithFlag(false);
                                break;

                            case "ERROR_HASORDER":
                                // The server reports an order already held by the driver, so it is
                                // fetched and its screen opened by fetchFeedOrder.
                                fetchFeedOrder();
                                break;

                            case "ERROR_HASUNPAIDINTERCITY":
                                // When the text contains a '.', only the part before the
                                // first one is shown.
                                if (message.indexOf('.') >= 0) message = message.substring(0, message.indexOf('.'));
                                // Flags the unpaid commission in preferences, tells the driver
                                // fragment to show its notice, then opens the commission screen as
                                // a new task. For example, the text "Commission is unpaid. Pay it"
                                // is toasted as "Commission is unpaid".
                                prefs.setDriverUnpaidComission(true);
                                Intent intent = new Intent("DRIVER_FRAGMENT");
                                intent.putExtra("type", "unpaindVisible");
                                LocalBroadcastManager.getInstance(ValtavanApplication.getContext()).sendBroadcast(intent);

                                Intent intent2 = new Intent(ValtavanApplication.getContext(), UnpaindComissionActivity.class);
                                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ValtavanApplication.getContext().startActivity(intent2);
                                break;

                            default:
                                break;
                        }

                        // Runs for every code in this block, including unknown ones and the
                        // trimmed unpaid-commission text.
                        ToastUtils.showToast(message);

                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // A network or HTTP failure only switches the server; the driver sees no message
                // and the acceptance is not retried.
                ServerUrls.switchServer();
            }
        });
    }

    public static boolean canDrawOverlays(Context context) {
        // Overlay permission is a runtime check only from Android M, so earlier versions report
        // true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        try {
            // The platform method is called by reflection, and any exception there also leads to
            // true.
            return (Boolean) Settings.class
                    .getDeclaredMethod("canDrawOverlays", Context.class)
                    .invoke(null, context);
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * Returns true when the suggested order's id is already recorded; otherwise records the id
     * with the current time, saves the list and returns false. For example, with ids [5, 8]
     * stored, id 8 gives true and saves nothing, while id 9 saves [5, 8, 9] and gives false. The
     * value must parse to an OrderDistribute.
     */
    public static boolean checkAndStoreSuggestion(String value) {
        OrderDistribute suggestedOrderModel = gson.fromJson(value, OrderDistribute.class);
        List<SuggestedDate> suggestedOrdrList = new ArrayList<>();
        // With no stored list, an empty one is started.
        if(prefs.getSuggestedOrderList() != null)
            suggestedOrdrList = prefs.getSuggestedOrderList();
        // Linear scan by id; entries are never pruned here, and removeExpiredDates only returns a
        // filtered copy.
        for (SuggestedDate suggestedDate : suggestedOrdrList) {
            if (suggestedDate.getId() == suggestedOrderModel.getId()) {
                return true;
            }
        }
        suggestedOrdrList.add(new SuggestedDate(suggestedOrderModel.getId(), System.currentTimeMillis()));
        prefs.setSuggestedOrderList(suggestedOrdrList);
        return false;
    }

    /**
     * The JSON reaches the suggestion screen through preferences, not intent extras. NEW_TASK
     * allows starting from the application context, and NEW_DOCUMENT opens it as its own document
     * task.
     */
    public static void openSuggestOrder(String value) {
        Intent intent = new Intent(ValtavanApplication.getContext(), NotificationSuggestOrderActivityJa.class);
        PreferenceStore prefs = new PreferenceStore(ValtavanApplication.getContext());
        prefs.setSuggestedOrderData(value);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        ValtavanApplication.getContext().startActivity(intent);

    }

    /**
     * All four lookups run first. Either of the last two packages on its own gives true, while the
     * first two give true only when both are present.
     */
    public static boolean hasGoogleLiteApps(Context context) {
        boolean hasGmail = isPackageInstalled(context, "com.google.android.gm.lite");
        boolean hasYouTube = isPackageInstalled(context, "com.google.android.apps.youtube.mango");
        boolean hasSearchLite = isPackageInstalled(context, "com.google.android.apps.searchlite");
        boolean hasGoogleLite = isPackageInstalled(context, "com.google.android.apps.assistant");

        if(hasSearchLite || hasGoogleLite) return true;

        return hasGmail && hasYouTube;
    }

    /**
     * True only for ConnectionResult.SUCCESS; any other status, such as missing or outdated
     * services, gives false.
     */
    public static boolean isPlayServicesAvailable(Context context) {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        return api.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    // only counts packages that ship as (updated) system apps
    private static boolean isPackageInstalled(Context context, String packageName) {
        boolean found = true;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if(packageInfo == null)
                found = false;
            else
                found = (packageInfo.applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            // A package absent from the device throws rather than returning null, and counts as
            // not found.
            found = false;
        }

        return found;
    }

    /**
     * Returns a new list without entries older than 24 hours (86,400,000 ms); the passed list is
     * not changed, and null gives null. For example, an entry stamped 25 hours ago is dropped and
     * one stamped 23 hours ago is kept.
     */
    public static List<SuggestedDate> removeExpiredDates(List<SuggestedDate> suggestedDateList) {
        if(suggestedDateList == null)
            return null;
        List<SuggestedDate> newList = new ArrayList<>();
        newList.addAll(suggestedDateList);
        for(int i = 0; i < newList.size(); i++) {
            long interval = 24 * 60 * 60 * 1000;
            if((System.currentTimeMillis() - newList.get(i).getDate()) > interval) {
                newList.remove(i);
                // Step back so the element that shifted into index i after the removal is checked
                // too; without this, the second of two adjacent expired entries would be skipped.
                i--;
            }
        }
        return newList;
    }

    /**
     * Fire-and-forget offline report: a fresh service is created on each call, the response is
     * ignored and only failures are reported.
     */
    public static void sendOfflineStatus() {
        apiService = retrofit.create(ApiService.class);
        apiService.sendStatus("offline").enqueue( new ResultCallback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {

            }
            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                FailureReporter.report(this, call, t);
            }
        });
    }

    public static void checkApprovement(Context context, ApprovementMode mode) {
        // Fetches the account's approval data; by answer code it stores or clears the cached
        // CheckApprovementModel and may open the approval window, using NEW_TASK so a non-activity
        // context also works.
        ApiClient.sendAccountApproveData(null, null, null, null, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                ResponseModel model = null;
                try {
                    model = gson.fromJson(s, ResponseModel.class);
                } catch (Exception e) {
                    ErrorReporter.reportError(e, s);
                }
                if (model != null) {
                    // Codes other than SUCCESS, ERROR_OFFER and ERROR change nothing.
                    switch (model.getCode()) {
                        case "SUCCESS":
                            CheckApprovementModel oldModel = prefs.getCheckApprovement();
                            CheckApprovementModel newModel = null;
                            try {
                                newModel = gson.fromJson(model.getValue(), CheckApprovementModel.class);
                            } catch (Exception e) {
                                ErrorReporter.reportError(e, model.getValue());
                            }
                            if (newModel != null) {
                                // For the same approval record, a previously stored next-check
                                // time overrides the server's, so a postponement survives the
                                // refresh; a different id takes the server's value.
                                if (oldModel != null) {
                                    if (oldModel.getId().equals(newModel.getId())) {
                                        if (oldModel.getNextCheckTime() != null) {
                                            newModel.setNextCheckTime(oldModel.getNextCheckTime());
                                        }
                                    }
                                }
                                prefs.setCheckApprovement(newModel);
                                // With the next check still ahead, only Alert mode opens the
                                // window; with a missing or past time, the window opens in every
                                // mode. For example, a time five minutes ahead in mode
                                // DriverInfoOrderFirstActivity shows nothing.
                                if (newModel.getNextCheckTime() != null && newModel.getNextCheckTime() > System.currentTimeMillis()) {
                                    switch (mode) {
                                        case Alert:
                                            Intent intent = new Intent(context, CheckApprovementWindowActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(intent);
                                            break;
                                        case DriverActiveFrgament:
                                            break;
                                    }
                                } else {
                                    Intent intent = new Intent(context, CheckApprovementWindowActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                            }

                            break;
                        case "ERROR_OFFER":
                            // No pending offer, so the cached approval is forgotten.
                            prefs.setCheckApprovement(null);
                            break;
                        case "ERROR":
                            // The text is toasted only in DriverActiveFrgamentAcceptedOffer mode
                            // and only when non-empty; the cache is cleared in every mode.
                            boolean show = false;
                            switch (mode) {
                                case DriverActiveFrgamentAcceptedOffer:
                                    show = true;
                                    break;
                            }

                            if (model.getText() != null && show) {
                                if(!model.getText().equals("")) {
                                    ToastUtils.showToast(model.getText());
                                }
                            }

                            prefs.setCheckApprovement(null);
                            break;
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable t) {
                // Failure only switches the server; the cached approval and the UI are left
                // unchanged.
                ServerUrls.switchServer();
            }
        });
    }

    public static void fetchFeedOrder() {
        // Asks the server for the driver's current orders. When at least one comes back, the raw
        // array replaces the stored accepted orders and the first order opens on the order screen.
        ApiClient.sendFeedOrders(null, null, null, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable t) {

                // Unlike the acceptance request, a failure here shows a try-later toast before
                // switching the server.
                ToastUtils.showToast(ValtavanApplication.getContext().getString(R.string.error_try_later));
                ServerUrls.switchServer();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                List<FeedOrderModel> orders = null;

                try {
                    orders = gson.fromJson(responseString, new TypeToken<List<FeedOrderModel>>() {
                    }.getType());
                } catch (Exception e) {
                    ErrorReporter.reportError(e);
                }

                // An empty array, a null body or a parse failure leaves the stored orders and the
                // screen untouched.
                if (orders != null && orders.size() > 0) {

                    // The raw response string is stored as is, in the same JSON array format that
                    // requestQuanetroOrder appends to.
                    prefs.setDriverAcceptedOrder(responseString);
                    Intent intent = new Intent(ValtavanApplication.getContext(), DriverInfoOrderSecondActivity.class);
                    Bundle dataBundle = new Bundle();
                    dataBundle.putString("feedOrder", gson.toJson(orders.get(0)));
                    dataBundle.putString("type", "online");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtras(dataBundle);
                    ValtavanApplication.getContext().startActivity(intent);

                }
            }
        });
    }

}
