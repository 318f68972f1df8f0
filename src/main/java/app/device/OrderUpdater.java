package app.device;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

/**
 * Brings the passenger's orders up to date after the stored list changed: the passenger feed polls
 * at once and the order bar is redrawn.
 */
public class OrderUpdater {
    private OrderUpdater() {
    }

    public static void refresh() {
        FeedHelper.bindPassengerFeed();
        Intent intent = new Intent("CALL_TAXI_FRAGMENT");
        intent.putExtra("type", "notifyOrders");
        LocalBroadcastManager.getInstance(ValtavanApplication.getContext()).sendBroadcast(intent);
    }
}
