package kz.valtavan.aparupassenger.model;

/**
 * Result of /App/CalcRate: the price with its display format and markup, the tariff text, and
 * the ids of a tariff or sub-tariff the server switched to. Object fields stay null until set.
 */
public class CalcRateModel {
    private Boolean auction;
    private String button_text;
    private Integer change_subtariff_id;
    private Integer change_tariff_id;
    private String detail;
    private String format;
    private String markup_format;
    private Double markup_k;
    private Integer ordertypeid;
    private Integer price;
    private String trf;

    public Boolean getAuction() {
        return this.auction;
    }

    public String getButton_text() {
        return this.button_text;
    }

    public Integer getChange_subtariff_id() {
        return this.change_subtariff_id;
    }

    public Integer getChange_tariff_id() {
        return this.change_tariff_id;
    }

    public String getDetail() {
        return this.detail;
    }

    public String getFormat() {
        return this.format;
    }

    public String getMarkup_format() {
        return this.markup_format;
    }

    public Double getMarkup_k() {
        return this.markup_k;
    }

    public Integer getOrdertypeid() {
        return this.ordertypeid;
    }

    public Integer getPrice() {
        return this.price;
    }

    public String getTrf() {
        return this.trf;
    }
}
