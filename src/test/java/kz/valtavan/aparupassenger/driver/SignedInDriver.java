package kz.valtavan.aparupassenger.driver;

import android.content.Intent;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import app.common.PreferenceStore;
import kz.valtavan.aparupassenger.StandIn;
import server.BalanceRoutes;

/**
 * A driver of the driver-account tests: signs in through the stand-in's HTTP sign-in as the app
 * does (SendCode, ConfirmCode) and puts the session the server gave into the app's preferences.
 */
public final class SignedInDriver {
    public final String phone;
    public final int accountId;
    public final String sessionCookie;
    public final String formCookie;

    private SignedInDriver(String phone, int accountId, String sessionCookie, String formCookie) {
        this.phone = phone;
        this.accountId = accountId;
        this.sessionCookie = sessionCookie;
        this.formCookie = formCookie;
    }

    /** Signs the phone in at the stand-in (creating its account); the app's preferences are left alone. */
    public static SignedInDriver account(String phone) {
        String[] cookies = StandIn.signIn(phone).split("; ");
        return new SignedInDriver(phone, StandIn.server().accountId(phone), cookies[0], cookies[1]);
    }

    /** Signs in and makes this the app's signed-in driver. */
    public static SignedInDriver signIn(String phone) {
        SignedInDriver d = account(phone);
        PreferenceStore prefs = new PreferenceStore(ApplicationProvider.getApplicationContext());
        prefs.setSessionId(d.sessionCookie);
        prefs.setAtKey(d.formCookie);
        prefs.setAccountId(String.valueOf(d.accountId));
        prefs.setDriver(true);
        StandIn.forgetEarlierSession();
        return d;
    }

    public static BalanceRoutes office() {
        return BalanceRoutes.of(StandIn.server());
    }

    /**
     * The screen a row of the profile opens, as ProfileActivity2.onClick builds its intent. The
     * tap itself is not made: it first reports to YandexMetrica, which the app never activates
     * (ValtavanApplication has no API key), so every report throws.
     */
    public static Intent openFromProfile(int rowId) {
        android.content.Context profile = ApplicationProvider.getApplicationContext();
        if (rowId == kz.valtavan.aparupassenger.R.id.balanceManagementLayout) {
            return new Intent(profile, kz.valtavan.aparupassenger.balance.BalanceFragment.class).putExtra("parent_activity", "ProfileActivity2");
        } else if (rowId == kz.valtavan.aparupassenger.R.id.ordersHistoryLayout) {
            return new Intent(profile, kz.valtavan.aparupassenger.settings.MyAcceptedOrders.class);
        } else if (rowId == kz.valtavan.aparupassenger.R.id.lastMessagesLayout) {
            return new Intent(profile, InterviewListActivity.class);
        }
        throw new IllegalArgumentException("no such profile row");
    }

    /** A page of the stand-in fetched with this driver's cookies. */
    public String get(String path) {
        return StandIn.get(sessionCookie + "; " + formCookie, path);
    }

    /** The texts a view shows, in layout order. */
    public static String texts(View view) {
        return StandIn.shown(view);
    }
}
