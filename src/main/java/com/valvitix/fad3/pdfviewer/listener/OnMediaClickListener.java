/*
 * Callback that hands a list of media strings to the implementer.
 */
package com.valvitix.fad3.pdfviewer.listener;

import java.util.List;

public interface OnMediaClickListener {

    void onClickMedia(List<String> media);

}
