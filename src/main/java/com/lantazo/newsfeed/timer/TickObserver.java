/*
 * Callback for TickScheduler: an observer supplies its interval in milliseconds and is called
 * whenever it is due.
 */
package com.lantazo.newsfeed.timer;

public interface TickObserver {
	long getInterval(); // in millis

	void onTick();
}
