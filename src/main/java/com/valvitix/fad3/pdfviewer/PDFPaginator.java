/*
 * Shows a horizontal strip of page thumbnails under the PDF, highlights the current page and
 * reports thumbnail taps. The strip is built inside this view from a layout resource. init turns
 * each rendered page part into an ImageView stored by page number, then selects page 0.
 * setCurrentPage moves the border from the old thumbnail to the new one. A thumbnail tap calls
 * setCurrentPage first and then the listener. Thumbnail size comes from getHeight(), so init
 * should run after the view has been laid out.
 */
package com.valvitix.fad3.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.model.PagePart;
import com.valvitix.fad3.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Floating minimap for PDFViewExtended
 */

public class PDFPaginator extends RelativeLayout {
    private static final int DEFAULT_MARGIN = 10;
    LinearLayout pager;
    /**
     * Maps a page index to its thumbnail. addThumbail uses it to skip repeats, and setCurrentPage
     * uses it to find the thumbnails to restyle.
     */
    Map<Integer, ImageView> thumbnails = new HashMap<>();
    private int margin = DEFAULT_MARGIN;
    /**
     * -1 means nothing is selected, so the first setCurrentPage finds no previous thumbnail to
     * clear.
     */
    private int currentPage = -1;
    private OnPageTapListener onPageTapListener;
    private final View nextPage;
    private final View previousPage;
    HorizontalScrollView scrollView;

    public PDFPaginator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as root attaches the layout's children, so the findViewById
        // calls that follow can find them.
        inflate(getContext());
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray));
        pager = findViewById(R.id.pager);
        nextPage = findViewById(R.id.next_page);
        previousPage = findViewById(R.id.previous_page);
        scrollView = findViewById(R.id.scroll_view);


    }

    public View getNextPage() {
        return nextPage;
    }

    public View getPreviousPage() {
        return previousPage;
    }



    private View inflate(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.pdf_paginator, this);
    }

    public void init(List<PagePart> thumbnails) {

        for (PagePart thumbnail : thumbnails) {
            addThumbail(thumbnail);
        }

        setCurrentPage(0);
    }


    private void addThumbail(PagePart thumbnail) {
        final int page = thumbnail.getPage();

        // A page that already has a thumbnail is skipped, so calling init again does not add
        // duplicate views.
        if (this.thumbnails.get(page) != null) {
            return;
        }

        Bitmap bitmap = thumbnail.getRenderedBitmap();
        // The thumbnail keeps its own mutable copy instead of holding the renderer's bitmap.
        bitmap = bitmap.copy(bitmap.getConfig(), true);

        // Example: at a view height of 128 and a margin of 10, the thumbnail is 108 tall and
        // (int)(108*1.3) = 140 wide.
        int height = getHeight() - margin * 2;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(height*1.3),height);
        params.setMargins(10, 10, 10, 10);
        ImageView iv = new ImageView(getContext());
        iv.setImageBitmap(bitmap);

        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentPage(page);

                if (onPageTapListener != null) {
                    onPageTapListener.onPageTap(page);
                }

            }
        });


        this.thumbnails.put(page, iv);
        pager.addView(iv, params);

    }

    public void setCurrentPage(int page) {
        // On the first call currentPage is -1, so no entry matches and nothing is cleared.
        ImageView prevPage = thumbnails.get(currentPage);
        if (prevPage != null){
            prevPage.setBackground(null);
        }

        currentPage = page;

        ImageView iv = thumbnails.get(page);

        // A page with no thumbnail still becomes currentPage but gets no border.
        if (iv != null) {
            iv.setBackgroundResource(R.drawable.thumbnail_border);
        }

    }

    public void setOnPageTapListener(OnPageTapListener onPageTapListener) {
        this.onPageTapListener = onPageTapListener;
    }

    public interface OnPageTapListener {
        void onPageTap(int page);
    }
}
