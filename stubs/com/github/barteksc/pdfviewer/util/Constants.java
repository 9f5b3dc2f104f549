// Stand-in for the android-pdf-viewer library's util.Constants (the one constant the code reads).
package com.github.barteksc.pdfviewer.util;

public class Constants {
    /** Thumbnail size as a fraction of the page size. */
    public static float THUMBNAIL_RATIO = 0.3f;
}
