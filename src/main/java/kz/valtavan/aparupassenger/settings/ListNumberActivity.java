/*
 * Shows the account's phone numbers in a list and opens ChangeNumberActivity from the add button.
 * onCreate parses the JSON "phones" extra into the list and hands it to the adapter. onResume
 * registers a local receiver for "LIST_NUMBER_ACTIVITY". When a broadcast with type "update"
 * arrives, loadProfile fetches the account profile, stores the raw response in preferences and
 * passes the profile's phones to the adapter. Pressing the toolbar's up arrow sends a
 * "SETTINGS_FRAGMENT" update broadcast before finishing, so the settings screen can refresh too.
 */
package kz.valtavan.aparupassenger.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.device.ApiClient;

import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.DriverProfileModel;
import kz.valtavan.aparupassenger.model.PhoneObjectModel;

import app.phone.numbers.PhoneNumberAdapter;

import app.common.LocaleWrapper;
import app.common.PreferenceStore;
import app.common.ToastUtils;
import app.common.ServerUrls;
import app.common.ErrorReporter;
import androidx.appcompat.app.AppCompatActivity;
import com.google.gson.reflect.TypeToken;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ListNumberActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * One Gson instance parses both the intent extra and the profile response.
     */
    private Gson gson = new Gson();
    private String sessionId = null;
    private String authToken = null;
    private PreferenceStore userPrefs = null;
    private ListView numbersListView = null;
    private PhoneNumberAdapter numbersAdapter = null;
    private Bundle intentExtras = null;
    /**
     * Starts as the list from the intent extra and is replaced by the profile's phones after each
     * successful reload.
     */
    private List<PhoneObjectModel> phones = null;
    private Button addNumberButton = null;
    private DriverProfileModel driverProfile = null;
    /**
     * Stays null until the first onResume. Once set, it marks the receiver as registered, which
     * stops a second registration and tells onDestroy to unregister it.
     */
    private ListNumberReceiver updateReceiver = null;

    /**
     * Resources are resolved against the context returned by LocaleWrapper, so the strings on this
     * screen follow the app's chosen locale.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        //new locale
        Context context = LocaleWrapper.wrap(newBase);
        super.attachBaseContext(context);
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(getApplicationContext(), ChangeNumberActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_numbers);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.list_of_numbers));
        Drawable upArrow = getResources().getDrawable(R.drawable.back_icon);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setTitleTextColor(Color.WHITE);

        intentExtras = getIntent().getExtras();

        // With no extras, or when parsing throws, phones stays null and the adapter is built with
        // null.
        if (intentExtras != null) {
            try {
                phones = gson.fromJson(intentExtras.getString("phones"), new TypeToken<List<PhoneObjectModel>>() {
                }.getType());
            } catch (Exception ex) {
                String accountId = "";
                if (userPrefs != null) {
                    accountId = userPrefs.getAccountId();
                }
                // The raw extra string goes into the report so the JSON that failed to parse can
                // be inspected.
                ErrorReporter.reportError(ex, intentExtras.getString("phones"), accountId);
            }
        }

        userPrefs = new PreferenceStore(this.getApplicationContext());

        authToken = userPrefs.getAtForm();
        sessionId = userPrefs.getSessionId();

        // Both values may be absent from preferences. Null is left as is, and anything else has
        // its surrounding whitespace trimmed.
        if (sessionId != null) {
            sessionId = sessionId.trim();
        }

        if (authToken != null) {
            authToken = authToken.trim();
        }

        addNumberButton = findViewById(R.id.addNumberButton);
        addNumberButton.setOnClickListener(this);
        numbersListView = findViewById(R.id.numbersListView);
        numbersAdapter = new PhoneNumberAdapter(this, phones);
        numbersListView.setAdapter(numbersAdapter);
    }


    @Override
    public void onDestroy() {
        try {
            if (updateReceiver != null) {
                // Unregistering here rather than in onPause keeps reload broadcasts handled while
                // the screen is in the background.
                LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
            }
        } catch (Exception ex) {
            ErrorReporter.reportError(ex, updateReceiver);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // Notifies the settings screen with the same "type"="update" convention this
                // screen's own receiver uses.
                Intent intent = new Intent("SETTINGS_FRAGMENT");
                intent.putExtra("type", "update");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        // onResume runs on every return to the screen; this check registers the receiver only once
        // per activity instance.
        if (updateReceiver == null) {
            updateReceiver = new ListNumberReceiver();

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("LIST_NUMBER_ACTIVITY");
            LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, intentFilter);
        }
        super.onResume();
    }

    public void loadProfile() {
        // The request's result is handled asynchronously. On failure the current list is left
        // unchanged.
        ApiClient.sendAccountProfile(this, false, getString(R.string.loading_profile), getString(R.string.please_wait), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showToast(getString(R.string.error_try_later));
                ServerUrls.switchServer();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // Gson returns null for an empty body, and a parse error is also turned into
                    // null, so both cases skip the update below.
                    driverProfile = gson.fromJson(responseString, DriverProfileModel.class);
                } catch (Exception ex) {
                    driverProfile = null;
                    ErrorReporter.reportError(ex, responseString);
                }

                if (driverProfile != null) {
                    // The raw response string is stored, not a re-serialized copy of the parsed
                    // model.
                    userPrefs.setDriverProfile(responseString);
                    phones = driverProfile.getPhones();
                    numbersAdapter.updatePhones(phones);
                }
            }
        });
    }

    /**
     * Inner class, so onReceive can call loadProfile on the enclosing activity directly.
     */
    public class ListNumberReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Bundle extras = intent.getExtras();
            String action = intent.getAction();

            if (extras != null && action.equals("LIST_NUMBER_ACTIVITY")) {
                // Only a "type" of "update" triggers a reload; other types are ignored.
                if (extras.getString("type").equals("update")) {
                    loadProfile();
                }
            }
        }
    }
}
