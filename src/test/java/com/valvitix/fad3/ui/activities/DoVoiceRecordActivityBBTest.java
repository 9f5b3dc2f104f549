/*
 * Covers the voice recording screen reached from the signature screen. The first test checks the
 * legend built for the signer and the document, then records and lands on the review with the
 * video row shown. The second test gives the requisition a legend long enough to scroll and starts
 * recording. It then turns the device and checks that the old screen's legend has stopped moving.
 */
package com.valvitix.fad3.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valvitix.fad3.R;
import com.valvitix.fad3.SigningTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDisplay;

import java.time.Duration;

public class DoVoiceRecordActivityBBTest extends SigningTest {

    @Test
    public void theSignerReadsTheAcceptanceOnCameraAndGoesOnToTheReview() throws Exception {
        DoSignActivityBB sign = startSigning(acceptDocument(document(addRequisition("R1", 0, false, AUTH[0]))));
        signByHand(sign);
        click(sign.findViewById(R.id.continueBVoice));
        DoVoiceRecordActivityBB voice = next(sign, DoVoiceRecordActivityBB.class);
        assertEquals("Yo Firmante 1 acepto Contrato R1",
                ((TextView) voice.findViewById(R.id.toRecord)).getText().toString());
        DataVerificationActivity review = recordVoice(voice);
        assertTrue(voice.isFinishing());
        assertEquals(View.VISIBLE, review.findViewById(R.id.videoCL).getVisibility());
    }

    /** The device turned upside down mid-recording restarts the screen; the old legend stops scrolling. */
    @Test
    public void aTurnWhileRecordingRestartsTheScreenAndStopsItsLegend() throws Exception {
        JsonObject r = requisition("R1", 0, false, AUTH[0]);
        // Eighty copies of the sample line, from 80 NUL chars each replaced by it, make the text
        // far taller than the screen, so the scrolling has room to run.
        r.addProperty("acceptanceLegend", new String(new char[80]).replace("\0", "Yo NombreDelFirmante acepto.\n"));
        // The edited requisition JSON is registered directly on the test server, so its ticket
        // T-R1 is passed to document by hand.
        server.addRequisition(r.toString(), contract(), null, null);
        DoSignActivityBB sign = startSigning(acceptDocument(document("T-R1")));
        signByHand(sign);
        click(sign.findViewById(R.id.continueBVoice));
        DoVoiceRecordActivityBB voice = next(sign, DoVoiceRecordActivityBB.class);
        // The record button is tapped only after faceDetectL shows.
        waitUntil(() -> voice.findViewById(R.id.faceDetectL).getVisibility() == View.VISIBLE);
        click(voice.findViewById(R.id.initRecord));
        ScrollView legend = voice.findViewById(R.id.scroll_record);
        // A scroll past 10 pixels shows the legend was moving before the turn.
        waitUntil(() -> legend.getScrollY() > 10);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_180);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        next(voice, DoVoiceRecordActivityBB.class);
        // The position is read, half a second of real time passes and queued tasks run. An
        // unchanged position shows that the old screen's scrolling has stopped.
        int y = legend.getScrollY();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(y, legend.getScrollY());
    }
}
