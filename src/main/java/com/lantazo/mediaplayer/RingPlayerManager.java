/*
 * Keeps one static manager that plays a single media item through RingExoPlayerService as a live
 * stream. start picks the action: without a manager it creates one and begins playback; with the
 * same stream URL it toggles pause and play on a running player; with a different URL it unbinds
 * the old service and starts over. startPlayback starts the service if needed and binds to it one
 * second later, and the connection callback then queues the item and plays it. When the service
 * reports a stop through the listener, release unbinds, stops the service and clears the static
 * instance.
 */
package com.lantazo.mediaplayer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.AudioPlayer.PlaybackQueue;

import java.util.ArrayList;

public class RingPlayerManager implements RingExoPlayerService.ServiceStateListener {

	private static RingPlayerManager instance = null;
	private RingExoPlayerService service;
	private MediaDTO media;
	private Activity activity;
	/**
	 * On connect, the item is marked local and wrapped in a one-element PlaybackQueue. It is then
	 * played, and the service is told the activity went to the background.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder iBinder) {
			service = ((RingExoPlayerService.LocalBinder) iBinder).getService();
			if (service != null) {
				service.setIsMediaLiveStream(true);
				service.setServiceStateListener(RingPlayerManager.this);
				media.setIsLocal(true);
				ArrayList<MediaDTO> mediaList = new ArrayList<>();
				Bundle bundle = new Bundle();
				bundle.putSerializable("", media);
				mediaList.add(media);
				service.setMusicRetriever(new PlaybackQueue(mediaList, 0, 0, null, 1, 0, 0, 0, 0), null, null);
				service.playAudio(true);
				service.activityGoingBackground(null);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
		}
	};

	private void bindService() {
		Intent intent = new Intent(activity, RingExoPlayerService.class);
		// Binding through the application context keeps the binding independent of the calling
		// activity's lifecycle.
		activity.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	private void startPlayback(Activity activity, MediaDTO media) {
		this.activity = activity;
		this.media = media;

		if (!RingExoPlayerService.serviceRunning) {
			activity.startService(new Intent(this.activity, RingExoPlayerService.class));
		}

		// The one-second delay gives a just-started service time to come up before binding. The
		// Handler uses the calling thread's Looper, so startPlayback must run on a thread that has
		// one, such as the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				bindService();
			}
		}, 1 * 1000);
	}

	private void release() {
		// With no bound service this does nothing at all, and the static instance is also kept.
		if (service != null) {
			if (activity != null) {
				activity.getApplicationContext().unbindService(serviceConnection);
				activity.stopService(new Intent(activity, RingExoPlayerService.class));
			}
			service = null;
			activity = null;
			instance = null;
			serviceConnection = null;
		}
	}

	public static RingPlayerManager getPlayer() {
		return instance;
	}

	public static void start(Activity activity, MediaDTO media) {
		if (media != null) {
			if (instance == null) {
				instance = new RingPlayerManager();
				instance.startPlayback(activity, media);
			} else if (instance.media != null && instance.media.getStreamUrl().equals(media.getStreamUrl())) {
				// Same stream: playback restarts only when the service or its player is gone;
				// otherwise the running player is toggled.
				if (instance.service == null || instance.service.getPlayer() == null) {
					instance.startPlayback(activity, media);
				} else {
					instance.service.pausePlay();
				}
			} else {
				// Unbinding only drops this connection. The service, started with startService,
				// keeps running, and the new item is queued when the next bind connects.
				if (instance.service != null) {
					instance.activity.getApplicationContext().unbindService(instance.serviceConnection);
					instance.service = null;
				}
				instance.startPlayback(activity, media);
			}
		}
	}

	/**
	 * True only while a player exists and is set to play when ready; a paused player or a missing
	 * service gives false.
	 */
	public boolean isResume() {
		if (service != null && service.getPlayer() != null) {
			return service.getPlayer().getPlayWhenReady();
		}
		return false;
	}

	@Override
	public void stop() {
		release();
	}
}
