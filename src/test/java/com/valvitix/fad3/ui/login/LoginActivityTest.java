/*
 * Tests of the start screen, driven through Robolectric against the shared base's fake server. A
 * first start registers the device and opens the presentation. The presentation's QR tile returns
 * to the login screen, which then opens the scanner. The scan result decides whether a ticket is
 * downloaded into the local database or the screen restarts. Other tests cover refused
 * registration, no network, a denied phone permission, the wake lock's lifetime, a server that
 * answers without a body and a rooted device.
 */
package com.valvitix.fad3.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.google.firebase.messaging.RemoteMessage;
import com.valvitix.fad3.FADApplication;
import com.valvitix.fad3.AppTest;
import com.valvitix.fad3.R;
import com.valvitix.fad3.extras.SingletonFADDB;
import com.valvitix.fad3.firebase.FADFirebaseMessagingService;
import com.valvitix.fad3.mappings.Document;
import com.valvitix.fad3.ui.activities.HistoryActivity;
import com.valvitix.fad3.ui.activities.PresentationActivity;
import com.valvitix.fad3.ui.activities.SmallCaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivityTest extends AppTest {

    @Test
    public void firstStartRegistersTheDeviceAndShowsThePresentation() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The test waits until a next screen has been started, by which point the device key has
        // been stored.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The key the app keeps must be the one the server issued for this device id.
        assertEquals(server.getDeviceKey(DEVICE_ID), FADApplication.getInstance().getKeyDB(login));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(PresentationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void presentationLeadsToTheScannerAndBackCloses() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent scanner = scanner(login);
        // A cancelled scan shows the presentation again; leaving it with back closes the app.
        shadowOf(login).receiveResult(scanner, Activity.RESULT_CANCELED, null);
        Intent again = shadowOf(login).getNextStartedActivity();
        PresentationActivity presentation = Robolectric.buildActivity(PresentationActivity.class, again).setup().get();
        presentation.onBackPressed();
        // Back on the presentation sets the result code that is passed on to the login screen,
        // which then finishes.
        shadowOf(login).receiveResult(again, shadowOf(presentation).getResultCode(), null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void scannedTicketIsDownloadedIntoTheDatabase() throws Exception {
        // The ticket carries two CURPs, so the stored document should have two signers.
        String ticket = addRequisition("R1", "PEPJ800101HDFRRN09", "LOPM800101HDFRRN01");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(login).receiveResult(scanner(login), Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "fadticket://" + ticket));
        assertEquals(HistoryActivity.class.getName(), started(login).getComponent().getClassName());
        List<Document> documents = SingletonFADDB.getInstance(login).getFADDBHelper().getDocumentsDB();
        assertEquals(1, documents.size());
        assertEquals("R1", documents.get(0).getId());
        assertTrue(documents.get(0).hasDocument());
        assertEquals(2, documents.get(0).getSignerList().size());
        // The ticket is saved with the document, keyed by its requisition id.
        assertEquals(ticket, SingletonFADDB.getInstance(login).getFADDBHelper().getTicket("R1"));
        // The server records that this device downloaded R1.
        assertEquals("[R1]", server.getDeviceRequisitions(DEVICE_ID).toString());
    }

    @Test
    public void unknownTicketRestartsTheScreenAndStoresNothing() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(login).receiveResult(scanner(login), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "T-X"));
        // The login screen starts itself anew and finishes, so the new instance replaces it.
        assertEquals(LoginActivity.class.getName(), started(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(SingletonFADDB.getInstance(login).getFADDBHelper().getDocumentsDB().isEmpty());
        assertTrue(server.getDeviceRequisitions(DEVICE_ID).isEmpty());
    }

    @Test
    public void refusedRegistrationKeepsTheDeviceUnregistered() throws Exception {
        // Without a device id the server refuses the registration.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent presentation = started(login);
        assertEquals(PresentationActivity.class.getName(), presentation.getComponent().getClassName());
        // A refused registration leaves the stored key as the empty string.
        assertEquals("", FADApplication.getInstance().getKeyDB(login));
        // Unregistered, the QR tile registers again instead of scanning.
        shadowOf(login).receiveResult(presentation, Activity.RESULT_CANCELED, null);
        assertEquals(PresentationActivity.class.getName(), started(login).getComponent().getClassName());
        assertEquals("", FADApplication.getInstance().getKeyDB(login));
    }

    @Test
    public void offlineStartShowsThePresentationWithoutRegistering() throws Exception {
        // Clearing the active network makes the device look offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(PresentationActivity.class.getName(), started(login).getComponent().getClassName());
        // The connection error is toasted, and the server never receives a registration.
        assertEquals(login.getString(R.string.message_error_conection_1), ShadowToast.getTextOfLatestToast());
        assertNull(server.getDeviceKey(DEVICE_ID));
    }

    @Test
    public void refusedPhonePermissionClosesTheApp() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A dialog explains the permission first; only accepting it leads to the request checked
        // below.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.bAccept));
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric doesn't answer permission requests, so the denial is delivered by hand with
        // the request code the app used.
        login.onRequestPermissionsResult(shadowOf(login).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(login.isFinishing());
        assertNull(server.getDeviceKey(DEVICE_ID));
    }

    /** The screen is kept on while the start screen lives, and let go when it closes. */
    @Test
    public void screenKeptOnIsLetGoWhenTheStartScreenCloses() throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        started(login.get());
        // The latest wake lock is taken to be the one the start screen acquired.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // Running the lifecycle through to destroy is what must release the lock.
        login.pause().stop().destroy();
        assertFalse(lock.isHeld());
    }

    /** A registered device starts while the server is down: the start goes on as without tickets. */
    @Test
    public void dashboardRefusedWithoutAnAnswerBodyStillLeadsOn() throws Exception {
        // A first start registers the device, and that screen is destroyed so the second start
        // runs as a registered device.
        ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals(PresentationActivity.class.getName(), started(first.get()).getComponent().getClassName());
        first.pause().stop().destroy();
        // Only the second start meets the failing server.
        serverDownBehindGateway();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(PresentationActivity.class.getName(), started(login).getComponent().getClassName());
    }

    /** A rooted device is refused with a message to close; a push that arrives meanwhile changes nothing. */
    @Test
    public void rootedDeviceIsRefusedAndAPushMeanwhileIsIgnored() throws Exception {
        PackageInfo rootManager = new PackageInfo();
        // Installing a package under this name is what makes the device count as rooted here.
        rootManager.packageName = "com.topjohnwu.magisk";
        shadowOf(app.getPackageManager()).installPackage(rootManager);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(refusal.isShowing());

        Map<String, String> data = new HashMap<>();
        data.put("text", "Tienes un documento por firmar");
        // The push is delivered straight to the messaging service while the refusal is still
        // showing.
        Robolectric.setupService(FADFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        // Idling the main looper runs anything the push posted before the dialog is checked again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(refusal.isShowing());
        click(refusal.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(login.isFinishing());
        // Closing from the refusal leaves the device unregistered.
        assertNull(server.getDeviceKey(DEVICE_ID));
    }

    /** From a first start: the presentation, its QR tile, and the scanner the login screen opens. */
    private Intent scanner(LoginActivity login) throws Exception {
        Intent intent = started(login);
        PresentationActivity presentation = Robolectric.buildActivity(PresentationActivity.class, intent).setup().get();
        click(presentation.findViewById(R.id.qr_sign));
        // The tile finishes the presentation, and its result code is handed back to the login
        // screen.
        assertTrue(presentation.isFinishing());
        shadowOf(login).receiveResult(intent, shadowOf(presentation).getResultCode(), null);
        Intent scanner = shadowOf(login).getNextStartedActivity();
        assertEquals(SmallCaptureActivity.class.getName(), scanner.getComponent().getClassName());
        // The login screen stays open while the scanner runs, so it can receive the scan result.
        assertFalse(login.isFinishing());
        return scanner;
    }
}
