/*
 * Checks the time limit on signing. With the review screen open, the main looper's clock is moved
 * ten minutes ahead, which must show the expired dialog. Tapping its action must send the signer
 * back to the instructions screen.
 */
package com.valvitix.fad3.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.valvitix.fad3.R;
import com.valvitix.fad3.SigningTest;
import com.valvitix.fad3.ui.activities.DataVerificationActivity;
import com.valvitix.fad3.ui.activities.InstructionsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class TimerSignTaskTest extends SigningTest {

    @Test
    public void whenTheTenMinutesToSignRunOutTheSignerStartsOverFromTheInstructions() throws Exception {
        DataVerificationActivity review = review(addRequisition("R1", 0, false, AUTH[0]));
        // idleFor advances the paused looper's clock and runs every task due in that span, so the
        // timer fires without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(review.getString(R.string.title_expired),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_action)).getText().toString());
        tapDialog(R.id.action_dialog);
        next(review, InstructionsActivity.class);
    }
}
