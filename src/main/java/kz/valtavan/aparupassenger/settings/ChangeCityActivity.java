/*
 * Lets the user pick a city from a server-searched list, then either hands the pick back to the
 * calling screen by local broadcast or saves it in preferences and registers it with the server.
 * Typing two or more characters one at a time runs a search, and clearing the field reloads the
 * list with an empty query. When opened without extras and a city JSON is saved, a yes/no popup
 * offers that city, and "yes" registers it. In "profile" mode a background thread polls the
 * location provider and asks FeedHelper to update the city from the first usable fix. A successful
 * registration clears cached feeds and sets RESULT_OK. It then loads the driver profile if none is
 * stored, or closes or opens MainActivity.
 */
package kz.valtavan.aparupassenger.settings;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.device.ApiClient;
import app.device.FeedHelper;
import app.common.ErrorReporter;
import app.common.LocaleWrapper;
import app.common.PreferenceStore;
import app.common.ServerUrls;
import app.common.ToastUtils;
import app.phone.numbers.CityListAdapter;
import app.tracking.LocationFilterConfig;
import app.tracking.LocationProvider;
import app.tracking.LocationTrackerImpl;

import java.util.ArrayList;
import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.CityModel;
import kz.valtavan.aparupassenger.model.DriverProfileModel;
import kz.valtavan.aparupassenger.model.ResponseModel;
import kz.valtavan.aparupassenger.model.quanetroDatabae.EstimatedLocation;
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

import org.json.JSONObject;

public class ChangeCityActivity extends AppCompatActivity implements View.OnClickListener {

    private AutoCompleteTextView cityEditText = null;
    /**
     * Length after the latest text change; compared with previousTextLength to tell
     * single-character edits from bulk replacements.
     */
    private int currentTextLength = 0;
    private int previousTextLength = 0;
    private PreferenceStore prefs = null;
    /**
     * True while a picked city is being registered; the TextWatcher skips searches while it is
     * set.
     */
    private boolean isCitySelecting = false;
    /**
     * Last list parsed from the server; item clicks map the adapter's display name back to an
     * entry here.
     */
    private List<CityModel> cities = new ArrayList<>();
    private Gson gson = new Gson();
    private CityListAdapter cityAdapter = null;
    private TextView noCitiesTextView = null;
    /**
     * Empty by default; "profile", the path-like companions literal or "companionsOrder" when set
     * from the "type" extra, and it decides what an item click and a successful registration do.
     */
    private String mode = "";
    private Integer selectedCityId = null;
    private String selectedCityName = null;
    private Bundle extras = null;
    private ListView cityListView = null;
    private RelativeLayout popupLayout = null;
    private TextView cityTextView = null;
    private Button yesButton = null;
    private Button noButton = null;
    private LocationProvider locationProvider = null;
    private CityUpdateReceiver cityUpdateReceiver = null;
    /**
     * Set by showSavedCityPopup from the saved JSON and read when "yes" is clicked.
     */
    private JSONObject selectedCityJson;

    /**
     * Shows the popup with the saved city's "RecordName" followed by "?", so a saved name "X"
     * reads "X?"; if parsing fails the error is reported and the text is just "?".
     */
    private void showSavedCityPopup() {
        popupLayout.setVisibility(View.VISIBLE);
        String cityName = "";
        try {
            selectedCityJson = new JSONObject(prefs.getCityJson());
            cityName = selectedCityJson.getString("RecordName");
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
        cityTextView.setText(cityName + "?");
    }

    private void applyKeepScreenOn() {
        // The screen is kept on only when the user is a driver and the wake-lock preference is on.
        if(prefs.isDriver() && prefs.isWakeLock()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped before attaching, so this activity's resources resolve
        // through LocaleWrapper's locale.
        Context wrappedContext = LocaleWrapper.wrap(newBase);
        super.attachBaseContext(wrappedContext);
    }

    @Override
    public void onBackPressed() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(10);

        // Back is refused with a toast only when no city id is saved and the first task returned
        // has more than one activity; otherwise the default back handling runs.
        if (prefs.getCityId()==null && taskInfo.get(0).numActivities > 1){
            ToastUtils.showToast(ValtavanApplication.getContext().getString(R.string.didnt_choose_city));
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.no:
                popupLayout.setVisibility(View.GONE);
                break;
            // "Yes" copies the saved city's name and id into the fields and preferences; addCity
            // runs after the try whether or not parsing succeeded, with whatever id the field
            // holds then.
            case R.id.yes:

                try {
                    selectedCityName = selectedCityJson.getString("RecordName");
                    selectedCityId = selectedCityJson.getInt("RecordID");
                    prefs.setCityName(selectedCityName);
                    prefs.setCityId(selectedCityId + "");
                } catch (Exception e) {
                    ErrorReporter.reportError(e, selectedCityId, selectedCityName);
                }

                addCity(selectedCityId);

                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_city);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(getResources().getString(R.string.change_city));

        Drawable ArrowImage = getResources().getDrawable(R.drawable.back_icon);
        // SRC_ATOP tints the back arrow white to match the white title text.
        ArrowImage.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(ArrowImage);
        myToolbar.setTitleTextColor(Color.WHITE);
        myToolbar.setNavigationOnClickListener(view -> closeActivity(view));

        // The "type" extra picks the mode and shows the toolbar; the "edittext" extra ("from" or
        // "to") picks the title and is forwarded in the companion broadcasts.
        extras = getIntent().getExtras();

        if (extras != null) {
            if (extras.getString("type") != null) {
                myToolbar.setVisibility(View.VISIBLE);
                switch (extras.getString("type")) {
                    case "profile":
                        mode = "profile";
                        //Получаем данные про координаты прежде чем передать запрос на сервер для автоматического изменения города
                        locationProvider = new LocationTrackerImpl(getApplicationContext(), new LocationFilterConfig());
                        locationProvider.startTracking();

                        // Polls every 500 ms and accepts the first fix with a non-NaN latitude and
                        // accuracy under 150000. Without one, tracking stops once count passes
                        // 2000, which happens at 2500 on the fifth poll, so it gives up after
                        // about 2.5 seconds. FeedHelper.updateCity is called from this background
                        // thread.
                        Thread thrd = new Thread() {
                            public void run() {

                                try {
                                    Boolean flag = true;
                                    Integer count = 0;

                                    while (flag) {
                                        Thread.sleep(500); //Интервал измерения 500 милисекунд
                                        double maxAccuracy = 150000;
                                        count += 500;

                                        EstimatedLocation bestLoc = locationProvider.getBestLocation();

                                        if (!Double.isNaN(bestLoc.latitude()) && bestLoc.accuracy() < maxAccuracy) {
                                            locationProvider.stopTracking();
                                            FeedHelper feedHelper = new FeedHelper();
                                            feedHelper.updateCity(ChangeCityActivity.this, bestLoc.latitude(), bestLoc.longitude());
                                            flag = false;
                                        } else {
                                            if (count > 2000) {
                                                locationProvider.stopTracking();
                                                flag = false;

                                            }
                                        }

                                    }

                                } catch (Exception e) {
                                    ErrorReporter.reportError(e);
                                }

                            }
                        };
                        thrd.start();


                        break;
                    // Mode value compared literally on item click, so the two strings must stay
                    // identical.
                    case "kz/valtavan/aparupassenger/companions":
                        mode = "kz/valtavan/aparupassenger/companions";
                        break;
                    case "companionsOrder":
                        mode = "companionsOrder";
                        break;
                }
            }
            if (extras.getString("edittext") != null) {
                if (extras.getString("edittext").equals("from")) {
                    getSupportActionBar().setTitle(getResources().getString(R.string.from));
                } else if (extras.getString("edittext").equals("to")) {
                    getSupportActionBar().setTitle(getResources().getString(R.string.to));
                }

            }
        }

        // Preferences are created here, after the extras block, and are needed by
        // applyKeepScreenOn, the popup check and onBackPressed.
        prefs = new PreferenceStore(getApplicationContext());

        applyKeepScreenOn();

        cityListView = findViewById(R.id.cityListView);
        noCitiesTextView = findViewById(R.id.noCities);
        cityEditText = findViewById(R.id.cityEditText);
        popupLayout = findViewById(R.id.popupLayout);
        cityTextView = findViewById(R.id.cityTextView);
        noButton = findViewById(R.id.no);
        yesButton = findViewById(R.id.yes);
        noButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
        // The empty query fills the list before the user types anything.
        loadCities("");

        cityEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentTextLength = s.length();

                // A search runs only when the length moved by at most one since the last change,
                // no pick is being registered and there are at least two characters. Going from
                // "A" to "Al" (1 to 2) searches "Al", while pasting "Almaty" into an empty field
                // (0 to 6) does not.
                if (Math.abs(currentTextLength - previousTextLength) <= 1) {
                    if (!isCitySelecting && s.length() >= 2) {
                        String query = s.toString();
                       loadCities(query);
                    }
                }

                // Updated on every change, including skipped ones, so the next comparison is
                // always against the latest length.
                previousTextLength = s.length();
            }

            public void afterTextChanged(Editable s) {
                // An emptied field reloads the list with the empty query.
                if (cityEditText.length() == 0) {
                    loadCities("");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String accountId = "";
                // Set on a pick and cleared when the server answers the city registration, so
                // typing does not search while a pick is being registered.
                isCitySelecting = true;
                // Moves the cursor to the start of the field.
                cityEditText.setSelection(0);

                // Matches the clicked display name against each city's RecordName; the id comes
                // from RecordID and the name from RecordExt, and if names repeat the last match
                // wins.
                for (int n = 0; n < cities.size(); n++) {
                    if (cities.get(n).getRecordName().equals(cityAdapter.getItem(position))) {
                        selectedCityId = cities.get(n).getRecordID();
                        selectedCityName = cities.get(n).getRecordExt();
                    }
                }

                try {
                    if (selectedCityId!=null) {
                        // In companion mode the pick is broadcast to
                        // "COMPANIONS_PASSENGER_FRAGMENT" as "cityForCallTaxi", echoing the "from"
                        // or "to" field, and the screen closes without saving preferences or
                        // contacting the server.
                        if (mode.equals("kz/valtavan/aparupassenger/companions")) { // для попутчиков
                            Intent intent = new Intent("COMPANIONS_PASSENGER_FRAGMENT");
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "cityForCallTaxi");
                            if (extras.getString("edittext").equals("from")) {
                                bundle.putString("edittext", "from");
                            } else if (extras.getString("edittext").equals("to")) {
                                bundle.putString("edittext", "to");
                            }
                            bundle.putString("cityName", selectedCityName);
                            bundle.putInt("cityId", selectedCityId);
                            intent.putExtras(bundle);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            finish();
                        } else if (mode.equals("companionsOrder")) {
                            Intent intent = new Intent("COMPANIONS_ORDER_ACTIVITY");
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "cityForCompanionsOrder");
                            if (extras.getString("edittext").equals("from")) {
                                bundle.putString("edittext", "from");
                            } else if (extras.getString("edittext").equals("to")) {
                                bundle.putString("edittext", "to");
                            }
                            bundle.putString("cityName", selectedCityName);
                            bundle.putInt("cityId", selectedCityId);
                            intent.putExtras(bundle);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            finish();
                        } else { // для всех остальных случаев
                            // In other modes the pick is saved locally first and then registered;
                            // isCitySelecting stays set until addCity's handler clears it.
                            prefs.setCityId(selectedCityId + "");
                            prefs.setCityName(selectedCityName);
                            addCity(selectedCityId);
                        }
                    } else {
                        // No entry matched, so the flag is reset here because no server call will
                        // clear it.
                        ToastUtils.showToast(ValtavanApplication.getContext().getString(R.string.didnt_choose_city));
                        isCitySelecting = false;
                    }
                } catch (Exception e) {
                    // Any exception resets the flag so typing searches again, and is reported with
                    // the id, the typed text and the account id.
                    isCitySelecting = false;
                    if(prefs!=null)accountId = prefs.getAccountId();
                    ErrorReporter.reportError(e, selectedCityId, cityEditText.getText().toString(), accountId);
                }
            }
        });

        // The saved-city popup appears only on a launch without extras; the receiver can show it
        // again later.
        if(extras == null && prefs.getCityJson() != null) {
            showSavedCityPopup();
        }
    }

    private void closeActivity(View view) {
        finish();
    }


    /**
     * The receiver is unregistered only if onResume ever created it; failures are reported, not
     * thrown.
     */
    @Override
    public void onDestroy() {
        try {
            if (cityUpdateReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(cityUpdateReceiver);
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e, cityUpdateReceiver);
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {

        // One receiver instance is reused across resumes and registered for "CHANGE_CITY_ACTIVITY"
        // each time.
        if (cityUpdateReceiver == null) {
            cityUpdateReceiver = new CityUpdateReceiver();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CHANGE_CITY_ACTIVITY");
        LocalBroadcastManager.getInstance(this).registerReceiver(cityUpdateReceiver, intentFilter);
        super.onResume();
    }

    /**
     * Re-shows the saved-city popup, re-reading the stored JSON, when a "CHANGE_CITY_ACTIVITY"
     * broadcast carries type "update"; other broadcasts are ignored.
     */
    public class CityUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String action = intent.getAction();

            if (bundle != null && action != null) {
                if (action.equals("CHANGE_CITY_ACTIVITY")) {
                    if (bundle.getString("type") != null) {
                        String type = bundle.getString("type");
                        if (type.equals("update")) {
                            showSavedCityPopup();
                        }
                    }
                }
            }
        }
    }

    /**
     * Registers the city id with the server behind a progress dialog titled with add_city and
     * please_wait; both outcomes clear isCitySelecting.
     */
    private void addCity(Integer cityId) {
        ApiClient.sendLocationId(this, false, getString(R.string.add_city), getString(R.string.please_wait), cityId, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                isCitySelecting = false;
                // A null body only shows a toast; a body that fails to parse is reported and
                // leaves the screen as it is.
                if(responseString == null) {
                    ToastUtils.showToast(getString(R.string.error_try_later));
                } else {
                    ResponseModel response = null;

                    try {
                        response = gson.fromJson(responseString, ResponseModel.class);
                    } catch (Exception e) {
                        ErrorReporter.reportError(e, responseString);
                    }

                    if (response != null) {
                        // On "SUCCESS" the three cached feed lists are cleared and the result
                        // carries the city name and id before navigating; "ERROR" shows the
                        // server's text, and any other code does nothing.
                        if (response.getCode().equals("SUCCESS")) {
                            prefs.setNewFeeds(null);
                            prefs.setNewMinibusFeeds(null);
                            prefs.setFeedRouteTaxiOrders(null);
                            String driverProfile = prefs.getDriverProfile();
                            Intent intent = new Intent();
                            intent.putExtra("city", selectedCityName);
                            intent.putExtra("cityId", selectedCityId);
                            setResult(Activity.RESULT_OK, intent);
                            // With no stored driver profile, loadDriverProfile fetches it and
                            // opens MainActivity itself; otherwise profile mode just returns to
                            // the caller and other modes open MainActivity.
                            if (driverProfile == null) {
                                loadDriverProfile();
                            }
                            else {
                                if (mode.equals("profile")) { // вызов из раздела профиля
                                    finish();
                                } else { // для всех остальных случаев
                                    Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                                    startActivity(mainIntent);
                                    finish();
                                }
                            }
                        } else if (response.getCode().equals("ERROR")) {
                            ToastUtils.showToast(response.getText());
                        }
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed request shows a toast and moves ServerUrls to its next server.
                ToastUtils.showToast(getString(R.string.error_try_later));
                isCitySelecting = false;
                ServerUrls.switchServer();
            }
        });
    }

    /**
     * Replaces cities with the server's list and rebuilds the adapter. If parsing throws or the
     * body parses to null, cities and the list view are left as they were.
     */
    private void loadCities(String query) {
        // Sends the typed query, or "" for the full list; every answer rebuilds the adapter, so
        // the latest response to arrive sets what is shown.
        ApiClient.sendSearchQuery(null, null,
                null, null,
                query, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if(responseString != null) {
                    List<CityModel> parsed = null;
                    try {
                        parsed = gson.fromJson(responseString, new TypeToken<List<CityModel>>() {}.getType());
                    } catch (Exception e) {
                        ErrorReporter.reportError(e, responseString);
                    }

                    if (parsed != null) {
                        cities = parsed;
                        int citiesCount = cities.size();
                        ArrayList<String> citiesNames = new ArrayList<>();

                        for (int n = 0; n < cities.size(); n++) {
                            citiesNames.add(cities.get(n).getRecordName());
                        }

                        // The adapter holds display names only, which is why item clicks look
                        // cities up again by RecordName.
                        cityAdapter = new CityListAdapter(ChangeCityActivity.this,
                                citiesNames);
                        cityListView.setAdapter(cityAdapter);

                        // An empty result hides the list and shows the "no cities" text; a
                        // non-empty one does the reverse.
                        if (citiesCount == 0) {
                            noCitiesTextView.setVisibility(View.VISIBLE);
                            cityListView.setVisibility(View.GONE);
                        } else {
                            noCitiesTextView.setVisibility(View.GONE);
                            cityListView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The list is left unchanged; the failure only shows a toast and switches servers.
                ToastUtils.showToast(getString(R.string.error_try_later));
                ServerUrls.switchServer();
            }
        });
    }

    /*Загрузка профиля водителя*/
    private void loadDriverProfile() {
        // Called only after a successful city registration when no driver profile is stored; on
        // success it caches the profile and moves to MainActivity.
        ApiClient.sendAccountProfile(null, null,
                null, null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                if(responseString == null) {
                    ToastUtils.showToast(getString(R.string.error_try_later));
                } else {
                    DriverProfileModel response = null;

                    try {
                        response = gson.fromJson(responseString, DriverProfileModel.class);
                    } catch (Exception e) {
                        ErrorReporter.reportError(e, responseString);
                    }

                    if (response != null) {
                        prefs.setDriverIsBlocked(response.getIs_blocked());
                        // A missing is_approved value is stored as false.
                        prefs.setDriverIsApproved(Boolean.TRUE.equals(response.getIs_approved()));
                        // The raw response string is stored, not a re-serialized model, so later
                        // reads see exactly what the server sent.
                        prefs.setDriverProfile(responseString);
                        // MAIN_ACTIVITY is told to update before a new MainActivity is started and
                        // this screen finishes.
                        Intent intent = new Intent("MAIN_ACTIVITY");
                        intent.putExtra("type", "update");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                        Intent mainIntent = new Intent(ValtavanApplication.getContext(), MainActivity.class);
                        startActivity(mainIntent);
                        finish();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The screen stays open so the user can retry; the server is switched for later
                // requests.
                ToastUtils.showToast(getString(R.string.error_try_later));
                ServerUrls.switchServer();
            }
        });
    }

}
