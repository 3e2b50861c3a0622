/*
 * Draws one circle per pager page and fills the current one. setViewPager moves the page-change
 * listener to the new pager and adds a scroll listener to it. refresh registers the data observer
 * on whatever adapter the pager reports and pulls currentPage back into range. Because the width
 * depends on the page count, refresh asks for a new layout as well as a redraw. currentPage
 * changes through page-change callbacks, through the scroll-idle check and through setCurrentItem.
 * onMeasure and onDraw both read the count from the pager's adapter and use the same circle and
 * gap sizes.
 */
package com.lantazo.recycleviewPager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Row of circles under a RecyclerViewPager, one per page: pages are drawn in the page colour with
 * a stroke, the current page is filled with the fill colour. It follows the pager's page changes
 * and its adapter's item count.
 */
public class RecyclerCirclePageIndicator extends View implements RecyclerViewPager.OnPageChangedListener {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private RecyclerViewPager pager;
    /**
     * The adapter that dataObserver is registered on; kept so it can be unregistered when the
     * pager or adapter changes.
     */
    private RecyclerView.Adapter observedAdapter;
    private int currentPage;

    /**
     * Only these three notifications refresh the indicator; other adapter notifications leave it
     * unchanged.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            refresh();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            refresh();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            refresh();
        }
    };

    public RecyclerCirclePageIndicator(Context context) {
        this(context, null);
    }

    public RecyclerCirclePageIndicator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerCirclePageIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // The default radius is 3 dp; setRadius replaces it in pixels.
        radius = 3 * density;
        pagePaint.setStyle(Paint.Style.FILL);
        // The transparent page fill means, by default, only the stroke outline marks each page.
        pagePaint.setColor(Color.TRANSPARENT);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.parseColor("#969696"));
        strokePaint.setStrokeWidth(density);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor("#969696"));
    }

    public void setViewPager(RecyclerViewPager pager) {
        // Setting the same pager again is a no-op, so its listeners are not added twice.
        if (this.pager == pager) {
            return;
        }
        if (this.pager != null) {
            this.pager.removeOnPageChangedListener(this);
        }
        unobserveAdapter();
        this.pager = pager;
        // A new pager starts on page 0 until it reports a page change or its scroll settles.
        currentPage = 0;
        if (pager != null) {
            pager.addOnPageChangedListener(this);
            // A second source for the page: when scrolling stops, the pager's centre page is read
            // and drawn if it differs.
            pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        int position = RecyclerCirclePageIndicator.this.pager.getCurrentPosition();
                        // The pager reports -1 while nothing is laid out, and that value is
                        // ignored.
                        if (position >= 0 && position != currentPage) {
                            currentPage = position;
                            invalidate();
                        }
                    }
                }
            });
        }
        refresh();
    }

    private void unobserveAdapter() {
        if (observedAdapter != null) {
            observedAdapter.unregisterAdapterDataObserver(dataObserver);
            observedAdapter = null;
        }
    }

    private void refresh() {
        // The observer follows the adapter: when the pager's adapter differs from the observed
        // one, the old registration is removed and the new adapter is observed.
        if (pager != null && pager.getAdapter() != observedAdapter) {
            unobserveAdapter();
            observedAdapter = pager.getAdapter();
            if (observedAdapter != null) {
                observedAdapter.registerAdapterDataObserver(dataObserver);
            }
        }
        int count = getCount();
        // Keeps the filled circle on an existing page: with 3 pages, page 4 becomes 2; with no
        // pages it becomes 0.
        if (currentPage >= count) {
            currentPage = Math.max(0, count - 1);
        }
        // The measured width depends on the count, so a layout pass is requested as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    private int getCount() {
        if (pager == null || pager.getAdapter() == null) {
            return 0;
        }
        return pager.getAdapter().getItemCount();
    }

    public void setCurrentItem(int item) {
        currentPage = item;
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    public float getRadius() {
        return radius;
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setPageColor(int color) {
        pagePaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(float width) {
        strokePaint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * Negative positions from the pager are ignored, which keeps the last drawn page.
     */
    @Override
    public void OnPageChanged(int oldPosition, int newPosition) {
        if (newPosition >= 0) {
            currentPage = newPosition;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Circles are two radii wide with one radius between neighbours.
        int wanted = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * radius + 1);
        int wantedHeight = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(wanted, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        // Centre-to-centre spacing is one diameter plus the one-radius gap.
        float step = 3 * radius;
        float totalWidth = count * 2 * radius + (count - 1) * radius;
        // Centres the row and moves to the first circle's centre: width 100 with four circles of
        // radius 6 (row 66) gives centres at 23, 41, 59 and 77.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - totalWidth) / 2f + radius;
        float cy = getPaddingTop() + radius;
        float pageRadius = radius;
        // Shrinking by half the stroke width keeps each outlined circle within the full radius.
        if (strokePaint.getStrokeWidth() > 0) {
            pageRadius -= strokePaint.getStrokeWidth() / 2f;
        }
        for (int i = 0; i < count; i++) {
            float cx = left + i * step;
            // The page fill is skipped while its colour is fully transparent.
            if (pagePaint.getAlpha() > 0) {
                canvas.drawCircle(cx, cy, pageRadius, pagePaint);
            }
            // The radii differ only when the stroke width is positive, so the outline is drawn
            // only then.
            if (pageRadius != radius) {
                canvas.drawCircle(cx, cy, pageRadius, strokePaint);
            }
        }
        // The current page is filled at full radius on top of its outline.
        canvas.drawCircle(left + currentPage * step, cy, radius, fillPaint);
    }
}
