/*
 * Shows a pending auto-check request stored as JSON in PreferenceStore and lets the user answer it
 * by opening CameraActivity. onCreate parses the stored model, finishes if it is missing or
 * unparsable, shows its text and starts a sound or vibration alarm while the model is not yet
 * viewed. onResume, when the screen is on, writes a deadline into the model, saves it and reports
 * the view to the server; the viewed flag is set only after the server answers success. A local
 * receiver registered in onResume lets other components close the window, and camera permission
 * flows through an activity-result launcher.
 */
package kz.valtavan.aparupassenger.autocheck;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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

import java.util.Timer;
import java.util.TimerTask;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.approvementcheck.CameraActivity;
import kz.valtavan.aparupassenger.model.CheckAutoFcmModel;

import app.common.ErrorReporter;
import app.common.LocaleWrapper;
import app.common.PreferenceStore;
import app.common.ServerUrls;

public class CheckAutoWindowActivity extends AppCompatActivity {

    private Button turnOnButton;
    private CheckAutoFcmModel checkModel;
    private PreferenceStore storage;
    private Gson gson = new Gson();
    private CheckAutoWindowReceiver closeReceiver = null;
    private final int requestCode = 2;
    private MediaPlayer alarmPlayer;
    /**
     * Created once per activity instance; onPause cancels it to stop the repeating alarm sound,
     * and a cancelled java.util.Timer cannot be scheduled again, while startAlarm is reached only
     * from onCreate.
     */
    private Timer alarmTimer=new Timer();
    private Vibrator vibrator;
    /**
     * Registered as a field initializer so registration happens before the activity starts, as the
     * result API requires; a granted result opens the camera, a refusal shows the dialog that
     * leads to app settings.
     */
    private final ActivityResultLauncher<String> cameraPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean result) {
                    if (!result) {
                        showCameraPermissionDialog();
                    } else {
                        openCamera();
                    }
                }
            });
    /**
     * Starts with the check text and is overwritten with the permission or missing-camera message
     * when those cases occur.
     */
    TextView messageText;


    /**
     * Every resource lookup in this activity goes through the context returned by
     * LocaleWrapper.wrap.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }


    @Override
    public void onBackPressed() {

        // Any local receiver registered for the "MAIN_ACTIVITY" action gets a "finish" request
        // before this window itself closes through the normal back handling.
        Intent intent = new Intent("MAIN_ACTIVITY");
        intent.putExtra("type", "finish");
        LocalBroadcastManager.getInstance(CheckAutoWindowActivity.this).sendBroadcast(intent);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_auto_window_layout);

        storage = new PreferenceStore(this);

        messageText = (TextView) findViewById(R.id.textTextView);
        try {
            // Malformed JSON is reported and leaves checkModel null; Gson also returns null for a
            // null or empty string, so every such case reaches the finish below.
            checkModel = gson.fromJson(storage.getCheckAuto(), CheckAutoFcmModel.class);
        } catch (Exception e) {
            ErrorReporter.reportError(e, storage.getCheckAuto());
        }
        if (checkModel == null) {
            // finish() does not stop onCreate, so the return keeps the listener and text code from
            // touching a null model.
            finish();
            return;
        }

        turnOnButton = (Button) findViewById(R.id.turn_on);
        turnOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without permission the launcher shows the system prompt and the text explains
                // why; the answer arrives later in the launcher callback, not here.
                if (!hasCameraPermission()) {

                    cameraPermissionLauncher.launch(android.Manifest.permission.CAMERA);
                    messageText.setText(getString(R.string.permission_necessary));
                } else {
                    openCamera();
                }
            }
        });

        messageText.setText(checkModel.getTxt());
        // Once the server has confirmed the view and the model was saved with viewed true,
        // reopening the window shows the text without any alarm.
        if (!checkModel.isViewed()) startAlarm();

    }


    @Override
    protected void onDestroy() {
        try {
            if (closeReceiver != null) {
                LocalBroadcastManager.getInstance(CheckAutoWindowActivity.this).unregisterReceiver(closeReceiver);
            }
        } catch (Exception ex) {
            ErrorReporter.reportError(ex, closeReceiver);
        }
        // Releasing frees the native player; in the normal lifecycle onPause has already cancelled
        // the timer that calls start on it.
        if (alarmPlayer != null) {
            alarmPlayer.release();
            alarmPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stops the repeating alarm as soon as the window leaves the foreground.
        alarmTimer.cancel();
        super.onPause();
    }

    @Override
    protected void onResume() {

        // finish() only schedules closing, so the rest of onResume still runs with the model
        // parsed in onCreate.
        if (storage.getCheckAuto() == null) finish();
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // The view is recorded only while the screen is on, so a window raised on a dark screen
        // stays unviewed until the user can see it.
        if (powerManager.isScreenOn()) {
            if (!checkModel.isViewed()) markAutoCheckViewed();
        }

        // One receiver instance is reused; it is registered on each resume for
        // "CHECK_AUTO_WINDOW_ACTIVITY" and unregistered only in onDestroy.
        if (closeReceiver == null) {
            closeReceiver = new CheckAutoWindowReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("CHECK_AUTO_WINDOW_ACTIVITY");
        LocalBroadcastManager.getInstance(CheckAutoWindowActivity.this).registerReceiver(closeReceiver, intentFilter);

        super.onResume();
    }

    /**
     * Deadline is now plus the model's minutes in milliseconds, e.g. getMinute() of 5 gives now +
     * 5*60*1000 = now + 300000. The model is saved before the request so the deadline persists
     * even if the call fails; success sets viewed and saves again, while failure switches server
     * and leaves viewed false, so the next on-screen resume recomputes the deadline and retries.
     */
    private void markAutoCheckViewed() {
        checkModel.setTimeOfOver(System.currentTimeMillis() + checkModel.getMinute() * 60 * 1000);
        storage.setCheckAuto(gson.toJson(checkModel));
        Log.e("AutoCheck", "setTimeOfOver and autoCheckViewed");
        ApiClient.sendAutoCheckViewed(this, null, null, null, checkModel.getId(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                checkModel.setViewed(true);
                storage.setCheckAuto(gson.toJson(checkModel));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ServerUrls.switchServer();
            }
        });
    }

    private boolean hasCameraPermission() {
        // checkSelfPermission returns either GRANTED or DENIED, so anything other than DENIED
        // counts as granted.
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED;
    }

    /**
     * The button is hidden for 3000 ms to block repeated taps and then shown again by a Handler on
     * the main looper; the hiding happens before the feature check, so it also reappears when no
     * camera is present.
     */
    private void openCamera() {
        turnOnButton.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        turnOnButton.setVisibility(View.VISIBLE);
                    }
                });

            }
        }, 3000);
        // FEATURE_CAMERA refers to a rear-facing camera; devices without it get the message and
        // CameraActivity is never started.
        if (!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            messageText.setText(getString(R.string.camera_not_available));
            return;
        }


        Log.d("Fu11", "Started Activity");
        startActivity(new Intent(CheckAutoWindowActivity.this, CameraActivity.class));

    }

    /**
     * Opens this app's details screen in system settings so the user can grant the camera there;
     * NEW_TASK starts settings in its own task, and errors from show() are reported instead of
     * crashing.
     */
    private void showCameraPermissionDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);
        View view = LayoutInflater.from(this).inflate(R.layout.allow_camera_access, null);
        dialog.setView(view);
        AppCompatButton submitButton = (AppCompatButton) view.findViewById(R.id.ok);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent()
                        .setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.fromParts("package", getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
    }


    /**
     * Behaviour depends on ringer mode: vibrate mode plays the pattern once (repeat -1), meaning
     * no delay then three 500 ms buzzes separated by 500 ms pauses; normal mode sets the music
     * stream index to 20 and replays the sound; silent mode does nothing beyond creating the
     * player.
     */
    private void startAlarm() {
        alarmPlayer = MediaPlayer.create(this, R.raw.playautocheck);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            long[] patern = {0, 500, 500, 500, 500, 500};
            vibrator.vibrate(patern, -1);
        } else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            int setVolumeMedia = 20;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, setVolumeMedia, 0);
            // Repeat the alarm sound every 15 seconds until the timer is cancelled
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's background thread; once the clip has completed, start()
                    // plays it again from the beginning.
                    alarmPlayer.start();
                }
            };
            alarmTimer.schedule(timerTask, 0, 15000);
        }
    }

    /**
     * Finishes the activity when a "CHECK_AUTO_WINDOW_ACTIVITY" broadcast carries type "finish";
     * intents without extras are ignored.
     */
    public class CheckAutoWindowReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            String action = intent.getAction();
            if (extras != null && action.equals("CHECK_AUTO_WINDOW_ACTIVITY")) {
                if (extras.getString("type")
                        .equals("finish")) {
                    finish();
                }
            }
        }
    }

}
