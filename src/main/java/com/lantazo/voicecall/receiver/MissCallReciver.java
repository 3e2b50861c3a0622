/*
 * Cancels the call notification named by the intent's notificationId extra, then opens the home
 * activity.
 */
package com.lantazo.voicecall.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringme.HomeActivity;
import com.lantazo.voicecall.notification.CallNotificationManager;

public class MissCallReciver extends BroadcastReceiver{
	
	String logTag = "MissCallReciver";

	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			// A missing extra gives id 0. If the cancel fails, the error is logged and the home
			// activity is not opened.
			int id = intent.getIntExtra("notificationId",0);
			CallNotificationManager.getInstance().cancelExistingNotification(id, CallNotificationManager.sentinelId);
			HomeActivity.startHomeActivityFromNotification(App.getContext());
		}catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

}
