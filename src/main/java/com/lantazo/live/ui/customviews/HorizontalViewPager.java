/*
 * Gates a ViewPager's swiping with pagingLocked. While the flag is true, touches are neither
 * intercepted nor handled, so the pager stays on its page; while false, it behaves as a plain
 * ViewPager.
 */
package com.lantazo.live.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class HorizontalViewPager extends ViewPager {
    private boolean pagingLocked;

    public HorizontalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event) && !pagingLocked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When locked, super.onTouchEvent is skipped entirely, whereas interception still calls
        // super first.
        return !pagingLocked && super.onTouchEvent(event);
    }
}
