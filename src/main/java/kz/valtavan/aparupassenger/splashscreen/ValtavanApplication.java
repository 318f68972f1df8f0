package kz.valtavan.aparupassenger.splashscreen;

import android.app.Application;
import android.content.Context;

/**
 * The Application class: gives every part of the app its context without one being passed in.
 */
public class ValtavanApplication extends Application {

    private static ValtavanApplication instance;

    public static ValtavanApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        new app.common.PreferenceStore(this).setUserAgent(app.device.DeviceUtils.getDeviceInfo());
    }
}
