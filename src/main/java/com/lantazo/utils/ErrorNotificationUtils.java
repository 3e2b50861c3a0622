/*
 * Posts one error-category notification on the coin channel with the caller's title, message and
 * id, optionally with the default sound.
 */
package com.lantazo.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.chat.notify.ChatNotificationHelper;

import com.lantazo.ringagent.R;

public class ErrorNotificationUtils {

	public static void showNotificationCategoryError(final String fName,
			final Context context, final String title, final String msg,
			final int notificationId, final boolean isSound)
	{
		String CHANNEL_ID 										= context.getString(R.string.notification_coin_id);
		// The content intent wraps an empty broadcast Intent, so a tap has no target and only
		// dismisses the notification through setAutoCancel; request code 0 with
		// FLAG_UPDATE_CURRENT reuses one PendingIntent across calls.
		Intent emptyIntent = new Intent();
		PendingIntent pIntent = PendingIntent.getBroadcast(context, 0,
				emptyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder;

		// Lollipop and later also get a category, private lock-screen visibility, high priority, a
		// large app-icon bitmap and a tint color; older versions get only the title, the text and
		// app_icon as the small icon.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
		{

			Bitmap bit = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);

			builder = (NotificationCompat.Builder) new NotificationCompat.Builder(context, CHANNEL_ID)
					.setCategory(NotificationCompat.CATEGORY_ERROR)
					.setContentTitle(title)
					.setContentText(msg).setAutoCancel(true)
					.setVisibility(Notification.VISIBILITY_PRIVATE)
					.setContentIntent(pIntent)
					.setPriority(Notification.PRIORITY_HIGH)
					.setSmallIcon(R.drawable.ic_notification_icon).setLargeIcon(bit);

			try
			{
				builder.setColor(ContextCompat.getColor(context,
						R.color.ringIDColor));
			}
			catch (Exception ex)
			{
			}

		}
		else
		{
			builder = new NotificationCompat.Builder(context, CHANNEL_ID).setContentTitle(title)
					.setContentText(msg).setAutoCancel(true).setContentIntent(pIntent)
					.setSmallIcon(R.drawable.app_icon);
		}

		// Without isSound no defaults are set, so the notification makes no sound of its own
		// beyond what the channel applies.
		if (isSound)
		{
			builder.setDefaults(Notification.DEFAULT_SOUND);
		}
		final NotificationManager mNotifyMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		ChatNotificationHelper.updateForOreo(mNotifyMgr, CHANNEL_ID, context.getString(R.string.notification_coin));
		// Posting with an id that is already shown replaces that notification instead of adding
		// another.
		mNotifyMgr.notify(notificationId, builder.build());
	}

}
