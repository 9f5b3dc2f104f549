/*
 * Walks the About screen, starting from its entry on the presentation screen. It checks the
 * version text, the three links, a repeated tap, the font settings entry, clearing the app data
 * and the back button. Every start is read from one ShadowActivity, so each assertion takes the
 * intent the click just before it queued.
 */
package com.valvitix.fad3.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.valvitix.fad3.AppTest;
import com.valvitix.fad3.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class AboutActivityTest extends AppTest {

    /** "más" on the presentation opens About; its links, the font settings and clearing the data. */
    @Test
    public void aboutOpensItsLinksTheFontSettingsAndClearsTheData() throws Exception {
        PresentationActivity presentation = Robolectric.buildActivity(PresentationActivity.class).setup().get();
        click(presentation.findViewById(R.id.more));
        Intent intent = shadowOf(presentation).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(about);
        // The version is compared as an exact string.
        assertEquals("Versión 3.2.7", ((TextView) about.findViewById(R.id.about_text_version)).getText().toString());
        int[] links = {R.id.about_a, R.id.about_b, R.id.about_c};
        String[] anchors = {"#Seguridad", "#DerechosAutor", "#FAD_NAAT"};
        // Links and anchors are paired by index: each click must open a VIEW intent whose URL ends
        // with the anchor at the same position.
        for (int i = 0; i < links.length; i++) {
            click(about.findViewById(links[i]));
            Intent link = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertTrue(link.getDataString().endsWith(anchors[i]));
        }
        // A second tap within a second opens nothing.
        tap(about.findViewById(R.id.about_a));
        assertNull(shadow.getNextStartedActivity());

        click(about.findViewById(R.id.about_d));
        assertEquals(FontConfigurationActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        click(about.findViewById(R.id.clear_data));
        ActivityManager manager = (ActivityManager) about.getSystemService(Context.ACTIVITY_SERVICE);
        // Robolectric's ActivityManager shadow records the clearApplicationUserData call as a
        // flag, which the test reads instead of checking stored files.
        assertTrue(shadowOf(manager).isApplicationUserDataCleared());

        click(about.findViewById(R.id.button_back));
        assertTrue(about.isFinishing());
    }
}
