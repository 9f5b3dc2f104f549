package com.valvitix.fad3.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.firebase.iid.FirebaseInstanceId;
import com.valvitix.fad3.FADApplication;
import com.valvitix.fad3.JobTest;
import com.valvitix.fad3.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FADFirebaseIDServiceTest extends JobTest {

    @Test
    public void refreshedTokenIsSentOnTheNextStart() throws Exception {
        // A registered device whose token was sent before.
        FADApplication.putStringOnAppPrefs(app, FADApplication.PREF_USER, FADApplication.PREF_USER_KEY, registerDevice());
        FADApplication.getInstance().setMessaginRegister(true);
        assertNull(server.getDeviceToken(DEVICE_ID));
        // Firebase tells of a new token; the next start sends it.
        Robolectric.buildService(FADFirebaseIDService.class).create().startCommand(0, 1);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitUntil(() -> FADApplication.getInstance().isMessaginRegister(login));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.getDeviceToken(DEVICE_ID));
    }
}
