package kz.valtavan.aparupassenger.model;

/**
 * Answer of ApiService.getAuction for an auction order: the current fee and a text that explains
 * it. Both are null until set.
 */
public class AuctionResponseModel {
    private Integer fee;
    private String details;

    public Integer getFee() {
        return fee;
    }

    public String getDetails() {
        return details;
    }

    public void setFee(Integer fee) {
        this.fee = fee;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
