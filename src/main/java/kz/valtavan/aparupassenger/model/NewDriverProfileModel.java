/*
 * Mutable driver profile holding vehicle fields, pictures, phones, pricing numbers and flags, read
 * and written through plain accessors with no checks. The no-argument constructor gives almost
 * every field an empty string, zero, 0.0, FALSE or an empty list. Getters therefore return
 * non-null values until a setter stores null; popup is the one field left null. getId and
 * getAccountid return the same field. Lists are stored and returned by reference, never copied.
 */
package kz.valtavan.aparupassenger.model;

import java.util.ArrayList;
import java.util.List;

public class NewDriverProfileModel {
    private Integer accountid = 0;
    private Integer age = 0;
    private Integer autoclassid;
    private String autobodytypename;
    private String autobrand;
    /**
     * Integer count kept apart from the String autocapacity1; setting one never updates the other.
     */
    private Integer autocapacity;
    private String autocolor;
    private String autoloadingtypename;
    private String automodel;
    private String autostatenumber;
    private Integer autotypeid;
    private String autoweight;
    private Integer autoyear;
    /**
     * favorit, isapproved, isautopark and isdisp start as Boolean.FALSE, so unboxing them does not
     * throw until a setter stores null.
     */
    private Boolean favorit = Boolean.FALSE;
    /**
     * fee and rating are Double and start at 0.0; markup is an Integer starting at 0.
     */
    private Double fee = 0.0;
    private String format;
    private Boolean isapproved = Boolean.FALSE;
    private Boolean isautopark = Boolean.FALSE;
    private Boolean isdisp = Boolean.FALSE;
    private String main_pic_full;
    private String main_pic_prev;
    private Integer markup;

    private Integer passengers;
    private String name;
    private List<String> phones;
    /**
     * Double, starting at 0.0 from the constructor; FirstEnterModel keeps its rating as a String
     * instead.
     */
    private Double rating;
    private String seat_text;

    /**
     * The two picture lists are created empty at declaration and are not touched by the
     * constructor, so a new instance starts with empty lists rather than null.
     */
    private List<String> auto_pics_full = new ArrayList<>();
    private List<String> auto_pics_prev = new ArrayList<>();
    private String auto;
    private String meetingdatetime;
    private String meetingdatetime_str;
    /**
     * The only field the constructor leaves null, so getPopup returns null until setPopup runs.
     */
    private Popup popup;
    private String autocapacity1;
    private Boolean pay_card;
    private String mrk_label;

    /**
     * Fills defaults in place of nulls: strings become empty, whole numbers 0, decimals 0.0, flags
     * FALSE, and phones a new empty ArrayList. A setter that receives null undoes this default for
     * its field.
     */
    public NewDriverProfileModel() {
        autocapacity = 0;
        autocapacity1 = "";
        autoclassid = 0;
        autocolor = "";
        autoloadingtypename = "";
        autoyear = 0;
        fee = 0.0;
        isapproved = Boolean.FALSE;
        isautopark = Boolean.FALSE;
        isdisp = Boolean.FALSE;
        main_pic_full = "";
        main_pic_prev = "";
        name = "";
        phones = new ArrayList<>();
        rating = 0.0;
        auto = "";
        meetingdatetime = "";
        meetingdatetime_str = "";
        autobodytypename = "";
        autobrand = "";
        autostatenumber = "";
        autotypeid = 0;
        automodel = "";
        autoweight = "";
        passengers = 0;
        age = 0;
        accountid = 0;
        seat_text = "";
        pay_card = Boolean.FALSE;
        markup = 0;
        format = "";
        favorit = Boolean.FALSE;
        mrk_label = "";
    }

    /**
     * The driver's account id, the id a black-list request takes.
     */
    public Integer getId() {
        // Reads accountid, the same field getAccountid returns; it is 0 on a fresh instance.
        return accountid;
    }

    public Integer getAccountid() {
        return this.accountid;
    }

    public Integer getAge() {
        return this.age;
    }

    /**
     * auto is a single string separate from autobrand, automodel and autostatenumber; no getter
     * here combines them.
     */
    public String getAuto() {
        return this.auto;
    }

    /**
     * Returns the stored list itself, so adding to it changes this profile.
     */
    public List<String> getAuto_pics_full() {
        return this.auto_pics_full;
    }

    public List<String> getAuto_pics_prev() {
        return this.auto_pics_prev;
    }

    public String getAutobodytypename() {
        return this.autobodytypename;
    }

    public String getAutobrand() {
        return this.autobrand;
    }

    public Integer getAutocapacity() {
        return this.autocapacity;
    }

    public String getAutocapacity1() {
        return this.autocapacity1;
    }

    public Integer getAutoclassid() {
        return this.autoclassid;
    }

    public String getAutocolor() {
        return this.autocolor;
    }

    public String getAutoloadingtypename() {
        return this.autoloadingtypename;
    }

    public String getAutomodel() {
        return this.automodel;
    }

    public String getAutostatenumber() {
        return this.autostatenumber;
    }

    public Integer getAutotypeid() {
        return this.autotypeid;
    }

    public String getAutoweight() {
        return this.autoweight;
    }

    public Integer getAutoyear() {
        return this.autoyear;
    }

    public Boolean getFavorit() {
        return this.favorit;
    }

    public Double getFee() {
        return this.fee;
    }

    public String getFormat() {
        return this.format;
    }

    public Boolean getIsapproved() {
        return this.isapproved;
    }

    public Boolean getIsautopark() {
        return this.isautopark;
    }

    public Boolean getIsdisp() {
        return this.isdisp;
    }

    public String getMain_pic_full() {
        return this.main_pic_full;
    }

    public String getMain_pic_prev() {
        return this.main_pic_prev;
    }

    public Integer getMarkup() {
        return this.markup;
    }

    /**
     * meetingdatetime and meetingdatetime_str are two separate strings; nothing here derives one
     * from the other or parses either.
     */
    public String getMeetingdatetime() {
        return this.meetingdatetime;
    }

    public String getMeetingdatetime_str() {
        return this.meetingdatetime_str;
    }

    public String getMrk_label() {
        return this.mrk_label;
    }

    public String getName() {
        return this.name;
    }

    public Integer getPassengers() {
        return this.passengers;
    }

    public Boolean getPay_card() {
        return this.pay_card;
    }

    /**
     * Returns the stored list itself, which starts as an empty list from the constructor.
     */
    public List<String> getPhones() {
        return this.phones;
    }

    public Popup getPopup() {
        return this.popup;
    }

    public Double getRating() {
        return this.rating;
    }

    public String getSeat_text() {
        return this.seat_text;
    }

    public void setAccountid(Integer accountid) {
        this.accountid = accountid;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public void setAuto(String auto) {
        this.auto = auto;
    }

    /**
     * Keeps the caller's list by reference; a null argument replaces the empty default with null.
     */
    public void setAuto_pics_full(List<String> auto_pics_full) {
        this.auto_pics_full = auto_pics_full;
    }

    public void setAuto_pics_prev(List<String> auto_pics_prev) {
        this.auto_pics_prev = auto_pics_prev;
    }

    public void setAutobodytypename(String autobodytypename) {
        this.autobodytypename = autobodytypename;
    }

    public void setAutobrand(String autobrand) {
        this.autobrand = autobrand;
    }

    public void setAutocapacity(Integer autocapacity) {
        this.autocapacity = autocapacity;
    }

    public void setAutocapacity1(String autocapacity1) {
        this.autocapacity1 = autocapacity1;
    }

    public void setAutoclassid(Integer autoclassid) {
        this.autoclassid = autoclassid;
    }

    public void setAutocolor(String autocolor) {
        this.autocolor = autocolor;
    }

    public void setAutoloadingtypename(String autoloadingtypename) {
        this.autoloadingtypename = autoloadingtypename;
    }

    public void setAutomodel(String automodel) {
        this.automodel = automodel;
    }

    public void setAutostatenumber(String autostatenumber) {
        this.autostatenumber = autostatenumber;
    }

    public void setAutotypeid(Integer autotypeid) {
        this.autotypeid = autotypeid;
    }

    public void setAutoweight(String autoweight) {
        this.autoweight = autoweight;
    }

    public void setAutoyear(Integer autoyear) {
        this.autoyear = autoyear;
    }

    public void setFavorit(Boolean favorit) {
        this.favorit = favorit;
    }

    /**
     * Stores any Double, including null; no range is checked.
     */
    public void setFee(Double fee) {
        this.fee = fee;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * Stores the flag as given; null is accepted, which makes getIsapproved return null and
     * unboxing it throw.
     */
    public void setIsapproved(Boolean isapproved) {
        this.isapproved = isapproved;
    }

    public void setIsautopark(Boolean isautopark) {
        this.isautopark = isautopark;
    }

    public void setIsdisp(Boolean isdisp) {
        this.isdisp = isdisp;
    }

    public void setMain_pic_full(String main_pic_full) {
        this.main_pic_full = main_pic_full;
    }

    public void setMain_pic_prev(String main_pic_prev) {
        this.main_pic_prev = main_pic_prev;
    }

    public void setMarkup(Integer markup) {
        this.markup = markup;
    }

    public void setMeetingdatetime(String meetingdatetime) {
        this.meetingdatetime = meetingdatetime;
    }

    public void setMeetingdatetime_str(String meetingdatetime_str) {
        this.meetingdatetime_str = meetingdatetime_str;
    }

    public void setMrk_label(String mrk_label) {
        this.mrk_label = mrk_label;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassengers(Integer passengers) {
        this.passengers = passengers;
    }

    public void setPay_card(Boolean pay_card) {
        this.pay_card = pay_card;
    }

    /**
     * Keeps the caller's list by reference, and null replaces the empty default.
     */
    public void setPhones(List<String> phones) {
        this.phones = phones;
    }

    public void setPopup(Popup popup) {
        this.popup = popup;
    }

    /**
     * Stores any Double, including null; no range is checked.
     */
    public void setRating(Double rating) {
        this.rating = rating;
    }

    public void setSeat_text(String seat_text) {
        this.seat_text = seat_text;
    }
}
