package kz.valtavan.aparupassenger.model;

/**
 * The recipient found by the balance-transfer check: its account id, display name and the
 * commission the transfer costs.
 */
public class BalanceAccountModel {
    private Integer accountid;
    private String accountname;
    private Double commission;

    public Integer getAccountid() {
        return this.accountid;
    }

    public String getAccountname() {
        return this.accountname;
    }

    public Double getCommission() {
        return this.commission;
    }
}
