package app.common;

import com.graphhopper.GraphHopper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

/**
 * Keeps one loaded GraphHopper per city, so the offline routing graph that MapDownloader unpacked
 * into filesDir/gh-&lt;cityId&gt;/maps is read from disk only once. Returns null while a city has
 * no usable graph.
 */
public class GraphHopperHolder {

    private static final Map<String, GraphHopper> hoppers = new HashMap<>();

    private GraphHopperHolder() {
    }

    public static synchronized GraphHopper getGraphHopper(String cityId) {
        if (cityId == null) {
            return null;
        }
        GraphHopper hopper = hoppers.get(cityId);
        if (hopper != null) {
            return hopper;
        }
        File mapsFolder = new File(ValtavanApplication.getContext().getFilesDir(), "/gh-" + cityId + "/maps");
        if (!mapsFolder.exists()) {
            return null;
        }
        hopper = new GraphHopper().forMobile();
        try {
            if (!hopper.load(mapsFolder.getAbsolutePath())) {
                return null;
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e, cityId);
            return null;
        }
        hoppers.put(cityId, hopper);
        return hopper;
    }

    public static GraphHopper getInstance(Integer cityId) {
        return getGraphHopper(cityId == null ? null : String.valueOf(cityId));
    }

    public static GraphHopper load(String cityId) {
        return getGraphHopper(cityId);
    }
}
