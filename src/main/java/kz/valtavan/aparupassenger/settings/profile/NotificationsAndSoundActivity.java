/*
 * Screen where a driver sets notification, sound and nearby-order range preferences. Push and
 * feed-sound switches and the range seek bar are saved only to the local PreferenceStore, while
 * the important-messages, order-popup and intercity switches are sent to the server and, once it
 * answers SUCCESS, copied into the driverProfile JSON kept in that store. onCreate must parse
 * driverProfile and attach the listeners before populateSwitches runs, and onCheckedChanged
 * compares each new value with the profile so that filling the switches or rolling one back sends
 * no request. Failed server calls change the server URL and put the switch back.
 */
package kz.valtavan.aparupassenger.settings.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.common.ErrorReporter;
import app.common.PreferenceStore;
import app.common.ServerUrls;
import app.common.ToastUtils;
import app.device.ApiClient;
import app.device.MetricaEvents;
import app.device.TextFormatter;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.DriverProfileModel;
import kz.valtavan.aparupassenger.model.ResponseModel;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;
import kz.valtavan.aparupassenger.utils.CustomProgressDialog;
import kz.valtavan.aparupassenger.utils.GPSandInternetWindowActivity;

/**
 * Acts as its own switch listener, so one onCheckedChanged handles all five switches by view id;
 * the view fields are bound in onCreate.
 */
public class NotificationsAndSoundActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    private PreferenceStore settingsStore;
    private TextView rangeTextView;
    private SeekBar rangeSeekBar;
    private SwitchCompat pushSwitch;
    private SwitchCompat feedSoundSwitch;
    private SwitchCompat importantMessagesSwitch;
    private SwitchCompat suggestOrderPopupSwitch;
    private SwitchCompat pushIntercityPopupSwitch;
    /**
     * Parsed from the JSON string in PreferenceStore and written back there after each successful
     * server change; its Boolean fields may be null, which populateSwitches and onCheckedChanged
     * handle per switch.
     */
    private DriverProfileModel driverProfile;
    CustomProgressDialog progressDialog;

    /**
     * Sends the new order-popup value with a blocking progress dialog. Any failure, non-SUCCESS
     * code, missing text or parse error puts both the switch and driverProfile back to !newValue.
     * On success the profile is also persisted.
     */
    private void updateOrderPopupSetting(final CompoundButton button, final Boolean newValue) {
        // Not cancelable, so the switch cannot be touched again before the server answers; a
        // failure to show is only reported and the request still goes out.
        progressDialog.setCancelable(false);
        try {
            progressDialog.show();
        }catch (Exception e){
            ErrorReporter.reportError(e);
        }
        ApiClient.sendAcceptBoolean3(null, null, null, null, newValue,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Calls ServerUrls.switchServer, then restores the old value; setChecked re-enters
                // onCheckedChanged, which finds the profile still holding that old value and sends
                // nothing.
                ServerUrls.switchServer();
                button.setChecked(!newValue);
                driverProfile.send_order_popup_window = !newValue;
                progressDialog.dismiss();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Gson gson = new Gson();
                    ResponseModel responseModel = gson.fromJson(responseString, ResponseModel.class);
                    // A missing text counts as failure here because the success path shows that
                    // text in a toast.
                    if (!responseModel.code.equals("SUCCESS") || responseModel.text == null) {
                        button.setChecked(!newValue);
                        driverProfile.send_order_popup_window = !newValue;
                        progressDialog.dismiss();
                    } else {
                        progressDialog.dismiss();
                        button.setChecked(newValue);
                        driverProfile.send_order_popup_window = newValue;
                        // Persists the whole profile as JSON so the new value is read back the
                        // next time onCreate parses it.
                        settingsStore.setDriverProfile(new Gson().toJson(driverProfile));
                        ToastUtils.showToast(responseModel.text);
                    }
                } catch (Exception e) {
                    // Also covers a null or unparsable body and a null code, reverting exactly as
                    // the network failure path does.
                    button.setChecked(!newValue);
                    driverProfile.send_order_popup_window = !newValue;
                    progressDialog.dismiss();
                    ErrorReporter.reportError(e, responseString);
                }
            }
        });
    }

    private void populateSwitches() {
        // Inverse of the seek bar mapping: a stored 500 gives (500 - 100) / 100 = 4; a stored 0
        // (disabled) gives -1, which the bar clamps to its minimum 0.
        rangeSeekBar.setProgress((settingsStore.getClosestOrderRange() - 100) / 100);
        pushSwitch.setChecked(settingsStore.isDriverNotificationFlag());
        feedSoundSwitch.setChecked(settingsStore.isSound());

        // Switches whose profile value is null are hidden, except the intercity one, which stays
        // as laid out.
        if (driverProfile.getSend_notif_feed_push() != null) {
            importantMessagesSwitch.setChecked(driverProfile.getSend_notif_feed_push());
        } else {
            importantMessagesSwitch.setVisibility(View.GONE);
        }
        if (driverProfile.getSendTbPush() != null) {
            pushIntercityPopupSwitch.setChecked(driverProfile.getSendTbPush());
        }
        if (driverProfile.getSend_order_popup_window() != null) {
            suggestOrderPopupSwitch.setChecked(driverProfile.getSend_order_popup_window());
        } else {
            suggestOrderPopupSwitch.setVisibility(View.GONE);
        }
    }

    /**
     * Sets a switch without reaching onCheckedChanged, so a rollback does not send the opposite
     * value to the server; the activity is reattached as listener afterwards.
     */
    private void setCheckedSilently(CompoundButton button, boolean checked) {
        button.setOnCheckedChangeListener(null);
        button.setChecked(checked);
        button.setOnCheckedChangeListener(this);
    }

    private void keepScreenOnIfNeeded() {
        // Keeps the screen on only for drivers who enabled the wake-lock preference.
        if (settingsStore.isDriver()) {
            if (settingsStore.isWakeLock()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    // Each seek bar step is 100 m starting at 100 m; the lowest step means the range is disabled (stored as 0)
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            // Only updates the label while dragging, e.g. progress 4 formats 500 metres and
            // progress 0 shows the disabled text instead; nothing is saved until the touch ends.
            rangeTextView.setText(TextFormatter.formatMeters(progress * 100 + 100));
            if (progress == 0) {
                rangeTextView.setText(ValtavanApplication.getContext().getString(R.string.disabled));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Saves once per drag: progress 4 becomes 500, which is stored and reported; progress
            // 0 becomes 100, which is stored and reported as 0.
            int progress = seekBar.getProgress();
            progress = progress * 100 + 100;
            settingsStore.setClosestOrderRange(progress == 100 ? 0 : progress);
            MetricaEvents.reportClosestOrdersRangeChanged(progress == 100 ? 0 : progress);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifications_and_sound_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.уведомления_и_звук));
        Drawable upArrow = getResources().getDrawable(R.drawable.back_icon);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        settingsStore = new PreferenceStore(this);
        // Must be parsed before populateSwitches and before any switch event, since both read it.
        driverProfile = new Gson().fromJson(settingsStore.getDriverProfile(), DriverProfileModel.class);
        keepScreenOnIfNeeded();
        pushSwitch = findViewById(R.id.pushNotificationsSwitch);
        feedSoundSwitch = findViewById(R.id.feedSoundSwitch);
        importantMessagesSwitch = findViewById(R.id.importantMessagesSwitch);
        suggestOrderPopupSwitch = findViewById(R.id.suggestOrderPopupSwitch);
        pushIntercityPopupSwitch = findViewById(R.id.pushIntercityPopupSwitch);

        rangeSeekBar = findViewById(R.id.seekBar);
        rangeTextView = findViewById(R.id.rangeTextView);

        // Listeners are attached before populateSwitches, so any setChecked there that changes a
        // switch reaches onCheckedChanged; local switches rewrite the same stored value and server
        // switches send nothing while their value matches the profile.
        pushSwitch.setOnCheckedChangeListener(this);
        feedSoundSwitch.setOnCheckedChangeListener(this);
        importantMessagesSwitch.setOnCheckedChangeListener(this);
        suggestOrderPopupSwitch.setOnCheckedChangeListener(this);
        pushIntercityPopupSwitch.setOnCheckedChangeListener(this);
        rangeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        // Created once and reused by every order-popup request.
        progressDialog = new CustomProgressDialog(NotificationsAndSoundActivity.this, getString(R.string.отправка_запроса));
        populateSwitches();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
        // Local switches save straight to PreferenceStore; server switches send a request only
        // when the new state differs from the profile.
        switch (compoundButton.getId()) {
            case R.id.pushNotificationsSwitch:
                settingsStore.setDriverNotificationFlag(b);
                break;
            case R.id.feedSoundSwitch:
                settingsStore.setSound(b);
                break;
            case R.id.importantMessagesSwitch:
                // A null profile value also triggers a request, so the first change reaches the
                // server.
                if (driverProfile.getSend_notif_feed_push() == null || driverProfile.getSend_notif_feed_push() != b) {
                    updateImportantMessagesSetting(b);
                }
                break;
            case R.id.suggestOrderPopupSwitch:
                // Unlike the other server switches, a null value sends nothing; populateSwitches
                // hides this switch in that case.
                if (driverProfile.getSend_order_popup_window() != null && driverProfile.getSend_order_popup_window() != b) {
                    updateOrderPopupSetting(compoundButton, b);
                }
                break;
            case R.id.pushIntercityPopupSwitch: {
                if (driverProfile.getSendTbPush() == null || driverProfile.getSendTbPush() != b) {
                    updateIntercityPopupSetting(b);
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every return to the screen, not only on creation.
        checkInternetConnection();
    }

    public void checkInternetConnection() {
        ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // No active network, or one neither connected nor connecting, counts as offline and opens
        // the internet warning window.
        boolean isInternet = networkInfo != null && networkInfo.isConnectedOrConnecting();
        if (!isInternet) {
            Intent intent = new Intent(ValtavanApplication.getContext(), GPSandInternetWindowActivity.class);
            // The start goes through the application context, which needs FLAG_ACTIVITY_NEW_TASK
            // to launch an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("type", "internet");
            bundle.putBoolean("isInternet", true);
            intent.putExtras(bundle);
            ValtavanApplication.getContext().startActivity(intent);
        }
    }

    private void updateIntercityPopupSetting(final Boolean isActive) {
        // Sent without a progress dialog, so the switch shows the new value while the request
        // runs.
        ApiClient.sendAcceptBoolean(null, null, null, null, isActive, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ServerUrls.switchServer();
                setCheckedSilently(pushIntercityPopupSwitch, !isActive);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ResponseModel responseModel = null;
                try {
                    responseModel = new Gson().fromJson(responseString, ResponseModel.class);
                } catch (Exception e) {
                    ErrorReporter.reportError(e, responseString);
                }
                // A body that fails to parse, or a code other than SUCCESS or ERROR, leaves the
                // switch at the new value without updating the profile.
                if (responseModel != null) {
                    if (responseModel.getCode().equals("SUCCESS")) {
                        driverProfile.setSendTbPush(isActive);
                        settingsStore.setDriverProfile(new Gson().toJson(driverProfile));
                    } else if (responseModel.getCode().equals("ERROR")) {
                        setCheckedSilently(pushIntercityPopupSwitch, !isActive);
                        ToastUtils.showToast(responseModel.getText());
                    }
                }
            }
        });
    }

    private void updateImportantMessagesSetting(final Boolean isActive) {
        // Same flow as updateIntercityPopupSetting, through sendAcceptBoolean2, for the
        // important-messages switch and its profile field.
        ApiClient.sendAcceptBoolean2(null, null, null, null, isActive, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ServerUrls.switchServer();
                setCheckedSilently(importantMessagesSwitch, !isActive);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("JaneNotification", "true");
                ResponseModel responseModel = null;
                try {
                    responseModel = new Gson().fromJson(responseString, ResponseModel.class);
                } catch (Exception e) {
                    ErrorReporter.reportError(e, responseString);
                }
                if (responseModel != null) {
                    if (responseModel.getCode().equals("SUCCESS")) {
                        driverProfile.setSend_notif_feed_push(isActive);
                        settingsStore.setDriverProfile(new Gson().toJson(driverProfile));
                    } else if (responseModel.getCode().equals("ERROR")) {
                        // This revert uses plain setChecked, so onCheckedChanged runs with the old
                        // value and compares it with the profile, which this call left unchanged.
                        importantMessagesSwitch.setChecked(!isActive);
                        ToastUtils.showToast(responseModel.getText());
                    }
                }
            }
        });
    }
}
