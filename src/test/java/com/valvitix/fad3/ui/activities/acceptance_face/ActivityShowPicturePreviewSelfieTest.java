/*
 * Tests of the selfie step that follows the ID card capture. A helper opens the scanner from the
 * custom instructions, places a picture on the device as selfie.jpg, presses the shutter and waits
 * for the preview to show its verdict. A matching face marks the signer's face photo valid and
 * continues to the document. A face that doesn't match starts nothing, and its results are passed
 * back through the scanner to the instructions, which finish.
 */
package com.valvitix.fad3.ui.activities.acceptance_face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.valvitix.fad3.R;
import com.valvitix.fad3.SigningTest;
import com.valvitix.fad3.mappings.Signer;
import com.valvitix.fad3.ui.activities.InstruccionsCustomActivity;
import com.valvitix.fad3.ui.activities.ShowDocumentActivity;
import com.valvitix.fad3.ui.activities.camera.opencv.OpenNoteScannerActivity;

import org.junit.Test;

public class ActivityShowPicturePreviewSelfieTest extends SigningTest {

    /**
     * Kept in a field so that the failing test can pass results from the preview back through the
     * same scanner the helper opened.
     */
    private OpenNoteScannerActivity scanner;

    /** After the ID card, the selfie the device's front camera took is shown and compared. */
    private ActivityShowPicturePreviewSelfie selfie(InstruccionsCustomActivity custom, boolean sameFace)
            throws Exception {
        click(custom.findViewById(R.id.btn_continue));
        scanner = next(custom, OpenNoteScannerActivity.class);
        // The picture is written before the shutter is pressed so that the scanner finds it;
        // sameFace picks one that does or doesn't match the ID card.
        deviceWrote("selfie.jpg", picture(sameFace));
        click(scanner.findViewById(R.id.scanner_shutter));
        ActivityShowPicturePreviewSelfie selfie = next(scanner, ActivityShowPicturePreviewSelfie.class);
        TextView title = selfie.findViewById(R.id.txv_title_selfie);
        // Waits for the title to be shown before the caller reads the verdict from it.
        waitUntil(() -> title.getVisibility() == View.VISIBLE);
        return selfie;
    }

    @Test
    public void aSelfieMatchingTheIdCardOpensTheDocument() throws Exception {
        InstruccionsCustomActivity custom = captureIdCard(idCardSteps(addRequisition("R1", 4, false, AUTH[0])));
        ActivityShowPicturePreviewSelfie selfie = selfie(custom, true);
        assertEquals(selfie.getString(R.string.validation_successful),
                ((TextView) selfie.findViewById(R.id.txv_title_selfie)).getText().toString());
        assertTrue(Signer.getInstance().getFacePhotoValid());
        assertTrue(Signer.getInstance().getFacePhoto().endsWith("selfie.jpg"));
        click(selfie.findViewById(R.id.continueButton));
        assertEquals(OpenNoteScannerActivity.PICTURE_OK, shadowOf(selfie).getResultCode());
        next(selfie, ShowDocumentActivity.class);
    }

    @Test
    public void aFaceThatDoesNotMatchEndsTheCaptureWithoutTheDocument() throws Exception {
        InstruccionsCustomActivity custom = captureIdCard(idCardSteps(addRequisition("R1", 4, false, AUTH[0])));
        ActivityShowPicturePreviewSelfie selfie = selfie(custom, false);
        assertEquals(selfie.getString(R.string.validation_not_successful),
                ((TextView) selfie.findViewById(R.id.txv_title_selfie)).getText().toString());
        assertFalse(Signer.getInstance().getFacePhotoValid());
        click(selfie.findViewById(R.id.continueButton));
        assertNull(shadowOf(selfie).peekNextStartedActivity());
        // Each screen's result is handed to the one that started it, as the framework would do
        // when a screen finishes.
        returnResult(selfie, scanner);
        returnResult(scanner, custom);
        assertTrue(custom.isFinishing());
    }
}
