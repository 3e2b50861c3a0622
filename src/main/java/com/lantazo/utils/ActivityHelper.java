/*
 * Walks the user through granting permission to draw over other apps, and starts or finishes
 * activities with matching transition animations. requireOverlayPermission reports whether that
 * grant is missing. enableOverlayPermission shows a dialog whose positive button opens the system
 * overlay settings. If that screen cannot open, it tries FloatWindowPermissionHelper screens for
 * MIUI or Meizu, and last shows an alert that finishes the activity. startAnim and stopAnim wrap
 * both steps because overridePendingTransition must be called right after the start or finish
 * call.
 */
package com.lantazo.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.lantazo.mediaplayer.FloatWindowPermissionHelper;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;

public class ActivityHelper {

	/**
	 * Returns the dialog after showing it, or null when activity is null. The dialog cannot be
	 * cancelled with the back key, and TAG only labels the error log.
	 */
	public static AlertDialog enableOverlayPermission(final String TAG, final Activity activity) {

		AlertDialog mAlertDialog = null;
		if (activity != null) {
			final Resources resources = activity.getResources();
			String title = resources.getString(R.string.overlay_title),
					message = resources.getString(R.string.overlay_enable_text);

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(title);
			builder.setMessage(message).setCancelable(false).setPositiveButton(resources.getString(R.string.action_settings),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {

							try {
								// Opens the overlay settings page for this app's package. The
								// result reaches the activity with request code 320, the same code
								// the vendor fallbacks use, so one result handler covers every
								// path.
								Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
										Uri.parse("package:" + activity.getPackageName()));
								activity.startActivityForResult(intent, 320);
							} catch (ActivityNotFoundException ex) {
								// Fall back to vendor specific float window permission screens
								try {
									// This runs only when no activity handles the standard intent.
									// A vendor screen opens only on MIUI or Meizu while the float
									// window op is not allowed; otherwise nothing opens and the
									// error is only logged.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && FloatWindowPermissionHelper.isMIUI()
											&& !FloatWindowPermissionHelper.isFloatWindowOpAllowed(App.getContext())) {

										activity.startActivityForResult(
												FloatWindowPermissionHelper.toFloatWindowPermission(App.getContext(), activity.getPackageName()),
												320);

									} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && FloatWindowPermissionHelper.isMeizu()
											&& !FloatWindowPermissionHelper.isFloatWindowOpAllowed(App.getContext())) {

										FloatWindowPermissionHelper.applyPermissionForMeizu(activity, 320);
									}

								} catch (ActivityNotFoundException e) {
									// If the vendor screen cannot open either, the user sees an
									// alert whose dismissal finishes the activity.
									showAlertDialogWithNeutralButton(activity, resources.getString(R.string.alert_msg),
											resources.getString(R.string.popup_enable_alert));
								}
								ShareHelper.errorLog(TAG, "Xiomi/Meizu Device" + ex.toString());

							}

						}
					}).setNegativeButton(resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {
					if (dialog != null)
						dialog.dismiss();
				}
			});
			mAlertDialog = builder.create();
			mAlertDialog.show();

		}

		return mAlertDialog;
	}

	/**
	 * Returns true only when the grant is missing. Below Lollipop it returns false. On MIUI or
	 * Meizu it checks the float window op. From Marshmallow on other devices it asks
	 * Settings.canDrawOverlays, and on other devices below Marshmallow it returns false.
	 */
	public static boolean requireOverlayPermission(final Activity activity) {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return false;
		}

		try {
			if (FloatWindowPermissionHelper.isMIUI() || FloatWindowPermissionHelper.isMeizu()) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !FloatWindowPermissionHelper.isFloatWindowOpAllowed(App.getContext())) {
					return true;
				} else {
					return false;
				}

			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (!Settings.canDrawOverlays(activity)) {
					return true;
				} else {
					return false;
				}
			} else {

				return false;
			}
		} catch (NoSuchMethodError error) {

			// A NoSuchMethodError from the checks above lands here, and only the vendor check is
			// repeated, so the result is false outside MIUI and Meizu.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (FloatWindowPermissionHelper.isMIUI() || FloatWindowPermissionHelper.isMeizu())
					&& !FloatWindowPermissionHelper.isFloatWindowOpAllowed(App.getContext())) {

				return true;
			} else {
				return false;
			}
		}

	}

	/**
	 * Uses the framework AlertDialog rather than the AppCompat one. Tapping OK, or dismissing the
	 * dialog any other way, finishes the activity through the dismiss listener, so call it only
	 * when leaving the screen is intended.
	 */
	public static void showAlertDialogWithNeutralButton(final Activity activity, String title, String message) {

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
		builder.setTitle(title).setMessage(message).setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (dialog != null)
					dialog.dismiss();
			}
		});
		android.app.AlertDialog mAlertDialog = builder.create();
		mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (activity != null) {
					activity.finish();
				}
			}
		});
		mAlertDialog.show();

	}

	/**
	 * A requestCode above zero starts the activity for a result; zero or a negative value starts
	 * it plainly. Only RIGHT_TO_LEFT and ZOOM_IN set an opening animation; other types keep the
	 * default.
	 */
	public static void startAnim(Activity activity, Intent intent, int requestCode, TransitionType transitionType) {
		if (requestCode > 0) {
			activity.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivity(intent);
		}
		if (transitionType == TransitionType.RIGHT_TO_LEFT) {
			activity.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
		}
		if (transitionType == TransitionType.ZOOM_IN) {
			activity.overridePendingTransition(R.anim.zoom_enter, 0);
		}
	}

	/**
	 * Finishes the activity first, then overrides the closing animation. Only LEFT_TO_RIGHT,
	 * ZOOM_OUT and TOP_TO_BOTTOM set one.
	 */
	public static void stopAnim(Activity activity, TransitionType transitionType) {
		activity.finish();
		if (transitionType == TransitionType.LEFT_TO_RIGHT) {
			activity.overridePendingTransition(R.anim.slide_in_left_activity, R.anim.slide_out_right_activity);
		}
		if (transitionType == TransitionType.ZOOM_OUT) {
			activity.overridePendingTransition(R.anim.zoom_exit, 0);
		}
		if (transitionType == TransitionType.TOP_TO_BOTTOM) {
			activity.overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
		}
	}

	/** use these value while setting start and stop anim transition */
	public enum TransitionType {
		/**
		 * startAnim reads RIGHT_TO_LEFT and ZOOM_IN, while stopAnim reads LEFT_TO_RIGHT, ZOOM_OUT
		 * and TOP_TO_BOTTOM, so pass the value that matches the side being animated.
		 */
		RIGHT_TO_LEFT, LEFT_TO_RIGHT, TOP_TO_BOTTOM, BOTTOM_TO_TOP, ZOOM_IN, ZOOM_OUT;
	}
}
