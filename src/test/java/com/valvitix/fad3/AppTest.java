package com.valvitix.fad3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import com.valvitix.fad3.api.ApiUtils;
import com.valvitix.fad3.extras.SingletonFADDB;
import com.valvitix.fad3.ui.BaseActivity;
import com.valvitix.fad3.ui.activities.HistoryActivity;
import com.valvitix.fad3.ui.login.LoginActivity;
import com.valvitix.fad3.utils.AndroidUtils;

import okhttp3.RequestBody;

import server.ReplacementServer;

/**
 * Base of the tests that run the app: starts the replacement server, points the app at it
 * and gives the emulated device an id and the permissions the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String DEVICE_ID = "355000000000001";

    protected ReplacementServer server;
    protected Application app;
    private HttpServer gateway;

    @Before
    public void startServer() throws Exception {
        server = new ReplacementServer().start(0);
        System.setProperty("fad.server", server.getUrl());
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        // 1 GB free: the app refuses to start with less than 100 MB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        // On Wi-Fi: the app downloads without asking only there.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The app keeps its state in statics, which outlive a test in Robolectric: start as a new process.
        SingletonFADDB.getInstance(null).resetInstance();
        BaseActivity.isActive = true;
        LoginActivity.isActive = false;
        HistoryActivity.isActive = false;
    }

    @After
    public void stopServer() throws Exception {
        // The app's background tasks end first, so that none runs into the next test; one still waiting after
        // 5 s (the screen crop that never comes) is interrupted, as when the app's process ends.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 5000;
        do {
            if (System.currentTimeMillis() > end) {
                Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("AsyncTask"))
                        .forEach(Thread::interrupt);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end + 10000);
        server.stop();
        if (gateway != null) {
            gateway.stop(0);
        }
    }

    /** The server goes down behind its gateway, which answers every request with an empty 503. */
    protected void serverDownBehindGateway() throws Exception {
        int port = server.getPort();
        server.stop();
        gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        gateway.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        gateway.start();
    }

    /** A one-second video of this frame size, as a recorder writes it (made by the machine's ffmpeg). */
    protected static byte[] video(int width, int height) throws Exception {
        File file = File.createTempFile("video", ".mp4");
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i",
                "testsrc=size=" + width + "x" + height + ":rate=10", "-t", "1", "-pix_fmt", "yuv420p", file.getPath())
                .redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
        assertEquals(0, ffmpeg.waitFor());
        byte[] video = Files.readAllBytes(file.toPath());
        file.delete();
        return video;
    }

    /** A requisition of signers on separate devices, with no picture flags. Returns its ticket. */
    protected String addRequisition(String id, String... authData) throws Exception {
        return addRequisition(id, 0, false, authData);
    }

    /**
     * A requisition for the given signers (one per authentication value, each with one required sign
     * box on page 1); pictures is how many of the four picture flags (ID front, ID back, ID-selfie
     * and selfie-proof comparisons) every signer has, sameDevice lets them all sign on one device.
     * Returns the ticket.
     */
    protected String addRequisition(String id, int pictures, boolean sameDevice, String... authData)
            throws Exception {
        server.addRequisition(requisition(id, pictures, sameDevice, authData).toString(), contract(), null, null);
        return "T-" + id;
    }

    /** The JSON of the requisition that addRequisition gives the server. */
    protected static JsonObject requisition(String id, int pictures, boolean sameDevice, String... authData) {
        JsonObject r = new JsonObject();
        String[][] fields = {{"ticket", "T-" + id}, {"idRequisition", id}, {"idRequisitionClient", "C-" + id},
                {"idCompany", "1"}, {"nameCompany", "Empresa"}, {"cnsf", "X1"}, {"contractName", "Contrato " + id},
                {"dateContractRequisition", "2026-12-01 10:00"}, {"ownerName", "Emisor"},
                {"acceptanceLegend", "Yo NombreDelFirmante acepto NombreDelDocumento"},
                {"acceptanceVideoNotRequired", "false"}, {"localizationNotRequired", "false"}, {"validity", "0"}};
        for (String[] f : fields) {
            r.addProperty(f[0], f[1]);
        }
        JsonArray signers = new JsonArray();
        for (int i = 0; i < authData.length; i++) {
            JsonObject s = new JsonObject();
            s.addProperty("order", String.valueOf(i + 1));
            s.addProperty("signerName", "Firmante " + (i + 1));
            s.addProperty("authenticationType", "CURP");
            s.addProperty("authenticationData", authData[i]);
            s.addProperty("phone", "555000000" + i);
            s.addProperty("mail", "firmante" + (i + 1) + "@ejemplo.mx");
            s.addProperty("signDevicePhone", sameDevice ? "dev-1" : "dev-" + (i + 1));
            String[] flags = {"inePictureFront", "inePictureBack", "compareIneSelfie", "compareSelfieProof"};
            for (int f = 0; f < flags.length; f++) {
                s.addProperty(flags[f], String.valueOf(f < pictures));
            }
            JsonObject box = new JsonObject();
            String[][] values = {{"page", "1"}, {"positionX1", "10"}, {"positionY1", "70"}, {"positionX2", "40"},
                    {"positionY2", "80"}, {"centerX", "25"}, {"centerY", "75"}, {"signerType", "1"},
                    {"optional", "false"}, {"checked", "false"}};
            for (String[] v : values) {
                box.addProperty(v[0], v[1]);
            }
            JsonArray boxes = new JsonArray();
            boxes.add(box);
            s.add("signatures", boxes);
            signers.add(s);
        }
        r.add("signers", signers);
        return r;
    }

    /** A two-page PDF with a line of text on each page. */
    protected static byte[] contract() throws Exception {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (int i = 1; i <= 2; i++) {
                PDPage page = new PDPage();
                doc.addPage(page);
                try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
                    text.beginText();
                    text.setFont(PDType1Font.HELVETICA, 18);
                    text.newLineAtOffset(72, 700);
                    text.showText("Contrato, pagina " + i);
                    text.endText();
                }
            }
            doc.save(out);
            return out.toByteArray();
        }
    }

    /** Registers the device as an earlier start of the app did; returns the key the server gave it. */
    protected String registerDevice() {
        return ApiUtils.getAPIService().registerDevice(RequestBody.create(null,
                AndroidUtils.getDeviceInfo(app).getJSONObject().toString())).toBlocking().first().body().getKey().getKey();
    }

    /** Waits for the next screen the activity starts. */
    protected static Intent started(Activity activity) throws Exception {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps a view more than a second after the last tap: the app ignores taps within a second. */
    protected static void click(View view) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        tap(view);
    }

    /** Taps a view at once, as a finger can. */
    protected static void tap(View view) {
        assertTappable(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger reaches only a view that is shown and enabled; a device ignores any other. */
    protected static void assertTappable(View view) {
        if (!view.isShown() || !view.isEnabled()) {
            throw new AssertionError((view.isShown() ? "disabled: " : "not shown: ") + view);
        }
    }

    /** Runs the main looper until the condition holds, as the app's background calls come back. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
