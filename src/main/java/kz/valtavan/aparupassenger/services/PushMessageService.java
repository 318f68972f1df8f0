/*
 * Receives the server's push messages and sends each one on by its "type": most become a
 * NotificationHelper notification, some are stored in PreferenceStore first, and some also send a
 * local broadcast so open screens can react. The service keeps no state between messages except
 * the Gson instance.
 */
package kz.valtavan.aparupassenger.services;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.Map;

import app.common.PreferenceStore;

import kz.valtavan.aparupassenger.approvementcheck.CheckApprovementWindowActivity;
import kz.valtavan.aparupassenger.model.CheckApprovementModel;
import kz.valtavan.aparupassenger.model.FeedModel;
import kz.valtavan.aparupassenger.model.FeedOrderModel;
import kz.valtavan.aparupassenger.utils.NotificationHelper;

/**
 * Receives the server's push messages. A message's data names its kind in "type" and carries
 * "title", "text" and "value"; each kind goes to its NotificationHelper notification or to the
 * stored value the app reads for it. A new token is stored, and the next sign-in sends it.
 */
public class PushMessageService extends FirebaseMessagingService {
    private final Gson gson = new Gson();

    @Override
    public void onNewToken(String token) {
        // Only stores the token; nothing is sent to the server here.
        new PreferenceStore(this).setFirebaseTokenId(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        String type = data.get("type");
        // A message without a data "type" is dropped whole, even if it has a title or text.
        if (type == null) {
            return;
        }
        // title and text fall back to "", so the notifier never gets null for them. value has no
        // default and may be null.
        String title = data.get("title") == null ? "" : data.get("title");
        String text = data.get("text") == null ? "" : data.get("text");
        String value = data.get("value");
        NotificationHelper notifier = NotificationHelper.Companion.getInstance();
        PreferenceStore prefs = new PreferenceStore(this);
        switch (type) {
            case "checkAuto":
                // the car check (CheckAutoFcmModel JSON): MainActivity opens its window
                prefs.setCheckAuto(value);
                // The broadcast reaches only receivers in this process. If MainActivity is not
                // listening, only the stored value is left.
                broadcast("MAIN_ACTIVITY", "checkAuto");
                break;
            case "checkApprovement":
                // the photo check (CheckApprovementModel JSON): stored, and its window opened
                prefs.setCheckApprovement(gson.fromJson(value, CheckApprovementModel.class));
                Intent window = new Intent(this, CheckApprovementWindowActivity.class);
                // Starting an activity from a Service context needs a new task; without this flag
                // startActivity throws.
                window.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(window);
                break;
            case "newAchievement":
                prefs.setNewAchievement(value);
                notifier.showAchievementNotification(text);
                break;
            case "route":
                // The JSON in value is parsed here, so a malformed payload throws before any
                // notification is shown.
                notifier.showRouteNotification(gson.fromJson(value, FeedModel.class));
                break;
            case "quanetroStart":
                notifier.showQuanetroStartNotification(title, text);
                break;
            case "manyOrders":
                notifier.showManyOrdersNotification();
                break;
            case "orderAccepted":
                notifier.showOrderAcceptedNotification(gson.fromJson(value, FeedOrderModel.class));
                break;
            case "orderUpdated":
                notifier.showOrderUpdatedNotification(gson.fromJson(value, FeedOrderModel.class));
                break;
            case "payOrder":
                notifier.showPayOrderNotification(title, text);
                break;
            case "freeTimeOver":
                notifier.showFreeTimeOverNotification(title);
                break;
            case "quanetro":
                notifier.showQuanetroNotification(value);
                break;
            case "callBack":
                // a support answer: an open chat or support screen reloads its messages
                notifier.showCallBackNotification(title, text, value);
                // Both broadcasts carry type "updateMessage". Each screen reloads only if it is
                // open and registered.
                broadcast("CHAT_ACTIVITY", "updateMessage");
                broadcast("TECH_SUPPORT", "updateMessage");
                break;
            case "web":
                notifier.showWebNotification(title, text, value);
                break;
            default:
                // Unknown types are ignored without a notification.
                break;
        }
    }

    /**
     * Sends a local Intent whose action is the target screen's key, with the event kind in the
     * "type" extra.
     */
    private void broadcast(String action, String type) {
        Intent intent = new Intent(action);
        intent.putExtra("type", type);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
