/*
 * Holds a response's code, text and value strings, an account id, a Debt, fee and sum amounts,
 * geodata, payment data, a tariffs string and a time. Every field except debt has a setter. debt
 * can be read, but outside this class it can only be set through reflection. code, geodata,
 * payment_data, text and value are public as well as having accessors.
 */
package kz.valtavan.aparupassenger.model;

import java.util.List;

public class ResponseModel {
    private String account_id;
    public String code;
    private Debt debt;
    private Double fee;
    public List<AutoAcceptAreals> geodata;
    public PaymentData payment_data;
    private Double sum_amount;
    /**
     * A single String, not a list, unlike the tariff lists in other models.
     */
    private String tariffs;
    public String text;
    /**
     * A primitive int that defaults to 0, while fee and sum_amount are wrappers that start null.
     */
    private int time;
    public String value;

    public String getAccount_id() {
        return this.account_id;
    }

    public String getCode() {
        return this.code;
    }

    public Debt getDebt() {
        return this.debt;
    }

    public Double getFee() {
        return this.fee;
    }

    public List<AutoAcceptAreals> getGeodata() {
        return this.geodata;
    }

    public PaymentData getPayment_data() {
        return this.payment_data;
    }

    public Double getSum_amount() {
        return this.sum_amount;
    }

    public String getTariffs() {
        return this.tariffs;
    }

    public String getText() {
        return this.text;
    }

    public int getTime() {
        return this.time;
    }

    public String getValue() {
        return this.value;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setFee(Double fee) {
        this.fee = fee;
    }

    public void setGeodata(List<AutoAcceptAreals> geodata) {
        this.geodata = geodata;
    }

    public void setPayment_data(PaymentData payment_data) {
        this.payment_data = payment_data;
    }

    public void setSum_amount(Double sum_amount) {
        this.sum_amount = sum_amount;
    }

    public void setTariffs(String tariffs) {
        this.tariffs = tariffs;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
