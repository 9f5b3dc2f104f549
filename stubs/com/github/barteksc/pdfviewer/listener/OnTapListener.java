// Stand-in for the android-pdf-viewer library's listener.OnTapListener.
package com.github.barteksc.pdfviewer.listener;

import android.view.MotionEvent;

/** Told of a single tap on the PDFView, before its click listener runs. */
public interface OnTapListener {
    boolean onTap(MotionEvent e);
}
