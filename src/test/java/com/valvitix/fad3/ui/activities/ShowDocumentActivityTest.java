/*
 * Tests of the document screen where a signer ticks signature boxes. A helper takes the fixture
 * requisition and appends to its first signer an optional copy of the required box, moved down to
 * the 20–30 % band. It then registers the requisition with the fake server and opens that ticket's
 * document. The tests check which boxes end up ticked and whether acceptance is offered.
 */
package com.valvitix.fad3.ui.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valvitix.fad3.FADApplication;
import com.valvitix.fad3.R;
import com.valvitix.fad3.SigningTest;
import com.valvitix.fad3.mappings.Signs;

import org.junit.Test;

import java.util.List;

public class ShowDocumentActivityTest extends SigningTest {

    @Test
    public void acceptingTheRequiredBoxAloneLeadsToTheInstructions() throws Exception {
        acceptDocument(documentWithOptionalBox());
        List<Signs> signs = FADApplication.getInstance().getCurrentSigner().getSigns();
        // The required box is index 0 and the appended optional one is index 1, so only the
        // required one ends up ticked.
        assertTrue(signs.get(0).isChecked());
        assertFalse(signs.get(1).isChecked());
    }

    @Test
    public void aRequiredBoxLeftUntickedOffersNoAcceptance() throws Exception {
        ShowDocumentActivity document = documentWithOptionalBox();
        // 0.25 falls inside the optional box's 20–30 % band, at its centerY of 25.
        tapSignBox(document, 0.25f);
        tapSignBox(document);
        tapSignBox(document);
        assertFalse(document.findViewById(R.id.rlCheckContinue).isShown());
        assertFalse(document.findViewById(R.id.next).isEnabled());
    }

    /** The document of a signer with the fixture's required box and an optional one at y 20-30 %. */
    private ShowDocumentActivity documentWithOptionalBox() throws Exception {
        JsonObject r = requisition("R1", 0, false, AUTH[0]);
        JsonArray boxes = r.getAsJsonArray("signers").get(0).getAsJsonObject().getAsJsonArray("signatures");
        // The copy is deep, so changing its position and flag leaves the required box in the array
        // as it was.
        JsonObject optional = boxes.get(0).getAsJsonObject().deepCopy();
        String[][] values = {{"positionY1", "20"}, {"positionY2", "30"}, {"centerY", "25"}, {"optional", "true"}};
        for (String[] v : values) {
            optional.addProperty(v[0], v[1]);
        }
        boxes.add(optional);
        server.addRequisition(r.toString(), contract(), null, null);
        return document("T-R1");
    }
}
