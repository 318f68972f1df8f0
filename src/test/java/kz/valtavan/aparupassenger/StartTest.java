package kz.valtavan.aparupassenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kz.valtavan.aparupassenger.oath.OATHActivity;
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;
import kz.valtavan.aparupassenger.slidingmenu.MainActivityTest;

/**
 * The start: the launcher that the manifest names leads to the phone login, and a signed-in
 * passenger goes straight on to the main screen. The README's start command runs the first test,
 * which prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the launcher activity of the manifest, then the screen it opens, as the system does. */
    public static Activity launch() {
        StandIn.server();
        Context context = ApplicationProvider.getApplicationContext();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("the manifest names a launcher", launcher);
        Activity splash = Robolectric.buildActivity(loadClass(launcher), launcher).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the launcher opens the next screen", next);
        return Robolectric.buildActivity(loadClass(next), next).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts a user sees on the screen, in layout order. */
    public static String shownTexts(View view) {
        return StandIn.shown(view);
    }

    @Test
    public void launcherShowsThePhoneLogin() {
        Activity first = launch();
        String shown = shownTexts(first.getWindow().getDecorView());
        System.out.println("First screen: " + first.getClass().getSimpleName() + "\n" + shown);

        assertEquals(OATHActivity.class, first.getClass());
        assertTrue(first.findViewById(R.id.phoneNumberEditText).isShown());
        assertTrue(shown.contains(first.getString(R.string.oath1)));
    }

    @Test
    public void signedInPassengerLandsOnTheMainScreen() {
        // signed in on an earlier run of the app
        MainActivityTest.signedIn("7017000101", false).finish();

        Activity first = launch();
        Intent next = shadowOf(first).getNextStartedActivity();

        assertTrue(first.isFinishing());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.findViewById(R.id.container).isShown());
    }
}
