/*
 * Holds an ordered list of media items with a cursor, plus feed context values that are fixed at
 * construction and read back through getters. The constructor stores the caller's list by
 * reference, so addMedia appends to that same list. getNextMediaShouldPlay moves the cursor
 * forward or back with wrap-around and updates the cached current item. getCurrentVideoUrl turns
 * the current item into a playable address and prefers a finished local download when a database
 * facade is supplied.
 */
package com.lantazo.ring.AudioPlayer;

import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringme.FriendsDatabaseFacade;
import com.lantazo.utils.AppUtils;
import app.friends.UserHelper;

import java.util.ArrayList;
import java.util.List;

public class PlaybackQueue {
	/**
	 * The cursor into mediaList; only getNextMediaShouldPlay changes it after construction.
	 */
	private int currentIndex = 0;
	List<MediaDTO> mediaList = new ArrayList<MediaDTO>();
	private long utID = 0;
	/**
	 * A cached copy of mediaList.get(currentIndex); it stays null when the start position is not
	 * below the list size.
	 */
	private MediaDTO currentMedia;
	private String statusId = "";
	private int specialFeedFlag = 0;
	private int wallOwnerType;
	private int rootContentType = 1002;
	private int feedType;
	private int pvcType;
	
	public PlaybackQueue(List<MediaDTO> mediaList, int startPosition, long UtID, String statusId, int specialFeedFlag, int wallOwnerType, int feedType, int rootContentType, int pvcType){
		this.mediaList = mediaList;
		this.currentIndex = startPosition;
		this.utID = UtID;
		if(mediaList!=null && currentIndex<mediaList.size())
			currentMedia = mediaList.get(currentIndex);
		this.statusId = statusId;
		this.specialFeedFlag = specialFeedFlag;
		this.wallOwnerType = wallOwnerType;
		this.feedType = feedType;
		this.pvcType = pvcType;
		this.rootContentType = rootContentType;
	}
	
	public void addMedia(ArrayList<MediaDTO> mediaDTOs){
		// The count is logged before the append, so it shows the size before loading more.
		ShareHelper.errorLog("MusicRetriever", "LoadMoreData "+getTotalMediaCount()+" mediaDTOs "+mediaDTOs.size());
		// When the list is null, the new items are dropped.
		if(mediaList!=null)
			mediaList.addAll(mediaDTOs);
	}
	
	public MediaDTO getCurrentMedia(){
		return currentMedia;
	}
	
	public int getCurrentPosition(){
		return currentIndex;
	}
	
	/**
	 * Returns an empty string when there is no current item; otherwise it returns the prefixed
	 * stream URL, or the local file path when the checks below pass.
	 */
	public String getCurrentVideoUrl(FriendsDatabaseFacade friendsDatabaseFacade, String tag){
		String playUrl = "";
		if(getCurrentMedia()!=null){
			playUrl = getCurrentMedia().getStreamUrlWithPrefix();
			MediaDTO offlineMedia = null;
			if (friendsDatabaseFacade != null){
				// The offline lookup uses the signed-in user's table id and the unprefixed stream
				// URL as its key.
				offlineMedia = friendsDatabaseFacade.getSingleOfflineMediaDto(UserHelper.getInstance(App.getContext()).getUserTableId(), getCurrentMedia().getStreamUrl());
				// prefer the downloaded file when its download has finished
				if(offlineMedia != null && AppUtils.isFileExists(offlineMedia.getDowloadedLocalFilePath()) && offlineMedia.getDownloadState() == 2)
					playUrl = offlineMedia.getDowloadedLocalFilePath();
				
			}
		} 
		ShareHelper.errorLog("MusicRetriever", playUrl);
		return playUrl;
	}
	
	public int getFeedType(){
		return feedType;
	}
	
	/**
	 * A direction of 1 moves forward and 0 moves back; any other value leaves the cursor in place
	 * and returns the current item.
	 */
	public MediaDTO getNextMediaShouldPlay(int direction){
		if(getTotalMediaCount()==0)
			return currentMedia;
		if(direction==1){
			currentIndex++;
			// Wrap forward: with 3 items and the cursor at 2, the index becomes 3, which is at
			// least 3, so it resets to 0.
			if(mediaList.size()<=currentIndex){
				currentIndex = 0;
			}
			currentMedia = mediaList.get(currentIndex);
		} else if(direction==0){
			currentIndex--;
			if(currentIndex<0){
				// Wrap backward: moving back from 0 lands on the last index, for example 2 when
				// there are 3 items.
				currentIndex = mediaList.size()-1;
			}
			currentMedia = mediaList.get(currentIndex);
		}
		
		return currentMedia;
	}
	
	public int getPvcType(){
		return pvcType;
	}
	
	public int getRootContentType(){
		return rootContentType;
	}

	public int getSpecialFeedFlag(){
		return specialFeedFlag;
	}
	
	public String getStatusId(){
		return statusId;
	}
	
	public int getTotalMediaCount(){
		if(mediaList!=null)
			return mediaList.size();
		return 0;
	}
	
	public long getUtID(){
		return utID;
	}
	
	public int getWallOwnerType(){
		return wallOwnerType;
	}
}
