/*
 * Holds the optional fields of a packet body as a flat set of values, each paired with a has-flag.
 * Every setter stores its value and raises the matching flag. A reader can check the isHas method
 * before the plain getter to tell a field that was never set from one set to 0, false or null.
 * Nothing in this class lowers a flag once it is raised. The type nests through contactList, where
 * each entry carries one contact's fields, and toString prints values and flags together for
 * logging.
 */
package app.messages;

import java.util.Arrays;
import java.util.List;

/**
 * A new instance has every has-flag false and every value at its Java default: 0, 0L, false or
 * null.
 */
public class CommonPacketAttributes {

	/**
	 * Returns 0 both when call access was never set and when it was set to 0; isHasCallAccess
	 * tells the two apart.
	 */
	public int getCallAccess() {
		return callAccess;
	}

	public int getChatAccess() {
		return chatAccess;
	}

	public long getContactAddedTime() {
		return contactAddedTime;
	}

	/**
	 * Returns the same list that was passed to setContactList, not a copy, so a caller that
	 * changes it changes this object's contacts; null until set.
	 */
	public List<CommonPacketAttributes> getContactList() {
		return contactList;
	}

	public int getContactType() {
		return contactType;
	}

	public long getContactUpdateTime() {
		return contactUpdateTime;
	}

	public int getDeleted() {
		return deleted;
	}

	public int getDeviceTokenStatus() {
		return deviceTokenStatus;
	}

	public int getFeatureType() {
		return featureType;
	}

	public int getFeedAccess() {
		return feedAccess;
	}

	public int getFriendshipStatus() {
		return friendshipStatus;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public int getMutualFriendCount() {
		return mutualFriendCount;
	}

	public int getPacketNumber() {
		return packetNumber;
	}

	public String getProfileImage() {
		return profileImage;
	}

	public String getProfileImageId() {
		return profileImageId;
	}

	public String getSessionID() {
		return sessionID;
	}

	public int getTotalPackets() {
		return totalPackets;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public long getUserID() {
		return userID;
	}

	/**
	 * Returns the array stored by setUserIDs itself, not a copy.
	 */
	public byte[] getUserIDs() {
		return userIDs;
	}

	public String getUserIdentity() {
		return userIdentity;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isHasCallAccess() {
		return hasCallAccess;
	}

	public boolean isHasChatAccess() {
		return hasChatAccess;
	}

	public boolean isHasContactAddedTime() {
		return hasContactAddedTime;
	}

	public boolean isHasContactList() {
		return hasContactList;
	}

	public boolean isHasContactType() {
		return hasContactType;
	}

	public boolean isHasContactUpdateTime() {
		return hasContactUpdateTime;
	}

	public boolean isHasDeleted() {
		return hasDeleted;
	}

	public boolean isHasDeviceTokenStatus() {
		return hasDeviceTokenStatus;
	}

	public boolean isHasFeatureType() {
		return hasFeatureType;
	}

	public boolean isHasFeedAccess() {
		return hasFeedAccess;
	}

	public boolean isHasFriendshipStatus() {
		return hasFriendshipStatus;
	}

	public boolean isHasMobileNumber() {
		return hasMobileNumber;
	}

	public boolean isHasMutualFriendCount() {
		return hasMutualFriendCount;
	}

	public boolean isHasProfileImage() {
		return hasProfileImage;
	}

	public boolean isHasProfileImageId() {
		return hasProfileImageId;
	}

	/**
	 * Needed because isSuccess returns false both for a reported failure and for a body that never
	 * set the value.
	 */
	public boolean isHasSuccess() {
		return hasSuccess;
	}

	public boolean isHasUpdateTime() {
		return hasUpdateTime;
	}

	public boolean isHasUserID() {
		return hasUserID;
	}

	public boolean isHasUserIdentity() {
		return hasUserIdentity;
	}

	public boolean isHasUserName() {
		return hasUserName;
	}

	public boolean isSuccess() {
		return success;
	}

	/**
	 * Every setter follows the same two steps: store the value, then raise its has-flag. Passing 0
	 * or null still counts as set.
	 */
	public void setBlockValue(int blockValue) {
		this.blockValue = blockValue;
		hasBlockValue = true;
	}

	public void setCallAccess(int callAccess) {
		this.callAccess = callAccess;
		hasCallAccess = true;
	}

	public void setChatAccess(int chatAccess) {
		this.chatAccess = chatAccess;
		hasChatAccess = true;
	}

	public void setContactAddedTime(long contactAddedTime) {
		this.contactAddedTime = contactAddedTime;
		hasContactAddedTime = true;
	}

	/**
	 * Stores the reference as given; a null list still raises hasContactList, so check the list
	 * itself before iterating.
	 */
	public void setContactList(List<CommonPacketAttributes> contactList) {
		this.contactList = contactList;
		hasContactList = true;
	}

	public void setContactType(int contactType) {
		this.contactType = contactType;
		hasContactType = true;
	}

	public void setContactUpdateTime(long contactUpdateTime) {
		this.contactUpdateTime = contactUpdateTime;
		hasContactUpdateTime = true;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
		hasDeleted = true;
	}

	public void setDeviceTokenStatus(int deviceTokenStatus) {
		this.deviceTokenStatus = deviceTokenStatus;
		hasDeviceTokenStatus = true;
	}

	public void setFeatureType(int featureType) {
		this.featureType = featureType;
		hasFeatureType = true;
	}

	public void setFeedAccess(int feedAccess) {
		this.feedAccess = feedAccess;
		hasFeedAccess = true;
	}

	public void setFriendshipStatus(int friendshipStatus) {
		this.friendshipStatus = friendshipStatus;
		hasFriendshipStatus = true;
	}

	public void setIsChangeRequester(int isChangeRequester) {
		this.isChangeRequester = isChangeRequester;
		hasIsChangeRequester = true;
	}

	public void setMessage(String message) {
		this.message = message;
		hasMessage = true;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
		hasMobileNumber = true;
	}

	public void setMutualFriendCount(int mutualFriendCount) {
		this.mutualFriendCount = mutualFriendCount;
		hasMutualFriendCount = true;
	}

	public void setNewContactType(int newContactType) {
		this.newContactType = newContactType;
		hasNewContactType = true;
	}

	/**
	 * Any int is accepted, and nothing here ties packetNumber to totalPackets.
	 */
	public void setPacketNumber(int packetNumber) {
		this.packetNumber = packetNumber;
		hasPacketNumber = true;
	}

	public void setProfileImage(String profileImage) {
		this.profileImage = profileImage;
		hasProfileImage = true;
	}

	public void setProfileImageId(String profileImageId) {
		this.profileImageId = profileImageId;
		hasProfileImageId = true;
	}

	public void setReasonCode(int reasonCode) {
		this.reasonCode = reasonCode;
		hasReasonCode = true;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
		hasSessionID = true;
	}

	/**
	 * Raises hasSuccess even for false, which is how a failed result is told apart from a missing
	 * one.
	 */
	public void setSuccess(boolean success) {
		this.success = success;
		hasSuccess = true;
	}

	public void setTotalPackets(int totalPackets) {
		this.totalPackets = totalPackets;
		hasTotalPackets = true;
	}

	public void setTotalRecords(int totalRecords) {
		this.totalRecords = totalRecords;
		hasTotalRecords = true;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
		hasUpdateTime = true;
	}

	/**
	 * A userID of 0 with hasUserID true means a caller set 0, not that the field is empty.
	 */
	public void setUserID(long userID) {
		this.userID = userID;
		hasUserID = true;
	}

	/**
	 * Keeps the caller's array, so later writes to it by the caller show through getUserIDs and
	 * toString.
	 */
	public void setUserIDs(byte[] userIDs) {
		this.userIDs = userIDs;
		hasUserIDs = true;
	}

	public void setUserIdentity(String userIdentity) {
		this.userIdentity = userIdentity;
		hasUserIdentity = true;
	}

	public void setUserName(String userName) {
		this.userName = userName;
		hasUserName = true;
	}

	@Override
	public String toString() {
		// Prints userIDs element by element through Arrays.toString and contactList through the
		// list's own toString, which calls this method on each nested entry, so a long contact
		// list gives a long string. Text fields are quoted except profileImageId, and the contact
		// added-time flag is printed under the label hasAddedTime.
		return "CommonPacketAttributes{success=" + success + ", totalPackets=" + totalPackets + ", totalRecords=" + totalRecords + ", packetNumber=" + packetNumber + ", userIDs=" + Arrays.toString(userIDs) + ", message='" + message + "', reasonCode=" + reasonCode + ", userID=" + userID + ", userIdentity='" + userIdentity + "', userName='" + userName + "', profileImage='" + profileImage
				+ "', profileImageId=" + profileImageId + ", updateTime=" + updateTime + ", contactUpdateTime=" + contactUpdateTime + ", contactAddedTime=" + contactAddedTime + ", contactType=" + contactType + ", newContactType=" + newContactType + ", deleted=" + deleted + ", blockValue=" + blockValue + ", friendshipStatus=" + friendshipStatus + ", contactList=" + contactList + ", isChangeRequester=" + isChangeRequester + ", sessionID='" + sessionID + "', mutualFriendCount=" + mutualFriendCount + ", feedAccess=" + feedAccess + ", callAccess=" + callAccess + ", chatAccess=" + chatAccess + ", hasSuccess=" + hasSuccess
				+ ", hasTotalPackets=" + hasTotalPackets + ", hasTotalRecords=" + hasTotalRecords + ", hasPacketNumber=" + hasPacketNumber + ", hasUserIDs=" + hasUserIDs + ", hasMessage=" + hasMessage + ", hasReasonCode=" + hasReasonCode + ", hasUserID=" + hasUserID + ", hasUserIdentity=" + hasUserIdentity + ", hasUserName=" + hasUserName + ", hasProfileImage=" + hasProfileImage + ", hasProfileImageId=" + hasProfileImageId + ", hasUpdateTime=" + hasUpdateTime + ", hasAddedTime=" + hasContactAddedTime + ", hasContactUpdateTime=" + hasContactUpdateTime + ", hasContactType=" + hasContactType
				+ ", hasNewContactType=" + hasNewContactType + ", hasDeleted=" + hasDeleted + ", hasBlockValue=" + hasBlockValue + ", hasFriendshipStatus=" + hasFriendshipStatus + ", hasContactList=" + hasContactList + ", hasIsChangeRequester=" + hasIsChangeRequester + ", hasSessionID=" + hasSessionID + ", hasMutualFriendCount=" + hasMutualFriendCount + ", hasFeedAccess=" + hasFeedAccess + ", hasCallAccess=" + hasCallAccess + ", hasChatAccess=" + hasChatAccess + ", featureType=" + featureType + "}";
	}

	/**
	 * One flag per optional field. success shares this declaration but holds a value, not a flag;
	 * the explicit false only repeats the Java default.
	 */
	private boolean success, hasSuccess = false, hasTotalPackets = false, hasTotalRecords = false, hasPacketNumber = false,
			hasUserIDs = false, hasMessage = false, hasReasonCode = false, hasDeviceTokenStatus = false, hasUserID = false,
			hasUserIdentity = false, hasUserName = false, hasProfileImage = false, hasProfileImageId = false,
			hasUpdateTime = false, hasContactAddedTime = false, hasContactUpdateTime = false, hasContactType = false,
			hasNewContactType = false, hasDeleted = false, hasBlockValue = false, hasFriendshipStatus = false,
			hasContactList = false, hasIsChangeRequester = false, hasSessionID = false, hasMutualFriendCount = false,
			hasFeedAccess = false, hasCallAccess = false, hasChatAccess = false, hasMobileNumber = false,
			hasFeatureType = false;

	/**
	 * Unset numeric fields read 0, so check the matching flag before trusting one.
	 */
	private int totalPackets, totalRecords, packetNumber, reasonCode, contactType, newContactType, deleted,
			blockValue, friendshipStatus, isChangeRequester, mutualFriendCount, feedAccess, callAccess, chatAccess,
			deviceTokenStatus, featureType;
	private byte[] userIDs;
	private String message;
	/**
	 * Unset long fields read 0L.
	 */
	private long userID, updateTime, contactUpdateTime, contactAddedTime;
	private String userIdentity, userName, profileImage, mobileNumber, sessionID, profileImageId;
	/**
	 * Nested entries of this same type, one per contact.
	 */
	private List<CommonPacketAttributes> contactList;
}
