/*
 * Grants the location permissions and plants a last-known GPS fix flagged as mock, then launches
 * the app and expects the next started activity to be the invalid-coordinates window. It then
 * checks the window's text and that its button starts the developer settings for a result. Finally
 * it checks that back keeps the window open.
 */
package kz.valtavan.aparupassenger.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StartTest;

/** A mock location fix, found as the login looks up the city, brings up the warning window. */
@RunWith(RobolectricTestRunner.class)
public class InvalidCoordinatesWindowActivityTest {

    @Test
    public void aMockFixShowsTheWarningThatOnlyLeadsToTheDeveloperSettings() {
        Context app = ApplicationProvider.getApplicationContext();
        // Both location permissions are granted first, so reading the last-known fix is allowed
        // when the app looks it up.
        shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location mock = new Location(LocationManager.GPS_PROVIDER);
        mock.setLatitude(43.2389);
        mock.setLongitude(76.8897);
        mock.setAccuracy(5);
        mock.setTime(System.currentTimeMillis());
        // setMock flags the fix as coming from a mock provider; the coordinates and accuracy are
        // ordinary, so this flag is what brings up the warning.
        mock.setMock(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, mock);

        StartTest.launch();
        Intent intent = shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity();
        assertEquals(InvalidCoordinatesWindowActivity.class.getName(), intent.getComponent().getClassName());

        InvalidCoordinatesWindowActivity window = Robolectric.buildActivity(InvalidCoordinatesWindowActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.cant_find_location_api23), ((TextView) window.findViewById(R.id.text)).getText().toString());
        window.findViewById(R.id.ok_close).performClick();
        // The settings screen is started for a result, so it is read with
        // getNextStartedActivityForResult; getNextStartedActivity would not show it.
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(window).getNextStartedActivityForResult().intent.getAction());
        window.onBackPressed();
        assertFalse(window.isFinishing());
    }
}
