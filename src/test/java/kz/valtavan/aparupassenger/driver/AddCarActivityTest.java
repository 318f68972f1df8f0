package kz.valtavan.aparupassenger.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.settings.EditCarActivity;
import kz.valtavan.aparupassenger.settings.SignedInUser;

/**
 * Adding a car the other way in: AddCarActivity (nothing opens it, so its own intent) chooses the type,
 * the server creates the car, and the car form opens to fill in the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class AddCarActivityTest {

    @Test
    public void theChosenTypeMakesACarThatTheFormCompletes() {
        SignedInUser driver = SignedInUser.signIn("+77015130801", true);
        Application app = ApplicationProvider.getApplicationContext();
        AddCarActivity add = Robolectric.buildActivity(AddCarActivity.class,
                new Intent(app, AddCarActivity.class).putExtra("type", "fromSettings")).setup().get();

        add.findViewById(R.id.carTypeAcceptButton).performClick();
        assertEquals(add.getString(R.string.select_car_type), ShadowToast.getTextOfLatestToast());

        ((Spinner) add.findViewById(R.id.carTypeSpinner)).setSelection(1);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        add.findViewById(R.id.carTypeAcceptButton).performClick();
        // the type screen closes on the server's answer and opens the car form once the car list it then asks for has come
        Intent[] next = {null};
        StandIn.await("the car form", () -> add.isFinishing() && (next[0] = DriverFeed.started(EditCarActivity.class)) != null);
        EditCarActivity form = Robolectric.buildActivity(EditCarActivity.class, next[0]).setup().get();

        Spinner brand = form.findViewById(R.id.card_mark);
        Spinner model = form.findViewById(R.id.editText9);
        StandIn.await("the brands", () -> brand.getAdapter() != null && brand.getAdapter().getCount() > 2);
        kz.valtavan.aparupassenger.settings.EditCarActivityTest.select(brand, "Hyundai");
        // the brand's pick loads its models once (the type came with the form): the model is picked once they have come
        StandIn.await("the models", () -> model.getAdapter() != null && model.getAdapter().getCount() > 2);
        kz.valtavan.aparupassenger.settings.EditCarActivityTest.select(model, "Accent");
        ((EditText) form.findViewById(R.id.editText10)).setText("2020");
        ((EditText) form.findViewById(R.id.editText11)).setText("Black");
        ((EditText) form.findViewById(R.id.editText12)).setText("801ABC02");
        ((EditText) form.findViewById(R.id.editText16)).setText("4");
        form.findViewById(R.id.more).performClick();
        StandIn.await("the car saved", form::isFinishing);
        String list = driver.post("/App/AutoList", "");
        assertTrue(list, list.contains("\"autotypeid\":1") && list.contains("\"autobrand\":\"Hyundai\"")
                && list.contains("\"statenumber\":\"801ABC02\""));
    }
}
