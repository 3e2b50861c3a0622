/*
 * Callbacks BackgroundAdapter fires after a background is saved or the "more" tile is tapped.
 */
package com.lantazo.messenger.chatsetting;

public interface BackgroundOptionListener {

	public void setBackgroundOption();
	
	public void moreBackgorundOption(String headerName, boolean showFriendList);
}
