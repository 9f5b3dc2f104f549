/*
 * Covers the review screen the signer reaches after signing and recording, built by SigningTest's
 * review from an added requisition. One test opens the signature image full screen and goes on to
 * sending. The other watches a video, comes back from it and leaves the app.
 */
package com.valvitix.fad3.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.valvitix.fad3.R;
import com.valvitix.fad3.SigningTest;

import org.junit.Test;

public class DataVerificationActivityTest extends SigningTest {

    @Test
    public void theSignerReviewsTheEvidenceAndGoesOnToSend() throws Exception {
        DataVerificationActivity review = review(addRequisition("R1", 0, false, AUTH[0]));
        assertNotNull(((BitmapDrawable) ((ImageView) review.findViewById(R.id.grafoImg)).getDrawable()).getBitmap());
        click(review.findViewById(R.id.grafoL));
        Intent image = shadowOf(review).getNextStartedActivity();
        assertEquals(ShowFullImagesActivity.class.getName(), image.getComponent().getClassName());
        // The full image screen is given the path of the signature file firma.jpg.
        assertTrue(image.getStringExtra("Path").endsWith("firma.jpg"));
        click(review.findViewById(R.id.continueB));
        SendDataActivity send = next(review, SendDataActivity.class);
        // The elapsed total carries over unchanged. Because the two defaults differ, a missing
        // extra on either side fails the check.
        assertEquals(review.getIntent().getIntExtra("totalSeconds", -1),
                send.getIntent().getIntExtra("totalSeconds", -2));
    }

    @Test
    public void leavingTheAppAfterWatchingAVideoAbandonsTheFlow() throws Exception {
        DataVerificationActivity review = review(addRequisition("R1", 0, false, AUTH[0]));
        click(review.findViewById(R.id.videoSL));
        ShowVideosActivityB player = next(review, ShowVideosActivityB.class);
        click(player.findViewById(R.id.ok));
        // The player's result is handed back to the review before the review is left, so leaving
        // happens after returning from the video.
        returnResult(player, review);
        leave(review);
        // Leaving the app at this point abandons the signing and opens the dashboard.
        assertEquals(HistoryActivity.class.getName(), started(review).getComponent().getClassName());
    }
}
