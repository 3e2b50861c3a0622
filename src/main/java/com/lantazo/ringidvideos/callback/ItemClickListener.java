/*
 * Receives the clicked VideoItem together with its list position.
 */
package com.lantazo.ringidvideos.callback;

import com.lantazo.ringidvideos.model.VideoItem;

public interface ItemClickListener {

	void onItemClick(VideoItem chItem, int pos);

}
