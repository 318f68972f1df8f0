package kz.valtavan.aparupassenger.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.common.PreferenceStore;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.driver.SignedInDriver;
import kz.valtavan.aparupassenger.splashscreen.SplashScreenActivity;
import kz.valtavan.aparupassenger.utils.Notifications;

/**
 * J77 the home-screen widget: placed by the user, it shows the weather at the driver's position
 * and the markup of the driver's city from the server, and a tap opens the app.
 */
@RunWith(RobolectricTestRunner.class)
public class MarkupWidgetTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    /** The widget as the home screen shows it once the system has placed it. */
    private View place() {
        // the analytics the widget reports to, which the app's host would have started
        com.yandex.metrica.YandexMetrica.activate(app,
                com.yandex.metrica.YandexMetricaConfig.newConfigBuilder("8c6a9a4e-1b2d-4c3e-9f00-123456789abc").withStatisticsSending(false).build());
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
        SignedInDriver driver = SignedInDriver.signIn("+77015557701");
        driver.get("/App/ChangeActiveLocality?loc=1");
        PreferenceStore prefs = new PreferenceStore(app);
        prefs.setLatitude(43.2389);
        prefs.setLongitude(76.8897);

        View widget = place();
        StandIn.await("the markup", () -> text(widget, R.id.markup_body_text).length() > 0);
        StandIn.await("the weather", () -> text(widget, R.id.weather_text).length() > 0);

        assertEquals("20% \u26a1", text(widget, R.id.markup_body_text));
        assertEquals("High demand in Almaty", text(widget, R.id.markupText));
        int degrees = degreesAt(43.2389, 76.8897);
        assertEquals((degrees >= 0 ? "+" : "") + degrees + " \u2103", text(widget, R.id.weather_text));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.updateImageView).getVisibility());
        Notifications.await("the weather icon", () -> ((ImageView) widget.findViewById(R.id.weather_icon)).getDrawable() != null);

        widget.findViewById(R.id.widget).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull("the tap opens the app", opened);
        assertEquals(SplashScreenActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(MarkupWidget.fromWidgetExtra, opened.getStringExtra(MarkupWidget.fromWidgetExtra));
    }

    @Test
    public void aDriverWithoutACityIsAskedToChooseOneAndSeesNoMarkup() {
        SignedInDriver.signIn("+77015557702");

        View widget = place();
        StandIn.await("the note", () -> text(widget, R.id.markupText).length() > 0);

        assertEquals("Choose your city to see its markup.", text(widget, R.id.markupText));
        assertEquals(View.GONE, widget.findViewById(R.id.markupLayout).getVisibility());
    }
}
