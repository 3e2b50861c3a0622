/*
 * Runs on the UI thread after a successful history reply: it appends the parsed transactions,
 * resets and stops each tracker that has every sequence part, and then runs ScrollLoadCheck two
 * seconds later.
 */
package com.lantazo.investment;

import android.os.Handler;

import java.util.ArrayList;

class SummaryUpdater implements Runnable {
    final InvestmentSummaryFragment2 fragment;
    final ArrayList items;
    final int transactionRef;

    SummaryUpdater(InvestmentSummaryFragment2 fragment, ArrayList items, int transactionRef) {
        this.fragment = fragment;
        this.items = items;
        this.transactionRef = transactionRef;
    }

    public void run() {
        fragment.addSummaryList(items);
        if (fragment.primarySequences.checkIfAllSequenceAvailableWithPackedId()) {
            fragment.primarySequences.resetSequencesWithPacketId();
            fragment.primaryTimer.cancel();
        }

        if (fragment.secondarySequences.checkIfAllSequenceAvailableWithPackedId()) {
            fragment.secondarySequences.resetSequencesWithPacketId();
            fragment.secondaryTimer.cancel();
        }

        // new Handler() binds to the calling thread's looper, here the UI thread.
        new Handler().postDelayed(new ScrollLoadCheck(this), 2000);
    }
}
