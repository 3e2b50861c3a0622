/*
 * Moves a pager back and forth on a timer. Each tick from TickScheduler calls onTick, which, only
 * while running is set, reads the pager's current position and scrolls one step in the current
 * direction, turning round at either end. Touch code steers the direction with setDirection and
 * pauses or resumes with startAutoSliding. dispose clears the flag and removes this observer from
 * the scheduler.
 */
package com.lantazo.newsfeed.celebrity.view;

import app.live.modes.SwipeDirection;
import com.lantazo.newsfeed.timer.TickObserver;
import com.lantazo.newsfeed.timer.TickScheduler;
import com.lantazo.ring.ShareHelper;

public class AutoSlider implements TickObserver {
	ScrollablePager pagerHost;

	private int intervalMs = 10000;

	private SwipeDirection direction = SwipeDirection.RIGHT;

	private boolean running = false;

	public AutoSlider(ScrollablePager pager) {
		pagerHost = pager;
	}

	/**
	 * The step goes back and forth. With 5 items at position 4 the direction turns LEFT and 3 is
	 * returned; at 0 it turns RIGHT and 1 is returned. With no items the position is -1, which
	 * equals the count minus one, so the result is -2.
	 */
	private int nextPosition() {
		int currentPos = pagerHost.getFirstCompletelyVisibleItemPosition();
		if (currentPos == pagerHost.getTotalItemCount() - 1) {
			direction = SwipeDirection.LEFT;
		} else if (currentPos == 0) {
			direction = SwipeDirection.RIGHT;
		}
		return direction == SwipeDirection.RIGHT ? currentPos + 1 : currentPos - 1;
	}

	private void slide() {
		pagerHost.scrollToPosition(nextPosition());
	}

	/**
	 * Switching off only clears the flag, so onTick ignores later ticks. Switching on also asks
	 * TickScheduler to start when it does not report this slider as started.
	 */
	private void setRunning(boolean running) {
		if (this.running != running) {
			this.running = running;
			if (running && !TickScheduler.isStarted(this)) {
				TickScheduler.start(this);
			}
		}
	}

	public void dispose() {
		running = false;
		TickScheduler.removeObserver(this);
	}

	@Override
	public long getInterval() {
		return intervalMs;
	}

	public boolean isTimerStarted() {
		return TickScheduler.isStarted(this);
	}

	@Override
	public void onTick() {
		ShareHelper.errorLog("", "onTick Slide ");
		if (running) {
			slide();
		}
	}

	public void setDirection(SwipeDirection direction) {
		if (this.direction != direction) {
			this.direction = direction;
		}
		// After a swipe the edge in the new direction is checked: the last visible position for
		// RIGHT, the first for LEFT. The pager scrolls to it only when the pager says its view is
		// not visible.
		int i = direction == SwipeDirection.RIGHT ? pagerHost.getAdapterLastPosition() : pagerHost.getAdapterFirstItemPosition();
		if (!pagerHost.isViewVisibleAtPosition(i)) {
			pagerHost.scrollToPosition(i);
		}
	}

	public void startAutoSliding(boolean start) {
		setRunning(start);
	}
}
