/*
 * Mutable model of one box over a PDF page, filled through setters. page, x, y, width and height
 * say where it belongs. rectfirma holds the screen rectangle from the last draw, which is the one
 * used for hit tests.
 */
package com.valvitix.fad3.pdfviewer.model;

import android.graphics.RectF;

/**
 * A box drawn over a PDF page. Page is zero-based; position and size are fractions of the page.
 * rectfirma is where it was last drawn, which taps are tested against.
 */
public class Sign {

    private String id;
    private boolean esSelect;
    private int page;
    /**
     * Because position is a fraction of the page, x 0.25 on a page drawn 800 px wide puts the left
     * edge at 200 px.
     */
    private float x;
    private float y;
    private float width;
    private float height;
    private boolean optional;
    /**
     * Starts as an empty RectF, so getRectfirma returns non-null unless setRectfirma is given
     * null.
     */
    private RectF rectfirma = new RectF();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isEsSelect() {
        return esSelect;
    }

    public void setEsSelect(boolean esSelect) {
        this.esSelect = esSelect;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public boolean isOptional() {
        return optional;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    public RectF getRectfirma() {
        return rectfirma;
    }

    public void setRectfirma(RectF rectfirma) {
        // Keeps the caller's object itself, so later changes the caller makes to it move the hit
        // area too.
        this.rectfirma = rectfirma;
    }
}
