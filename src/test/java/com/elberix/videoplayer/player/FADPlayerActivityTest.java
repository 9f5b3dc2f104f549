/*
 * Robolectric tests of FADPlayerActivity. They drive its VideoView through the listeners the
 * shadow exposes and its corner TextureView through its surface listener, then check the result
 * extra, the codec dialog, files on disk and the states of the ShadowMediaPlayers created. Each
 * test builds the activity from an Intent with "path", and optionally "path2", and runs setup().
 * Conversion finishes off the main thread, so AppTest.waitUntil idles the looper until the
 * expected state shows. The .mov test and AppTest.video need ffmpeg on the machine's PATH.
 */
package com.elberix.videoplayer.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.TextureView;
import android.widget.TextView;
import android.widget.VideoView;

import com.elberix.videoplayer.R;
import com.valvitix.fad3.AppTest;
import com.valvitix.fad3.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class FADPlayerActivityTest extends AppTest {

    /**
     * A .mov the device can't play is converted to .mp4 with ffmpeg and played; at its end the
     * player closes with result "2" and removes the converted copy.
     */
    @Test
    public void unplayableMovIsConvertedPlayedAndClosesWithResult2() throws Exception {
        File mov = new File(Utils.getPDFPath("voz_1_10_50_40_70_.mov", app));
        // Writes one second of a 64x48 test pattern at 5 fps, encoded as mjpeg, into the .mov. -y
        // overwrites a file left by an earlier run, and inheritIO shows ffmpeg's errors in the
        // test output.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=size=64x48:rate=5", "-t", "1", "-c:v", "mjpeg", mov.getPath()).inheritIO().start();
        // Without a zero exit there is no input file, so the test stops here instead of failing
        // later for an unclear reason.
        assertEquals(0, ffmpeg.waitFor());
        ActivityController<FADPlayerActivity> controller = open(mov);
        FADPlayerActivity player = controller.get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoPlay));
        // Before any error the player plays the given path unchanged.
        assertEquals(mov.getPath(), video.getVideoPath());

        // The device reports it can't play the file.
        video.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Cargando códec...",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.charge)).getText().toString());
        // The copy's path swaps ".mov" for ".mp4", so ".../voz_1_10_50_40_70_.mov" becomes
        // ".../voz_1_10_50_40_70_.mp4".
        File mp4 = new File(mov.getPath().replace(".mov", ".mp4"));
        // Polling the view's path instead of sleeping a fixed time covers however long ffmpeg
        // takes.
        waitUntil(() -> mp4.getPath().equals(video.getVideoPath()));
        assertTrue(mp4.length() > 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        video.getOnCompletionListener().onCompletion(new MediaPlayer());
        assertTrue(player.isFinishing());
        // Result code and the copy's deletion are checked only after pause, the step the finishing
        // activity goes through next.
        controller.pause();
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        assertEquals("2", shadowOf(player).getResultIntent().getStringExtra("result"));
        assertFalse(mp4.exists());
    }

    /**
     * A file ffmpeg can't read stays unconverted and the player stays open; leaving it without OK
     * closes it with result "0".
     */
    @Test
    public void videoThatCannotBeConvertedLeavesThePlayerOpenAndLeavingGives0() throws Exception {
        File mov = new File(Utils.getPDFPath("roto.mov", app));
        // Plain text under a .mov name, so both the device's playback and ffmpeg's conversion fail
        // on it.
        Files.write(mov.toPath(), "no es un video".getBytes(StandardCharsets.UTF_8));
        ActivityController<FADPlayerActivity> controller = open(mov);
        FADPlayerActivity player = controller.get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoPlay));

        video.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // The path never changes here, so the closing dialog is the signal that the attempt ended.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new File(Utils.getPDFPath("roto.mp4", app)).exists());
        assertEquals(mov.getPath(), video.getVideoPath());
        assertFalse(player.isFinishing());

        // Pausing stands for leaving the player; the activity then finishes itself with result
        // "0".
        controller.pause();
        assertTrue(player.isFinishing());
        assertEquals("0", shadowOf(player).getResultIntent().getStringExtra("result"));
    }

    /**
     * An .mp4 the device can't play is the user's own file: the failed conversion and the OK button
     * leave it in place.
     */
    @Test
    public void unplayableMp4IsKeptThroughTheConversionAndOk() throws Exception {
        File mp4 = new File(Utils.getPDFPath("firma_1.mp4", app));
        // A real video from AppTest.video, so its length can be compared before the error, after
        // it and after OK.
        Files.write(mp4.toPath(), video(64, 48));
        long length = mp4.length();
        FADPlayerActivity player = open(mp4).get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoPlay));

        video.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(length, mp4.length());

        // tap does not advance the clock, and it fails unless the button is shown and enabled.
        tap(player.findViewById(R.id.ok));
        assertTrue(player.isFinishing());
        assertEquals(length, mp4.length());
    }

    /**
     * The second video's player is released when a rotation gives it a new surface, and when the
     * player is left without OK.
     */
    @Test
    public void secondVideosPlayerIsReleasedOnRotationAndOnLeaving() throws Exception {
        File mp4 = new File(Utils.getPDFPath("firma_1.mp4", app));
        File face = new File(Utils.getPDFPath("voz_1.mp4", app));
        // Gives the second path a 1000 ms duration so the shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(face.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener records every MediaPlayer the activity creates, in order: index 0 belongs
        // to the first surface.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(shadow));
        Intent intent = new Intent().putExtra("path", mp4.getPath()).putExtra("path2", face.getPath());
        ActivityController<FADPlayerActivity> controller = Robolectric.buildActivity(FADPlayerActivity.class, intent).setup();
        surfaceShown(controller.get());
        // Only one player exists once the corner view has its surface.
        assertEquals(1, players.size());

        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // After the change, controller.get() returns the activity now shown, whose corner view
        // needs a surface of its own.
        controller.configurationChange(landscape);
        surfaceShown(controller.get());
        assertEquals(2, players.size());
        // END means the first activity's player was released; the new one stays PREPARED.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(ShadowMediaPlayer.State.PREPARED, players.get(1).getState());

        // Leaving through pause, stop and destroy must release the remaining player as well.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }

    /**
     * A second video whose surface comes after the first video started plays at once; one the
     * device can't open is released and not started with the first.
     */
    @Test
    public void secondVideoStartsWhenItsSurfaceComesLateAndOneThatCannotOpenIsReleased() throws Exception {
        File face = new File(Utils.getPDFPath("voz_1.mp4", app));
        File broken = new File(Utils.getPDFPath("roto.mp4", app));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(face.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Setting this data source throws IOException, standing for a file the device can't open.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getPath()), new IOException());
        // The same player is handed over as the first video's prepared player in both rounds.
        MediaPlayer first = new MediaPlayer();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(shadow));
        // Both activities add to one list, so index 0 is the face video's player and index 1 the
        // broken one's.
        for (File second : new File[]{face, broken}) {
            Intent intent = new Intent().putExtra("path", Utils.getPDFPath("firma_1.mp4", app)).putExtra("path2", second.getPath());
            FADPlayerActivity player = Robolectric.buildActivity(FADPlayerActivity.class, intent).setup().get();
            ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoPlay));
            // For the face video the first video is prepared before the surface arrives; for the
            // broken one, the surface comes first.
            if (second == face) {
                video.getOnPreparedListener().onPrepared(first);
                surfaceShown(player);
            } else {
                surfaceShown(player);
                video.getOnPreparedListener().onPrepared(first);
            }
        }
        // STARTED shows the late-surface player began without another prepare call; END shows the
        // broken one was released.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }

    /** The device gives the corner view its surface. */
    private static void surfaceShown(FADPlayerActivity player) {
        TextureView view = player.findViewById(R.id.video2);
        // The listener is called by hand to hand the view a surface; the test never gets one any
        // other way.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 120, 160);
    }

    private static ActivityController<FADPlayerActivity> open(File video) {
        // Only "path" is set, so the activity has no second video.
        Intent intent = new Intent().putExtra("path", video.getPath());
        return Robolectric.buildActivity(FADPlayerActivity.class, intent).setup();
    }
}
