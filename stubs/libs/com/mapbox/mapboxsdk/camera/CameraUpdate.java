// A stand-in of the Mapbox Android SDK 9.2.1 (com.mapbox.mapboxsdk) for this build: the real SDK's
// native renderer can't run on the JVM. Only the members the project calls; nothing is drawn.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * A camera change, resolved against the map's current camera.
 */
public interface CameraUpdate {

    CameraPosition getCameraPosition(MapboxMap mapboxMap);
}
