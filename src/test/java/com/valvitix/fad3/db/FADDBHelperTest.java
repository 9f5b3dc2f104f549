/*
 * Launches the login screen with a ticket of two signers and reads the documents it stores. After
 * deletePartialRequisition("R1") the first document keeps id "R1" but has no file and empty
 * certificate id and page. The device key is written to the user prefs before the activity is
 * built, so it is there from its first lifecycle call.
 */
package com.valvitix.fad3.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.valvitix.fad3.FADApplication;
import com.valvitix.fad3.AppTest;
import com.valvitix.fad3.extras.SingletonFADDB;
import com.valvitix.fad3.mappings.Document;
import com.valvitix.fad3.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FADDBHelperTest extends AppTest {

    @Test
    public void sentDocumentLosesItsFilesButStaysListed() throws Exception {
        String ticket = addRequisition("R1", "PEPJ800101HDFRRN09", "LOPM800101HDFRRN01");
        FADApplication.putStringOnAppPrefs(app, FADApplication.PREF_USER, FADApplication.PREF_USER_KEY, registerDevice());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("ticket", ticket))
                .setup().get();
        started(login);
        FADDBHelper db = SingletonFADDB.getInstance(login).getFADDBHelper();
        // Before the delete the stored document carries "R1" as its certificate id.
        assertEquals("R1", db.getDocumentsDB().get(0).getCertificateId());
        // What SendDataActivity runs once a signer's package is on the server.
        db.deletePartialRequisition("R1");
        Document document = db.getDocumentsDB().get(0);
        assertEquals("R1", document.getId());
        assertFalse(document.hasDocument());
        assertEquals("", document.getCertificateId());
        assertEquals("", document.getPage());
    }
}
