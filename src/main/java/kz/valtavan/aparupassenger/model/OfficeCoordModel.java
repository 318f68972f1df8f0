/*
 * Holds one coordinate pair for Gson to fill from the lat and lng keys; with no setters, the
 * doubles read 0.0 when a key is absent.
 */
package kz.valtavan.aparupassenger.model;

import com.google.gson.annotations.SerializedName;

public class OfficeCoordModel {
    @SerializedName("lat")
    private double lat;
    @SerializedName("lng")
    private double lng;

    public double getLat() {
        return this.lat;
    }

    public double getLng() {
        return this.lng;
    }
}
