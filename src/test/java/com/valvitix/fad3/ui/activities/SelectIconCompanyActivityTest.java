/*
 * Checks the company selection screen with no network: a null active network info makes the device
 * look offline, so the screen shows the connection toast as soon as it is set up. Its accept label
 * then starts the login screen with exactly FLAG_ACTIVITY_CLEAR_TOP, because the flags are
 * compared whole, and finishes itself.
 */
package com.valvitix.fad3.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.valvitix.fad3.AppTest;
import com.valvitix.fad3.R;
import com.valvitix.fad3.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SelectIconCompanyActivityTest extends AppTest {

    /** Offline it says a connection is needed; "Aceptar" goes back to a cleared login. */
    @Test
    public void offlineItAsksForAConnectionAndAcceptReturnsToLogin() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SelectIconCompanyActivity select = Robolectric.buildActivity(SelectIconCompanyActivity.class).setup().get();
        assertEquals("Error en el servicio, se requiere conexión a internet.", ShadowToast.getTextOfLatestToast());

        click(select.findViewById(R.id.lblAceptar));
        Intent login = shadowOf(select).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags());
        assertTrue(select.isFinishing());
    }
}
