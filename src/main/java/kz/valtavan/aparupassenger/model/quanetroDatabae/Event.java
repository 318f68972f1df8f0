/*
 * Public-field record of a name and an action at a time, plus a positionKey.
 */
package kz.valtavan.aparupassenger.model.quanetroDatabae;

public class Event {
    public long time;
    public String name;
    public String action;
    public long positionKey;
}
