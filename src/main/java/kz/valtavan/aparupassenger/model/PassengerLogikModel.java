/*
 * Holds the state of one passenger order: order id, status id and text, pickup point, from and to
 * addresses, further stops, the tolocaton point, the driver and a driver list, controls,
 * notifications, route trip statuses, advert, Taksometr, price, payment amounts and popup texts.
 * It is a plain holder whose getters return the stored reference and whose setters replace it
 * without checks. Identity is the order id alone, so equals and hashCode let lists and hash sets
 * match a model by id whatever its other fields hold.
 */
package kz.valtavan.aparupassenger.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.ui.MapMarker;

import org.osmdroid.util.GeoPoint;

public class PassengerLogikModel {
    private boolean isauction = false;
    /**
     * Starts at 0 rather than null; equals calls getOrderId().equals, so after setOrderId(null)
     * equals throws NullPointerException on this object.
     */
    private Integer orderId = 0;
    /**
     * Starts at GeoPoint(0, 0), so getLocation is non-null until setLocation(null) is called, and
     * a null check cannot tell an unset location from a real point at 0, 0.
     */
    private GeoPoint location = new GeoPoint(0, 0);
    private String from;
    private String to;
    private String mrk_label;
    private Integer statusId = 0;
    private String statusText = "";
    private Boolean urg_visible = false;
    private String urg_quest;
    /**
     * Starts as an empty NewDriverProfileModel, while drivers stays null until setDrivers is
     * called.
     */
    private NewDriverProfileModel driver = new NewDriverProfileModel();
    private List<RecordNameModel> drivers;
    /**
     * Shared by getNextAddresses/setNextAddresses and getIntermediatepos/setIntermediatepos; a
     * list set through one pair is what the other pair returns.
     */
    private List<MapMarker> nextAddresses;
    /**
     * life_start_time starts at 0 and length_life at null; nothing in this class combines them.
     */
    private long life_start_time;
    private String statusKey;
    private String format;
    private List<Control> controls;
    private Integer length_life;
    private Integer orderLogId;
    private Boolean isMarkChange = false;
    /**
     * A primitive double, so it reads 0.0 until set, while price below is an Integer that reads
     * null.
     */
    private double amountPayOrder;
    private GeoPoint tolocaton;
    private Taksometr taksometr;
    private Integer autotypeid = 1;
    /**
     * Null until set, and reached through two accessor pairs: getOrdertypeid/setOrdertypeid and
     * getOrderTypeId/setOrderTypeId.
     */
    private Integer ordertypeid;
    private String endTimeForPopup = "";
    private Boolean isActive = false;
    private String orderCreatedText;
    private String pinPopupText = "";
    private Integer price;

    private String details;

    public String getOrderCreatedText() {
        return orderCreatedText;
    }

    public Boolean getActive() {
        return isActive;
    }

    public void setActive(Boolean active) {
        isActive = active;
    }

    public void setEndTimeForPopup(String endTimeForPopup) {
        this.endTimeForPopup = endTimeForPopup;
    }

    public void setAmountPayOrder(double amountPayOrder) {
        this.amountPayOrder = amountPayOrder;
    }

    public GeoPoint getTolocaton() {
        return tolocaton;
    }

    public void setTolocaton(GeoPoint tolocaton) {
        this.tolocaton = tolocaton;
    }

    public double getAmountPayOrder() {
        return amountPayOrder;
    }


    public Integer getOrderLogId() {
        return orderLogId;
    }

    public void setOrderLogId(Integer orderLogId) {
        this.orderLogId = orderLogId;
    }

    public Boolean getIsMarkChange() {
        return isMarkChange;
    }

    public void setIsMarkChange(Boolean markChange) {
        isMarkChange = markChange;
    }

    public Integer getLength_life() {
        return length_life;
    }

    public void setLength_life(Integer length_life) {
        this.length_life = length_life;
    }

    public List<Control> getControls() {
        return controls;
    }

    public void setControls(List<Control> controls) {
        this.controls = controls;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * notifyOrders and routeTripStatusList start as empty lists, but their setters accept null,
     * after which their getters return null.
     */
    private List<NotifyOrders> notifyOrders = new ArrayList<>();

    public List<NotifyOrders> getNotifyOrders() {
        return notifyOrders;
    }

    public void setNotifyOrders(List<NotifyOrders> notifyOrders) {
        this.notifyOrders = notifyOrders;
    }

    private Advert advert;

    /**
     * Starts at 0f; as a Float it becomes null if setLastCardPySum(null) is called.
     */
    private Float lastCardPySum = 0f;

    public Advert getAdvert() {
        return advert;
    }

    public void setAdvert(Advert advert) {
        this.advert = advert;
    }

    public Float getLastCardPySum() {
        return lastCardPySum;
    }

    public void setLastCardPySum(Float lastCardPySum) {
        this.lastCardPySum = lastCardPySum;
    }

    private List<RouteTripStatus> routeTripStatusList = new ArrayList<>();

    public List<RouteTripStatus> getRouteTripStatusList() {
        return routeTripStatusList;
    }

    public void setRouteTripStatusList(List<RouteTripStatus> routeTripStatusList) {
        this.routeTripStatusList = routeTripStatusList;
    }

    public long getLife_start_time() {
        return life_start_time;
    }

    public void setLife_start_time(long life_start_time) {
        this.life_start_time = life_start_time;
    }

    public String getStatusKey() {
        return statusKey;
    }

    public void setStatusKey(String statusKey) {
        this.statusKey = statusKey;
    }

    public List<MapMarker> getIntermediatepos() {
        return nextAddresses;
    }

    public void setIntermediatepos(List<MapMarker> nextAddresses) {
        this.nextAddresses = nextAddresses;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String status) {
        this.statusText = status;
    }

    public NewDriverProfileModel getDriver() {
        return driver;
    }

    public void setDriver(NewDriverProfileModel driver) {
        this.driver = driver;
    }

    public List<RecordNameModel> getDrivers() {
        return drivers;
    }

    public void setDrivers(List<RecordNameModel> drivers) {
        this.drivers = drivers;
    }

    public Boolean getUrg_visible() {
        return urg_visible;
    }

    public void setUrg_visible(Boolean urg_visible) {
        this.urg_visible = urg_visible;
    }

    public String getUrg_quest() {
        return urg_quest;
    }

    public void setUrg_quest(String urg_quest) {
        this.urg_quest = urg_quest;
    }

    public Integer getStatusId() {
        return statusId;
    }

    public void setStatusId(Integer statusId) {
        this.statusId = statusId;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public GeoPoint getLocation() {
        return location;
    }

    public void setLocation(GeoPoint location) {
        this.location = location;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getMrk_label() {
        return mrk_label;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setMrk_label(String mrk_label) {
        this.mrk_label = mrk_label;
    }

    public Integer getOrdertypeid() {
        return ordertypeid;
    }

    public void setOrdertypeid(Integer ordertypeid) {
        this.ordertypeid = ordertypeid;
    }

    public List<MapMarker> getNextAddresses() {
        return nextAddresses;
    }

    public void setNextAddresses(List<MapMarker> nextAddresses) {
        this.nextAddresses = nextAddresses;
    }

    /**
     * getIsauction and isIsauction both return the same primitive field, which starts false.
     */
    public boolean getIsauction() {
        return isauction;
    }

    public boolean isIsauction() {
        return isauction;
    }

    public void setIsauction(boolean isauction) {
        this.isauction = isauction;
    }

    public Integer getAutotypeid() {
        return autotypeid;
    }

    public void setAutotypeid(Integer autotypeid) {
        this.autotypeid = autotypeid;
    }

    public String getEndTimeForPopup() {
        return endTimeForPopup;
    }

    public String getPinPopupText() {
        return pinPopupText;
    }

    public void setPinPopupText(String pinPopupText) {
        this.pinPopupText = pinPopupText;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public Taksometr getTaksometr() {
        return taksometr;
    }

    public void setTaksometr(Taksometr taksometr) {
        this.taksometr = taksometr;
    }

    public Integer getOrderTypeId() {
        return ordertypeid;
    }

    public void setOrderTypeId(Integer ordertypeid) {
        this.ordertypeid = ordertypeid;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setOrderCreatedText(String orderCreatedText) {
        this.orderCreatedText = orderCreatedText;
    }

    /**
     * Two models are equal when their order ids are equal: with orderId 42 in both, equals is true
     * even if their status, driver or price differ.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        // instanceof also rejects null, so equals(null) returns false; instances of subclasses are
        // accepted.
        if (!(object instanceof PassengerLogikModel)) return false;
        PassengerLogikModel that = (PassengerLogikModel) object;
        // Integer.equals compares values, so two separate Integer objects holding 42 still match;
        // if that.orderId is null the result is false.
        return getOrderId().equals(that.getOrderId());
    }

    /**
     * Hashes the order id alone, matching equals. Calling setOrderId on a model held in a HashSet,
     * or used as a HashMap key, changes its hash, and the collection can then no longer find it.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getOrderId());
    }

}
