/*
 * Receives a broadcast with a "referrer" extra and saves it in PreferenceStore as a ReffererData
 * whose other four fields are empty strings.
 */
package kz.valtavan.aparupassenger.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.common.PreferenceStore;
import kz.valtavan.aparupassenger.model.ReffererData;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String referrer = intent.getStringExtra("referrer");
        // Logs the same extra at warning level under the tag "TEST".
        Log.w("TEST", "Referrer is: " + intent.getExtras().getString("referrer"));
        // Kept for the sign-in, which sends it with the code (OATHActivity).
        new PreferenceStore(context).setLastRefererData(new ReffererData(referrer, "", "", "", ""));
    }
}
