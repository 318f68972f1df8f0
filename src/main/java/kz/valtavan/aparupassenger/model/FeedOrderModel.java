/*
 * Holds one taxi order as a mutable bean: coordinates, vehicle class and type, auction and online
 * flags, date and time values kept as unparsed strings, cargo and passenger details, payment
 * amounts, name and phone strings, status values and a Tariff rate. Every field is private and
 * reached only through a getter or setter. These accessors do no checking, conversion or
 * derivation, so whatever a setter receives comes back unchanged. Three flags start as false and
 * every other field starts as null. The inner Endpoint class groups a latitude, longitude and
 * text, and toString renders almost every field into one line.
 */
package kz.valtavan.aparupassenger.model;

import java.util.Arrays;

/**
 * Unlike FeedModel it implements no interfaces and defines no equals or hashCode, so two instances
 * for the same order compare by object identity.
 */
public class FeedOrderModel {

    /**
     * lat and lng are Double objects that stay null until set, and their getters add no default,
     * so unboxing an unset value throws NullPointerException.
     */
    private Double lat;
    private Double lng;
    private Integer autoclassid;
    private Integer autotypeid;
    private Integer taxiorderid;
    private Integer markup;

    private Boolean isauction;
    private Boolean isonline;
    private Double preferfee;
    private Integer ordertypeid;
    private String meetingdatetime;
    private Boolean regularclient;
    private String createdon;
    private String accepted_at;
    private Boolean perhour;
    private String details;
    private String fellowtraveller;
    private String luggage;
    private Integer passengers;
    private Double weight;
    private Double capacity;
    private String bodytypename;
    private String loadingtypename;
    private Boolean iscashless;
    private String payment_method;
    private String cp_preview;
    private String cp_full;
    private String clientname;
    private Boolean hascoord;
    private String transferaccount;
    private String partner;
    private String desc;
    private String phonehome;
    private String phonecell;
    private String wherecallto;
    /**
     * orderstatusid and orderstatus are stored separately; nothing here keeps them in agreement.
     */
    private Integer orderstatusid;
    /**
     * isbonus, isstock and iscashless_qiwi default to false, so their getters return a non-null
     * Boolean unless a setter stores null.
     */
    private Boolean isbonus = false;
    private Boolean isstock = false;

    private String intercity_det;
    private String trf;
    /**
     * Kept as an array reference; toString prints it element by element through Arrays.toString.
     */
    private String[] pref;
    private String wp;
    private String city_boundary;
    private Boolean iscashless_qiwi = false;
    private String orderstatus;
    private String closed_at;

    /**
     * The one field with accessors that toString leaves out.
     */
    private String mode_total_price;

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

    private Integer banned_cnt;
    private Integer favorite_cnt;

    public Tariff getRate() {
        return rate;
    }

    public void setRate(Tariff rate) {
        this.rate = rate;
    }

    /**
     * Held by reference; toString embeds it through Tariff's own toString, or prints null when
     * unset.
     */
    private Tariff rate;
    private Double quanetro_fullprice;

    public Double getCommission() {
        return commission;
    }

    public void setCommission(Double commission) {
        this.commission = commission;
    }

    public Double getHeld_amount() {
        return held_amount;
    }

    private Double commission;

    private Double held_amount;

    public Double getQuanetro_fullprice() {
        return quanetro_fullprice;
    }

    public void setQuanetro_fullprice(Double quanetro_fullprice) {
        this.quanetro_fullprice = quanetro_fullprice;
    }

    /**
     * A non-static inner class, so each Endpoint is tied to an enclosing FeedOrderModel and must
     * be created through one, as in order.new Endpoint(). It reads none of the outer fields. Its
     * lat, lng and str start null and change only through its setters.
     */
    public class Endpoint {

        private Double lat;

        private Double lng;

        private String str;

        public Double getLat() {
            return lat;
        }

        public Double getLng() {
            return lng;
        }

        public String getStr() {
            return str;
        }

        public void setLat(Double lat) {
            this.lat = lat;
        }

        public void setLng(Double lng) {
            this.lng = lng;
        }

        public void setStr(String str) {
            this.str = str;
        }
    }

    /**
     * Builds an empty order; every value comes from setters afterwards.
     */
    public FeedOrderModel() {
    }

    /**
     * Builds one line of name=value pairs covering every field except mode_total_price. String
     * fields are wrapped in single quotes, while numbers, booleans, rate and pref are not, so an
     * unset string shows as 'null' and an unset number as null. For example, taxiorderid 7 and
     * pref {"a","b"} appear as taxiorderid=7 and pref=[a, b], and a null pref array prints as
     * null. The output includes clientname, phonehome, phonecell and transferaccount as stored.
     */
    @Override
    public String toString() {
        return "FeedOrderModel{taxiorderid=" + taxiorderid + ", autotypeid=" + autotypeid + ", autoclassid="
                + autoclassid + ", isauction=" + isauction + ", isonline=" + isonline + ", preferfee=" + preferfee
                + ", ordertypeid=" + ordertypeid + ", meetingdatetime='" + meetingdatetime + "', regularclient="
                + regularclient + ", createdon='" + createdon + "', accepted_at='" + accepted_at + "', perhour="
                + perhour + ", luggage='" + luggage + "', details='" + details + "', fellowtraveller='"
                + fellowtraveller + "', passengers=" + passengers + ", weight=" + weight + ", capacity=" + capacity
                + ", bodytypename='" + bodytypename + "', loadingtypename='" + loadingtypename + "', iscashless="
                + iscashless + ", payment_method='" + payment_method + "', cp_preview='" + cp_preview + "', cp_full='"
                + cp_full + "', clientname='" + clientname + "', hascoord=" + hascoord + ", transferaccount='"
                + transferaccount + "', partner='" + partner + "', desc='" + desc + "', phonehome='" + phonehome
                + "', phonecell='" + phonecell + "', wherecallto='" + wherecallto + "', orderstatusid=" + orderstatusid
                + ", isbonus=" + isbonus + ", isstock=" + isstock + ", lat=" + lat + ", lng=" + lng + ", markup="
                + markup + ", rate=" + rate + ", intercity_det='" + intercity_det + "', trf='" + trf + "', pref="
                + Arrays.toString(pref) + ", wp='" + wp + "', city_boundary='" + city_boundary + "', iscashless_qiwi="
                + iscashless_qiwi + ", orderstatus='" + orderstatus + "', closed_at='" + closed_at
                + "', quanetro_fullprice=" + quanetro_fullprice + ", banned_cnt=" + banned_cnt + ", favorite_cnt="
                + favorite_cnt + ", commission=" + commission + ", held_amount=" + held_amount + "}";
    }

    public String getOrderstatus() {
        return orderstatus;
    }

    public String getClosed_at() {
        return closed_at;
    }

    public String getIntercity_det() {
        return intercity_det;
    }

    public String getTrf() {
        return trf;
    }

    /**
     * Returns the stored array itself, so writes by the caller change this order's contents.
     */
    public String[] getPref() {
        return pref;
    }

    public String getWp() {
        return wp;
    }

    public String getCity_boundary() {
        return city_boundary;
    }

    public Boolean getIscashless_qiwi() {
        return iscashless_qiwi;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public Integer getTaxiorderid() {
        return taxiorderid;
    }

    public Integer getAutoclassid() {
        return autoclassid;
    }

    public Integer getAutotypeid() {
        return autotypeid;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public void setAutoclassid(Integer autoclassid) {
        this.autoclassid = autoclassid;
    }

    public void setAutotypeid(Integer autotypeid) {
        this.autotypeid = autotypeid;
    }

    public void setTaxiorderid(Integer taxiorderid) {
        this.taxiorderid = taxiorderid;
    }

    public void setPreferfee(Double preferfee) {
        this.preferfee = preferfee;
    }

    public Double getPreferfee() {
        return preferfee;
    }

    public void setOrdertypeid(Integer ordertypeid) {
        this.ordertypeid = ordertypeid;
    }

    public void setPerhour(Boolean perhour) {
        this.perhour = perhour;
    }

    public void setCp_full(String cp_full) {
        this.cp_full = cp_full;
    }

    public void setClientname(String clientname) {
        this.clientname = clientname;
    }

    public String getCreatedon() {
        return createdon;
    }

    public void setCreatedon(String createdon) {
        this.createdon = createdon;
    }

    public void setLoadingtypename(String loadingtypename) {
        this.loadingtypename = loadingtypename;
    }

    public String getMeetingdatetime() {
        return meetingdatetime;
    }

    public String getAccepted_at() {
        return accepted_at;
    }

    public String getLuggage() {
        return luggage;
    }

    public String getDetails() {
        return details;
    }

    public String getFellowtraveller() {
        return fellowtraveller;
    }

    public Integer getPassengers() {
        return passengers;
    }

    public Double getWeight() {
        return weight;
    }

    public Double getCapacity() {
        return capacity;
    }

    public String getBodytypename() {
        return bodytypename;
    }

    public String getLoadingtypename() {
        return loadingtypename;
    }

    public Boolean getIscashless() {
        return iscashless;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public String getCp_preview() {
        return cp_preview;
    }

    public String getCp_full() {
        return cp_full;
    }

    public String getClientname() {
        return clientname;
    }

    public Boolean getHascoord() {
        return hascoord;
    }

    public String getTransferaccount() {
        return transferaccount;
    }

    public String getPartner() {
        return partner;
    }

    public String getDesc() {
        return desc;
    }

    public String getPhonehome() {
        return phonehome;
    }

    public String getPhonecell() {
        return phonecell;
    }

    public String getWherecallto() {
        return wherecallto;
    }

    public String getMode_total_price() {
        return mode_total_price;
    }

    /**
     * The accessor is spelled IsBonus while the field is isbonus; it returns false by default, not
     * null.
     */
    public Boolean getIsBonus() {
        return isbonus;
    }

    public Boolean getIsauction() {
        return isauction;
    }

    public Boolean getIsonline() {
        return isonline;
    }

    public Boolean getIsstock() {
        return isstock;
    }

    public Integer getMarkup() {
        return markup;
    }

    public Integer getOrderstatusid() {
        return orderstatusid;
    }

    public Integer getOrdertypeid() {
        return ordertypeid;
    }

    public Boolean getPerhour() {
        return perhour;
    }

    public Boolean getRegularclient() {
        return regularclient;
    }

    public void setAccepted_at(String accepted_at) {
        this.accepted_at = accepted_at;
    }

    public void setBodytypename(String bodytypename) {
        this.bodytypename = bodytypename;
    }

    public void setCapacity(Double capacity) {
        this.capacity = capacity;
    }

    public void setCity_boundary(String city_boundary) {
        this.city_boundary = city_boundary;
    }

    public void setCp_preview(String cp_preview) {
        this.cp_preview = cp_preview;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setFellowtraveller(String fellowtraveller) {
        this.fellowtraveller = fellowtraveller;
    }

    public void setHascoord(Boolean hascoord) {
        this.hascoord = hascoord;
    }

    public void setIntercity_det(String intercity_det) {
        this.intercity_det = intercity_det;
    }

    /**
     * Writes isbonus; passing null replaces the false default, and getIsBonus then returns null.
     */
    public void setIsBonus(Boolean isbonus) {
        this.isbonus = isbonus;
    }

    public void setIsauction(Boolean isauction) {
        this.isauction = isauction;
    }

    public void setIscashless(Boolean iscashless) {
        this.iscashless = iscashless;
    }

    public void setIscashless_qiwi(Boolean iscashless_qiwi) {
        this.iscashless_qiwi = iscashless_qiwi;
    }

    public void setIsonline(Boolean isonline) {
        this.isonline = isonline;
    }

    public void setIsstock(Boolean isstock) {
        this.isstock = isstock;
    }

    public void setLuggage(String luggage) {
        this.luggage = luggage;
    }

    public void setMarkup(Integer markup) {
        this.markup = markup;
    }

    public void setMeetingdatetime(String meetingdatetime) {
        this.meetingdatetime = meetingdatetime;
    }

    public void setMode_total_price(String mode_total_price) {
        this.mode_total_price = mode_total_price;
    }

    public void setOrderstatusid(Integer orderstatusid) {
        this.orderstatusid = orderstatusid;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    /**
     * No range or null check: any Integer, including null, zero or a negative count, is stored as
     * given and echoed by getPassengers and toString.
     */
    public void setPassengers(Integer passengers) {
        this.passengers = passengers;
    }

    public void setPayment_method(String payment_method) {
        this.payment_method = payment_method;
    }

    public void setPhonecell(String phonecell) {
        this.phonecell = phonecell;
    }

    public void setPhonehome(String phonehome) {
        this.phonehome = phonehome;
    }

    public void setRegularclient(Boolean regularclient) {
        this.regularclient = regularclient;
    }

    public void setTransferaccount(String transferaccount) {
        this.transferaccount = transferaccount;
    }

    public void setTrf(String trf) {
        this.trf = trf;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public void setWherecallto(String wherecallto) {
        this.wherecallto = wherecallto;
    }

    /**
     * Like every setter here it stores the value as given, and toString shows it inside single
     * quotes as wp='...'.
     */
    public void setWp(String wp) {
        this.wp = wp;
    }
}
