/*
 * Handles the Retrofit answer to an urgent-order request. On SUCCESS it writes the returned label,
 * and any question, into the view's active order, saves that order through PreferenceStore and
 * sets the presenter's addressMode to 7; any other code shows the response text as a toast. After
 * either result it shows an alert with the response text and a close button. A request failure
 * goes to FailureReporter.
 */
package kz.valtavan.aparupassenger.passenger.calltaxi;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.UrgentResponseModel;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

import androidx.appcompat.app.AlertDialog;

import app.common.FailureReporter;
import app.common.PreferenceStore;
import app.common.ResultCallback;
import app.common.ToastUtils;

import retrofit2.Response;
import retrofit2.Call;

class UrgentOrderResponseHandler implements ResultCallback<JsonObject> {
    final CallTaxiPresenter presenter;

    /**
     * Dismisses only while the dialog is showing, so a repeated tap on close does nothing more.
     */
    private static void dismissDialog(AlertDialog alertDialog, View view) {
        if (alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        // A null response or body is ignored, and no dialog appears.
        if (response != null && response.body() != null) {
            UrgentResponseModel responseData = new Gson().fromJson(response.body().getAsJsonObject(), UrgentResponseModel.class);
            if (responseData.getCode().equals("SUCCESS")) {
                this.presenter.view.setUrgentText(responseData.getMrk_label());
                this.presenter.view.orderModel.setMrk_label(responseData.getMrk_label());
                // The question is copied only when the server sent one, so an earlier value is
                // kept otherwise.
                if (responseData.getUrg_quest() != null) {
                    this.presenter.view.orderModel.setUrg_quest(responseData.getUrg_quest());
                }
                // The updated model replaces the stored active order, so the label and question
                // persist.
                new PreferenceStore(ValtavanApplication.getContext()).replaceActiveOrder(this.presenter.view.orderModel);
                this.presenter.addressMode = 7;
            } else {
                ToastUtils.showToast(responseData.getText());
            }
            // The alert opens on both branches, so a non-success text appears both as a toast and
            // in the dialog.
            AlertDialog alertDialog = new AlertDialog.Builder(this.presenter.context).create();
            View dialogView = LayoutInflater.from(this.presenter.context).inflate(R.layout.standart_alert_dialog, null);
            alertDialog.setView(dialogView);
            ((TextView) dialogView.findViewById(R.id.textView)).setText(responseData.getText());
            dialogView.findViewById(R.id.close).setOnClickListener(view -> dismissDialog(alertDialog, view));
            alertDialog.show();
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        FailureReporter.report(this, call, t);
    }

    UrgentOrderResponseHandler(CallTaxiPresenter presenter) {
        this.presenter = presenter;
    }
}
