/*
 * Checks that a push token replaced after registration reaches the server on the next start. The
 * first start registers the device, and its token is captured once the app reports it registered.
 * Clearing "firebase_iid" makes getToken yield a new token; the service is then started and a
 * second login start sends it.
 */
package com.valvitix.fad3.firebase;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.valvitix.fad3.FADApplication;
import com.valvitix.fad3.AppTest;
import com.valvitix.fad3.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FADFirebaseIDServiceTest extends AppTest {

    @Test
    public void refreshedTokenIsSentOnTheNextStart() throws Exception {
        // The first start registers the device with its push token.
        Robolectric.buildActivity(LoginActivity.class).setup().pause().stop().destroy();
        // Reading the server token before the registration flag is set could see no token yet.
        waitUntil(() -> FADApplication.getInstance().isMessaginRegister(app));
        String first = server.getDeviceToken(DEVICE_ID);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), first);
        // Firebase replaces the token (its stand-in keeps it in "firebase_iid") and tells the service.
        app.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE).edit().clear().commit();
        Robolectric.buildService(FADFirebaseIDService.class).create().startCommand(0, 1);
        Robolectric.buildActivity(LoginActivity.class).setup();
        // Polls until the server token differs from the captured first one, rather than sleeping a
        // fixed time.
        waitUntil(() -> !first.equals(server.getDeviceToken(DEVICE_ID)));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.getDeviceToken(DEVICE_ID));
    }
}
