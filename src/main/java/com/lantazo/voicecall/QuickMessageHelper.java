package com.lantazo.voicecall;

import com.lantazo.baseclasses.Profile;
import com.lantazo.messenger.activity.SingleFriendChatActivity;
import com.lantazo.messenger.common.ThrottledToast;
import com.lantazo.ring.App;

import app.chat.ChatUtils;
import chat.message.ChatMessageDTO;
import app.chat.notify.ChatNotificationManager;
import app.friends.UserHelper;

/**
 * Quick busy messages sent and received around calls.
 */

public class QuickMessageHelper 
{
	private String id, msg;
	private int type;

	public String getId() {
		return id;
	}

	public String getMsg() {
		return msg;
	}

	public int getType() {
		return type;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Returns true if chat with the friend is blocked by me.
	 */
	private static boolean isChatBlockedByMe(long friendId)
	{
		boolean status=false;

		if(ChatUtils.isChatBlockByMe(friendId, 0)){
			status=true;
		}

		return status;
	}

	/**
	 * Only busyMessage is sent; the return value is the new packet id, or null when nothing was
	 * sent.
	 */
	public static String addQuickMessageLog(String message,long friendUtId, String busyMessage) {

		String returnMessage=null;
		Profile friendProfile = UserHelper.getInstance(App.getContext()).getFriendProfile(friendUtId);
		boolean isFriendFullBlockByMe = ChatUtils.isFullBlockByMe(friendUtId, 0);
		boolean isFriendBlockdMe = ChatUtils.isBlockByFriend(friendUtId,UserHelper.getInstance(App.getContext()).getUserTableId());
		boolean isStartable=UserHelper.getInstance(App.getContext()).isFriend(friendUtId);

		// For a friend whose chat access is 0, the method returns null before any block check;
		// non-friends skip this check.
		if(isStartable && friendProfile.getChatAccess() == 0){
			ThrottledToast.show( App.getContext(), "Chat access is disable");
			return returnMessage;
		}
		// Sends only when neither side has blocked the other; for example, if the friend blocked
		// me, a "Failed to send" toast is shown and null is returned.
		if(!isFriendFullBlockByMe && !isFriendBlockdMe){
			String packetId = ChatUtils.makeSenderBusyMessage(busyMessage, friendUtId, UserHelper.getInstance(App.getContext()).getUserTableId());
			returnMessage=packetId;
		}else {
			ThrottledToast.show( App.getContext(), "Failed to send");
		}
		return returnMessage;
	}

	public static void addQuickMsgForReceiver(long pNotificationId, String pMessage, String pPacketId,long pFriendUserTableId){

		// The message date is taken from the packet id, so the notification carries the sender's
		// time.
		long pTime=ChatUtils.getMessageDateFromPacketId(pPacketId);
		ChatMessageDTO pChatMsgDto=new ChatMessageDTO();
		// Type 26 matches the type passed to setData below.
		pChatMsgDto.setPacketType(26);
		pChatMsgDto.setUserId(pNotificationId);
		pChatMsgDto.setFriendId(pFriendUserTableId);
		pChatMsgDto.setPacketID(pPacketId);
		pChatMsgDto.setMessageType(2);
		pChatMsgDto.setTimeout(0);
		pChatMsgDto.setMessage(pMessage);
		pChatMsgDto.setMessageDate(pTime); 
		// The owner is the friend, so the message is shown as coming from them.
		pChatMsgDto.setOwnerId(pFriendUserTableId);		

		// The block check uses pFriendUserTableId, stored as the friend id above.
		if(!isChatBlockedByMe(pChatMsgDto.getFriendId())){

			ChatNotificationManager mChatNotificationManager=new ChatNotificationManager();
			mChatNotificationManager.setData(pChatMsgDto, 
					ChatNotificationManager.ChatType.FRIEND, 
					SingleFriendChatActivity.class.getCanonicalName(),
					26,
					UserHelper.getInstance(App.getContext()).getUserTableId());
		}		
	}
}
