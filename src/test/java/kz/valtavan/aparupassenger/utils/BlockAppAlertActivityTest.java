/*
 * Checks that opening an order screen while an auto-clicker app is installed sends the driver to
 * the block alert. The alert must name that app, ignore back, and close only through its exit
 * button, which returns a result. DriverFeed supplies the signed-in driver and the order, and a
 * Robolectric package-manager shadow makes the app look installed. The intent the order screen
 * started is then used to build the alert itself.
 */
package kz.valtavan.aparupassenger.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.driver.DriverFeed;
import kz.valtavan.aparupassenger.driver.DriverInfoOrderFirstActivity;
import kz.valtavan.aparupassenger.driver.SignedInDriver;

/** An auto-clicker on the phone blocks the order screen with an alert that only exits. */
@RunWith(RobolectricTestRunner.class)
public class BlockAppAlertActivityTest {

    @Test
    public void anAutoClickerOpensTheBlockAlertThatOnlyExits() {
        SignedInDriver driver = DriverFeed.signIn("+77015550141");
        int orderId = DriverFeed.passengerOrder("+77015550241",
                "Gogol street 40", 43.2590, 76.9450, "Arbat", 43.2580, 76.9440, 700, false);
        // AutoJs (org.autojs.autoxjs.v6) is installed
        Intent autoJs = new Intent().setPackage("org.autojs.autoxjs.v6");
        // The resolve info is registered against an intent that names only the package, so the
        // shadow package manager reports an activity for that package and the app counts as
        // installed.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.autojs.autoxjs.v6";
        info.activityInfo.name = "org.autojs.autoxjs.ui.main.MainActivity";
        shadowOf(ApplicationProvider.getApplicationContext().getPackageManager()).addResolveInfoForIntent(autoJs, info);

        // setup() takes the order screen through create, start and resume, so any check it makes
        // in those steps has already run when DriverFeed.started looks for the alert's intent.
        Activity order = Robolectric.buildActivity(DriverInfoOrderFirstActivity.class, DriverFeed.orderIntent(driver, orderId)).setup().get();
        Intent block = DriverFeed.started(BlockAppAlertActivity.class);
        assertNotNull("the order screen opens the block alert", block);

        Activity alert = Robolectric.buildActivity(BlockAppAlertActivity.class, block).setup().get();
        String shown = DriverFeed.shownTexts(alert.getWindow().getDecorView());
        // The expected text is the string resource with its appName placeholder replaced by the
        // app's display name; passing the whole shown text as the message makes a failure print
        // what actually appeared.
        assertTrue(shown, shown.contains(order.getString(R.string.probably_found_click_app_text).replace("appName", "AutoJs")));
        alert.onBackPressed();
        assertFalse("back does not leave the alert", alert.isFinishing());

        alert.findViewById(R.id.exit_btn).performClick();
        assertTrue(alert.isFinishing());
        // Exit finishes with RESULT_OK and an extra under my_result_key, which is what a caller
        // that started the alert for a result would read.
        assertEquals(Activity.RESULT_OK, shadowOf(alert).getResultCode());
        assertEquals("value", shadowOf(alert).getResultIntent().getStringExtra("my_result_key"));
    }
}
