package com.valvitix.fad3;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import com.valvitix.fad3.api.ApiUtils;
import com.valvitix.fad3.extras.SingletonFADDB;
import com.valvitix.fad3.ui.BaseActivity;
import com.valvitix.fad3.ui.activities.HistoryActivity;
import com.valvitix.fad3.ui.login.LoginActivity;
import com.valvitix.fad3.utils.AndroidUtils;

import okhttp3.RequestBody;

import server.ReplacementServer;

/**
 * Base of the tests that run the app's jobs: starts the replacement server, points the app at it
 * and gives the emulated device an id and the permissions the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    protected static final String DEVICE_ID = "355000000000001";

    protected ReplacementServer server;
    protected Application app;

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
    public void stopServer() {
        server.stop();
    }

    /**
     * Gives the server a requisition: a two-page contract and one signer per authentication value,
     * in order, each with one required sign box on page 1. Returns its ticket.
     */
    protected String addRequisition(String id, String... authData) throws Exception {
        StringBuilder signers = new StringBuilder();
        for (int i = 0; i < authData.length; i++) {
            signers.append(i == 0 ? "" : ",").append("{\"order\":\"").append(i + 1)
                    .append("\",\"signerName\":\"Firmante ").append(i + 1)
                    .append("\",\"authenticationType\":\"CURP\",\"authenticationData\":\"").append(authData[i])
                    .append("\",\"phone\":\"555000000").append(i)
                    .append("\",\"mail\":\"firmante").append(i + 1).append("@ejemplo.mx\",\"signDevicePhone\":\"dev-")
                    .append(i + 1).append("\",\"signatures\":[{\"page\":\"1\",\"positionX1\":\"10\",")
                    .append("\"positionY1\":\"70\",\"positionX2\":\"40\",\"positionY2\":\"80\",\"centerX\":\"25\",")
                    .append("\"centerY\":\"75\",\"signerType\":\"1\",\"optional\":\"false\",\"checked\":\"false\"}]}");
        }
        String ticket = "T-" + id;
        server.addRequisition("{\"ticket\":\"" + ticket + "\",\"idRequisition\":\"" + id
                + "\",\"idRequisitionClient\":\"C-" + id + "\",\"idCompany\":\"1\",\"nameCompany\":\"Empresa\","
                + "\"cnsf\":\"X1\",\"contractName\":\"Contrato " + id + "\",\"dateContractRequisition\":\"2026-12-01 10:00\","
                + "\"ownerName\":\"Emisor\",\"acceptanceLegend\":\"Acepto el contrato\",\"acceptanceVideoNotRequired\":\"false\","
                + "\"localizationNotRequired\":\"true\",\"validity\":\"0\",\"signers\":[" + signers + "]}",
                contract(), null, null);
        return ticket;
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

    /** Taps a view; the app ignores taps within a second of the last one. */
    protected static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        view.performClick();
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
