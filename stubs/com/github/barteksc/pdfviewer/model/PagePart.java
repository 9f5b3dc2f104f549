// Stand-in for the android-pdf-viewer library's model.PagePart.
package com.github.barteksc.pdfviewer.model;

import android.graphics.Bitmap;
import android.graphics.RectF;

/** A rendered page with the index of the page it shows. */
public class PagePart {
    private final int page;
    private final Bitmap renderedBitmap;

    /** pageRelativeBounds, thumbnail and cacheOrder are the library's cache keys; nothing reads them here. */
    public PagePart(int page, Bitmap renderedBitmap, RectF pageRelativeBounds, boolean thumbnail, int cacheOrder) {
        this.page = page;
        this.renderedBitmap = renderedBitmap;
    }

    public int getPage() {
        return page;
    }

    public Bitmap getRenderedBitmap() {
        return renderedBitmap;
    }
}
