/*
 * Mutable data holder for a ride request: start and end coordinates, a price, a client id and a
 * product id. It stores and returns values without checks.
 */
package kz.valtavan.aparupassenger.model;

public class DoubleGisOrderModel {
    private String client_id;
    /**
     * Each coordinate is a separate boxed Double, so a point is usable only when both its latitude
     * and longitude are non-null.
     */
    private Double end_latitude;
    private Double end_longitude;
    /**
     * A whole-number Integer, unlike the Double coordinates, and null until set.
     */
    private Integer price;
    private String product_id;
    private Double start_latitude;
    private Double start_longitude;

    public String getClient_id() {
        return client_id;
    }

    public Double getEnd_latitude() {
        return end_latitude;
    }

    public Double getEnd_longitude() {
        return end_longitude;
    }

    public Integer getPrice() {
        return price;
    }

    public String getProduct_id() {
        return product_id;
    }

    public Double getStart_latitude() {
        return start_latitude;
    }

    public Double getStart_longitude() {
        return start_longitude;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public void setEnd_latitude(Double end_latitude) {
        this.end_latitude = end_latitude;
    }

    public void setEnd_longitude(Double end_longitude) {
        this.end_longitude = end_longitude;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setStart_latitude(Double start_latitude) {
        this.start_latitude = start_latitude;
    }

    public void setStart_longitude(Double start_longitude) {
        this.start_longitude = start_longitude;
    }
}
