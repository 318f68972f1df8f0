/*
 * Builds a looping frame animation for a pin from image files already saved in the app's files
 * directory. There is one frame per image URL, and each frame is shown for the pin's interval.
 */
package app.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import java.io.File;

import kz.valtavan.aparupassenger.model.Pin;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;
import kotlin.jvm.internal.Intrinsics;

public final class PinAnimation {
    private final AnimationDrawable animation;

    public PinAnimation(Pin pin) {
        Intrinsics.checkNotNullParameter(pin, "pin");
        animation = new AnimationDrawable();
        animation.setOneShot(false);
        addFrames(pin);
    }

    public final void addFrames(Pin pin) {
        Intrinsics.checkNotNullParameter(pin, "pin");
        // Frames are added only while the animation is empty, so repeated calls do not duplicate
        // them. An empty image array leaves the animation with no frames.
        if (animation.getNumberOfFrames() == 0) {
            int lastIndex = pin.getImgs().length - 1;
            if (0 <= lastIndex) {
                int i = 0;
                while(true) {
                    // Only the URL's last path segment is used, so each image must be stored under
                    // that file name.
                    File myFile = new File(ValtavanApplication.getContext().getFilesDir(), Uri.parse(pin.getImgs()[i]).getLastPathSegment());
                    Bitmap bitmap = BitmapFactory.decodeFile(myFile.getPath());
                    // decodeFile returns null for a missing or unreadable file, and this check
                    // then throws, ending the loop.
                    Intrinsics.checkNotNullExpressionValue(bitmap,"decodeFile(myFile.path)");
                    BitmapDrawable frame = new BitmapDrawable(ValtavanApplication.getContext().getResources(), bitmap);

                    animation.addFrame(frame, pin.getInterval());

                    if (i == lastIndex) {
                        break;
                    }

                    ++i;
                }
            }
        }
    }

    public final void stopAnimation() {
        animation.stop();
        animation.setVisible(false, true);
    }

    public final AnimationDrawable getAnimation() {
        return this.animation;
    }
}
