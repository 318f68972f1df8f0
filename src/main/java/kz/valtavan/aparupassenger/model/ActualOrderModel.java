/*
 * Mutable data holder for an order: its identifiers, type and status ids, fee, coordinates,
 * payment details and route text. Most fields are boxed types that stay null until set, so a
 * caller that unboxes them into primitives must check for null first.
 */
package kz.valtavan.aparupassenger.model;

public class ActualOrderModel {
    private Integer autotypeid;
    private String details;
    private Double fee;
    private Integer id;
    /**
     * Primitive, so it defaults to false and can never be null. iscashless, by contrast, can be
     * null and throws NullPointerException if unboxed while unset.
     */
    private boolean isauction;
    private Boolean iscashless;
    /**
     * Latitude and longitude are held separately, so a caller building a point needs both to be
     * non-null.
     */
    private Double lat;
    private Double lng;
    /**
     * Its accessors are named getOrderTypeId and setOrderTypeId, with different capitalisation
     * from the field.
     */
    private Integer ordertypeid;
    /**
     * Both a textual status and a numeric status id are kept, and nothing here keeps them
     * consistent with each other.
     */
    private String orderstatus;
    private Integer orderstatusid;
    private String payment_method;
    private String way;

    public Integer getAutotypeid() {
        return autotypeid;
    }

    public String getDetails() {
        return details;
    }

    public Double getFee() {
        return fee;
    }

    public Integer getId() {
        return id;
    }

    public boolean getIsauction() {
        return isauction;
    }

    public Boolean getIscashless() {
        return iscashless;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public Integer getOrderTypeId() {
        return ordertypeid;
    }

    public String getOrderstatus() {
        return orderstatus;
    }

    public Integer getOrderstatusid() {
        return orderstatusid;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public String getWay() {
        return way;
    }

    public void setAutotypeid(Integer autotypeid) {
        this.autotypeid = autotypeid;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setFee(Double fee) {
        this.fee = fee;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIsauction(boolean isauction) {
        this.isauction = isauction;
    }

    public void setIscashless(Boolean iscashless) {
        this.iscashless = iscashless;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public void setOrderTypeId(Integer ordertypeid) {
        this.ordertypeid = ordertypeid;
    }

    public void setOrderstatus(String orderstatus) {
        this.orderstatus = orderstatus;
    }

    public void setOrderstatusid(Integer orderstatusid) {
        this.orderstatusid = orderstatusid;
    }

    public void setPayment_method(String payment_method) {
        this.payment_method = payment_method;
    }

    public void setWay(String way) {
        this.way = way;
    }
}
