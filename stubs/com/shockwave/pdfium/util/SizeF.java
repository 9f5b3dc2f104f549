// Stand-in for com.shockwave.pdfium.util.SizeF of pdfium-android (only this class of it is used).
package com.shockwave.pdfium.util;

/** A width and a height in floats. */
public class SizeF {
    private final float width;
    private final float height;

    public SizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
