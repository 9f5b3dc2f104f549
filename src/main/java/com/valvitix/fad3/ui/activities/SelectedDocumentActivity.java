/*
 * Shows a read-only summary of the Document passed in the "Document" extra: its name, its date
 * after a "Fecha: " prefix, a bitmap loaded from a stored file, and a grid of its signers drawn by
 * SignsCheckAdapter. Tapping the checkDocs row closes the screen.
 */
package com.valvitix.fad3.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvitix.fad3.R;
import com.valvitix.fad3.mappings.Document;
import com.valvitix.fad3.ui.adapters.SignsCheckAdapter;
import com.valvitix.fad3.utils.Fonts;
import com.valvitix.fad3.utils.Utils;

public class SelectedDocumentActivity extends AppCompatActivity {

    private GridView signsGrid;
    private TextView dProcess, nameDocument, dateDocument;
    private Activity ac;
    private ImageView imageView;
    private LinearLayout checkDocs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selecteddocument);
        getSupportActionBar().hide();
        ac = this;

        imageView = findViewById(R.id.imageView);
        // The bitmap is read from a stored file with a fixed name, not from the document.
        imageView.setImageBitmap(Utils.fileToBitmap("axa.png", ac));

        // The extra is required: the name and date lines below dereference it, so a missing extra
        // ends in a NullPointerException during onCreate.
        Document document = (Document)getIntent().getSerializableExtra("Document");

        dProcess = findViewById(R.id.dProcess);
        // Only the typeface is set on this label; its text comes from the layout.
        dProcess.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, ac));

        nameDocument = findViewById(R.id.nameDocument);
        nameDocument.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, ac));
        nameDocument.setText(document.getNameDocument());

        dateDocument = findViewById(R.id.dateDocument);
        dateDocument.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, ac));
        dateDocument.setText("Fecha: " + document.getDateDocument());

        checkDocs = findViewById(R.id.checkDocs);
        checkDocs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the activity returns to whichever screen launched it, since no new
                // activity is started.
                ac.finish();
            }
        });


        signsGrid = findViewById(R.id.signsGrid);
        // The adapter receives the signer list and the whole document, so each grid cell can read
        // document-level data as well as its signer.
        SignsCheckAdapter adapter = new SignsCheckAdapter(ac, document.getSignerList(), document);
        signsGrid.setAdapter(adapter);

    }
}
