/*
 * Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceIdService: the service told
 * when the messaging token changes. Nothing here changes the token once made (see
 * FirebaseInstanceId), so onTokenRefresh runs only when the service is started (the app's
 * manifest declares it for the action com.google.firebase.INSTANCE_ID_EVENT).
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /**
     * Called when the token has changed; the subclass reads it with getToken().
     */
    public void onTokenRefresh() {
    }

    /**
     * A start is the news that the token has changed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
