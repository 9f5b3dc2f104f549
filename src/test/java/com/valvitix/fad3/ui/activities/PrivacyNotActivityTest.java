package com.valvitix.fad3.ui.activities;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.valvitix.fad3.R;
import com.valvitix.fad3.SigningTest;

import org.junit.Test;

public class PrivacyNotActivityTest extends SigningTest {

    @Test
    public void acceptingTheNoticeOpensTheDocumentWhenNoPicturesAreAsked() throws Exception {
        ValidateCurpActivity curp = signerInTurn(dashboard(addRequisition("R1", false, false, AUTH[0])));
        identify(curp, AUTH[0]);
        PrivacyNotActivity privacy = next(curp, PrivacyNotActivity.class);
        // Next does nothing until the notice is ticked.
        tap(privacy.findViewById(R.id.next));
        assertNull(shadowOf(privacy).peekNextStartedActivity());
        acceptPrivacy(privacy, ShowDocumentActivity.class);
        assertTrue(privacy.isFinishing());
    }
}
