/*
 * Applies one parsed page of transactions on the UI thread and closes finished list requests. It
 * then schedules LoadMoreChecker, so a short page can pull the next one.
 */
package com.lantazo.communitywork;

import android.os.Handler;

import java.util.ArrayList;

class SummaryUpdater implements Runnable {
    final OnlyCashActivity activity;
    final ArrayList list;
    final int total;

    SummaryUpdater(OnlyCashActivity activity, ArrayList list, int total) {
        this.activity = activity;
        this.list = list;
        this.total = total;
    }

    public void run() {
        activity.addSummaryList(list);
        if (activity.loadMorePacketSequence.checkIfAllSequenceAvailableWithPackedId()) {
            activity.loadMorePacketSequence.resetSequencesWithPacketId();
            activity.loadMoreTimer.cancel();
        }

        if (activity.refreshPacketSequence.checkIfAllSequenceAvailableWithPackedId()) {
            activity.refreshPacketSequence.resetSequencesWithPacketId();
            activity.refreshTimer.cancel();
        }

        // The two-second delay lets the list lay out the added rows before LoadMoreChecker reads
        // the last visible position.
        new Handler().postDelayed(new LoadMoreChecker(this), 2000);
    }
}
