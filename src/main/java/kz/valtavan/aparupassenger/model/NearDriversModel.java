package kz.valtavan.aparupassenger.model;

/**
 * One free driver near the passenger, as returned by /App/NearDrivers.
 */
public class NearDriversModel {
    private Double lat;
    private Double lng;

    public Double getLat() {
        return this.lat;
    }

    public Double getLng() {
        return this.lng;
    }
}
