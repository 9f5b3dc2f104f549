/*
 * Feeds the document screen a Document built in the test, holding two signers, one signed and one
 * pending, passed as the serialized "Document" extra. The name "pruebas" and the date text are
 * never set here, so they come from what a freshly constructed Document carries. The grid must
 * show one row per signer, with the ready mark only on the signed one. Tapping the pending row's
 * sign control starts the privacy notice with both that signer and the document, and checkDocs
 * finishes the screen.
 */
package com.valvitix.fad3.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.valvitix.fad3.AppTest;
import com.valvitix.fad3.R;
import com.valvitix.fad3.mappings.Document;
import com.valvitix.fad3.mappings.Signer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class SelectedDocumentActivityTest extends AppTest {

    /** The "Document" extra is shown with its signers; a pending one opens the privacy notice. */
    @Test
    public void documentShowsItsSignersAndAPendingOneGoesToThePrivacyNotice() {
        Document document = new Document();
        Signer signed = signer("1", "Ana Firmada", true);
        Signer pending = signer("2", "Beto Pendiente", false);
        document.setSignerList(Arrays.asList(signed, pending));
        Intent intent = new Intent().putExtra("Document", document);
        SelectedDocumentActivity selected = Robolectric.buildActivity(SelectedDocumentActivity.class, intent).setup().get();
        // Idling the main looper lets work posted during setup finish before the grid is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("pruebas", ((TextView) selected.findViewById(R.id.nameDocument)).getText().toString());
        assertEquals("Fecha: 4-4-4", ((TextView) selected.findViewById(R.id.dateDocument)).getText().toString());

        GridView grid = selected.findViewById(R.id.signsGrid);
        assertEquals(2, grid.getChildCount());
        View first = grid.getChildAt(0);
        View second = grid.getChildAt(1);
        assertEquals("Ana Firmada", ((TextView) first.findViewById(R.id.nameSigner)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.ready).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.toSign).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.ready).getVisibility());

        click(second.findViewById(R.id.toSign));
        Intent privacy = shadowOf(selected).getNextStartedActivity();
        assertEquals(PrivacyNotActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("Beto Pendiente", ((Signer) privacy.getSerializableExtra("Signer")).getName());
        assertEquals("pruebas", ((Document) privacy.getSerializableExtra("Document")).getNameDocument());

        click(selected.findViewById(R.id.checkDocs));
        assertTrue(selected.isFinishing());
    }

    /**
     * The id is used both as the signer's string id and, parsed, as an int, so it must be numeric;
     * the status flag fills two positions of the constructor.
     */
    private static Signer signer(String id, String name, boolean status) {
        return new Signer(id, "666", name, status, null, "CURP", "X", null, null, "-1", null, null,
                Integer.parseInt(id), status, null, null, null, null, null, false, false, false, false);
    }
}
