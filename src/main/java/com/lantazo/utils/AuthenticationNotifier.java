/*
 * Posts and removes one notification under id 10001 that opens HomeActivity in a fresh task when
 * tapped. Both methods work through App.getContext(). createAuthenticationNotification fills in
 * empty text from string resources, builds the notification on the feed channel id and posts it.
 * removeAuthenticationNotification cancels the same id, so the two must keep that number in step.
 */
package com.lantazo.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import app.chat.notify.ChatNotificationHelper;

import com.lantazo.mediaplayer.FloatWindowPermissionHelper;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.HomeActivity;

public class AuthenticationNotifier {

	public static void createAuthenticationNotification(String title, String content)
	{
		// This channel id is used both for the builder and for the updateForOreo call before
		// posting.
		String ShowLiveMsgkey 							= App.getContext().getString(R.string.notification_feed_id);
		NotificationCompat.Builder mBuilder  			= null;

		// A null or empty title falls back to the app name.
		if (TextUtils.isEmpty(title))
		{
			title = App.getContext().getResources().getString(R.string.app_name);
		}

		if (TextUtils.isEmpty(content))
		{
			// An empty content falls back to a formatted message with the app name inserted.
			content = App.getContext().getResources().getString(R.string.authentication_need_attention, App.getContext().getResources().getString(R.string.app_name));
		}
		Intent resultIntent = new Intent(App.getContext().getApplicationContext(), HomeActivity.class);
		// setFlags replaces all flags first, then addFlags adds NEW_TASK, which is needed when
		// starting from a non-activity context, and CLEAR_TASK, which clears the existing task.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		// FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 10001, so the
		// new intent replaces it.
		PendingIntent pendingintent = PendingIntent.getActivity(App.getContext(),
				10001, resultIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(App.getContext());

		// The accent color is wrapped in try, so a failure to resolve it does not stop the
		// notification.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mBuilder = (NotificationCompat.Builder) new NotificationCompat.Builder(App.getContext(), ShowLiveMsgkey)
					.setSmallIcon(R.drawable.ic_notification_icon);

			try {
				mBuilder.setColor(ContextCompat.getColor(App.getContext(),R.color.ringIDColor));
			} catch (Exception ex) {
			}
			

		} else {
			mBuilder = new NotificationCompat.Builder(App.getContext(), ShowLiveMsgkey)
					.setSmallIcon(2131232641);

		}

		mBuilder.setContentIntent(pendingintent);
		mBuilder.setAutoCancel(true);
		// The ongoing state follows the shared static flag FloatWindowPermissionHelper.ongoing.
		mBuilder.setOngoing(FloatWindowPermissionHelper.ongoing);

		mBuilder.setDefaults(Notification.DEFAULT_ALL)
				.setPriority(Notification.PRIORITY_MAX).setContentTitle(title)
				.setContentText(content.replaceAll("\n", " "));

		NotificationManager manager = null;
		ChatNotificationHelper.updateForOreo(manager, ShowLiveMsgkey, App.getContext().getResources().getString(R.string.notification_feed));
		// Id 10001 must match the cancel in removeAuthenticationNotification.
		notificationManager.notify(10001, mBuilder.build());

	}


	public static void removeAuthenticationNotification(){

		NotificationManager mNotificationManager = (NotificationManager) App.getContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Cancels the id posted by createAuthenticationNotification.
		mNotificationManager.cancel(10001);

	}
}
