/*
 * Full-screen viewer for the image file named in the "Path" extra. Tapping OK closes it normally.
 * Any other pause sets the "result" extra to "0" and finishes, which is the value
 * ShowDocumentActivity's onActivityResult checks before finishing itself.
 */
package com.valvitix.fad3.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvitix.fad3.R;
import com.valvitix.fad3.utils.Fonts;
import com.valvitix.fad3.utils.Utils;

import java.io.File;

public class ShowFullImagesActivity extends AppCompatActivity {

    private Activity ac;
    private ImageView imageView;
    private String path;
    private ImageView imageDisplay;
    private boolean closedNormally = false;
    private TextView ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showfullimage);
        getSupportActionBar().hide();
        ac = this;
        imageView = findViewById(R.id.imageView);
        // The header image is loaded through Utils.fileToBitmap, separately from the displayed
        // file.
        imageView.setImageBitmap(Utils.fileToBitmap("axa.png", ac));

        path = getIntent().getStringExtra("Path");
        imageDisplay = findViewById(R.id.imageDisplay);

        ok = findViewById(R.id.ok);
        ok.setTypeface(Fonts.get(Fonts.SOURCE_SANSPRO_REGULAR, ac));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ac.finish();
                // finish() does not pause synchronously, so closedNormally is already true when onPause
                // runs and no "0" result is set.
                closedNormally = true;
            }
        });

        final File file = new File(path);
        // When the file is missing, imageDisplay is left empty.
        if (file.exists()) {
            imageDisplay.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause before OK, such as leaving the app, both reports "0" and closes this screen.
        if (!closedNormally) {
            Intent resultado = new Intent();
            resultado.putExtra("result", "0");
            setResult(RESULT_OK, resultado);
            finish();
        }
    }

}
