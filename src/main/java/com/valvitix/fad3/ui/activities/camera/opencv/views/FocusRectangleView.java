/*
 * Darkens the whole view except a centred rectangular hole. An inverse-filled rectangle path is
 * clipped and filled with partly transparent black, while the two transparent paints draw nothing
 * visible.
 */
package com.valvitix.fad3.ui.activities.camera.opencv.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class FocusRectangleView extends View {

    private Paint mTransparentPaint;
    private Paint mSemiBlackPaint;
    private Path mPath = new Path();
    private int margin = 0;

    public FocusRectangleView(Context context) {
        super(context);
        initPaints();
    }

    public FocusRectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public FocusRectangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Widens the hole by this many pixels on every side; nothing calls invalidate, so the change
     * shows on the next draw.
     */
    public void setMargin(int margin) {
        this.margin = margin;
        initPaints();
    }

    private void initPaints() {
        mTransparentPaint = new Paint();
        mTransparentPaint.setColor(Color.TRANSPARENT);
        mTransparentPaint.setStrokeWidth(10);

        mSemiBlackPaint = new Paint();
        mSemiBlackPaint.setColor(Color.TRANSPARENT);
        mSemiBlackPaint.setStrokeWidth(10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPath.reset();

        float startX = (canvas.getWidth() / 4) - margin;
        float startY = (canvas.getHeight() / 4) - margin;
        // The end points mirror the start points, which keeps the hole centred; an 800x480 canvas
        // with margin 0 gives a hole from (200,120) to (600,360), and margin 20 gives (180,100) to
        // (620,380).
        float endX = canvas.getWidth() - startX;
        float endY = canvas.getHeight() - startY;

        mPath.addRect(startX, startY, endX, endY, Path.Direction.CW);
        mPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        canvas.drawRect(startX,
                startY,
                endX,
                endY,
                mTransparentPaint);
        canvas.drawPath(mPath, mSemiBlackPaint);
        canvas.clipPath(mPath);
        canvas.drawColor(Color.parseColor("#A6000000"));
    }
}
