/*
 * Provides view utilities for the channel viewer: a fade-in, a tap hit-test and the teardown of a
 * viewing session. shutDownChannel stops playback, resets audio and the mute and camera flags, and
 * unregisters the viewer. It then records how long the channel was watched and destroys the
 * streaming helper. Last, it stops the notification service through the intent stored in
 * ChannelHelper.serviceIntent.
 */
package com.lantazo.channel.utils;

import android.view.MotionEvent;
import android.view.View;

import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.live.utils.VoiceSdkHelper;
import com.lantazo.messenger.chatlog.NetworkUsageCounter;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.voicecall.audio.CallAudioManager;
import live.audio.LiveMediaManager;

public class ChannelViewHelper {
    private static final String logTag = "ChannelViewHelper";

    /**
     * Drops the view to near transparency at once, then animates it back to full opacity over 400
     * ms.
     */
    public static void animateView(View view) {
        view.setAlpha(0.1f);
        view.animate().
                setDuration(400).
                alpha(1.0f).
                alphaBy(1.0f);
    }

    /**
     * Returns true for the first view whose bounds, edges included, contain the rounded touch
     * point; null or empty varargs and any exception give false. The view bounds are relative to
     * each view's parent, so the event must be in that same coordinate space.
     */
    public static boolean isClickInsideView(MotionEvent event, View... views) {
        if (views == null)
            return false;
        try {
            for (View view : views) {
                // Rounding means x = 10.5 is tested as 11.
                int iX = Math.round(event.getX());
                int iY = Math.round(event.getY());
                int left = view.getLeft();
                int right = view.getRight();
                int top = view.getTop();
                int bottom = view.getBottom();
                if (iX >= left && iX <= right && iY >= top && iY <= bottom) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static void shutDownChannel(ChannelDTO displayChannelDTO) {
        try {
            ShareHelper.debugLog(logTag, "shutting down channel  ");
            LiveMediaManager.getInstance().stopPlayer(1);
            CallAudioManager.getInstance().setAudioMode(0, App.getContext());
            LiveUtils.isMuted = false;
            LiveUtils.isCameraOn = false;
            // A null DTO skips the viewer unregistration and the duration record, but the rest of
            // the teardown still runs.
            if (displayChannelDTO != null) {
                VoiceSdkHelper.viewerUnregister(displayChannelDTO.getPublisherId(), 1);
                NetworkUsageCounter.setChannelViewDuration(System.currentTimeMillis() - displayChannelDTO.getChannelViewStartTime());
            }
            LiveStreamingHelper.getInstance().destroy(30);

            // Has its own catch, so a failure to stop the service is logged after the streaming
            // helper has already been destroyed.
            try {
                if (App.isServiceRunning(ChannelNotification.class)) {
                    if (ChannelHelper.serviceIntent != null) {
                        App.getContext().stopService(ChannelHelper.serviceIntent);
                    }
                }
            } catch (Exception e) {
                ShareHelper.printStackTrace(logTag, e);
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }
}
