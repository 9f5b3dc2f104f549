/*
 * Lets the user choose a text size with a vertical seek bar, previews it on a sample text and
 * saves it under the SIZE_TEXT preference, the same key the voice recording screen reads. The
 * saved size is applied before the listener is attached. Each later change is applied as the
 * difference from the last value and saved at once. Tapping the big title shows or hides the seek
 * bar and swaps the instruction text.
 */
package com.valvitix.fad3.ui.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valvitix.fad3.R;
import com.valvitix.fad3.ui.BaseActivity;
import com.valvitix.fad3.ui.custom.VerticalSeekBar;
import com.valvitix.fad3.utils.Utils;

public class FontConfigurationActivity extends BaseActivity {

    private static final String TAG = FontConfigurationActivity.class.getClass().getSimpleName();
    private TextView textVersion;
    private TextView textIntruction;
    private VerticalSeekBar verticalSeekBar;
    private TextView litleTitleSeek, textTitle;
    private View containerSeek;
    private ImageView buttonBack;

    //Current progress of seekBar
    int progessActual;
    TextView textExmaple;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        textVersion = findViewById(R.id.about_text_version);
        textIntruction = findViewById(R.id.instruction_font_a);
        verticalSeekBar = findViewById(R.id.seekBar);
        textExmaple = findViewById(R.id.text_example);
        litleTitleSeek = findViewById(R.id.title_litle);


        buttonBack = findViewById(R.id.button_back);
        textTitle = findViewById(R.id.text_title_big);
        buttonBack.setOnClickListener(v -> onBackPressed());

        // The version shown is a literal appended to the localized label.
        textVersion.setText(getString(R.string.text_version) + " 3.2.7");

        progessActual = PreferenceManager.getDefaultSharedPreferences(this).getInt("SIZE_TEXT", 0);
        // 0 means no saved size. Restoring before the listener is set keeps setProgress from
        // applying the size twice.
        if (progessActual != 0) {
            Utils.setNewSizeText(textExmaple, progessActual, this);
            verticalSeekBar.setProgress(progessActual);
        }
        verticalSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                        // Already on the UI thread, so this runs at once and uses the previous
                        // progessActual. For example, 4 to 2 applies a difference of -2.
                        FontConfigurationActivity.this.runOnUiThread(() -> Utils.setNewSizeText(textExmaple, progress - progessActual, FontConfigurationActivity.this));
                        progessActual = progress;
                        Utils.savePreferencSizetext(FontConfigurationActivity.this, progessActual);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

        //container of seek
        containerSeek = findViewById(R.id.container_seek);
        // After toggling, a visible seek bar gets no background (resource 0) and the first
        // instruction text. A hidden one gets the alternate background and the second text.
        textTitle.setOnClickListener(v -> {
                Utils.hideShowView(FontConfigurationActivity.this.verticalSeekBar);
                Utils.hideShowView(FontConfigurationActivity.this.litleTitleSeek);

            if (verticalSeekBar.getVisibility() == View.VISIBLE) {

                containerSeek.setBackgroundResource(0);
                textIntruction.setText(R.string.intructions_font);
            } else {
                    textIntruction.setText(R.string.intructions_font_b);
                    containerSeek.setBackgroundResource(R.drawable.drawable_seek_backgound_b);
            }

        });
    }

    @Override
    public int getLayout() {
        return R.layout.activity_font_configuration;
    }
}
