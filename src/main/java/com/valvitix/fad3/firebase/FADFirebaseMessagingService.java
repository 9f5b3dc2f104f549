/*
 * Handles incoming Firebase Cloud Messaging data messages and routes each one by which screen is
 * currently active. If HistoryActivity or LoginActivity is active, it asks that screen to refresh
 * its dashboard. If no BaseActivity is active, it posts a system notification that opens
 * LoginActivity. The message's optional "token" entry is stored in a field that each message
 * overwrites, and it is handed to sendPushNotification as an intent extra.
 */
package com.valvitix.fad3.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valvitix.fad3.R;
import com.valvitix.fad3.ui.BaseActivity;
import com.valvitix.fad3.ui.activities.HistoryActivity;
import com.valvitix.fad3.ui.login.LoginActivity;

public class FADFirebaseMessagingService extends FirebaseMessagingService {

    public static String ACTION_TOKEN_PUSH_NOTIFICATION = "action_token_push_notification";
    private static final String TAG = "FCM Service";
    /**
     * Overwritten on every received message and left null when the message data has no "token"
     * entry.
     */
    private String token;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        token = remoteMessage.getData().get("token") != null
                ? remoteMessage.getData().get("token"): null;
        // HistoryActivity is checked before LoginActivity. If some other BaseActivity screen is in
        // front, neither branch runs and no notification is shown.
        if(HistoryActivity.isActive){
            HistoryActivity.updateDashboard(getApplicationContext(),"actualizar_dashboard");
        }else if(LoginActivity.isActive){
            LoginActivity.updateDashboard(getApplicationContext(),"actualizar_dashboard");
        } else if(!BaseActivity.isActive){
            sendPushNotification(remoteMessage.getData().get("text"), token);
        }
        // Only messages with a notification payload have a body to log; data-only messages skip
        // this.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Notification Message Bodyy: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Builds and posts a single notification whose tap opens LoginActivity, with the token
     * attached when one is given.
     */
    public void sendPushNotification(String body,String token) {
        Intent intentToMain = new Intent(this, LoginActivity.class);
        // Without a token the intent only names LoginActivity and carries no action, category,
        // flags or extras.
        if(token != null) {
            intentToMain.setAction(Intent.ACTION_MAIN);
            intentToMain.addCategory(Intent.CATEGORY_LAUNCHER);
            intentToMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentToMain.putExtra("token", token);
            // The same value goes under both the "token" and "ticket" keys.
            intentToMain.putExtra("ticket", token);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any existing matching PendingIntent and
        // replaces its extras, so the latest token wins.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0,
                intentToMain, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle("FAD")
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        // Devices on API 21 and above get ic_stat_fad as the small icon; older ones get icono_2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.ic_stat_fad);
        }else{
            notificationBuilder.setSmallIcon(R.drawable.icono_2);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }

}
