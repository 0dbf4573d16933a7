// Stand-in for the Flyco page indicator (written for this app): a row of segments bound to a ViewPager.
package com.flyco.pageindicator.indicator;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/** One segment per page of the bound pager; the current page's segment is highlighted. */
public class FlycoPageIndicaor extends LinearLayout {
    private static final int SELECTED = Color.WHITE;
    private static final int UNSELECTED = 0x66FFFFFF;
    private int indicatorWidth = 16;

    public FlycoPageIndicaor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Width of each segment, in dp. */
    public void setIndicatorWidth(int widthDp) {
        indicatorWidth = widthDp;
    }

    /** Builds a segment per page of the pager's adapter and follows its page changes. */
    public void setViewPager(ViewPager pager) {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            View segment = new View(getContext());
            LayoutParams params = new LayoutParams(Math.round(indicatorWidth * density), Math.round(3 * density));
            params.setMargins(Math.round(density), 0, Math.round(density), 0);
            addView(segment, params);
        }
        select(pager.getCurrentItem());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundColor(i == position ? SELECTED : UNSELECTED);
        }
    }
}
