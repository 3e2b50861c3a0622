/*
 * Serializable bean for one chat message that also carries list-display state: sticky-header id
 * and text, selection, transfer percent, and a view counter for timed secret messages. Location
 * messages keep a JSON object in the message body. The latitude, longitude and address getters
 * parse it again on every call and fall back to defaults when parsing fails.
 */
package chat.message;

import com.lantazo.imsdk.MemberDTO;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;

import app.chat.ChatUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageDTO implements Serializable {

	private int messageType;
	/**
	 * Starts as an empty string rather than null, so callers can read it without a null check.
	 */
	private String caption = "";
	private int messageStatus;
	private long userId;
	private long friendId;
	private long ownerId;
	private long messageDate;
	private String profilePicture;
	private String fullName;
	private String message;
	private String remoteUrl;
	private String groupPictureUrl;
	private String packetId;
	private int numberOfPacket;
	private int readStatus;
	private int adapterHeaderId;
	private int packetType;

	/**
	 * Transfer progress, which stays 0 until a setter reports otherwise.
	 */
	private float percentUploadOrDown = 0f;

	private boolean favorite;
	private String adapterHeaderText;

	/**
	 * Nested messages held by reference. The setter stores the caller's list itself.
	 */
	private ArrayList<ChatMessageDTO> messageList;
	private ArrayList<String> packetIdList;
	private ArrayList<Long> memberIdList;
	private ArrayList<MemberDTO> memberDTOList;
	/**
	 * Package-private, so classes in chat.message can read this directly as well as through
	 * isUnreadStatred.
	 */
	boolean unreadStarred;
	private int scroll;
	private int unreadCount = 0;
	private boolean secrateAudioOpen = false;

	boolean secretVisibility;
	private long tagId;
	private String tagName;

	private int callTypeCount;
	private boolean content = true;
	/**
	 * File transfer status, which starts at 1 rather than the int default of 0.
	 */
	private int fileDownStatus = 1;
	/**
	 * SecretMessageThread compares this limit with viewedTime, and that counter grows by one on
	 * each pass of the thread's one-second loop.
	 */
	private int timeout;
	private long firstLongPressed = 0;
	boolean onlineMessage = true;
	/**
	 * Tick counter for secret messages. For example, with a timeout of 5, a receiver message is
	 * removed on the pass that finds this at 5.
	 */
	private int viewedTime =0;
	private boolean selected= false;
	private boolean fromHistory = false;
	private boolean isGroupMessage = false;
	
	private boolean disAppeared= false;
	
 
	/**
	 * A header id of -1 with empty text marks a message that has no sticky header assigned yet.
	 * ChatAdapter returns this id from getHeaderId.
	 */
	public ChatMessageDTO() {
		adapterHeaderId = -1;
		adapterHeaderText = "";
	}
	
 
	public int getAdapterHeaderId() {
		return adapterHeaderId;
	}
 

	public String getAdapterHeaderText() {
		return adapterHeaderText;
	}
 

	public int getCallTypeCount() {
		return callTypeCount;
	}
 

	public String getCaption() {
		return caption;
	}

 
	public int getFile_down_status() {
		return fileDownStatus;
	}

	public long getFirstLongPressed() {
		return firstLongPressed;
	}
 

	public long getFriendId() {
		return friendId;
	}
 

	public String getFullName() {
		return fullName;
	}
 

	public String getGroupPictureUrl() {
		return groupPictureUrl;
	}

	public boolean getIsSelected(){
		return selected;
	}
 

	/**
	 * Parses the message text as JSON and reads key "la" as a double, then narrows it to float.
	 * Text that is not JSON, or has no "la", leaves the result at 0. For example, {"la":23.5}
	 * gives 23.5f.
	 */
	public float getLatitude() {
		float latitude = 0;
		JSONObject object;
		try {

			object = new JSONObject(getMessage());
			latitude = (float) object.getDouble("la");

		} catch (JSONException e) {
		}

		return latitude;
	}

	/**
	 * Reads key "loc" from the JSON message text. A parse failure or a missing key leaves the
	 * address as the empty string.
	 */
	public String getLocationMessage() {
		String locationAddress = "";
		JSONObject object;
		try {

			object = new JSONObject(getMessage());
			locationAddress = object.getString("loc");

		} catch (JSONException e) {
		}
		// Both a missing "loc" and one stored as "" end here and return the localized
		// location_message text instead of an empty label.
		return locationAddress.equals("") ? App.getContext().getString(R.string.location_message) : locationAddress;
	}

	/**
	 * Works like getLatitude but reads key "lo". Narrowing to float keeps only about seven
	 * significant digits.
	 */
	public float getLongitude() {
		float longitude = 0;
		JSONObject object;
		try {

			object = new JSONObject(getMessage());
			longitude = (float) object.getDouble("lo");

		} catch (JSONException e) {
		}

		return longitude;
	}

	public ArrayList<MemberDTO> getMemberDTOList() {
		return memberDTOList;
	}
 

	public ArrayList<Long> getMemberIDList() {
		return memberIdList;
	}
 

	public String getMessage() {
		return message;
	}
 

	public long getMessageDate() {
		return messageDate;
	}
 
	public ArrayList<ChatMessageDTO> getMessageList() {
		return messageList;
	}
 

	public int getMessageStatus() {
		return messageStatus;
	}
 

	public int getMessageType() {
		return messageType;
	}
 

	public int getNumberOfPacket() {
		return numberOfPacket;
	}
 

	public long getOwnerId() {
		return ownerId;
	}
 

	public String getPacketID() {
		return packetId;
	}
 

	public ArrayList<String> getPacketIdList() {
		return packetIdList;
	}
 

	public int getPacketType() {
		return packetType;
	}
 

	public float getPercentUploadOrDown() {
		return percentUploadOrDown;
	}
 

	public String getProfilePicture() {
		return profilePicture;
	}

 
 

	public int getReadStatus() {
		return readStatus;
	}
 

	public String getRemoteUrl() {
		return remoteUrl;
	}

	/**
	 * Passes remoteUrl to ChatUtils.getOnlyUrlFromMessageWIthoutBase and returns whatever that
	 * helper produces.
	 */
	public String getRemoteUrlFPartial() {
		return ChatUtils.getOnlyUrlFromMessageWIthoutBase(remoteUrl);
	}
 

	public int getScroll() {
		return scroll;
	}
 

	/**
	 * Returns the secretVisibility flag. The class has no separate activity-type field.
	 */
	public boolean getSecretVisibilityOrActivityType() {
		return secretVisibility;
	}


 
	public long getTagId() {
		return tagId;
	}
 

	public String getTagName() {
		return tagName;
	}


 

	public int getTimeout() {
		return timeout;
	}
 

	public int getUnreadCount() {
		return unreadCount;
	}

	public long getUserId() {
		return userId;
	}

	
 

	public int getmViewdTime() {
		return viewedTime;
	}


	public boolean isContent() {
		return content;
	}
 

	/**
	 * SecretMessageThread.updateSenderTime sets this to true once a sender's secret message
	 * reaches its timeout.
	 */
	public boolean isDisAppeared() {
		return disAppeared;
	}

	public boolean isFavorite() {
		return favorite;
	}
 

	public boolean isFrom_history() {
		return fromHistory;
	}
 

	public boolean isGroupMessage() {
		return isGroupMessage;
	}



	public boolean isOnlineMessage() {
		return onlineMessage;
	}


	public boolean isSecrateAudioOpen() {
		return secrateAudioOpen;
	}
 

	public boolean isUnreadStatred() {
		return unreadStarred;
	}


	/**
	 * ChatAdapter reports this value as the sticky header id for the row holding this message.
	 */
	public void setAdapterHeaderId(
			int adapterHeaderId) {
		this.adapterHeaderId = adapterHeaderId;
	}

	public void setAdapterHeaderText(
			String adapterHeaderText) {
		this.adapterHeaderText = adapterHeaderText;
	}

	public void setCallTypeCount(int callTypeCount) {
		this.callTypeCount = callTypeCount;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setContent(boolean content) {
		this.content = content;
	}


	public void setDisAppeared(boolean disAppeared) {
		this.disAppeared = disAppeared;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

 
	public void setFile_down_status(int status) {
		this.fileDownStatus = status;
	}

	public void setFirstLongPressed(long firstLongPressed) {
		this.firstLongPressed = firstLongPressed;
	}
	public void setFriendId(long friendId) {
		this.friendId = friendId;
	}

	public void setFrom_history(boolean from_history) {
		this.fromHistory = from_history;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public void setGroupMessage(boolean isGroupMessage) {
		this.isGroupMessage = isGroupMessage;
	}

	public void setGroupPictureUrl(String groupPictureUrl) {
		this.groupPictureUrl = groupPictureUrl;
	}

	public void setIsOnlineMessage(boolean isOnlineMessage) {
		this.onlineMessage = isOnlineMessage;
	}

	/**
	 * ChatAdapter.onCheckedChanged calls this, and the next bind turns the flag into a shaded
	 * background and a visible checkbox.
	 */
	public void setIsSelected(boolean selected){
		this.selected  = selected;
	}
	
	public void setIsUnreadStatred(boolean unreadStarred) {
		this.unreadStarred = unreadStarred;
	}
 

	public void setMemberDTOList(
			ArrayList<MemberDTO> memberDTOList) {
		this.memberDTOList = memberDTOList;
	}

	public void setMemberIDList(
			ArrayList<Long> memberIdList) {
		this.memberIdList = memberIdList;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	
	public void setMessageDate(long messageDate) {
		this.messageDate = messageDate;
	}

	public void setMessageList(ArrayList<ChatMessageDTO> messageList) {
		this.messageList = messageList;
	}
 
	public void setMessageStatus(int messageStatus) {
		this.messageStatus = messageStatus;
	}
 
	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

 
	public void setNumberOfPacket(int numberOfPacket) {
		this.numberOfPacket = numberOfPacket;
	}
	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}

	
 

   
	/**
	 * SecretMessageThread writes the incremented tick count through this setter once per pass.
	 */
	public void setmViewdTime(int timer) {
		this.viewedTime = timer;
	}
	public void setPacketID(String packetId) {
		this.packetId = packetId;
	}
 
	public void setPacketIdList(ArrayList<String> packetIdList) {
		this.packetIdList = packetIdList;
	}

	public void setPacketType(int packetType) {
		this.packetType = packetType;
	}

	public void setPercentUploadOrDown(float percentUploadOrDown) {
		this.percentUploadOrDown = percentUploadOrDown;
	}

	public void setProfilePicture(String profilePicture) {
		this.profilePicture = profilePicture;
	}
 
	public void setReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}



	public void setScroll(int scroll) {
		this.scroll = scroll;
	}


	public void setSecrateAudioOpen(boolean secrate_audio_open) {
		this.secrateAudioOpen = secrate_audio_open;
	}

 
	
	public void setSecretVisibilityOrActivityType(boolean secretVisibility) {
		this.secretVisibility = secretVisibility;
	}


 
	public void setTagId(long tagId) {
		this.tagId = tagId;
	}


	public void setTagName(String tagName) {
		this.tagName = tagName;
	} 


	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}


	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

 
	
}
