package app.device;

import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

import app.common.ErrorReporter;
import app.common.PreferenceStore;

import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

/**
 * Centre coordinates of a city by its id. They come from the stored city JSON (RecordID,
 * RecordLatitude, RecordLongitude) or the stored "lat,lng" city location; an unknown city gets the
 * same fixed fallback point the widget uses.
 */
public class CityCoordinates {
    public static final CityCoordinates instance = new CityCoordinates();

    private static final double DEFAULT_LATITUDE = 49.59;
    private static final double DEFAULT_LONGITUDE = 82.37;

    private CityCoordinates() {
    }

    public GeoPoint lookup(String cityId) {
        PreferenceStore prefs = new PreferenceStore(ValtavanApplication.getContext());
        try {
            String cityJson = prefs.getCityJson();
            if (cityJson != null && cityId != null) {
                JSONObject city = new JSONObject(cityJson);
                if (cityId.equals(city.optString("RecordID"))
                        && city.has("RecordLatitude") && city.has("RecordLongitude")) {
                    return new GeoPoint(city.getDouble("RecordLatitude"), city.getDouble("RecordLongitude"));
                }
            }
            String location = prefs.getCityLocation();
            if (location != null && cityId != null && cityId.equals(prefs.getCityId())) {
                String[] parts = location.split(",");
                if (parts.length == 2) {
                    return new GeoPoint(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
                }
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
        return new GeoPoint(DEFAULT_LATITUDE, DEFAULT_LONGITUDE);
    }
}
