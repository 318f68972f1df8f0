/*
 * Lets the user choose between passenger mode and driver mode on a screen with two options. A tap
 * stores the choice in PreferenceStore, tints the label that was tapped, opens the next screen and
 * finishes this one, so Back does not return here.
 */
package kz.valtavan.aparupassenger.oath;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.andexert.library.RippleView;

import app.common.PreferenceStore;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.settings.ChangeCityActivity;
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;

public class SelectAppModeActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener {

    TextView passengerModeText;
    TextView driverModeText;

    @Override
    public void onClick(View v) {
        // Only the two option layouts are registered as listeners, and each case writes the driver
        // flag before the routing check below reads it.
        PreferenceStore preferences = new PreferenceStore(this);
        switch (v.getId()) {
            case R.id.passengerModeLayout:
                preferences.setDriver(false);
                passengerModeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.new_orange));
                break;
            case R.id.driverModeLayout:
                preferences.setDriver(true);
                driverModeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.new_orange));
                break;
        }

        // A driver must have a city before going on. A city id that is missing, or stored as the
        // literal text "null", sends the user to city selection. Passengers, and drivers who
        // already have a city, go to the main screen.
        if (preferences.isDriver() && (preferences.getCityId() == null || preferences.getCityId().equals("null"))) {
            startActivity(new Intent(getApplicationContext(), ChangeCityActivity.class));
        } else {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
        }
        // Finishing here removes the mode chooser from the back stack.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_app_mode_layout);

        RippleView passengerModeLayout = findViewById(R.id.passengerModeLayout);
        RippleView driverModeLayout = findViewById(R.id.driverModeLayout);

        passengerModeText = findViewById(R.id.passengerModeTextView);
        driverModeText = findViewById(R.id.driverModeTextView);

        passengerModeLayout.setOnClickListener(this);
        driverModeLayout.setOnClickListener(this);
    }
}
