/*
 * Builds a call record for an incoming, missed or outgoing call and stores it through a new
 * CallLogManager for the current user. Each public method first resolves the current user id. It
 * then fills the record with the friend's display name from ChatUtils, a call type code, duration,
 * time, call id, logged-in user identity and calling mode, and calls addCallLog. The three paths
 * differ in the type code (2 incoming, 3 missed, 1 outgoing), in where the time comes from, and in
 * one extra step: missed calls also update the missed-call notification, and outgoing calls record
 * the friend call-access flag from CallState.
 */
package com.lantazo.voicecall;

import android.annotation.SuppressLint;

import com.lantazo.baseclasses.CallRecord;
import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.voicecall.calllog.CallLogManager;
import com.lantazo.voicecall.notification.CallNotificationManager;
import com.lantazo.voicesdk.CallProperty;

import app.chat.ChatManager;
import app.chat.ChatUtils;
import app.friends.UserHelper;

/**
 * Implementation of both incoming,outgoing and missed call log add.
 */

@SuppressLint("NewApi")
public class CallLogHelper {
	
	public static String callLogTag="AddCallLog";
	
	/**
	 * Returns pUserId unchanged unless it is 0, in which case the user id from CallProperty is
	 * used when an instance exists; if that lookup throws, the error is logged and 0 is returned.
	 */
	private static long getCurrentUserId(long pUserId){
		
		try{
			if(pUserId == 0 && CallProperty.getInstance()!=null){
				pUserId = CallProperty.getInstance().getCurrentUserId();
			}
		}catch (Exception e) {
			ShareHelper.printStackTrace(callLogTag,e);
		}
		return pUserId;
	}

	public static void addIncomingCallLog(String pCallId, long pFriendUtId, String pFullName,long pCallDuration, int pCallingMode,String pUtSpecialId, long pCurrentUserId) {
		
		pCurrentUserId = getCurrentUserId(pCurrentUserId);
		
		try {
			
			// Friend ids of zero or below are ignored, so no record is stored; any exception while
			// building or storing the record is logged and not rethrown.
			if(pFriendUtId>0){
				CallLogManager _VoiceCallLogManager=null;
				CallRecord _CallRecord=new CallRecord();
				
				Profile _friendProfile=ChatUtils.getFriendProfileForImage(pFriendUtId, pFullName, "");
				
				_CallRecord.setFullName(_friendProfile.getFullName());
				_CallRecord.setCallType(2);
				_CallRecord.setCallDuration(pCallDuration);
				
				// Incoming and outgoing records are timestamped with the server-synced time at the
				// moment of logging, not a time passed by the caller.
				long _date = ChatManager.getInstance().getCurrentServerSyncedTime();
				_CallRecord.setCallingTime(_date);				
				_CallRecord.setFriendUtId(pFriendUtId);
				_CallRecord.setStrCallingTime(DateUtils.convetToDate(_date));	
								
				_CallRecord.setCallId(pCallId);
				_CallRecord.setLoggedUserId(UserHelper.getInstance(App.getContext()).getUserIdentity());
				_CallRecord.setCallingMode(pCallingMode);
				_VoiceCallLogManager=new CallLogManager(App.getContext());
				_VoiceCallLogManager.addCallLog(_CallRecord, false, pCurrentUserId);	
			}
		} catch (Exception e) {
			ShareHelper.printStackTrace(callLogTag,e);
		}
		
	}
	
	public static void addMissedCallLog(String pCallId, long pFriendUtId, String pFullName,long pCallDuration,long pTime, int pCallingMode, long pCurrentUserId) {
		
		pCurrentUserId = getCurrentUserId(pCurrentUserId);
		
		try {
			
			if(pFriendUtId>0){
				CallLogManager _VoiceCallLogManager=null;
				CallRecord _CallRecord=new CallRecord();
				
				Profile _friendProfile=ChatUtils.getFriendProfileForImage(pFriendUtId, pFullName, "");
				
				_CallRecord.setFullName(_friendProfile.getFullName());
				
				_CallRecord.setCallType(3);
				_CallRecord.setCallDuration(pCallDuration);				
				// Unlike the other two paths, a missed call keeps the caller-supplied pTime, so
				// the same value is used for the stored time, its text form and the notification.
				_CallRecord.setCallingTime(pTime);				
				_CallRecord.setFriendUtId(pFriendUtId);				
				_CallRecord.setStrCallingTime(DateUtils.convetToDate(pTime));								
				_CallRecord.setCallId(pCallId);
				_CallRecord.setLoggedUserId(UserHelper.getInstance(App.getContext()).getUserIdentity());
				_CallRecord.setCallingMode(pCallingMode);
				_VoiceCallLogManager=new CallLogManager(App.getContext());
				_VoiceCallLogManager.addCallLog(_CallRecord, false, pCurrentUserId);	
				
				CallNotificationManager.getInstance().updateMissedCallNotification(App.getContext(), _friendProfile.getFullName(), pFriendUtId, pTime);
		
			}
		} catch (Exception e) {
			ShareHelper.printStackTrace(callLogTag,e);
		}
		
	}
	
	public static void addOutgoingCallLog(String pCallId, long pFriendUtId,
			String pFullName, long pCallDuration, int pCallingMode, long pCurrentUserId) {

		pCurrentUserId = getCurrentUserId(pCurrentUserId);
		try {

				if(pFriendUtId>0){
					CallLogManager _VoiceCallLogManager=null;
					CallRecord _CallRecord=new CallRecord();
					
					Profile _friendProfile=ChatUtils.getFriendProfileForImage(pFriendUtId, pFullName, "");
					
					_CallRecord.setFullName(_friendProfile.getFullName());
					
					_CallRecord.setCallType(1);
					_CallRecord.setCallDuration(pCallDuration);
					long _date = ChatManager.getInstance().getCurrentServerSyncedTime();
					_CallRecord.setCallingTime(_date);				
					_CallRecord.setFriendUtId(pFriendUtId);
					_CallRecord.setStrCallingTime(DateUtils.convetToDate(_date));	
					_CallRecord.setCallId(pCallId);
					_CallRecord.setLoggedUserId(UserHelper.getInstance(App.getContext()).getUserIdentity());
					_CallRecord.setCallingMode(pCallingMode);
					// The flag is read from the CallState singleton at logging time, so it
					// reflects whatever the current call last set there.
					boolean permissionDenied = CallState.getInstace().isFriendCallAccessPermissionDenied();
					_CallRecord.setPermissionDenied(permissionDenied);
					_VoiceCallLogManager = new CallLogManager(App.getContext());
					_VoiceCallLogManager.addCallLog(_CallRecord, false,pCurrentUserId);
				}
			
			} catch (Exception e) {
				ShareHelper.printStackTrace(callLogTag,e);
			}
		
	}

}
