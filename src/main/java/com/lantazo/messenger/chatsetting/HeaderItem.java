/*
 * Header entry of the media history list, reported as item type 0 and holding only a tag; its
 * message and id setters do nothing.
 */
package com.lantazo.messenger.chatsetting;

public class HeaderItem extends ChatSettingItem {
	private String headerTag;

	public String getHeaderTag() {
		return headerTag;
	}

	public void setHeaderTag(String headerTag) {
		this.headerTag = headerTag;
	}

	@Override
	public int getItemType() {
		return 0;
	}

	public void setMessageDTO(MediaItem messageDTO) {

	}

	public void setHeaderId(int id) {

	}


}
