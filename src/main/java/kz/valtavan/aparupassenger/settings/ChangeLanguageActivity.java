/*
 * Lets the user choose Russian, English or Kazakh with one button each. A click stores the
 * language code in preferences, broadcasts "restartActivity" to MAIN_ACTIVITY, sends the code
 * through FeedHelper, sets RESULT_OK and closes. The base context is wrapped by LocaleWrapper, so
 * this screen's own text follows the stored locale setting.
 */
package kz.valtavan.aparupassenger.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.device.FeedHelper;

import kz.valtavan.aparupassenger.R;

import app.common.LocaleWrapper;
import app.common.PreferenceStore;

public class ChangeLanguageActivity extends AppCompatActivity implements View.OnClickListener {

    private Button russianButton;
    private Button englishButton;
    private Button kazakhButton;
    private PreferenceStore prefs;
    private Context context;
    /**
     * Holds "ru", "en" or "kk" after a click; it stays "" if the clicked view matches none of the
     * three cases, and "" is then stored and sent.
     */
    private String selectedLanguage = "";

    private void applyLanguageAndRestart() {
        // The restart request goes out before the language is sent and the activity finishes, so
        // MAIN_ACTIVITY can rebuild in the new language.
        Intent intent = new Intent("MAIN_ACTIVITY");
        intent.putExtra("type", "restartActivity");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        FeedHelper.sendLanguage(selectedLanguage);
        setResult(RESULT_OK);
        finish();
    }

    private void applyKeepScreenOn() {
        // The screen is kept on only for drivers with the wake-lock preference enabled.
        if(prefs.isDriver() && prefs.isWakeLock()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Context wrappedContext = LocaleWrapper.wrap(newBase);
        super.attachBaseContext(wrappedContext);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.russianButton:
                selectedLanguage = "ru";
                break;
            case R.id.englishButton:
                selectedLanguage = "en";
                break;
            case R.id.kazakhButton:
                selectedLanguage = "kk";
                break;
        }

        // Saved before applyLanguageAndRestart, so the preference already holds the new code when
        // the restart broadcast goes out.
        prefs.setUserSelectedLng(selectedLanguage);
        applyLanguageAndRestart();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_language_layout);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(getResources().getString(R.string.change_language));

        Drawable ArrowImage = getResources().getDrawable(R.drawable.back_icon);
        getSupportActionBar().setHomeAsUpIndicator(ArrowImage);
        myToolbar.setTitleTextColor(Color.WHITE);

        prefs = new PreferenceStore(this);

        applyKeepScreenOn();

        russianButton = findViewById(R.id.russianButton);
        englishButton = findViewById(R.id.englishButton);
        kazakhButton = findViewById(R.id.kazakhButton);
        russianButton.setOnClickListener(this);
        englishButton.setOnClickListener(this);
        kazakhButton.setOnClickListener(this);
        context = this;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Toolbar home closes the screen without setting a result, so the caller sees no language
        // change.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
