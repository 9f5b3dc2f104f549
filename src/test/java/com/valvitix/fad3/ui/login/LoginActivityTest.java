package com.valvitix.fad3.ui.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valvitix.fad3.FADApplication;
import com.valvitix.fad3.JobTest;
import com.valvitix.fad3.ui.activities.PresentationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends JobTest {

    @Test
    public void firstStartRegistersTheDeviceAndShowsThePresentation() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(server.getDeviceKey(DEVICE_ID), FADApplication.getInstance().getKeyDB(login));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(PresentationActivity.class.getName(), next.getComponent().getClassName());
    }
}
