package app.data;

/**
 * The kinds of event sent over QuanetroEventViewModel between the order screen and its pages.
 * getValue() is the text carried in the event.
 */
public enum EventAction {
    CHANGE_VIEWPAGER_ITEM("change_viewpager_item"),
    ENDPOINTS_ALERT_DIALOG("endpoints_alert_dialog"),
    FINISHED_BY_TIME_OFFER_ORDER("finished_by_time_offer_order"),
    FINISH_QUANETRO_FRAGMENT("finish_quanetro_fragment"),
    NEW_DISTANCE("new_distance"),
    ON_CLICK_ACCEPT_OFFER_ORDER("on_click_accept_offer_order"),
    ON_CLICK_REJECT_BUTTON("on_click_reject_button"),
    UPDATE_ACCEPTED_ORDERS("update_accepted_orders");

    private final String value;

    EventAction(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
