/*
 * Refreshes the viewer fragment's header, footer and live stream data; StreamDetailsRunnable posts
 * it to the UI thread after handling a details reply.
 */
package app.live.viewer;

class UpdateHeaderRunnable implements Runnable {

    final StreamDetailsRunnable streamDetailsRunnable;

    UpdateHeaderRunnable(StreamDetailsRunnable streamDetailsRunnable) {
        this.streamDetailsRunnable = streamDetailsRunnable;
    }

    @Override
    public void run() {
        streamDetailsRunnable.viewerFragment.updateHeaderAndFooterView(false);
        streamDetailsRunnable.viewerFragment.updateLiveStreamData();
    }
}
