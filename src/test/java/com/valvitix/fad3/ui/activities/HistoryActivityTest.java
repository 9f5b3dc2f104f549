/*
 * Tests HistoryActivity, the dashboard, against the test server. It covers the list of the
 * device's documents and downloads by icon, banner and scanned code. It also covers starting a
 * signer's identity check, deleting a finished document, the onboarding page, tickets removed on
 * the server and a storage permission taken back. Most tests start with installedBefore, which
 * registers the device and fetches tickets through the API. dashboard then runs the login screen,
 * follows it to the dashboard and waits for rows. The state read back is the documents table of
 * SingletonFADDB and the current document, signer and onboarding kept in FADApplication.
 */
package com.valvitix.fad3.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.valvitix.fad3.FADApplication;
import com.valvitix.fad3.AppTest;
import com.valvitix.fad3.R;
import com.valvitix.fad3.api.ApiUtils;
import com.valvitix.fad3.extras.CryptManager;
import com.valvitix.fad3.extras.SingletonFADDB;
import com.valvitix.fad3.firebase.FADFirebaseMessagingService;
import com.valvitix.fad3.mappings.Document;
import com.valvitix.fad3.mappings.Key;
import com.valvitix.fad3.model.FadOnboarding;
import com.valvitix.fad3.ui.custom.FADWebViewInterface;
import com.valvitix.fad3.ui.login.LoginActivity;
import com.valvitix.fad3.utils.AndroidUtils;
import com.valvitix.fad3.utils.CryptoUtil;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.RequestBody;

public class HistoryActivityTest extends AppTest {

    /**
     * Signer auth data; the identity check test expects the first signer's auth data to equal
     * CURP_1.
     */
    private static final String CURP_1 = "PEPJ800101HDFRRN09";
    private static final String CURP_2 = "LOPM800101HDFRRN01";

    @Test
    public void dashboardShowsTheDevicesTicketsAndRefreshesOnPush() throws Exception {
        // R1 is fetched before the dashboard opens, so it is listed but its document is not
        // downloaded yet.
        installedBefore(addRequisition("R1", CURP_1));
        HistoryActivity history = dashboard().get();
        assertEquals(1, documents(history).size());
        assertFalse(documents(history).get(0).hasDocument());
        // The server gives the device a second ticket and says so by push.
        fetch(addRequisition("R2", CURP_2));
        Robolectric.setupService(FADFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("text", "Nuevo documento")));
        // The push carries only a text and no ticket; the list grows to two once the dashboard has
        // reloaded.
        waitUntil(() -> list(history).getAdapter().getItemCount() == 2);
        assertEquals(2, documents(history).size());
    }

    @Test
    public void readyIconDownloadsTheDocument() throws Exception {
        // R1 has two signers, so the downloaded document's signer list can be checked.
        installedBefore(addRequisition("R1", CURP_1, CURP_2));
        HistoryActivity history = dashboard().get();
        click(row(history, 0).findViewById(R.id.imageViewData));
        // The test polls until the stored document reports that it is downloaded.
        waitUntil(() -> documents(history).get(0).hasDocument());
        Document document = documents(history).get(0);
        assertEquals("T-R1", SingletonFADDB.getInstance(history).getFADDBHelper().getTicket("R1"));
        assertEquals(2, document.getSignerList().size());
        // Downloading from the icon starts no other screen.
        assertNull(shadowOf(history).getNextStartedActivity());
    }

    @Test
    public void signerInTurnStartsTheIdentityCheck() throws Exception {
        installedBefore(addRequisition("R1", CURP_1, CURP_2));
        HistoryActivity history = dashboard().get();
        // Gives the device one gibibyte of free memory and turns GPS on before the tap.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1L << 30;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The first signer's row; the document is downloaded on the way.
        click(((ViewGroup) row(history, 0).findViewById(R.id.signersList)).getChildAt(0));
        // The tapped row starts the identity check, with the application's current document set to
        // R1, downloaded, and the current signer set to its first signer.
        Intent next = started(history);
        assertEquals(ValidateCurpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("R1", FADApplication.getInstance().getDocument().getId());
        assertTrue(FADApplication.getInstance().getDocument().hasDocument());
        assertEquals(CURP_1, FADApplication.getInstance().getCurrentSigner().getAuthData());
    }

    @Test
    public void finishedDocumentIsDeletedHereAndOnTheServer() throws Exception {
        installedBefore(addRequisition("R1", CURP_1));
        ActivityController<HistoryActivity> controller = dashboard();
        HistoryActivity history = controller.get();
        // The only signer, order 1, signs on another device, so R1 is finished on the server.
        signedElsewhere("R1", 1);
        // Pausing and resuming makes the dashboard sync again. After the sync the delete frame of
        // the row gets its listener.
        controller.pause().resume();
        waitUntil(() -> row(history, 0).findViewById(R.id.frameDelete).hasOnClickListeners());
        click(row(history, 0).findViewById(R.id.frameDelete));
        // Confirming the dialog must delete R1 on the server and locally and send the app back to
        // the login screen.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent next = started(history);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(server.getDeviceRequisitions(DEVICE_ID).isEmpty());
        assertTrue(documents(history).isEmpty());
    }

    @Test
    public void onboardingPageSignsTheTicketItPicks() throws Exception {
        // Without installedBefore the device is not registered, and the login screen goes to the
        // presentation screen instead of the dashboard.
        String ticket = addRequisition("R1", CURP_1);
        assertEquals(PresentationActivity.class.getName(),
                started(Robolectric.buildActivity(LoginActivity.class).setup().get()).getComponent().getClassName());
        // As SendDataActivity leaves it after a document of the onboarding portal was sent.
        FadOnboarding onboarding = new FadOnboarding();
        onboarding.setIdUser("U1");
        onboarding.setSigned(true);
        FADApplication.getInstance().setFadOnboarding(onboarding);
        // The dashboard shows the onboarding web page for the user set above, with its URL ending
        // in that user's id.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        waitUntil(() -> history.findViewById(R.id.onBoarding).getVisibility() == View.VISIBLE);
        WebView web = history.findViewById(R.id.fadWebView);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("idUser=U1"));
        ((FADWebViewInterface) shadowOf(web).getJavascriptInterface("Android")).onSignTicket(ticket);
        Intent next = started(history);
        assertEquals(ValidateCurpActivity.class.getName(), next.getComponent().getClassName());
        // The document takes the onboarding user's id, and the onboarding state is then cleared
        // from the application.
        assertEquals("R1", FADApplication.getInstance().getDocument().getId());
        assertEquals("U1", FADApplication.getInstance().getDocument().getIdUser());
        assertNull(FADApplication.getInstance().getFadOnboarding());
    }

    @Test
    public void ticketTheServerNoLongerListsIsDeleted() throws Exception {
        installedBefore(addRequisition("R1", CURP_1), addRequisition("R2", CURP_2));
        ActivityController<HistoryActivity> controller = dashboard();
        HistoryActivity history = controller.get();
        assertEquals(2, documents(history).size());
        // R2 is removed from the dashboard on the server through the API, and the call blocks
        // until the server answers.
        ApiUtils.getAPIServiceRemoveDashboard(AndroidUtils.getDeviceInfo(app)).removeTickets(new String[]{"R2"})
                .toBlocking().first();
        // The next resume syncs and drops R2 from the list and the table; its stored ticket then
        // reads back as an empty string.
        controller.pause().resume();
        waitUntil(() -> list(history).getAdapter().getItemCount() == 1);
        List<Document> documents = documents(history);
        assertEquals(1, documents.size());
        assertEquals("R1", documents.get(0).getId());
        assertEquals("", SingletonFADDB.getInstance(history).getFADDBHelper().getTicket("R2"));
    }

    /** A fadticket:// code scanned at the dashboard downloads its document, which the next sync keeps. */
    @Test
    public void scannedCodeDownloadsADocumentTheNextSyncKeeps() throws Exception {
        installedBefore(addRequisition("R1", CURP_1));
        ActivityController<HistoryActivity> controller = dashboard();
        HistoryActivity history = controller.get();
        String ticket = addRequisition("R2", CURP_2);
        scan(controller, "fadticket://" + ticket);
        // The download opens the dashboard anew, which syncs with the server.
        Intent next = started(history);
        assertEquals(HistoryActivity.class.getName(), next.getComponent().getClassName());
        // The first dashboard is torn down before the new one is built from the started intent, as
        // happens when the app restarts.
        controller.pause().stop().destroy();
        HistoryActivity again = Robolectric.buildActivity(HistoryActivity.class, next).setup().get();
        // The adapter can still be null while the new dashboard loads, so both conditions are
        // checked.
        waitUntil(() -> list(again).getAdapter() != null && list(again).getAdapter().getItemCount() == 2);
        // R2 is second in the table and stays downloaded after the sync, with its ticket stored.
        assertTrue(documents(again).get(1).hasDocument());
        assertEquals(ticket, SingletonFADDB.getInstance(again).getFADDBHelper().getTicket("R2"));
    }

    @Test
    public void unknownScannedTicketShowsTheServersMessageAndNoDialog() throws Exception {
        installedBefore(addRequisition("R1", CURP_1));
        ActivityController<HistoryActivity> controller = dashboard();
        // T-X is a ticket the server has no requisition for.
        scan(controller, "fadticket://T-X");
        // The toast shows the server's own message. The second wait then requires that no dialog
        // is left showing.
        waitUntil(() -> "El ticket no existe".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // An unknown ticket adds nothing to the table.
        assertEquals(1, documents(controller.get()).size());
    }

    /** On mobile data a tapped document waits for the network answer; a sync meanwhile keeps it chosen. */
    @Test
    public void documentChosenOnMobileDataIsTheOneDownloadedAfterASync() throws Exception {
        installedBefore(addRequisition("R1", CURP_1), addRequisition("R2", CURP_2));
        HistoryActivity history = dashboard().get();
        // Makes the active network a connected LTE mobile one, so the tapped download waits for an
        // answer in a dialog.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE,
                true, NetworkInfo.State.CONNECTED));
        // The tapped row's name is kept, to compare with the document downloaded at the end.
        String chosen = ((TextView) row(history, 0).findViewById(R.id.nameDocument)).getText().toString();
        click(row(history, 0).findViewById(R.id.imageViewData));
        Dialog network = ShadowDialog.getLatestDialog();
        // The current adapter is kept; once a different one is set, the push-driven sync has
        // rebuilt the list while the dialog is still open.
        RecyclerView.Adapter<?> before = list(history).getAdapter();
        Robolectric.setupService(FADFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("text", "Nuevo documento")));
        waitUntil(() -> list(history).getAdapter() != before);
        // Accepting after the sync must download the document tapped before it, even if the rows
        // have changed.
        click(network.findViewById(R.id.bAccept));
        waitUntil(() -> documents(history).stream().anyMatch(Document::hasDocument));
        // Printing the downloaded names as a list checks two things at once: exactly one document
        // is downloaded, and it is the chosen one.
        assertEquals("[" + chosen + "]", documents(history).stream().filter(Document::hasDocument)
                .map(Document::getNameDocument).collect(Collectors.toList()).toString());
    }

    /** The banner offers the documents waiting for download; its button downloads them. */
    @Test
    public void bannerDownloadsTheWaitingDocument() throws Exception {
        installedBefore(addRequisition("R1", CURP_1));
        HistoryActivity history = dashboard().get();
        click(history.findViewById(R.id.downloadButton));
        // The download is done once the first document is stored and the rlDownload banner is no
        // longer shown.
        waitUntil(() -> documents(history).get(0).hasDocument() && !history.findViewById(R.id.rlDownload).isShown());
        assertNull(shadowOf(history).getNextStartedActivity());
    }

    /** Storage access taken back in the settings: the rebuild fails, and the dashboard stays and says so. */
    @Test
    public void rebuildWithoutStorageAccessKeepsTheDashboard() throws Exception {
        installedBefore(addRequisition("R1", CURP_1));
        ActivityController<HistoryActivity> controller = dashboard();
        // The permission is revoked while the dashboard is open, and pause and resume make the
        // dashboard rebuild without it.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        controller.pause().resume();
        String error = app.getString(R.string.message_error_general);
        // The wait ends on either outcome, the general error toast or the screen closing, so a
        // close fails at once instead of timing out.
        waitUntil(() -> ShadowToast.showedToast(error) || controller.get().isFinishing());
        assertFalse(controller.get().isFinishing());
    }

    /** Taps the scan tile; the scanner reads the code and the dashboard comes back with it. */
    private void scan(ActivityController<HistoryActivity> controller, String code) throws Exception {
        // The dashboard is paused while the scanner is in front. The result is delivered between
        // pause and resume, the order in which Android hands a result back to a waiting activity.
        HistoryActivity history = controller.get();
        click(history.findViewById(R.id.scan));
        Intent scanner = started(history);
        assertEquals(SmallCaptureActivity.class.getName(), scanner.getComponent().getClassName());
        controller.pause();
        shadowOf(history).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        controller.resume();
    }

    /** An earlier install of the app on this device registered it and fetched these tickets. */
    private void installedBefore(String... tickets) throws Exception {
        registerDevice();
        for (String ticket : tickets) {
            fetch(ticket);
        }
    }

    /**
     * Asks the server for a ticket's metadata as DEVICE_ID, with a progress callback that does
     * nothing, and blocks for the first answer; the dashboard lists the ticket afterwards.
     */
    private void fetch(String ticket) {
        ApiUtils.getAPIServiceDownload((read, length, done) -> { }, DEVICE_ID).getMetadata(ticket).toBlocking().first();
    }

    /** Signer order signs on another device: the package with the signer's evidence reaches the server. */
    private void signedElsewhere(String id, int order) throws Exception {
        // Key and vector come from the server, and each character of both is raised by one before
        // they are used to encrypt below.
        Key k = ApiUtils.getAPIServiceDownload((read, length, done) -> { }, DEVICE_ID).getKeys(id).toBlocking().first()
                .body().getKey();
        String key = shiftUp(k.getKey());
        String vector = shiftUp(k.getVector());
        // The package is a tar of the three evidence files, each named with the signer order first
        // and one byte long: for order 1, 1_SIGN.mov, 1_VIDEO.mov and 1_SIGNIMAGE.png.
        ByteArrayOutputStream tar = new ByteArrayOutputStream();
        try (TarArchiveOutputStream out = new TarArchiveOutputStream(tar)) {
            for (String name : new String[]{"_SIGN.mov", "_VIDEO.mov", "_SIGNIMAGE.png"}) {
                TarArchiveEntry entry = new TarArchiveEntry(order + name);
                entry.setSize(1);
                out.putArchiveEntry(entry);
                out.write(1);
                out.closeArchiveEntry();
            }
        }
        // The package is encrypted whole. The checksum is built in four steps: take the SHA-256 of
        // the encrypted package in hex, decode it to bytes, encrypt it with the same key and
        // vector, and encode it as hex.
        byte[] pkg = CryptManager.encrypt(tar.toByteArray(), key, vector);
        String checksum = CryptoUtil.bytesToHex(CryptManager.encrypt(
                CryptoUtil.decodeHex(CryptoUtil.generateSha256(pkg).toCharArray()), key, vector));
        // The upload must report success, because the finished state the delete test relies on
        // comes from it.
        assertTrue(ApiUtils.getAPIServiceUpload(checksum).uploadFAD(id, RequestBody.create(null, pkg))
                .toBlocking().first().body().isSuccess());
    }

    /**
     * Raises every char by one code point, so "a9" becomes "b:".
     */
    private static String shiftUp(String text) {
        StringBuilder s = new StringBuilder(text);
        for (int i = 0; i < s.length(); i++) {
            s.setCharAt(i, (char) (s.charAt(i) + 1));
        }
        return s.toString();
    }

    /** A start of the app that the server's dashboard sends to this screen, shown with its rows. */
    private ActivityController<HistoryActivity> dashboard() throws Exception {
        // The login screen is torn down before the dashboard is built from the intent it started.
        // Waiting for a child row means the list has been laid out and its rows can be clicked.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        Intent next = started(login.get());
        assertEquals(HistoryActivity.class.getName(), next.getComponent().getClassName());
        login.pause().stop().destroy();
        ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class, next).setup();
        waitUntil(() -> list(controller.get()).getChildCount() > 0);
        return controller;
    }

    private static RecyclerView list(HistoryActivity history) {
        return history.findViewById(R.id.documents);
    }

    private static View row(HistoryActivity history, int position) {
        // The position is the index among the rows laid out on screen, as RecyclerView.getChildAt
        // counts them, not the adapter position.
        return list(history).getChildAt(position);
    }

    private static List<Document> documents(HistoryActivity history) {
        // Reads the documents table anew on each call, so after a sync it shows what is stored
        // rather than what the adapter holds.
        return SingletonFADDB.getInstance(history).getFADDBHelper().getDocumentsDB();
    }
}
