/*
 * Builds a horizontally paged banner strip inside a FrameLayout: the constructor inflates one of
 * two layouts chosen by viewType, wires a RecyclerViewPager to a FeedViewTypes adapter and a
 * circle page indicator, and adds itself to the given parent. addData pushes header items into the
 * adapter, then applyLayout picks a vertical grid or a horizontal linear layout manager and sets
 * indicator visibility, margins and backgrounds to match. AutoSlider is started or stopped after
 * data changes, on touch and on visibility changes. The PositionProvider queries read from
 * whichever layout manager the pager currently holds.
 */
package com.lantazo.newsfeed.slider;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.newsfeed.FeedHeaderItem;
import com.lantazo.newsfeed.adapters.FeedViewTypes;
import com.lantazo.newsfeed.widgets.model.FeedBannerDto;
import com.lantazo.recycleviewPager.RecyclerCirclePageIndicator;
import com.lantazo.recycleviewPager.RecyclerViewPager;
import com.lantazo.ring.App;
import com.lantazo.ring.ui.CustomGridLayoutManager;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;

import app.live.modes.SwipeDirection;

import java.util.ArrayList;

public class SliderView extends FrameLayout implements PositionProvider {

    /**
     * Selects the inflated layout (1 or 3 versus any other value), hides the indicator for 2, and
     * picks branches in applyLayout and addData.
     */
    private int viewType;
    private Activity activity;
    private View rootView;
    private FeedViewTypes adapter;
    private RecyclerViewPager pager;
    private RelativeLayout pagerContainer;
    private LinearLayout indicatorHolder;
    private CardView headerCard;
    /**
     * Created lazily by applyLayout and then reused; comparing the pager's layout manager to it by
     * identity is how grid mode is told apart from linear mode.
     */
    private CustomGridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Stays false until setAutoScrollable is called, so before that no touch release or visibility
     * change restarts auto sliding.
     */
    private boolean autoScrollable;

    AutoSlider autoSlider;

    public SliderView(Activity activity, ViewGroup viewParent, int viewType) {
        super(activity);
        this.activity = activity;
        this.viewType = viewType;
        inflateLayout(viewParent);
        // The touch listener set up in inflateLayout only dereferences autoSlider when a touch
        // event arrives, so it must exist by then.
        autoSlider = new AutoSlider(this);
    }

    private void inflateLayout(ViewGroup viewParent) {

        // Inflates only while nothing has been inflated yet, so the view tree, adapter and
        // listener are built once.
        if (rootView == null) {

            if (viewType == 3 || viewType == 1) {
                // Inflated without a parent, so rootView gets no layout params from a root and is
                // attached by the addView call below.
                rootView = activity.getLayoutInflater().inflate(R.layout.hodge_podge_pager_recycler, null, false);
            } else {
                rootView = activity.getLayoutInflater().inflate(R.layout.hodge_podge_market_pager_recycler, null, false);
            }

            headerCard = (CardView) rootView.findViewById(R.id.donate_header_holder);
            pagerContainer = (RelativeLayout) rootView.findViewById(R.id.relative_recycle_view_container);
            indicatorHolder = (LinearLayout) rootView.findViewById(R.id.indicator_holder);

            if (viewType == 2) {
                indicatorHolder.setVisibility(INVISIBLE);
            }

            pager = (RecyclerViewPager) rootView.findViewById(R.id.hodgePodgePagerRecycle);
            adapter = new FeedViewTypes(activity, viewType);

            // Both start hidden; the applyLayout call right after makes the pager visible again
            // with a linear layout manager and sets the indicator for the current adapter state.
            pager.setVisibility(GONE);
            indicatorHolder.setVisibility(GONE);
            RecyclerCirclePageIndicator pagerIndicator = (RecyclerCirclePageIndicator) rootView.findViewById(R.id.indicator);

            // Runs before setAdapter, so the first layout uses the non-grid path with a count of
            // 0.
            applyLayout(false, 0);

            adapter.setIsGridList(false);
            pager.setAdapter(adapter);

            attachTouchListener();

            // Bound only after the adapter is set on the pager, so the indicator sees the pager's
            // adapter.
            pagerIndicator.setViewPager(pager);
            pagerIndicator.setFillColor(Color.parseColor("#969696"));
            pagerIndicator.setStrokeWidth(3f);
            pagerIndicator.setRadius(AppUtils.dpToPx(4));

            addView(rootView);

            // The view attaches itself here, so callers must not add it to the parent again.
            viewParent.addView(this);
        }

    }

    private float touchDownX = 0, touchDeltaX = 0;

    private void attachTouchListener() {

        // onInterceptTouchEvent always returns false, so the listener only watches gestures and
        // the pager keeps handling scrolling itself.
        pager.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = e.getRawX();
                        // A finger going down passes false to startAutoSliding, the same call
                        // addData makes for single items and grid mode.
                        autoSlider.startAutoSliding(false);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Direction is only adjusted while the slider's timer runs. Example: a
                        // drag from rawX 300 to 200 gives a delta of -100, so RIGHT; a drag of
                        // more than 10 px to the right gives LEFT; movement within ±10 px leaves
                        // the direction unchanged.
                        if (autoSlider.isTimerStarted()) {
                            if (touchDeltaX > 10) {
                                autoSlider.setDirection(SwipeDirection.LEFT);
                            } else if (touchDeltaX < -10) {
                                autoSlider.setDirection(SwipeDirection.RIGHT);
                            }
                        }
                        // Restarts only when there is more than one item, auto scroll is enabled
                        // and the pager is not in grid mode; setViewVisibility uses the same three
                        // checks.
                        if (adapter.getItemCount() > 1 && autoScrollable && pager.getLayoutManager() != gridLayoutManager){
                            autoSlider.startAutoSliding(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        touchDeltaX = e.getRawX() - touchDownX; //movement on horizontal axis
                        break;
                }

                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                //not needed, we're just observing
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
    }

    /**
     * Three layouts: a vertical grid when isMarketPlace is set and the adapter is not in its full
     * view type; a bare horizontal list for viewType 1 or 3 whose items are all general banners;
     * otherwise a horizontal list with card background, backdrop and margins set per viewType.
     * countTotal picks the grid column count and, outside 1 and 3, whether the indicator shows.
     */
    private void applyLayout(boolean isMarketPlace, int countTotal) {

        if (isMarketPlace && !adapter.isViewTypeFull()) {

            adapter.setIsGridList(true);

            if (viewType == 1 || viewType == 3) {
                headerCard.setCardBackgroundColor(App.getContext().getResources().getColor(R.color.feed_background_color));
                indicatorHolder.setVisibility(View.GONE);
            } else {
                headerCard.setCardBackgroundColor(App.getContext().getResources().getColor(R.color.rng_gray_lite_extra));
                indicatorHolder.setVisibility(View.INVISIBLE);
            }

            pagerContainer.setBackgroundResource(0);

            // Built once, so the column count and minimum height are fixed by the first grid call.
            // Example: viewType 1 with countTotal 3 gives 3 columns and 80dp; viewType 1 with
            // countTotal 2 gives 2 columns and 120dp; viewType 3 always gives 3.
            if (gridLayoutManager == null) {
                if (viewType == 3 || (viewType == 1 && countTotal > 2)) {
                    gridLayoutManager = new CustomGridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false);
                    pager.setMinimumHeight(AppUtils.dpToPx(80));
                } else {
                    gridLayoutManager = new CustomGridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false);
                    pager.setMinimumHeight(AppUtils.dpToPx(120));
                }

            }

            RelativeLayout.LayoutParams pagerControleParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            int marginEighth = AppUtils.dpToPx(2);
            // Vertical margins only (2dp each), so grid cells span the full width.
            pagerControleParam.setMargins(0, marginEighth, 0, marginEighth);

            pager.setLayoutParams(pagerControleParam);
            gridLayoutManager.setSmoothScrollbarEnabled(false);
            pager.setLayoutManager(gridLayoutManager);
            pager.setVisibility(View.VISIBLE);

        } else {
            if ((viewType == 1 || viewType == 3) && !isMarketPlace && adapter.isAllViewTypeGeneralBanner()) {
                adapter.setIsGridList(false);
                // A single banner gets no indicator; with two or more, the indicator is placed
                // over the bottom edge of the pager, centred horizontally.
                if (adapter.getItemCount() > 1) {
                    // Adding layout for indicator holder
                    RelativeLayout.LayoutParams indicatorParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    indicatorParam.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.hodgePodgePagerRecycle);
                    indicatorParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    indicatorParam.setMargins(0, 0, 0, 0);

                    indicatorHolder.setLayoutParams(indicatorParam);
                    indicatorHolder.setVisibility(View.VISIBLE);
                } else {
                    indicatorHolder.setVisibility(View.GONE);
                }

                if (linearLayoutManager == null) {
                    linearLayoutManager = new CustomLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                }

                // Raw pixels, not dp, so the height effectively comes from the items.
                pager.setMinimumHeight(10);

                RelativeLayout.LayoutParams pagerControleParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                int marginOne = AppUtils.dpToPx(2);
                pagerControleParam.setMargins(marginOne, marginOne, marginOne, marginOne);

                pager.setLayoutParams(pagerControleParam);
                pager.setLayoutManager(linearLayoutManager);
                pager.setVisibility(View.VISIBLE);
            } else {
                adapter.setIsGridList(false);
                headerCard.setCardBackgroundColor(App.getContext().getResources().getColor(R.color.white));

                RelativeLayout.LayoutParams pagerControleParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                if (viewType == 1 || viewType == 3) {
                    indicatorHolder.setVisibility(View.VISIBLE);
                    pagerContainer.setBackgroundResource(R.drawable.book_list_item_bg_feed_update);
                    // The horizontal margin is 5dp and the vertical one 2dp, whatever the variable
                    // names say.
                    int marginLeft10 = AppUtils.dpToPx(5);
                    int marginTop5 = AppUtils.dpToPx(2);
                    pagerControleParam.setMargins(marginLeft10, marginTop5, marginLeft10, marginTop5);
                } else {
                    // INVISIBLE rather than GONE keeps the indicator's space in the layout when
                    // only one item is counted.
                    if (countTotal == 1) {
                        indicatorHolder.setVisibility(View.INVISIBLE);
                    } else {
                        indicatorHolder.setVisibility(View.VISIBLE);
                    }
                    pagerContainer.setBackgroundResource(0);
                }

                // Shared with the banner branch above, so both linear branches scroll through the
                // same manager instance.
                if (linearLayoutManager == null) {
                    linearLayoutManager = new CustomLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                }

                pager.setLayoutParams(pagerControleParam);
                pager.setLayoutManager(linearLayoutManager);
                pager.setVisibility(View.VISIBLE);
            }
        }

    }


    /**
     * An empty list changes nothing. A single item is added with sliding stopped; several items
     * may switch to grid mode. The count passed to applyLayout is the adapter's count after
     * adding, not the size of the list.
     */
    public void addData(ArrayList<FeedHeaderItem> feedHeaderList) {

        if (feedHeaderList.size() > 0) {
            if (feedHeaderList.size() == 1) {
                adapter.addItems(feedHeaderList);
                autoSlider.startAutoSliding(false);
                applyLayout(false, adapter.getItemCount());
            } else if (feedHeaderList.size() > 1) {
                boolean isMarket;

                if (viewType == 1) {
                    // For exactly two items, viewType 1 goes to grid only if both are general
                    // banners, and addAllFeedItems is not called in that case.
                    if (feedHeaderList.size() == 2 && isNewViewTypeGeneralBanner(feedHeaderList)) {
                        isMarket = true;
                        adapter.addItems(feedHeaderList);
                    } else if (feedHeaderList.size() > 2 && isNewViewTypeGeneralBanner(feedHeaderList)) {
                        isMarket = true;
                        // Aliases the caller's list when it holds at most five items; a copy is
                        // made only when truncating, so appending the extra item never alters the
                        // caller's list.
                        ArrayList<FeedHeaderItem> arrayList = feedHeaderList;
                        // Example: 8 banners give the adapter 6 items (the first 5 plus one of
                        // type 1000 with a fixed image path), while addAllFeedItems receives all
                        // 8.
                        if (feedHeaderList.size() > 5) {
                            arrayList = new ArrayList<>(feedHeaderList.subList(0, 5));

                            FeedHeaderItem feedHeader = new FeedHeaderItem();
                            feedHeader.setType(1000);

                            FeedBannerDto bannerDto = new FeedBannerDto();
                            bannerDto.setImgUrl("cloud_v1/pageImage-1/2110000001/7227981584598537729.jpg");

                            feedHeader.setGeneralBannerDTO(bannerDto);
                            arrayList.add(feedHeader);
                        }

                        adapter.addItems(arrayList);
                        adapter.addAllFeedItems(feedHeaderList);
                    } else {
                        isMarket = false;
                        adapter.addItems(feedHeaderList);
                    }
                } else if (viewType == 3) {
                    // Unlike viewType 1, any list of two or more items that are all general
                    // banners goes to grid mode here.
                    if (isNewViewTypeGeneralBanner(feedHeaderList)) {
                        isMarket = true;
                        ArrayList<FeedHeaderItem> arrayList = feedHeaderList;
                        if (feedHeaderList.size() > 5) {
                            arrayList = new ArrayList<>(feedHeaderList.subList(0, 5));
                            FeedHeaderItem feedHeader = new FeedHeaderItem();
                            feedHeader.setType(1000);
                            FeedBannerDto bannerItem = new FeedBannerDto();
                            bannerItem.setImgUrl("cloud_v1/pageImage-1/2110000001/7227981584598537729.jpg");
                            feedHeader.setGeneralBannerDTO(bannerItem);
                            arrayList.add(feedHeader);
                        }
                        adapter.addItems(arrayList);

                        adapter.addAllFeedItems(feedHeaderList);
                    } else {
                        isMarket = false;
                        adapter.addItems(feedHeaderList);
                    }
                } else {
                    isMarket = false;
                    adapter.addItems(feedHeaderList);
                }

                applyLayout(isMarket, adapter.getItemCount());

                // Grid mode passes false to startAutoSliding; linear mode passes the
                // autoScrollable flag.
                if (isMarket) {
                    autoSlider.startAutoSliding(false);
                } else {
                    autoSlider.startAutoSliding(autoScrollable);
                }
            }
        }

    }


    /**
     * Clears only the adapter's items; the layout managers, indicator and slider keep their state.
     */
    public void clearData() {
        adapter.clearItems();
    }

    /**
     * Casts whatever layout manager is set to LinearLayoutManager; without a pager or manager it
     * returns NO_POSITION.
     */
    @Override
    public int getAdapterFirstItemPosition() {
        if (pager != null && pager.getLayoutManager() != null) {
            return ((LinearLayoutManager) pager.getLayoutManager()).findFirstVisibleItemPosition();
        }
        return RecyclerView.NO_POSITION;
    }

    @Override
    public int getAdapterLastPosition() {
        if (pager != null && pager.getLayoutManager() != null) {
            return ((LinearLayoutManager) pager.getLayoutManager()).findLastVisibleItemPosition();
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Falls back to the first partly visible position when no item is fully on screen (the lookup
     * returns a negative value), for example when one item is wider than the viewport.
     */
    @Override
    public int getFirstCompletelyVisibleItemPosition() {

        int index;

        if (pager != null && pager.getLayoutManager() != null) {
            LinearLayoutManager layoutManager = ((LinearLayoutManager) pager.getLayoutManager());
            index = layoutManager.findFirstCompletelyVisibleItemPosition();

            if (index < 0) {
                index = layoutManager.findFirstVisibleItemPosition();
            }

        } else {
            index = RecyclerView.NO_POSITION;
        }

        return index;

    }

    /**
     * Reports the layout manager's item count, or 0 when no pager or manager is set.
     */
    @Override
    public int getTotalItemCount() {
        if (pager != null && pager.getLayoutManager() != null) {
            return ((LinearLayoutManager) pager.getLayoutManager()).getItemCount();
        }
        return 0;
    }

    /**
     * Returns true for a null or empty list and false at the first item that is not a general
     * banner; an exception leaves the result as it stood when it was thrown.
     */
    public boolean isNewViewTypeGeneralBanner(ArrayList<FeedHeaderItem> arrayList) {
        boolean isMarket = true;
        try {
            if (arrayList != null) {
                for (int i = 0; i < arrayList.size(); i++) {
                    if (!FeedViewTypes.isViewGeneralBanner(arrayList.get(i).getType())) {
                        isMarket = false;
                        break;
                    }
                }
            }
        } catch (Exception e) {

        }
        return isMarket;
    }

    /**
     * Only reports false when a view exists at the position and is GONE; positions with no
     * laid-out view count as visible.
     */
    @Override
    public boolean isViewVisibleAtPosition(int position) {
        if (pager != null && pager.getLayoutManager() != null) {
            View view = ((LinearLayoutManager) pager.getLayoutManager()).findViewByPosition(position);
            if (view != null && view.getVisibility() == GONE){
                return false;
            }
        }
        return true;
    }

    /**
     * Stops the slider, clears the adapter, then detaches from the parent; an exception in an
     * earlier step skips the later ones.
     */
    public void removeView(ViewGroup parent) {
        try {
            autoSlider.dispose();
            clearData();
            parent.removeView(this);
        } catch (Exception ignored) {

        }
    }

    /**
     * Work is posted to the UI thread; a negative index rebinds the whole adapter instead of
     * scrolling. Always returns true, even when no pager exists.
     */
    @Override
    public boolean scrollToPosition(final int index) {
        if (pager != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (index >= 0) {
                        pager.smoothScrollToPosition(index);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
        return true;
    }

    public void setAutoScrollable(boolean autoScrollable) {
        this.autoScrollable = autoScrollable;
    }

    /**
     * Showing restarts sliding under the same checks as a touch release; hiding disposes the
     * slider. Either way the adapter is told whether to reset its timers.
     */
    public void setViewVisibility(boolean visible) {

        if (visible) {
            if (adapter.getItemCount() > 1 && autoScrollable && pager.getLayoutManager() != gridLayoutManager) {
                autoSlider.startAutoSliding(true);
            }
            adapter.notifyViewForResetTimer(false);
        } else {
            autoSlider.dispose();
            adapter.notifyViewForResetTimer(true);
        }

    }

    /**
     * Delegates to the adapter; the layout mode is not re-evaluated after an update.
     */
    public void updateData(FeedHeaderItem feedHeaderItem) {
        adapter.updateItem(feedHeaderItem);
    }
}
