/*
 * Runs one shared TimerTask on a daemon Timer that fires every second and calls onTick on each
 * observer whose due time has passed. start creates the instance lazily under a class lock, and
 * later calls only add observers. Observers and their next due times are kept in static
 * collections, with due times keyed by hashCode. Removing the last observer cancels the timer and
 * clears the instance, so the next start builds a new one.
 */
package com.lantazo.newsfeed.timer;

import com.lantazo.ring.ShareHelper;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class TickScheduler extends TimerTask {

	private static volatile TickScheduler instance;

	private static CopyOnWriteArrayList<TickObserver> observers;

	/**
	 * An observer whose hashCode is already present is not added again.
	 */
	private static Map<Integer, Long> nextTickTimes;

	public static long intervalMs = 1000;

	private static long lastRunTime;

	private static Timer timer;

	private String threadName = "RingIDTimer";

	private TickScheduler(TickObserver tickObserver) {
		super();
		observers = new CopyOnWriteArrayList<>();
		nextTickTimes = Collections.synchronizedMap(new LinkedHashMap<>());
		addObserver(tickObserver);
		schedule();
	}

	private void schedule() {
		timer = new Timer(TickScheduler.class.getName(), true);
		// The first run comes after intervalMs, then at a fixed rate of 1000 ms.
		timer.scheduleAtFixedRate(this, intervalMs, 1000L);
	}

	public static void addObserver(TickObserver observer) {
		if (observer != null) {
			if (!nextTickTimes.containsKey(observer.hashCode())) {
				observers.add(observer);
				nextTickTimes.put(observer.hashCode(), getIntervalInMilli(observer));
			}
		}
	}

	public static void dispose() {
		if (instance != null) {
			observers.clear();
			nextTickTimes.clear();
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			instance = null;
		}
	}

	public static long getIntervalInMilli(TickObserver observer) {
		// Returns an absolute due time. An interval of 0 falls back to intervalMs, and the time
		// since the last run is added: interval 5000 with the last run 300 ms ago gives now +
		// 5300.
		long interval = (observer.getInterval() == 0) ? intervalMs : observer.getInterval();
		long time = System.currentTimeMillis();
		long timeToAddWithInterval = (lastRunTime > 0) ? time - lastRunTime : 0;
		return time + interval + timeToAddWithInterval;
	}

	public static boolean isStarted(TickObserver observer) {
		return instance != null && observers.contains(observer);
	}

	public static void removeObserver(TickObserver observer) {
		if (instance != null) {
			if (observer != null) {
				if (nextTickTimes.containsKey(observer.hashCode())) {
					observers.remove(observer);
					nextTickTimes.remove(observer.hashCode());
				}
				// Only when the last observer has been removed does the whole scheduler shut down.
				if (observers.size() == 0) {
					dispose();
				}
			}
		}
	}

	public static void start(TickObserver observer) {
		if (instance == null) {
			synchronized (TickScheduler.class) {
				if (instance == null)
					instance = new TickScheduler(observer);
				else
					addObserver(observer);
			}
		} else {
			addObserver(observer);
		}
	}

	@Override
	public void run() {
		try {
			long currentTime = System.currentTimeMillis();
			lastRunTime = currentTime;
			for (int i = 0; i < observers.size(); i++) {
				TickObserver observer = observers.get(i);
				int observerHashCode = observer.hashCode();
				Long nextRun = nextTickTimes.get(observerHashCode);
				if (nextRun != null) {
					if (nextRun - currentTime <= 0) {
						observer.onTick();
						// After a tick, the next due time uses getInterval directly, without the 0
						// fallback.
						nextTickTimes.put(observerHashCode, currentTime + observer.getInterval());
					}
				}
			}
		} catch (Exception e) {
			ShareHelper.printStackTrace(threadName, e);
		}

	}
}
