/*
 * Builds the track renderers for one ExoMediaPlayer playback of a single URI. All renderers share
 * one extractor sample source, data source and bandwidth meter, and the result goes back to the
 * player through onRenderers for video or onAudioRenderer for audio.
 */
package com.lantazo.mediaplayer;

import android.content.Context;
import android.net.Uri;

import com.lantazo.mediaplayer.exo.core.AudioTrackRenderer;
import com.lantazo.mediaplayer.exo.core.TrackRenderer;
import com.lantazo.mediaplayer.exo.core.VideoTrackRenderer;
import com.lantazo.mediaplayer.exo.core.audio.AudioCapabilities;
import com.lantazo.mediaplayer.exo.core.data.BufferAllocator;
import com.lantazo.mediaplayer.exo.core.data.DefaultBandwidthMeter;
import com.lantazo.mediaplayer.exo.core.data.UriDataSource;
import com.lantazo.mediaplayer.exo.core.extractor.ExtractorSampleSource;
import com.lantazo.mediaplayer.test.exoplayer.text.TextTrackRenderer;

public class ExoRendererBuilder implements ExoMediaPlayer.RendererBuilder {

	private final Context context;
	private final String userAgent;
	private final Uri uri;
	/** Number of 64 KiB buffer segments; depends on the last media type built. */
	private static int bufferSegmentCount = 256;

	public ExoRendererBuilder(Context context, String userAgent, Uri uri) {
		this.context = context;
		this.userAgent = userAgent;
		this.uri = uri;
	}

	@Override
	public void buildRenderers(ExoMediaPlayer player, int mediaType) {
		BufferAllocator allocator = new BufferAllocator(65536);
		DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(player.getMainHandler(), null);
		UriDataSource dataSource = new UriDataSource(context, bandwidthMeter, userAgent);
		ExtractorSampleSource sampleSource = null;

		// Media type 1 is audio only and gets a smaller buffer, 2 is video.
		if (mediaType == 1) {
			bufferSegmentCount = 64;
		}
		// Any other media type keeps the count left by the previous build, because the field is
		// static and shared by every builder.
		if (mediaType == 2) {
			bufferSegmentCount = 256;
		}
		// Total buffer size is segment count times segment size: 64 × 65536 = 4 MiB for audio and
		// 256 × 65536 = 16 MiB for video.
		sampleSource = new ExtractorSampleSource(uri, dataSource, allocator, bufferSegmentCount * 65536);

		if (mediaType == 2) {
			VideoTrackRenderer videoRenderer = new VideoTrackRenderer(context, sampleSource, 1, 5000L, player.getMainHandler(), player,
					50);
			AudioTrackRenderer audioRenderer = new AudioTrackRenderer(sampleSource, null, true, player.getMainHandler(), player, AudioCapabilities.getCapabilities(context));
			TextTrackRenderer textRenderer = new TextTrackRenderer(sampleSource, player, player.getMainHandler().getLooper());

			// Array order is video, audio, text, with a fourth slot left null.
			player.onRenderers(new TrackRenderer[] { videoRenderer, audioRenderer, textRenderer, null }, bandwidthMeter);
		} else if (mediaType == 1) {
			// Audio-only builds create a single audio renderer; other media types build nothing
			// and call neither player callback.
			player.onAudioRenderer(new AudioTrackRenderer(sampleSource, null, true, player.getMainHandler(), player, AudioCapabilities.getCapabilities(context)));
		}
	}

	@Override
	public void cancel() {
		// Do nothing.
	}

}
