package kz.valtavan.aparupassenger.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.common.ServerUrls;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.driver.SignedInDriver;

/**
 * The balance hub from the profile, and the screens it opens: the day's report and
 * the income page.
 */
@RunWith(RobolectricTestRunner.class)
public class BalanceFragmentTest {

    /**
     * Loads the activity class named by the intent's component and runs it through setup; a class
     * that does not exist fails the test with ClassNotFoundException.
     */
    static Activity start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Returns only after the balance view is visible, so callers read a balance that has already
     * arrived.
     */
    static Activity hub(SignedInDriver driver) {
        Activity hub = driver.openFromProfile(R.id.balanceManagementLayout, BalanceFragment.class);
        TextView balance = hub.findViewById(R.id.balanceTextView);
        StandIn.await("the balance", () -> balance.getVisibility() == View.VISIBLE);
        return hub;
    }

    @Test
    public void hubShowsTheBalancesAndOpensTheReportAndTheIncome() throws Exception {
        SignedInDriver driver = SignedInDriver.signIn("+77015550101");
        SignedInDriver.office().credit(driver.phone, 5000, "Top-up by card");
        SignedInDriver.office().creditNonCash(driver.phone, 1200);
        SignedInDriver.office().finishOrder(driver.phone, "+77015550102", "Aigerim", "Abay 10", "Dostyk 5",
                1500, 150, Arrays.asList(new double[]{43.24, 76.90}, new double[]{43.23, 76.95}));

        Activity hub = hub(driver);
        // 5000 paid in, 150 commission for the order
        assertEquals(hub.getString(R.string.unit, "4850.0"), ((TextView) hub.findViewById(R.id.balanceTextView)).getText().toString());
        assertTrue(hub.findViewById(R.id.undistributedLayout).isShown());
        // The 1200 from creditNonCash appears only as the undistributed amount and is not part of
        // the 4850 main balance.
        assertEquals(hub.getString(R.string.tg, "1200.0"), ((TextView) hub.findViewById(R.id.undistributedPayTextView)).getText().toString());
        RecyclerView rows = hub.findViewById(R.id.paymentsOptions);
        // A RecyclerView makes row views only after measure and layout, so it is given a fixed
        // 1000x3000 box before its texts are collected.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        String shown = SignedInDriver.texts(rows);
        assertTrue(shown, shown.contains(hub.getString(R.string.orders_balance)));
        assertTrue(shown, shown.contains(hub.getString(R.string.cashless)));

        // the day's report lists today's movements with the balance after each
        hub.findViewById(R.id.balanceReport).performClick();
        Activity report = start(shadowOf(hub).getNextStartedActivity());
        assertEquals(ReportBalanceActivity.class, report.getClass());
        ListView list = report.findViewById(R.id.reportListView);
        // Two entries: the card top-up and the order commission. The non-cash credit is not among
        // them.
        StandIn.await("the report", () -> list.getAdapter().getCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        String lines = SignedInDriver.texts(list);
        assertTrue(lines, lines.contains("Top-up by card"));
        assertTrue(lines, lines.contains("Commission for order"));
        // The expected balance-after text is formatted with a ru-RU NumberFormat, the same way the
        // report formats it, instead of being written out by hand.
        assertTrue(lines, lines.contains(report.getString(R.string.report_balance_after, java.text.NumberFormat.getInstance(new java.util.Locale("ru", "RU")).format(4850.0))));

        // the income page is the server's, loaded with the driver's session cookies
        hub.findViewById(R.id.incomeButton).performClick();
        Activity income = start(shadowOf(hub).getNextStartedActivity());
        WebView web = income.findViewById(R.id.webView);
        String url = new ServerUrls().getDriverActivityHistoryUrl();
        StandIn.await("the income page", () -> url.equals(shadowOf(web).getLastLoadedUrl()));
        String cookies = CookieManager.getInstance().getCookie(url);
        // The WebView's cookie store for the page URL has to contain the driver's session cookie,
        // which is how the page knows whose income to show.
        assertTrue(cookies, cookies.contains(driver.sessionCookie));
        String page = driver.get(url);
        // The row reads price 1500, commission 150 and net 1350 (1500 − 150).
        assertTrue(page, page.contains("<td>1500</td><td>150</td><td>1350</td>"));
    }
}
