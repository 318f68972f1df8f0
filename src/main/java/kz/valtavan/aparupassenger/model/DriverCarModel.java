/*
 * Holds one vehicle's details as mutable fields with plain getters and setters, and builds display
 * labels from them. The two label methods share one rule. A record with a brand shows brand, model
 * and a bracketed suffix. A record without a brand falls back to a localized type label, picked
 * from CAR_TYPES by autotypeid. That lookup table is filled from string resources each time an
 * instance is constructed, so it is ready before either label method can run.
 */
package kz.valtavan.aparupassenger.model;

import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

public class DriverCarModel
{
    public String autobrand;
    public Integer autoclassid;
    /**
     * Private, like main_pic_full, so outside code reaches it only through getAutoclassname and
     * setAutoclassname, while most other fields are also public.
     */
    private String autoclassname;
    public Integer autoid;
    public String automodel;
    public Integer autotypeid;
    public Integer bodytypeid;
    public Double capacity;
    public Double capacity1;
    public String color;
    public Boolean isactive;
    public Integer loadingtypeid;
    /**
     * Typed as Object, like the elements of pics_checked, so callers must check or cast whatever
     * value was stored.
     */
    public Object main_pic_checked;
    private String main_pic_full;
    public String main_pic_prev;
    public Boolean offroadvehicle;
    public List<Object> pics_checked;
    public List<String> pics_full;
    public List<String> pics_prev;
    public String statenumber;
    public String title;
    public Double weight;
    public String year;

    /**
     * Ten labels in resource order, car_type_1 to car_type_10, so position i holds the label for
     * autotypeid i+1. The instance initializer reads them through
     * ValtavanApplication.getContext(), which means each construction reads the resources again
     * and needs that context to be available.
     */
    private String[] CAR_TYPES = {ValtavanApplication.getContext().getString(R.string.car_type_1),
            ValtavanApplication.getContext().getString(R.string.car_type_2),
            ValtavanApplication.getContext().getString(R.string.car_type_3),
            ValtavanApplication.getContext().getString(R.string.car_type_4),
            ValtavanApplication.getContext().getString(R.string.car_type_5),
            ValtavanApplication.getContext().getString(R.string.car_type_6),
            ValtavanApplication.getContext().getString(R.string.car_type_7),
            ValtavanApplication.getContext().getString(R.string.car_type_8),
            ValtavanApplication.getContext().getString(R.string.car_type_9),
            ValtavanApplication.getContext().getString(R.string.car_type_10)};

    /**
     * With autobrand set, this joins brand, model and statenumber, so "Kia", "Rio" and "123ABC"
     * give "Kia Rio (123ABC)", and a null model or number prints as "null". Without a brand,
     * autotypeid 3 picks CAR_TYPES[2] and a null id picks CAR_TYPES[0]. The id must then lie in 1
     * to 10, because 0 or 11 indexes outside the array.
     */
    public String toString()
    {
        return (autobrand== null)?
                (autotypeid==null)?CAR_TYPES[0]:CAR_TYPES[autotypeid-1]
                :autobrand+" "+automodel+" ("+statenumber+")";
    }

    /**
     * Applies the same brand check and type fallback as toString. Only the bracketed part differs,
     * showing year in place of statenumber, so "Kia", "Rio" and year y give "Kia Rio (y)".
     */
    public String toStringWithYear() {
        return (autobrand == null) ?
                (autotypeid == null) ? CAR_TYPES[0] : CAR_TYPES[autotypeid - 1]
                : autobrand + " " + automodel + " (" + year + ")";
    }

    public String getAutobrand() {
        return autobrand;
    }

    public Integer getAutoclassid() {
        return autoclassid;
    }

    public String getAutoclassname() {
        return autoclassname;
    }

    public Integer getAutoid() {
        return autoid;
    }

    public String getAutomodel() {
        return automodel;
    }

    public Integer getAutotypeid() {
        return autotypeid;
    }

    public Integer getBodytypeid() {
        return bodytypeid;
    }

    public Double getCapacity() {
        return capacity;
    }

    public Double getCapacity1() {
        return capacity1;
    }

    public String getColor() {
        return color;
    }

    public Boolean getIsactive() {
        return isactive;
    }

    public Integer getLoadingtypeid() {
        return loadingtypeid;
    }

    public Object getMain_pic_checked() {
        return main_pic_checked;
    }

    public String getMain_pic_full() {
        return main_pic_full;
    }

    public String getMain_pic_prev() {
        return main_pic_prev;
    }

    public Boolean getOffroadvehicle() {
        return offroadvehicle;
    }

    public List<Object> getPics_checked() {
        return pics_checked;
    }

    public List<String> getPics_full() {
        return pics_full;
    }

    public List<String> getPics_prev() {
        return pics_prev;
    }

    public String getStatenumber() {
        return statenumber;
    }

    public String getTitle() {
        return title;
    }

    public Double getWeight() {
        return weight;
    }

    public String getYear() {
        return year;
    }

    public void setAutobrand(String autobrand) {
        this.autobrand = autobrand;
    }

    public void setAutoclassid(Integer autoclassid) {
        this.autoclassid = autoclassid;
    }

    public void setAutoclassname(String autoclassname) {
        this.autoclassname = autoclassname;
    }

    public void setAutoid(Integer autoid) {
        this.autoid = autoid;
    }

    public void setAutomodel(String automodel) {
        this.automodel = automodel;
    }

    public void setAutotypeid(Integer autotypeid) {
        this.autotypeid = autotypeid;
    }

    public void setBodytypeid(Integer bodytypeid) {
        this.bodytypeid = bodytypeid;
    }

    public void setCapacity(Double capacity) {
        this.capacity = capacity;
    }

    public void setCapacity1(Double capacity1) {
        this.capacity1 = capacity1;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setIsactive(Boolean isactive) {
        this.isactive = isactive;
    }

    public void setLoadingtypeid(Integer loadingtypeid) {
        this.loadingtypeid = loadingtypeid;
    }

    public void setMain_pic_checked(Object main_pic_checked) {
        this.main_pic_checked = main_pic_checked;
    }

    public void setMain_pic_full(String main_pic_full) {
        this.main_pic_full = main_pic_full;
    }

    public void setMain_pic_prev(String main_pic_prev) {
        this.main_pic_prev = main_pic_prev;
    }

    public void setOffroadvehicle(Boolean offroadvehicle) {
        this.offroadvehicle = offroadvehicle;
    }

    /**
     * Stores the caller's list reference, as the other list setters do, so later changes to that
     * list show through the getter.
     */
    public void setPics_checked(List<Object> pics_checked) {
        this.pics_checked = pics_checked;
    }

    public void setPics_full(List<String> pics_full) {
        this.pics_full = pics_full;
    }

    public void setPics_prev(List<String> pics_prev) {
        this.pics_prev = pics_prev;
    }

    public void setStatenumber(String statenumber) {
        this.statenumber = statenumber;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
