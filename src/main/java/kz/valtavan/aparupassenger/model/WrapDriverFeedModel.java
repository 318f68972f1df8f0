/*
 * Holds an order id, fee and time as boxed Integers, with plain accessors.
 */
package kz.valtavan.aparupassenger.model;

public class WrapDriverFeedModel {
    private Integer orderid, fee, time;

    /**
     * One chained assignment sets both fee and orderid to 0, and time starts at 5, so no field
     * starts null.
     */
    public WrapDriverFeedModel() {
        this.time = 5;
        this.fee = this.orderid = 0;
    }

    /**
     * Stores the arguments as given, so null values pass straight through.
     */
    public WrapDriverFeedModel(Integer orderid, Integer fee, Integer time) {
        this.orderid = orderid;
        this.fee = fee;
        this.time = time;
    }

    public Integer getFee() {
        return fee;
    }

    public Integer getOrderId() {
        return orderid;
    }

    public Integer getTime() {
        return time;
    }

    public void setFee(Integer fee) {
        this.fee = fee;
    }

    public void setOrderId(Integer orderid) {
        this.orderid = orderid;
    }

    public void setTime(Integer time) {
        this.time = time;
    }
}
