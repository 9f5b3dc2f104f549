package com.valvitix.fad3.ui.history;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.valvitix.fad3.AppTest;
import com.valvitix.fad3.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HistoryActivityTest extends AppTest {

    /** The second history screen opens on the dashboard layout with its action bar hidden. */
    @Test
    public void opensOnTheDashboardLayoutWithoutActionBar() {
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        assertNotNull(history.findViewById(R.id.scan));
        assertFalse(history.getSupportActionBar().isShowing());
    }
}
