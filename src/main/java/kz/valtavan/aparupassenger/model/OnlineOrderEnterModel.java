/*
 * Plain holder of an account id string, Debt and Pin objects, a menu list, a Double named mny, and
 * several strings and flags, read and written through accessors without checks.
 */
package kz.valtavan.aparupassenger.model;

import java.util.List;

public class OnlineOrderEnterModel {
    /**
     * Kept as a String here, whereas FirstEnterModel stores account_id as an Integer, so values
     * moved between the two need converting.
     */
    private String account_id;
    private Debt debt;
    private List<MenuFromServerModel> menu;
    /**
     * Boxed Double, null until set, so unboxing it before setMny runs throws NullPointerException.
     */
    private Double mny;
    private Boolean must_approve;
    private String phone_quest;
    /**
     * Has a getter but no setter, so outside this class it can only be filled by reflection, such
     * as a JSON mapper.
     */
    private Pin pin;
    private String share_app_text;
    private String url_popup;

    public String getAccount_id() {
        return this.account_id;
    }

    public Debt getDebt() {
        return this.debt;
    }

    /**
     * Returns the stored list reference, or null if setMenu was never called.
     */
    public List<MenuFromServerModel> getMenu() {
        return this.menu;
    }

    public Double getMny() {
        return this.mny;
    }

    public Boolean getMust_approve() {
        return this.must_approve;
    }

    public String getPhone_quest() {
        return this.phone_quest;
    }

    public Pin getPin() {
        return this.pin;
    }

    public String getShare_app_text() {
        return this.share_app_text;
    }

    public String getUrl_popup() {
        return this.url_popup;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public void setDebt(Debt debt) {
        this.debt = debt;
    }

    public void setMenu(List<MenuFromServerModel> menu) {
        this.menu = menu;
    }

    public void setMny(Double mny) {
        this.mny = mny;
    }

    public void setMust_approve(Boolean must_approve) {
        this.must_approve = must_approve;
    }

    public void setPhone_quest(String phone_quest) {
        this.phone_quest = phone_quest;
    }

    public void setShare_app_text(String share_app_text) {
        this.share_app_text = share_app_text;
    }

    public void setUrl_popup(String url_popup) {
        this.url_popup = url_popup;
    }
}
