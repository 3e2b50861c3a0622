/*
 * Drives an automatic back-and-forth scroll of a list through a PositionProvider, acting as an
 * observer of TickScheduler. startAutoSliding turns the running flag on or off and registers or
 * unregisters with the scheduler. On each tick, while the flag is set, onTick asks the host for
 * the current index and scrolls one step in the current direction, reversing at either end.
 * dispose clears the flag and unregisters.
 */
package com.lantazo.newsfeed.slider;

import com.lantazo.newsfeed.timer.TickObserver;
import com.lantazo.newsfeed.timer.TickScheduler;
import com.lantazo.ring.ShareHelper;

import app.live.modes.SwipeDirection;

public class AutoSlider implements TickObserver {

    /**
     * Tick period in milliseconds: 1000 * 10 is 10 000, ten seconds, and getInterval returns it.
     */
    private int intervalMillis = 1000 * 10;

    private boolean timerRunning = false;
    private SwipeDirection direction = SwipeDirection.RIGHT;

    PositionProvider host;

    public AutoSlider(PositionProvider provider) {
        this.host = provider;
    }

    /**
     * With 5 items at index 4, the last one, direction flips to LEFT and 3 is returned. At index 0
     * it flips to RIGHT and 1 is returned. Between the ends the current direction carries on.
     */
    private int nextPosition() {
       int index = host.getFirstCompletelyVisibleItemPosition();
        if (index == host.getTotalItemCount() - 1) {
            direction = SwipeDirection.LEFT;
        } else if (index == 0) {
            direction = SwipeDirection.RIGHT;
        }

        return direction == SwipeDirection.RIGHT ? index + 1 : index- 1;
    }

    private void slide() {
        host.scrollToPosition(nextPosition());
    }

    private void setTimerRunning(boolean running) {

        // Only a change of state does anything, so repeated calls with the same value are no-ops.
        // Starting is also guarded against registering twice.
        if (timerRunning != running) {
            timerRunning = running;

            if (timerRunning) {
                if (!TickScheduler.isStarted(this)) {
                    TickScheduler.start(this);
                }
            } else {
               TickScheduler.removeObserver(this);
            }
        }

    }

    public void dispose(){
        timerRunning = false;
        TickScheduler.removeObserver(this);
    }

    @Override
    public long getInterval() {
        return intervalMillis;
    }

    public boolean isTimerStarted() {
        return TickScheduler.isStarted(this);
    }

    @Override
    public void onTick() {
        ShareHelper.errorLog("", "onTick Slide ");
        // The scheduler can still deliver a tick after the flag was cleared, and this check keeps
        // that tick from scrolling.
        if (timerRunning) {
            slide();
        }
    }

    public void setDirection(SwipeDirection direction){
        if ( this.direction != direction){
            this.direction = direction;
        }
        int position;
        if (direction == SwipeDirection.RIGHT){
            position = host.getAdapterLastPosition();
        }else {
            position = host.getAdapterFirstItemPosition();
        }

        if (!host.isViewVisibleAtPosition(position)){
            host.scrollToPosition(position);
        }

    }

    public void startAutoSliding(boolean autoScroll) {
        setTimerRunning(autoScroll);
    }

}
