/*
 * Serializable holder describing the target of a chat: a chat type code, the receiver's id and a
 * display name, all set and read through plain accessors.
 */
package chat.ui;

import java.io.Serializable;

public class ChatTarget implements Serializable{

	private int chatType;
	private long receiverId;
	private String displayName; 
	
	public int getChatType() {
		return chatType;
	}
	public String getDisplayName() {
		return displayName;
	}
	public long getReceiverId() {
		return receiverId;
	}
	public void setChatType(int chatType) {
		this.chatType = chatType;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public void setReceiverId(long receiverId) {
		this.receiverId = receiverId;
	}
}
