/*
 * Runs two seconds after a page of cashouts is added. It asks for the next page only when the
 * server's total exceeds the shown rows and the last visible row is the adapter's last item.
 */
package com.lantazo.communitywork;

class LoadMoreChecker implements Runnable {
    final SummaryUpdater updater;

    LoadMoreChecker(SummaryUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void run() {
        int firstVisibleItem = updater.activity.cashoutLayoutManager.findLastVisibleItemPosition();
        if (updater.total > (firstVisibleItem + 1)) {
            if ((firstVisibleItem + 1) == updater.activity.cashoutAdapter.getItemCount()) {
                updater.activity.canLoadMore = true;
                updater.activity.loadCashouts(2);
            }
        }
    }
}
