/*
 * Grid entry of the media history list, type 1, wrapping one MediaItem; its header tag and id
 * setters store nothing.
 */
package com.lantazo.messenger.chatsetting;

public class MessageItem extends ChatSettingItem {

	private MediaItem messageDTO;

	public MediaItem getMessageDTO() {
		return messageDTO;
	}

	public void setMessageDTO(MediaItem messageDTO) {
		this.messageDTO = messageDTO;
	}

	@Override
	public int getItemType() {
		return 1;
	}

	public void setHeaderTag(String tag) {

	}

	public void setHeaderId(int id) {

	}

}
