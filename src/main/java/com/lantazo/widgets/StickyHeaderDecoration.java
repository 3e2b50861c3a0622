/*
 * Draws section headers over a RecyclerView and keeps the header of the topmost visible section
 * pinned at the top until the next section's header pushes it up. The adapter maps each position
 * to a header id, and a position starts a section when its id differs from the previous one.
 * Header holders are created, bound, measured and laid out once per id and stored in headerCache.
 * getItemOffsets and onDrawOver reuse them until clearHeaderCache. Headers are painted onto the
 * canvas rather than added as children.
 */
package com.lantazo.widgets;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.ui.adapters.StickyHeaderAdapter;

import java.util.HashMap;
import java.util.Map;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private StickyHeaderAdapter adapter;
    /**
     * Keyed by header id, so all positions sharing an id share one holder, bound to the first
     * position that requested it.
     */
    private Map<Long, RecyclerView.ViewHolder> headerCache;
    /**
     * When true, headers reserve no space and are drawn over the items; the one-argument
     * constructor passes false.
     */
    private boolean headerHeightIgnored = true;

    public StickyHeaderDecoration(StickyHeaderAdapter adapter) {
        this(adapter, false);
    }

    public StickyHeaderDecoration(StickyHeaderAdapter adapter, boolean headerHeightIgnored) {
        this.adapter = adapter;
        this.headerCache = new HashMap<>();
        this.headerHeightIgnored = headerHeightIgnored;
    }

    /**
     * A cache hit returns without rebinding, so header content only refreshes after
     * clearHeaderCache.
     */
    private RecyclerView.ViewHolder getOrCreateHeader(RecyclerView parent, int adapterPos) {
        long headerId = adapter.getHeaderId(adapterPos);

        if (headerCache.containsKey(headerId)) {
            return headerCache.get(headerId);
        } else {
            RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(parent);
            View header = holder.itemView;

            adapter.onBindHeaderViewHolder(holder, adapterPos);

            // Width is exactly the parent's and height unspecified, so the header sizes to its
            // content. getChildMeasureSpec removes padding and honours the header's layout params.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                    parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                    parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);

            header.measure(childWidth, childHeight);
            // Laid out at the origin; drawing places it by translating the canvas.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

            headerCache.put(headerId, holder);

            return holder;
        }
    }

    /**
     * Drops the cached headers so they are created and bound again after the list changes.
     */
    public void clearHeaderCache() {
        headerCache.clear();
    }

    private int getHeaderHeight(View header) {
        return headerHeightIgnored ? 0 : header.getMeasuredHeight();
    }

    /**
     * Places the header just above its first item. For the topmost child, it scans later children
     * for the first one in another section. Example: headerHeight 50, and the next section's item
     * at y 80 with a 50 px header, gives 80 - 100 = -20, so the pinned header is drawn 20 px above
     * the top. Were that item at y 150, the result 50 is not negative, the scan stops, and the
     * header is clamped to max(0, firstChild y - 50).
     */
    private int getStickyY(RecyclerView parent, View firstChild, View currentHeader, int adapterPos, int childPosInCurrentHeader) {
        int headerHeight = getHeaderHeight(currentHeader);
        int stickyHeaderY = (int) firstChild.getY() - headerHeight;

        if (childPosInCurrentHeader == 0) {
            long stickyHeaderId = adapter.getHeaderId(adapterPos);
            int childCount = parent.getChildCount();

            for (int i = 1; i < childCount; i++) {
                View childView = parent.getChildAt(i);
                int adapterPosInOldHeader = parent.getChildAdapterPosition(childView);

                // Children that no longer map to an adapter position are skipped.
                if (adapterPosInOldHeader == RecyclerView.NO_POSITION) {
                    continue;
                }

                long oldHeaderId = adapter.getHeaderId(adapterPosInOldHeader);
                if (oldHeaderId != stickyHeaderId) {
                    int oldHeaderHeight = getOrCreateHeader(parent, adapterPosInOldHeader).itemView.getHeight();
                    int topOfOldHeader = (int) parent.getChildAt(i).getY() - (headerHeight + oldHeaderHeight);

                    if (topOfOldHeader < 0) {
                        return topOfOldHeader;
                    } else {
                        break;
                    }
                }
            }

            return Math.max(0, stickyHeaderY);
        } else {
            // Headers for non-topmost children follow their item freely, even off-screen.
            return stickyHeaderY;
        }
    }

    /**
     * Position 0 always starts a section; any other position does when its id differs from the one
     * before.
     */
    private boolean isHeaderPosition(int adapterPos) {
        return adapterPos == 0 || adapter.getHeaderId(adapterPos) != adapter.getHeaderId(adapterPos - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int adapterPos = parent.getChildAdapterPosition(view);

        // Only section starts get top space, equal to the header height, or 0 when heights are
        // ignored.
        if (adapterPos != RecyclerView.NO_POSITION && isHeaderPosition(adapterPos)) {
            RecyclerView.ViewHolder headerHolder = getOrCreateHeader(parent, adapterPos);
            outRect.set(0, getHeaderHeight(headerHolder.itemView), 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int adapterPos = parent.getChildAdapterPosition(child);

            // The first visible child gets a header even mid-section, which is the pinned one.
            // Every visible section start also gets its own.
            if (adapterPos != RecyclerView.NO_POSITION && (i == 0 || isHeaderPosition(adapterPos))) {
                View header = getOrCreateHeader(parent, adapterPos).itemView;

                // Saving and restoring keeps each header's translation from shifting the next
                // drawing.
                c.save();
                int x = child.getLeft();
                int y = getStickyY(parent, child, header, adapterPos, i);
                c.translate(x, y);
                header.setTranslationX(x);
                header.setTranslationY(y);
                header.draw(c);
                c.restore();
            }
        }
    }
}
