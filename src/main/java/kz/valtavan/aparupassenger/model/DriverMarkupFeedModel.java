/*
 * Pairs an order id with a markup amount. The constructor sets both, and setters can replace them
 * later. Both are boxed types, so either may be null.
 */
package kz.valtavan.aparupassenger.model;

public class DriverMarkupFeedModel
{
    private Integer orderId;
    private Double markup;

    public DriverMarkupFeedModel(Integer orderId, Double markup) {
        this.orderId = orderId;
        this.markup = markup;
    }

    public Double getMarkup() {
        return markup;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public void setMarkup(Double markup) {
        this.markup = markup;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }
}
