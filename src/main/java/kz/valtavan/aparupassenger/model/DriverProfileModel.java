/*
 * Holds one driver account as a flat set of mutable Boolean, Integer, String and list fields with
 * getters and setters, plus a nested SettingVisibility holder of four primitive flags. Only
 * is_approved and send_notif_feed_push get initial values, so every other boxed field stays null
 * until a setter or direct assignment fills it. Four fields are private and the rest are public,
 * so most values can be read either directly or through an accessor.
 */
package kz.valtavan.aparupassenger.model;

import java.util.List;

public class DriverProfileModel
{
    public Integer account_id;
    public String accountname;
    /**
     * Private, like auto_pic and show_order, so outside code reaches it only through
     * getActive_auto and setActive_auto.
     */
    private String active_auto;
    public Boolean air_conditioning;
    public Boolean animal;
    private String auto_pic;
    public Boolean baby_chair;
    public Boolean between_city_allow;
    public String datebirth;
    public Integer discount;
    public Boolean drunk;
    /**
     * Starts false, so a profile whose approval was never set reads as not approved rather than
     * null.
     */
    public Boolean is_approved = false;
    public Boolean is_blocked;
    public Integer locality_id;
    public String locality_name;
    public String phone;
    /**
     * Holds PhoneObjectModel entries alongside the single phone string, and setPhones keeps the
     * caller's list reference rather than a copy.
     */
    public List<PhoneObjectModel> phones;
    public Boolean pic_checked;
    public String pic_full;
    public String pic_prev;
    /**
     * Kept as a String, so any numeric use needs parsing by the caller.
     */
    public String rating;
    public Boolean send_order_popup_window;
    public Boolean send_tb_push;
    /**
     * Private and preset to true, unlike the other flags, so it reads as enabled until
     * setSend_notif_feed_push changes it.
     */
    private Boolean send_notif_feed_push = true;
    private String show_order;
    public Boolean smoke;
    public SettingVisibility setting_visibility;

    public Integer getAccount_id() {
        return account_id;
    }

    public String getAccountname() {
        return accountname;
    }

    public String getActive_auto() {
        return active_auto;
    }

    /**
     * Returns the boxed value, so unboxing a never-set flag into a boolean throws
     * NullPointerException. The same holds for every Boolean getter here, except getIs_approved
     * and getSend_notif_feed_push while they keep their defaults.
     */
    public Boolean getAirConditioning() {
        return air_conditioning;
    }

    public Boolean getAnimal() {
        return animal;
    }

    public String getAuto_pic() {
        return auto_pic;
    }

    public Boolean getBaby_chair() {
        return baby_chair;
    }

    public Boolean getBetween_city_allow() {
        return between_city_allow;
    }

    public String getDatebirth() {
        return datebirth;
    }

    public Integer getDiscount() {
        return discount;
    }

    public Boolean getDrunk() {
        return drunk;
    }

    public Boolean getIs_approved() {
        return is_approved;
    }

    public Boolean getIs_blocked() {
        return is_blocked;
    }

    public Integer getLocality_id() {
        return locality_id;
    }

    public String getLocality_name() {
        return locality_name;
    }

    public String getPhone() {
        return phone;
    }

    public List<PhoneObjectModel> getPhones() {
        return phones;
    }

    public Boolean getPic_checked() {
        return pic_checked;
    }

    public String getPic_full() {
        return pic_full;
    }

    public String getPic_prev() {
        return pic_prev;
    }

    public String getRating() {
        return rating;
    }

    /**
     * Named SendTbPush although the field is send_tb_push, while getSend_notif_feed_push and
     * getSend_order_popup_window keep the underscored field names.
     */
    public Boolean getSendTbPush() {
        return send_tb_push;
    }

    public Boolean getSend_notif_feed_push() {
        return send_notif_feed_push;
    }

    public Boolean getSend_order_popup_window() {
        return send_order_popup_window;
    }

    public String getShow_order() {
        return show_order;
    }

    public Boolean getSmoke() {
        return smoke;
    }

    public void setAccount_id(Integer account_id) {
        this.account_id = account_id;
    }

    public void setAccountname(String accountname) {
        this.accountname = accountname;
    }

    public void setActive_auto(String active_auto) {
        this.active_auto = active_auto;
    }

    public void setAirConditioning(Boolean air_conditioning) {
        this.air_conditioning = air_conditioning;
    }

    public void setAnimal(Boolean animal) {
        this.animal = animal;
    }

    public void setAuto_pic(String auto_pic) {
        this.auto_pic = auto_pic;
    }

    public void setBaby_chair(Boolean baby_chair) {
        this.baby_chair = baby_chair;
    }

    public void setBetween_city_allow(Boolean between_city_allow) {
        this.between_city_allow = between_city_allow;
    }

    public void setDatebirth(String datebirth) {
        this.datebirth = datebirth;
    }

    public void setDiscount(Integer discount) {
        this.discount = discount;
    }

    public void setDrunk(Boolean drunk) {
        this.drunk = drunk;
    }

    /**
     * Accepts null, which replaces the false default.
     */
    public void setIs_approved(Boolean is_approved) {
        this.is_approved = is_approved;
    }

    public void setIs_blocked(Boolean is_blocked) {
        this.is_blocked = is_blocked;
    }

    public void setLocality_id(Integer locality_id) {
        this.locality_id = locality_id;
    }

    public void setLocality_name(String locality_name) {
        this.locality_name = locality_name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhones(List<PhoneObjectModel> phones) {
        this.phones = phones;
    }

    public void setPic_checked(Boolean pic_checked) {
        this.pic_checked = pic_checked;
    }

    public void setPic_full(String pic_full) {
        this.pic_full = pic_full;
    }

    public void setPic_prev(String pic_prev) {
        this.pic_prev = pic_prev;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setSendTbPush(Boolean send_tb_push) {
        this.send_tb_push = send_tb_push;
    }

    public void setSend_notif_feed_push(Boolean send_notif_feed_push) {
        this.send_notif_feed_push = send_notif_feed_push;
    }

    public void setSend_order_popup_window(Boolean send_order_popup_window) {
        this.send_order_popup_window = send_order_popup_window;
    }

    public void setShow_order(String show_order) {
        this.show_order = show_order;
    }

    public void setSmoke(Boolean smoke) {
        this.smoke = smoke;
    }

    /**
     * A non-static inner class, so creating one with new needs an enclosing DriverProfileModel
     * instance. Its four primitive flags default to false and have no accessors.
     */
    public class SettingVisibility
    {
        public boolean orders_above_corp_clients;
        public boolean orders_above_minivan;
        public boolean orders_above_optimal_comfort;
        public boolean orders_above_universal;
    }
}
