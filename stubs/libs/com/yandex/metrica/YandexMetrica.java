/*
 * Stand-in for the Yandex AppMetrica analytics SDK (com.yandex.android:mobmetricalib) in this build:
 * the analytics service can't be reached here and the real SDK refuses every report until it is
 * activated with the app's API key, which the project doesn't have. Only the members the app calls;
 * each report goes to the device log.
 */
package com.yandex.metrica;

import android.util.Log;

public final class YandexMetrica {
    private static final String TAG = "AppMetrica";

    private YandexMetrica() {
    }

    public static void reportEvent(String eventName) {
        Log.i(TAG, eventName);
    }

    public static void reportEvent(String eventName, String jsonValue) {
        Log.i(TAG, eventName + " " + jsonValue);
    }

    public static void reportError(String message, Throwable error) {
        Log.w(TAG, message, error);
    }

    public static void setLocationTracking(boolean enabled) {
        Log.i(TAG, "location tracking " + enabled);
    }
}
