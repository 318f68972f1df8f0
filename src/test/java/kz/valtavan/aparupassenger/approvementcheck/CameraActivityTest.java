package kz.valtavan.aparupassenger.approvementcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.driver.DriverFeed;
import kz.valtavan.aparupassenger.driver.SignedInDriver;
import kz.valtavan.aparupassenger.settings.SignedInUser;
import kz.valtavan.aparupassenger.utils.ApiHelper;

/**
 * Photo control of the account: the profile's approve button fetches the check, the camera
 * takes the photos it asks for, and the app uploads them; the alert window can put the check off
 * or refuse it. The camera is ShadowPictureCamera (robolectric.properties).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Before
    public void device() {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera", true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // the device plays any sound for two seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    private static AlertDialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    private static String message() {
        Dialog d = shownDialog();
        TextView m = d == null ? null : d.findViewById(android.R.id.message);
        return m == null ? "" : m.getText().toString();
    }

    private static void takePhoto(Activity camera) {
        camera.findViewById(R.id.okCameraButton).performClick();
        camera.findViewById(R.id.button_capture).performClick();
        camera.findViewById(R.id.nextButton).performClick();
    }

    @Test
    public void takesTheRequestedPhotosAndUploadsThem() {
        SignedInDriver driver = DriverFeed.signIn("+77015550901");
        SignedInDriver.office().requestPhotoCheck(driver.phone, "Take two photos: your face, then your licence.", 2);

        Activity profile = SignedInUser.profile(driver.main);
        profile.findViewById(R.id.approveAccountButton).performClick();
        StandIn.await("the check's text", () -> message().equals("Take two photos: your face, then your licence."));
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent open = shadowOf(profile).getNextStartedActivity();
        Activity camera = Robolectric.buildActivity(CameraActivity.class, open).setup().get();
        takePhoto(camera);
        assertTrue("the hint for the second photo", camera.findViewById(R.id.tipLayout).getVisibility() == View.VISIBLE);
        takePhoto(camera); // the second tap on the button is the upload

        StandIn.await("the server's answer", () -> message().startsWith("Thank you!"));
        assertEquals("uploaded", SignedInDriver.office().photoCheckState(driver.phone));
        assertEquals(2, SignedInDriver.office().photosReceived(driver.phone));
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await("the camera closes", camera::isFinishing);
    }

    @Test
    public void theAlertWindowPutsTheCheckOffAndRefusesIt() {
        SignedInDriver driver = DriverFeed.signIn("+77015550902");
        SignedInDriver.office().requestPhotoCheck(driver.phone, "Show us your car, please.", 1);
        Application app = ApplicationProvider.getApplicationContext();

        // a push about the check opens the window
        ApiHelper.checkApprovement(app, ApiHelper.ApprovementMode.Alert);
        Intent[] opened = new Intent[1];
        StandIn.await("the window", () -> (opened[0] = DriverFeed.started(CheckApprovementWindowActivity.class)) != null);
        Activity window = Robolectric.buildActivity(CheckApprovementWindowActivity.class, opened[0]).setup().get();
        assertEquals("Show us your car, please.", ((TextView) window.findViewById(R.id.textTextView)).getText().toString());

        window.findViewById(R.id.closeImageView).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.defer_1_hour, 0);
        StandIn.await("the deferral", window::isFinishing);
        assertEquals("snoozed", SignedInDriver.office().photoCheckState(driver.phone));

        Activity again = Robolectric.buildActivity(CheckApprovementWindowActivity.class).setup().get();
        again.findViewById(R.id.closeImageView).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.discard, 0);
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await("the refusal", again::isFinishing);
        assertEquals("refused", SignedInDriver.office().photoCheckState(driver.phone));
    }
}
