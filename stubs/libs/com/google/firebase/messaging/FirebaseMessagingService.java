// A stand-in of Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging) for this
// build, where Google Play services can't run: only the members the app's push service overrides.
// The real class gets its messages from Play services as intents with the action
// com.google.firebase.MESSAGING_EVENT, sent to the service the manifest registers for that action,
// and a new token under com.google.firebase.messaging.NEW_TOKEN. The stand-in hands such an intent
// on in the same way, but on the calling thread (the real one uses a background thread).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
            onMessageReceived(new RemoteMessage(intent.getExtras() == null ? new Bundle() : intent.getExtras()));
        } else if (intent != null && "com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
