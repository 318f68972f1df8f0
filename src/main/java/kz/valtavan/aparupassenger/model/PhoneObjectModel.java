/*
 * Pairs a phone number string with an ismain Boolean; the constructor stores both unchanged, and
 * the public fields can also be reached through getters and setters.
 */
package kz.valtavan.aparupassenger.model;

public class PhoneObjectModel {

    public String phone;
    public Boolean ismain;

    public PhoneObjectModel(String phoneNumber, Boolean ismain) {

        this.phone = phoneNumber;
        this.ismain = ismain;
    }

    public Boolean getIsmain() {
        return ismain;
    }

    public void setIsmain(Boolean ismain) {
        this.ismain = ismain;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
