/*
 * Darkens the whole view except a circular hole, so content beneath shows through the circle only.
 * onDraw builds an inverse-filled circle path, clips the canvas to it and fills that clip with
 * partly transparent black. Both paints are fully transparent, so the rect and path draws leave no
 * visible mark.
 */
package com.valvitix.fad3.ui.activities.camera.opencv.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class FocusCircleView extends View {

    private Paint mTransparentPaint;
    private Paint mSemiBlackPaint;
    private Path mPath = new Path();
    private int margin = 0;
    /**
     * Divisors for startX and startY; both start at 0, and integer division by 0 throws, so each
     * must be set to a non-zero value before the first draw.
     */
    private int dividerWidth;
    private int dividerHeight;

    public FocusCircleView(Context context) {
        super(context);
        initPaints();
    }

    public FocusCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public FocusCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * The margin is only stored; nothing calls invalidate, so the new margin shows on the next
     * draw.
     */
    public void setMargin(int margin) {
        this.margin = margin;
        initPaints();
    }

    public int getDividerWidth() {
        return dividerWidth;
    }

    public void setDividerWidth(int dividerWidth) {
        this.dividerWidth = dividerWidth;
    }

    public int getDividerHeight() {
        return dividerHeight;
    }

    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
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

        float startX = (canvas.getWidth() / dividerWidth)- margin;
        float startY = (canvas.getHeight() / dividerHeight) - margin;
        // The centre sits an eighth of the width right of the middle, and each integer division
        // truncates first; an 800x480 canvas gives a centre of (500, 240) and a radius of 240 - 20
        // = 220.
        float endX = (canvas.getWidth() / 2) + (canvas.getWidth() / 8);
        float endY = (canvas.getHeight()/ 2);
        float circleRadius = (canvas.getHeight() / 2) - (canvas.getHeight() / 24);

        mPath.addCircle(endX, endY , circleRadius, Path.Direction.CW);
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
