/*
 * Describes a place together with its texts, flags, payment methods, a rate and a list of
 * PlaceDetailsTariffs, each of which may hold Sub_tariffs. The three nested classes are inner
 * rather than static, so any instance of them can only be created through an enclosing
 * PlaceDetailsModel, as in outer.new Sub_tariffs(). Most state sits in private fields behind
 * getters and setters. addr_path_guess and sg are public fields with no accessors. Boolean
 * wrappers stay null unless set, except the two that the constructor sets to FALSE.
 */
package kz.valtavan.aparupassenger.model;

import java.util.ArrayList;
import java.util.List;

public class PlaceDetailsModel {
    /**
     * Public with no accessor, so callers read and assign it directly. It is null until assigned.
     */
    public List<AddrPathGuess> addr_path_guess;
    private Boolean accurate_place;
    private Boolean allow_arbitrary_address;
    private String button_comment;
    /**
     * Has a getter but no setter, so outside this class it can only be given a value through
     * reflection. Until then getInfo_text returns null.
     */
    private String info_text;
    private List<PaymentMethod> payment_method;
    private String place_text;
    private CalcRateModel rate;
    public Sg sg;
    private Boolean suggest_place;
    private String tariff_text;
    private List<PlaceDetailsTariffs> tariffs;
    private String trf;
    private Boolean with_offers;

    /**
     * Needs an enclosing PlaceDetailsModel instance to be constructed, because it is a non-static
     * inner class.
     */
    public class PlaceDetailsTariffs {
        private Integer autoclassid;
        private Integer autotypeid;
        private Boolean desc_req;
        private String desc_tariff;
        private String desc_title;
        private String icon;
        private Integer id;
        private String img_src;
        private Integer ordertypeid;
        private String route_to;
        /**
         * Public and also reachable through getSub_tariffs and setSub_tariffs. Both paths share
         * the same field, and the list is stored without copying.
         */
        public ArrayList<Sub_tariffs> sub_tariffs;
        private String title;
        /**
         * Primitive, so it defaults to false, while every other field of this class starts null.
         */
        private boolean selected = false;

        public PlaceDetailsTariffs() {
        }

        public Integer getAutoclassid() {
            return this.autoclassid;
        }

        public Integer getAutotypeid() {
            return this.autotypeid;
        }

        public Boolean getDesc_req() {
            return this.desc_req;
        }

        public String getDesc_tariff() {
            return this.desc_tariff;
        }

        public String getDesc_title() {
            return this.desc_title;
        }

        public String getIcon() {
            return this.icon;
        }

        public Integer getId() {
            return this.id;
        }

        public String getImg_src() {
            return this.img_src;
        }

        public Integer getOrdertypeid() {
            return this.ordertypeid;
        }

        public String getRoute_to() {
            return this.route_to;
        }

        /**
         * Boxes the primitive, so this getter never returns null. If setSelected was never called,
         * it returns FALSE.
         */
        public Boolean getSelected() {
            return Boolean.valueOf(this.selected);
        }

        public ArrayList<Sub_tariffs> getSub_tariffs() {
            return this.sub_tariffs;
        }

        public String getTitle() {
            return this.title;
        }

        public void setAutoclassid(Integer autoclassid) {
            this.autoclassid = autoclassid;
        }

        public void setAutotypeid(Integer autotypeid) {
            this.autotypeid = autotypeid;
        }

        public void setDesc_req(Boolean desc_req) {
            this.desc_req = desc_req;
        }

        public void setDesc_tariff(String desc_tariff) {
            this.desc_tariff = desc_tariff;
        }

        public void setDesc_title(String desc_title) {
            this.desc_title = desc_title;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setImg_src(String img_src) {
            this.img_src = img_src;
        }

        public void setOrdertypeid(Integer ordertypeid) {
            this.ordertypeid = ordertypeid;
        }

        public void setRoute_to(String route_to) {
            this.route_to = route_to;
        }

        /**
         * Unboxes its argument, so passing null throws NullPointerException and leaves the
         * previous value in place.
         */
        public void setSelected(Boolean selected) {
            this.selected = selected.booleanValue();
        }

        public void setSub_tariffs(ArrayList<Sub_tariffs> sub_tariffs) {
            this.sub_tariffs = sub_tariffs;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Fields are package-private. with_offer is a primitive that defaults to false, while the
     * Integer and String fields start null.
     */
    public class Sub_tariffs {
        Integer autoclassid;
        Integer id;
        String name;
        Integer ordertypeid;
        boolean with_offer = false;

        public Sub_tariffs() {
        }

        public Integer getAutoclassid() {
            return this.autoclassid;
        }

        public Integer getId() {
            return this.id;
        }

        public String getName() {
            return this.name;
        }

        public Integer getOrdertypeid() {
            return this.ordertypeid;
        }

        public boolean isWith_offer() {
            return this.with_offer;
        }

        public void setAutoclassid(Integer autoclassid) {
            this.autoclassid = autoclassid;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOrdertypeid(Integer ordertypeid) {
            this.ordertypeid = ordertypeid;
        }

        public void setWith_offer(boolean with_offer) {
            this.with_offer = with_offer;
        }
    }

    /**
     * Has only public wrapper fields and no accessors. latitude and longitude start null, and
     * unboxing either one to double before it is assigned throws NullPointerException.
     */
    public class Sg {
        public Double latitude;
        public Double longitude;
        public String new_place_text;
    }

    public PlaceDetailsModel() {
        // Both fields end up holding the same Boolean.FALSE constant. suggest_place and
        // with_offers are not set here, so they stay null.
        Boolean bool = Boolean.FALSE;
        this.accurate_place = bool;
        this.allow_arbitrary_address = bool;
    }

    public Boolean getAccurate_place() {
        return this.accurate_place;
    }

    public Boolean getAllow_arbitrary_address() {
        return this.allow_arbitrary_address;
    }

    public String getButton_comment() {
        return this.button_comment;
    }

    public String getInfo_text() {
        return this.info_text;
    }

    public List<PaymentMethod> getPayment_method() {
        return this.payment_method;
    }

    public String getPlace_text() {
        return this.place_text;
    }

    public CalcRateModel getRate() {
        return this.rate;
    }

    public Boolean getSuggest_place() {
        return this.suggest_place;
    }

    public String getTariff_text() {
        return this.tariff_text;
    }

    /**
     * Returns the stored list or null, without copying. Changes made through the returned list
     * alter this model.
     */
    public List<PlaceDetailsTariffs> getTariffs() {
        return this.tariffs;
    }

    public String getTrf() {
        return this.trf;
    }

    public Boolean getWith_offers() {
        return this.with_offers;
    }

    public void setAccurate_place(Boolean accurate_place) {
        this.accurate_place = accurate_place;
    }

    public void setAllow_arbitrary_address(Boolean allow_arbitrary_address) {
        this.allow_arbitrary_address = allow_arbitrary_address;
    }

    public void setButton_comment(String button_comment) {
        this.button_comment = button_comment;
    }

    public void setPayment_method(List<PaymentMethod> payment_method) {
        this.payment_method = payment_method;
    }

    public void setPlace_text(String place_text) {
        this.place_text = place_text;
    }

    public void setRate(CalcRateModel rate) {
        this.rate = rate;
    }

    public void setSuggest_place(Boolean suggest_place) {
        this.suggest_place = suggest_place;
    }

    public void setTariff_text(String tariff_text) {
        this.tariff_text = tariff_text;
    }

    public void setTariffs(List<PlaceDetailsTariffs> tariffs) {
        this.tariffs = tariffs;
    }

    public void setTrf(String trf) {
        this.trf = trf;
    }

    public void setWith_offers(Boolean with_offers) {
        this.with_offers = with_offers;
    }
}
