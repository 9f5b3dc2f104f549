/*
 * Makes a signature upload fail against a second server, then resends the same package from the
 * dashboard to the test's regular server. The "fad.server" system property decides where uploads
 * go: it points at the refusing server for the first send and is restored before the dashboard
 * opens. The signer the dashboard hands to the resend screen carries completed status "4". The
 * resend then raises the requisition's version on the regular server from 0 to 1, and the
 * signature video, its XML and data.xml are among the uploaded files.
 */
package com.valvitix.fad3.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.valvitix.fad3.R;
import com.valvitix.fad3.SigningTest;
import com.valvitix.fad3.mappings.Signer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.ReplacementServer;

import java.util.Arrays;

public class ResendDataActivityTest extends SigningTest {

    @Test
    public void aSignatureTheServerRefusedIsSentAgainFromTheDashboard() throws Exception {
        SendDataActivity send = toSend(review(addRequisition("R1", 0, false, AUTH[0])));
        // The upload goes to a server that does not know the requisition: it refuses the package.
        ReplacementServer refusing = new ReplacementServer().start(0);
        System.setProperty("fad.server", refusing.getUrl());
        click(send.findViewById(R.id.continueB));
        tapDialog(R.id.bAccept);
        waitUntil(() -> shadowOf(send).peekNextStartedActivity() != null);
        refusing.stop();
        System.setProperty("fad.server", server.getUrl());
        HistoryActivity history = next(send, HistoryActivity.class);
        assertEquals(0, server.getVersion("R1"));

        click(signerRow(history, 1));
        ResendDataActivity resend = next(history, ResendDataActivity.class);
        assertEquals("4", ((Signer) resend.getIntent().getSerializableExtra("Signer")).getStatusCompleted());
        click(resend.findViewById(R.id.sendAgain));
        tapDialog(R.id.bAccept);
        waitUntil(() -> server.getVersion("R1") == 1);
        assertTrue(server.getUploadedFiles("R1").containsAll(Arrays.asList("1_SIGN.mov", "1_m1.xml", "data.xml")));
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.action_dialog) != null);
        tapDialog(R.id.action_dialog);
        next(resend, HistoryActivity.class);
    }
}
