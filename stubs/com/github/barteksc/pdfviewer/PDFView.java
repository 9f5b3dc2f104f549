// Stand-in for the android-pdf-viewer library's PDFView (with the project's fork members
// zoomWithAnimation and loadThumbnails); opens and renders with Apache PDFBox.
package com.github.barteksc.pdfviewer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;
import com.github.barteksc.pdfviewer.source.DocumentSource;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.shockwave.pdfium.util.SizeF;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a PDF with the pages side by side, each in a slot one view width wide (horizontal swipe,
 * auto spacing), all pages at one scale so the largest fits the view (FitPolicy.BOTH). At zoom z,
 * page p's left edge is at getCurrentXOffset() + z * (p * viewWidth + (viewWidth - pageWidth) / 2)
 * and the pages are centred vertically in the band of the tallest page, which starts at
 * getCurrentYOffset(). Opening and rendering run on a worker thread; every listener is called on
 * the main thread.
 */
public class PDFView extends View {

    private static final String TAG = "PDFView";
    private static final float MAX_ZOOM = 3f;
    /** Pages are rendered at most at this zoom; higher zooms stretch the bitmap. */
    private static final float MAX_RENDER_ZOOM = 2f;
    private static final long ZOOM_ANIMATION_MS = 400;

    /** Opens documents and renders pages, one job at a time. */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "PDFView-worker");
        t.setDaemon(true);
        return t;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint blankPaint = new Paint();

    /** A load waiting for the view to get a size. */
    private Configurator pending;
    /** Settings of the shown (or loading) document. */
    private Configurator config;
    private PdfFile pdfFile;
    /** Grows on every load and recycle, so a late result of an older load is dropped. */
    private int loadId;

    private int currentPage;
    private float zoom = 1f;
    private float xOffset;
    private float yOffset;
    private int gestureStartPage;
    private boolean flung;

    private final SparseArray<Bitmap> rendered = new SparseArray<>();
    private final Set<String> requested = new HashSet<>();

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        blankPaint.setColor(Color.WHITE);
        Gestures gestures = new Gestures();
        gestureDetector = new GestureDetector(context, gestures);
        scaleDetector = new ScaleGestureDetector(context, gestures);
    }

    public Configurator fromSource(DocumentSource source) {
        return new Configurator(source);
    }

    private void load(final Configurator configurator) {
        recycle();
        if (getWidth() == 0 || getHeight() == 0) {
            pending = configurator;
            return;
        }
        config = configurator;
        final int id = loadId;
        final Context context = getContext();
        final String password = configurator.password == null ? "" : configurator.password;
        WORKER.execute(() -> {
            PdfFile opened = null;
            Throwable failure = null;
            try {
                opened = new PdfFile(configurator.source.createDocument(context, password));
            } catch (Throwable t) {
                failure = t;
            }
            final PdfFile file = opened;
            final Throwable error = failure;
            mainHandler.post(() -> {
                if (id != loadId) {
                    if (file != null) {
                        file.dispose();
                    }
                } else if (error != null) {
                    if (configurator.onError != null) {
                        configurator.onError.onError(error);
                    } else {
                        Log.e(TAG, "load pdf error", error);
                    }
                } else {
                    loadComplete(file);
                }
            });
        });
    }

    /** Library order: loadComplete, then the jump to the default page fires onPageChanged. */
    private void loadComplete(PdfFile file) {
        pdfFile = file;
        pdfFile.fitTo(getWidth(), getHeight());
        if (config.onLoad != null) {
            config.onLoad.loadComplete(pdfFile.getPagesCount());
        }
        jumpTo(config.defaultPage, false);
    }

    /** Closes the document (after the renders already queued) and forgets all state. */
    private void recycle() {
        loadId++;
        pending = null;
        if (pdfFile != null) {
            WORKER.execute(pdfFile::dispose);
            pdfFile = null;
        }
        rendered.clear();
        requested.clear();
        currentPage = 0;
        zoom = 1f;
        xOffset = 0;
        yOffset = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (pending != null) {
            load(pending);
        } else if (pdfFile != null) {
            pdfFile.fitTo(w, h);
            rendered.clear();
            requested.clear();
            showPage(currentPage);
        }
    }

    public void loadThumbnails(Thumbnails.OnThumbnailsLoadedListener listener) {
        new Thumbnails(pdfFile).createThumbnails(listener);
    }

    public int getPageCount() {
        return pdfFile == null ? 0 : pdfFile.getPagesCount();
    }

    /** Size of the page at zoom 1, in pixels. */
    public SizeF getPageSize(int index) {
        return pdfFile == null ? new SizeF(0, 0) : pdfFile.getPageSize(index);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public float getCurrentXOffset() {
        return xOffset;
    }

    public float getCurrentYOffset() {
        return yOffset;
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * Shows the page (clamped to the document) and always fires onPageChanged. The move is
     * immediate, with or without animation.
     */
    public void jumpTo(int page, boolean withAnimation) {
        if (getPageCount() == 0) {
            return;
        }
        currentPage = Math.max(0, Math.min(page, getPageCount() - 1));
        showPage(currentPage);
        firePageChange();
    }

    /** Centres the page nearest the middle of the view; fires onPageChanged if the page changed. */
    public void performPageSnap() {
        if (getPageCount() == 0) {
            return;
        }
        showPage(pageAtCentre());
        updateCurrentPage();
    }

    public void resetZoom() {
        zoomCenteredTo(1f, getWidth() / 2f, getHeight() / 2f);
    }

    /** Animates the zoom about the view centre; the listener hears the animation's start and end. */
    public void zoomWithAnimation(float scale, Animator.AnimatorListener listener) {
        ValueAnimator animator = ValueAnimator.ofFloat(zoom, scale);
        animator.setDuration(ZOOM_ANIMATION_MS);
        animator.addUpdateListener(a -> zoomCenteredTo((Float) a.getAnimatedValue(), getWidth() / 2f, getHeight() / 2f));
        animator.addListener(listener);
        animator.start();
    }

    private void zoomCenteredTo(float newZoom, float pivotX, float pivotY) {
        float factor = newZoom / zoom;
        zoom = newZoom;
        moveTo(pivotX - (pivotX - xOffset) * factor, pivotY - (pivotY - yOffset) * factor);
    }

    /** Puts the middle of the page's slot in the middle of the view. */
    private void showPage(int page) {
        moveTo(getWidth() / 2f - (page + 0.5f) * getWidth() * zoom, yOffset);
    }

    /** Keeps the document over the view; a document lower than the view is centred in it. */
    private void moveTo(float x, float y) {
        float contentWidth = getPageCount() * getWidth() * zoom;
        xOffset = Math.max(getWidth() - contentWidth, Math.min(0, x));
        float contentHeight = pdfFile == null ? 0 : pdfFile.getMaxPageHeight() * zoom;
        if (contentHeight < getHeight()) {
            yOffset = (getHeight() - contentHeight) / 2;
        } else {
            yOffset = Math.max(getHeight() - contentHeight, Math.min(0, y));
        }
        invalidate();
    }

    private int pageAtCentre() {
        int page = (int) Math.floor((getWidth() / 2f - xOffset) / (getWidth() * zoom));
        return Math.max(0, Math.min(page, getPageCount() - 1));
    }

    private void updateCurrentPage() {
        int page = pageAtCentre();
        if (page != currentPage) {
            currentPage = page;
            firePageChange();
        }
    }

    private void firePageChange() {
        if (config.onPageChange != null) {
            config.onPageChange.onPageChanged(currentPage, getPageCount());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pdfFile == null || getPageCount() == 0) {
            return;
        }
        float slot = getWidth() * zoom;
        int first = Math.max(0, (int) Math.floor(-xOffset / slot));
        int last = Math.min(getPageCount() - 1, (int) Math.ceil((getWidth() - xOffset) / slot) - 1);
        for (int i = rendered.size() - 1; i >= 0; i--) {
            if (rendered.keyAt(i) < first || rendered.keyAt(i) > last) {
                rendered.removeAt(i);
            }
        }
        float bandHeight = pdfFile.getMaxPageHeight();
        for (int page = first; page <= last; page++) {
            SizeF size = pdfFile.getPageSize(page);
            float left = xOffset + (page * getWidth() + (getWidth() - size.getWidth()) / 2) * zoom;
            float top = yOffset + (bandHeight - size.getHeight()) / 2 * zoom;
            RectF bounds = new RectF(left, top, left + size.getWidth() * zoom, top + size.getHeight() * zoom);
            Bitmap bitmap = rendered.get(page);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, bounds, bitmapPaint);
            } else {
                canvas.drawRect(bounds, blankPaint);
            }
            // Steps of 0.5, so a zoom animation asks for few renders.
            float renderZoom = Math.min((float) Math.ceil(zoom * 2) / 2, MAX_RENDER_ZOOM);
            requestRender(page, Math.round(size.getWidth() * renderZoom), Math.round(size.getHeight() * renderZoom));
            if (config.onDraw != null) {
                int saved = canvas.save();
                canvas.translate(left, yOffset);
                config.onDraw.onLayerDrawn(canvas, bounds.width(), bounds.height(), page);
                canvas.restoreToCount(saved);
            }
        }
    }

    /** Renders the page at this size on the worker unless it is shown or on its way already. */
    private void requestRender(final int page, final int width, final int height) {
        Bitmap shown = rendered.get(page);
        final String key = page + ":" + width;
        if (width <= 0 || height <= 0 || (shown != null && shown.getWidth() == width) || !requested.add(key)) {
            return;
        }
        final PdfFile file = pdfFile;
        WORKER.execute(() -> {
            final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            file.renderPageBitmap(bitmap, page, new Rect(0, 0, width, height), false);
            mainHandler.post(() -> {
                if (file == pdfFile) {
                    requested.remove(key);
                    rendered.put(page, bitmap);
                    invalidate();
                }
            });
        });
    }

    /**
     * Touches count once a document is shown: a single tap goes to onTap, then (unless onTap
     * consumed it) to performClick; drag pans, pinch zooms, and on release at zoom 1 the view
     * snaps to a page (pageSnap) or a fling turns one page (pageFling).
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pdfFile == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            gestureStartPage = currentPage;
            flung = false;
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !flung && config.pageSnap && zoom == 1f) {
            performPageSnap();
        }
        return true;
    }

    private class Gestures extends GestureDetector.SimpleOnGestureListener
            implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            boolean consumed = config.onTap != null && config.onTap.onTap(e);
            if (!consumed) {
                performClick();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (scaleDetector.isInProgress()) {
                return false;
            }
            moveTo(xOffset - distanceX, yOffset - distanceY);
            updateCurrentPage();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (!config.pageFling || zoom != 1f || Math.abs(velocityX) < Math.abs(velocityY)) {
                return false;
            }
            flung = true;
            int page = gestureStartPage + (velocityX < 0 ? 1 : -1);
            showPage(Math.max(0, Math.min(page, getPageCount() - 1)));
            updateCurrentPage();
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float newZoom = Math.max(1f, Math.min(zoom * detector.getScaleFactor(), MAX_ZOOM));
            zoomCenteredTo(newZoom, detector.getFocusX(), detector.getFocusY());
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            updateCurrentPage();
        }
    }

    /** Collects the settings of a load; load() opens the document once the view has a size. */
    public class Configurator {
        private final DocumentSource source;
        private OnTapListener onTap;
        private OnDrawListener onDraw;
        private OnLoadCompleteListener onLoad;
        private OnPageChangeListener onPageChange;
        private OnErrorListener onError;
        private String password;
        private int defaultPage;
        private boolean pageSnap;
        private boolean pageFling;

        private Configurator(DocumentSource source) {
            this.source = source;
        }

        /** The stand-in always lays pages out side by side, the way the callers ask (true). */
        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        /** The stand-in always gives each page a slot one view width wide, as callers ask (true). */
        public Configurator autoSpacing(boolean autoSpacing) {
            return this;
        }

        /** The stand-in always fits as FitPolicy.BOTH, the one policy callers use. */
        public Configurator pageFitPolicy(FitPolicy pageFitPolicy) {
            return this;
        }

        public Configurator pageSnap(boolean pageSnap) {
            this.pageSnap = pageSnap;
            return this;
        }

        public Configurator pageFling(boolean pageFling) {
            this.pageFling = pageFling;
            return this;
        }

        public Configurator onTap(OnTapListener onTap) {
            this.onTap = onTap;
            return this;
        }

        public Configurator onDraw(OnDrawListener onDraw) {
            this.onDraw = onDraw;
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        /** Null means no password. */
        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChange) {
            this.onPageChange = onPageChange;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoad) {
            this.onLoad = onLoad;
            return this;
        }

        public Configurator onError(OnErrorListener onError) {
            this.onError = onError;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }
}
