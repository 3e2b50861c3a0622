package com.lantazo.live.ui.customviews.custompager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager of fragment pages (CustomPagerAdapter). Paging by swipe can be switched off, and the
 * page fragment that implements PageScrollListener is told when it becomes visible or invisible:
 * on a page change and when the host calls notifyPagerVisible / notifyPagerInvisible.
 */
public class FragmentViewPager extends ViewPager {

    private boolean pagingEnabled = true;
    private Fragment visibleFragment;

    public FragmentViewPager(Context context) {
        super(context);
        init();
    }

    public FragmentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        notifyPagerVisible();
                    }
                });
            }
        });
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }

    private Fragment currentFragment() {
        if (getAdapter() instanceof CustomPagerAdapter) {
            return ((CustomPagerAdapter) getAdapter()).getCurrentFragment();
        }
        return null;
    }

    /**
     * The page shown now is told it is visible; a different page that was visible before is told
     * it is invisible first. A page already told is not told again.
     */
    public void notifyPagerVisible() {
        Fragment current = currentFragment();
        if (current == visibleFragment)
            return;
        if (visibleFragment != null && visibleFragment != current && visibleFragment instanceof PageScrollListener) {
            ((PageScrollListener) visibleFragment).onFragmentInvisible();
        }
        visibleFragment = current;
        if (current instanceof PageScrollListener) {
            ((PageScrollListener) current).onFragmentVisible();
        }
    }

    public void notifyPagerInvisible() {
        Fragment current = visibleFragment != null ? visibleFragment : currentFragment();
        if (current instanceof PageScrollListener) {
            ((PageScrollListener) current).onFragmentInvisible();
        }
        visibleFragment = null;
    }
}
