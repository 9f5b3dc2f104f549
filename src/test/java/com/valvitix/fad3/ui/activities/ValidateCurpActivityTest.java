/*
 * Tests of the screen where the signer in turn confirms their name and enters their authentication
 * data. The right data with the name ticked finishes the screen and opens the privacy notice.
 * Wrong data, or an unticked name, keeps the signer on the screen without starting anything.
 */
package com.valvitix.fad3.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.valvitix.fad3.R;
import com.valvitix.fad3.SigningTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ValidateCurpActivityTest extends SigningTest {

    @Test
    public void theSignerInTurnConfirmsNameAndDataAndReadsThePrivacyNotice() throws Exception {
        ValidateCurpActivity curp = signerInTurn(dashboard(addRequisition("R1", 0, false, AUTH[0])));
        assertEquals("Firmante 1", ((TextView) curp.findViewById(R.id.nameSigner)).getText().toString());
        assertEquals("CURP:", ((TextView) curp.findViewById(R.id.curpL)).getText().toString());
        // Lower-cased data still passes the check.
        identify(curp, AUTH[0].toLowerCase());
        assertTrue(curp.isFinishing());
        next(curp, PrivacyNotActivity.class);
    }

    @Test
    public void wrongDataOrAnUntickedNameKeepTheSignerHere() throws Exception {
        ValidateCurpActivity curp = signerInTurn(dashboard(addRequisition("R1", 0, false, AUTH[0])));
        // Data that does not belong to this signer is refused with the authentication error toast.
        identify(curp, AUTH[1]);
        assertEquals(curp.getString(R.string.message_error_authentication), ShadowToast.getTextOfLatestToast());
        // The right data with the name unticked (the tap above ticked it; this one unticks it).
        click(curp.findViewById(R.id.checkName));
        ((android.widget.EditText) curp.findViewById(R.id.curpSigner)).setText(AUTH[0]);
        click(curp.findViewById(R.id.bCheck));
        assertFalse(curp.isFinishing());
        assertNull(shadowOf(curp).peekNextStartedActivity());
    }
}
