/*
 * Checks that the call state broadcast by the telephony system decides whether signing can start
 * from the dashboard. The test goes from a login started with a ticket to the dashboard and waits
 * for the signer-in-turn view. It sets free memory to one gigabyte and turns location on, so that
 * between the two taps only the call state differs. callState sends the broadcast through the
 * application context and drains the main looper, so the receiver has run before each tap.
 */
package com.valvitix.fad3.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.valvitix.fad3.AppTest;
import com.valvitix.fad3.R;
import com.valvitix.fad3.ui.activities.HistoryActivity;
import com.valvitix.fad3.ui.activities.ValidateCurpActivity;
import com.valvitix.fad3.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PhoneStateReceiverTest extends AppTest {

    /**
     * The phone's call state reaches the receiver the manifest declares; while a call is in
     * progress the signer in turn can't start signing, once it ends the signing starts.
     */
    @Test
    public void callInProgressKeepsTheSignerInTurnFromSigning() throws Exception {
        String ticket = addRequisition("R29", "PEPJ800101HDFRRN09");
        Intent start = new Intent(app, LoginActivity.class).putExtra("ticket", ticket);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
        // The dashboard may not be queued yet when setup returns, so the test polls with peek,
        // which leaves the intent in place for the get below.
        waitUntil(() -> {
            Intent next = shadowOf(login).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(HistoryActivity.class.getName());
        });
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // goSign may be missing right after setup, so the wait ends only once it is in the layout.
        waitUntil(() -> history.findViewById(R.id.goSign) != null);
        View turn = history.findViewById(R.id.goSign);
        // Drops any start left queued from the steps before, so the checks after each tap see only
        // what that tap started.
        shadowOf(app).clearNextStartedActivities();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1L << 30 bytes is one gibibyte of available memory.
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);

        callState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        click(turn);
        // During a call the tap shows the warning_calling toast and starts no screen.
        assertEquals(app.getString(R.string.warning_calling), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(history).getNextStartedActivity());

        callState(TelephonyManager.EXTRA_STATE_IDLE);
        click(turn);
        // Once the call ends, the start may come a little later, so the test waits for it before
        // checking that the identity check opens.
        waitUntil(() -> shadowOf(history).peekNextStartedActivity() != null);
        assertEquals(ValidateCurpActivity.class.getName(),
                shadowOf(history).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Sends the phone state broadcast with the given EXTRA_STATE value. It then runs queued
     * main-thread work so the receiver has handled it before the next step.
     */
    private void callState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
