/*
 * Mutable data holder for an account's money figures: balance, bonus, badge amounts, cashless
 * balances, a free-order count, an undistributed balance and a wallet id. Boxed fields stay null
 * until set, so unboxing them without a check throws NullPointerException.
 */
package kz.valtavan.aparupassenger.model;

public class BalanceModel {
    private Double badges;
    /**
     * Read through getBadgesSale, whose name drops the underscore the field uses.
     */
    private Double badges_sale;
    private Double balance;
    private Double bonus;
    /**
     * Primitive, so it reads false until set, and it is exposed through isBonus_withdrawal rather
     * than a get accessor.
     */
    private boolean bonus_withdrawal;
    /**
     * An Integer, unlike the Double balance fields around it, so it cannot hold fractional values.
     */
    private Integer cashless;
    private Double cashless_balance_qw;
    private Double cashless_corp;
    /**
     * Held as a whole number; null, not zero, means it was never set.
     */
    private Integer freeorders;
    private Double undistributedbalance;
    private String walletId;

    public Double getBadges() {
        return badges;
    }

    public Double getBadgesSale() {
        return badges_sale;
    }

    public Double getBalance() {
        return balance;
    }

    public Double getBonus() {
        return bonus;
    }

    public Integer getCashless() {
        return cashless;
    }

    public Double getCashless_balance_qw() {
        return cashless_balance_qw;
    }

    public Double getCashless_corp() {
        return cashless_corp;
    }

    public Integer getFreeorders() {
        return freeorders;
    }

    public Double getUndistributedbalance() {
        return undistributedbalance;
    }

    public String getWalletId(){
        return walletId;
    }

    public boolean isBonus_withdrawal() {
        return bonus_withdrawal;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public void setBonus(Double bonus) {
        this.bonus = bonus;
    }

    public void setBonus_withdrawal(boolean bonus_withdrawal) {
        this.bonus_withdrawal = bonus_withdrawal;
    }

    public void setCashless(Integer cashless) {
        this.cashless = cashless;
    }

    public void setCashless_balance_qw(Double cashless_balance_qw) {
        this.cashless_balance_qw = cashless_balance_qw;
    }

    public void setCashless_corp(Double cashless_corp) {
        this.cashless_corp = cashless_corp;
    }

    public void setFreeorders(Integer freeorders) {
        this.freeorders = freeorders;
    }

    public void setUndistributedbalance(Double undistributedbalance) {
        this.undistributedbalance = undistributedbalance;
    }

    public void setWalletId(String walletId){
        this.walletId = walletId;
    }
}
