/*
 * Stand-in for a class of ExoPlayer 1, which the app carries repackaged under
 * com.lantazo.mediaplayer.exo and which no registry serves. It only records what the app hands it;
 * ExtractorSampleSource passes the media on to the served ExoPlayer 2, which does the playing.
 */
package com.lantazo.mediaplayer.exo.core;

import android.os.Handler;

import com.lantazo.mediaplayer.exo.core.audio.AudioCapabilities;
import com.lantazo.mediaplayer.exo.core.extractor.ExtractorSampleSource;

public class AudioTrackRenderer extends TrackRenderer {
    public AudioTrackRenderer(ExtractorSampleSource source, Object drmSessionManager, boolean playClearSamplesWithoutKeys,
                              Handler eventHandler, Object eventListener, AudioCapabilities audioCapabilities) {
        super(source);
    }
}
