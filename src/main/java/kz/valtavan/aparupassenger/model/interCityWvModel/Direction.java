/*
 * One route point as Gson reads it from JSON: latitude and longitude as doubles plus a string
 * "str", with getters only.
 */
package kz.valtavan.aparupassenger.model.interCityWvModel;

import com.google.gson.annotations.SerializedName;

public class Direction {
    @SerializedName("lat")
    private double lat;
    @SerializedName("lng")
    private double lng;
    @SerializedName("str")
    private String str;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getStr() {
        return str;
    }
}
