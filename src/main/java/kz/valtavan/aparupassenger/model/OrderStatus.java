/*
 * Carries an order id, a status id and an aucs int array under the JSON keys named by
 * @SerializedName; the ints start at 0 and aucs at null, and getAucs returns the array itself.
 */
package kz.valtavan.aparupassenger.model;

import com.google.gson.annotations.SerializedName;

public class OrderStatus {

    @SerializedName("orderID")
    int orderID = 0;

    @SerializedName("statusID")
    int statusID = 0;

    @SerializedName("aucs")
    int[] aucs = null;

    public int[] getAucs() {
        return aucs;
    }

    public int getOrderID() {
        return orderID;
    }

    public int getStatusID() {
        return statusID;
    }

    public void setAucs(int[] aucs) {
        this.aucs = aucs;
    }

    public void setOrderID(int orderID) {
        this.orderID = orderID;
    }

    public void setStatusID(int statusID) {
        this.statusID = statusID;
    }
}
