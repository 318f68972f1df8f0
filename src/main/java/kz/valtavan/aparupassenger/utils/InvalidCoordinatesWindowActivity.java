/*
 * Message window about an unavailable location that points the user to developer settings. The
 * back key is ignored, and on API 23 and above the text is replaced with cant_find_location_api23.
 * The OK button opens developer options, and if that screen cannot start, the exception is
 * reported through ErrorReporter instead of crashing.
 */
package kz.valtavan.aparupassenger.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.common.ErrorReporter;

import kz.valtavan.aparupassenger.R;

public class InvalidCoordinatesWindowActivity extends Activity {


    TextView messageTextView;
    AppCompatButton okButton;


    /**
     * Empty override: the back key does not close this window.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(R.style.notificationColor);
        setContentView(R.layout.invalid_coordinates_activity);

        messageTextView = findViewById(R.id.text);
        okButton = findViewById(R.id.ok_close);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            messageTextView.setText(R.string.cant_find_location_api23);
        }

        okButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS), 0);
                } catch (Exception e) {
                    ErrorReporter.reportError(e);
                }
            }
        });
    }
}
