/*
 * Pairs a number string with a Boolean flag. The constructor sets both, and setters can change
 * them. getSms and setSms read and write isSms, which may be null.
 */
package kz.valtavan.aparupassenger.model;

public class LocalOathInfoModel {
    private String number;
    private Boolean isSms;

    public LocalOathInfoModel(String number, Boolean isSms) {
        this.number = number;
        this.isSms = isSms;
    }

    public String getNumber() {
        return this.number;
    }

    public Boolean getSms() {
        return this.isSms;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setSms(Boolean sms) {
        this.isSms = sms;
    }
}
