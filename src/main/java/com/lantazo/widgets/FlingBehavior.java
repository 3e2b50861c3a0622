/*
 * Changes how the app bar reacts to flings from a nested scrolling child. onNestedPreScroll
 * records whether the latest pre-scroll moved downward (dy > 0). onNestedFling then forces the
 * fling velocity's sign to match that direction before deciding the consumed flag. A
 * negative-velocity fling from a RecyclerView counts as consumed only when its first laid-out
 * child is at adapter position 4 or later.
 */
package com.lantazo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.lantazo.ring.ShareHelper;

/**
 * this class prevents the app bar to expand if swiping down within recyclerview's first 4 items.
 */

public class FlingBehavior extends AppBarLayout.Behavior {
    private boolean scrollingDown;

    public FlingBehavior() {
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout,
                                 AppBarLayout child,
                                 View target,
                                 float velocityX,
                                 float velocityY,
                                 boolean consumed) {
        ShareHelper.errorLog("onNestedFling", velocityX + " " + velocityY);
        // The sign always follows the last pre-scroll direction. For example, -800 after a
        // downward pre-scroll becomes 800, and 800 after an upward one becomes -800; zero stays
        // zero.
        if((velocityY > 0 && !scrollingDown) || (velocityY < 0 && scrollingDown)){
            velocityY = velocityY * -1;
        }
        if (target instanceof RecyclerView && velocityY < 0) {
            final RecyclerView recyclerView = (RecyclerView) target;
            final int childAdapterPosition = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
            consumed = childAdapterPosition > 3;
        }
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child,
                                  View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        // Runs after super so that the flag describes this pre-scroll for the fling that follows.
        // A dy of zero counts as not downward.
        scrollingDown = dy > 0;
    }
}
