/*
 * Shows a blocking prompt that asks the user to turn on location, network access or drawing over
 * other apps, and closes itself once that setting is on. onCreate picks one of four modes ("gps",
 * "internet", "xiaomi" or "window") from the "type" extra and the device state. It fills the
 * layout for that mode, stores the matching settings action in settingsAction and starts a
 * background thread that polls the setting once a second. The turn-on button opens the settings
 * screen for the current mode, and the number views copy a phone number to the clipboard. The
 * polling thread reads mode and the destroyed flag, which onDestroy sets to stop it.
 */
package kz.valtavan.aparupassenger.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.ErrorReporter;
import app.common.LocaleWrapper;
import app.common.PreferenceStore;
import app.device.ClipboardUtils;
import app.device.DeviceUtils;
import app.device.FeedHelper;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

public class GPSandInternetWindowActivity extends androidx.appcompat.app.AppCompatActivity implements android.view.View.OnClickListener  {

    TextView firstNumberTextView;
    TextView secondNumberTextView;
    TextView callCenterTextView;
    ImageView phoneImageView;
    LinearLayout phonesLayout;

    ImageView mainImageView;
    TextView titleTextView;
    TextView textTextView;
    Button turnOnButton;
    Context context;
    /**
     * Boxed flag used here only as the starting value of isInternet.
     */
    private Boolean FALSE = false;
    /**
     * Taken from the "isInternet" extra in internet mode; the polling thread reads it to decide
     * whether FeedHelper.showInternetWindow is also called after finishing.
     */
    private Boolean isInternet = FALSE;
    /**
     * Every branch of onCreate sets this to one of the four mode strings before the polling thread
     * starts, so both onClick and the thread can switch on it.
     */
    private String mode;
    /**
     * Volatile because onDestroy writes it on the main thread while the polling thread reads it
     * around each sleep.
     */
    private volatile boolean destroyed = false;
    /**
     * Settings screen action for the current mode; the "xiaomi" mode sets it, but its button path
     * goes through openAppPermissionSettings instead.
     */
    String settingsAction;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup in this activity goes through the context returned by
        // LocaleWrapper.wrap.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    private void openAppPermissionSettings() {
        Intent intent;
        // When getMiuiVersion returns a value below 130 other than -1, the standard
        // application-details screen for this package opens in a new task. For -1 or any value of
        // 130 and above, the permissions editor activity named below is targeted, with this
        // package in "extra_pkgname".
        if (DeviceUtils.getMiuiVersion() < 130 && DeviceUtils.getMiuiVersion() != -1) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", ValtavanApplication.getContext().getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", getPackageName());
        }
        startActivity(intent);
    }

    /**
     * Left empty, so the back key does not close the prompt; it closes when the polling thread
     * calls finish.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so the polling thread sees it at its next check and stops
        // within about one second.
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.turn_on:
                // "window" mode opens the overlay-permission screen for this package through a
                // "package:" URI, while "gps" and "internet" open their action with no data.
                if (mode.equals("window")) {
                    startActivity(new Intent(settingsAction, Uri.parse("package:" + ValtavanApplication.getContext().getPackageName())));
                } else if (mode.equals("xiaomi")) {
                    openAppPermissionSettings();
                } else {
                    startActivity(new Intent(settingsAction));
                }
                break;
            case R.id.firstNumberTextView:
                ClipboardUtils.copyToClipboard(firstNumberTextView.getText().toString());
                break;
            case R.id.secondNumberTextView:
                ClipboardUtils.copyToClipboard("8 (7000) 000-002");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView, so the inflated layout uses it.
        setTheme(R.style.notificationColor);
        setContentView(R.layout.gps_and_internet_window_layout);

        Bundle extras = getIntent().getExtras();
        // Kept so the polling thread can pass this activity to DeviceUtils.isLocationEnabled and
        // ApiHelper.canDrawOverlays.
        context = this;


        PreferenceStore preferenceStore = new PreferenceStore(ValtavanApplication.getContext());

        mainImageView = findViewById(R.id.mainImageView);
        titleTextView = findViewById(R.id.titleTextView);
        textTextView = findViewById(R.id.textTextView);
        firstNumberTextView = findViewById(R.id.firstNumberTextView);
        secondNumberTextView = findViewById(R.id.secondNumberTextView);
        phonesLayout = findViewById(R.id.phonesLayout);
        turnOnButton = findViewById(R.id.turn_on);
        callCenterTextView = findViewById(R.id.callCenterTextView);
        phoneImageView = findViewById(R.id.phoneImageView2);

        // The first number is always underlined; the second is underlined only for non-drivers, in
        // the branch below.
        firstNumberTextView.setPaintFlags(firstNumberTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Drivers see one number, with the second view emptied and disabled and the phone icon
        // hidden; everyone else sees two numbers, the second one underlined and enabled.
        if (preferenceStore.isDriver()) {
            callCenterTextView.setText(context.getResources().getString(R.string.call_center_phone_numbers_driver));
            firstNumberTextView.setText("8 (700) 000-00-01");
            secondNumberTextView.setText("");
            secondNumberTextView.setEnabled(false);
            phoneImageView.setVisibility(View.GONE);
        } else {
            callCenterTextView.setText(context.getResources().getString(R.string.call_center_phone_numbers));
            firstNumberTextView.setText("8 (700) 000-00-03");
            secondNumberTextView.setPaintFlags(secondNumberTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            secondNumberTextView.setText("000-002");
            secondNumberTextView.setEnabled(true);
            phoneImageView.setVisibility(View.VISIBLE);
        }

        // Branches are tried in order: an explicit "gps" or "internet" type wins. With no extras
        // or any other type, one of the two overlay prompts below is shown.
        if (extras != null && extras.getString("type") != null && extras.getString("type").equals("gps")) {
            settingsAction = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
            mode = "gps";
            mainImageView.setImageDrawable(ValtavanApplication.getContext().getResources().getDrawable(R.drawable.vector_drawable_geo));
            phonesLayout.setVisibility(View.GONE);
            titleTextView.setText(R.string.gps_title);
            textTextView.setText(R.string.gps_text);
        } else if (extras != null && extras.getString("type") != null && extras.getString("type").equals("internet")) {
            settingsAction = Settings.ACTION_SETTINGS;
            isInternet = extras.getBoolean("isInternet");
            mode = "internet";
        } else if (DeviceUtils.isMiui() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !Settings.canDrawOverlays(ValtavanApplication.getContext())) {
            mainImageView.setImageDrawable(ValtavanApplication.getContext().getResources().getDrawable(R.drawable.vector_drawable_okna));
            phonesLayout.setVisibility(View.GONE);
            titleTextView.setVisibility(View.GONE);
            textTextView.setText(R.string.xiaomi_window_alert);
            settingsAction = Settings.ACTION_MANAGE_OVERLAY_PERMISSION;
            mode = "xiaomi";
        } else {
            mainImageView.setImageDrawable(ValtavanApplication.getContext().getResources().getDrawable(R.drawable.vector_drawable_okna));
            phonesLayout.setVisibility(View.GONE);
            titleTextView.setVisibility(View.GONE);
            textTextView.setText(R.string.window_permissions_text);
            settingsAction = Settings.ACTION_MANAGE_OVERLAY_PERMISSION;
            mode = "window";
        }


        turnOnButton.setOnClickListener(this);
        firstNumberTextView.setOnClickListener(this);
        secondNumberTextView.setOnClickListener(this);


        // The thread is anonymous and kept in no field; it ends itself through flag or destroyed.
        try {
            // Poll once per second and close this window once the required setting is available.
            new Thread() {
                public void run() {
                    try {
                        // The loop ends when a case clears flag, an exception escapes or the
                        // activity is destroyed.
                        Boolean flag = true;
                        while (flag && !destroyed) {
                            // Sleeping before the first check keeps the window up for at least one
                            // second. For example, a setting enabled 2.5 s after start is seen on
                            // the third wake, near 3 s.
                            Thread.sleep(1000);
                            if (destroyed) {
                                break;
                            }
                            // Maps the mode string to a number for the second switch; modeId stays
                            // -1 only for a mode other than the four set in onCreate.
                            int modeId = -1;
                            switch (mode) {
                                case "gps":
                                    modeId = 0;
                                    break;

                                case "internet":
                                    modeId = 1;
                                    break;

                                case "window":
                                    modeId = 2;
                                    break;

                                case "xiaomi":
                                    modeId = 3;
                                    break;

                            }

                            switch (modeId) {
                                case 0:
                                    // Clearing flag after finish ends the loop after this pass.
                                    if (DeviceUtils.isLocationEnabled(context)) {
                                        finish();
                                        flag = false;
                                    }
                                    break;

                                case 1:
                                    // An active network that is still connecting also counts, so
                                    // the prompt can close before the connection completes.
                                    ConnectivityManager connectivityManager = (ConnectivityManager) GPSandInternetWindowActivity.this.getSystemService(CONNECTIVITY_SERVICE);
                                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                                    if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                                        try {
                                            // Both branches finish. When the "isInternet" extra
                                            // was false, FeedHelper.showInternetWindow is also
                                            // called. An exception from either is reported, and
                                            // flag is still cleared below.
                                            if (isInternet) {
                                                finish();
                                            } else {
                                                finish();
                                                FeedHelper.showInternetWindow(GPSandInternetWindowActivity.this);
                                            }
                                        } catch (Exception e) {
                                            ErrorReporter.reportError(e);
                                        }
                                        flag = false;
                                    }
                                    break;

                                case 2:
                                    // Overlay checks run only on API 23 and above; below that,
                                    // flag is never cleared here, so the loop continues until the
                                    // activity is destroyed.
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                        if (Settings.canDrawOverlays(ValtavanApplication.getContext())) {
                                            finish();
                                            flag = false;
                                        }
                                    }
                                    break;

                                case 3:
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                        // The "xiaomi" mode checks through
                                        // ApiHelper.canDrawOverlays with this activity rather than
                                        // Settings.canDrawOverlays.
                                        if (ApiHelper.canDrawOverlays(context)) {
                                            finish();
                                            flag = false;
                                        }
                                    }
                                    break;

                                default:

                                    break;
                            }
                        }
                    } catch (Exception e) {
                        // Any exception in the loop, including an interrupted sleep, is reported
                        // and ends polling.
                        ErrorReporter.reportError(e);
                    }
                }
            }.start();
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
    }
}
