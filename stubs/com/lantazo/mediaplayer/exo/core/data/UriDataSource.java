/*
 * Stand-in for a class of ExoPlayer 1, which the app carries repackaged under
 * com.lantazo.mediaplayer.exo and which no registry serves. It only records what the app hands it;
 * ExtractorSampleSource passes the media on to the served ExoPlayer 2, which does the playing.
 */
package com.lantazo.mediaplayer.exo.core.data;

import android.content.Context;

public class UriDataSource {
    final Context context;
    final String userAgent;

    public UriDataSource(Context context, DefaultBandwidthMeter bandwidthMeter, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
    }

    public Context getContext() {
        return context;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
