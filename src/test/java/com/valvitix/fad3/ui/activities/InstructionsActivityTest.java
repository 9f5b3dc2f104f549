/*
 * Checks that an accepted document opens the instructions pager, and that starting the signature
 * from it finishes the instructions screen and starts the shared signing timer.
 */
package com.valvitix.fad3.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.valvitix.fad3.R;
import com.valvitix.fad3.SigningTest;
import com.valvitix.fad3.services.TimerSignTask;

import org.junit.Test;

public class InstructionsActivityTest extends SigningTest {

    @Test
    public void theLastInstructionStartsTheSignatureAndItsTimer() throws Exception {
        InstructionsActivity instructions = acceptDocument(document(addRequisition("R1", 0, false, AUTH[0])));
        // With the voice video required there are six pages.
        assertEquals(6, ((ViewPager) instructions.findViewById(R.id.viewPagerInstruc)).getAdapter().getCount());
        startSigning(instructions);
        assertTrue(instructions.isFinishing());
        // The timer is read through the process-wide instance, so it is still running after the
        // instructions screen has finished.
        assertTrue(TimerSignTask.getInstance().isTimerRunnning);
    }
}
