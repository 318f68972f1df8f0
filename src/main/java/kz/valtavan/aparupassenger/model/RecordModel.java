/*
 * Holds one record's amount, comment, coordinate list, labels, flags and a Taksometr value, plus
 * its id, key and name. Every field has a getter and a setter, and length_life, RecordID,
 * RecordKey and RecordName are also public. Only getUrg_visible alters what it returns.
 */
package kz.valtavan.aparupassenger.model;

import java.util.List;

public class RecordModel {
    /**
     * A primitive double, so it defaults to 0.0, and an unset amount looks the same as an amount
     * of zero.
     */
    private double AmountPayOrder;
    private String comment;
    private List<PointsFeedModel> coordinates;
    public Integer length_life;
    private String mrk_label;
    private String urg_quest;
    private Boolean urg_visible;
    private Boolean with_message;
    private Taksometr RatesOrder2;
    /**
     * These public fields also have accessors, and a write through either path changes the same
     * field.
     */
    public Integer RecordID;
    public String RecordKey;
    public String RecordName;
    private String QuanetroDecoding;

    public double getAmountPayOrder() {
        return this.AmountPayOrder;
    }

    public String getComment() {
        return this.comment;
    }

    public List<PointsFeedModel> getCoordinates() {
        return this.coordinates;
    }

    public Integer getLength_life() {
        return this.length_life;
    }

    public String getMrk_label() {
        return this.mrk_label;
    }

    public Taksometr getRatesOrder2() {
        return this.RatesOrder2;
    }

    public Integer getRecordID() {
        return this.RecordID;
    }

    public String getRecordKey() {
        return this.RecordKey;
    }

    public String getRecordName() {
        return this.RecordName;
    }

    public String getQuanetroDecoding() {
        return this.QuanetroDecoding;
    }

    public String getUrg_quest() {
        return this.urg_quest;
    }

    /**
     * Replaces null with FALSE, so callers can unbox the result safely. For example, on a record
     * whose urg_visible was never set, this returns FALSE, while an explicit TRUE passes through
     * unchanged.
     */
    public Boolean getUrg_visible() {
        Boolean urgVisible = this.urg_visible;
        return urgVisible == null ? Boolean.FALSE : urgVisible;
    }

    /**
     * Has no null default, unlike getUrg_visible. It returns null until set, and unboxing that
     * result in a condition throws NullPointerException.
     */
    public Boolean getWith_message() {
        return this.with_message;
    }

    public void setAmountPayOrder(double amountPayOrder) {
        this.AmountPayOrder = amountPayOrder;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCoordinates(List<PointsFeedModel> coordinates) {
        this.coordinates = coordinates;
    }

    public void setLength_life(Integer length_life) {
        this.length_life = length_life;
    }

    public void setMrk_label(String mrk_label) {
        this.mrk_label = mrk_label;
    }

    /**
     * Stores the Taksometr reference as given, and null is accepted.
     */
    public void setRatesOrder2(Taksometr taksometr) {
        this.RatesOrder2 = taksometr;
    }

    public void setRecordID(Integer recordID) {
        this.RecordID = recordID;
    }

    public void setRecordKey(String recordKey) {
        this.RecordKey = recordKey;
    }

    public void setRecordName(String recordName) {
        this.RecordName = recordName;
    }

    public void setQuanetroDecoding(String quanetroDecoding) {
        this.QuanetroDecoding = quanetroDecoding;
    }

    public void setUrg_quest(String urg_quest) {
        this.urg_quest = urg_quest;
    }

    public void setUrg_visible(Boolean urg_visible) {
        this.urg_visible = urg_visible;
    }

    public void setWith_message(Boolean with_message) {
        this.with_message = with_message;
    }
}
