package kz.valtavan.aparupassenger.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.test.core.app.ApplicationProvider;

import com.yalantis.ucrop.UCropActivity;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import kz.valtavan.aparupassenger.StandIn;

/**
 * The device's camera app and the crop screen, for the screens that take a photo and crop it: the
 * camera writes a 1600x1200 JPEG where the app asks; the crop screen is uCrop's own activity,
 * started by the intent the app sends and closed by its crop button.
 */
public final class PhotoCrop {
    private PhotoCrop() {
    }

    /**
     * A device with a camera app, the camera permission granted, and the app's process started as
     * the device starts it: the content providers its manifest declares are created (Robolectric
     * creates them only when asked for).
     */
    public static void device() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.camera";
        info.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), info);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // as on a device, an activity the manifest does not declare cannot be started
        shadowOf(app).checkActivities(true);
        // the app's FileProvider keeps the folders of the first test that asked in a static cache;
        // Robolectric gives each test new folders
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            app.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
    }

    /** The camera app the screen started takes its photo and answers OK. */
    public static void takePhoto(Activity screen) throws Exception {
        ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri where = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = screen.getContentResolver().openOutputStream(where)) {
            ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, null);
    }

    /** The crop screen the app opened crops with its defaults; its answer goes back to the screen. */
    public static void crop(Activity screen) {
        ShadowActivity.IntentForResult start = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), start.intent.getComponent().getClassName());
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, start.intent).setup().get();
        StandIn.await("the photo in the crop screen", () -> crop.findViewById(com.yalantis.ucrop.R.id.ucrop).getAlpha() == 1f);
        shadowOf(crop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        StandIn.await("the cropped photo", crop::isFinishing);
        shadowOf(screen).receiveResult(start.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }
}
