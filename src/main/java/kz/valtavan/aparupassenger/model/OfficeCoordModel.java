package kz.valtavan.aparupassenger.model;

import x7.c_2;

/**
 * Coordinates are primitive doubles, so an unset value reads 0.0, never null.
 */
public class OfficeCoordModel {
    @c_2("lat")
    private double lat;
    @c_2("lng")
    private double lng;

    public double getLat() {
        return this.lat;
    }

    public double getLng() {
        return this.lng;
    }
}
