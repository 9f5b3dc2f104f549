/*
 * Callbacks for a tap on one signer of a document, at a position, or on the document itself.
 */
package com.valvitix.fad3.ui.activities.listeners;

import com.valvitix.fad3.mappings.Document;
import com.valvitix.fad3.mappings.Signer;

public interface OnSignerClickListener {
    void onSignerClickListener(Document document, Signer signer,int position);

    void onDocumentClickListener(Document document);
}
