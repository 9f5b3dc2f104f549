package com.valvitix.fad3.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valvitix.fad3.R;
import com.valvitix.fad3.SigningTest;
import com.valvitix.fad3.services.FetchAddressIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

public class SendDataActivityTest extends SigningTest {

    @Test
    public void theSignedPackageReachesTheServerWithTheDeviceLocation() throws Exception {
        DataVerificationActivity review = review(addRequisition("R1", false, false, AUTH[0]));
        // The device already knows where it is, and reports a fresh fix once the screen asks.
        deviceLocatedAt(19.4326, -99.1332);
        tap(review.findViewById(R.id.continueB));
        SendDataActivity send = next(review, SendDataActivity.class);
        deviceLocatedAt(19.4327, -99.1331);
        // The address lookup the screen started runs and answers it.
        Intent lookup = startedService(FetchAddressIntentService.class);
        Robolectric.buildIntentService(FetchAddressIntentService.class, lookup).create().handleIntent();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        tap(send.findViewById(R.id.continueB));
        tapDialog(R.id.bAccept);
        waitUntil(() -> server.getVersion("R1") == 1);
        List<String> files = server.getUploadedFiles("R1");
        for (String name : Arrays.asList("1_SIGNIMAGE.png", "1_VIDEO.mov", "1_AUDIO.mov", "1_SIGN.mov", "data.xml",
                "Contrato R1.pdf", "1_m1.xml", "signature_1.xml", "control.xml")) {
            assertTrue(name + " in " + files, files.contains(name));
        }
        assertEquals("SIGNED", server.getStatus("R1"));
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.action_dialog) != null);
        tapDialog(R.id.action_dialog);
        next(send, HistoryActivity.class);
    }
}
