package com.lantazo.utils;

/**
 * Key names for request and response maps, read under this name by feed, page and marketplace
 * code. It is the same key table as {@link ApiKeys}; the JK_ names and the few others below are
 * other spellings of keys declared there.
 */
public class AppConstants extends ApiKeys {

	public static String JK_ACTION = action;
	public static String JK_PACKET_ID = packageId;
	public static String JK_STSTUS_SESSION_ID = sessionId;
	public static String JK_VERSION = version;
	public static String JK_RECEIVER_ID = receiverId;
	public static String JK_ENTRY_ID = entryId;
	public static String JK_ID_LIST = idList;
	public static String JK_SCALE = scale;
	public static String JK_STATE = state;
	public static String JK_SEARCH_PARAM = schedulePeriod;
	public static String Sequence = sequence;
	public static String COMMENT_ID = commentId;
	public static String HIDEID = hideId;
	public static String LIKES = likes;
	public static String NS_ID = PAGE_ID;
	public static String PROFILE_IMAGE_URL = profileImage;
}
