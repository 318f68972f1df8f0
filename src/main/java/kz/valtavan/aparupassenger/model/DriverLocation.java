package kz.valtavan.aparupassenger.model;

/**
 * Position of the driver assigned to an order, with the amount currently due for the trip.
 */
public class DriverLocation {
    private Double amount;
    private Double latitude;
    private Double longitude;

    public Double getAmount() {
        return this.amount;
    }

    public Double getLatitude() {
        return this.latitude;
    }

    public Double getLongitude() {
        return this.longitude;
    }
}
