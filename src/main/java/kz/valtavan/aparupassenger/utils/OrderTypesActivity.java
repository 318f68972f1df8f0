/*
 * Activity that hosts a preference screen. With its context wrapped through LocaleWrapper,
 * onCreate sets the settings layout, places a SettingsFragment in the R.id.settings container and
 * turns on the action bar's up arrow when an action bar exists. The fragment builds its preference
 * hierarchy from R.xml.root_preferences.
 */
package kz.valtavan.aparupassenger.utils;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import java.util.LinkedHashMap;
import java.util.Map;

import kz.valtavan.aparupassenger.R;

import app.common.LocaleWrapper;
import androidx.appcompat.app.ActionBar;

public final class OrderTypesActivity extends AppCompatActivity {

    public Map<Integer, View> views = new LinkedHashMap<>();

    public OrderTypesActivity() {
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrapWithNewLng(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.settings_activity);
        // replace, rather than add, removes whatever fragment already sits in the settings
        // container before adding the new one.
        getSupportFragmentManager().beginTransaction().replace(R.id.settings, new OrderTypesActivity.SettingsFragment()).commit();
        ActionBar actionBar = this.getSupportActionBar();
        // getSupportActionBar returns null when the theme provides no action bar.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public static final class SettingsFragment extends PreferenceFragmentCompat {

        public Map<Integer, View> views = new LinkedHashMap<>();

        public SettingsFragment() {
        }

        /**
         * Empties the fragment's views map; onDestroyView calls it after the superclass has torn
         * down the view.
         */
        public void clearViews() {
            this.views.clear();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            clearViews();
        }


        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // rootKey is passed through, so a key can make a nested screen the root; a null key
            // loads the whole hierarchy.
            this.setPreferencesFromResource(R.xml.root_preferences, rootKey);
        }
    }
}
