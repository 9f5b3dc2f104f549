package com.valvitix.fad3.ui.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.valvitix.fad3.FADApplication;
import com.valvitix.fad3.R;
import com.valvitix.fad3.SigningTest;

import org.junit.Test;

public class ShowDocumentActivityTest extends SigningTest {

    @Test
    public void acceptingTheSignBoxOnThePdfLeadsToTheInstructions() throws Exception {
        ShowDocumentActivity document = document(addRequisition("R1", 0, false, AUTH[0]));
        acceptDocument(document);
        assertTrue(FADApplication.getInstance().getCurrentSigner().getSigns().get(0).isChecked());
    }

    @Test
    public void aRequiredBoxLeftUnacceptedKeepsNextOff() throws Exception {
        ShowDocumentActivity document = document(addRequisition("R1", 0, false, AUTH[0]));
        tapSignBox(document);
        tapSignBox(document);
        assertTrue(document.findViewById(R.id.rlCheckContinue).getVisibility() != View.VISIBLE);
        click(document.findViewById(R.id.checkContinue));
        assertFalse(document.findViewById(R.id.next).isEnabled());
        click(document.findViewById(R.id.next));
        assertNull(shadowOf(document).peekNextStartedActivity());
    }
}
