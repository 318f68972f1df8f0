package kz.valtavan.aparupassenger.model;

/**
 * The promo-code share texts: text_view is shown (HTML) on the promo screen, text_send is what the
 * share intent sends.
 */
public class PromoOpenModel {
    private String text_send;
    private String text_view;

    public String getText_send() {
        return this.text_send;
    }

    public String getText_view() {
        return this.text_view;
    }
}
