// Stand-in for the android-pdf-viewer library's source.AssetSource (here opened with PDFBox).
package com.github.barteksc.pdfviewer.source;

import android.content.Context;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.IOException;
import java.io.InputStream;

/** A PDF in the app's assets. */
public class AssetSource implements DocumentSource {
    private final String assetName;

    public AssetSource(String assetName) {
        this.assetName = assetName;
    }

    @Override
    public PDDocument createDocument(Context context, String password) throws IOException {
        try (InputStream in = context.getAssets().open(assetName)) {
            return PDDocument.load(in, password);
        }
    }
}
