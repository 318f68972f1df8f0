/*
 * Drives the support form end to end under Robolectric. A signed-in passenger reaches
 * SendTechSupportMessageActivity from the drawer through the support hub and the chat. The
 * passenger first taps send with no text and gets the fill_text_single toast. Then a camera photo
 * passes the crop screen, a message is typed and the form is sent. Success is checked twice: in
 * the thank-you dialog on the device, and in the support page StandIn serves for this user's
 * cookies, which must hold the message, an image and the words about a photo.
 */
package kz.valtavan.aparupassenger.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;

/** Send a message with a photo to support, from the chat; an empty message gets the screen's own message. */
@RunWith(RobolectricTestRunner.class)
public class SendTechSupportMessageActivityTest {

    @Test
    public void theMessageAndItsPhotoReachTheChat() throws Exception {
        SignedInUser user = SignedInUser.signIn("+77015131501", false);
        // PhotoCrop.device has to run before the form asks for the camera: it registers a camera
        // app, grants the permission and creates the manifest's content providers, so the photo
        // URI the form hands the camera can be written.
        PhotoCrop.device();
        TechSupportActivity hub = SignedInUser.fromDrawer(user.main, 9, TechSupportActivity.class);
        ChatActivity chat = SignedInUser.open(hub, R.id.messageLl, ChatActivity.class);
        SendTechSupportMessageActivity form = SignedInUser.open(chat, R.id.send_message, SendTechSupportMessageActivity.class);

        // the screen ignores taps within 3 s of the last one; a device has been up longer than that
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(4));
        form.findViewById(R.id.send_callback).performClick();
        assertEquals(form.getString(R.string.fill_text_single), ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.txtAddPhoto).performClick();
        ListView options = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 0 of the photo-source dialog must lead to the camera, because takePhoto next
        // asserts that the started intent is ACTION_IMAGE_CAPTURE.
        options.performItemClick(options.getChildAt(0), 0, 0);
        PhotoCrop.takePhoto(form);
        PhotoCrop.crop(form);
        // The add-photo label changing to tech_photo_delete is how the screen shows that the
        // cropped photo is attached.
        assertEquals(form.getString(R.string.tech_photo_delete), ((TextView) form.findViewById(R.id.txtAddPhoto)).getText().toString());

        EditText message = form.findViewById(R.id.text);
        // the user types into the field, which takes the focus (Robolectric reports it when told)
        shadowOf(form).setCurrentFocus(message);
        message.setText("The app shows the wrong fare");
        // The clock is advanced again so this second send tap comes more than 3 s after the first
        // one and is not ignored.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(4));
        form.findViewById(R.id.send_callback).performClick();
        // The photo-source dialog was a framework AlertDialog, so waiting for an androidx one
        // tells the thank-you dialog apart from it.
        StandIn.await("the thank-you dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView thanks = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Your message no. 1 was sent. The answer will come in the support chat.", thanks.getText().toString());
        // The chat page is loaded with the user's cookies, as the WebView would load it, to show
        // that the message reached the server and not just the screen.
        String page = user.get("/App/SupportView");
        assertTrue(page, page.contains("The app shows the wrong fare") && page.contains("<img") && page.contains("with a photo"));
    }
}
