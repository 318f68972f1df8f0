// A stand-in of the Mapbox Android SDK 9.2.1 (com.mapbox.mapboxsdk) for this build: the real SDK's
// native renderer can't run on the JVM. Only the members the project calls; nothing is drawn.
package com.mapbox.mapboxsdk;

import android.content.Context;

/**
 * Holds the application context and access token, as the SDK's entry point does.
 */
public final class Mapbox {

    private static Mapbox INSTANCE;

    private final Context context;
    private String accessToken;

    private Mapbox(Context context, String accessToken) {
        this.context = context;
        this.accessToken = accessToken;
    }

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (INSTANCE == null) {
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            INSTANCE = new Mapbox(appContext, accessToken);
        } else {
            INSTANCE.accessToken = accessToken;
        }
        return INSTANCE;
    }

    public static String getAccessToken() {
        return INSTANCE == null ? null : INSTANCE.accessToken;
    }

    public static void setAccessToken(String accessToken) {
        if (INSTANCE != null) {
            INSTANCE.accessToken = accessToken;
        }
    }

    public static Context getApplicationContext() {
        return INSTANCE == null ? null : INSTANCE.context;
    }

    public static boolean hasInstance() {
        return INSTANCE != null;
    }
}
