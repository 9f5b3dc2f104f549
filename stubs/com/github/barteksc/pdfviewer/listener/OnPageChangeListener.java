// Stand-in for the android-pdf-viewer library's listener.OnPageChangeListener.
package com.github.barteksc.pdfviewer.listener;

/** Told on the main thread of the shown page (zero-based) and the page count. */
public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
