package com.valvitix.fad3.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.valvitix.fad3.R;
import com.valvitix.fad3.SigningTest;

import org.junit.Test;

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
}
