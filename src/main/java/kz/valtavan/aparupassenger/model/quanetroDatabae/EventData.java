/*
 * Storable copy of an Event tagged with an order id; the no-arg constructor leaves empty strings
 * and zeros.
 */
package kz.valtavan.aparupassenger.model.quanetroDatabae;

public class EventData {
    public int id;
    public long time = 0;
    public String name = "";
    public String action = "";
    public long positionKey = 0;
    public int orderId = 0;

    public EventData() {
    }

    /**
     * Copies the four Event fields and leaves id at 0; a null ev throws NullPointerException.
     */
    public EventData(Event ev, int orderId) {
        this.time = ev.time;
        this.name = ev.name;
        this.action = ev.action;
        this.positionKey = ev.positionKey;
        this.orderId = orderId;
    }
}
