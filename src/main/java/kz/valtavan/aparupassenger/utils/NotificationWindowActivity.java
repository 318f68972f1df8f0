/*
 * Shows a themed pop-up window for an order notification. onCreate reads a title, a notification
 * type and a JSON-encoded order from the launching intent's extras, plays a sound chosen by the
 * type, and fills the route and price views from the parsed order. The close icon and the main
 * button both cancel three notifications through the shared NotificationHelper and finish the
 * window. From the first onResume on, a local broadcast receiver listens for the
 * "NOTIFICATION_ACTIVITY" action and closes the window when its extras carry type "finish";
 * onDestroy unregisters it.
 */
package kz.valtavan.aparupassenger.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.FeedOrderModel;
import kz.valtavan.aparupassenger.model.Wp;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

import app.common.ErrorReporter;
import app.common.LocaleWrapper;
import com.google.gson.reflect.TypeToken;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class NotificationWindowActivity extends Activity implements View.OnClickListener  {

    /**
     * Stays null when the intent has no extras or when parsing the order JSON throws; onCreate
     * then hides the route views and the main button.
     */
    private FeedOrderModel feedOrder = null;
    private com.google.gson.Gson gson = new com.google.gson.Gson();
    /**
     * Starts as an empty string, so with no extras the equals checks in playSound and onCreate
     * match nothing: no sound plays and the button gets the orders-feed label.
     */
    private String notificationType = "";
    /**
     * Created on the first onResume and reused afterwards, so the instance unregistered in
     * onDestroy is the one that was registered.
     */
    private NotificationReceiver notificationReceiver = null;
    /**
     * Shared instance whose notification ids are used to cancel the accepted, declined and suggest
     * notifications together.
     */
    NotificationHelper notificationHelper = NotificationHelper.Companion.getInstance();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Hands the framework a context wrapped by LocaleWrapper, so every resource this activity
        // loads goes through the wrapped context.
        super.attachBaseContext(LocaleWrapper.wrapWithNewLng(newBase));
    }

    // Plays the notification sound only when the ringer is in normal mode
    private void playSound(String notificationType) {
        // Any type other than "decline" or "accept" plays nothing, and non-normal ringer modes
        // such as silent or vibrate skip the sound entirely.
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            if(notificationType.equals("decline")) {
                MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.playdelete);
                // No field keeps the player, so releasing it when playback completes is what frees
                // it.
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();
            } else if(notificationType.equals("accept")) {
                MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.playcararrive);
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();
            }
        }

    }


    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Both handled ids cancel the same three notifications and finish; only the redirectButton
        // branch catches and reports a failure instead of letting it propagate.
        switch (id) {
            case R.id.closeDoneOrder:
                notificationHelper.cancelNotification(notificationHelper.getAcceptedOrderNotificationId());
                notificationHelper.cancelNotification(notificationHelper.getClientDeclineNotificationId());
                notificationHelper.cancelNotification(notificationHelper.getSuggestNotificationId());
                finish();
                break;
            case R.id.redirectButton:
                try {
                    notificationHelper.cancelNotification(notificationHelper.getAcceptedOrderNotificationId());
                    notificationHelper.cancelNotification(notificationHelper.getClientDeclineNotificationId());
                    notificationHelper.cancelNotification(notificationHelper.getSuggestNotificationId());
                    finish();
                } catch (Exception ex) {
                    ErrorReporter.reportError(ex);
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in place before any view is inflated.
        setTheme(R.style.notificationColor);
        super.onCreate(savedInstanceState);
        String title = "";
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            title = bundle.getString("title");
            notificationType = bundle.getString("typeNotification");
            try {
                // Gson returns null for a null JSON string, so a missing "feedOrder" extra also
                // leaves feedOrder null.
                feedOrder = gson.fromJson(bundle.getString("feedOrder"), FeedOrderModel.class);
            } catch (Exception ex) {
                ErrorReporter.reportError(ex, feedOrder);
            }

        }
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.notification_window_layout);

        playSound(notificationType);
        TextView notificationTitle = findViewById(R.id.title_message);
        TextView fromNotificationView = findViewById(R.id.fromNotificationView);
        TextView destinationText = findViewById(R.id.destinationText);
        TextView priceText = findViewById(R.id.priceText);
        Button closeButton = findViewById(R.id.redirectButton);
        ImageView priceImg = findViewById(R.id.moneyImageView);
        ImageView ivClsBtn = findViewById(R.id.closeDoneOrder);
        notificationTitle.setText(title);

        // The "accept" type labels the button with the close text; every other type, including the
        // empty default, labels it with the orders-feed text taken from the application context.
        if(notificationType.equals("accept")) {
            closeButton.setText(getString(R.string.close));
        } else {
            closeButton.setText(ValtavanApplication.getContext().getString(R.string.open_orders_feed));
        }

        if(feedOrder != null) {
            if(feedOrder != null) {
                try {
                    // The wp field holds a JSON array of waypoints; the TypeToken keeps the
                    // List<Wp> element type for Gson. With three waypoints A, B and C, the window
                    // shows A as the start and C as the destination, and B is not shown; with one
                    // waypoint the destination view is hidden.
                    List<Wp> waypoints = gson.fromJson(feedOrder.getWp(), new TypeToken<List<Wp>>() {}.getType());
                    if(waypoints != null && waypoints.size() > 0 && waypoints.get(0) != null) {
                        if(waypoints.size() > 1) {
                            fromNotificationView.setText(waypoints.get(0).getStr());
                            destinationText.setText(waypoints.get(waypoints.size() - 1).getStr());
                        } else {
                            fromNotificationView.setText(waypoints.get(0).getStr());
                            destinationText.setVisibility(View.GONE);
                        }
                    }

                } catch (Exception ex) {
                    ErrorReporter.reportError(ex);
                }
            }
            // A price appears only for a non-auction order that has a preferred fee; intValue
            // drops any fraction, so a fee of 1500.75 shows as "1500". Auction orders and orders
            // without a fee hide both the price text and its icon.
            if(!feedOrder.getIsauction() && feedOrder.getPreferfee() != null) {
                priceText.setText(String.valueOf(feedOrder.getPreferfee().intValue()));
            } else {
                priceText.setVisibility(View.GONE);
                priceImg.setVisibility(View.GONE);
            }
        } else {
            // Without an order, the route views and the main button are hidden, which leaves the
            // close icon as the on-screen way out.
            fromNotificationView.setVisibility(View.GONE);
            destinationText.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
        }
        closeButton.setOnClickListener(this);
        ivClsBtn.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        try {
            // onResume may never have run, for example when the activity is destroyed before
            // resuming, so the receiver can still be null here.
            if(notificationReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
            }
        } catch (Exception ex) {
            ErrorReporter.reportError(ex, notificationReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Registration happens on every resume with the same receiver instance and action filter.
        if(notificationReceiver == null) {
            notificationReceiver = new NotificationReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("NOTIFICATION_ACTIVITY");
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, filter);
        super.onResume();
    }

    /**
     * An inner (non-static) class, so finish() acts on the enclosing activity.
     */
    public class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String action = intent.getAction();
            // Broadcasts that carry no extras are ignored, and only the type value "finish" closes
            // the window.
            if(bundle != null && action.equals("NOTIFICATION_ACTIVITY")) {
                if(bundle.getString("type") != null && bundle.getString("type").equals("finish")) {
                    finish();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Back keeps the default behaviour and finishes the window without cancelling any
        // notifications.
        super.onBackPressed();
    }


}
