package kz.valtavan.aparupassenger.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.common.PicassoProvider;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.oath.OATHActivity;
import kz.valtavan.aparupassenger.services.QuanetroService;
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;
import kz.valtavan.aparupassenger.slidingmenu.MainActivityTest;
import kz.valtavan.aparupassenger.splashscreen.SplashScreenActivity;
import kz.valtavan.aparupassenger.tracking.QuanetroSecondaryFragmentTest;
import kz.valtavan.aparupassenger.utils.Notifications;

/**
 * The home-screen widget: placed by the user, it shows the weather at the driver's position
 * and the markup of the driver's city from the server, and a tap opens the app.
 */
@RunWith(RobolectricTestRunner.class)
public class MarkupWidgetTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private ServiceController<QuanetroService> taximeter;

    @After
    public void stopTheTaximeter() {
        if (taximeter != null) {
            QuanetroSecondaryFragmentTest.stop(taximeter);
        }
    }

    /**
     * PicassoProvider keeps the Picasso of the test that first loaded a picture, bound to that
     * test's Application (whose AppWidgetManager has no such widget): the widget's icon goes
     * through a Picasso of this test's Application.
     */
    @Before
    public void freshPicasso() throws ReflectiveOperationException {
        Field instance = PicassoProvider.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The widget as the home screen shows it once the system has placed it. */
    private View place() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(MarkupWidget.class, R.layout.weather_widget_layout);
        return shadowOf(manager).getViewFor(id);
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /** The temperature the weather service gives for the point, in whole degrees. */
    private static int degreesAt(double lat, double lon) throws Exception {
        URL url = new URL(StandIn.server().baseUrl() + "/data/2.5/weather?lat=" + lat + "&lon=" + lon + "&appid=local&units=metric");
        try (InputStream in = url.openStream()) {
            JsonObject weather = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            return (int) weather.getAsJsonObject("main").get("temp").getAsDouble();
        }
    }

    @Test
    public void showsTheWeatherAndTheCityMarkupAndOpensTheApp() throws Exception {
        // the driver's city, Almaty, chosen at the sign-in
        ActivityController<MainActivity> signedIn = MainActivityTest.started("7015557701", true, "Almaty");
        ShadowLocationManager gps = QuanetroSecondaryFragmentTest.gps();
        taximeter = QuanetroSecondaryFragmentTest.runTaximeterService();
        gps.simulateLocation(QuanetroSecondaryFragmentTest.fix(43.2389, 76.8897)); // where the driver is
        shadowOf(Looper.getMainLooper()).idle();

        signedIn.pause().stop(); // the driver leaves the app for the home screen
        View widget = place();
        StandIn.await("the markup", () -> text(widget, R.id.markup_body_text).length() > 0
                && widget.findViewById(R.id.updateImageView).getVisibility() == View.VISIBLE);
        StandIn.await("the weather", () -> text(widget, R.id.weather_text).length() > 0);

        assertEquals("20% \u26a1", text(widget, R.id.markup_body_text));
        assertEquals("High demand in Almaty", text(widget, R.id.markupText));
        int degrees = degreesAt(43.2389, 76.8897);
        assertEquals((degrees >= 0 ? "+" : "") + degrees + " \u2103", text(widget, R.id.weather_text));
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.updateProgress).getVisibility());
        Notifications.await("the weather icon", () -> ((ImageView) widget.findViewById(R.id.weather_icon)).getDrawable() != null);

        widget.findViewById(R.id.widget).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull("the tap opens the app", opened);
        assertEquals(SplashScreenActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(MarkupWidget.fromWidgetExtra, opened.getStringExtra(MarkupWidget.fromWidgetExtra));
        // the signed-in driver goes on (through the login's routing) to the main screen, which hears it came from the widget
        Intent login = shadowOf(Robolectric.buildActivity(SplashScreenActivity.class, opened).setup().get()).getNextStartedActivity();
        Intent main = shadowOf(Robolectric.buildActivity(OATHActivity.class, login).setup().get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(MarkupWidget.fromWidgetExtra, main.getStringExtra(MarkupWidget.fromWidgetExtra));
    }

    @Test
    public void aDriverWithoutACityIsAskedToChooseOneAndSeesNoMarkup() {
        // a passenger switches to driver mode and leaves the city list it opens unchosen
        MainActivity main = MainActivityTest.signedIn("7015557702", false);
        MainActivityTest.tapText(main, main.getString(R.string.в_режим_водителя));

        View widget = place();
        StandIn.await("the note", () -> text(widget, R.id.markupText).length() > 0
                && widget.findViewById(R.id.markupLayout).getVisibility() == View.GONE);

        assertEquals("Choose your city to see its markup.", text(widget, R.id.markupText));
        assertEquals(View.GONE, widget.findViewById(R.id.markupLayout).getVisibility());
        // Picasso hands the icon over in a batch after 200 ms of the paused clock; it must not land in a later test
        Notifications.await("the weather icon", () -> ((ImageView) widget.findViewById(R.id.weather_icon)).getDrawable() != null);
    }
}
