// Stand-in for the android-pdf-viewer library's listener.OnDrawListener.
package com.github.barteksc.pdfviewer.listener;

import android.graphics.Canvas;

/**
 * Draws over a page. The canvas origin is the page's left edge and the view's vertical offset
 * (getCurrentYOffset); width and height are the page size times the zoom.
 */
public interface OnDrawListener {
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
