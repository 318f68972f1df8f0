/*
 * Serializable data holder for a trip order between two localities, with the owner account, car,
 * price, dates and contact details. Dates can be set as strings or as Date objects, and Date
 * objects are formatted into strings as they are set. Several getters return an empty string or
 * zero in place of null, and two AsString getters build display text from the price and travel
 * date.
 */
package kz.valtavan.aparupassenger.model;

import app.device.TextFormatter;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CompanionOrderModel implements Serializable {

    /**
     * The fields are public, so code can read or write them directly, bypassing the null-replacing
     * getters and the date-formatting setters.
     */
    public Long account_id;

    public String account_name;

    public String account_photo;

    public Long auto_id;

    public String auto_name;

    public String auto_picture;

    public Integer autotypeid;

    public String contact_phone;

    public String created_at;

    public String descr;

    public String disabled_at;

    public Integer disabled_reason;

    /**
     * Primitive, so it reads false until set; accessed through getIs_owner and setIs_owner.
     */
    public boolean is_owner;

    public Long locality_from_id;

    public String locality_from_name;

    public Long locality_to_id;

    public String locality_to_name;

    public Long order_id;

    public Integer order_type;

    public Double price;

    public String travel_date;

    /**
     * Stores the string as given, with no format check, unlike the Date overload below.
     */
    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setTravel_date(String travel_date) {
        this.travel_date = travel_date;
    }

    /**
     * Formats with the pattern yyyy-MM-dd HH:mm:ss in the default time zone, and a null Date
     * stores an empty string rather than null. A new SimpleDateFormat is made on each call because
     * that class is not thread-safe.
     */
    public void setCreated_at(Date created_at) {
        String str = "";
        if (created_at != null){
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            str = simpleDateFormat.format(created_at);
        }
        this.created_at = str;
    }



    /**
     * Works like the created_at overload, but the pattern yyyy-MM-dd HH:mm drops the seconds, so
     * the two stored formats differ.
     */
    public void setTravel_date(Date travel_date) {
        String str = "";
        if (travel_date != null){
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            str = simpleDateFormat.format(travel_date);
        }
        this.travel_date = str;
    }

    public Long getAccount_id() {
        return account_id;
    }

    public String getAccount_name() {
        return account_name;
    }

    public String getAccount_photo() {
        // Returns an empty string for a null photo, so callers can use the result without a null
        // check.
        if (account_photo == null){
            return "";
        }
        return account_photo;
    }

    public Long getAuto_id() {
        // A null id comes back as 0. The int 0 and the Long are promoted to long, and the result
        // is boxed back to a non-null Long.
        return auto_id == null ? 0 : auto_id;
    }

    public String getAuto_name() {
        return auto_name;
    }

    public String getAuto_picture() {
        return auto_picture;
    }

    public Integer getAutotypeid() {
        return autotypeid;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getDescr() {
        return descr == null ? "" : descr;
    }

    public String getDisabled_at() {
        return disabled_at;
    }

    public Integer getDisabled_reason() {
        return disabled_reason;
    }

    public boolean getIs_owner() {
        return is_owner;
    }

    public Long getLocality_from_id() {
        // Returns 0 for a null id, so an unset id and a real id of 0 cannot be told apart.
        return locality_from_id == null ? 0 : locality_from_id;
    }

    public String getLocality_from_name() {
        return locality_from_name;
    }

    public Long getLocality_to_id() {
        return locality_to_id == null ? 0 : locality_to_id;
    }

    public String getLocality_to_name() {
        return locality_to_name;
    }

    public Long getOrder_id() {
        return order_id;
    }

    public Integer getOrder_type() {
        return order_type;
    }

    public Double getPrice() {
        return price;
    }

    public String getPriceAsString() {
        // A null price gives an empty string. Otherwise Math.round picks the nearest long,
        // rounding halves up: 1499.5 gives "1500" and 1499.4 gives "1499", with no decimal part.
        if (price == null) return "";
        Long rounded = Math.round(price);
        return "" + rounded.intValue();
    }

    public String getTravel_date() {
        return travel_date == null ? "" : travel_date;
    }

    public String getTravel_dateAsString() {
        // Passes the raw field, which may be null, rather than the empty-string result of
        // getTravel_date.
        return TextFormatter.formatOrderTime(travel_date);
    }

    public void setAccount_id(Long account_id) {
        this.account_id = account_id;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }

    public void setAccount_photo(String account_photo) {
        this.account_photo = account_photo;
    }

    public void setAuto_id(Long auto_id) {
        this.auto_id = auto_id;
    }

    public void setAuto_name(String auto_name) {
        this.auto_name = auto_name;
    }

    public void setAuto_picture(String auto_picture) {
        this.auto_picture = auto_picture;
    }

    public void setAutotypeid(Integer autotypeid) {
        this.autotypeid = autotypeid;
    }

    public void setContact_phone(String contact_phone) {
        this.contact_phone = contact_phone;
    }



    public void setDescr(String descr) {
        this.descr = descr;
    }

    public void setDisabled_at(String disabled_at) {
        this.disabled_at = disabled_at;
    }

    public void setDisabled_reason(Integer disabled_reason) {
        this.disabled_reason = disabled_reason;
    }

    public void setIs_owner(boolean is_owner) {
        this.is_owner = is_owner;
    }

    public void setLocality_from_id(Long locality_from_id) {
        this.locality_from_id = locality_from_id;
    }

    public void setLocality_from_name(String locality_from_name) {
        this.locality_from_name = locality_from_name;
    }

    public void setLocality_to_id(Long locality_to_id) {
        this.locality_to_id = locality_to_id;
    }

    public void setLocality_to_name(String locality_to_name) {
        this.locality_to_name = locality_to_name;
    }

    public void setOrder_id(Long order_id) {
        this.order_id = order_id;
    }

    public void setOrder_type(Integer order_type) {
        this.order_type = order_type;
    }

    public void setPrice(Double price) {
        this.price = price;
    }
}
