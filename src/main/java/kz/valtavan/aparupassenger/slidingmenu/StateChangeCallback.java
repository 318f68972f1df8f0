/*
 * Handles the server's answer to whether a driver may change an order type, the step after
 * MainActivity.onModeChanged. On a 200 reply with code SUCCESS, TAXI gets a two-button dialog with
 * the server text, and its confirm button sends setOrderTypeEnabled, answered by
 * StatusUpdateCallback. DELIVERY and CORP get a one-button notice only and no change request.
 * Errors and network failures show a snackbar through MainActivity's SnackbarReceiver, and each
 * response or failure ends by clearing requestInFlight.
 */
package kz.valtavan.aparupassenger.slidingmenu;

import api.ApiService;

import android.content.Intent;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.ResponseModel;
import kz.valtavan.aparupassenger.utils.DialogHelper;
import kz.valtavan.aparupassenger.utils.OrderStateSwitch;

import retrofit2.Response;
import retrofit2.Call;

import app.common.ResultCallback;
import app.common.ServerUrls;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

class StateChangeCallback implements ResultCallback<ResponseModel> {
    final MainActivity activity;
    final ApiService service;
    final OrderStateSwitch.OrderType orderType;
    final Boolean selected;
    final OrderStateSwitch stateSwitch;

    StateChangeCallback(MainActivity activity, ApiService service, OrderStateSwitch.OrderType orderType, Boolean selected, OrderStateSwitch stateSwitch) {
        this.activity = activity;
        this.service = service;
        this.orderType = orderType;
        this.selected = selected;
        this.stateSwitch = stateSwitch;
    }

    /**
     * Sends the actual change. It is reached only through the confirm button of the TAXI dialog.
     */
    private void requestStateChange(ApiService service, final OrderStateSwitch.OrderType orderType, Boolean selected, OrderStateSwitch stateSwitch) {
        final Call<Void> call = service.setOrderTypeEnabled(orderType.getValue(), selected);
        call.enqueue(new StatusUpdateCallback(this, stateSwitch, orderType, selected));
    }

    @Override
    public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
        // Stays empty when the reply has no body.
        String message = "";
        if (response.body() != null) {
            message = response.body().getText();
        }

        if (response.code() == 200 && response.body() != null && response.body().code.equals("SUCCESS")) {
            DialogHelper.ActionCallback action = () -> requestStateChange(service, orderType, selected,
                    stateSwitch);

            if (orderType.value.equals(OrderStateSwitch.OrderType.TAXI.value)) {
                DialogHelper.showHtmlAlert(R.layout.twobutton_alert_dialog, activity.getString(R.string.cancel),
                        activity.getString(R.string.yes), message, action, activity);
            } else if (orderType.value.equals(OrderStateSwitch.OrderType.DELIVERY.value) ||
                    orderType.value.equals(OrderStateSwitch.OrderType.CORP.value)) {
                DialogHelper.showOneButtonAlert(activity.getString(R.string.ok), message, activity);
            }
        } else {
            String messageError = activity.getResources().getString(R.string.error_try_later);
            // A 200 reply whose code is not SUCCESS shows the server's own text. Any other status
            // keeps the generic try-later text.
            if (response.code() == 200 && response.body() != null && !response.body().code.equals("SUCCESS"))
                messageError = response.body().text;

            Intent in = new Intent();
            in.setAction("SNACKBAR");
            in.putExtra("SNACKBAR_MSG", messageError);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(in);
        }
        activity.requestInFlight = false;
    }

    @Override
    public void onFailure(Call<ResponseModel> call, Throwable error) {
        // A network failure switches the server before the snackbar is sent.
        ServerUrls.switchServer();
        Intent in = new Intent();
        in.setAction("SNACKBAR");
        in.putExtra("SNACKBAR_MSG", activity.getResources().getString(R.string.error_try_later));
        LocalBroadcastManager.getInstance(activity).sendBroadcast(in);
        activity.requestInFlight = false;
    }
}
