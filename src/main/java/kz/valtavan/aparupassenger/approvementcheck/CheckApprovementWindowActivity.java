/*
 * Shows a stored account-check prompt to the driver and lets them start a camera capture, postpone
 * the check by an hour or refuse it. onCreate loads the pending check model from PreferenceStore,
 * fills the text and plays a sound, vibration or volume alert; onResume closes the screen once
 * that stored model is gone. The load button routes through a camera-permission check before
 * opening CameraActivity. The close icon opens a popup whose two actions send a snooze or refuse
 * request through ApiClient and parse the reply with the shared Gson instance.
 */
package kz.valtavan.aparupassenger.approvementcheck;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.device.ApiClient;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.driver.DriverInfoOrderFirstActivity;
import kz.valtavan.aparupassenger.model.CheckApprovementModel;
import kz.valtavan.aparupassenger.model.ResponseModel;

import app.common.LocaleWrapper;
import app.common.PreferenceStore;
import app.common.ToastUtils;
import app.common.ErrorReporter;

public class CheckApprovementWindowActivity extends AppCompatActivity implements View.OnClickListener {

    private Button loadButton;
    /**
     * Loaded in onCreate and reused by deferCheckOneHour, which stamps its next check time and
     * writes it back to storage.
     */
    private CheckApprovementModel approvementModel;
    private TextView textView;
    private ImageView closeImageView;
    private PreferenceStore storage;

    /**
     * Shared by both network callbacks to turn the response body into a ResponseModel.
     */
    private Gson gson = new Gson();

    private Vibrator vibrator;

    private final int requestCode = 2;
    /**
     * Registered as a field initializer because an activity result launcher must be registered
     * before the activity reaches STARTED. A denial opens a dialog pointing to the app's system
     * settings instead of asking again.
     */
    private final ActivityResultLauncher<String> permissionLauncher =
             registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
                          @Override
                          public void onActivityResult(Boolean isGranted) {
                                if (!isGranted) {
                                    showCameraSettingsDialog();
                                } else {
                                    startCamera();
                                }
                          }
                    }

            );

    /**
     * checkSelfPermission returns either GRANTED or DENIED, so anything other than DENIED counts
     * as granted.
     */
    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED;
    }

    /**
     * Refusing takes a second confirmation. Only the positive button sends the refuse request; the
     * negative one just closes the dialog.
     */
    private void confirmDiscard() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.отказываясь_от_прохождения_процедуры_вы_так_же_подтверждете_свой_отказ));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
                discardOffer();
                dialog.cancel();
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Hides the load button for 3000 ms, so repeated taps in that window cannot open
     * CameraActivity more than once. The camera screen starts right away and does not wait for the
     * delay.
     */
    private void startCamera() {
        loadButton.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        }, 3000);
        startActivity(new Intent(this, CameraActivity.class));
    }

    private void showCameraSettingsDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);
        // The layout is inflated with no parent because the dialog attaches it with setView.
        View view = LayoutInflater.from(this).inflate(R.layout.allow_camera_access, null);
        dialog.setView(view);
        AppCompatButton okButton = view.findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this app's details page in system settings, where the user can grant
                // camera access by hand after a denial.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", CheckApprovementWindowActivity.this.getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        // Failures from show() are passed to ErrorReporter and not thrown, so the activity keeps
        // running even when the dialog cannot appear.
        try {
            dialog.show();
        } catch (Exception ex) {
            ErrorReporter.reportError(ex);
        }
    }

    private void playAlertSignal() {
        if (getApplicationContext() != null) {
            // The player releases itself when playback completes, so no field holds it.
            MediaPlayer m = MediaPlayer.create(getApplicationContext(), R.raw.playautocheck);
            m.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            m.start();

            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Vibrate in silent-vibrate mode, otherwise turn the notification volume up to maximum
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                // The first value is the delay before starting, and after it the values alternate
                // between on and off, giving three 500 ms pulses separated by 500 ms pauses; -1
                // plays the pattern once without repeating.
                long[] pattern = {0, 500, 500, 500, 500, 500};
                vibrator.vibrate(pattern, -1);
            } else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                // In normal ringer mode the notification stream is raised to its maximum level;
                // flag 0 changes it without showing the system volume UI. In silent mode neither
                // branch runs, so only the sound is played.
                audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), 0);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleWrapper before the activity uses it, so resources and
        // strings follow the locale it applies.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Before closing, a local broadcast with action "MAIN_ACTIVITY" and type "finish" goes to
        // any receiver registered for that action in this process.
        Intent intent1 = new Intent("MAIN_ACTIVITY");
        intent1.putExtra("type", "finish");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Both views share this listener, and the clicked view's id picks the action.
        switch (v.getId()) {
            case R.id.loadButton:
                if (!hasCameraPermission()) {
                    permissionLauncher.launch(android.Manifest.permission.CAMERA);
                } else {
                    startCamera();
                }
                break;
            case R.id.closeImageView:
                showPopupMenu(v);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_approvement_window_layout);
        storage = new PreferenceStore(this);
        // No stored check means nothing to show. Calling finish() inside onCreate sends the
        // activity straight to onDestroy, so the views below are never looked up and onResume does
        // not run.
        approvementModel = storage.getCheckApprovement();
        if (approvementModel == null) {
            finish();
            return;
        }

        loadButton = findViewById(R.id.loadButton);
        closeImageView = findViewById(R.id.closeImageView);
        textView = findViewById(R.id.textTextView);
        loadButton.setOnClickListener(this);
        closeImageView.setOnClickListener(this);
        textView.setText(approvementModel.getTxt());

        playAlertSignal();
    }

    @Override
    protected void onResume() {
        // Reads the store again on each resume, for example after returning from CameraActivity,
        // and closes the screen once the pending check has been cleared. super.onResume is still
        // called after finish, because the framework requires it.
        if (storage.getCheckApprovement() == null) {
            finish();
        }
        super.onResume();
    }

    public void showPopupMenu(View v) {
        try {
            PopupMenu popup = new PopupMenu(this, v);
            popup.inflate(R.menu.close_check_approve_menu);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int id = item.getItemId();
                    switch (id) {
                        case R.id.defer_1_hour:
                            // Both menu actions set this static flag before sending any request.
                            // It therefore stays set even if the request fails or the refusal is
                            // cancelled in the confirmation dialog.
                            DriverInfoOrderFirstActivity.offerEnabled = true;
                            deferCheckOneHour();
                            return true;
                        case R.id.discard:
                            DriverInfoOrderFirstActivity.offerEnabled = true;
                            confirmDiscard();
                            return true;
                        // Returning false for other items leaves the click unhandled by this
                        // listener.
                        default:
                            return false;
                    }
                }
            });
            popup.show();
        } catch (Exception e) {
            // Errors from building or showing the menu are reported together with the anchor view
            // and not thrown.
            ErrorReporter.reportError(e, v);
        }
    }

    private void discardOffer() {
        ApiClient.sendAccountApproveRefuse(this, false, getString(R.string.отказ_от_оферты), getString(R.string.please_wait), false, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseBody) {
                ResponseModel model = null;
                try {
                    // A body that cannot be parsed is reported and leaves model null, so nothing
                    // is stored, no toast appears and the screen stays open.
                    model = gson.fromJson(responseBody, ResponseModel.class);
                } catch (Exception e) {
                    ErrorReporter.reportError(e, responseBody);
                }
                if (model != null) {
                    // Only the code "SUCCESS" records the offer as not accepted and closes the
                    // screen. Any other code shows the server's text as a toast.
                    if (model.getCode().equals("SUCCESS")) {
                        storage.setDriverOffertAccept(false);
                        finish();
                    } else {
                        ToastUtils.showToast(model.getText());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                // Transport or HTTP errors show a generic retry-later toast and leave the screen
                // open.
                ToastUtils.showToast(getString(R.string.error_try_later));
            }
        });
    }

    private void deferCheckOneHour() {
        // The snooze request carries the id of the stored check model.
        ApiClient.sendAccountApproveSnooze(this, false, getString(R.string.loading___), getString(R.string.please_wait), approvementModel.getId(), new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                ResponseModel model = null;
                try {
                    model = gson.fromJson(responseBody, ResponseModel.class);
                } catch (Exception e) {
                    ErrorReporter.reportError(e, responseBody);
                }
                if (model != null) {
                    if (model.getCode().equals("SUCCESS")) {
                        // Sets the next check one hour from now: with a current time of 1,000,000
                        // ms the stored value becomes 1,000,000 + 3,600,000 = 4,600,000 ms.
                        Long timestamp = System.currentTimeMillis() + 3600*1000;
                        approvementModel.setNextCheckTime(timestamp);
                        // Writing the model back keeps it in storage, so onResume still finds it
                        // and only its next check time has changed.
                        storage.setCheckApprovement(approvementModel);
                        finish();
                    } else {
                        ToastUtils.showToast(model.getText());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showToast(getString(R.string.error_try_later));
            }
        });
    }
}
