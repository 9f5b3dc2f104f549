// Stand-in for the android-pdf-viewer library's source.FileSource (here opened with PDFBox).
package com.github.barteksc.pdfviewer.source;

import android.content.Context;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;

/** A PDF file on disk. */
public class FileSource implements DocumentSource {
    private final File file;

    public FileSource(File file) {
        this.file = file;
    }

    @Override
    public PDDocument createDocument(Context context, String password) throws IOException {
        return PDDocument.load(file, password);
    }
}
