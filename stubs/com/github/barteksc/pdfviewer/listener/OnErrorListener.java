// Stand-in for the android-pdf-viewer library's listener.OnErrorListener.
package com.github.barteksc.pdfviewer.listener;

/** Told on the main thread when the document can't be opened (missing, not a PDF, wrong password). */
public interface OnErrorListener {
    void onError(Throwable t);
}
