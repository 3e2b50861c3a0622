/*
 * Stand-in for a class of ExoPlayer 1, which the app carries repackaged under
 * com.lantazo.mediaplayer.exo and which no registry serves. It only records what the app hands it;
 * ExtractorSampleSource passes the media on to the served ExoPlayer 2, which does the playing.
 */
package com.lantazo.mediaplayer.test.exoplayer.text;

import android.os.Looper;

import com.lantazo.mediaplayer.exo.core.TrackRenderer;
import com.lantazo.mediaplayer.exo.core.extractor.ExtractorSampleSource;

public class TextTrackRenderer extends TrackRenderer {
    public TextTrackRenderer(ExtractorSampleSource source, Object textRenderer, Looper textRendererLooper) {
        super(source);
    }
}
