/*
 * Applies one parsed reply on the UI thread: it adds the transactions, stops each tracker and
 * timer whose sequence is complete, and then schedules ScrollCheckRunnable.
 */
package com.lantazo.investment;

import android.os.Handler;

import java.util.ArrayList;

class SummaryUpdateRunnable implements Runnable
{
    final InvestmentSummaryFragment fragment;
    final ArrayList items;
    final int total;

    SummaryUpdateRunnable(InvestmentSummaryFragment summaryFragment, ArrayList newItems, int totalCount)
    {
        fragment = summaryFragment;
        items = newItems;
        total = totalCount;
    }

    @Override
    public void run()
    {
        fragment.addSummaryList(items);
        // Both trackers are checked after every reply, whichever request it answered.
        if (fragment.loadMoreSequence.checkIfAllSequenceAvailableWithPackedId())
        {
            fragment.loadMoreSequence.resetSequencesWithPacketId();
            fragment.loadMoreTimer.cancel();
        }
        if (fragment.headerSequence.checkIfAllSequenceAvailableWithPackedId())
        {
            fragment.headerSequence.resetSequencesWithPacketId();
            fragment.headerTimer.cancel();
        }
        // The Handler uses the current thread's Looper, which is the UI thread because this runs
        // through runOnUiThread.
        Handler handler = new Handler();
        handler.postDelayed(new ScrollCheckRunnable(this), 2000);
    }
}
