/*
 * Serializable holder for one signature box, filled once through its constructor. Every field is
 * read-only except checked, which setChecked changes afterwards. Page, corners and center are kept
 * as strings, so callers parse them before doing arithmetic.
 */
package com.valvitix.fad3.mappings;

import java.io.Serializable;

/**
 * A signature box of a signer. Page is one-based and the corners and center are percentages of
 * the page, all as text.
 */
public class Signs implements Serializable {

    private String id;
    private String page;
    /**
     * x1, y1 and x2, y2 are the two corner pairs, as percent text.
     */
    private String x1;
    private String y1;
    private String x2;
    private String y2;
    private boolean optional;
    /**
     * The only field that changes after construction, through setChecked.
     */
    private boolean checked;
    private String centerX;
    private String centerY;
    private String signerType;

    /**
     * Takes every field in the listed order and checks nothing, so null or non-numeric text is
     * kept as given.
     */
    public Signs(String id, String page, String x1, String y1, String x2, String y2, boolean optional,
                 boolean checked, String centerX, String centerY, String signerType) {
        this.id = id;
        this.page = page;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.optional = optional;
        this.checked = checked;
        this.centerX = centerX;
        this.centerY = centerY;
        this.signerType = signerType;
    }

    public String getId() {
        return id;
    }

    public String getPage() {
        return page;
    }

    public String getX1() {
        return x1;
    }

    public String getY1() {
        return y1;
    }

    public String getX2() {
        return x2;
    }

    public String getY2() {
        return y2;
    }

    public boolean isOptional() {
        return optional;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getCenterX() {
        return centerX;
    }

    public String getCenterY() {
        return centerY;
    }

    public String getSignerType() {
        return signerType;
    }
}
