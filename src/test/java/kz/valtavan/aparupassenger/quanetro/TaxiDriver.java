package kz.valtavan.aparupassenger.quanetro;

import kz.valtavan.aparupassenger.driver.SignedInDriver;

/**
 * The driver of the ride tests: signed in through the app's own login from the launcher, as
 * SignedInDriver signs in.
 */
public final class TaxiDriver {
    public final String phone;
    public final int accountId;

    private TaxiDriver(String phone, int accountId) {
        this.phone = phone;
        this.accountId = accountId;
    }

    public static TaxiDriver signIn(String phone) {
        return new TaxiDriver(phone, SignedInDriver.signIn(phone).accountId);
    }
}
