/*
 * Static helpers over the Android framework: screen width and density conversion, deleting a fixed
 * set of app databases, finding live activities by reading ActivityThread's activity records
 * through reflection, package queries, fullscreen window flags and broadcasts to media player
 * components. The methods are independent of one another. The only shared state is logTag, which
 * the two reflective lookups use when they log a caught exception.
 */
package com.lantazo.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import app.sticker.StickerUtils;

import com.lantazo.ring.ShareHelper;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * <code>AndroidAppUtils</code> holds Android specific helper methods.
 */
public class AndroidAppUtils
{

	public static String logTag = "Utility";

	/**
	 * Reads the pixel width of the activity's default display, while getDeviceDisplay instead
	 * reads the resources' DisplayMetrics.
	 */
	public static int calculateWidth(Activity activity)
	{
		WindowManager wm = activity.getWindowManager();
		Display display = wm.getDefaultDisplay();
		return display.getWidth();
	}

	/**
	 * Each deleteDatabase call returns false when that database does not exist, so a missing one
	 * is only logged and the remaining deletions still run; StickerUtils.resetValue is called
	 * after all five.
	 */
	public static void deleteJunkDb(Context context)
	{
		boolean fnf = context.deleteDatabase("fnfMain");
		ShareHelper.errorLog("Db deleted fnfMain: ", "" + fnf);
		boolean databaseImage = context.deleteDatabase("sticker_image_database");
		ShareHelper.errorLog("Db deleted sticker_image_database: ", "" + databaseImage);
		boolean callLog = context.deleteDatabase("callMain");
		ShareHelper.errorLog("Db deleted callMain: ", "" + callLog);
		boolean historyLog = context.deleteDatabase("HISTORY");
		ShareHelper.errorLog("Db deleted HISTORY: ", "" + historyLog);
		boolean transferList = context.deleteDatabase("itransferdb");
		ShareHelper.errorLog("Db deleted itransferdb: ", "" + transferList);
		StickerUtils.resetValue();
	}

	public static int dpToPx(int dp, Context context)
	{
		// Scales by the display density and rounds to the nearest pixel, e.g. 15 dp at density 1.5
		// gives 22.5, which rounds to 23.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Returns the first record whose paused flag is false, in the map's iteration order. It
	 * returns null when there are no records, when every record is paused, or when any reflective
	 * step throws, because the catch below logs the exception and falls through.
	 */
	public static Activity getActivity()
	{
		try
		{
			// Reads the activity records of the current ActivityThread via reflection
			Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
			Object activityThread = activityThreadClass.getMethod("currentActivityThread")
					.invoke(null);
			Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
			activitiesField.setAccessible(true);
			Map<Object, Object> activities = (Map<Object, Object>) activitiesField
					.get(activityThread);
			if (activities == null)
				return null;

			for (Object activityRecord : activities.values())
			{
				Class<?> activityRecordClass = activityRecord.getClass();
				Field pausedField = activityRecordClass.getDeclaredField("paused");
				pausedField.setAccessible(true);
				if (!pausedField.getBoolean(activityRecord))
				{
					Field activityField = activityRecordClass.getDeclaredField("activity");
					activityField.setAccessible(true);
					Activity activity = (Activity) activityField.get(activityRecord);
					return activity;
				}
			}
		}
		catch (Exception e)
		{
			ShareHelper.printStackTrace(logTag, e);
		}

		return null;
	}

	/**
	 * "activity" is the value of Context.ACTIVITY_SERVICE. getRunningTasks(1) asks for at most one
	 * task and get(0) reads it, and nothing here catches an exception from an empty list.
	 */
	public static String getCurrentTopActivity(Context context)
	{
		String topActivityForAPI21AndUp = ((ActivityManager.RunningTaskInfo) ((ActivityManager) context
				.getSystemService("activity")).getRunningTasks(1).get(0)).topActivity
				.getClassName().toString();
		return topActivityForAPI21AndUp;
	}

	public static DisplaySize getDeviceDisplay(Context c)
	{
		DisplayMetrics displaymetrics = c.getResources().getDisplayMetrics();
		int width = displaymetrics.widthPixels;
		int height = displaymetrics.heightPixels;
		return new DisplaySize(width, height);
	}

	/**
	 * Unlike getActivity, this ignores the paused flag and matches the exact fully qualified class
	 * name. Records whose activity field is null are skipped, and any reflection failure is logged
	 * and yields null.
	 */
	public static Activity getRunningActivity(Context context, String activityName)
	{
		try
		{
			// Reads the activity records of the current ActivityThread via reflection
			Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
			Object activityThread = activityThreadClass.getMethod("currentActivityThread")
					.invoke(null);
			Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
			activitiesField.setAccessible(true);
			Map<Object, Object> activities = (Map<Object, Object>) activitiesField
					.get(activityThread);
			if (activities == null)
				return null;

			for (Object activityRecord : activities.values())
			{
				Class<?> activityRecordClass = activityRecord.getClass();
				Field activityField = activityRecordClass.getDeclaredField("activity");
				activityField.setAccessible(true);
				Activity activity = (Activity) activityField.get(activityRecord);
				if (activity != null && activity.getClass().getName().equals(activityName))
				{
					return activity;
				}
			}
		}
		catch (Exception e)
		{
			ShareHelper.printStackTrace(logTag, e);
		}

		return null;
	}

	/**
	 * Looks up the caller's own package; 0 is returned only if that lookup throws
	 * NameNotFoundException.
	 */
	public static int getVersionCode(Context context)
	{
		try
		{
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
					0);
			return pInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * The context must be an Activity, or the cast throws. FLAG_FORCE_NOT_FULLSCREEN overrides
	 * FLAG_FULLSCREEN, so it is cleared before fullscreen is set.
	 */
	public static void hideSystemUI(Context context)
	{
		((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		((Activity) context).getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Not-installed packages surface as NameNotFoundException, which is swallowed so the method
	 * returns false.
	 */
	public static boolean isAppInstalled(Context context, String packageName)
	{
		try
		{
			if (context.getPackageManager().getApplicationInfo(packageName, 0) != null)
				return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		return false;
	}
	
	/**
	 * Sends an implicit broadcast with only this action and no extras. It uses a different action
	 * from stopAudioPlaybackService.
	 */
	public static void pausePlayersIfAlreadyRunning(Context context){
		Intent intent = new Intent("com.lantazo.mediaplayer.EXTRA_COMMENTS_VIDEO_PLAYER");
		context.sendBroadcast(intent);
	}
	
	public static void stopAudioPlaybackService(Context context){
		Intent intent = new Intent("com.lantazo.mediaplayer.EXTRA_VIDEO_PLAYER");
		context.sendBroadcast(intent);
	}
}
