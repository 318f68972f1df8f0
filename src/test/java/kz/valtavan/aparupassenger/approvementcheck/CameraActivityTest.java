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
import kz.valtavan.aparupassenger.services.PushMessageServiceTest;
import kz.valtavan.aparupassenger.settings.SignedInUser;

/**
 * Photo control of the account: the profile's approve button fetches the check, the camera
 * takes the photos it asks for, and the app uploads them; the alert window can put the check off
 * or refuse it. The camera is ShadowPictureCamera (robolectric.properties).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /**
     * Runs before each test. The camera feature and the granted CAMERA permission are set on the
     * shadows of the application and its package manager, so every activity built later in the
     * test sees them.
     */
    @Before
    public void device() {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera", true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // the device plays any sound for two seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /**
     * Returns the latest dialog only when it is an AlertDialog that is still showing. A dismissed
     * dialog, or a dialog of any other kind, gives null, so a caller that chains getButton needs
     * an alert to be on screen.
     */
    private static AlertDialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    /**
     * Gives "" instead of null when no alert is showing or the alert has no message view.
     * Conditions such as equals or startsWith can then be checked again and again before the
     * dialog appears, with no null check.
     */
    private static String message() {
        Dialog d = shownDialog();
        TextView m = d == null ? null : d.findViewById(android.R.id.message);
        return m == null ? "" : m.getText().toString();
    }

    /**
     * Takes one photo per call with three taps in the screen's order: OK on the prompt, the
     * shutter, then next. The shutter's picture comes from ShadowPictureCamera.
     */
    private static void takePhoto(Activity camera) {
        camera.findViewById(R.id.okCameraButton).performClick();
        camera.findViewById(R.id.button_capture).performClick();
        camera.findViewById(R.id.nextButton).performClick();
    }

    /** The server's push about the photo check, delivered to the app's push service; returns the window that it opens. */
    private static Activity pushed(int check) {
        // The JSON id is the office's own check id, and its text and photo count match the
        // requested check. The second test pushes the same id twice.
        PushMessageServiceTest.push("type", "checkApprovement", "value",
                "{\"id\":" + check + ",\"txt\":\"Show us your car, please.\",\"photo_count\":1,\"minute\":30,\"count_snoozes\":2}");
        // Builds the window from the intent that DriverFeed.started recorded for that class, so
        // the window receives whatever that intent carries.
        return Robolectric.buildActivity(CheckApprovementWindowActivity.class, DriverFeed.started(CheckApprovementWindowActivity.class)).setup().get();
    }

    @Test
    public void takesTheRequestedPhotosAndUploadsThem() {
        SignedInDriver driver = DriverFeed.signIn("+77015550901");
        SignedInDriver.office().requestPhotoCheck(driver.phone, "Take two photos: your face, then your licence.", 2);

        Activity profile = SignedInUser.profile(driver.main);
        profile.findViewById(R.id.approveAccountButton).performClick();
        // The dialog's message has to equal the text given to requestPhotoCheck, which shows that
        // the check was fetched from the office and not made up on the device.
        StandIn.await("the check's text", () -> message().equals("Take two photos: your face, then your licence."));
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any work queued by the click run before the started intent
        // is read on the next line.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent open = shadowOf(profile).getNextStartedActivity();
        Activity camera = Robolectric.buildActivity(CameraActivity.class, open).setup().get();
        takePhoto(camera);
        // After the first of the two requested photos, the tip layout is visible for the next one.
        assertTrue("the hint for the second photo", camera.findViewById(R.id.tipLayout).getVisibility() == View.VISIBLE);
        takePhoto(camera); // the second tap on the button is the upload

        StandIn.await("the server's answer", () -> message().startsWith("Thank you!"));
        // Two takePhoto calls give two received photos, which matches the photo count of 2
        // requested above.
        assertEquals("uploaded", SignedInDriver.office().photoCheckState(driver.phone));
        assertEquals(2, SignedInDriver.office().photosReceived(driver.phone));
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await("the camera closes", camera::isFinishing);
    }

    @Test
    public void theAlertWindowPutsTheCheckOffAndRefusesIt() {
        SignedInDriver driver = DriverFeed.signIn("+77015550902");
        // The returned id is what pushed() sends, so the window and the office refer to the same
        // check.
        int check = SignedInDriver.office().requestPhotoCheck(driver.phone, "Show us your car, please.", 1);

        // the server's push about the check opens the window
        Activity window = pushed(check);
        assertEquals("Show us your car, please.", ((TextView) window.findViewById(R.id.textTextView)).getText().toString());

        window.findViewById(R.id.closeImageView).performClick();
        // The popup item is invoked directly by its id, without drawing the menu.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.defer_1_hour, 0);
        StandIn.await("the deferral", window::isFinishing);
        assertEquals("snoozed", SignedInDriver.office().photoCheckState(driver.phone));

        // an hour later the check comes again
        Activity again = pushed(check);
        again.findViewById(R.id.closeImageView).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.discard, 0);
        // Discarding asks for confirmation first, and the check is refused only after the positive
        // button.
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await("the refusal", again::isFinishing);
        assertEquals("refused", SignedInDriver.office().photoCheckState(driver.phone));
    }
}
