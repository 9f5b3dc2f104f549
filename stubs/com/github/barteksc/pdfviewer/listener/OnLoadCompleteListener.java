// Stand-in for the android-pdf-viewer library's listener.OnLoadCompleteListener.
package com.github.barteksc.pdfviewer.listener;

/** Told on the main thread once the document is open, before the first page change. */
public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
