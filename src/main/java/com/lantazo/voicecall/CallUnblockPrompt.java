/*
 * Shows a two-button dialog offering to unblock a user before a call, sends the unblock request
 * when the user confirms online, and waits for the server's reply to action 243 to start the call.
 * generateUnblockPanel stores the call parameters in fields that onReceivedMessage reads later, so
 * it must run before any reply arrives. A success reply with bv 1 starts a voice call for callType
 * 1 or a video call for callType 2.
 */
package com.lantazo.voicecall;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.voicecall.utils.DialogHelper;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.chat.ChatUtils;
import app.messages.Packet;

import org.json.JSONObject;

public class CallUnblockPrompt implements PacketListener
{
	private Context context;
	private long friendId;
	private int callType;
	private String friendName;
	private long pageId;
	private int profileType = 0;
	private int friendProfileType;
	
	/**
	 * The same array is passed to both add and remove, so the registration and its removal always
	 * cover the same actions.
	 */
	private int[] actionTypes = {
			243
			};
	
	/**
	 * Registers for action 243 immediately. The listener stays registered until cancel is pressed,
	 * unblock is pressed offline, or a failure or a success with bv 1 arrives.
	 */
	public CallUnblockPrompt(Context pContext)
	{
		this.context = pContext;
		PacketQueueProcessor.getInstance().addActionReceiveListener(actionTypes, this);
	}
	
	public void generateUnblockPanel(long pFriendId, String friendName, int callType, long pageId, int profileType, int friendProfileType)
	{
		this.friendName = friendName;
		this.friendId = pFriendId;
		this.callType = callType;
		this.pageId = pageId;
		this.profileType = profileType;
		this.friendProfileType = friendProfileType;

		// The dialog text uses the name from this profile lookup; the friendName argument is only
		// passed on to CallStarter.
		Profile friendProfile= ChatUtils.getFriendProfileForImage(pFriendId, "", "");

		Resources r = context.getResources();

		String titleText;

		titleText = String.format(context.getResources().getString(R.string.unblock_chat_dialog_title), friendProfile.getFullName());

		final String cancelString = r.getString(R.string.cancel);
		final String confirmString = r.getString(R.string.unblock_text);

		String bodyText = String.format(r.getString(R.string.unblock_chat_dialog_body), friendProfile.getFullName());

		// The context must be an Activity here, or the cast throws a ClassCastException.
		DialogHelper.dialogWithTwoButton((Activity) context, cancelString, confirmString, titleText, bodyText, new DialogHelper.OkCancelListener() 
		{
			@Override
			public void cancel() 
			{
				removeActionListener();
			}

			@Override
			public void ok()
			{
				// With no connection only a toast is shown, and the listener is removed.
				if (!NetworkUtils.isConnectedToInternet(App.getContext()))
				{
					AppUtils.checkNetworkToast(App.getContext());
					removeActionListener();
				} 
				else 
				{
					// The reply is handled in onReceivedMessage, so the listener stays registered
					// here.
					ChatUtils.unblockNonFriend(pFriendId, 0);
				}
			}
		});

	}
	@Override
	public void onLocalDataReceived(int pKey, Object value) 
	{
		// Local data is only logged.
		ShareHelper.debugLog("CallUserAccess", "onLocalDataReceived");
	}

	@Override
	public void onReceivedMessage(Packet p) 
	{
		// A missing "success" or "bv" key throws a JSONException, which the catch below logs while
		// the listener stays registered.
		JSONObject _OutPutobject = p.getJsonObject();

		try{

			switch (p.getAction()) 
			{
			case 243:

				// A failed reply removes the listener; a bv other than 1 leaves it registered.
				if(_OutPutobject.getBoolean(ApiKeys.success))
				{
					int bv = _OutPutobject.getInt("bv");

					if(bv == 1)
					{
						// The longer overloads are used when either profile type is positive; for
						// example, profileType 1 with friendProfileType 0 passes userTableID 0.
						if(friendProfileType > 0 || profileType > 0)
						{
							long userTableID = 0;

							if(friendProfileType > 0)
							{
								userTableID = friendId;
							}

							// A callType other than 1 or 2 starts no call, but the listener is
							// still removed below.
							if(callType == 1)
							{
								CallStarter.startFriendCallActivity(friendId, friendName, context, pageId, profileType,userTableID,friendProfileType);
							}
							else if(callType == 2)
							{
								CallStarter.startVideoCall(friendId, friendName, context, pageId, profileType,userTableID,friendProfileType);
							}
						}
						else
						{
							if(callType == 1)
							{
								CallStarter.startFriendCallActivity(friendId, friendName, context);
							}
							else if(callType == 2)
							{
								CallStarter.startVideoCall(friendId, friendName, context);
							}
						}

						removeActionListener();
					}
				}
				else
				{
					removeActionListener();
				}
				break;
			}
		}catch(Exception e){

			ShareHelper.printStackTrace("CallUserAccess", e);

		}
	}

	/**
	 * Also called from the dialog's cancel button and from the offline branch.
	 */
	public void  removeActionListener()
	{
		PacketQueueProcessor.getInstance().removeActionReceiveListener(actionTypes, this);
	}
	
}
