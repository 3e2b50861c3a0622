/*
 * Drives a horizontal RecyclerView as a snapping picker over a fixed list of times, with blank -1
 * entries at both ends. init must be called first: it wires up the adapter, a slower
 * smooth-scrolling layout manager and a scroll listener. Once scrolling stops, that listener
 * either snaps to a partly visible edge item or selects the inner neighbour of the last or first
 * fully visible item. selectedIndex is shared by that listener, setEnable, updateSelectedPosition
 * and getTime. updateAdapter copies it into the adapter for highlighting, and updateBackground
 * swaps the background image by it.
 */
package com.lantazo.messenger.customview;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;

public class TimePickerHorizontal implements View.OnClickListener {

	/**
	 * The -1 entries at indexes 0 and 6 are shown as empty labels and pad the real values 15 to
	 * 120.
	 */
	private int[] times = new int[] { -1, 15, 30, 45, 60, 120, -1 };

	private Context context;
	private RecyclerView recyclerView;
	private TimePickerAdapter adapter;
	private RecyclerView.OnScrollListener scrollListener;
	private LinearLayoutManager layoutManager;
	private ImageView backgroundImage;
	private RelativeLayout fakeView;

	/**
	 * Starts at 2, so getTime returns 30 before any scroll or update.
	 */
	private int selectedIndex = 2;
	/**
	 * Set by onScrolled from the latest horizontal delta; a zero delta counts as leftward.
	 */
	private boolean scrollingRight = true;
	/**
	 * Lets updateScrollPosition act only once until setIsFirstTime re-arms it.
	 */
	private boolean firstTime = true;

	public TimePickerHorizontal(Context context, RelativeLayout fakeView, ImageView backgroundImage, RecyclerView recyclerView) {
		this.context = context;
		this.fakeView = fakeView;
		this.backgroundImage = backgroundImage;
		this.recyclerView = recyclerView;
	}

	public class HorizontalScrollSpeedLinearLayoutManager extends LinearLayoutManager {

		public HorizontalScrollSpeedLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
			super(context, orientation, reverseLayout);
		}

		@Override
		public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
			// Any exception from the base layout pass is caught and discarded instead of
			// propagating.
			try {
				super.onLayoutChildren(recycler, state);
			} catch (Exception e) {
			}
		}

		@Override
		public void scrollToPosition(int position) {
			super.scrollToPosition(position);
		}

		@Override
		public void smoothScrollToPosition(RecyclerView view, RecyclerView.State state, int position) {

			RecyclerView.SmoothScroller linearSmoothScroller = new LinearSmoothScroller(view.getContext()) {

				@Override
				protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
					// Chosen so one inch of travel takes 500 ms. At 480 dpi that is about 1.04 ms
					// per pixel.
					return 500f / (float) displayMetrics.densityDpi;
				}

				@Override
				protected int calculateTimeForScrolling(int dx) {
					return super.calculateTimeForScrolling(dx);
				}

				@Override
				public PointF computeScrollVectorForPosition(int targetPosition) {
					// Delegates to the layout manager, which tells the scroller which direction
					// the target lies in.
					return HorizontalScrollSpeedLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
				}
			};

			linearSmoothScroller.setTargetPosition(position);
			startSmoothScroll(linearSmoothScroller);
		}
	}

	private void scrollToIndex(int selectedStartPosition) {
		// RecyclerView passes this call to the layout manager's smoothScrollToPosition, so it uses
		// the slower scroller above.
		recyclerView.smoothScrollToPosition(selectedStartPosition);
	}

	public int getTime() {
		// There is no bounds check, so selectedIndex must stay within 0 to 6.
		return times[selectedIndex];
	}

	public void init() {

		adapter = new TimePickerAdapter(times);
		layoutManager = new HorizontalScrollSpeedLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);

		scrollListener = new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int state) {

				// Acts only when scrolling stops. A partly visible edge item in the direction of
				// travel is smoothly scrolled into view, which ends in another idle event. Once
				// that item is fully visible, its inner neighbour becomes the selection.
				if (state == RecyclerView.SCROLL_STATE_IDLE) {
					if (scrollingRight) {
						int lastVisible = layoutManager.findLastVisibleItemPosition();
						int completeVisible = layoutManager.findLastCompletelyVisibleItemPosition();

						if (lastVisible != RecyclerView.NO_POSITION) {
							if (lastVisible != completeVisible) {
								scrollToIndex(lastVisible);
							} else {
								// Example: if the last fully visible item is 4, the selection
								// becomes 3, value 45.
								selectedIndex = lastVisible - 1;
								updateBackground(selectedIndex);
								updateAdapter(selectedIndex, "DIRECTION_RIGHT onScrollStateChanged");
							}
						}
					} else {
						int completeVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
						int firstVisible = layoutManager.findFirstVisibleItemPosition();

						if (firstVisible != RecyclerView.NO_POSITION) {
							if (firstVisible != completeVisible) {
								scrollToIndex(firstVisible);
							} else {
								// Example: if the first fully visible item is 2, the selection
								// becomes 3, value 45.
								selectedIndex = firstVisible + 1;
								updateBackground(selectedIndex);
								updateAdapter(selectedIndex, "onScrollStateChanged");
							}
						}
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				if (dx > 0) {
					scrollingRight = true;
				} else {
					scrollingRight = false;
				}
			}
		};

		recyclerView.addOnScrollListener(scrollListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	/**
	 * true hides the overlay; false shows it and registers this object as its click handler.
	 */
	public void removeFakeView(boolean isHide) {

		if (isHide) {
			fakeView.setVisibility(View.GONE);
		} else {
			fakeView.setVisibility(View.VISIBLE);
			fakeView.setOnClickListener(this);
		}
	}

	public void resetBackground() {
		// Position 0 is a blank padding entry, so no shown value stays highlighted.
		adapter.setSelectedPosition(0);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Enabling hides the overlay, nudges the list toward selectedIndex and then reapplies the
	 * highlight and background. Disabling keeps the background but clears the highlight.
	 */
	public void setEnable(boolean isEnable) {
		removeFakeView(isEnable);

		if (isEnable) {
			// Taken as the item after the first visible one. Example: if the first visible item is
			// 0, this gives 1; with selectedIndex 3, the list then scrolls to 4 so that index 3
			// moves inward.
			int currentIndex = layoutManager.findFirstVisibleItemPosition() + 1;
			recyclerView.removeOnScrollListener(scrollListener);

			int index = selectedIndex;

			if (currentIndex < index) {
				currentIndex = index + 1;
				scrollToIndex(currentIndex);
			} else if (currentIndex > index) {
				currentIndex = currentIndex - 1;
				scrollToIndex(currentIndex);
			}

			recyclerView.addOnScrollListener(scrollListener);
			updateAdapter(selectedIndex, "setEnable");
			updateBackground(selectedIndex);

		} else {
			updateBackground(selectedIndex);
			resetBackground();
		}

	}

	public void setIsFirstTime() {
		firstTime = true;
	}

	public void updateAdapter(int selectedPosition, String from) {
		// Sets both the picker's selection and the adapter's highlight, then rebinds every row.
		this.selectedIndex = selectedPosition;
		adapter.setSelectedPosition(selectedPosition);
		adapter.notifyDataSetChanged();
	}

	public void updateBackground(int position) {
		// Indexes 4 and above (values 60 and 120 and the trailing blank) get one image resource;
		// lower indexes get the timer image.
		if (position >= 4) {
			backgroundImage.setImageResource(2131233088);
		} else {
			backgroundImage.setImageResource(R.drawable.secret_chat_timer);
		}
	}

	public void updateScrollPosition(int position, boolean scrollMode) {
		// Acts only when scrollMode is true and the one-shot flag is set. The work is posted to
		// run 200 ms later on the view's queue, where it selects the time and enables the picker.
		if (scrollMode && firstTime) {
			firstTime = false;
			recyclerView.postDelayed(new Runnable() {
				@Override
				public void run() {
					updateSelectedPosition(position);
					setEnable(scrollMode);
				}
			}, 200);
		}
	}

	public void updateSelectedPosition(int position) {
			// position is a time value, not an index. A match scrolls to its index and makes it
			// the selection; for example, 60 selects index 4, and -1 matches index 0. A position
			// of 0 scrolls back to the current selection.
			final int initValue=selectedIndex;
			int index=initValue;
			
			if(position!=0){
				for(int i=0;i<times.length;i++){
					if(position==times[i]){
						index=i;
						scrollToIndex(index);
						selectedIndex=index;
						return;
					}
				}
				// a time that is not in the list leaves the picker where it is
				return;
			}
			scrollToIndex(index);
	}
}
