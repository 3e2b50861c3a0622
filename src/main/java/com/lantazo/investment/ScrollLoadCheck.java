package com.lantazo.investment;

class ScrollLoadCheck implements Runnable {
    final SummaryUpdater updater;

    ScrollLoadCheck(SummaryUpdater updater) {
        this.updater = updater;
    }

    public void run() {
        int lastVisibleItemPosition = this.updater.fragment.layoutManager.findLastVisibleItemPosition();
        // Loads the next page when every item is visible but the server reported more
        if (!(this.updater.transactionRef <= lastVisibleItemPosition + 1 || lastVisibleItemPosition + 1 != this.updater.fragment.adapter.getItemCount())) {
            this.updater.fragment.canLoad = true;
            this.updater.fragment.requestHistory(2);
        }
    }
}
