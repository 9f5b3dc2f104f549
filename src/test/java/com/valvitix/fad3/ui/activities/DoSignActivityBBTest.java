/*
 * Covers the handwritten signature screen: the face and screen recording, a recording that ffmpeg
 * cannot crop, the camera permission and a turn of the device while signing. The first two tests
 * check the files the screen leaves under Utils.getPath: the cropped video, the uncropped
 * preCrop.mp4, fin.txt and firma.jpg. frameSize runs the ffprobe of the machine running the tests,
 * so the first test needs it on the PATH.
 */
package com.valvitix.fad3.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Surface;

import com.valvitix.fad3.FADApplication;
import com.valvitix.fad3.R;
import com.valvitix.fad3.SigningTest;
import com.valvitix.fad3.services.ScreenRecorderService;
import com.valvitix.fad3.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

public class DoSignActivityBBTest extends SigningTest {

    @Test
    public void theHandwrittenSignatureIsRecordedWithTheFaceAndTheScreen() throws Exception {
        DoSignActivityBB sign = startSigning(acceptDocument(document(addRequisition("R1", 0, false, AUTH[0]))));
        signByHand(sign);
        // ScreenRecorderService cropped the screen recording to the drawing area.
        String[] frame = frameSize(new File(Utils.getPath("preCrop.mp4.mp4", app)));
        // The expected width is pWidth times DISPLAY_WIDTH, and the height is built the same way;
        // up to 2 pixels of difference are allowed.
        assertEquals(DoSignActivityBB.pWidth * ScreenRecorderService.DISPLAY_WIDTH, Integer.parseInt(frame[0]), 2);
        assertEquals(DoSignActivityBB.pHeight * ScreenRecorderService.DISPLAY_HEIGHT, Integer.parseInt(frame[1]), 2);
        assertFalse(new File(Utils.getPath("preCrop.mp4", app)).exists());
        // fin.txt holds exactly the text Completed after a successful crop.
        assertEquals("Completed", new String(Files.readAllBytes(new File(Utils.getPath("fin.txt", app)).toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(Utils.getPath("firma.jpg", app)).length() > 0);
        assertTrue(FADApplication.getInstance().getCurrentSigner().getSignature() != null);
        click(sign.findViewById(R.id.continueBVoice));
        next(sign, DoVoiceRecordActivityBB.class);
    }

    /** A screen recording ffmpeg can't crop is kept, and the crop is not marked done. */
    @Test
    public void aScreenRecordingThatCannotBeCroppedIsKept() throws Exception {
        DoSignActivityBB sign = startSigning(acceptDocument(document(addRequisition("R1", 0, false, AUTH[0]))));
        // The recording is replaced with a few plain bytes that ffmpeg cannot crop.
        recordSignature(sign, "cut short".getBytes());
        // The "Finished command" log line under tag MainActivity marks the end of the ffmpeg run,
        // so the file checks below run only after it, whatever its result.
        waitUntil(() -> ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.startsWith("Finished command")));
        assertTrue(new File(Utils.getPath("preCrop.mp4", app)).exists());
        assertFalse(new File(Utils.getPath("fin.txt", app)).exists());
    }

    /**
     * The first signing on a device that hasn't given the app its camera waits for the answer:
     * allowed, signing goes on; refused, the screen closes.
     */
    @Test
    public void cameraPermissionIsAskedBeforeSigningAndARefusalCloses() throws Exception {
        InstructionsActivity instructions = acceptDocument(document(addRequisition("R1", 0, false, AUTH[0])));
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        DoSignActivityBB sign = startSigning(instructions);
        // The request is made as the screen starts, and the screen stays open while it waits for
        // the answer.
        assertEquals(Manifest.permission.CAMERA, shadowOf(sign).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(sign.isFinishing());
        // The grant is set on the app before the answer is delivered, so the permission already
        // reads as granted when the screen handles the answer.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        permissionDialog(sign, PackageManager.PERMISSION_GRANTED);
        assertFalse(sign.isFinishing());
        signByHand(sign);

        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // A new screen with the same intent asks again, because the permission was taken back just
        // before.
        DoSignActivityBB refused = start(DoSignActivityBB.class, sign.getIntent());
        assertFalse(refused.isFinishing());
        permissionDialog(refused, PackageManager.PERMISSION_DENIED);
        assertTrue(refused.isFinishing());
    }

    /** The device turned upside down while the signature is recorded: signing starts again. */
    @Test
    public void aTurnWhileSigningStartsTheSigningAgain() throws Exception {
        DoSignActivityBB sign = startSigning(acceptDocument(document(addRequisition("R1", 0, false, AUTH[0]))));
        startRecordingSignature(sign);
        // A rotation of 180 turns the display upside down. Idling one second lets the screen
        // react, and next then expects a new DoSignActivityBB start.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_180);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        next(sign, DoSignActivityBB.class);
    }

    /** Width and height of a video's frames, as the machine's ffprobe reads them. */
    private static String[] frameSize(File video) throws Exception {
        // With -of csv=p=0 ffprobe prints only the values, as "width,height", for the first video
        // stream.
        Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height", "-of", "csv=p=0", video.getPath()).start();
        String size = new BufferedReader(new InputStreamReader(ffprobe.getInputStream(), StandardCharsets.UTF_8)).readLine();
        // A non-zero exit means ffprobe could not read the file.
        assertEquals(0, ffprobe.waitFor());
        return size.split(",");
    }
}
