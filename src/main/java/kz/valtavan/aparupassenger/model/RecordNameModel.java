/*
 * Groups an auction id, text fields, the curTime and timeofsubmit values, fee and markup numbers,
 * an approval flag, two picture lists and a rating. Every field is a wrapper or list type, so each
 * starts null and stays null until its setter runs. Callers that unbox a value, for example rating
 * to double, must check for null first. rating is also public, so it can be written without
 * setRating.
 */
package kz.valtavan.aparupassenger.model;

import java.util.List;

public class RecordNameModel {
    private Integer auctionid;
    private String auto;
    /**
     * curTime is a Long, while timeofsubmit is an Integer, so only curTime can hold values beyond
     * the int range.
     */
    private Long curTime;
    private Double fee;
    private String format;
    private Boolean isapproved;
    private String label;
    /**
     * A Double here, whereas RecordModel declares its length_life as Integer, so the two values
     * are not interchangeable without conversion.
     */
    private Double length_life;
    private Double markup_k;
    /**
     * Both picture lists are stored as given, without copying, and may be null.
     */
    private List<String> pics_full;
    private List<String> pics_prev;
    public Double rating;
    private Integer timeofsubmit;

    public Integer getAuctionid() {
        return this.auctionid;
    }

    public String getAuto() {
        return this.auto;
    }

    public Long getCurTime() {
        return this.curTime;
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

    public String getLabel() {
        return this.label;
    }

    public Double getLength_life() {
        return this.length_life;
    }

    public Double getMarkup_k() {
        return this.markup_k;
    }

    public List<String> getPics_full() {
        return this.pics_full;
    }

    public List<String> getPics_prev() {
        return this.pics_prev;
    }

    public Double getRating() {
        return this.rating;
    }

    public Integer getTimeofsubmit() {
        return this.timeofsubmit;
    }

    public void setAuctionid(Integer auctionid) {
        this.auctionid = auctionid;
    }

    public void setAuto(String auto) {
        this.auto = auto;
    }

    public void setCurTime(Long curTime) {
        this.curTime = curTime;
    }

    public void setFee(Double fee) {
        this.fee = fee;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setIsapproved(Boolean isapproved) {
        this.isapproved = isapproved;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLength_life(Double length_life) {
        this.length_life = length_life;
    }

    public void setMarkup_k(Double markup_k) {
        this.markup_k = markup_k;
    }

    public void setPics_full(List<String> pics_full) {
        this.pics_full = pics_full;
    }

    public void setPics_prev(List<String> pics_prev) {
        this.pics_prev = pics_prev;
    }

    public void setRating(Double rating) {
        this.rating = rating;
    }

    public void setTimeofsubmit(Integer timeofsubmit) {
        this.timeofsubmit = timeofsubmit;
    }
}
