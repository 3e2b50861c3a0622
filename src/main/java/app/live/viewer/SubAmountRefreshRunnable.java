package app.live.viewer;

import com.lantazo.live.services.model.LiveStreamingHelper;

/**
 * Runs on the UI thread after stream details are applied. The live timer starts only when
 * StreamDetailsRunnable has set isPaused (a subscription fee is due).
 */
class SubAmountRefreshRunnable implements Runnable {

    final StreamDetailsRunnable streamDetailsRunnable;

    SubAmountRefreshRunnable(StreamDetailsRunnable streamDetailsRunnable) {
        this.streamDetailsRunnable = streamDetailsRunnable;
    }

    @Override
    public void run() {
        streamDetailsRunnable.viewerFragment.updateLiveStreamData();
        streamDetailsRunnable.viewerFragment.updatePublisherInfo();
        if (streamDetailsRunnable.viewerFragment.isPaused) {
            // The amount is stored before the timer starts.
            LiveStreamingHelper.getInstance().setLiveSubAmount(streamDetailsRunnable.viewerFragment.subscriptionFee);
            streamDetailsRunnable.viewerFragment.initLiveTimer();
        }
    }
}
