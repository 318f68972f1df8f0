/*
 * Follows a car inspection request from the push to the camera. A checkAuto push with id 77 is
 * delivered, and the test polls until DriverFeed reports a started CheckAutoWindowActivity. That
 * window is built, and the test checks that it shows the pushed text, that the office hears the
 * check was viewed, and that the stored check string gains "viewed":true and a timeOfOver key.
 * Camera feature, permission and media length are set inside the test before the window is built,
 * because the turn_on button has to lead on to CameraActivity.
 */
package kz.valtavan.aparupassenger.autocheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.common.PreferenceStore;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.approvementcheck.CameraActivity;
import kz.valtavan.aparupassenger.driver.DriverFeed;
import kz.valtavan.aparupassenger.driver.SignedInDriver;
import kz.valtavan.aparupassenger.services.PushMessageServiceTest;

/**
 * The car inspection request: the push stores the check and the main screen opens its window,
 * which shows it, tells the server it was seen, and goes on to the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckAutoWindowActivityTest {

    @Test
    public void showsTheRequestMarksItSeenAndOpensTheCamera() {
        SignedInDriver driver = SignedInDriver.signIn("+77015551001");
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera", true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));

        PushMessageServiceTest.push("type", "checkAuto", "value",
                "{\"id\":77,\"txt\":\"Inspection: photograph your car from four sides within 30 minutes.\",\"minute\":30,\"viewed\":false}");
        // A one-element array lets the lambda store the intent it found, since a lambda may
        // capture only effectively final locals; the last value written is the one used to build
        // the window.
        Intent[] opened = new Intent[1];
        StandIn.await("the main screen opens the check window", () -> (opened[0] = DriverFeed.started(CheckAutoWindowActivity.class)) != null);

        Activity window = Robolectric.buildActivity(CheckAutoWindowActivity.class, opened[0]).setup().get();
        assertEquals("Inspection: photograph your car from four sides within 30 minutes.",
                ((TextView) window.findViewById(R.id.textTextView)).getText().toString());
        // Polls the office for id 77, the id carried in the push, rather than trusting the
        // window's own state.
        StandIn.await("the server hears it was seen", () -> SignedInDriver.office().autoCheckViewed(driver.phone, 77));
        // The stored check is read back as a raw string and matched by substring, so the test does
        // not depend on key order or spacing in the JSON.
        StandIn.await("the stored check is marked", () -> new PreferenceStore(app).getCheckAuto().contains("\"viewed\":true"));
        assertTrue(new PreferenceStore(app).getCheckAuto().contains("timeOfOver"));

        window.findViewById(R.id.turn_on).performClick();
        // getNextStartedActivity removes the intent it returns, so the camera intent is read only
        // once.
        Intent camera = shadowOf(window).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
    }
}
