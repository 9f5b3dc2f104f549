// Stand-in for the android-pdf-viewer library's source.DocumentSource (here opened with PDFBox).
package com.github.barteksc.pdfviewer.source;

import android.content.Context;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.IOException;

/** Where a document comes from. */
public interface DocumentSource {
    PDDocument createDocument(Context context, String password) throws IOException;
}
