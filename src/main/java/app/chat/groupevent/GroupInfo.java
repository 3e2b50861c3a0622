/*
 * Holds one stored group record: tid, tgn, picture URL, an integer active flag and a selection
 * flag. GroupEventMessages compares getTgn and getProfileImgUrl against incoming events before
 * applying them.
 */
package app.chat.groupevent;

public class GroupInfo {
	private long tid;
	private String tgn;
	private String profileImgUrl;
	private int isActive;
	private boolean selected = false;

	/**
	 * Starts with tid -1, empty strings and isActive 0, so an unfilled record never returns null
	 * from its getters.
	 */
	public GroupInfo() {
		tid = -1;
		tgn = "";
		profileImgUrl = "";
		isActive = 0;
	}

	public int getIsActive() {
		return isActive;
	}

	public String getProfileImgUrl() {
		return profileImgUrl;
	}

	public String getTgn() {
		return tgn;
	}

	public long getTid() {
		return tid;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setIsActive(int isActive) {
		this.isActive = isActive;
	}

	public void setProfileImgUrl(String profileImgUrl) {
		this.profileImgUrl = profileImgUrl;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setTgn(String tgn) {
		this.tgn = tgn;
	}

	public void setTid(long tid) {
		this.tid = tid;
	}
}
