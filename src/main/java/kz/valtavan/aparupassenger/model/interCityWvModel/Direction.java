package kz.valtavan.aparupassenger.model.interCityWvModel;

import x7.c_2;

/**
 * One route point: coordinates in lat/lng order plus the string str.
 */
public class Direction {
    @c_2("lat")
    private double lat;
    @c_2("lng")
    private double lng;
    @c_2("str")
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
