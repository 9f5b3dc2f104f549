/*
 * Touches reach onTouchEvent only while the pad is not finished; each one extends the Path that
 * onDraw paints and adds a point to the current Signature, timed from the signature's first touch
 * and tagged with the stroke index. A stroke is DOWN, then MOVEs, then UP or CANCEL, and the
 * listener hears only DOWN and UP. The pad starts finished, so setFinished(false) must come before
 * any input, and the view's size is copied into every new Signature.
 */
package com.valvitix.fad3.ui.custom.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.valvitix.fad3.model.Signature;

/**
 * Signature pad. It draws the strokes in black on a transparent background and keeps every touch
 * point, with its time and pressure, in a Signature.
 *
 * Input is taken only between setFinished(false) and setFinished(true). setFinished(false) starts
 * a new signature, whose clock starts at the next first touch.
 */
public class DrawingView extends View {

    private static final float STROKE_WIDTH_DP = 3.5f;

    private final Paint paint = new Paint();
    private final Path path = new Path();
    /**
     * Replaced on each reset, so a reference taken from getSignature before setFinished(false)
     * keeps the old signature.
     */
    private Signature signature = new Signature();
    private DrawingSignerListener drawingSignerListener;
    private boolean finished = true;
    /**
     * Event time of the first touch of the signature, or -1 before it.
     */
    private long startTime = -1;
    /**
     * Index given to every point, raised after each endStroke; a tap and then a drag give strokes
     * 0 and 1.
     */
    private int stroke = 0;
    /**
     * True from DOWN until UP, CANCEL or setFinished(true); MOVE and UP of a gesture that began
     * before input was opened are ignored because it is false.
     */
    private boolean inStroke = false;

    public DrawingView(Context context) {
        super(context);
        init();
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Converted from dp to pixels, so at density 2 the line is 7 px wide.
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, STROKE_WIDTH_DP,
                getResources().getDisplayMetrics()));
    }

    public void setDrawingSignerListener(DrawingSignerListener drawingSignerListener) {
        this.drawingSignerListener = drawingSignerListener;
    }

    /**
     * true ignores touches and keeps what was drawn; false clears the pad and takes a new
     * signature.
     */
    public void setFinished(boolean finished) {
        // Only the change from finished to open resets the pad; a second setFinished(false) keeps
        // what is drawn.
        if (this.finished && !finished) {
            path.reset();
            signature = new Signature();
            // Width and height are 0 before layout; onSizeChanged sets them once the view is laid
            // out.
            signature.setSize(getWidth(), getHeight());
            startTime = -1;
            stroke = 0;
            inStroke = false;
            invalidate();
        } else if (finished && inStroke) {
            // A stroke still under the finger when input stops ends here.
            inStroke = false;
            signature.endStroke();
            stroke++;
        }
        this.finished = finished;
    }

    public Signature getSignature() {
        return signature;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        signature.setSize(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on DOWN also means the view receives no later events of that gesture.
        if (finished) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the gesture mid-stroke.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Set only once per signature, so every stroke shares one clock: first DOWN at
                // 1000 ms and a MOVE at 1250 ms give t = 250.
                if (startTime < 0) {
                    startTime = event.getEventTime();
                }
                // A zero-length segment with round caps draws a dot for a single tap.
                path.moveTo(x, y);
                path.lineTo(x, y);
                inStroke = true;
                signature.addPoint(x, y, event.getEventTime() - startTime, event.getPressure(), stroke);
                invalidate();
                if (drawingSignerListener != null) {
                    drawingSignerListener.onDrawDown(signature);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!inStroke) {
                    return true;
                }
                // MOVE batches the samples since the last event; they are added in order before
                // the current point so fast strokes lose none.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    float hx = event.getHistoricalX(i);
                    float hy = event.getHistoricalY(i);
                    path.lineTo(hx, hy);
                    signature.addPoint(hx, hy, event.getHistoricalEventTime(i) - startTime,
                            event.getHistoricalPressure(i), stroke);
                }
                path.lineTo(x, y);
                signature.addPoint(x, y, event.getEventTime() - startTime, event.getPressure(), stroke);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!inStroke) {
                    return true;
                }
                inStroke = false;
                path.lineTo(x, y);
                signature.addPoint(x, y, event.getEventTime() - startTime, event.getPressure(), stroke);
                // Closes the stroke before the index advances, so the UP point still belongs to
                // it.
                signature.endStroke();
                stroke++;
                invalidate();
                if (drawingSignerListener != null) {
                    drawingSignerListener.onDrawUp(signature);
                }
                return true;
            // A cancelled stroke ends without a final point and without onDrawUp.
            case MotionEvent.ACTION_CANCEL:
                if (inStroke) {
                    inStroke = false;
                    signature.endStroke();
                    stroke++;
                }
                return true;
            default:
                return true;
        }
    }
}
