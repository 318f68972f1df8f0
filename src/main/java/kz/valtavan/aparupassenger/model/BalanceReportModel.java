package kz.valtavan.aparupassenger.model;

/**
 * One row of the day's funds-flow report: when it happened, what it was, the amount (negative for
 * a charge) and the balance after it.
 */
public class BalanceReportModel {
    private String time;
    private String descr;
    private Double sum;
    private Double balance;

    public String getTime() {
        return this.time;
    }

    public String getDescr() {
        return this.descr;
    }

    public Double getSum() {
        return this.sum;
    }

    public Double getBalance() {
        return this.balance;
    }
}
