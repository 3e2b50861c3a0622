/*
 * Stand-in for a class of ExoPlayer 1, which the app carries repackaged under
 * com.lantazo.mediaplayer.exo and which no registry serves. It only records what the app hands it;
 * ExtractorSampleSource passes the media on to the served ExoPlayer 2, which does the playing.
 */
package com.lantazo.mediaplayer.exo.core.extractor;

import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.lantazo.mediaplayer.exo.core.data.BufferAllocator;
import com.lantazo.mediaplayer.exo.core.data.UriDataSource;

public class ExtractorSampleSource {
    private final Uri uri;
    private final UriDataSource dataSource;

    public ExtractorSampleSource(Uri uri, UriDataSource dataSource, BufferAllocator allocator, int requestedBufferSize) {
        this.uri = uri;
        this.dataSource = dataSource;
    }

    /** The same media as an ExoPlayer 2 source, read through the data source's user agent. */
    public MediaSource createMediaSource() {
        return new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(dataSource.getContext(), dataSource.getUserAgent()))
                .createMediaSource(MediaItem.fromUri(uri));
    }
}
