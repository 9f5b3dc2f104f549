package com.valvitix.fad3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.github.barteksc.pdfviewer.PDFView;
import com.shockwave.pdfium.util.SizeF;
import com.valvitix.fad3.mappings.Signer;
import com.valvitix.fad3.pdfviewer.PDFViewExtended;
import com.valvitix.fad3.services.ScreenRecorderService;
import com.valvitix.fad3.ui.activities.DataVerificationActivity;
import com.valvitix.fad3.ui.activities.DoSignActivityBB;
import com.valvitix.fad3.ui.activities.DoVoiceRecordActivityBB;
import com.valvitix.fad3.ui.activities.HistoryActivity;
import com.valvitix.fad3.ui.activities.InstruccionsCustomActivity;
import com.valvitix.fad3.ui.activities.InstructionsActivity;
import com.valvitix.fad3.ui.activities.InstructionsIneActivity;
import com.valvitix.fad3.ui.activities.PrivacyNotActivity;
import com.valvitix.fad3.ui.activities.SendDataActivity;
import com.valvitix.fad3.ui.activities.ShowDocumentActivity;
import com.valvitix.fad3.ui.activities.ValidateCurpActivity;
import com.valvitix.fad3.ui.activities.acceptance_face.ActivityShowPicturePreviewCard;
import com.valvitix.fad3.ui.activities.camera.opencv.OpenNoteScannerActivity;
import com.valvitix.fad3.ui.login.LoginActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Base of the signing-flow tests. The device downloads the requisition through the app (LoginActivity
 * with the extra "ticket"), the dashboard shows the signer in turn, and each screen is reached the way
 * the app reaches it: the previous screen starts it and leaves the front as on a device.
 */
public abstract class SigningTest extends AppTest {

    /** Authentication data of the first and second signer of the test requisitions. */
    protected static final String[] AUTH = {"PEPJ800101HDFRRN09", "LOMA900202MDFRRN01"};

    private final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();

    @Before
    public void deviceReadyToSign() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1024L * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, front);
        // The app's signer singleton outlives a test's application: each test starts with a new one.
        Signer.createNewSigner();
    }

    // ---- screens ----

    /** Starts a screen as Android would, with this intent. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.put(controller.get(), controller);
        return controller.get();
    }

    /**
     * The screen that from started: it is built with the intent from gave it, from is paused before
     * it and stopped after it (and destroyed when it finished), and from starts nothing else.
     */
    protected <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<? extends Activity> previous = screens.get(from);
        previous.pause();
        T shown = start(type, intent);
        previous.stop();
        if (from.isFinishing()) {
            previous.destroy();
            screens.remove(from);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent other = shadowOf(from).peekNextStartedActivity();
        // The permission dialog the new screen may ask for is the system's, not a screen of the app.
        assertTrue("leaving " + from.getClass().getSimpleName() + " opened " + other,
                other == null || PackageManager.ACTION_REQUEST_PERMISSIONS.equals(other.getAction()));
        return shown;
    }

    /** The child finished: its parent comes back to the front and gets its result. */
    protected void returnResult(Activity child, Activity parent) {
        ActivityController<? extends Activity> c = screens.remove(child);
        if (c != null) {
            c.pause().stop().destroy();
        }
        ActivityController<? extends Activity> p = screens.get(parent);
        p.restart();
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        p.resume();
    }

    /** Touches the view at (x, y) for a moment, more than a second after the previous tap. */
    protected static void touch(View view, float x, float y) {
        assertTappable(view);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A small JPEG: a face-like pattern, or (face false) its negative, which matches nothing. */
    protected static byte[] picture(boolean face) throws Exception {
        BufferedImage image = new BufferedImage(96, 128, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                double dx = (x - 48) / 40.0;
                double dy = (y - 60) / 52.0;
                int v = dx * dx + dy * dy < 1 ? 200 - y : 30 + x;
                v = face ? v : 255 - v;
                image.setRGB(x, y, v << 16 | v << 8 | v);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** A file the device (its camera or recorder) wrote into the app's working folder. */
    protected void deviceWrote(String name, byte[] content) throws Exception {
        Files.write(new File(com.valvitix.fad3.utils.Utils.getPath(name, app)).toPath(), content);
    }

    // ---- the flow up to each screen ----

    /**
     * Registers the device (its first start), then downloads the ticket as a push would (LoginActivity
     * with "ticket") and shows the dashboard.
     */
    protected HistoryActivity dashboard(String ticket) throws Exception {
        ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        first.pause().stop().destroy();
        // The presentation of the first start is left unseen: the ticket comes as a push.
        shadowOf(app).clearNextStartedActivities();
        Intent intent = new Intent(app, LoginActivity.class).putExtra("ticket", ticket);
        LoginActivity login = start(LoginActivity.class, intent);
        HistoryActivity history = next(login, HistoryActivity.class);
        waitUntil(() -> history.findViewById(R.id.goSign) != null);
        return history;
    }

    /** The signer in turn taps their row on the dashboard. */
    protected ValidateCurpActivity signerInTurn(HistoryActivity history) throws Exception {
        return signerInTurn(history, 1);
    }

    /** The signer of this order taps their row on the dashboard's document. */
    protected ValidateCurpActivity signerInTurn(HistoryActivity history, int order) throws Exception {
        click(signerRow(history, order));
        return next(history, ValidateCurpActivity.class);
    }

    /** The row of the signer of this order on the dashboard's document, once the dashboard shows it. */
    protected static View signerRow(HistoryActivity history, int order) throws Exception {
        waitUntil(() -> history.findViewById(R.id.signersList) != null
                && ((ViewGroup) history.findViewById(R.id.signersList)).getChildCount() >= order);
        return ((ViewGroup) history.findViewById(R.id.signersList)).getChildAt(order - 1);
    }

    /** The signer confirms their name and types their authentication data. */
    protected void identify(ValidateCurpActivity curp, String authData) {
        click(curp.findViewById(R.id.checkName));
        ((EditText) curp.findViewById(R.id.curpSigner)).setText(authData);
        click(curp.findViewById(R.id.bCheck));
    }

    /** Accepts the privacy notice; returns the screen it opens. */
    protected <T extends Activity> T acceptPrivacy(PrivacyNotActivity privacy, Class<T> type) throws Exception {
        click(privacy.findViewById(R.id.checkContinue));
        click(privacy.findViewById(R.id.next));
        return next(privacy, type);
    }

    /** From the dashboard of a new download to the document of its first signer (no pictures). */
    protected ShowDocumentActivity document(String ticket) throws Exception {
        ValidateCurpActivity curp = signerInTurn(dashboard(ticket));
        identify(curp, AUTH[0]);
        return acceptPrivacy(next(curp, PrivacyNotActivity.class), ShowDocumentActivity.class);
    }

    /**
     * On the ID card steps: continue twice to the scanner, which shoots the front and the back (the
     * camera's pictures are the device's output), each accepted on its preview.
     */
    protected InstruccionsCustomActivity captureIdCard(InstructionsIneActivity steps) throws Exception {
        click(steps.findViewById(R.id.btn_continue));
        click(steps.findViewById(R.id.btn_continue));
        OpenNoteScannerActivity scanner = next(steps, OpenNoteScannerActivity.class);
        for (String side : new String[]{"ine_front.jpg", "ine_back.jpg"}) {
            deviceWrote(side, picture(true));
            click(scanner.findViewById(R.id.scanner_shutter));
            ActivityShowPicturePreviewCard card = next(scanner, ActivityShowPicturePreviewCard.class);
            click(card.findViewById(R.id.continueButton));
            returnResult(card, scanner);
        }
        returnResult(scanner, steps);
        return next(steps, InstruccionsCustomActivity.class);
    }

    /** From the dashboard of a new download to the ID card steps of its first signer. */
    protected InstructionsIneActivity idCardSteps(String ticket) throws Exception {
        ValidateCurpActivity curp = signerInTurn(dashboard(ticket));
        identify(curp, AUTH[0]);
        return acceptPrivacy(next(curp, PrivacyNotActivity.class), InstructionsIneActivity.class);
    }

    /** Accepts the sign box and the document; returns the instructions it opens. */
    protected InstructionsActivity acceptDocument(ShowDocumentActivity document) throws Exception {
        tapSignBox(document);
        click(document.findViewById(R.id.checkContinue));
        click(document.findViewById(R.id.next));
        return next(document, InstructionsActivity.class);
    }

    /** Pages to the last instruction and starts signing. */
    protected DoSignActivityBB startSigning(InstructionsActivity instructions) throws Exception {
        ViewPager pager = instructions.findViewById(R.id.viewPagerInstruc);
        int last = pager.getAdapter().getCount() - 1;
        pager.setCurrentItem(last);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(last);
        click(page.getView().findViewById(R.id.btnIniciar));
        return next(instructions, DoSignActivityBB.class);
    }

    /** A screen is covered by a system dialog that answers it (request, result, data). */
    protected void systemDialog(Activity activity, Intent request, int resultCode, Intent data) {
        screens.get(activity).pause();
        shadowOf(activity).receiveResult(request, resultCode, data);
        screens.get(activity).resume();
    }

    /** The system's permission dialog covers a screen and answers its last request with result. */
    protected void permissionDialog(Activity activity, int result) {
        screens.get(activity).pause();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        screens.get(activity).resume();
    }

    /** A stroke across the view. */
    protected static void draw(View view) {
        assertTappable(view);
        long t = SystemClock.uptimeMillis();
        float w = view.getWidth();
        float h = view.getHeight();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.2f, h * 0.5f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, w * 0.5f, h * 0.3f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, w * 0.8f, h * 0.6f, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Signs by hand on the signature screen: the face is seen, the signer taps, grants the screen
     * capture, draws and continues. Android runs the ScreenRecorderService the screen starts and
     * stops; the camera video and the raw screen recording are what the device's recorders wrote.
     * It ends with the signature shown.
     */
    protected void signByHand(DoSignActivityBB sign) throws Exception {
        recordSignature(sign, video(ScreenRecorderService.DISPLAY_WIDTH, ScreenRecorderService.DISPLAY_HEIGHT));
        waitUntil(() -> sign.findViewById(R.id.showSignL).getVisibility() == View.VISIBLE);
    }

    /** The signer signs while the face and the screen are recorded; the screen recorder wrote screen. */
    protected void recordSignature(DoSignActivityBB sign, byte[] screen) throws Exception {
        startRecordingSignature(sign);
        ServiceController<ScreenRecorderService> recorder = Robolectric.buildService(ScreenRecorderService.class,
                startedService(ScreenRecorderService.class)).create().startCommand(0, 1);
        deviceWrote("preCrop.mp4", screen);
        deviceWrote("firma.mp4", video(640, 480));
        draw(sign.findViewById(R.id.signL));
        click(sign.findViewById(R.id.continueB));
        recorder.withIntent(startedService(ScreenRecorderService.class)).startCommand(0, 2);
        // The service crops the recording a second after its stop.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The answer of the screen-capture consent dialog: the projection token Android puts in it,
     * here a stand-in of the device's projection that grants the capture.
     */
    private static Intent screenCaptureGranted() {
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> method.getName().equals("asBinder")
                        ? token : method.getReturnType() == boolean.class ? Boolean.TRUE
                        : method.getReturnType() == int.class ? (args != null ? args[0] : 0) : null);
        token.attachInterface(projection, IMediaProjection.Stub.DESCRIPTOR);
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        return new Intent().putExtras(extras);
    }

    /**
     * Reads the legend aloud on camera: the face is seen, the recording runs until the finish button
     * shows, the signer finishes it (the video is what the camera's recorder wrote) and continues.
     */
    protected DataVerificationActivity recordVoice(DoVoiceRecordActivityBB voice) throws Exception {
        waitUntil(() -> voice.findViewById(R.id.faceDetectL).getVisibility() == View.VISIBLE);
        click(voice.findViewById(R.id.initRecord));
        waitUntil(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return voice.findViewById(R.id.finishRecord).isShown();
        });
        deviceWrote("firmavoz.mp4", "video de la voz".getBytes());
        click(voice.findViewById(R.id.finishRecord));
        waitUntil(() -> voice.findViewById(R.id.continueB).getVisibility() == View.VISIBLE);
        click(voice.findViewById(R.id.continueB));
        return next(voice, DataVerificationActivity.class);
    }

    /** From the dashboard of a new download to the review of its first signer's evidence. */
    protected DataVerificationActivity review(String ticket) throws Exception {
        DoSignActivityBB sign = startSigning(acceptDocument(document(ticket)));
        signByHand(sign);
        click(sign.findViewById(R.id.continueBVoice));
        return recordVoice(next(sign, DoVoiceRecordActivityBB.class));
    }

    /** The device's location provider reports a fix. */
    protected void deviceLocatedAt(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The last service of this class the app started (those started before it are passed over). */
    protected Intent startedService(Class<?> type) {
        Intent found = null;
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (i.getComponent().getClassName().equals(type.getName())) {
                found = i;
            }
        }
        return found;
    }

    /** Goes on from the review to sending, where the device reports its location. */
    protected SendDataActivity toSend(DataVerificationActivity review) throws Exception {
        // The device already knows where it is, and reports a fresh fix once the screen asks.
        deviceLocatedAt(19.4326, -99.1332);
        click(review.findViewById(R.id.continueB));
        SendDataActivity send = next(review, SendDataActivity.class);
        deviceLocatedAt(19.4327, -99.1331);
        return send;
    }

    /** Taps a button of the dialog on top. */
    protected static void tapDialog(int id) {
        click(ShadowDialog.getLatestDialog().findViewById(id));
    }

    /** Taps the centre of the sign box (x 10-40 %, y 70-80 % of page 1) on the drawn document. */
    protected void tapSignBox(ShowDocumentActivity document) throws Exception {
        tapSignBox(document, 0.75f);
    }

    /** Taps page 1 of the drawn document at 25 % of its width and this fraction of its height. */
    protected void tapSignBox(ShowDocumentActivity document, float y) throws Exception {
        if (document.findViewById(R.id.rlStep1).getVisibility() == View.VISIBLE) {
            click(document.findViewById(R.id.step1Next));
        }
        PDFView pdf = (PDFView) ((PDFViewExtended) document.findViewById(R.id.pdfView)).getChildAt(0);
        waitUntil(() -> pdf.getPageCount() > 0);
        pdf.draw(new Canvas(Bitmap.createBitmap(pdf.getWidth(), pdf.getHeight(), Bitmap.Config.ARGB_8888)));
        SizeF page = pdf.getPageSize(0);
        float left = pdf.getCurrentXOffset() + (pdf.getWidth() - page.getWidth()) / 2;
        touch(pdf, left + 0.25f * page.getWidth(), pdf.getCurrentYOffset() + y * page.getHeight());
    }

    /** The screen goes to the background: the user leaves the app or the screen turns off. */
    protected void leave(Activity activity) {
        screens.get(activity).pause().stop();
    }

    /** The signer, seen by the camera, taps the signature screen and grants the screen capture. */
    protected void startRecordingSignature(DoSignActivityBB sign) throws Exception {
        waitUntil(() -> sign.findViewById(R.id.faceDetectL).getVisibility() == View.VISIBLE);
        click(sign.findViewById(R.id.firstTouch));
        systemDialog(sign, shadowOf(sign).getNextStartedActivity(), Activity.RESULT_OK, screenCaptureGranted());
    }
}
