/*
 * Callbacks to mark media for an album change and to register a pending download under a request
 * id.
 */
package com.lantazo.newsfeed.media;

import com.lantazo.newsfeed.helper.MediaDTO;

import java.io.Serializable;

public interface MediaAlbumListener extends Serializable {

	void requestServerForAlbumList(MediaDTO mediaDTO);
	
	void requestedDownloadMedia(String utid, MediaDTO dto);
	
}
