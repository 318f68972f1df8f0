/*
 * Holds one tariff's pricing settings as a plain bean. These are stair lists for distance and
 * working minutes, waiting-minute rates, polygon rates, a fixed and a minimum price, a luggage
 * rate, free waiting seconds, overprice and markup values, and ids for the tariff, locality, auto
 * type and order type. No pricing is computed here. Several accessor names differ from their field
 * names, so code that matches properties by name sees the accessor names.
 */
package kz.valtavan.aparupassenger.model;

import java.util.List;

public class Tariff {

    /**
     * The four lists have no initializer and stay null until their setters run.
     */
    private List<RateDistanceStairs> rate_km_stairs;

    private List<RateMinuteWaitModel> rate_minute_wait;

    private List<RateMinuteWorkStairs> rate_minute_work_stairs;

    private List<PolygonRates> polygon_rates;

    /**
     * Stays null until set, unlike min_rate, which starts at 0.0.
     */
    private Double fix_price;

    private int id = 0, localityid = 0, autotypeid = 0, ordertypeid = 0;

    /**
     * luggage_rate defaults to 150.0 and is reached through getRate_luggage and setRate_luggage,
     * not through its own name.
     */
    private Double min_rate = 0.0, luggage_rate = 150.0;

    /**
     * Read through getFree_waiting_sec but written through setFree_waiting_second.
     */
    private int free_waiting_sec = 0;

    public Tariff() {
    }

    public int getAutotypeid() {
        return autotypeid;
    }

    public Integer getConfirm_trashhold() {
        return confirm_trashhold;
    }

    public String getDetails() {
        return details;
    }

    public Double getFix_price() {
        return fix_price;
    }

    public int getFree_waiting_sec() {
        return free_waiting_sec;
    }

    public int getId() {
        return id;
    }

    public int getLocalityid() {
        return localityid;
    }

    public int getMarkup_correct() {
        return markup_correct;
    }

    public Double getMin_rate() {
        return min_rate;
    }

    public int getOrdertypeid() {
        return ordertypeid;
    }

    public Double getOverprice() {
        return overprice;
    }

    public List<PolygonRates> getPolygon_rates() {
        return polygon_rates;
    }

    public List<RateDistanceStairs> getRate_km_stairs() {
        return rate_km_stairs;
    }

    public Double getRate_luggage() {
        return luggage_rate;
    }

    public List<RateMinuteWaitModel> getRate_minute_wait() {
        return rate_minute_wait;
    }

    public List<RateMinuteWorkStairs> getRate_minute_work_stairs() {
        return rate_minute_work_stairs;
    }

    /**
     * Autoboxes a primitive field, so the result is never null and is false until set.
     */
    public Boolean getVisiblePaidWaiting() {
        return isVisiblePaidWaiting;
    }

    public boolean isActual() {
        return isActual;
    }

    public void setActual(boolean actual) {
        isActual = actual;
    }

    public void setAutotypeid(int autotypeid) {
        this.autotypeid = autotypeid;
    }

    public void setConfirm_trashhold(Integer confirm_trashhold) {
        this.confirm_trashhold = confirm_trashhold;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setFix_price(Double fix_price) {
        this.fix_price = fix_price;
    }

    public void setFree_waiting_second(int free_waiting_second) {
        this.free_waiting_sec = free_waiting_second;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLocalityid(int localityid) {
        this.localityid = localityid;
    }

    public void setMarkup_correct(int markup_correct) {
        this.markup_correct = markup_correct;
    }

    public void setMin_rate(Double min_rate) {
        this.min_rate = min_rate;
    }

    public void setOrdertypeid(int ordertypeid) {
        this.ordertypeid = ordertypeid;
    }

    public void setOverprice(Double overprice) {
        this.overprice = overprice;
    }

    public void setPolygon_rates(List<PolygonRates> polygon_rates) {
        this.polygon_rates = polygon_rates;
    }

    public void setRate_km_stairs(List<RateDistanceStairs> rate_km_stairs) {
        this.rate_km_stairs = rate_km_stairs;
    }

    public void setRate_luggage(Double luggage_rate) {
        this.luggage_rate = luggage_rate;
    }

    public void setRate_minute_wait(List<RateMinuteWaitModel> rate_minute_wait) {
        this.rate_minute_wait = rate_minute_wait;
    }

    public void setRate_minute_work_stairs(List<RateMinuteWorkStairs> rate_minute_work_stairs) {
        this.rate_minute_work_stairs = rate_minute_work_stairs;
    }

    /**
     * Unboxes into a primitive field, so passing null throws NullPointerException.
     */
    public void setVisiblePaidWaiting(Boolean visiblePaidWaiting) {
        isVisiblePaidWaiting = visiblePaidWaiting;
    }

    /**
     * overprice starts at 0.0, and details starts as "" rather than null.
     */
    private Double overprice = 0.0;

    private String details = "";

    /**
     * Both are primitive booleans and start false.
     */
    private boolean isActual = false, isVisiblePaidWaiting;

    /**
     * Starts at 1, unlike the other numeric defaults here, which are 0.
     */
    private int markup_correct = 1;

    private Integer confirm_trashhold = 0;

    /** The order this tariff is stored for (the tariffs table's taxiorderid column). */
    private Integer taxiorderid;
}
