/*
 * Turns RecyclerView scrolling into paging and reports page changes. positionBeforeScroll holds
 * the page where a scroll began, and smoothScrollTargetPosition holds the page it aims for; -1 in
 * either means none. At the start of a drag the centre child and its edges are recorded. At the
 * idle that follows, adjustAfterDrag picks the next, previous or same page and smooth-scrolls
 * there. fling replaces the normal fling with a scroll to a computed page and clears needAdjust.
 * The idle after a settling scroll then reports the start and target pages, and only when they
 * differ. scrollToPosition instead reports after the next layout pass.
 */
package com.lantazo.recycleviewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.news.portal.PagerAdapterWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView that moves page by page. Each item is sized to the pager through
 * PagerAdapterWrapper; after a drag or fling the list settles on the page nearest the gesture and
 * the page-change listeners are told the old and new positions.
 */
public class RecyclerViewPager extends RecyclerView {

    public interface OnPageChangedListener {
        void OnPageChanged(int oldPosition, int newPosition);
    }

    /** Share of the page size a drag must pass to move to the next page. */
    private float triggerOffset = 0.25f;
    /**
     * Number of pages a fling moves is velocity times this factor over the page size, rounded up:
     * 8000 px/s times 0.15 is 1200, and over a 1080 px page that gives 2 pages.
     */
    private float flingFactor = 0.15f;
    /**
     * When set, every fling moves exactly one page whatever its speed.
     */
    private boolean singlePageFling;
    private List<OnPageChangedListener> onPageChangedListeners;

    /**
     * Page where the current scroll began, or -1 with no scroll under way; it is cleared when a
     * scroll finishes.
     */
    private int positionBeforeScroll = -1;
    /**
     * Page the current programmatic scroll aims for, or -1.
     */
    private int smoothScrollTargetPosition = -1;
    /**
     * Set when a drag starts; cleared by fling or by the idle that follows, and tells that idle
     * whether to snap or to report.
     */
    private boolean needAdjust;
    private View currentView;
    /**
     * Edges of the centre child when the drag began; adjustAfterDrag compares its current edges
     * against them.
     */
    private int firstLeftWhenDragging;
    private int firstTopWhenDragging;

    public RecyclerViewPager(Context context) {
        super(context);
    }

    public RecyclerViewPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewPager(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public void setAdapter(Adapter adapter) {
        // Every adapter is wrapped, so getAdapter returns the wrapper rather than the adapter
        // passed in; null is passed on unwrapped.
        super.setAdapter(adapter == null ? null : new PagerAdapterWrapper(this, adapter));
    }

    public void setSinglePageFling(boolean singlePageFling) {
        this.singlePageFling = singlePageFling;
    }

    public boolean isSinglePageFling() {
        return singlePageFling;
    }

    public void setTriggerOffset(float triggerOffset) {
        this.triggerOffset = triggerOffset;
    }

    public void setFlingFactor(float flingFactor) {
        this.flingFactor = flingFactor;
    }

    public void addOnPageChangedListener(OnPageChangedListener listener) {
        if (onPageChangedListeners == null) {
            onPageChangedListeners = new ArrayList<>();
        }
        onPageChangedListeners.add(listener);
    }

    public void removeOnPageChangedListener(OnPageChangedListener listener) {
        if (onPageChangedListeners != null) {
            onPageChangedListeners.remove(listener);
        }
    }

    public void clearOnPageChangedListeners() {
        if (onPageChangedListeners != null) {
            onPageChangedListeners.clear();
        }
    }

    private boolean isHorizontal() {
        return getLayoutManager() != null && getLayoutManager().canScrollHorizontally();
    }

    private int getItemCount() {
        return getAdapter() == null ? 0 : getAdapter().getItemCount();
    }

    /**
     * The child whose centre lies nearest the pager's centre, along the scroll direction.
     */
    private View getCenterChild() {
        int childCount = getChildCount();
        if (childCount == 0) {
            return null;
        }
        boolean horizontal = isHorizontal();
        // Only the axis the layout scrolls along is measured.
        int center = horizontal ? getWidth() / 2 : getHeight() / 2;
        View nearest = null;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int childCenter = horizontal ? (child.getLeft() + child.getRight()) / 2 : (child.getTop() + child.getBottom()) / 2;
            int distance = Math.abs(childCenter - center);
            // A strictly smaller distance is needed to replace the best, so on a tie the earlier
            // child wins.
            if (distance < best) {
                best = distance;
                nearest = child;
            }
        }
        return nearest;
    }

    /**
     * Adapter position of the page now shown, or -1 while nothing is laid out.
     */
    public int getCurrentPosition() {
        View child = getCenterChild();
        return child == null ? -1 : getChildAdapterPosition(child);
    }

    /**
     * Clamps a page to 0..count-1: with 5 pages, 7 becomes 4 and -1 becomes 0.
     */
    private int safeTargetPosition(int position) {
        int count = getItemCount();
        if (position < 0) {
            return 0;
        }
        if (position >= count) {
            return count - 1;
        }
        return position;
    }

    @Override
    public void smoothScrollToPosition(int position) {
        // Only the first scroll in a chain records the start, so a drag followed by the snap still
        // reports from the page the drag began on.
        if (positionBeforeScroll < 0) {
            positionBeforeScroll = getCurrentPosition();
        }
        smoothScrollTargetPosition = position;
        super.smoothScrollToPosition(position);
    }

    @Override
    public void scrollToPosition(int position) {
        // A jump does not go through the settle-to-idle path, so the change is reported once the
        // next layout pass has placed the new page.
        positionBeforeScroll = getCurrentPosition();
        smoothScrollTargetPosition = position;
        super.scrollToPosition(position);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on first use, so it reports once per jump.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // This path reports old and new positions even when they are equal, as long as the
                // target was a valid page.
                if (smoothScrollTargetPosition >= 0 && smoothScrollTargetPosition < getItemCount()) {
                    notifyPageChanged(positionBeforeScroll, getCurrentPosition());
                }
                positionBeforeScroll = -1;
                smoothScrollTargetPosition = -1;
            }
        });
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // With no layout manager or no items, the normal RecyclerView fling runs.
        if (getLayoutManager() == null || getItemCount() == 0) {
            return super.fling(velocityX, velocityY);
        }
        int velocity = isHorizontal() ? velocityX : velocityY;
        if (velocity == 0) {
            return super.fling(velocityX, velocityY);
        }
        // Cleared so the idle after this fling's scroll reports the page change instead of
        // snapping again.
        needAdjust = false;
        // During a drag the recorded start page is used, so pages count from where the gesture
        // began, not from a page passed on the way.
        int current = positionBeforeScroll >= 0 ? positionBeforeScroll : getCurrentPosition();
        int pages = 1;
        if (!singlePageFling) {
            int pageSize = isHorizontal() ? getWidth() : getHeight();
            if (pageSize > 0) {
                pages = Math.max(1, (int) Math.ceil(Math.abs(velocity * flingFactor) / pageSize));
            }
        }
        // Positive velocity moves forward and negative velocity moves back.
        int target = current + (velocity > 0 ? pages : -pages);
        // Returning true consumes the fling, so the normal RecyclerView fling does not run.
        smoothScrollToPosition(safeTargetPosition(target));
        return true;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_DRAGGING) {
            needAdjust = true;
            currentView = getCenterChild();
            if (currentView != null) {
                // A drag that begins while a scroll is still settling keeps the earlier start
                // page.
                if (positionBeforeScroll < 0) {
                    positionBeforeScroll = getChildAdapterPosition(currentView);
                }
                firstLeftWhenDragging = currentView.getLeft();
                firstTopWhenDragging = currentView.getTop();
            }
        } else if (state == SCROLL_STATE_IDLE) {
            // The idle after a drag snaps to a page; the smooth scroll this starts ends in a later
            // idle that takes the reporting branch.
            if (needAdjust) {
                needAdjust = false;
                adjustAfterDrag();
            } else {
                // Reports only a real move between known pages: start 2 and target 3 gives
                // OnPageChanged(2, 3), while a snap back to 2 reports nothing.
                if (smoothScrollTargetPosition >= 0 && positionBeforeScroll >= 0
                        && smoothScrollTargetPosition != positionBeforeScroll) {
                    notifyPageChanged(positionBeforeScroll, smoothScrollTargetPosition);
                }
                positionBeforeScroll = -1;
                smoothScrollTargetPosition = -1;
            }
            currentView = null;
        }
    }

    /**
     * A drag that passed the trigger offset moves one page in its direction; a shorter one goes
     * back to the page it started on.
     */
    private void adjustAfterDrag() {
        // If the recorded view is gone or has no adapter position, the start is dropped and no
        // snap is made.
        if (currentView == null || getChildAdapterPosition(currentView) == NO_POSITION) {
            positionBeforeScroll = -1;
            return;
        }
        int position = getChildAdapterPosition(currentView);
        int target = position;
        if (isHorizontal()) {
            // A positive move means the content moved right or down, toward the previous page:
            // with a 1000 px page and offset 0.25, moving +300 goes back and -300 goes forward.
            int moved = currentView.getLeft() - firstLeftWhenDragging;
            if (moved > currentView.getWidth() * triggerOffset) {
                target = position - 1;
            } else if (moved < -currentView.getWidth() * triggerOffset) {
                target = position + 1;
            }
        } else {
            int moved = currentView.getTop() - firstTopWhenDragging;
            if (moved > currentView.getHeight() * triggerOffset) {
                target = position - 1;
            } else if (moved < -currentView.getHeight() * triggerOffset) {
                target = position + 1;
            }
        }
        smoothScrollToPosition(safeTargetPosition(target));
    }

    private void notifyPageChanged(int oldPosition, int newPosition) {
        if (onPageChangedListeners != null) {
            // A copy is iterated so listeners can remove themselves during the callback; null
            // entries are skipped.
            for (OnPageChangedListener listener : new ArrayList<>(onPageChangedListeners)) {
                if (listener != null) {
                    listener.OnPageChanged(oldPosition, newPosition);
                }
            }
        }
    }
}
