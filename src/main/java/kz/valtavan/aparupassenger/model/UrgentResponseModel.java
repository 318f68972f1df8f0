package kz.valtavan.aparupassenger.model;

/**
 * Answer to an urgency raise: the usual code and text, plus the new marker label and urgency
 * question of the order.
 */
public class UrgentResponseModel extends ResponseModel {
    private String mrk_label;
    private String urg_quest;

    public String getMrk_label() {
        return this.mrk_label;
    }

    public String getUrg_quest() {
        return this.urg_quest;
    }
}
