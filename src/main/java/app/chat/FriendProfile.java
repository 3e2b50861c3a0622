/*
 * Holds one chat contact's display data: numeric id, name, friend flag, ring id and a relative
 * image path. It also supplies helpers that turn those values into what a view shows: a full image
 * URL, a name cut to a length, and a palette color chosen from the id.
 */
package app.chat;

import android.text.TextUtils;

import com.lantazo.utils.ServerUrls;

import java.util.Random;

public class FriendProfile  {

	private long utid;

	boolean friend;

	private String friendName;

	private String imagePath = "";

	private String ringId = "";

	public boolean isFriend() {
		return friend;
	}

	public void setFriend(boolean friend) {
		this.friend = friend;
	}

	public String getFriendName() {
		return friendName;
	}

	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}

	@Override
	public String toString() {
		return friendName + ":" + utid;
	}

	public void setBlock(boolean b) {
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * An empty or null stored path gives "" rather than the bare server base URL; anything else is
	 * prefixed with the image server base.
	 */
	public String getImagePath() {

		if (!TextUtils.isEmpty(imagePath)) {
			return ServerUrls.getImageServerBaseUrl() + imagePath;
		} else {
			return "";
		}
	}

	/**
	 * Returns the stored relative path unchanged, with null mapped to "".
	 */
	public String getImagePathMain() {
		return (imagePath == null) ? "" : imagePath;
	}

	public long getUtid() {
		return utid;
	}

	public void setUtid(long utid) {
		this.utid = utid;
	}

	public static final int[] PROFILE_COLORS = new int[] { -686972, -666748, -5249412, -8525672,
			-8074507, -8089611, -1538827, -686938 };

	/**
	 * A positive utid picks by remainder, so utid 10 gives index 2 of the eight colors. Otherwise
	 * a numeric ringID is used the same way. If it cannot be parsed, the exception is swallowed
	 * and a random color is returned, which can differ between calls.
	 */
	public static int getProperProfileColor(long utid, String ringID) {
		if (utid > 0) {
			return PROFILE_COLORS[(int) (utid % ((long) (PROFILE_COLORS.length)))];
		}
		if (ringID != null && ringID.length() > 0) {
			try {
				long temp = Long.parseLong(ringID);
				return PROFILE_COLORS[(int) (temp % ((long) (PROFILE_COLORS.length)))];
			} catch (Exception e) {
			}
		}
		Random r = new Random();
		return PROFILE_COLORS[r.nextInt((int) (PROFILE_COLORS.length))];
	}

	/**
	 * A name of "Abcdefgh" with charLimit 5 becomes "Abcde..."; names at or under the limit are
	 * returned whole.
	 */
	public String getEllipsizeName(int charLimit) {
		try {
			String name = getFriendName();
			if (name == null) {
				return "";
			} else if (name.length() > charLimit) {
				return name.substring(0, charLimit) + "...";
			} else {
				return name;
			}
		} catch (Exception e) {
		}

		return "";
	}

	public String getRingId() {
		return ringId;
	}

	public void setRingId(String ringId) {
		this.ringId = ringId;
	}

}
