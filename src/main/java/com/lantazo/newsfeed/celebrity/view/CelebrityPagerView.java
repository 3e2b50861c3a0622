/*
 * Hosts a horizontal RecyclerView pager of streaming users, with a dot indicator, and lets an
 * AutoSlider scroll it. The constructor inflates the layout, wires the adapter and touch listener,
 * and adds itself to the given holder. addData then feeds items and decides whether sliding runs.
 * A touch pauses sliding, picks a new direction from the swipe and resumes it. The ScrollablePager
 * methods answer AutoSlider from the LinearLayoutManager and post scrolls to the UI thread.
 */
package com.lantazo.newsfeed.celebrity.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.live.modes.SwipeDirection;
import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.newsfeed.celebrity.CelebrityUserAdapter;
import com.lantazo.recycleviewPager.RecyclerCirclePageIndicator;
import com.lantazo.recycleviewPager.RecyclerViewPager;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;

import java.util.ArrayList;

public class CelebrityPagerView extends FrameLayout implements ScrollablePager {

    private View container;
    private RecyclerViewPager pager;
    private Activity activity;
    private CelebrityUserAdapter adapter;
    private int mode = 0;
    AutoSlider autoSlider;
    private boolean autoScrollable;
    /**
     * Raw x at the last touch-down, and the horizontal distance moved since then, read when the
     * finger lifts.
     */
    private float downX = 0, moveX = 0;
    private int sourceType;

    public CelebrityPagerView(Activity activity, ViewGroup holder, int mode, WillBeLiveView.TimeExpireListener timeExpireListener, int sourceType) {
        super(activity);
        this.activity = activity;
        // mode and sourceType must be assigned before initView, because the adapter is built from
        // them there.
        this.mode = mode;
        this.sourceType = sourceType;
        initView(holder, timeExpireListener);
        autoSlider = new AutoSlider(this);
    }

    private void initView(ViewGroup holder, WillBeLiveView.TimeExpireListener timeExpireListener) {
        // The null check limits inflation and wiring to one pass. The container is inflated
        // without a parent and added to this frame, which is then added to holder.
        if (container == null) {
            container = activity.getLayoutInflater().inflate(R.layout.celebrity_recycle_pager_view, null, false);
            pager = container.findViewById(R.id.pager_recycleView);
            RecyclerCirclePageIndicator indicator = container.findViewById(R.id.indicator);
            CustomLinearLayoutManager layout = new CustomLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            pager.setLayoutManager(layout);
            adapter = new CelebrityUserAdapter(timeExpireListener, mode, sourceType);
            pager.setAdapter(adapter);
            addTouchListener();
            indicator.setViewPager(pager);
            indicator.setFillColor(Color.parseColor("#969696"));
            indicator.setStrokeWidth(3.0F);
            indicator.setRadius(AppUtils.dpToPx(4));
            addView(container);
            holder.addView(this);
        }
    }

    private void addTouchListener() {
        pager.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Touching down pauses auto sliding so the pager does not scroll under the
                        // finger.
                        downX = e.getRawX();
                        autoSlider.startAutoSliding(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        moveX = e.getRawX() - downX;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // A drag of more than 10 pixels to the right makes later slides go toward
                        // lower positions, and one of more than 10 to the left toward higher ones.
                        // For example, down at x 300 and up at 250 gives moveX -50 and direction
                        // RIGHT. Smaller moves keep the old direction.
                        if (autoSlider.isTimerStarted()) {
                            if (moveX > 10) {
                                autoSlider.setDirection(SwipeDirection.LEFT);
                            } else if (moveX < -10) {
                                autoSlider.setDirection(SwipeDirection.RIGHT);
                            }
                        }
                        // Sliding resumes only when there is more than one item to move between.
                        if (adapter.getItemCount() > 1)
                            autoSlider.startAutoSliding(true);
                        break;
                }
                // Returning false leaves the gesture with the RecyclerView, so manual swiping
                // still works.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }

    public void addData(ArrayList<LiveStreamingUserDTO> list) {
        // An empty list is ignored. One item stops sliding. More items start sliding only if
        // setAutoScrollable(true) was called first, since autoScrollable starts as false.
        if (list.size() > 0) {
            adapter.addItem(list);
            if (adapter.getItemCount() == 1)
                autoSlider.startAutoSliding(false);
            else if (adapter.getItemCount() > 1)
                autoSlider.startAutoSliding(autoScrollable);
        }
    }

    public void clearData() {
        adapter.clearItems();
    }

    @Override
    public int getTotalItemCount() {
        if (pager != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) pager.getLayoutManager();
            return layoutManager.getItemCount();
        }
        return 0;
    }

    @Override
    public int getFirstCompletelyVisibleItemPosition() {
        if (pager != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) pager.getLayoutManager();
            int i = layoutManager.findFirstCompletelyVisibleItemPosition();
            // During a scroll no item may be fully visible and the manager returns -1, so the
            // first partly visible position is used instead.
            return i >= 0 ? i : layoutManager.findFirstVisibleItemPosition();
        }
        return -1;
    }

    @Override
    public int getAdapterFirstItemPosition() {
        if (pager != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) pager.getLayoutManager();
            return layoutManager.findFirstVisibleItemPosition();
        }
        return -1;
    }

    @Override
    public int getAdapterLastPosition() {
        if (pager != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) pager.getLayoutManager();
            return layoutManager.findLastVisibleItemPosition();
        }
        return -1;
    }

    @Override
    public boolean isViewVisibleAtPosition(int position) {
        if (pager != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) pager.getLayoutManager();
            View view = layoutManager.findViewByPosition(position);
            // A position counts as visible unless a laid-out view exists there and is GONE. A
            // position with no view returns true, so setDirection does not scroll to it.
            return !(view != null && view.getVisibility() == View.GONE);
        }
        return true;
    }

    public void removeView(ViewGroup holder) {
        // The slider is disposed first so no later tick scrolls a detached pager.
        autoSlider.dispose();
        holder.removeView(CelebrityPagerView.this);
    }

    @Override
    public boolean scrollToPosition(int i) {
        if (pager != null) {
            // The scroll is posted through runOnUiThread, so a tick callback can request it from
            // any thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A negative position refreshes the adapter instead of scrolling; one example
                    // is the -2 that AutoSlider computes for an empty pager.
                    if (i >= 0) {
                        pager.smoothScrollToPosition(i);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
        // Reports true in every case, even when pager is null and nothing is posted.
        return true;
    }

    public void setAutoScrollable(boolean autoScrollable) {
        this.autoScrollable = autoScrollable;
    }

    public void setViewVisibility(boolean visiblity) {
        // Hiding disposes the slider, which removes it from TickScheduler. Showing calls
        // startAutoSliding(true), which asks the scheduler to start again when it no longer
        // reports the slider as started.
        if (visiblity)
            autoSlider.startAutoSliding(true);
        else
            autoSlider.dispose();
    }
}
