package com.github.barteksc.pdfviewer;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.Log;

import com.github.barteksc.pdfviewer.model.PagePart;
import com.github.barteksc.pdfviewer.util.Constants;
import com.shockwave.pdfium.util.SizeF;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders every page at Constants.THUMBNAIL_RATIO scale off the UI thread and hands the parts to
 * the callback on the UI thread.
 */
public class Thumbnails {

    private static final String TAG = "Thumbnails";

    private PdfFile pdfFile;

    /**
     * Bounds of the area to render, in thumbnail coordinates
     */
    private RectF renderBounds = new RectF();
    /**
     * These scratch objects are reused for every page, so calculateBounds must run right before
     * each render.
     */
    private Rect roundedRenderBounds = new Rect();
    /**
     * Matrix is going to be used to transform coordinates of the PDF page to render according to the thumbnail sizes
     */
    private Matrix renderMatrix = new Matrix();
    /**
     * The unit rectangle selects the whole page, so the bounds become (0, 0, width, height).
     */
    private final RectF thumbnailRect = new RectF(0, 0, 1, 1);

    public interface OnThumbnailsLoadedListener {
        void onThumbnailsLoaded(List<PagePart> pages);
    }

    public Thumbnails(PdfFile pdfFile) {
        this.pdfFile = pdfFile;
    }

    public void createThumbnails(OnThumbnailsLoadedListener callback) {
        new AsyncTask<Void, Void, List<PagePart>>() {
            @Override
            protected List<PagePart> doInBackground(Void... voids) {
                // List of bitmaps created
                List<PagePart> pages = new ArrayList<>();

                // Failed or empty pages are skipped, so the list can be shorter than the page
                // count. Each PagePart keeps its own page index.
                for (int i = 0; i < pdfFile.getPagesCount(); i++) {
                    try {
                        // Open the page of the pdf document
                        pdfFile.openPage(i);

                        /*
                          Get the size of the page and multiply it for the
                          thumbnail scale ratio to get the size of the
                          thumbnail image and save space memory
                         */
                        SizeF pageSize = pdfFile.getPageSize(i);
                        float thumbnailWidth = pageSize.getWidth() * Constants.THUMBNAIL_RATIO;
                        float thumbnailHeight = pageSize.getHeight() * Constants.THUMBNAIL_RATIO;

                        // Round the thumbnail size to int
                        int width = Math.round(thumbnailWidth);
                        // With a ratio of 0.3, a 600-wide page gives 180 pixels. A very small page
                        // can round to 0.
                        int height = Math.round(thumbnailHeight);

                        // Skip empty sizes and pages with errors

                        if (width == 0 || height == 0 || pdfFile.pageHasError(i)) {
                            continue;
                        }

                        // Create a bitmap Object
                        Bitmap thumbnail;
                        try {
                            // RGB_565 uses 2 bytes per pixel, half of ARGB_8888, and has no alpha.
                            thumbnail = Bitmap.createBitmap(width, height,
                                    Bitmap.Config.RGB_565);
                        } catch (IllegalArgumentException e) {
                            Log.e(TAG, "Cannot create bitmap", e);
                            continue;
                        }

                        // Calculate the render bounds of the bitmap
                        calculateBounds(width, height, thumbnailRect);

                        // Render the scaled image
                        pdfFile.renderPageBitmap(thumbnail, i,
                                roundedRenderBounds, false);

                        // Add to the list
                        pages.add(new PagePart(i, thumbnail,
                                null, true, 0));


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return pages;
            }

            @Override
            protected void onPostExecute(List<PagePart> pagePartsAll) {
                // Runs on the UI thread.
                callback.onThumbnailsLoaded(pagePartsAll);
            }
        }.execute();
    }

    /**
     * Maps a slice, given as fractions 0..1 of the page, to pixel bounds for a width by height
     * bitmap. For example, slice (0.5, 0, 1, 0.5) on 100x100 gives (-100, 0, 100, 200).
     */
    private void calculateBounds(int width, int height, RectF pageSliceBounds) {
        renderMatrix.reset();
        renderMatrix.postTranslate(-pageSliceBounds.left * width, -pageSliceBounds.top * height);
        renderMatrix.postScale(1 / pageSliceBounds.width(), 1 / pageSliceBounds.height());

        renderBounds.set(0, 0, width, height);
        renderMatrix.mapRect(renderBounds);
        renderBounds.round(roundedRenderBounds);
    }
}
