package kz.valtavan.aparupassenger.model;

import x7.c_2;

public class OrderStatus {

    @c_2("orderID")
    int orderID = 0;

    @c_2("statusID")
    int statusID = 0;

    /**
     * Stays null until set. getAucs returns the stored array itself, so callers must check for
     * null, and writes to the array change this object.
     */
    @c_2("aucs")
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
