package com.valvitix.fad3.ui.custom;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Row of dots under a ViewPager, one per page. The dot drawable is a selector: the dot of the
 * current page is the selected one.
 */
public class MyPageIndicator {

    private Context context;
    private LinearLayout container;
    private ViewPager pager;
    private int drawable;
    private int pageCount;
    private ImageView[] dots = new ImageView[0];

    public MyPageIndicator(Context context, LinearLayout container, ViewPager pager, @DrawableRes int drawable) {
        this.context = context;
        this.container = container;
        this.pager = pager;
        this.drawable = drawable;
        // Added, not set: the screen sets its own page listener on the same pager afterwards.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * Replaces the container's views with one dot per page and marks the pager's current page.
     */
    public void show() {
        container.removeAllViews();
        int margin = (int) (4 * context.getResources().getDisplayMetrics().density);
        dots = new ImageView[pageCount];
        for (int i = 0; i < pageCount; i++) {
            ImageView dot = new ImageView(context);
            dot.setImageResource(drawable);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            container.addView(dot, params);
            dots[i] = dot;
        }
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < dots.length; i++) {
            dots[i].setSelected(i == position);
        }
    }
}
