/*
 * Checks the text size setting end to end. A touch on the font screen's upright seek bar stores a
 * value under SIZE_TEXT in the default shared preferences. A second font screen reads that value
 * back, and the voice screen applies it to its legend. Sizes are compared in pixels, as sp times
 * scaledDensity, within 0.01. touch sends a down and an up at the view's horizontal middle and the
 * given height, then runs the main looper.
 */
package com.valvitix.fad3.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valvitix.fad3.FADApplication;
import com.valvitix.fad3.AppTest;
import com.valvitix.fad3.R;
import com.valvitix.fad3.mappings.Document;
import com.valvitix.fad3.mappings.Signer;
import com.valvitix.fad3.ui.custom.VerticalSeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FontConfigurationActivityTest extends AppTest {

    /** The size chosen on the upright seek bar is kept and the voice screen's legend takes it. */
    @Test
    public void legendSizeIsKeptAndReadByTheVoiceScreen() throws Exception {
        FontConfigurationActivity font = Robolectric.buildActivity(FontConfigurationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView example = font.findViewById(R.id.text_example);
        float density = font.getResources().getDisplayMetrics().scaledDensity;
        // With no stored value the sample starts at 18 sp.
        assertEquals(18 * density, example.getTextSize(), 0.01);

        // A touch at a fifth of the height from the top of a 0..10 bar gives 8.
        VerticalSeekBar bar = font.findViewById(R.id.seekBar);
        // The bar counts up from the bottom, so a touch a fifth of the way down reads as 10 - 10 /
        // 5 = 8.
        touch(bar, bar.getHeight() / 5f);
        assertEquals(8, bar.getProgress());
        // Progress 8 shows the sample at 26 sp, against 18 sp at the start.
        assertEquals(26 * density, example.getTextSize(), 0.01);
        assertEquals(8, PreferenceManager.getDefaultSharedPreferences(app).getInt("SIZE_TEXT", 0));

        // The title hides the bar and shows the second instructions.
        click(font.findViewById(R.id.text_title_big));
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(font.getString(R.string.intructions_font_b),
                ((TextView) font.findViewById(R.id.instruction_font_a)).getText().toString());

        // A new screen restores both the bar and the sample size from the stored value.
        FontConfigurationActivity again = Robolectric.buildActivity(FontConfigurationActivity.class).setup().get();
        assertEquals(8, ((VerticalSeekBar) again.findViewById(R.id.seekBar)).getProgress());
        assertEquals(26 * density, ((TextView) again.findViewById(R.id.text_example)).getTextSize(), 0.01);

        // An empty document and signer are put in the application before the voice screen is built
        // on its own.
        FADApplication.getInstance().setDocument(new Document());
        FADApplication.getInstance().setCurrentSigner(new Signer());
        DoVoiceRecordActivityBB voice = Robolectric.buildActivity(DoVoiceRecordActivityBB.class).setup().get();
        // At the same progress of 8, the voice legend is 28 sp, 2 sp larger than the font screen's
        // sample.
        assertEquals(28 * density, ((TextView) voice.findViewById(R.id.toRecord)).getTextSize(), 0.01);
        assertEquals(8, ((VerticalSeekBar) voice.findViewById(R.id.verticalSeekBar)).getProgress());
    }

    /**
     * Both events hit one point, with the up 50 ms after the down, so the view sees a press and a
     * release at y. Idling then runs the work they posted to the main looper before the checks.
     */
    private static void touch(View view, float y) {
        assertTappable(view);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
