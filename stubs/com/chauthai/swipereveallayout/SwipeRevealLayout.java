/*
 * Stand-in for the SwipeRevealLayout library's com.chauthai.swipereveallayout.SwipeRevealLayout:
 * a FrameLayout whose last child (the main view) lies over its first child (the menu) and is
 * swiped aside to reveal it.
 *
 * The menu's horizontal layout_gravity tells the side it is on: at the end (right) the main view
 * is swiped to the left, otherwise to the right. A swipe past half the menu's width opens the
 * layout, a shorter one springs back. The layout takes no attributes of its own.
 */
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRevealLayout extends FrameLayout {

    /**
     * Told when a swipe opens or closes the layout.
     */
    interface OnStateChangeListener {
        void onStateChanged(SwipeRevealLayout layout, boolean opened);
    }

    private final int touchSlop;
    private boolean opened;
    private boolean lockDrag;
    private boolean dragging;
    private float downX;
    private float downY;
    private float startTranslation;
    private OnStateChangeListener stateChangeListener;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void setOnStateChangeListener(OnStateChangeListener listener) {
        stateChangeListener = listener;
    }

    private View mainView() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    /**
     * The main view's translation when open: the menu's width, toward the side away from it.
     */
    private float openTranslation() {
        View menu = getChildAt(0);
        int gravity = Gravity.getAbsoluteGravity(((LayoutParams) menu.getLayoutParams()).gravity,
                getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return gravity == Gravity.RIGHT ? -menu.getWidth() : menu.getWidth();
    }

    public void open(boolean animation) {
        opened = true;
        moveMain(animation);
    }

    public void close(boolean animation) {
        opened = false;
        moveMain(animation);
    }

    /**
     * A locked layout can't be swiped; open and close still move it.
     */
    public void setLockDrag(boolean lock) {
        lockDrag = lock;
    }

    private void moveMain(boolean animation) {
        View main = mainView();
        if (main == null) {
            return;
        }
        float target = opened ? openTranslation() : 0;
        main.animate().cancel();
        if (animation) {
            main.animate().translationX(target).start();
        } else {
            main.setTranslationX(target);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!dragging) {
            moveMain(false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (lockDrag || mainView() == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfSwiped(event);
                break;
            default:
                break;
        }
        return dragging;
    }

    private void startDragIfSwiped(MotionEvent event) {
        float dx = event.getX() - downX;
        if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
            dragging = true;
            startTranslation = mainView().getTranslationX();
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View main = mainView();
        if (lockDrag || main == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                startDragIfSwiped(event);
                if (dragging) {
                    float open = openTranslation();
                    float x = startTranslation + event.getX() - downX;
                    main.setTranslationX(open < 0 ? Math.max(open, Math.min(0, x)) : Math.min(open, Math.max(0, x)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    boolean wasOpened = opened;
                    opened = Math.abs(main.getTranslationX()) > Math.abs(openTranslation()) / 2;
                    moveMain(true);
                    if (opened != wasOpened && stateChangeListener != null) {
                        stateChangeListener.onStateChanged(this, opened);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
