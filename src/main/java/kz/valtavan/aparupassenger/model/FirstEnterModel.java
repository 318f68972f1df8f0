/*
 * Mutable holder for one bundle of values: an account id and name, many Boolean flags, counters,
 * strings, lists of WrapDriverFeedModel, MenuFromServerModel and DriverStatus entries, and two
 * feed-update times. Every member is a plain getter or setter over one field, with no checks,
 * copying or logic, so any rule about which values are valid belongs to the code that fills or
 * reads the object. Two accessor pairs use names that differ from their fields. Two fields are
 * public, so they can be changed without a setter.
 */
package kz.valtavan.aparupassenger.model;

import java.util.List;

public class FirstEnterModel {
    /**
     * Boxed Integer and Boolean fields such as this one start as null, not 0 or false, so a caller
     * that unboxes a getter result before the matching setter has run gets a NullPointerException.
     */
    private Integer acceted_orders;
    private Integer account_id;
    private String accountname;
    /**
     * Public, so it can be replaced directly as well as through setApps_block_list.
     */
    public List<String> apps_block_list;
    /**
     * Reached through getAucs and setAucs; the list is kept and returned by reference, so later
     * edits a caller makes to it are seen by every holder of this object.
     */
    private List<WrapDriverFeedModel> aucs;
    private String confirm_auto;
    private String datebirth;
    private Integer fines;
    private Boolean has_account_data;
    private Boolean has_auto;
    private Boolean has_picture_auto;
    private Boolean has_unpaid_comission_intercity;
    private Boolean is_approved;
    private Boolean is_blocked;
    private Boolean is_online;
    private Integer locality_id;
    private String locality_name;
    /**
     * Exposed as getMenu and setMenu, not under its own field name.
     */
    private List<MenuFromServerModel> menu2;
    private Boolean must_approve;
    private Boolean offer_driver_accept;
    private String patent_left;
    private String phone;
    private PhotoAuto photo_auto;
    /**
     * Public and with no setter here, so outside code writes it by assigning the field; getRating
     * returns it unchanged as a string.
     */
    public String rating;
    /**
     * Primitive, so it reads 0 rather than null when never set.
     */
    private int route_taxi_count;
    private String share_app_text;
    private Boolean show_status;
    /**
     * Read and written through getDriverModes and setDriverModes.
     */
    private List<DriverStatus> srvc;
    private Integer top_driver_place;
    private String url_popup;
    private Boolean visibleRouteTaxi;
    private Visible_orders visible_orders;

    private WantHome want_home;
    /**
     * Primitive boolean, false until setShowRouteTaxiTrip is called.
     */
    private boolean showRouteTaxiTrip;
    /**
     * Both feed-update times start at 0 and stay 0 until their setters are called; no unit is
     * fixed here.
     */
    private int timeFeedUpdate = 0;
    private int timeBackFeedUpdate = 0;

    public Integer getAcceted_orders() {
        return this.acceted_orders;
    }

    public Integer getAccount_id() {
        return this.account_id;
    }

    public String getAccountname() {
        return this.accountname;
    }

    public List<String> getApps_block_list() {
        return this.apps_block_list;
    }

    public List<WrapDriverFeedModel> getAucs() {
        return this.aucs;
    }

    public String getConfirm_auto() {
        return this.confirm_auto;
    }

    public String getDatebirth() {
        return this.datebirth;
    }

    /**
     * Returns the srvc list itself, the same reference setDriverModes stored, or null if none was
     * set.
     */
    public List<DriverStatus> getDriverModes() {
        return this.srvc;
    }

    public Integer getFines() {
        return this.fines;
    }

    public Boolean getHas_account_data() {
        return this.has_account_data;
    }

    public Boolean getHas_auto() {
        return this.has_auto;
    }

    public Boolean getHas_picture_auto() {
        return this.has_picture_auto;
    }

    public Boolean getHas_unpaid_comission_intercity() {
        return this.has_unpaid_comission_intercity;
    }

    public Boolean getIs_approved() {
        return this.is_approved;
    }

    public Boolean getIs_blocked() {
        return this.is_blocked;
    }

    public Boolean getIs_online() {
        return this.is_online;
    }

    public Integer getLocality_id() {
        return this.locality_id;
    }

    public String getLocality_name() {
        return this.locality_name;
    }

    /**
     * Returns menu2 as stored, or null if setMenu was never called.
     */
    public List<MenuFromServerModel> getMenu() {
        return this.menu2;
    }

    public Boolean getMust_approve() {
        return this.must_approve;
    }

    public Boolean getOffer_driver_accept() {
        return this.offer_driver_accept;
    }

    public String getPatent_left() {
        return this.patent_left;
    }

    public String getPhone() {
        return this.phone;
    }

    public PhotoAuto getPhoto_auto() {
        return this.photo_auto;
    }

    public String getRating() {
        return this.rating;
    }

    /**
     * Never null, unlike the boxed getters, because the field is a primitive int.
     */
    public int getRoute_taxi_count() {
        return this.route_taxi_count;
    }

    public String getShare_app_text() {
        return this.share_app_text;
    }

    public Boolean getShow_status() {
        return this.show_status;
    }

    public int getTimeBackFeedUpdate() {
        return this.timeBackFeedUpdate;
    }

    public int getTimeFeedUpdate() {
        return this.timeFeedUpdate;
    }

    public String getUrl_popup() {
        return this.url_popup;
    }

    /**
     * Boxed, so null until setVisibleRouteTaxi runs; it is a separate field from the primitive
     * showRouteTaxiTrip, and neither accessor pair updates the other.
     */
    public Boolean getVisibleRouteTaxi() {
        return this.visibleRouteTaxi;
    }

    public Visible_orders getVisible_orders() {
        return this.visible_orders;
    }

    public WantHome getWant_home() {
        return this.want_home;
    }

    /**
     * Returns the primitive flag, false until set.
     */
    public boolean isShowRouteTaxiTrip() {
        return this.showRouteTaxiTrip;
    }

    public void setAcceted_orders(Integer acceted_orders) {
        this.acceted_orders = acceted_orders;
    }

    public void setAccount_id(Integer account_id) {
        this.account_id = account_id;
    }

    public void setAccountname(String accountname) {
        this.accountname = accountname;
    }

    public void setApps_block_list(List<String> apps_block_list) {
        this.apps_block_list = apps_block_list;
    }

    public void setAucs(List<WrapDriverFeedModel> aucs) {
        this.aucs = aucs;
    }

    public void setConfirm_auto(String confirm_auto) {
        this.confirm_auto = confirm_auto;
    }

    public void setDatebirth(String datebirth) {
        this.datebirth = datebirth;
    }

    /**
     * Stores the caller's list without copying; a null argument clears it.
     */
    public void setDriverModes(List<DriverStatus> srvc) {
        this.srvc = srvc;
    }

    public void setFines(Integer fines) {
        this.fines = fines;
    }

    public void setHas_account_data(Boolean has_account_data) {
        this.has_account_data = has_account_data;
    }

    public void setHas_auto(Boolean has_auto) {
        this.has_auto = has_auto;
    }

    public void setHas_picture_auto(Boolean has_picture_auto) {
        this.has_picture_auto = has_picture_auto;
    }

    public void setHas_unpaid_comission_intercity(Boolean has_unpaid_comission_intercity) {
        this.has_unpaid_comission_intercity = has_unpaid_comission_intercity;
    }

    public void setIs_approved(Boolean is_approved) {
        this.is_approved = is_approved;
    }

    public void setIs_blocked(Boolean is_blocked) {
        this.is_blocked = is_blocked;
    }

    public void setIs_online(Boolean is_online) {
        this.is_online = is_online;
    }

    public void setLocality_id(Integer locality_id) {
        this.locality_id = locality_id;
    }

    public void setLocality_name(String locality_name) {
        this.locality_name = locality_name;
    }

    /**
     * Writes the menu2 field; the list is kept by reference.
     */
    public void setMenu(List<MenuFromServerModel> menu2) {
        this.menu2 = menu2;
    }

    public void setMust_approve(Boolean must_approve) {
        this.must_approve = must_approve;
    }

    public void setOffer_driver_accept(Boolean offer_driver_accept) {
        this.offer_driver_accept = offer_driver_accept;
    }

    public void setPatent_left(String patent_left) {
        this.patent_left = patent_left;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoto_auto(PhotoAuto photoAuto) {
        this.photo_auto = photoAuto;
    }

    public void setRoute_taxi_count(int route_taxi_count) {
        this.route_taxi_count = route_taxi_count;
    }

    public void setShare_app_text(String share_app_text) {
        this.share_app_text = share_app_text;
    }

    public void setShowRouteTaxiTrip(boolean showRouteTaxiTrip) {
        this.showRouteTaxiTrip = showRouteTaxiTrip;
    }

    public void setShow_status(Boolean show_status) {
        this.show_status = show_status;
    }

    /**
     * Takes any int, including negatives; nothing here checks the value.
     */
    public void setTimeBackFeedUpdate(int timeBackFeedUpdate) {
        this.timeBackFeedUpdate = timeBackFeedUpdate;
    }

    public void setTimeFeedUpdate(int timeFeedUpdate) {
        this.timeFeedUpdate = timeFeedUpdate;
    }

    public void setUrl_popup(String url_popup) {
        this.url_popup = url_popup;
    }

    public void setVisibleRouteTaxi(Boolean visibleRouteTaxi) {
        this.visibleRouteTaxi = visibleRouteTaxi;
    }

    public void setVisible_orders(Visible_orders visible_orders) {
        this.visible_orders = visible_orders;
    }

    /**
     * Stores into want_home; passing null clears it.
     */
    public void setWant_home(WantHome wantHome) {
        this.want_home = wantHome;
    }
}
