/*
 * Thin wrapper over one java.util.Timer created at construction. Every scheduled task runs on that
 * Timer's single background thread.
 */
package com.lantazo.adSdk.mediation.scheduler;

import java.util.Timer;
import java.util.TimerTask;

public class  TimerTaskScheduler
{
    public TimerTaskScheduler()
    {
        timer = new Timer();
    }

    public  void schedule(final TimerTask timerTask, int delay, int period)
    {
        // Timer.schedule uses fixed-delay repetition, with delay and period in milliseconds.
        // Scheduling the same TimerTask twice throws IllegalStateException.
        timer.schedule(timerTask, delay, period);
    }

    private Timer timer;
}
