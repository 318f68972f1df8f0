/*
 * Holds the fields of an intercity price update and returns some of them through getters, with no
 * validation; updTime is the only field that has a setter.
 */
package kz.valtavan.aparupassenger.model;

public class IntercityPriceUpdate {
    String desc;
    boolean succ;
    boolean upd;
    int delay;
    String updTime;
    int currentCommission;
    String mode;

    public int getCurrentCommission() {
        return currentCommission;
    }

    public String getMode() {
        return mode;
    }

    public boolean getSucc() {
        return succ;
    }

    public boolean getUpd() {
        return upd;
    }

    public String getUpdTime() {
        return updTime;
    }

    /**
     * Overwrites the stored value with whatever is passed, null included.
     */
    public void setUpdTime(String updTime) {
        this.updTime = updTime;
    }
}
