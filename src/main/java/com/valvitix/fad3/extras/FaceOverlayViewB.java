package com.valvitix.fad3.extras;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The overlay of the signing screen; the same transparent, touch-through layer as
 * FaceOverlayView.
 */
public class FaceOverlayViewB extends FaceOverlayView {

    public FaceOverlayViewB(Context context) {
        super(context);
    }

    public FaceOverlayViewB(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
