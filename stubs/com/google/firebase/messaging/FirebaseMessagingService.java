/*
 * Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService: the service a
 * push message is delivered to. There is no Firebase connection here; a message reaches the
 * subclass either by calling onMessageReceived(new RemoteMessage(data)) on the service, or by
 * starting the service with an Intent whose String extras are the data map (the extra
 * "gcm.notification.body", if present, becomes the notification's body instead).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    static final String EXTRA_NOTIFICATION_BODY = "gcm.notification.body";

    /**
     * Called for each message received.
     */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null) {
            Map<String, String> data = new HashMap<>();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String && !key.equals(EXTRA_NOTIFICATION_BODY)) {
                    data.put(key, (String) value);
                }
            }
            String body = extras.getString(EXTRA_NOTIFICATION_BODY);
            onMessageReceived(new RemoteMessage(data, body != null ? new RemoteMessage.Notification(body) : null));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
