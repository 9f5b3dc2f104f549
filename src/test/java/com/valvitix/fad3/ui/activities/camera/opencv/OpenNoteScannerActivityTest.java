/*
 * Checks that capturing the ID card from its instruction steps shoots both sides, finishes the
 * steps and stores the pictures on the signer: the front and back paths, the front path again as
 * the ID card's photo, and the front-side flag on the application's current signer.
 */
package com.valvitix.fad3.ui.activities.camera.opencv;

import static org.junit.Assert.assertTrue;

import com.valvitix.fad3.FADApplication;
import com.valvitix.fad3.SigningTest;
import com.valvitix.fad3.mappings.Signer;
import com.valvitix.fad3.ui.activities.InstructionsIneActivity;

import org.junit.Test;

public class OpenNoteScannerActivityTest extends SigningTest {

    @Test
    public void bothSidesOfTheIdCardAreShotAndKeptForTheSignature() throws Exception {
        InstructionsIneActivity steps = idCardSteps(addRequisition("R1", 4, false, AUTH[0]));
        captureIdCard(steps);
        assertTrue(steps.isFinishing());
        assertTrue(Signer.getInstance().getFrontIdCardPhoto().endsWith("ine_front.jpg"));
        assertTrue(Signer.getInstance().getBackIdCardPhoto().endsWith("ine_back.jpg"));
        assertTrue(Signer.getInstance().getIne().getPathPhoto().endsWith("ine_front.jpg"));
        assertTrue(FADApplication.getInstance().getCurrentSigner().isIneFront());
    }
}
