package kz.valtavan.aparupassenger.splashscreen;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import kz.valtavan.aparupassenger.oath.OATHActivity;
import kz.valtavan.aparupassenger.widget.MarkupWidget;

/**
 * Launcher. Opens OATHActivity, which routes a signed-in user on to the main screen (or to the
 * city choice) and shows the login otherwise, and closes itself. The widget's extra is passed on,
 * so the main screen can tell it was opened from the widget.
 */
public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(getApplicationContext(), OATHActivity.class);
        String fromWidget = getIntent().getStringExtra(MarkupWidget.fromWidgetExtra);
        if (fromWidget != null) {
            intent.putExtra(MarkupWidget.fromWidgetExtra, fromWidget);
        }
        startActivity(intent);
        // Finishing here keeps Back from returning to the splash screen.
        finish();
    }
}
