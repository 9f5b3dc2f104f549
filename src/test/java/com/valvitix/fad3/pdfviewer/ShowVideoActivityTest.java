/*
 * Drives ShowVideoActivity with the "Path" extra as its only input and checks both of its display
 * modes. The video case expects the name resolved through UtilsPDF.getPDFPath to reach the
 * VideoView unchanged. For the image case the test first writes a small PNG to that same resolved
 * path, so the activity has a real bitmap to decode.
 */
package com.valvitix.fad3.pdfviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.valvitix.fad3.AppTest;
import com.valvitix.fad3.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class ShowVideoActivityTest extends AppTest {

    /**
     * The "Path" extra names an attachment in the PDF folder: a name ending in "_.mov" plays
     * and the screen closes at the end; any other shows the image.
     */
    @Test
    public void attachmentNamePlaysTheVideoOrShowsTheImage() throws Exception {
        ShowVideoActivity video = open("voz_1_10_50_40_70_.mov");
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.videoPlay));
        // The player gets the full resolved path, not the bare name from the extra.
        assertEquals(UtilsPDF.getPDFPath("voz_1_10_50_40_70_.mov", app), player.getVideoPath());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // Calling the completion listener directly plays the end of the video, and the screen must
        // finish on it.
        player.getOnCompletionListener().onCompletion(new MediaPlayer());
        assertTrue(video.isFinishing());

        // An 8 by 6 RGB image is enough to give a non-null bitmap. Without the file the drawable
        // check below would have nothing to load.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png",
                new File(UtilsPDF.getPDFPath("logo_1_10_10_40_30.png", app)));
        ShowVideoActivity image = open("logo_1_10_10_40_30.png");
        ImageView sign = image.findViewById(R.id.imageSign);
        assertEquals(View.VISIBLE, sign.getVisibility());
        assertEquals(View.GONE, image.findViewById(R.id.videoPlay).getVisibility());
        assertNotNull(((BitmapDrawable) sign.getDrawable()).getBitmap());
        click(image.findViewById(R.id.ok));
        assertTrue(image.isFinishing());
    }

    /**
     * Builds and fully sets up the screen for one attachment name, passed as the activity reads it
     * from the "Path" extra.
     */
    private static ShowVideoActivity open(String name) {
        return Robolectric.buildActivity(ShowVideoActivity.class, new Intent().putExtra("Path", name)).setup().get();
    }
}
