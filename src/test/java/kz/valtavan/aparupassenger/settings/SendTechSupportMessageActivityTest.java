package kz.valtavan.aparupassenger.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;

/** J65 send a message with a photo to support, from the chat; an empty message gets the screen's own message. */
@RunWith(RobolectricTestRunner.class)
public class SendTechSupportMessageActivityTest {

    @Test
    public void theMessageAndItsPhotoReachTheChat() throws Exception {
        SignedInUser user = SignedInUser.signIn("+77015131501", false);
        // on a device Picasso's content provider sets it up; this build's manifest has no provider
        try {
            com.squareup.picasso.Picasso.setSingletonInstance(new com.squareup.picasso.Picasso.Builder(ApplicationProvider.getApplicationContext()).build());
        } catch (IllegalStateException alreadySet) {
        }
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), ChatActivity.class)).setup().get();
        SendTechSupportMessageActivity form = SignedInUser.open(chat, R.id.send_message, SendTechSupportMessageActivity.class);

        // the screen ignores taps within 3 s of the last one; a device has been up longer than that
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(4));
        form.findViewById(R.id.send_callback).performClick();
        assertEquals(form.getString(R.string.fill_text_single), ShadowToast.getTextOfLatestToast());

        // the cropped photo, as the crop screen hands it back
        File photo = new File(form.getCacheDir(), "SampleCropImage4.jpeg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9});
        }
        form.handleCropResult(new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(photo)));
        assertEquals(form.getString(R.string.tech_photo_delete), ((TextView) form.findViewById(R.id.txtAddPhoto)).getText().toString());

        EditText message = form.findViewById(R.id.text);
        message.setText("The app shows the wrong fare");
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(4));
        form.findViewById(R.id.send_callback).performClick();
        // (the thank-you dialog needs a focused view for hideKeyboard, which Robolectric's window never has)
        StandIn.await("the message at the server", () -> user.get("/App/SupportView").contains("The app shows the wrong fare"));
        String page = user.get("/App/SupportView");
        assertTrue(page, page.contains("The app shows the wrong fare") && page.contains("<img") && page.contains("with a photo"));
    }
}
