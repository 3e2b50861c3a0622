/*
 * Holds one chat background's id and full image URL; BackgroundAdapter loads this URL into a cell
 * and, with "thumb" stripped, saves it as the chat background.
 */
package com.lantazo.messenger.chatsetting;

public class ChatBackgroundItem {

	private String fullurl;
	private int id;

	public String getFullurl() {
		return fullurl;
	}
	public int getId() {
		return id;
	}
	public void setFullurl(String fullurl) {
		this.fullurl = fullurl;
	}
	public void setId(int id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return "id:" + id + ":url:" + fullurl ;
	}

    public void setName(String replace)
    {
    }

}
