// Stand-in for the android-pdf-viewer library's util.FitPolicy (the one policy the code uses).
package com.github.barteksc.pdfviewer.util;

/** BOTH: every page fits the view in width and in height, all pages at one scale. */
public enum FitPolicy {
    BOTH
}
