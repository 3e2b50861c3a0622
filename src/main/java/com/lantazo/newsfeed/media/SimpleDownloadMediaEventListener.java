/*
 * Links an album picker to media downloads: requestServerForAlbumList records the media, and the
 * picker's activity result brings back the chosen album. For two of the three handled request
 * codes, an album update request is sent, and a copy of the media carrying the new album name and
 * id is parked in pendingDownloads under the request id the call returned. When processOnReceive
 * later gets that id, it removes the entry, applies the server's new media id if there is one, and
 * queues the download. The remaining request code only sends the update.
 */
package com.lantazo.newsfeed.media;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lantazo.downloader.DownloadManager;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.media2.MediaSearchItemAdapter;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.videoplayer.MediaRequests;
import com.lantazo.ringme.AlbumDTO;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.UserRoleLoader;

import app.friends.UserHelper;

import java.util.concurrent.ConcurrentHashMap;

public class SimpleDownloadMediaEventListener implements MediaAlbumListener {

    /**
     * Set by requestServerForAlbumList; activity results are ignored while it is null.
     */
    private MediaDTO currentMedia;

    // media waiting for the album update reply, keyed by request id
    private ConcurrentHashMap<String, MediaDTO> pendingDownloads  = new ConcurrentHashMap<String, MediaDTO>();

    /**
     * Expects data to carry the chosen album parcelable and the role id; results with other
     * request codes do nothing.
     */
    public void processOnActivityResult(int requestCode, Intent data) {
    	// This code only asks the server to move the media to the chosen album, and no download is
    	// queued.
    	if(requestCode == 1126){
    		AlbumDTO albumDTO = data.getParcelableExtra("rtrnAlbm");
    		UserRoleDto userRoleDto = UserRoleLoader.loadRoleIdFromIntent(new UserRoleDto(), data);
    		if(currentMedia != null && albumDTO != null){
    			if (NetworkUtils.isConnectedToInternet(App.getContext())) {
		    		MediaRequests.sendUpdateMediaAlbumRequest("", currentMedia, albumDTO.getAlbId(),albumDTO.getAlbn(),userRoleDto.getRoleId());
		        }else{
		        	AppUtils.checkNetworkToast(App.getContext());
		        }
    		}
    	}else if(requestCode == 1127){
    		AlbumDTO albumDTO = data.getParcelableExtra("rtrnAlbm");
    		if(currentMedia != null && albumDTO != null){
    			// Without a connection, only a toast is shown and nothing is stored, so no
    			// download follows.
    			if (NetworkUtils.isConnectedToInternet(App.getContext())) {
		    		
    				UserRoleDto userRoleDto = UserRoleLoader.loadRoleIdFromIntent(new UserRoleDto(), data);
    				// The returned id becomes the key that processOnReceive looks up;
    				// requestedDownloadMedia stores nothing when it is null.
    				String utid = MediaRequests.sendUpdateMediaAlbumRequest("", currentMedia, albumDTO.getAlbId(),albumDTO.getAlbn(),userRoleDto.getRoleId());
		    		try{
		    			// The album fields are set on the object returned by clone(), not on
		    			// currentMedia; a clone failure is logged and no download is queued.
		    			MediaDTO mediaDTO = (MediaDTO)currentMedia.clone();
		    			if(!TextUtils.isEmpty(albumDTO.getAlbn())){
		    				mediaDTO.setAlbumName(albumDTO.getAlbn());
		    			}
		    			if(!TextUtils.isEmpty(albumDTO.getAlbId())){
		    				mediaDTO.setAlbumId(albumDTO.getAlbId());
		    			}
		    			requestedDownloadMedia(utid, mediaDTO);
		    		}catch(CloneNotSupportedException e){
		    			ShareHelper.errorLog("", e.toString());
		    		} 
		        }else{
		        	AppUtils.checkNetworkToast(App.getContext());
		        }
    		}
    	}else if(requestCode == MediaSearchItemAdapter.DEFAULT_REQUEST_CODE){
			// Follows the same flow as the code 1127 branch, with an extra debug log of the album
			// and media.
			AlbumDTO albumDTO = data.getParcelableExtra("rtrnAlbm");
			if(currentMedia != null && albumDTO != null){
				ShareHelper.debugLog("", "Album Name "+albumDTO.getAlbn()+" mdiaType "+albumDTO.getMediaType()+"currentMedia  "+currentMedia);
				if (NetworkUtils.isConnectedToInternet(App.getContext())) {
					UserRoleDto userRoleDto = UserRoleLoader.loadRoleIdFromIntent(new UserRoleDto(), data);
					String utid = MediaRequests.sendUpdateMediaAlbumRequest("", currentMedia, albumDTO.getAlbId(),albumDTO.getAlbn(),userRoleDto.getRoleId());
					try{
						MediaDTO mediaDTO = (MediaDTO)currentMedia.clone();
						if(!TextUtils.isEmpty(albumDTO.getAlbn())){
							mediaDTO.setAlbumName(albumDTO.getAlbn());
						}
						if(!TextUtils.isEmpty(albumDTO.getAlbId())){
							mediaDTO.setAlbumId(albumDTO.getAlbId());
						}
						requestedDownloadMedia(utid, mediaDTO);
					}catch(CloneNotSupportedException e){
						ShareHelper.errorLog("", e.toString());
					}
				}else{
					AppUtils.checkNetworkToast(App.getContext());
				}
			}
		}
    }
    
    /**
     * Ids not in pendingDownloads are ignored, and each entry is handled at most once because it
     * is removed before the download is queued.
     */
    public void processOnReceive(String utid, String nwMediaId, Context context){
    	if(this.pendingDownloads.containsKey(utid)){
    		MediaDTO mediaDTO = pendingDownloads.remove(utid);
    		// An empty new media id keeps the id the media already had.
    		if(!TextUtils.isEmpty(nwMediaId)){
    			mediaDTO.setMediaId(nwMediaId);
    		}
			ShareHelper.debugLog("", "mediaDTO.getUtid() processOnReceive "+mediaDTO.getUtid());
			DownloadManager.getInstance().addToDownloadQueue(mediaDTO, context);
    	}
    }
    
    @Override
    public void requestServerForAlbumList(MediaDTO mediaDTO) {
    	this.currentMedia = mediaDTO;
    }

    /**
     * The media's utid is set to the current user's table id, a separate value from the request id
     * used as the map key.
     */
    @Override
    public void requestedDownloadMedia(String utid, MediaDTO mediaDTO) {
    	if(utid != null){
			mediaDTO.setUtid(UserHelper.getInstance(App.getContext()).getUserProfile().getUserTableId());
    		this.pendingDownloads.put(utid, mediaDTO);
			ShareHelper.debugLog("", "mediaDTO.getUtid() requestedDownloadMedia "+mediaDTO.getUtid());
    	}
    }

}
