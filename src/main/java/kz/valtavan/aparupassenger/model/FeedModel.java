/*
 * Holds one taxi order, identified by taxiorderid, as a mutable bean with a getter and setter for
 * nearly every value: pickup and destination coordinates, vehicle class and type, pricing texts, a
 * bonus list, route points and timing values. equals and hashCode look only at taxiorderid, so an
 * order is recognised in a list or hash set even after its other fields change. compareTo sorts by
 * range, with models lacking a range placed first. The copy constructor copies part of the fields
 * from another model by reference. getViewType gives the same DriverLentaType for every instance
 * through the FeedAdapter.FeedItem interface.
 */
package kz.valtavan.aparupassenger.model;

import app.driver.FeedAdapter;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import org.osmdroid.util.GeoPoint;

/**
 * Implements Comparable, Serializable and FeedAdapter.FeedItem, so one object can be sorted,
 * serialized and handed to FeedAdapter.
 */
public class FeedModel implements Comparable<FeedModel>, Serializable, FeedAdapter.FeedItem {
    /**
     * Two models are equal when their taxiorderid values match, whatever else differs: two
     * instances with taxiorderid 42 and ranges 1.0 and 5.0 are equal. Two models whose ids are
     * both null are also equal, since Objects.equals treats null as equal to null. The getClass
     * check means a subclass instance never equals a plain FeedModel.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FeedModel feedModel = (FeedModel) o;
        return Objects.equals(taxiorderid, feedModel.taxiorderid);
    }

    /**
     * Hashes only taxiorderid, matching equals, so a model stays findable in a HashSet or HashMap
     * while its range or price fields change. Changing taxiorderid after insertion leaves it under
     * the wrong hash.
     */
    @Override
    public int hashCode() {

        return Objects.hash(taxiorderid);
    }

    // Orders by range; models without a range come first.
    @Override
    public int compareTo(FeedModel orderModel) {
        // Example: ranges 2.5 and 4.0 give a negative result, so 2.5 sorts first, and a null range
        // against 4.0 gives -1. Only range is compared, so two different orders with equal ranges
        // compare as 0. A TreeSet or TreeMap built on this ordering then keeps just one of them,
        // while equals would tell them apart by taxiorderid.
        if (orderModel.getRange() == null && getRange() == null) return 0;
        if (orderModel.getRange() == null) return 1;
        if (getRange() == null) return -1;
        return getRange().compareTo(orderModel.getRange());
    }

    /**
     * Returns DRIVER_ACTIVE_ITEM for every instance; no field affects the result.
     */
    @Override
    public DriverLentaType getViewType() {
       return DriverLentaType.DRIVER_ACTIVE_ITEM;
    }

    private Double lat;
    private Double lng;
    /**
     * The destination coordinates start at 0.0 rather than null, so getTo_lat and getTo_lng can be
     * unboxed safely until a setter stores null.
     */
    private Double to_lat = 0.0d;
    private Double to_lng = 0.0d;
    private Integer autoclassid;
    private Integer autotypeid;
    /**
     * The only input to equals and hashCode.
     */
    private Integer taxiorderid;
    private Integer markup;
    /**
     * Sort key for compareTo; null places the model before any model that has a range.
     */
    private Double range;

    private Boolean isFromSignalR;
    private Boolean isauction;
    private Boolean isonline;
    private Double preferfee;
    private Integer ordertypeid;
    private String meetingdatetime;
    private Boolean regularclient;
    private String createdon;
    /**
     * Copies a chosen set of fields by plain assignment, so the bonus list b is shared with the
     * source, not duplicated. Fields it does not assign, such as range, to_lat, to_lng,
     * routePoints, routeTime, modelCreateTime, urg and details, keep their declared defaults: 0.0
     * for to_lat and to_lng, an empty string for rangeBonusTxt and null for the rest. A null
     * argument throws NullPointerException at the first read.
     */
    public FeedModel(FeedModel another) {
        lat = another.lat;
        lng = another.lng;
        lle = another.lle;
        createdon = another.createdon;
        isauction = another.isauction;
        perhour = another.perhour;
        taxiorderid = another.taxiorderid;
        autotypeid = another.autotypeid;
        capacity = another.capacity;
        regularclient = another.regularclient;
        autoclassid = another.autoclassid;
        markup = another.markup;
        ordertypeid = another.ordertypeid;
        iscashless = another.iscashless;
        weight = another.weight;
        capacity = another.capacity;
        t = another.t;
        b = another.b;
        is_partner_disp = another.is_partner_disp;
        isBonus = another.isBonus;
        preciseRange=another.preciseRange;
        price_title = another.price_title;
        price_body = another.price_body;

    }

    /**
     * Leaves every field at its declared default; callers fill the model through setters.
     */
    public FeedModel() {
    }

    public Double getRange() {
        return range;
    }

    public void setRange(Double range) {
        this.range = range;
    }

    public Boolean getPerhour() {
        return perhour;
    }

    private Boolean perhour;

    /**
     * Starts as false, so getIsLle returns a non-null Boolean until setIsLle is given null.
     */
    private Boolean lle = false;
    public Boolean getIsLle() {
        return lle;
    }

    public void setIsLle(Boolean is_lle) {
        this.lle = is_lle;
    }

    public void setRangeBonusTxt(String rangeBonusTxt) {
        this.rangeBonusTxt = rangeBonusTxt;
    }

    public String getRangeBonusTxt() {
        return rangeBonusTxt;
    }

    /**
     * Starts as an empty string, so getRangeBonusTxt returns non-null until a caller sets null.
     */
    private String rangeBonusTxt = "";


    public String getPrice_title() {
        return price_title;
    }

    public void setPrice_title(String price_title) {
        this.price_title = price_title;
    }

    public String getPrice_body() {
        return price_body;
    }

    public void setPrice_body(String price_body) {
        this.price_body = price_body;
    }

    private String price_title;
    private String price_body;

    public Long getModelCreateTime() {
        return modelCreateTime;
    }

    public void setModelCreateTime(Long modelCreateTime) {
        this.modelCreateTime = modelCreateTime;
    }

    private Long modelCreateTime;

    public void setTaxiorderid(Integer taxiorderid) {
        this.taxiorderid = taxiorderid;
    }

    /**
     * Despite the parameter name, this writes lat, the value getLat returns; the destination
     * latitude lives in to_lat.
     */
    public void setLat(Double endpoint) {
        this.lat = endpoint;
    }

    public void setLng(Double endpoint) {
        this.lng = endpoint;
    }

    /**
     * Keeps the caller's list reference itself, so later changes to that list show through
     * getRoutePoints.
     */
    public void setRoutePoints(List<GeoPoint> routePoints) {
        this.routePoints = routePoints;
    }

    public Boolean getFromSignalR() {
        return isFromSignalR;
    }

    public void setFromSignalR(Boolean fromSignalR) {
        isFromSignalR = fromSignalR;
    }

    private Boolean  urg;

    public Double getPreferfee() {
        return preferfee;
    }

    public String getMeetingdatetime() {
        return meetingdatetime;
    }

    public Boolean getRegularclient() {
        return regularclient;
    }

    public void setRegularclient(Boolean regularclient) {
        this.regularclient = regularclient;
    }

    public Integer getOrdertypeid() {
        return ordertypeid;
    }

    public Boolean getIsauction() {
        return isauction;
    }

    public void setIsauction(Boolean isauction) {
        this.isauction = isauction;
    }

    public void setIsonline(Boolean isonline) {
        this.isonline = isonline;
    }

    public void setPreferfee(Double preferfee) {
        this.preferfee = preferfee;
    }

    public void setOrdertypeid(Integer ordertypeid) {
        this.ordertypeid = ordertypeid;
    }

    public void setMeetingdatetime(String meetingdatetime) {
        this.meetingdatetime = meetingdatetime;
    }


    public void setCreatedon(String createdon) {
        this.createdon = createdon;
    }

    public void setPerhour(Boolean perhour) {
        this.perhour = perhour;
    }

    public Integer getAutotypeid() {
        return autotypeid;
    }

    public String getDetails() {
        return details;
    }

    public String getFellowtraveller() {
        return fellowtraveller;
    }

    public Boolean getIscashless() {
        return iscashless;
    }


    public String getLuggage() {
        return luggage;
    }

    public Double getCapacity() {
        return capacity;
    }

    public String getBodytypename() {
        return bodytypename;
    }

    public String getCp_preview() {
        return cp_preview;
    }

    public String getCp_full() {
        return cp_full;
    }

    public String getIntercity_det() {
        return intercity_det;
    }

    public Boolean getIsBonus() {
        return isBonus;
    }

    public String getTrf() {
        return trf;
    }

    private String trf;
    private String way;

    private String details;

    private String fellowtraveller;

    private Boolean iscashless;
    private Boolean iscashless_qiwi;

    public String getWp_str() {
        return wp_str;
    }

    private String wp_str;

    public Integer getMarkup() {
        return markup;
    }

    public Double getWeight() {
        return weight;
    }

    public Boolean getUrg() {
        return urg;
    }

    public void setUrg(Boolean urg) {
        this.urg = urg;
    }

    private Boolean isBonus;

    private String luggage;

    private Double weight;

    private Double capacity;

    private String bodytypename;

    public Integer getAutoclassid() {
        return autoclassid;
    }

    public String getPayment_method() {
        return payment_method;
    }

    private String payment_method;
    private String phone;

    public Double getPreciseRange() {
        return preciseRange;
    }

    public void setPreciseRange(Double preciseRange) {
        this.preciseRange = preciseRange;
    }

    private Double preciseRange;

    /**
     * Returns the stored array itself; a caller writing into it changes this model's contents.
     */
    public String[] getPref() {
        return pref;
    }

    private String[] pref;

    public String getLoadingtypename() {
        return loadingtypename;
    }

    public String getCreatedon() {
        return createdon;
    }

    private String loadingtypename;

    public Integer getBanned_cnt() {
        return banned_cnt;
    }

    public void setBanned_cnt(Integer banned_cnt) {
        this.banned_cnt = banned_cnt;
    }

    public Integer getFavorite_cnt() {
        return favorite_cnt;
    }

    public void setFavorite_cnt(Integer favorite_cnt) {
        this.favorite_cnt = favorite_cnt;
    }

    public Integer getPassengers() {
        return passengers;
    }

    public void setPassengers(Integer passengers) {
        this.passengers = passengers;
    }

    private Integer passengers;
    private Integer banned_cnt;

    public Integer getT() {
        return t;
    }

    public void setT(Integer t) {
        this.t = t;
    }

    /**
     * Returns the stored list reference, which the copy constructor also shares with any copy made
     * from this model.
     */
    public List<BonusModel> getB() {
        return b;
    }

    public void setB(List<BonusModel> b) {
        this.b = b;
    }

    private Integer t;
    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public Double getTo_lat() {
        return to_lat;
    }

    public void setTo_lat(Double to_lat) {
        this.to_lat = to_lat;
    }

    public Double getTo_lng() {
        return to_lng;
    }

    public void setTo_lng(Double to_lng) {
        this.to_lng = to_lng;
    }

    public Boolean getIsonline() {
        return isonline;
    }

    public Integer getTaxiorderid() {
        return taxiorderid;
    }

    public void setAutoclassid(Integer autoclassid) {
        this.autoclassid = autoclassid;
    }

    public void setAutotypeid(Integer autotypeid) {
        this.autotypeid = autotypeid;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setFellowtraveller(String fellowtraveller) {
        this.fellowtraveller = fellowtraveller;
    }

    public void setIscashless(Boolean iscashless) {
        this.iscashless = iscashless;
    }

    public void setLuggage(String luggage) {
        this.luggage = luggage;
    }

    public void setCapacity(Double capacity) {
        this.capacity = capacity;
    }

    public void setBodytypename(String bodytypename) {
        this.bodytypename = bodytypename;
    }

    public void setLoadingtypename(String loadingtypename) {
        this.loadingtypename = loadingtypename;
    }

    public void setPayment_method(String payment_method) {
        this.payment_method = payment_method;
    }

    public void setCp_preview(String cp_preview) {
        this.cp_preview = cp_preview;
    }

    public void setCp_full(String cp_full) {
        this.cp_full = cp_full;
    }

    public void setCommission(Double commission) {
        this.commission = commission;
    }

    public Double getCommission() {
        return commission;
    }

    public Double getHeld_amount() {
        return held_amount;
    }

    public void setIntercity_det(String intercity_det) {
        this.intercity_det = intercity_det;
    }

    public void setTrf(String trf) {
        this.trf = trf;
    }

    public void setWp_str(String wp_str) {
        this.wp_str = wp_str;
    }

    public void setMarkup(Integer markup) {
        this.markup = markup;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public void setIsBonus(Boolean isBonus) {
        this.isBonus = isBonus;
    }


    private List<GeoPoint> routePoints;

    public List<GeoPoint> getRoutePoints() {
        return routePoints;
    }

    public void setRouteTime(Long routeTime) {
        this.routeTime = routeTime;
    }

    public Long getRouteTime() {
        return routeTime;
    }

    private Long routeTime;
    private List<BonusModel> b;

    private String cp_full;
    private String cp_preview;

    private Integer favorite_cnt;
    private Double commission;
    private Double held_amount;

    private String intercity_det;

    public Boolean getIs_partner_disp() {
        return is_partner_disp;
    }

    public void setIs_partner_disp(Boolean is_partner_disp) {
        this.is_partner_disp = is_partner_disp;
    }

    /**
     * Copied by the copy constructor, unlike routePoints and routeTime above.
     */
    private Boolean is_partner_disp;

}
