// Stand-in for the android-pdf-viewer library's package-private PdfFile, over Apache PDFBox.
package com.github.barteksc.pdfviewer;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.shockwave.pdfium.util.SizeF;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * An open document: page count, page sizes fitted to the view (FitPolicy.BOTH) and page rendering.
 * PDFBox is not thread-safe, and the view and Thumbnails render from different threads, so every
 * access is synchronized.
 */
class PdfFile {
    private final PDDocument document;
    private final PDFRenderer renderer;
    /** Page sizes in points, as shown: crop box, turned by the page's /Rotate. */
    private final SizeF[] originalSizes;
    private SizeF[] fittedSizes;
    private float maxPageHeight;
    private final Set<Integer> pagesWithError = new HashSet<>();
    private boolean closed;

    PdfFile(PDDocument document) {
        this.document = document;
        this.renderer = new PDFRenderer(document);
        int count = document.getNumberOfPages();
        originalSizes = new SizeF[count];
        for (int i = 0; i < count; i++) {
            PDPage page = document.getPage(i);
            PDRectangle box = page.getCropBox();
            boolean turned = page.getRotation() % 180 != 0;
            originalSizes[i] = turned ? new SizeF(box.getHeight(), box.getWidth())
                    : new SizeF(box.getWidth(), box.getHeight());
        }
        fittedSizes = originalSizes;
    }

    /** Scales all pages by one factor so the widest and the tallest page fit in the view. */
    synchronized void fitTo(int viewWidth, int viewHeight) {
        float maxW = 0, maxH = 0;
        for (SizeF s : originalSizes) {
            maxW = Math.max(maxW, s.getWidth());
            maxH = Math.max(maxH, s.getHeight());
        }
        float scale = (maxW == 0 || maxH == 0) ? 1 : Math.min(viewWidth / maxW, viewHeight / maxH);
        SizeF[] sizes = new SizeF[originalSizes.length];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = new SizeF(originalSizes[i].getWidth() * scale, originalSizes[i].getHeight() * scale);
        }
        fittedSizes = sizes;
        maxPageHeight = maxH * scale;
    }

    int getPagesCount() {
        return originalSizes.length;
    }

    /** Size of the page at zoom 1 in view pixels. */
    synchronized SizeF getPageSize(int page) {
        return fittedSizes[page];
    }

    synchronized float getMaxPageHeight() {
        return maxPageHeight;
    }

    /** Reads the page's object, so a broken page is known before it is drawn. */
    synchronized void openPage(int page) {
        try {
            document.getPage(page).getCOSObject();
        } catch (RuntimeException e) {
            pagesWithError.add(page);
            throw e;
        }
    }

    synchronized boolean pageHasError(int page) {
        return pagesWithError.contains(page);
    }

    /**
     * Renders the page scaled to bounds (which may reach past the bitmap, for a slice) into the
     * bitmap, on white. A page that fails is left white and marked with pageHasError.
     */
    synchronized void renderPageBitmap(Bitmap bitmap, int page, Rect bounds, boolean annotationRendering) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            // PDFBox clears the page area with the background colour, which is black by default.
            g.setBackground(Color.WHITE);
            g.clearRect(0, 0, w, h);
            if (closed) {
                throw new IOException("Document closed");
            }
            g.translate(bounds.left, bounds.top);
            renderer.setAnnotationsFilter(annotation -> annotationRendering);
            renderer.renderPageToGraphics(page, g,
                    bounds.width() / originalSizes[page].getWidth(),
                    bounds.height() / originalSizes[page].getHeight());
        } catch (IOException | RuntimeException e) {
            pagesWithError.add(page);
        } finally {
            g.dispose();
        }
        int[] argb = image.getRGB(0, 0, w, h, null, 0, w);
        bitmap.setPixels(argb, 0, w, 0, 0, w, h);
    }

    synchronized void dispose() {
        if (!closed) {
            closed = true;
            try {
                document.close();
            } catch (IOException ignored) {
                // nothing left to free
            }
        }
    }
}
