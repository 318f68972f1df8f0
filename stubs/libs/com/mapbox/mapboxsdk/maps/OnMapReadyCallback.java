// A stand-in of the Mapbox Android SDK 9.2.1 (com.mapbox.mapboxsdk) for this build: the real SDK's
// native renderer can't run on the JVM. Only the members the project calls; nothing is drawn.
package com.mapbox.mapboxsdk.maps;

import androidx.annotation.NonNull;

/**
 * Called once the map of a MapView can be used.
 */
public interface OnMapReadyCallback {

    void onMapReady(@NonNull MapboxMap mapboxMap);
}
