/*
 * Tracks the current user's offline media by stream URL and tells Observers about each record
 * change. The map is loaded from the database when the single instance is built. Adding media
 * either creates a PENDING database row with a fresh local path or reuses the stored row. Unless
 * the row is COMPLETE, it then queues a DownloadTask in DownloadFileList and starts the download
 * service in another package. Pause and cancel go to DownloadFileList first and change the
 * database directly only when it reports false. notifyUpdate keeps the map in step with each
 * change.
 */
package com.lantazo.downloader;

import android.content.Context;
import android.content.Intent;

import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringme.FriendsDatabaseFacade;
import com.lantazo.utils.AppUtils;

import app.friends.UserHelper;

import java.io.File;
import java.util.Observable;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager extends Observable {
	/**
	 * Single shared instance, created lazily on the first getInstance call.
	 */
	private static DownloadManager	instance;

	private String createLocalFilePath(String urlString) {
		File directory = SettingsState.getDownloadedMediaDirectory();
		File f = new File(directory, System.currentTimeMillis() + urlString.substring(urlString.lastIndexOf('/') + 1));
	    return f.getAbsolutePath();
	}

	/**
	 * Runs during construction, so the first getInstance call reads the database for the current
	 * user's table id.
	 */
	private ConcurrentHashMap<String, MediaDTO> offlineMediaMap	= new FriendsDatabaseFacade(App.getContext()).getOfflineMediaList(UserHelper.getInstance(App.getContext()).getUserTableId());

	public static DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	public void addToDownloadQueue(MediaDTO addedMediaDto, Context context) {
		ShareHelper.debugLog("DownloadManager", "addToDownloadQueue " + addedMediaDto.getStreamUrl());

		FriendsDatabaseFacade friendsDatabaseFacade = new FriendsDatabaseFacade(context);
		// A null result means this stream URL has no stored record for the user yet.
		MediaDTO mediaDTOFromDB = friendsDatabaseFacade.getSingleOfflineMediaDto(UserHelper.getInstance(context).getUserTableId(), addedMediaDto.getStreamUrl());

		if (mediaDTOFromDB == null) {
			String localFilePath = createLocalFilePath(addedMediaDto.getStreamUrl());
			ShareHelper.debugLog("DownloadManager", "localFilePath " + localFilePath);

			// A new record starts at zero bytes, so DownloadTask.run later sends "Range: bytes=0-"
			// and downloads from the start.
			addedMediaDto.setDowloadedLocalFilePath(localFilePath);
			addedMediaDto.setDownloadFileFullSize(0L);
			addedMediaDto.setDownloadedFileSize(0L);
			addedMediaDto.setDownloadState(DownloadTask.PENDING);

			friendsDatabaseFacade.addOfflineMedia(addedMediaDto, UserHelper.getInstance(context).getUserTableId());
			// Re-reads the row just inserted so later steps use the stored values; if none comes
			// back, the method returns without notifying.
			mediaDTOFromDB = friendsDatabaseFacade.getSingleOfflineMediaDto(UserHelper.getInstance(context).getUserTableId(), addedMediaDto.getStreamUrl());
			if (mediaDTOFromDB == null) {
				ShareHelper.debugLog("DownloadManager", "mediaDTOFromDB == null");
				return;
			} else {
				ShareHelper.debugLog("DownloadManager", "localFilePath1 " + mediaDTOFromDB.getDowloadedLocalFilePath());
			}
		} else {
			ShareHelper.debugLog("DownloadManager", "mediaDTOFromDB " + mediaDTOFromDB.getDownloadState() + " " + mediaDTOFromDB.getDownloadFileFullSize() + " " + mediaDTOFromDB.getDownloadedFileSize() + " " + mediaDTOFromDB.getDowloadedLocalFilePath());

			// PAUSED, ERROR and other unfinished states are reset to PENDING, while COMPLETE is
			// kept so the file is not fetched again.
			if (mediaDTOFromDB.getDownloadState() != DownloadTask.COMPLETE) {
				mediaDTOFromDB.setDownloadState(DownloadTask.PENDING);
			}
			friendsDatabaseFacade.updateOfflineMediaDownloadStatus(UserHelper.getInstance(App.getContext()).getUserTableId(), mediaDTOFromDB.getStreamUrl(), -1l, -1l, mediaDTOFromDB.getDownloadState(), null);

			// Copies the stored path and byte counts into the caller's object, so a resumed
			// download continues from the saved offset.
			addedMediaDto.setDowloadedLocalFilePath(mediaDTOFromDB.getDowloadedLocalFilePath());
			addedMediaDto.setDownloadFileFullSize(mediaDTOFromDB.getDownloadFileFullSize());
			addedMediaDto.setDownloadedFileSize(mediaDTOFromDB.getDownloadedFileSize());
			addedMediaDto.setDownloadState(mediaDTOFromDB.getDownloadState());
		}
		
		ShareHelper.debugLog("DownloadManager", "mediaDTOFromDB1 " + mediaDTOFromDB.getDownloadState() + " " + mediaDTOFromDB.getDownloadFileFullSize() + " " + mediaDTOFromDB.getDownloadedFileSize()+ " " + mediaDTOFromDB.getDowloadedLocalFilePath());

		// A COMPLETE record skips queueing but still reaches notifyUpdate below, so observers are
		// told either way.
		if (mediaDTOFromDB.getDownloadState() != DownloadTask.COMPLETE) {
			offlineMediaMap.put(mediaDTOFromDB.getStreamUrl(), mediaDTOFromDB);
			DownloadTask downloadTask = createDownloadTask(mediaDTOFromDB);
			DownloadFileList.getInstance().addToList(downloadTask);

			Intent serviceIntent = new Intent("com.lantazo.ring.Download.DownloadService.action.ADD");
			// The service gets the stream URL, the same key used in the map and the task list.
			serviceIntent.putExtra("extAddedStrmPth", mediaDTOFromDB.getStreamUrl());
			serviceIntent.setPackage("com.lantazo.ringagent");
			context.startService(serviceIntent);
		}
		notifyUpdate(mediaDTOFromDB);
	}

	public void cancelDownload(String streamPath) {
		ShareHelper.debugLog("DownloadManager", "cancelDownload " + streamPath);
		// The fallback below runs only when DownloadFileList.cancelTask returns false.
		if (!DownloadFileList.getInstance().cancelTask(streamPath)) {
			FriendsDatabaseFacade friendsDatabaseFacade = new FriendsDatabaseFacade(App.getContext());
			MediaDTO mediaDTOFromDB = friendsDatabaseFacade.getSingleOfflineMediaDto(UserHelper.getInstance(App.getContext()).getUserTableId(), streamPath);
			if (mediaDTOFromDB != null) {
				// The state is set before notifyUpdate, which removes CANCELLED entries from the
				// map.
				mediaDTOFromDB.setDownloadState(DownloadTask.CANCELLED);

				friendsDatabaseFacade.deleteOfflineMediaDto(UserHelper.getInstance(App.getContext()).getUserTableId(), mediaDTOFromDB.getStreamUrl());
				AppUtils.deleteFileFromSDCard(mediaDTOFromDB.getDowloadedLocalFilePath());
				notifyUpdate(mediaDTOFromDB);
			}
		}
	}

	public DownloadTask createDownloadTask(MediaDTO mediaDTO) {
		return new DownloadTask(mediaDTO);
	}

	/**
	 * Returns the live shared map, so callers see later changes.
	 */
	public synchronized ConcurrentHashMap<String, MediaDTO> getOfflineMediaMap() {
		return offlineMediaMap;
	}

	/**
	 * Notify Observers that this download's status has changed.
	 */
	protected void notifyUpdate(MediaDTO mediaDTO) {
		ShareHelper.debugLog("DownloadManager", "notifyUpdate");
		// CANCELLED records are removed and every other state is stored or replaced, so the map
		// keeps the latest object for each URL.
		if (mediaDTO.getDownloadState() == DownloadTask.CANCELLED) {
			offlineMediaMap.remove(mediaDTO.getStreamUrl());
		} else {
			offlineMediaMap.put(mediaDTO.getStreamUrl(), mediaDTO);
		}
		// Observable only notifies after setChanged, so this call must come first.
		setChanged();
		notifyObservers(mediaDTO);
		ShareHelper.debugLog("DownloadManager", "offlineMediaMap.size() " + offlineMediaMap.size());
	}

	public void pauseDownload(String streamPath) {
		ShareHelper.debugLog("DownloadManager", "pauseDownload " + streamPath);
		// The fallback below runs only when DownloadFileList.pauseTask returns false. It then
		// stores PAUSED in the database and notifies.
		if (!DownloadFileList.getInstance().pauseTask(streamPath)) {
			FriendsDatabaseFacade friendsDatabaseFacade = new FriendsDatabaseFacade(App.getContext());
			MediaDTO mediaDTOFromDB = friendsDatabaseFacade.getSingleOfflineMediaDto(UserHelper.getInstance(App.getContext()).getUserTableId(), streamPath);
			if (mediaDTOFromDB != null) {
				mediaDTOFromDB.setDownloadState(DownloadTask.PAUSED);
				friendsDatabaseFacade.updateOfflineMediaDownloadStatus(UserHelper.getInstance(App.getContext()).getUserTableId(), streamPath, -1l, -1l, mediaDTOFromDB.getDownloadState(), null);
				notifyUpdate(mediaDTOFromDB);
			}
		}
	}

	public void startDownloadIfAvailable(Context context) {
		// Any entry counts, including COMPLETE ones that notifyUpdate also put in the map, so
		// START is sent whenever the map is not empty.
		if (offlineMediaMap != null && offlineMediaMap.size() > 0) {
			 Intent serviceIntent = new Intent("com.lantazo.ring.Download.DownloadService.action.START");
			 serviceIntent.setPackage("com.lantazo.ringagent");
			 context.startService(serviceIntent);
		}
	}
}
