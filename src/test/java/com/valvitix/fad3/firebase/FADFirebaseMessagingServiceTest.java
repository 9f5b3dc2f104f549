/*
 * Checks that a push arriving while no screen of the app is open posts a notification, and that
 * tapping it leads through the login screen to the dashboard with the pushed ticket's document
 * downloaded. The test adds a requisition and runs the login screen once. It then tears that
 * screen down, feeds the service a data message carrying the ticket and a text, and rebuilds the
 * login screen from the notification's saved content intent.
 */
package com.valvitix.fad3.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.valvitix.fad3.AppTest;
import com.valvitix.fad3.extras.SingletonFADDB;
import com.valvitix.fad3.ui.activities.HistoryActivity;
import com.valvitix.fad3.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

public class FADFirebaseMessagingServiceTest extends AppTest {

    @Test
    public void pushInTheBackgroundOpensItsTicketFromTheNotification() throws Exception {
        String ticket = addRequisition("R1", "PEPJ800101HDFRRN09");
        ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
        started(first.get());
        // Destroying the first login screen leaves no activity running when the push arrives.
        first.pause().stop().destroy();
        Map<String, String> data = new HashMap<>();
        data.put("token", ticket);
        data.put("text", "Tienes un documento por firmar");
        // The message has only a data payload: "token" holds the ticket and "text" becomes the
        // notification body checked below.
        Robolectric.setupService(FADFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // getNotification takes the id the notification was posted with, so this expects the
        // service to post under id 0.
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("Tienes un documento por firmar", notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping it opens the login screen with the ticket, which downloads it.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, open).setup().get();
        assertEquals(HistoryActivity.class.getName(), started(login).getComponent().getClassName());
        assertEquals("R1", SingletonFADDB.getInstance(login).getFADDBHelper().getDocumentsDB().get(0).getId());
        assertTrue(SingletonFADDB.getInstance(login).getFADDBHelper().getDocumentsDB().get(0).hasDocument());
        // Opening the ticket also removes the notification, so none is left in the manager.
        assertEquals(0, shadowOf(notifications).size());
    }
}
