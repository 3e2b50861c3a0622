/*
 * Advances pages on a timer and pauses while the user touches the pager. A ScrollHandler message
 * with what 0 calls scrollOnce and then reschedules itself, so ticks chain while autoScrollEnabled
 * stays true, and scheduleNext keeps at most one tick pending. At construction ViewPager's
 * scroller is swapped by reflection so auto steps and user swipes can use different duration
 * factors. A leftward swipe on the last page, or a tick past the end with cycling off, disables
 * auto scroll and calls the swipe-out listener.
 */
package com.lantazo.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import androidx.core.view.MotionEventCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lantazo.ring.ShareHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class AutoScrollViewPager extends ViewPager
{
	public interface OnSwipeOutListener
	{
		public void onSwipeOutAtEnd();
	}
	
	/**
	 * Static, so every instance shares it; only startAutoScroll(int) sets it back to true.
	 */
	public static boolean autoScrollEnabled = true;
	
	private static String logTag = "AutoScrollViewPager";
	
	private long interval = 3000;
	
	private int direction = RIGHT;
	private boolean cycle = true;
	private boolean stopOnTouch = true;
	private int slideBorderMode = SLIDE_BORDER_MODE_NONE;
	private boolean borderAnimation = true;
	private static final int LEFT = 0;
	private static final int RIGHT = 1;
	private static final int SLIDE_BORDER_MODE_NONE = 0;
	private static final int SLIDE_BORDER_MODE_NO_CHILD = 1;
	private static final int SLIDE_BORDER_MODE_TO_PARENT = 2;
	private double autoScrollDurationFactor = 1.0;
	private double swipeScrollDurationFactor = 1.0;

	private Handler scrollHandler;
	private boolean autoScrolling = false;

	OnSwipeOutListener swipeOutListener;
	private boolean pausedByTouch = false;
	private float lastTouchX = 0, downTouchX = 0;
	private ScaledDurationScroller scroller = null;
	/**
	 * Down X of a paused touch that began on the last page, and 0 otherwise.
	 */
	float edgeTouchStartX;

	public AutoScrollViewPager (Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initAutoScroll();
	}

	private void initAutoScroll()
	{
		scrollHandler = new ScrollHandler(this);
		replaceScroller();
	}

	private void scheduleNext(long delay)
	{
		ShareHelper.errorLog(logTag, " " + delay);

		// Clearing first keeps at most one tick pending, so repeated starts don't stack up.
		scrollHandler.removeCallbacksAndMessages(null);
		scrollHandler.sendEmptyMessageDelayed(0, delay);
	}

	private static class ScrollHandler extends Handler
	{
		/**
		 * Weak, so a pending delayed message doesn't keep the view in memory; a cleared reference
		 * just drops the tick.
		 */
		private final WeakReference<AutoScrollViewPager> pagerRef;

		public ScrollHandler (AutoScrollViewPager viewPager)
		{
			this.pagerRef = new WeakReference<AutoScrollViewPager>(viewPager);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			if (msg.what == 0 && autoScrollEnabled)
			{
				AutoScrollViewPager pager = pagerRef.get();

				if (pager != null)
				{
					// The auto factor applies only to this step; the swipe factor is back in place
					// before the next delay reads the duration, so user swipes in between use it.
					pager.scroller.setScrollDurationFactor(pager.autoScrollDurationFactor);
					pager.scrollOnce();
					pager.scroller.setScrollDurationFactor(pager.swipeScrollDurationFactor);
					pager.scheduleNext(pager.interval + pager.scroller.getDuration());
				}
			}
		}
	}

	// Swaps ViewPager's private scroller for one whose duration can be scaled
	private void replaceScroller()
	{
		try {
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
			interpolatorField.setAccessible(true);

			// sInterpolator is static, so it is read with a null instance; if a lookup fails the
			// trace is printed and scroller stays null.
			scroller = new ScaledDurationScroller(getContext(), (Interpolator) interpolatorField.get(null));
			scrollerField.set(this, scroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clearAllCallBackAndNotifyListener()
	{
		// With the flag cleared, ScrollHandler ignores every tick, including one queued later by
		// startAutoScroll().
		autoScrollEnabled = false;
		scrollHandler.removeCallbacksAndMessages(null);
		swipeOutListener.onSwipeOutAtEnd();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		int action = MotionEventCompat.getActionMasked(ev);
		float currentEventX = ev.getX();

		if (stopOnTouch)
		{
			if (action == MotionEvent.ACTION_DOWN && autoScrolling)
			{
				if (getAdapter() != null && getCurrentItem() == getAdapter().getCount() - 1)
				{
					edgeTouchStartX = currentEventX;
				}
				else
				{
					edgeTouchStartX = 0f;
				}

				pausedByTouch = true;
				stopAutoScroll();
			}
			else if (ev.getAction() == MotionEvent.ACTION_UP && pausedByTouch)
			{
				pausedByTouch = false;

				if (getAdapter() != null && getCurrentItem() == getAdapter().getCount() - 1)
				{
					// An up X left of the down X means a drag past the final page; auto scroll
					// ends, and the startAutoScroll call below queues a tick that is ignored while
					// the flag stays false.
					if (currentEventX < edgeTouchStartX)
					{
						clearAllCallBackAndNotifyListener();
					}
					else
					{
						edgeTouchStartX = 0f;
					}
				}
				else
				{
					edgeTouchStartX = 0f;
				}

				startAutoScroll();
			}
		}

		if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT || slideBorderMode == SLIDE_BORDER_MODE_NO_CHILD)
		{
			lastTouchX = ev.getX();

			if (ev.getAction() == MotionEvent.ACTION_DOWN)
			{
				downTouchX = lastTouchX;
			}

			int currentItem = getCurrentItem();
			PagerAdapter adapter = getAdapter();
			int pageCount = (adapter == null) ? 0 : adapter.getCount();

			// An edge push: at page 0 the finger hasn't moved left, or at the last page it hasn't
			// moved right.
			if ((currentItem == 0 && downTouchX <= lastTouchX) || (currentItem == pageCount - 1 && downTouchX >= lastTouchX))
			{
				if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT)
				{
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				else
				{
					if (pageCount > 1)
					{
						// Jumps to the mirror page: with 5 pages, item 4 goes to 0 and item 0 goes
						// to 4.
						setCurrentItem(pageCount - currentItem - 1, borderAnimation);
					}

					getParent().requestDisallowInterceptTouchEvent(true);
				}

				return super.dispatchTouchEvent(ev);
			}
		}

		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}

	public int getDirection()
	{
		return (direction == LEFT) ? LEFT : RIGHT;
	}

	public long getInterval()
	{
		return interval;
	}

	public int getSlideBorderMode()
	{
		return slideBorderMode;
	}

	public void scrollOnce()
	{
		PagerAdapter adapter = getAdapter();
		int currentItem = getCurrentItem();
		int totalCount;

		if (adapter == null || (totalCount = adapter.getCount()) <= 1)
		{
			return;
		}

		int nextItem = (direction == LEFT) ? currentItem - 1 : currentItem + 1;

		// With 4 pages going LEFT from 0, nextItem is -1 and cycling jumps to 3; without cycling
		// the pager stays where it is.
		if (nextItem < 0)
		{
			if (cycle)
			{
				setCurrentItem(totalCount - 1, borderAnimation);
			}
		}
		else if (nextItem == totalCount)
		{
			// Going RIGHT from the last of 4 pages gives 4; cycling returns to page 0, otherwise
			// auto scroll ends and the listener is told.
			if (cycle)
			{
				setCurrentItem(0, borderAnimation);
			}
			else
			{
				clearAllCallBackAndNotifyListener();
			}
		}
		else
		{
			setCurrentItem(nextItem, true);
		}
	}

	public void setAutoScrollDurationFactor(double scrollFactor)
	{
		this.autoScrollDurationFactor = scrollFactor;
	}

	public void setBorderAnimation(boolean animation)
	{
		borderAnimation = animation;
	}

	public void setCycle(boolean cycle)
	{
		this.cycle = cycle;
	}

	public void setDirection(int direction)
	{
		this.direction = direction;
	}

	public void setInterval(long interval)
	{
		this.interval = interval;
	}

	public void setOnSwipeOutListener(OnSwipeOutListener listener)
	{
		swipeOutListener = listener;
	}

	public void setSlideBorderMode(int slideBorderMode)
	{
		this.slideBorderMode = slideBorderMode;
	}

	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch)
	{
		this.stopOnTouch = stopScrollWhenTouch;
	}

	public void setSwipeScrollDurationFactor(double scrollFactor)
	{
		this.swipeScrollDurationFactor = scrollFactor;
	}

	public void startAutoScroll()
	{
		autoScrolling = true;
		// The duration is rescaled by both factors: with interval 3000, duration 400, auto factor
		// 2 and swipe factor 1, the delay is 3000 + 400 / 2 * 1 = 3200.
		scheduleNext((long)(interval + scroller.getDuration() / autoScrollDurationFactor * swipeScrollDurationFactor));
	}

	public void startAutoScroll(int delay)
	{
		ShareHelper.errorLog(logTag, "startAutoScroll");

		autoScrolling = true;
		// Unlike the no-argument form, this re-enables the static flag, so it can resume after a
		// swipe out.
		autoScrollEnabled = true;

		scheduleNext(delay);
	}

	public void stopAutoScroll()
	{
		autoScrolling = false;
		scrollHandler.removeMessages(0);
	}
}
