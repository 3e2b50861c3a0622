/*
 * Thin call-log front end over the shared CallLogDatabase. The JSON cache and unseen-missed-call
 * methods open a database, delegate to the store and close the database again. Adding a call log
 * goes to the chat layer as a call message, and deleting one goes out as a 1014 activity
 * notification.
 */
package com.lantazo.voicecall.calllog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.chat.ChatUtils;
import app.chat.listener.ActivityListenerRegistry;
import chat.message.ChatMessageDTO;
import com.lantazo.baseclasses.CallRecord;

import org.json.JSONObject;

public class CallLogManager {
	/**
	 * Shared store obtained from DatabaseHandler.
	 */
	private CallLogDatabase callLogDatabase;

	public CallLogManager(Context context) {
		callLogDatabase = CallLogDatabase.getCallBaseDatabaseHandler(context);
	}

	public void addJSONCacheData(String id, JSONObject data) {
		SQLiteDatabase db = callLogDatabase.openDatabse();
		callLogDatabase.addJSONCacheData(id, data, db);
		callLogDatabase.closeDataBase(db);
	}

	public JSONObject getCacheJson(String id) {
		SQLiteDatabase db = callLogDatabase.openDatabse();
		JSONObject json = callLogDatabase.getCacheJson(id);
		callLogDatabase.closeDataBase(db);

		return json;
	}

	/**
	 * Does not touch the database. It builds a chat call message through ChatUtils from the
	 * record's fields and the packet id, and isChat is not used.
	 */
	public void addCallLog(CallRecord callLogList, boolean isChat, long packetId) {
		ChatUtils.makeCallMessage(callLogList.getCallId(), callLogList.getCallType(), callLogList.getCallingMode(), callLogList.getCallDuration(), callLogList.getFriendUtId(), callLogList.isPermissionDenied(), packetId);
	}

	/**
	 * Notifies listeners with event 1014, carrying the call id as the packet id, and returns -1 in
	 * every case.
	 */
	public int deleteSingleLogFromDetails(CallRecord log) {
		ChatMessageDTO chatMessage = new ChatMessageDTO();
		chatMessage.setPacketID(log.getCallId());
		ActivityListenerRegistry.getInstence().notifyActivity(1014, chatMessage);
		return -1;
	}

	public void deleteSingleUnseenCallList(long friendId) {
		SQLiteDatabase db = callLogDatabase.openDatabse();
		callLogDatabase.deleteSingleUnseenCallList(friendId, db);
		callLogDatabase.closeDataBase(db);
	}

}
