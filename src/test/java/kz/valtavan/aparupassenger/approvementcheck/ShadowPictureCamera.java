package kz.valtavan.aparupassenger.approvementcheck;

import android.hardware.Camera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * The device's camera for the tests: Robolectric's camera, whose shutter gives a 1600x1200 JPEG
 * picture (Robolectric's own gives an empty one). Named in robolectric.properties, so every test
 * shares one sandbox (and one server stand-in).
 */
@Implements(Camera.class)
public class ShadowPictureCamera extends ShadowCamera {
    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
