package kz.valtavan.aparupassenger.model;

/**
 * A corporate client the passenger may charge the order to. The list also ends with a local
 * "pay myself" entry built from its name only, whose account id stays null.
 */
public class CorpClientModel {
    private Integer cc_accid;
    private String cc_name;

    public CorpClientModel() {
    }

    public CorpClientModel(String ccName) {
        this.cc_name = ccName;
    }

    public Integer getCc_accid() {
        return this.cc_accid;
    }

    public String getCc_name() {
        return this.cc_name;
    }
}
