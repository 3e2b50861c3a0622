/*
 * Copies call events for the signed-in user into the shared CallEventInfo. Event type 1 stores the
 * caller id, name and time, and type 2 clears the stored info.
 */
package com.lantazo.voicecall.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lantazo.ring.App;
import com.lantazo.voicecall.utils.CallEventInfo;

import app.friends.UserHelper;

public class CallEventReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Long ownerUtId = UserHelper.getInstance(App.getContext()).getOwnerUserTableId();
		Long currentUt= intent.hasExtra("self_utid") ? intent.getExtras().getLong("self_utid") : null;
		
		// A broadcast tagged with another user's table id is ignored, and an untagged broadcast is
		// accepted.
		if(currentUt != null && !ownerUtId.equals(currentUt)){
			return;
		}
		// Set before event_type is checked, so a broadcast without that extra still sets the flag.
		CallEventInfo.getInstance().setSenderUsingSameRingID(true);
		if(intent.hasExtra("event_type")){
			int callStatus = intent.getExtras().getInt("event_type");
			if( callStatus == 1 ){
				Long callerUtId= intent.hasExtra("utid") ? intent.getExtras().getLong("utid") : null;
				String callerName = intent.hasExtra("name") ? intent.getExtras().getString("name"): null;
				// Any extra that is absent is stored as null.
				Long time = intent.hasExtra("time") ? intent.getExtras().getLong("time"): null;

				CallEventInfo.getInstance().setCallEventTimeInMillis(time);
				CallEventInfo.getInstance().setFriendName(callerName);
				CallEventInfo.getInstance().setCallerUtId(callerUtId);
			}
			else if(callStatus == 2){
				CallEventInfo.getInstance().destroy();
			}
		}	

	}

}
