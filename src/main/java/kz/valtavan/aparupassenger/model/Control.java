package kz.valtavan.aparupassenger.model;

/**
 * A server-defined control of the order panel. type is "Button", "Label" or "AmountTitle"; action
 * is the key of the click handler a button gets.
 */
public class Control {
    private String action;
    private String text;
    private String type;

    public String getAction() {
        return this.action;
    }

    public String getText() {
        return this.text;
    }

    public String getType() {
        return this.type;
    }
}
