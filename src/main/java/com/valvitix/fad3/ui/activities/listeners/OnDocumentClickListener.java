/*
 * Callback asking for deletion of the document with the given id.
 */
package com.valvitix.fad3.ui.activities.listeners;

public interface OnDocumentClickListener {
    void onDeleteDocumentClickListener(String id);
}
