/*
 * Stand-in for a class of ExoPlayer 1, which the app carries repackaged under
 * com.lantazo.mediaplayer.exo and which no registry serves. It only records what the app hands it;
 * ExtractorSampleSource passes the media on to the served ExoPlayer 2, which does the playing.
 */
package com.lantazo.mediaplayer.exo.core;

import android.content.Context;
import android.os.Handler;

import com.lantazo.mediaplayer.exo.core.extractor.ExtractorSampleSource;

public class VideoTrackRenderer extends TrackRenderer {
    public VideoTrackRenderer(Context context, ExtractorSampleSource source, int scalingMode, long allowedJoiningTimeMs,
                              Handler eventHandler, Object eventListener, int maxDroppedFrameCountToNotify) {
        super(source);
    }
}
