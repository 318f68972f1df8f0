// A stand-in of the Mapbox Android SDK 9.2.1 (com.mapbox.mapboxsdk) for this build: the real SDK's
// native renderer can't run on the JVM. Only the members the project calls; nothing is drawn.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * Base of markers and lines: an id given by the map it was added to.
 */
public abstract class Annotation implements Comparable<Annotation> {

    private long id = -1;
    protected MapboxMap mapboxMap;

    protected Annotation() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMapboxMap(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    protected MapboxMap getMapboxMap() {
        return mapboxMap;
    }

    public void remove() {
        if (mapboxMap != null) {
            mapboxMap.removeAnnotation(this);
        }
    }

    @Override
    public int compareTo(Annotation annotation) {
        return Long.compare(annotation.getId(), id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Annotation)) {
            return false;
        }
        return id != -1 && id == ((Annotation) o).getId();
    }

    @Override
    public int hashCode() {
        return id == -1 ? System.identityHashCode(this) : (int) (id ^ (id >>> 32));
    }
}
