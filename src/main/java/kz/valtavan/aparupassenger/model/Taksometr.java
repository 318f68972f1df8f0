/*
 * Holds one trip's metering state as a mutable, Serializable bean. It stores the start time,
 * distance, time and waiting strings, and the price parts: distance, waiting, luggage, discount,
 * full and fixed. It also stores error and mode flags, and lists of waiting rates and positions.
 * Nothing here derives one field from another, so PriceFull does not change when its parts are
 * set. Standard Java serialization can write the whole object out only while every element in its
 * two lists is serializable too.
 */
package kz.valtavan.aparupassenger.model;

import java.io.Serializable;
import java.util.List;

public class Taksometr implements Serializable {

    /**
     * These start as "" rather than null, so toString and callers get empty text before the first
     * update.
     */
    private String StartTime = "", FirstTimeWaiting = "";

    private Double Distance = 0.0, PriceDistance = 0.0, PriceFull = 0.0;

    private Double PriceWaiting = 0.0;

    private String Time = "", TimeWaiting = "";

    /**
     * isAccurateData starts false, but hasLuggageFee has no initializer and stays null. Unboxing
     * getHasLuggageFee() into a boolean before it is set throws NullPointerException.
     */
    private Boolean isAccurateData =false, hasLuggageFee;

    private Double LuggageFee = 0.0;

    /**
     * Discount starts at 0, while OrderType stays null until setOrderType is called.
     */
    private Integer Discount = 0, OrderType;

    /**
     * DiscountMoney starts at 0.0, but PriceFix stays null until set.
     */
    private Double DiscountMoney = 0.0, PriceFix;

    /**
     * Primitive flags, so hasErrors() and isWaiting() are false rather than null before any setter
     * runs.
     */
    private boolean Waiting = false, HasErrors = false;

    /**
     * Only Sekundomer gets a default of "". Mode, ErrorDescription and WaitingDescription start
     * null.
     */
    private String Sekundomer = "", Mode, ErrorDescription, WaitingDescription;

    private String QuanetroDecoding;

    private List<WaitingRate> WaitingRates;

    private List<SimpleLatLon> Positions;

    /**
     * Stays 0 until setStartTimeFullValue is called. It is not kept in step with the StartTime
     * string by anything here.
     */
    private long StartTimeFullValue;

    public Taksometr() {
    }

    public List<SimpleLatLon> getPositions() {
        return Positions;
    }

    /**
     * Stores the list reference as given, so changes made through the caller's list and through
     * getPositions() affect the same list.
     */
    public void setPositions(List<SimpleLatLon> positions) {
        Positions = positions;
    }

    @Override
    public String toString() {
        return String.format("StartTime: %s, FirstTimeWaiting: %s, Distance: %f, PriceDistance:%f, PriceFull:%f, PriceWaiting:%f, Time: %s, TimeWaiting: %s, isAccurateData: %b, LuggageFee: %f, Discount: %d, DiscountMoney: %f, Waiting: %b, HasErrors: %b, Sekundomer: %s",
                StartTime, FirstTimeWaiting, Distance, PriceDistance, PriceFull, PriceWaiting, Time, TimeWaiting, isAccurateData, LuggageFee, Discount, DiscountMoney, Waiting, HasErrors, Sekundomer);
    }

    public Integer getDiscount() {
        return Discount;
    }

    public Double getDiscountMoney() {
        return DiscountMoney;
    }

    public Double getDistance() {
        return Distance;
    }

    public String getErrorDescription() {
        return ErrorDescription;
    }

    public String getFirstTimeWaiting() {
        return FirstTimeWaiting;
    }

    public Boolean getHasLuggageFee() {
        return hasLuggageFee;
    }

    public Boolean getIsAccurateData() {
        return isAccurateData;
    }

    public Double getLuggageFee() {
        return LuggageFee;
    }

    public String getMode() {
        return Mode;
    }

    public Integer getOrderType() {
        return OrderType;
    }

    public Double getPriceDistance() {
        return PriceDistance;
    }

    public Double getPriceFix() {
        return PriceFix;
    }

    public Double getPriceFull() {
        return PriceFull;
    }

    public Double getPriceWaiting() {
        return PriceWaiting;
    }

    public String getSekundomer() {
        return Sekundomer;
    }

    public String getStartTime() {
        return StartTime;
    }

    public long getStartTimeFullValue() {
        return StartTimeFullValue;
    }

    public String getQuanetroDecoding() {
        return QuanetroDecoding;
    }

    public String getTime() {
        return Time;
    }

    public String getTimeWaiting() {
        return TimeWaiting;
    }

    public String getWaitingDescription() {
        return WaitingDescription;
    }

    public List<WaitingRate> getWaitingRates() {
        return WaitingRates;
    }

    /**
     * Named hasErrors rather than getHasErrors or isHasErrors, so code that finds properties by
     * accessor name will not match it to setHasErrors.
     */
    public boolean hasErrors() {
        return HasErrors;
    }

    public boolean isWaiting() {
        return Waiting;
    }

    public void setDiscount(Integer discount) {
        Discount = discount;
    }

    public void setDiscountMoney(Double discountMoney) {
        DiscountMoney = discountMoney;
    }

    public void setDistance(Double distance) {
        Distance = distance;
    }

    public void setErrorDescription(String errorDescription) {
        ErrorDescription = errorDescription;
    }

    public void setFirstTimeWaiting(String firstTimeWaiting) {
        FirstTimeWaiting = firstTimeWaiting;
    }

    public void setHasErrors(boolean hasErrors) {
        HasErrors = hasErrors;
    }

    public void setHasLuggageFee(Boolean hasLuggageFee) {
        this.hasLuggageFee = hasLuggageFee;
    }

    public void setIsAccurateData(Boolean isAccurateData) {
        this.isAccurateData = isAccurateData;
    }

    public void setLuggageFee(Double luggageFee) {
        LuggageFee = luggageFee;
    }

    public void setMode(String mode) {
        Mode = mode;
    }

    public void setOrderType(Integer orderType) {
        OrderType = orderType;
    }

    public void setPriceDistance(Double priceDistance) {
        PriceDistance = priceDistance;
    }

    public void setPriceFix(Double priceFix) {
        PriceFix = priceFix;
    }

    public void setPriceFull(Double priceFull) {
        PriceFull = priceFull;
    }

    public void setPriceWaiting(Double priceWaiting) {
        PriceWaiting = priceWaiting;
    }

    public void setSekundomer(String sekundomer) {
        Sekundomer = sekundomer;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public void setStartTimeFullValue(long startTimeFullValue) {
        StartTimeFullValue = startTimeFullValue;
    }

    public void setQuanetroDecoding(String quanetroDecoding) {
        QuanetroDecoding = quanetroDecoding;
    }

    public void setTime(String time) {
        Time = time;
    }

    public void setTimeWaiting(String timeWaiting) {
        TimeWaiting = timeWaiting;
    }

    public void setWaiting(boolean waiting) {
        Waiting = waiting;
    }

    public void setWaitingDescription(String waitingDescription) {
        WaitingDescription = waitingDescription;
    }

    public void setWaitingRates(List<WaitingRate> waitingRates) {
        WaitingRates = waitingRates;
    }

    /**
     * A non-static inner class, so an instance can only be made through an enclosing Taksometr, as
     * in trip.new SimpleLatLon(). Both coordinates are boxed Doubles that stay null until set.
     */
    public class SimpleLatLon implements Serializable {

        private Double latitude, longitude;

        public Double getLatitude() {
            return latitude;
        }

        public Double getLongitude() {
            return longitude;
        }

        public void setLatitude(Double latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(Double longitude) {
            this.longitude = longitude;
        }

    }

}
