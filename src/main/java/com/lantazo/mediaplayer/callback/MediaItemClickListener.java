/*
 * Callback that hands a selected media item and its list position to the host.
 */
package com.lantazo.mediaplayer.callback;

import com.lantazo.newsfeed.helper.MediaDTO;

public interface MediaItemClickListener {
	void onItemClick(MediaDTO selectedMediaDTO, int position);
}
