/*
 * Caps a viewer's chat at six messages per 60-second window, measured by the wall clock from the
 * first message of the window. isValidChat is called once per outgoing message and returns false,
 * with a toast, for each message past the cap. The first over-limit message in a window feeds two
 * escalation paths that both end in blockViewer: a fifth such window, or over-limit windows
 * landing in consecutive minute slots tracked by updateSpamState. reset() clears every counter.
 */
package com.lantazo.live.utils;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

import com.lantazo.baseclasses.Profile;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.ringagent.R;

public class ChatRateLimiter {

    long windowStart;
    boolean started = false;
    private int stage = 0;
    private long chatWindowStart = 0;
    private int messageCount;
    private boolean warned = false;
    private int blockCount;
    private Activity activity;
    private Profile profile;

    public ChatRateLimiter(Activity activity, Profile profile) {
        this.activity = activity;
        this.profile = profile;
    }

    /**
     * The first over-limit window starts the timer at stage 1. A second one between 60 and 120 s
     * later moves to stage 2, and a third between 120 and 180 s after the start calls blockViewer.
     * Any other timing resets to stage 0, and the next event starts over. The return value is
     * always true.
     */
    private boolean updateSpamState() {
        if (windowStart == 0) {
            windowStart = System.currentTimeMillis();
        }
        if (!started) {
            started = true;
            stage++;
        } else if (stage == 1 && (System.currentTimeMillis() - windowStart) > 60 * 1000 && (System.currentTimeMillis() - windowStart) < 120 * 1000) {
            stage++;
        } else if (stage == 2 && (System.currentTimeMillis() - windowStart) > 120 * 1000 && (System.currentTimeMillis() - windowStart) < 180 * 1000) {
            blockViewer();
        } else {
            started = false;
            windowStart = 0;
            stage = 0;
        }
        return true;
    }

    /**
     * Passes this viewer's profile id, name and image path, together with the stream's ids from
     * LiveStreamingHelper, to VoiceSdkHelper.liveViewerBlock.
     */
    private void blockViewer() {
        VoiceSdkHelper.liveViewerBlock(LiveStreamingHelper.getInstance().getUtId(), profile.getUserTableId(),
                profile.getFullName(), profile.getImagePathWithOutPrefix(), 0, 3, LiveStreamingHelper.getInstance().getUtId(), LiveStreamingHelper.getInstance().getPublisherName());
    }

    public boolean isValidChat() {
        if (chatWindowStart == 0) {
            chatWindowStart = System.currentTimeMillis();
        }
        if ((System.currentTimeMillis() - chatWindowStart) <= 60000) {
            // Example: messageCount starts at 0, so calls one to six are accepted and raise it to
            // 6; the seventh within 60 s is rejected. After the window expires, the next call is
            // accepted and counted as 1.
            if (messageCount > 5) {
                if (!warned) {
                    warned = true;
                    blockCount++;
                    updateSpamState();
                }
                // Once blockCount equals 5, every rejected message in that window calls
                // blockViewer again.
                if (blockCount == 5) {
                    blockViewer();
                    return false;
                } else {
                    Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.live_msg_limit), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return false;
                }

            }
            messageCount++;

        } else {
            warned = false;
            chatWindowStart = System.currentTimeMillis();
            messageCount = 1;
        }

        return true;
    }

    public void reset() {
        windowStart = 0;
        started = false;
        stage = 0;
        blockCount = 0;
        chatWindowStart = 0;
        messageCount = 0;
        warned = false;
    }
}
