/*
 * Holds the details of one past order, with a getter and setter for each field: creation time and
 * coordinates, vehicle, order type, status, driver, car, client, payment amounts, tariff and
 * rating flags. Only getIscashless_qiwi computes anything, turning null into false; every other
 * getter returns the stored value, null included. The nested TariffHistory carries the tariff and
 * sub-tariff ids and is reached through getTariff.
 */
package kz.valtavan.aparupassenger.model;

import java.util.List;

/**
 * One past order as a flat record. Wrapper fields stay null unless assigned. The exceptions are
 * quanetro_fullprice and qw_amount, which start at 0.0, and possible_score, which starts true.
 */
public class OrderHistory {

    Integer id;
    /**
     * Kept as the text it was given; nothing here parses or checks it as a date.
     */
    String createdon;
    /**
     * lat and lng are Double, so reading either into a double before its setter has run throws
     * NullPointerException.
     */
    Double lat;
    Double lng;
    Integer passengers;
    Integer autotypeid;
    String autotypename;
    Integer autoclassid;
    String autoclassname;
    Integer ordertypeid;
    String ordertypename;
    Integer orderstatusid;
    String orderstatusname;
    String luggage;
    /**
     * Boolean flags such as isonline and isauction have no default, so a test like if
     * (getIsonline()) throws while the flag is unset.
     */
    Boolean isonline;
    Integer markup;
    Boolean isauction;
    String details;
    String fellowtraveller;
    String del_reasonname;
    String way;
    String auto_model;
    String auto_brand;
    String auto_color;
    String auto_statenumber;
    Integer auto_year;
    String driver_name;
    String clientname;
    Integer scorevalue;
    /**
     * The setter stores the list it is given and the getter returns that same list, so changes the
     * caller makes to it show in this record.
     */
    List<String> pictures;
    Double w1_cashless;
    /**
     * The 0.0 default holds only until setQuanetro_fullprice is called. Passing null replaces it
     * with null.
     */
    Double quanetro_fullprice = 0.0;

    /**
     * Read only through getIscashless_qiwi, which reports a null value as false.
     */
    private Boolean iscashless_qiwi;

    public Double getW1_cashless() {
        return w1_cashless;
    }

    public Double getQuanetro_fullprice() {
        return quanetro_fullprice;
    }

    public Boolean getIscashless_qiwi() {
        // Unset gives false, setIscashless_qiwi(true) gives true, and setIscashless_qiwi(null)
        // gives false again, so callers cannot tell unset from an explicit false.
        return iscashless_qiwi == null ? false : iscashless_qiwi;
    }

    /**
     * Starts at 0.0, while fee, w1_cashless and the other amounts start null; setQw_amount(null)
     * replaces the default with null.
     */
    private Double qw_amount = 0.0;

    public Double getQw_amount() {
        return qw_amount;
    }

    private String wp;

    public String getWp() {
        return wp;
    }

    private String payment_method;

    public String getPayment_method() {
        return payment_method;
    }

    /**
     * Null until setTariff is called, so getTariff().getTariffId() throws NullPointerException
     * while unset.
     */
    private TariffHistory tariff;

    public TariffHistory getTariff() {
        return tariff;
    }

    private Double fee;

    public Double getFee() {
        return fee;
    }

    /**
     * A non-static inner class, so each instance needs an enclosing OrderHistory, as in
     * history.new TariffHistory(). Its two ids are package-private and have no setters, so only
     * code in this package, or reflection, can fill them.
     */
    public class TariffHistory {

        Integer tariff_id;

        /**
         * Both id getters return Integer and give null while their field is unset.
         */
        public Integer getSub_tariff_id() {
            return sub_tariff_id;
        }

        public Integer getTariffId() {
            return tariff_id;
        }

        Integer sub_tariff_id;

    }

    public String getAuto_brand() {
        return auto_brand;
    }

    public String getAuto_color() {
        return auto_color;
    }

    public String getAuto_model() {
        return auto_model;
    }

    public String getAuto_statenumber() {
        return auto_statenumber;
    }

    public Integer getAuto_year() {
        return auto_year;
    }

    public Integer getAutoclassid() {
        return autoclassid;
    }

    public String getAutoclassname() {
        return autoclassname;
    }

    public Integer getAutotypeid() {
        return autotypeid;
    }

    public String getAutotypename() {
        return autotypename;
    }

    public String getClientname() {
        return clientname;
    }

    public String getCreatedon() {
        return createdon;
    }

    public String getDel_reasonname() {
        return del_reasonname;
    }

    public String getDetails() {
        return details;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public String getFellowtraveller() {
        return fellowtraveller;
    }

    public Integer getId() {
        return id;
    }

    public Boolean getIsauction() {
        return isauction;
    }

    public Boolean getIsonline() {
        return isonline;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public String getLuggage() {
        return luggage;
    }

    public Integer getMarkup() {
        return markup;
    }

    public Integer getOrderstatusid() {
        return orderstatusid;
    }

    public String getOrderstatusname() {
        return orderstatusname;
    }

    public Integer getOrdertypeid() {
        return ordertypeid;
    }

    public String getOrdertypename() {
        return ordertypename;
    }

    public Integer getPassengers() {
        return passengers;
    }

    public List<String> getPictures() {
        return pictures;
    }

    public Integer getScorevalue() {
        return scorevalue;
    }

    public String getWay() {
        return way;
    }

    public void setAuto_brand(String auto_brand) {
        this.auto_brand = auto_brand;
    }

    public void setAuto_color(String auto_color) {
        this.auto_color = auto_color;
    }

    public void setAuto_model(String auto_model) {
        this.auto_model = auto_model;
    }

    public void setAuto_statenumber(String auto_statenumber) {
        this.auto_statenumber = auto_statenumber;
    }

    public void setAuto_year(Integer auto_year) {
        this.auto_year = auto_year;
    }

    public void setAutoclassid(Integer autoclassid) {
        this.autoclassid = autoclassid;
    }

    public void setAutoclassname(String autoclassname) {
        this.autoclassname = autoclassname;
    }

    public void setAutotypeid(Integer autotypeid) {
        this.autotypeid = autotypeid;
    }

    public void setAutotypename(String autotypename) {
        this.autotypename = autotypename;
    }

    public void setClientname(String clientname) {
        this.clientname = clientname;
    }

    public void setCreatedon(String createdon) {
        this.createdon = createdon;
    }

    public void setDel_reasonname(String del_reasonname) {
        this.del_reasonname = del_reasonname;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setDriver_name(String driver_name) {
        this.driver_name = driver_name;
    }

    public void setFellowtraveller(String fellowtraveller) {
        this.fellowtraveller = fellowtraveller;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIsauction(Boolean isauction) {
        this.isauction = isauction;
    }

    public void setIsonline(Boolean isonline) {
        this.isonline = isonline;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public void setLuggage(String luggage) {
        this.luggage = luggage;
    }

    public void setMarkup(Integer markup) {
        this.markup = markup;
    }

    public void setOrderstatusid(Integer orderstatusid) {
        this.orderstatusid = orderstatusid;
    }

    public void setOrderstatusname(String orderstatusname) {
        this.orderstatusname = orderstatusname;
    }

    public void setOrdertypeid(Integer ordertypeid) {
        this.ordertypeid = ordertypeid;
    }

    public void setOrdertypename(String ordertypename) {
        this.ordertypename = ordertypename;
    }

    public void setPassengers(Integer passengers) {
        this.passengers = passengers;
    }

    /**
     * Passing null clears the list; getPictures then returns null rather than an empty list.
     */
    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }

    public void setScorevalue(Integer scorevalue) {
        this.scorevalue = scorevalue;
    }

    public void setWay(String way) {
        this.way = way;
    }

    /**
     * Storing null here is allowed; the getter still reports false for it.
     */
    public void setIscashless_qiwi(Boolean iscashless_qiwi) {
        this.iscashless_qiwi = iscashless_qiwi;
    }

    public void setW1_cashless(Double w1_cashless) {
        this.w1_cashless = w1_cashless;
    }

    public void setQuanetro_fullprice(Double quanetro_fullprice) {
        this.quanetro_fullprice = quanetro_fullprice;
    }


    public void setQw_amount(Double qw_amount) {
        this.qw_amount = qw_amount;
    }

    public void setWp(String wp) {
        this.wp = wp;
    }

    public void setPayment_method(String payment_method) {
        this.payment_method = payment_method;
    }

    public void setTariff(TariffHistory tariff) {
        this.tariff = tariff;
    }

    public void setFee(Double fee) {
        this.fee = fee;
    }

    /**
     * Starts null, unlike possible_score, so unboxing it before setPossible_loss_thing has run
     * throws NullPointerException.
     */
    Boolean possible_loss_thing;

    public Boolean getPossible_loss_thing() {
        return possible_loss_thing;
    }

    public void setPossible_loss_thing(Boolean possible_loss_thing) {
        this.possible_loss_thing = possible_loss_thing;
    }

    /**
     * setPossible_score(false) or setPossible_score(null) replaces the true default; after null,
     * getPossible_score returns null.
     */
    Boolean possible_score = true;

    public Boolean getPossible_score() {
        return possible_score;
    }

    public void setPossible_score(Boolean possible_score) {
        this.possible_score = possible_score;
    }

}
