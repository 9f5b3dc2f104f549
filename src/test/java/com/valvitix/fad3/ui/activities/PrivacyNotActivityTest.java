package com.valvitix.fad3.ui.activities;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.valvitix.fad3.R;
import com.valvitix.fad3.SigningTest;

import org.junit.Test;

public class PrivacyNotActivityTest extends SigningTest {

    @Test
    public void acceptingTheNoticeOpensTheDocumentUnlessAllFourPicturesAreAsked() throws Exception {
        // Three of the four picture flags are not enough for the ID card and selfie.
        ValidateCurpActivity curp = signerInTurn(dashboard(addRequisition("R1", 3, false, AUTH[0])));
        identify(curp, AUTH[0]);
        PrivacyNotActivity privacy = next(curp, PrivacyNotActivity.class);
        // Next does nothing until the notice is ticked.
        click(privacy.findViewById(R.id.next));
        assertNull(shadowOf(privacy).peekNextStartedActivity());
        acceptPrivacy(privacy, ShowDocumentActivity.class);
        assertTrue(privacy.isFinishing());
    }
}
