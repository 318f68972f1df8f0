/*
 * Tests adding a car from the driver's car list. The type, brand and model come from the server's
 * lists, the server fills in the car class, an invalid plate is refused and a valid one saves the
 * car. A second test opens an existing car's change-photo screen, takes a photo from the camera,
 * crops it, and checks that the server now holds a main photo.
 */
package kz.valtavan.aparupassenger.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.settings.profile.MyCarsActivity;
import kz.valtavan.aparupassenger.settings.profile.MyCarsActivityTest;
import kz.valtavan.aparupassenger.settings.profile.ProfileActivity2;

/** Add a car from my cars: type, brand and model from the server's lists, the class it computes; a car's photo from the camera. */
@RunWith(RobolectricTestRunner.class)
public class EditCarActivityTest {

    /** Picks an item as a user does; the form's spinners show a hint at position 0 before the items. */
    public static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(spinner.getAdapter().getItem(i)))) {
                // Positions are shifted by one to skip the hint. For example, the adapter item at
                // index 0 is selected as spinner position 1.
                spinner.setSelection(i + 1);
                // Runs the main looper so the spinner's selection listener fires before the caller
                // goes on.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(item + " is not in the list");
    }

    @Test
    public void addsACarWithTheClassTheServerComputes() {
        SignedInUser driver = SignedInUser.signIn("+77015130701", true);
        ProfileActivity2 profile = driver.profile();
        MyCarsActivity cars = SignedInUser.open(profile, R.id.myCarLayout, MyCarsActivity.class);
        EditCarActivity form = SignedInUser.open(cars, R.id.addCarButton, EditCarActivity.class);

        Spinner brand = form.findViewById(R.id.card_mark);
        Spinner model = form.findViewById(R.id.editText9);
        // Waits for the brand list from the server before picking anything.
        StandIn.await("the brands", () -> brand.getAdapter() != null && brand.getAdapter().getCount() > 2);
        // The transport type is picked before the brand.
        select(form.findViewById(R.id.transport_type), form.getString(R.string.car_type_1));
        select(brand, "Toyota");
        // the brand's pick loads the models twice here (Robolectric's spinner reports the pick at once
        // and again as it lays the spinner out) and each answer builds the list anew: the model is
        // picked once both answers have come
        StandIn.await("the models", () -> StandIn.answered() && model.getAdapter() != null && model.getAdapter().getCount() > 2);
        select(model, "Camry");
        EditText year = form.findViewById(R.id.editText10);
        // Uses the year before the current one on the clock, so the test does not depend on a
        // fixed calendar year.
        year.setText(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1));
        EditText carClass = form.findViewById(R.id.editTextCarClass);
        // The class is not chosen by the user; the form fills it in from the type, brand, model
        // and year, and "Comfort" is expected for this car.
        StandIn.await("the class", () -> "Comfort".equals(carClass.getText().toString()));
        ((EditText) form.findViewById(R.id.editText11)).setText("White");
        ((EditText) form.findViewById(R.id.editText16)).setText("4");
        EditText number = form.findViewById(R.id.editText12);

        // "70A" fails the plate check: the form shows a toast and stays open.
        number.setText("70A");
        form.findViewById(R.id.more).performClick();
        assertEquals(form.getString(R.string.enter_valid_state_number), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        number.setText("701ABC02");
        form.findViewById(R.id.more).performClick();
        StandIn.await("the car added", form::isFinishing);
        // The saved car is checked at the server through the driver's car list.
        String list = driver.post("/App/AutoList", "");
        assertTrue(list, list.contains("\"autobrand\":\"Toyota\"") && list.contains("\"automodel\":\"Camry\"")
                && list.contains("\"statenumber\":\"701ABC02\"") && list.contains("\"autoclassname\":\"Comfort\""));
    }

    @Test
    public void aPhotoFromTheCameraPassesTheCropAndBecomesTheCarsMainPhoto() throws Exception {
        SignedInUser driver = SignedInUser.signIn("+77015130702", true);
        // Creates the car directly on the server, so the list holds exactly one car.
        driver.post("/App/AutoCreate", "loc=1&autotypeid=1&autoclassid=1&autobrand=Toyota&automodel=Camry&year=2021&statenumber=702ABC02&color=White&capacity=4");
        PhotoCrop.device();
        MyCarsActivity cars = SignedInUser.open(driver.profile(), R.id.myCarLayout, MyCarsActivity.class);
        ListView list = cars.findViewById(R.id.carsListView);
        StandIn.await("the car", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.measure(0, 0);
        // Lays out the list so row 0 exists as a view for the menu choice below.
        list.layout(0, 0, 1000, 2000);
        MyCarsActivityTest.choose(list, 0, R.id.change_photo);
        EditCarActivity form = Robolectric.buildActivity(EditCarActivity.class, shadowOf(cars).getNextStartedActivity()).setup().get();

        // Runs pending main-thread work so the change-photo screen's views are set before the
        // visibility check.
        ShadowLooper.idleMainLooper();
        View addPhoto = form.findViewById(R.id.textView53);
        assertTrue("the change-photo screen shows \"add main car photo\"", addPhoto.isShown());
        addPhoto.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.takePhoto).performClick();
        PhotoCrop.takePhoto(form);
        PhotoCrop.crop(form);
        // The toast is the signal that the server accepted the upload.
        StandIn.await("the server's answer", () -> "The main photo of the car was uploaded.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(driver.post("/App/AutoList", "").contains("\"main_pic_full\":\"/Content/Photos/"));
    }
}
