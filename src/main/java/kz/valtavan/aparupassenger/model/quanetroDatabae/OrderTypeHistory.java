/*
 * One order-type entry: a time kept as a string and the integer type.
 */
package kz.valtavan.aparupassenger.model.quanetroDatabae;

public class OrderTypeHistory {
    public String time;
    public int orderType;

    public OrderTypeHistory(String time, int orderType) {
        this.time = time;
        this.orderType = orderType;
    }
}
