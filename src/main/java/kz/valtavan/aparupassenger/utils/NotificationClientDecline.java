/*
 * Alert window built from intent extras: an optional message in "text", a notification type, and
 * an order as JSON in "feedOrder", whose first waypoint fills the from-place text. While open, it
 * repeats a sound or vibration up to three times, ten seconds apart, and wakes the screen if it is
 * off. The user can go back to MainActivity, close it, or confirm adding the order's phone to a
 * blacklist through a POST request; each choice stops the sound and cancels notifications. A local
 * "NOTIFICATION_ACTIVITY" broadcast with type "finish" closes it, and onDestroy stops the timer,
 * sound and vibration and re-enables the keyguard.
 */
package kz.valtavan.aparupassenger.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import app.common.ErrorReporter;
import app.common.PreferenceStore;
import app.common.ServerUrls;
import app.common.QuanetroBridge;
import app.common.ToastUtils;
import app.device.ApiClient;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.FeedOrderModel;
import kz.valtavan.aparupassenger.model.ResponseModel;
import kz.valtavan.aparupassenger.model.Wp;
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;
import com.google.gson.reflect.TypeToken;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class NotificationClientDecline extends Activity implements View.OnClickListener {

    /**
     * Null until onCreate parses the "feedOrder" extra; it stays null when that extra is missing
     * or invalid, and then the ban button does nothing.
     */
    private FeedOrderModel feedOrder = null;
    private Gson gson = new Gson();
    private String notificationType = "";
    /**
     * Empty by default; onCreate replaces it with the "text" extra when extras are present.
     */
    private String text = "";
    private PreferenceStore preferences = null;
    private ServerUrls serverUrls = new ServerUrls();
    private DeclineReceiver declineReceiver = null;
    private NotificationHelper notificationHelper = NotificationHelper.Companion.getInstance();


    ImageView closeButton;
    TextView declineAlertText;
    Button toListButton;
    TextView toBanButton;

    Timer alertTimer;
    MediaPlayer mediaPlayer;
    private Vibrator vibrator;
    /**
     * Non-null only when wakeUpScreen disabled the keyguard, so onDestroy knows it has to
     * re-enable it.
     */
    private KeyguardManager.KeyguardLock disabledKeyguardLock = null;

    /**
     * Number of alerts played so far; changed only on the timer's thread, which stops playing at
     * three.
     */
    int alertCount = 0;

    private void playAlertSound() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            // Each call releases and replaces mediaPlayer, so the stop calls in onClick reach only
            // the most recent player.
            if (mediaPlayer != null) mediaPlayer.release();
            mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.playdelete);
            mediaPlayer.start();
        } else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            // no alert in vibrate mode
        } else {
            // Reached in silent mode, the remaining ringer mode, where one 1000 ms vibration
            // replaces the sound; onDestroy cancels it.
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(1000);
        }
    }

    private void sendBlacklistPhone(String phone) {
        // Before posting, sets a 60 s response timeout, a Cookie header joining the session id and
        // form value with "; ", and the saved user agent, then sends the phone as the "phone"
        // parameter.
        AsyncHttpClient httpClient = ApiClient.getSharedClient();
        httpClient.setResponseTimeout(60 * 1000);

        httpClient.addHeader("Cookie", preferences.getSessionId() + "; " + preferences.getAtForm());
        httpClient.setUserAgent(preferences.getUserAgent());
        RequestParams params = new RequestParams();
        params.put("phone", phone);

        httpClient.post(serverUrls.getBanPhoneAddUrl(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                ResponseModel response = null;
                try {
                    String stringData = new String(responseBody);
                    // A body that fails to parse is reported with its raw bytes and the account id
                    // and leaves response null, so no toast appears.
                    response = gson.fromJson(stringData, ResponseModel.class);
                } catch (Exception e) {
                    ErrorReporter.reportError(e, responseBody, preferences != null ? preferences.getAccountId() : "");
                }
                if (response != null) {
                    // Both SUCCESS and ERROR show the server's text; any other code shows nothing.
                    if (response.getCode().equals("SUCCESS")) {
                        ToastUtils.showToast(response.getText());
                    } else if (response.getCode().equals("ERROR")) {
                        ToastUtils.showToast(response.getText());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showToast(getString(R.string.error_try_later));
                // Any failure, whether network or non-2xx status, shows the same generic message
                // whatever statusCode is, then calls ServerUrls.switchServer.
                ServerUrls.switchServer();
            }
        });
    }

    void startAlertTimer() {
        alertTimer = new Timer();
        // The first run has no delay, then one every 10000 ms. With the three-alert limit, sounds
        // play at about 0, 10 and 20 s, and the timer keeps firing silently until onDestroy
        // cancels it.
        alertTimer.schedule(new AlertTimerTask(), 0, 10000);
    }

    protected void wakeUpScreen() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Does nothing when the screen is already on. Otherwise it unlocks a locked keyguard and
        // turns the screen on with wake locks that each time out after 10 s.
        if (!pm.isScreenOn()) {
            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            boolean locked = km.inKeyguardRestrictedInputMode();
            KeyguardManager.KeyguardLock keyguardLock = km.newKeyguardLock("InviteDriverWindowActivity");
            // The lock is kept only when it was actually disabled, so onDestroy re-enables only a
            // keyguard that this method removed.
            if (locked) {
                keyguardLock.disableKeyguard();
                disabledKeyguardLock = keyguardLock;
            }
            // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and ON_AFTER_RELEASE keeps it
            // on a little after the 10 s timeout.
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyLock");
            wakeLock.acquire(10000);


            PowerManager.WakeLock cpuWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "MyCpuLock");
            cpuWakeLock.acquire(10000);


            wakeLock.acquire(10000);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_list:
                // Stop reaches only the latest player; releasing it is left to onDestroy.
                if (mediaPlayer != null) mediaPlayer.stop();
                try {
                    Intent startIntent = new Intent(this, MainActivity.class);
                    // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and
                    // removes activities above it instead of creating a new instance.
                    startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(startIntent);
                    stopAlerts();
                    this.finish();
                } catch (Exception e) {
                    ErrorReporter.reportError(e);
                }
                break;
            case R.id.to_ban:
                // Without a parsed order, or with no phone in it, this button does nothing.
                if (feedOrder == null) return;
                if (feedOrder.getPhonecell() != null) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setMessage(ValtavanApplication.getContext().getString(R.string.add_phone_to_your_personal_blacklist));
                    alertDialogBuilder.setPositiveButton(getResources().getString(R.string.OK), new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (mediaPlayer != null) mediaPlayer.stop();
                            // Strips dashes, parentheses and spaces, so "+7 (123) 45-67" is sent
                            // as "+71234567".
                            String phone = feedOrder.getPhonecell().replace("-", "").replace("(", "").replace(")", "").replace(" ", "");
                            sendBlacklistPhone(phone);
                            stopAlerts();
                            NotificationClientDecline.this.finish();
                        }
                    });
                    // The negative button, labelled with the search4 string, closes the window
                    // without sending anything.
                    alertDialogBuilder.setNegativeButton(getResources().getString(R.string.search4), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mediaPlayer != null) mediaPlayer.stop();
                            stopAlerts();
                            NotificationClientDecline.this.finish();
                            dialog.cancel();
                        }
                    });
                    alertDialogBuilder.show();
                }
                break;
            case R.id.close:
                if (mediaPlayer != null) mediaPlayer.stop();
                stopAlerts();
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the window uses it
        // from the start.
        setTheme(R.style.notificationColor);
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        preferences = new PreferenceStore(getApplicationContext());
        if (bundle != null) {
            notificationType = bundle.getString("typeNotification");
            text = bundle.getString("text");
            try {
                // A parse failure is reported and leaves feedOrder null.
                feedOrder = gson.fromJson(bundle.getString("feedOrder"), FeedOrderModel.class);
            } catch (Exception e) {
                ErrorReporter.reportError(e, feedOrder);
            }
        }
        setContentView(R.layout.notification_client_decline);
        // The first alert fires right away on the timer's thread, even before the views below are
        // wired.
        startAlertTimer();

        closeButton = findViewById(R.id.close);
        TextView fromText = findViewById(R.id.from_place_text);
        toListButton = findViewById(R.id.to_list);
        toBanButton = findViewById(R.id.to_ban);
        declineAlertText = findViewById(R.id.declineAlertText);

        if (feedOrder != null) {
            try {
                // getWp holds a JSON list of Wp, and only the first entry's getStr value is shown.
                // An empty, null or unparsable list leaves the view as inflated.
                Type listType = new TypeToken<List<Wp>>() {
                }.getType();
                List<Wp> wp = gson.fromJson(feedOrder.getWp(), listType);
                if (wp != null && wp.size() > 0 && wp.get(0) != null)
                    fromText.setText(wp.get(0).getStr());
            } catch (Exception e) {
                ErrorReporter.reportError(e);
            }
        }

        // An empty message hides its view instead of showing a blank line.
        if (!text.isEmpty()) declineAlertText.setText(text);
        else declineAlertText.setVisibility(View.GONE);

        toListButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        toBanButton.setOnClickListener(this);
        wakeUpScreen();

    }

    @Override
    protected void onDestroy() {

        // Each cleanup is guarded because the timer, vibrator, player and keyguard lock exist only
        // when their setup actually ran.
        if (alertTimer != null) alertTimer.cancel();
        if (vibrator != null) vibrator.cancel();
        if (mediaPlayer != null) mediaPlayer.release();
        if (disabledKeyguardLock != null) {
            disabledKeyguardLock.reenableKeyguard();
            disabledKeyguardLock = null;
        }

        // Unregistering is wrapped so that a failure is reported and does not skip
        // super.onDestroy.
        try {
            if (declineReceiver != null)
                LocalBroadcastManager.getInstance(this).unregisterReceiver(declineReceiver);
        } catch (Exception e) {
            ErrorReporter.reportError(e, declineReceiver);
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        // One receiver instance is created once and reused on every resume for the
        // "NOTIFICATION_ACTIVITY" action.
        if (declineReceiver == null) declineReceiver = new DeclineReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("NOTIFICATION_ACTIVITY");
        LocalBroadcastManager.getInstance(this).registerReceiver(declineReceiver, intentFilter);
        QuanetroBridge.startForeground();
        super.onResume();
    }

    private void stopAlerts() {
        // Cancels all notifications through notificationHelper; the repeating timer is cancelled
        // separately in onDestroy.
        notificationHelper.cancelAllNotifications();
    }

    @Override
    public void onBackPressed() {
        // Back closes the window normally. Unlike the buttons, it neither stops the player nor
        // cancels notifications, but onDestroy still ends the timer and releases the player.
        super.onBackPressed();
    }

    public class DeclineReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String action = intent.getAction();
            // Closes the window only for the "NOTIFICATION_ACTIVITY" action with a "type" extra
            // equal to "finish"; every other broadcast is ignored.
            if (bundle != null && action.equals("NOTIFICATION_ACTIVITY")) {
                if (bundle.getString("type") != null && bundle.getString("type").equals("finish"))
                    NotificationClientDecline.this.finish();
            }
        }
    }

    class AlertTimerTask extends TimerTask {
        @Override
        public void run() {
            try {
                int maxCount = 3;
                // Runs on the Timer thread; after three alerts, each later tick does nothing.
                if (alertCount < maxCount) {
                    playAlertSound();
                    alertCount++;
                }
            } catch (Exception e) {
                // Errors are reported together with the accepted-order and account values from
                // preferences.
                ErrorReporter.reportError(e, preferences.getDriverAcceptedOrder(), preferences.getAccountId());
            }
        }
    }
}
