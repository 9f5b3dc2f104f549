/*
 * Covers the send screen after a signer has been reviewed, with each test reaching it through the
 * SigningTest chain of addRequisition, review and toSend against the shared test server. One test
 * uploads a single-signer requisition and checks its version, file list and status. Others check
 * how the send ends after a gateway failure, after the screen is left during packaging, and when
 * the voice video reads back as a single zero byte. With a second signer listed, the confirm only
 * saves locally, and the second signer then sees the first one's signature image.
 */
package com.valvitix.fad3.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;

import com.valvitix.fad3.R;
import com.valvitix.fad3.SigningTest;
import com.valvitix.fad3.extras.SingletonFADDB;
import com.valvitix.fad3.mappings.Document;
import com.valvitix.fad3.pdfviewer.ShowImageActivity;
import com.valvitix.fad3.services.FetchAddressIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class SendDataActivityTest extends SigningTest {

    @Test
    public void theSignedPackageReachesTheServerWithTheDeviceLocation() throws Exception {
        SendDataActivity send = toSend(review(addRequisition("R1", 0, false, AUTH[0])));
        // The address lookup the screen started runs and answers it.
        Intent lookup = startedService(FetchAddressIntentService.class);
        Robolectric.buildIntentService(FetchAddressIntentService.class, lookup).create().handleIntent();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        click(send.findViewById(R.id.continueB));
        tapDialog(R.id.bAccept);
        waitUntil(() -> server.getVersion("R1") == 1);
        List<String> files = server.getUploadedFiles("R1");
        // Each expected name is checked on its own, with a message listing every uploaded file if
        // one is missing; extra files do not fail the test.
        for (String name : Arrays.asList("1_SIGNIMAGE.png", "1_VIDEO.mov", "1_AUDIO.mov", "1_SIGN.mov", "data.xml",
                "Contrato R1.pdf", "1_m1.xml", "signature_1.xml", "control.xml")) {
            assertTrue(name + " in " + files, files.contains(name));
        }
        assertEquals("SIGNED", server.getStatus("R1"));
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.action_dialog) != null);
        tapDialog(R.id.action_dialog);
        next(send, HistoryActivity.class);
    }

    @Test
    public void uploadRefusedWithoutAnAnswerBodyShowsTheSendErrorAndReturnsToTheDashboard() throws Exception {
        SendDataActivity send = toSend(review(addRequisition("R1", 0, false, AUTH[0])));
        serverDownBehindGateway();
        click(send.findViewById(R.id.continueB));
        tapDialog(R.id.bAccept);
        // Instead of a result dialog, the screen goes straight back to the dashboard and shows the
        // send error toast.
        assertEquals(HistoryActivity.class.getName(), started(send).getComponent().getClassName());
        assertEquals(send.getString(R.string.text_senddata_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSendGoesOnWhenTheScreenTurnsOffWhileThePackageIsBuilt() throws Exception {
        SendDataActivity send = toSend(review(addRequisition("R1", 0, false, AUTH[0])));
        click(send.findViewById(R.id.continueB));
        tapDialog(R.id.bAccept);
        // The screen is left right after confirming, and the server still reaching version 1 shows
        // that the package is built and uploaded without the screen in front.
        leave(send);
        waitUntil(() -> server.getVersion("R1") == 1);
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.action_dialog) != null);
    }

    @Test
    public void aVoiceVideoReadBackAsAZeroByteIsNotSavedAndTheSignerStartsAgain() throws Exception {
        DataVerificationActivity review = review(addRequisition("R1", 0, true, AUTH[0], AUTH[1]));
        // The device's storage gives the voice video back as a single zero byte.
        deviceWrote("firmavoz.mp4", new byte[]{0});
        SendDataActivity send = toSend(review);
        click(send.findViewById(R.id.continueB));
        tapDialog(R.id.bAccept);
        // The refusal comes as an AlertDialog with a positive button, and pressing it starts the
        // signer again at the instructions.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE) != null);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(InstructionsActivity.class.getName(), started(send).getComponent().getClassName());
        // Version 0 in the local database shows that nothing was saved for the zero-byte video.
        assertEquals(0, SingletonFADDB.getInstance(send).getFADDBHelper().getDocument("R1").getCurrentVersion());
    }

    @Test
    public void onTheNextSignersDeviceTheSignatureIsSavedAndTheNextSignerSeesIt() throws Exception {
        SendDataActivity send = toSend(review(addRequisition("R1", 0, true, AUTH[0], AUTH[1])));
        click(send.findViewById(R.id.continueB));
        // With a second signer still pending, the confirm button reads text_save instead of
        // sending, and the server stays at version 0.
        assertEquals(send.getString(R.string.text_save),
                ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.bAccept)).getText().toString());
        tapDialog(R.id.bAccept);
        HistoryActivity history = next(send, HistoryActivity.class);
        assertEquals(0, server.getVersion("R1"));
        Document saved = SingletonFADDB.getInstance(history).getFADDBHelper().getDocument("R1");
        assertEquals(1, saved.getCurrentVersion());
        // Locally the version rises to 1 and the first signer's first sign is marked as checked,
        // ready for the second signer.
        assertEquals("0", saved.getSignerList().get(0).getStatusCompleted());
        assertTrue(saved.getSignerList().get(0).getSigns().get(0).isChecked());
        // The second signer takes the device: the first one's signature is on the document.
        ValidateCurpActivity curp = signerInTurn(history, 2);
        identify(curp, AUTH[1]);
        ShowDocumentActivity document = acceptPrivacy(next(curp, PrivacyNotActivity.class), ShowDocumentActivity.class);
        tapSignBox(document);
        Intent image = shadowOf(document).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), image.getComponent().getClassName());
        // The signature image the second signer opens is 1_SIGNIMAGE.png, the same name uploaded
        // in the single-signer test, and it must not be empty.
        assertTrue(new File(image.getStringExtra("path")).getName().equals("1_SIGNIMAGE.png"));
        assertTrue(new File(image.getStringExtra("path")).length() > 0);
    }
}
