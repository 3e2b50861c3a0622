/*
 * Ends viewing of the current stream. It raises a local 6016 event carrying the user's utId and
 * the stream id, which LiveStreamingFragment handles in onLocalDataReceived. It then marks the end
 * as not by the publisher and starts the live end screen with 2.
 */
package app.live.viewer;

import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.ring.ShareHelper;

import actions.PacketQueueProcessor;

import org.json.JSONObject;

class ViewerLeaveRunnable implements Runnable {

    final StreamDetailsRunnable streamDetailsRunnable;

    ViewerLeaveRunnable(StreamDetailsRunnable streamDetailsRunnable) {
        this.streamDetailsRunnable = streamDetailsRunnable;
    }

    @Override
    public void run() {
        try {
            JSONObject message = new JSONObject();
            message.put("utId", LiveStreamingHelper.getInstance().getUtId());
            message.put("streamId", LiveStreamingHelper.getInstance().getStreamId());

            // announce that this stream has stopped
            PacketQueueProcessor.getInstance().notifyDataReceiveListener(6016, message);

        } catch (Exception e) {
            ShareHelper.errorLog("LiveViewerFragment", e.getMessage());
        }
        // These calls sit after the try, so the end screen still opens when building or sending
        // the event fails.
        streamDetailsRunnable.viewerFragment.endReason.setPublisher(false);
        streamDetailsRunnable.viewerFragment.startLiveEndActivity(2);
    }
}
