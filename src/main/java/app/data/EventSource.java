package app.data;

/**
 * Who sent an event over QuanetroEventViewModel. getValue() is the text carried in the event.
 */
public enum EventSource {
    SOURCE_DRIVER_INFO_ORDER_SECOND("source_driver_info_order_second"),
    SOURCE_OFFER_ORDER_FRAGMENT("source_offer_order_fragment"),
    SOURCE_QUANETRO_FRAGMENT("source_quanetro_fragment");

    private final String value;

    EventSource(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
