package app.data;

/**
 * Holds the next-order offer shown during a ride. SydaZoViewModel stores the parsed offer here.
 */
public class SydaZoData {
    private QuanetroData.OfferFeedOrder offerFeedOrder;

    public QuanetroData.OfferFeedOrder getOfferFeedOrder() {
        return offerFeedOrder;
    }

    public void setOfferFeedOrder(QuanetroData.OfferFeedOrder offerFeedOrder) {
        this.offerFeedOrder = offerFeedOrder;
    }
}
