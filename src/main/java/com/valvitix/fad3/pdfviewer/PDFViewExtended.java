/*
 * Wraps a PDFView with an optional thumbnail strip and draws signature boxes and media markers
 * over the pages. Callers get a Configurator from fromAsset or fromFile, set options and call
 * load. load makes this view the PDFView's tap, draw, page-change and load listener, and these
 * handlers pass events on to the outside listeners. onLayerDrawn works out each marker's on-page
 * rectangle and stores it on the Sign or Sign_movie object. onTap converts the touch to page
 * coordinates and tests it against those stored rectangles, so only markers that have been drawn
 * can be hit. setSigns and setSignsM supply the marker lists.
 */
package com.valvitix.fad3.pdfviewer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.elberix.videoplayer.player.FADPlayerActivity;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.Thumbnails;
import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;
import com.github.barteksc.pdfviewer.model.PagePart;
import com.github.barteksc.pdfviewer.source.AssetSource;
import com.github.barteksc.pdfviewer.source.DocumentSource;
import com.github.barteksc.pdfviewer.source.FileSource;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.valvitix.fad3.R;
import com.valvitix.fad3.pdfviewer.listener.OnMediaClickListener;
import com.valvitix.fad3.pdfviewer.model.Sign;
import com.valvitix.fad3.pdfviewer.model.Sign_movie;
import com.valvitix.fad3.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Extended PDFView, allows multiple-page reading and a minimap (show current page and allow changing pages).
 * Autospace=Enabled, Fit Policy = FitBoth
 */

public class PDFViewExtended extends LinearLayout implements OnTapListener, OnDrawListener, OnLoadCompleteListener, OnPageChangeListener {

    private static final String TAG = "PDFViewExtended";
    private PDFView pdfView;
    private PDFPaginator pdfPaginator;
    /**
     * Icon bitmaps decoded once in the constructor and looked up by key while drawing.
     */
    private HashMap<String, Bitmap> mStore = new HashMap<>();
    /**
     * Chooses how onLayerDrawn works out the vertical offset of markers.
     */
    private boolean landscape = false;
    OnLoadCompleteListener onLoadCompleteListener;
    /**
     * Set by Configurator.showMinimap. It is read in load, loadComplete and onPageChanged, so it
     * should be set before load.
     */
    boolean showMinimap;
    Context context;
    OnMediaClickListener onMediaClickListener;
    OnPageChangeListener onPageChangeListener;

    public PDFViewExtended(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
        pdfView = new PDFView(context, attrs);
        pdfView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.darker_gray));
        pdfPaginator = new PDFPaginator(context, attrs);
        // The strip stays hidden unless load runs with the minimap turned on.
        pdfPaginator.setVisibility(GONE);
        addView(pdfView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
        // The PDF has weight 1 and fills the space left over. The strip has weight 0 and a fixed
        // height of 128 px.
        addView(pdfPaginator, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 128, 0.0f));
        Bitmap signCompleto = BitmapFactory.decodeResource(getResources(),
                R.drawable.checkcompleto);
        Bitmap off = BitmapFactory.decodeResource(getResources(),
                R.drawable.check);
        Bitmap sign = BitmapFactory.decodeResource(getResources(),
                R.drawable.sign);
        Bitmap confirmation = BitmapFactory.decodeResource(getResources(),
                R.drawable.confirmation);
        // "prendido" is the icon for a selected sign box and "apagado" the icon for an unselected
        // one; onLayerDrawn picks between them.
        mStore.put("prendido", signCompleto);
        mStore.put("apagado", off);
        mStore.put("sign", sign);
        mStore.put("confirmation", confirmation);



        this.context = context;
    }

    @Override
    public void loadComplete(int nbPages) {
        if (onLoadCompleteListener != null) {
            onLoadCompleteListener.loadComplete(nbPages);
        }

        if (showMinimap) {
            // Thumbnails load asynchronously, so the strip is filled only inside the callback.
            pdfView.loadThumbnails(new Thumbnails.OnThumbnailsLoadedListener() {
                @Override
                public void onThumbnailsLoaded(List<PagePart> list) {
                    pdfPaginator.init(list);
                }
            });

        }
    }

    @Override
    public void onPageChanged(final int page, final int pageCount) {
        // When the view is zoomed, it first animates back to zoom 1 and notifies only at the end
        // of the animation. Both branches then forward the page to the listener and the strip in
        // the same way.
        if (pdfView.getZoom() != 1) {
            pdfView.zoomWithAnimation(1, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    Log.d("PDFView", "onPageChanged: " + page);
                    if (onPageChangeListener != null) {
                        onPageChangeListener.onPageChanged(page, pageCount);
                    }
                    if (showMinimap) {
                        pdfPaginator.setCurrentPage(page);
                    }

                }
            });

        } else {
            Log.d("PDFView", "onPageChanged: " + page);
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageChanged(page, pageCount);
            }
            if (showMinimap) {
                pdfPaginator.setCurrentPage(page);
            }
        }
    }

    /**
     * Obtiene la altura mas grande de las paginas del documento
     *
     * @return la altura del documento mas alto
     */
    private float getMaxHeight() {
        // Returns 0 for a document with no pages.
        float max = 0;
        for (int i = 0; i < pdfView.getPageCount(); i++) {
            if (pdfView.getPageSize(i).getHeight() > max) {
                max = pdfView.getPageSize(i).getHeight();
            }
        }
        return max;
    }


    @Override
    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int page) {
        float zoom = pdfView.getZoom();
        Paint paint;
        int signColor = Color.rgb(159, 1, 31);
        // meio is the vertical offset added to every marker. Portrait example: tallest page 1000,
        // this page 1600 drawn at zoom 2, so 800 unzoomed, giving meio = (1000-800)/2*2 = 200. In
        // landscape the offset centers the page in the view, and it stays 0 when the unzoomed page
        // is at least as tall as the view.
        float meio = 0f;
        if (landscape) {
            if (pageHeight / zoom < pdfView.getHeight()) {
                meio = ((pdfView.getHeight() - pageHeight / zoom) / 2f) * zoom;
            }
        } else {
            meio = ((getMaxHeight() - pageHeight / zoom) / 2f) * zoom;
        }

        if (signs != null) {
            for (final Sign firma :
                    signs) {
                // This callback runs once for each drawn page, so only markers on that page are
                // handled.
                if (firma.getPage() != page) continue;
                RectF firmaRect = new RectF();
                // Marker coordinates are fractions of the page size. For example, x = 0.1 on a
                // page 600 wide gives left = 60.
                firmaRect.left = firma.getX() * pageWidth;
                firmaRect.top = firma.getY() * pageHeight + meio;
                firmaRect.right = firmaRect.left + firma.getWidth() * pageWidth;
                firmaRect.bottom = firmaRect.top + firma.getHeight() * pageHeight;
                // The stored rectangle is what checkClick tests taps against.
                firma.setRectfirma(firmaRect);

                paint = new Paint();
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(8f);
                paint.setColor(signColor);
                canvas.getClipBounds();
                canvas.drawRect(firmaRect, paint);
                Paint text = new Paint();
                text.setColor(signColor);
                // Text grows with zoom: size 13 at zoom 1 and 17 at zoom 2.
                text.setTextSize(9f + 4f * zoom);
                canvas.drawText(context.getString(R.string.text_agree_to_sign), 10F + firmaRect.left, 0F + firmaRect.top + 3F * zoom + firmaRect.height() / 2, text);
                // The check icon is a square half the box's height, in the bottom-right corner.
                // For a box 80 tall it is 40 by 40.
                float checkSide = firmaRect.height() / 2;
                RectF recfCheck = new RectF(firmaRect.right - checkSide, firmaRect.top + checkSide, firmaRect.right, firmaRect.bottom);

                canvas.drawBitmap(firma.isEsSelect() ? mStore.get("prendido") : mStore.get("apagado"), null, recfCheck, null);

            }
        }
        if (signsM != null) {
            for (final Sign_movie firma :
                    signsM) {

                if (firma.getPage() != page) continue;
                RectF firmaRect = new RectF();
                firmaRect.left = firma.getX() * pageWidth;
                firmaRect.top = firma.getY() * pageHeight + meio;
                firmaRect.right = firmaRect.left + firma.getWidth() * pageWidth;
                firmaRect.bottom = firmaRect.top + firma.getHeight() * pageHeight;
                firma.setRectfirma(firmaRect);
                // The Paint is made only the first time this marker is drawn and then cached on
                // the object.
                if (firma.getPaintFirma() == null) {
                    paint = new Paint();
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(0f);
                    paint.setColor(signColor);
                    firma.setPaintFirma(paint);
                }

                // type 0: image file, type 1: sign icon, otherwise confirmation icon
                Bitmap bitmap = null;
                // For type 0 the bitmap is loaded from file on every draw. The first listed file
                // is used when a list exists, otherwise the single file name.
                if (firma.getTypeSign() == 0) {
                    bitmap = getSignImage((firma.getListFiles() == null ? firma.getNombreArchivo() : firma.getListFiles().get(0)));
                } else if (firma.getTypeSign() == 1) {
                    bitmap = mStore.get("sign");
                } else {
                    bitmap = mStore.get("confirmation");
                }


                // A null or recycled bitmap is skipped, so the marker draws nothing.
                if (bitmap != null && !bitmap.isRecycled()) {
                    canvas.drawBitmap(bitmap, null, firma.getRectfirma(), null);
                }

            }
        }

    }

    /**
     * Carga la imagen de la firma
     */
    private Bitmap getSignImage(String nombre) {
        // Turns the file name into a bitmap through Utils.fileToBitmapB.
        return Utils.fileToBitmapB(nombre);
    }


    @Override
    public boolean onTap(MotionEvent e) {
        // Converts screen coordinates to the coordinate space of the stored rectangles. Example:
        // zoom 1, view width 1000, page 0, x offset 0 and page width 800 give locpH = 100, so a
        // tap at x 150 becomes cxS 50. cyS is the tap's y minus the current y offset. Returning
        // false does not mark the tap as handled for PDFView.
        Log.i("CLICK_ON", String.format("TAP_ON x: %f, y: %f", e.getX(), e.getY()));
        int currentPage = pdfView.getCurrentPage();
        float currzoom = pdfView.getZoom();
        float currWidth = pdfView.getWidth();
        float pageWidth = pdfView.getPageSize(currentPage).getWidth();
        float lX = pdfView.getCurrentXOffset() + (currentPage * currWidth * currzoom);
        lX = lX / currzoom;
        float locpH = (currWidth - pageWidth) / 2 + lX;
        float click = e.getX();
        float cyS = e.getY();
        float cxS = click - (currzoom * locpH);
        cyS = cyS - pdfView.getCurrentYOffset();
        checkClick(currentPage, cxS, cyS);
        return false;
    }

    private void checkClick(int currentPage, float cxS, float cyS) {
        if (signs != null) {
            for (final Sign firma :
                    signs) {
                if (firma.getPage() != currentPage) continue;
                // Uses the rectangle stored during drawing, so a marker has to be drawn before it
                // can be tapped.
                if (firma.getRectfirma().contains(cxS, cyS)) {
                    firma.setEsSelect(!firma.isEsSelect());
                    // Redrawing makes onLayerDrawn swap the check icon to match the toggled state.
                    pdfView.invalidate();
                }
            }
        }
        if (signsM != null) {
            for (final Sign_movie signMovie :
                    signsM) {
                if (signMovie.getPage() != currentPage) continue;
                if (signMovie.getRectfirma().contains(cxS, cyS)) {
                    // A file list goes to the media listener. Otherwise the file name decides the
                    // target, checked in order: certificate/text types open ShowCRTActivity only
                    // if the file exists, .mov opens the video player, and anything else opens the
                    // image viewer.
                    List<String> listFiles = signMovie.getListFiles();
                    if (listFiles != null) {
                        if (onMediaClickListener != null) {
                            onMediaClickListener.onClickMedia(listFiles);
                        }
                    } else if (signMovie.getNombreArchivo().contains(".crt") ||
                            signMovie.getNombreArchivo().contains(".txt") ||
                            signMovie.getNombreArchivo().contains(".con")) {
                        // UtilsPDF.getPDFPath turns the stored file name into a path.
                        File file = new File(UtilsPDF.getPDFPath(signMovie.getNombreArchivo(), getContext()));
                        if (file.exists()) {
                            Intent intent = new Intent(getContext(), ShowCRTActivity.class);
                            intent.putExtra("path", file.getAbsolutePath());
                            getContext().startActivity(intent);
                        }
                    } else if (signMovie.getNombreArchivo().indexOf(".mov") != -1) {
                        Intent intent = new Intent(getContext(), FADPlayerActivity.class);
                        intent.putExtra("path", UtilsPDF.getPDFPath(signMovie.getNombreArchivo(), getContext()));
                        getContext().startActivity(intent);
                    } else {
                        Intent intent = new Intent(getContext(), ShowImageActivity.class);
                        intent.putExtra("path", UtilsPDF.getPDFPath(signMovie.getNombreArchivo(), getContext()));
                        getContext().startActivity(intent);
                    }

                }
            }
        }

    }

    /**
     * Read on every draw and tap. A null list means no markers of that kind are drawn or tested.
     */
    List<Sign_movie> signsM;
    List<Sign> signs;

    public void setSignsM(List<Sign_movie> signslist) {
        this.signsM = signslist;
    }

    public void setSigns(List<Sign> signs) {
        this.signs = signs;
    }

    public void setOnMediaClickListener(OnMediaClickListener onMediaClickListener) {
        this.onMediaClickListener = onMediaClickListener;
    }


    public int getCurrentPage() {
        return pdfView.getCurrentPage();
    }

    public int getPageCount() {
        return pdfView.getPageCount();
    }

    public void performPageSnap() {
        pdfView.performPageSnap();
    }

    /**
     * Returns to zoom 1 before jumping, and jumps only at the end of the animation, like
     * onPageChanged.
     */
    public void jumpTo(final int page, final boolean withAnimation) {
        if (pdfView.getZoom() != 1) {
            pdfView.zoomWithAnimation(1, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    pdfView.jumpTo(page, withAnimation);
                }
            });
        } else {
            pdfView.jumpTo(page, withAnimation);
        }
    }

    public void resetZoom() {
        pdfView.resetZoom();
    }


    /**
     * Builder returned by fromAsset and fromFile. The password, default page and error listener
     * are held here until load. The minimap, page-change and load settings are written straight
     * onto the outer view.
     */
    public class Configurator {
        private final DocumentSource documentSource;
        private String password;
        private int defaultPage = 0;

        private OnErrorListener onErrorListener;

        protected Configurator(DocumentSource documentSource) {
            this.documentSource = documentSource;
        }

        public PDFViewExtended.Configurator password(String password) {
            this.password = password;
            return this;
        }


        public PDFViewExtended.Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public PDFViewExtended.Configurator showMinimap(boolean showMinimap) {
            PDFViewExtended.this.showMinimap = showMinimap;
            return this;
        }

        public PDFViewExtended.Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            PDFViewExtended.this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        public PDFViewExtended.Configurator onError(OnErrorListener onErrorListener) {
            this.onErrorListener = onErrorListener;
            return this;
        }

        public PDFViewExtended.Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            PDFViewExtended.this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public void load() {

            // The previous, next and thumbnail-tap handlers are wired only when the minimap is on.
            if (showMinimap) {
                pdfPaginator.setVisibility(VISIBLE);
                pdfPaginator.getNextPage().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pdfView.getCurrentPage() < pdfView.getPageCount()) {
                            jumpTo(pdfView.getCurrentPage() + 1, true);
                        }
                    }
                });
                pdfPaginator.getPreviousPage().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Going back stops at the first page.
                        if (pdfView.getCurrentPage() != 0) {
                            jumpTo(pdfView.getCurrentPage() - 1, true);
                        }
                    }
                });

                pdfPaginator.setOnPageTapListener(new PDFPaginator.OnPageTapListener() {
                    @Override
                    public void onPageTap(int page) {
                        jumpTo(page, true);
                    }
                });
            }
            // Makes this view the tap, draw, page-change and load listener so its own handlers run
            // first; only the error listener goes to PDFView unchanged.
            pdfView.fromSource(documentSource)
                    .swipeHorizontal(true)
                    .pageSnap(true)
                    .pageFling(true)
                    .autoSpacing(true)
                    .pageFitPolicy(FitPolicy.BOTH)
                    .onTap(PDFViewExtended.this)
                    .onDraw(PDFViewExtended.this)
                    .defaultPage(defaultPage)
                    .password(password)
                    .onPageChange(PDFViewExtended.this)
                    .onLoad(PDFViewExtended.this)
                    .onError(onErrorListener)
                    .load();
        }
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(new AssetSource(assetName));
    }


    public Configurator fromFile(File file) {
        return new Configurator(new FileSource(file));
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    /**
     * Click listeners are set on the inner PDFView, not on this layout.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        pdfView.setOnClickListener(l);
    }
}
