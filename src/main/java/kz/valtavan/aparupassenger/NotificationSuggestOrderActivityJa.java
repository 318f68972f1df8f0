/*
 * Full-screen offer of a distributed order that the user must take or reject before a countdown
 * runs out. onCreate loads the order JSON saved in PreferenceStore, reports delivery through
 * OrderActions, and fills the title and details. It then starts the countdown, plays a sound or
 * vibrates, and wakes the screen. Taking opens the details, rejecting sends "cancel" and running
 * out sends "timeout"; each of these clears notifications and finishes. A local "finish" broadcast
 * can also close the screen, and onDestroy undoes the timer, player, keyguard and receiver set up
 * along the way.
 */
package kz.valtavan.aparupassenger;

import api.ApiClientProvider;
import api.ApiService;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.common.ErrorReporter;
import app.common.LocaleWrapper;
import app.common.OrderActions;
import app.common.PreferenceStore;
import app.common.ServerUrls;

import com.google.gson.Gson;

import java.util.Timer;
import java.util.TimerTask;

import kz.valtavan.aparupassenger.companions.CompanionOrderApi;
import kz.valtavan.aparupassenger.model.OrderDistribute;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;
import kz.valtavan.aparupassenger.utils.NotificationHelper;

import retrofit2.Retrofit;

public class NotificationSuggestOrderActivityJa extends AppCompatActivity {

    /**
     * Created with the activity on the main thread, so runnables posted to it run there and may
     * touch views; the timer's background thread reaches it through refreshReactionText.
     */
    final Handler handler = new Handler();
    /**
     * Seconds shown in the reaction label; reset to timeout when the countdown starts and
     * decremented once per tick on the timer thread.
     */
    int secondsLeft = 0;
    /**
     * Built once per activity instance against the shared base URL; onCreate turns it into the
     * ApiService that OrderActions uses.
     */
    Retrofit retrofit = ApiClientProvider.getClient(ServerUrls.baseUrl, new CompanionOrderApi.ApiSession());
    TextView timerReactionView;
    TextView titleView;
    Gson gson = new Gson();
    /**
     * Assigned by startCountdown, which onCreate always calls, so the click handlers cancel it
     * without a null check; onDestroy still checks.
     */
    Timer timer;
    private OrderDistribute orderDistribute;
    /**
     * Stays null when no suggested order is stored, so every later use checks for null.
     */
    OrderActions distributor;
    /**
     * Reply window in seconds; 20 is used only until onCreate replaces it with the stored order's
     * timeout length.
     */
    private int timeout = 20;
    MediaPlayer mediaPlayer;
    /**
     * Created on the first resume and then reused, so the instance unregistered in onDestroy is
     * the one that was registered.
     */
    private FinishReceiver receiver = null;
    /**
     * Holds the keyguard lock only when wakeUpScreen actually disabled it, so onDestroy re-enables
     * exactly that one.
     */
    private KeyguardManager.KeyguardLock disabledKeyguardLock = null;
    PreferenceStore storage = new PreferenceStore(ValtavanApplication.getContext());
    NotificationHelper notifier = NotificationHelper.Companion.getInstance();

    /**
     * Отклонение заказа.
     *
     * @param view кнопка
     */
    private void onRejectClicked(View view) {
        // Reports the rejection before stopping the countdown; with no stored order nothing is
        // sent, but the screen still closes.
        if (distributor != null) {
            distributor.sendOrderAction("cancel");
        }
        // cancel stops further ticks; purge drops the cancelled task from the timer's queue.
        timer.cancel();
        timer.purge();
        stopNotification();
        finish();
    }

    /**
     * Stops the countdown first, then lets OrderActions open the order details with this activity
     * as context, and closes the offer screen.
     */
    private void onTakeClicked(View view) {
        timer.cancel();
        timer.purge();
        if (distributor != null) {
            distributor.showOrderDetails(this);
        }
        stopNotification();
        finish();
    }

    private void playAlert() {
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Plays the default notification sound only in normal ringer mode and vibrates for one
        // second in vibrate mode; silent mode gets neither.
        if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            mediaPlayer = MediaPlayer.create(
                    getApplicationContext(),
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            // MediaPlayer.create returns null when the sound cannot be prepared, and playback is
            // then skipped.
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        } else if (am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(1000);
        }
    }

    private void startCountdown() {
        // Elapsed time is measured against the wall clock rather than by counting ticks, so a late
        // tick does not stretch the reply window.
        final long startTime = System.currentTimeMillis();
        secondsLeft = timeout;
        timer = new Timer();
        // Runs on the timer's own thread, first immediately and then every 1000 ms; each tick
        // posts a label refresh to the main thread, then counts secondsLeft down.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                long millis = System.currentTimeMillis();
                refreshReactionText();
                secondsLeft--;
                // With timeout 20, a tick 20.5 s after the start ends the countdown, while one at
                // 19.9 s does not.
                if (millis - startTime > timeout * 1000) {
                    if (distributor != null) {
                        distributor.sendOrderAction("timeout");
                    }
                    stopNotification();
                    // Cancels only this task; the Timer itself is cancelled in onDestroy.
                    this.cancel();
                    finish();
                }
            }
        }, 0, 1000);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so resources resolve in the language chosen by LocaleWrapper,
        // which the getString calls here depend on.
        super.attachBaseContext(LocaleWrapper.wrapWithNewLng(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate to apply to the window.
        setTheme(R.style.notificationColor);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification_suggest_order_ja);
        timerReactionView = findViewById(R.id.timer_reaction);
        titleView = findViewById(R.id.title);

        getIntent().getExtras();

        // The order is read from stored preferences, not from the launching intent; without stored
        // data the screen still counts down, using the default 20 seconds and no distributor.
        String json = storage.getSuggestedOrderData();
        if (json != null) {
            orderDistribute = gson.fromJson(json, OrderDistribute.class);
            // Must happen before startCountdown, which copies timeout into secondsLeft and uses it
            // as the deadline.
            timeout = orderDistribute.getTimeout_length();
            ApiService apiService = retrofit.create(ApiService.class);
            initDistributor(apiService, orderDistribute);

            // Tells the server the offer reached the device as soon as the screen is built.
            distributor.sendOrderAction("delivery");
            if (orderDistribute.getMessage() != null) {
                titleView.setText(orderDistribute.getMessage());
            } else {
                titleView.setText(getString(R.string.order_suggest_name));
            }
            if (orderDistribute.getDetails() != null) {
                // Html.fromHtml followed by toString strips the markup, leaving plain text for the
                // details view.
                String detailsText = Html.fromHtml(orderDistribute.getDetails()).toString();
                TextView details = findViewById(R.id.info_text);
                details.setText(detailsText);
            }
        }

        ((Button) findViewById(R.id.takeSuggest)).setOnClickListener(this::onTakeClicked);
        TextView reject = findViewById(R.id.reject);
        reject.setOnClickListener(this::onRejectClicked);
        // ORs the underline flag into the existing paint flags, so the other flags are kept.
        reject.setPaintFlags(reject.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Countdown, alert and wake-up start only after both listeners are attached.
        startCountdown();
        playAlert();
        wakeUpScreen();
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (disabledKeyguardLock != null) {
            disabledKeyguardLock.reenableKeyguard();
            disabledKeyguardLock = null;
        }
        try {
            if (receiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(
                        receiver);
            }
        } catch (Exception e) {
            // Unregister failures are reported instead of being allowed to interrupt teardown.
            ErrorReporter.reportError(e, receiver);
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {

        // Registers for the local "NOTIFICATION_ACTIVITY" action on each resume; onDestroy
        // unregisters it.
        if (receiver == null) {
            receiver = new FinishReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("NOTIFICATION_ACTIVITY");
        LocalBroadcastManager.getInstance(this).registerReceiver(
                receiver, filter);
        super.onResume();
    }

    public class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String action = intent.getAction();
            // Finishes only when the broadcast carries extras whose "type" string is "finish";
            // other broadcasts on the same action are ignored.
            if (bundle != null && action.equals("NOTIFICATION_ACTIVITY")
                    && bundle.getString("type") != null
                    && bundle.getString("type").equals("finish")) {
                finish();
            }
        }
    }

    protected void wakeUpScreen() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = powerManager.isScreenOn();

        // Acts only while the screen is off; with the screen on, nothing is woken or unlocked.
        if (!isScreenOn) {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            boolean mIsLockedInKeyguard = keyguardManager.inKeyguardRestrictedInputMode();
            KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("InviteDriverWindowActivity");
            // The keyguard is disabled only if input is currently restricted by it, and the lock
            // is kept so onDestroy can re-enable it.
            if (mIsLockedInKeyguard) {
                keyguardLock.disableKeyguard();
                disabledKeyguardLock = keyguardLock;
            }
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyLock");
            // Each acquire has a 10000 ms timeout, so the wake locks release themselves without an
            // explicit release call; ACQUIRE_CAUSES_WAKEUP turns the screen on and
            // ON_AFTER_RELEASE keeps it lit briefly after release.
            wakeLock.acquire(10000);
            PowerManager.WakeLock cpuLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "MyCpuLock");
            cpuLock.acquire(10000);
            wakeLock.acquire(10000);
        }

    }

    private void refreshReactionText() {
        handler.post(updateReactionTask);
    }

    /**
     * Reads secondsLeft when it runs on the main thread, so the label shows the value at that
     * moment rather than when the refresh was posted.
     */
    final Runnable updateReactionTask = new Runnable() {
        @Override
        public void run() {
            timerReactionView.setText(getString(R.string.order_suggest_reaction, secondsLeft));
        }
    };

    private void stopNotification() {
        // Called on take, reject and timeout, but not when a finish broadcast closes the screen.
        notifier.cancelAllNotifications();
    }

    private void initDistributor(ApiService apiService, OrderDistribute orderDistribute) {
        // Binds the order-action helper to this order; delivery, cancel, timeout and showing
        // details all go through this instance.
        distributor = new OrderActions(apiService, orderDistribute);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
