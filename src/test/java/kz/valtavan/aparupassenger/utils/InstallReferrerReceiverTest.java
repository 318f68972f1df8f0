/*
 * Sends the store's install-referrer broadcast to the app's own package and runs the main looper
 * so the manifest receiver handles it. It then signs in from the launcher and waits until the
 * server has recorded that exact referrer string for the phone.
 */
package kz.valtavan.aparupassenger.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.oath.OATHActivityTest;
import server.StandInServer;

/**
 * The install referrer: the store's INSTALL_REFERRER broadcast reaches the receiver the
 * manifest registers, and the sign-in that follows sends the referrer to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest {

    @Test
    public void theReferrerOfTheInstallGoesWithTheSignIn() {
        StandInServer server = StandIn.server();
        Application app = ApplicationProvider.getApplicationContext();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=friend&utm_campaign=P1001"));
        // Broadcasts are delivered on the main looper, so idling it makes the receiver run before
        // the sign-in starts; otherwise the sign-in could reach the server before the referrer was
        // kept.
        shadowOf(Looper.getMainLooper()).idle();

        OATHActivityTest.signInFromTheLauncher("7015557601");
        // The server returns null for a phone until that sign-in has arrived, so this waits on the
        // request rather than on a fixed time.
        StandIn.await("the sign-in", () -> server.referrer("+77015557601") != null);
        assertEquals("utm_source=friend&utm_campaign=P1001", server.referrer("+77015557601"));
    }
}
