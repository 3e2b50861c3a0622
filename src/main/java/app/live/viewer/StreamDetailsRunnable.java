/*
 * Applies a stream details reply to the viewer fragment and posts the follow-up UI work to the
 * host activity. A successful reply is used only when its streamId equals the current stream's. It
 * then either switches to recorded playback or leaves. For a new or undefined session, it instead
 * settles the subscription fee, contribution and co-host registration before a refresh. An
 * unsuccessful reply shows the unavailable dialog, and the header update is posted after either
 * path.
 */
package app.live.viewer;

import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.ApiKeys;

import app.live.modes.LiveStartMode;

import org.json.JSONObject;

class StreamDetailsRunnable implements Runnable {
    final LiveViewerFragment viewerFragment;
    /**
     * The follow-up runnables read viewerFragment and this response through the
     * StreamDetailsRunnable they receive.
     */
    final JSONObject response;

    StreamDetailsRunnable(LiveViewerFragment liveViewerFragment, JSONObject response) {
        this.viewerFragment = liveViewerFragment;
        this.response = response;
    }

    @Override
    public void run() {
        try {

            if (this.response.optBoolean(ApiKeys.success)) {
                // A missing streamDetails object or streamId makes the next line throw; the catch
                // logs it, and the header update is then not posted.
                JSONObject jsonData = this.response.optJSONObject("streamDetails");
                if (LiveStreamingHelper.getInstance().getStreamId().equals(jsonData.getString("streamId"))) {

                    viewerFragment.applyLiveStreamInfo(this.response, jsonData);
                    // For example, a lastSyncTime of 0 with no url in the details takes the
                    // session branch below, while a positive lastSyncTime or any url takes this
                    // one.
                    if (viewerFragment.lastSyncTime > 0 || jsonData.has("url")) {
                        // stream is no longer live: play the recording if there is one, else leave
                        if (jsonData.optBoolean("rcLive", false)) {
                            LiveStreamingHelper.getInstance().setPlayLiveVideo(true);
                            LiveStreamingHelper.getInstance().setVideoUrl(jsonData.optString("url", ""));
                            LiveStreamingHelper.getInstance().setVideoDuration(jsonData.optLong("drtn", 0L));

                            viewerFragment.startStreamViewing(LiveStreamingHelper.getInstance().getStreamId(), LiveStreamingHelper.getInstance().getRoomID());
                            viewerFragment.setupSeekBar();
                        } else {
                            viewerFragment.hostActivity.runOnUiThread(new ViewerLeaveRunnable(this));
                        }
                    } else {
                        // Other session modes skip the fee, contribution and co-host handling and
                        // go straight to the refresh.
                        if (viewerFragment.sessionMode == LiveStartMode.START_WITH_NEW_SESSION || viewerFragment.sessionMode == LiveStartMode.UNDEFINED) {
                            // Followers are never charged. Resetting subscriptionFee to 0 makes later
                            // checks see no amount.
                            if (!viewerFragment.isFollowing && viewerFragment.subscriptionFee > 0) {
                                viewerFragment.isPaused = true;
                            } else {
                                viewerFragment.isPaused = false;
                                viewerFragment.subscriptionFee = 0;
                            }

                            if (LiveStreamingHelper.getInstance().isViewerRegisterSuccess()) {
                                viewerFragment.sendViewerContribution();
                            }

                            // Clearing the flag after registering keeps a later details reply from
                            // registering the viewer again.
                            if (viewerFragment.isCoHostMode) {
                                viewerFragment.registerViewerForLiveStreaming();
                                viewerFragment.isCoHostMode = false;
                            }
                        }
                        viewerFragment.hostActivity.runOnUiThread(new SubAmountRefreshRunnable(this));
                    }
                }
            } else {
                viewerFragment.hostActivity.runOnUiThread(new ShowUnavailableRunnable(this));
            }
            viewerFragment.hostActivity.runOnUiThread(new UpdateHeaderRunnable(this));
        } catch (Exception ex) {
            ShareHelper.printStackTrace("LiveViewerFragment", ex);
        }
    }
}
