package com.valvitix.fad3.extras;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Transparent layer laid over the whole camera screen. It takes no clicks and no focus, so every
 * touch reaches the views below it.
 */
public class FaceOverlayView extends View {

    public FaceOverlayView(Context context) {
        super(context);
        init();
    }

    public FaceOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundColor(Color.TRANSPARENT);
        setClickable(false);
        setFocusable(false);
        setFocusableInTouchMode(false);
    }
}
