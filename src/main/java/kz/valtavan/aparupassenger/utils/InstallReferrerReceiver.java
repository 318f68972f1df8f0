package kz.valtavan.aparupassenger.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        intent.getStringExtra("referrer");
        // Logs the "referrer" extra at warning level under the tag "TEST".
        Log.w("TEST", "Referrer is: " + intent.getExtras().getString("referrer"));
    }
}
