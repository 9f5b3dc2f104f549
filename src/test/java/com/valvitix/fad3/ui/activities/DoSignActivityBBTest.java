package com.valvitix.fad3.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;

import com.valvitix.fad3.FADApplication;
import com.valvitix.fad3.R;
import com.valvitix.fad3.SigningTest;
import com.valvitix.fad3.services.ScreenRecorderService;
import com.valvitix.fad3.utils.Utils;

import org.junit.Test;

import java.io.File;

public class DoSignActivityBBTest extends SigningTest {

    @Test
    public void theHandwrittenSignatureIsRecordedWithTheFaceAndTheScreen() throws Exception {
        DoSignActivityBB sign = startSigning(acceptDocument(document(addRequisition("R1", 0, false, AUTH[0]))));
        signByHand(sign);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ScreenRecorderService.ACTION_START, start.getAction());
        assertEquals(android.app.Activity.RESULT_OK, start.getIntExtra(ScreenRecorderService.EXTRA_RESULT_CODE, 0));
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(ScreenRecorderService.ACTION_STOP, stop.getAction());
        assertTrue(((Rect) stop.getParcelableExtra("position")).width() > 0);
        assertTrue(new File(Utils.getPath("firma.jpg", app)).length() > 0);
        assertTrue(FADApplication.getInstance().getCurrentSigner().getSignature() != null);
        click(sign.findViewById(R.id.continueBVoice));
        next(sign, DoVoiceRecordActivityBB.class);
    }
}
