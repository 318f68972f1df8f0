/*
 * Completes a driver's order-type change after the confirm dialog. A non-2xx reply or a network
 * failure shows the try-later snackbar, and a failure also switches the server. On success it
 * clears the stored new feeds, rebinds the driver feed, moves the switch to the new value, sets
 * that enabled value on every stored status of the type, saves the list, and broadcasts
 * "update_driver_status" to "DRIVER_FRAGMENT".
 */
package kz.valtavan.aparupassenger.slidingmenu;

import android.content.Intent;

import app.common.ResultCallback;
import app.common.ServerUrls;

import app.device.FeedHelper;

import java.util.Iterator;
import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.DriverStatus;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;
import kz.valtavan.aparupassenger.utils.OrderStateSwitch;

import retrofit2.Response;
import retrofit2.Call;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

class StatusUpdateCallback implements ResultCallback<Void> {
    final OrderStateSwitch stateSwitch;
    final OrderStateSwitch.OrderType orderType;
    final Boolean selected;

    StatusUpdateCallback(StateChangeCallback outer,
                         OrderStateSwitch stateSwitch,
                         OrderStateSwitch.OrderType orderType, Boolean selected) {
        this.outer = outer;
        this.stateSwitch = stateSwitch;
        this.orderType = orderType;
        this.selected = selected;
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        if (!response.isSuccessful()) {
            showTryLater();
            return;
        }
        outer.activity.settings.setNewFeeds(null);
        FeedHelper.bindDriverFeedWithFlag(true);

        // The switch moves only after the server has accepted the change.
        stateSwitch.setSwitchSelected(orderType, selected);
        List<DriverStatus> statuses = outer.activity.settings.getOrdersToShow();

        Iterator<DriverStatus> it = statuses.iterator();
        while (it.hasNext()) {
            DriverStatus status = it.next();
            // Every status of this type is updated, not only the first one found.
            if (status.getT().equals(orderType.getValue())) {
                status.setE(selected);
            }
        }
        outer.activity.settings.setOrdersToShow(statuses);

        Intent in = new Intent("DRIVER_FRAGMENT");
        in.putExtra("type", "update_driver_status");
        LocalBroadcastManager.getInstance(ValtavanApplication.getContext()).sendBroadcast(in);
    }

    @Override
    public void onFailure(Call<Void> call, Throwable error) {
        ServerUrls.switchServer();
        showTryLater();
    }

    private void showTryLater() {
        Intent in = new Intent();
        in.setAction("SNACKBAR");
        in.putExtra("SNACKBAR_MSG", outer.activity.getResources().getString(R.string.error_try_later));
        LocalBroadcastManager.getInstance(outer.activity).sendBroadcast(in);
    }

    /**
     * The StateChangeCallback that created this callback, used to reach the activity's settings
     * and resources.
     */
    final StateChangeCallback outer;
}
