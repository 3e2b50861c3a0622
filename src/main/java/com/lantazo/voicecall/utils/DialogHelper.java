/*
 * Builds and shows the AlertDialogs used by the call screens. showAlert and dialogWithTwoButton
 * each keep their last dialog in a static field and dismiss a still-showing one before building
 * the next, and destroyshowAlertDialog closes the one held by showAlert. Dialogs from
 * showCameraAlert and dialogWithOneButton are not kept, so nothing here closes them later.
 * audioGainDialog links a RangeSeekbar to VoiceSdkHelper gain and echo-cancel calls and saves the
 * choice in ChatSettings and CallState. Each method catches its own exceptions and only logs them,
 * and audioGainDialog then returns null.
 */
package com.lantazo.voicecall.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import app.prefs.ChatSettings;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.voicecall.CallState;
import com.lantazo.voicecall.audio.CallAudioManager;
import com.lantazo.voicecall.camera.VoiceSdkHelper;

public class DialogHelper {

	/**
	 * Callback for dialogWithTwoButton and dialogWithOneButton: ok runs for the positive button,
	 * cancel for the negative one.
	 */
	public interface OkCancelListener {
		public void ok();

		public void cancel();
	}

	public interface SessionDialogListener {
		public void ok();

		public void cancel();

		public void closeSession();

		public void downLoad();
	}

	private static String logTag = "DialogProvider";

	private static String windowLeakedTag = "WindowLeaked";

	/**
	 * Dialog last shown by showAlert; it is cleared by the next showAlert, by
	 * destroyshowAlertDialog, or by its own auto-dismiss.
	 */
	static AlertDialog alertDialog;

	/**
	 * The dialog is shown before the seekbar is looked up, so after a later failure it stays open
	 * while the method returns null.
	 */
	public static AlertDialog audioGainDialog(final Activity activity) {
		try {
			ShareHelper.debugLog(logTag, "audioGainDialog " + activity.toString());
			String title = activity.getResources().getString(R.string.gain_title);
			String ok = activity.getResources().getString(R.string.ok);

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(title);
			LayoutInflater layoutInflater = activity.getLayoutInflater();
			final View layout = layoutInflater.inflate(R.layout.gain_layout, null);
			builder.setView(layout);
			builder.setNegativeButton(ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			final AlertDialog audioGainDialog = builder.create();
			audioGainDialog.show();

			audioGainDialog.setCanceledOnTouchOutside(true);

			final RangeSeekbar seekbar = (RangeSeekbar) layout.findViewById(R.id.gainSeekBar);
			seekbar.setLeftSelection(0);

			// A saved gain of 10, 11 or 12 puts the right cursor at 1, 2 or 3; any other value,
			// including -1, puts it at 0.
			switch (CallState.getInstace().getSavedGainLevel()) {
			default:
				seekbar.setRightSelection(0);
				break;
			case 10:
				seekbar.setRightSelection(1);
				break;
			case 11:
				seekbar.setRightSelection(2);
				break;
			case 12:
				seekbar.setRightSelection(3);
				break;
			}

			audioGainDialog.setOnKeyListener(new GainKeyListener(seekbar, 0));

			seekbar.setOnCursorChangeListener(new RangeSeekbar.CursorChangeListener() {

				@Override
				public void onRightCursorChanged(int index, String value, boolean gainNeeded) {
					ShareHelper.debugLog(DialogHelper.logTag, "onRightCursorChanged doSetGain: " + gainNeeded);
					// A change reported with gainNeeded false is skipped once: the listener
					// re-arms the flag and applies nothing.
					if (!gainNeeded) {
						seekbar.setGainNeeded(true);
						return;
					}
					// The mark at the cursor index gives prog. A mark of 0 turns echo cancel off
					// and becomes -1, which the default branch passes through as gain -1. Other
					// marks turn echo cancel on only when the loudspeaker is in use.
					String[] array = activity.getResources().getStringArray(R.array.markArray);
					int prog = Integer.parseInt(array[index]);
					int gain = -1;
					if (prog == 0) {
						VoiceSdkHelper.setEchocanceller(false);
						prog = -1;
					} else {
						if (CallAudioManager.getInstance().isLoudSpeaker(App.getContext())) {
							VoiceSdkHelper.setEchocanceller(true);
						}
					}

					ShareHelper.debugLog(DialogHelper.logTag, "audioGainDialog progress ====" + index + " gain==  ");

					// Marks 1, 2 and 3 map to gains 10, 11 and 12, and other values pass through
					// unchanged. For a mark of 2, gain 11 is applied and saved, and it shows as
					// position 2 the next time the dialog opens.
					switch (prog) {
					case 0:
						gain = -1;
						break;
					case 1:
						gain = 10;
						break;
					case 2:
						gain = 11;
						break;
					case 3:
						gain = 12;
						break;
					default:
						gain = prog;
						break;
					}

					VoiceSdkHelper.setGain(gain, CallAudioManager.getInstance().isLoudSpeaker(App.getContext()));
					// ChatSettings gets the cursor index, while CallState keeps the gain value
					// that the earlier switch maps back to a position.
					ChatSettings.setAudioVolumeLevel(index);
					CallState.getInstace().setSavedGainLevel(gain);
				}

				@Override
				public void onLeftCursorChanged(int index, String value) {

				}
			});

			return audioGainDialog;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * typeNo picks the buttons: 0 or less shows none, 1 shows only the positive button, and 2 or
	 * more shows both, all sharing listener. Nothing is shown when activity is finishing, and
	 * touches outside do not close the dialog.
	 */
	public static void showAlert(final Activity activity, int typeNo, String positiveText, String negText, String title, int icone, String msg, DialogInterface.OnClickListener listener,
			boolean isAutoDismiss) {
		try {
			ShareHelper.debugLog(windowLeakedTag, "showAlert " + System.currentTimeMillis());
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.dismiss();
				alertDialog = null;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			if (title != null) {
				builder.setTitle(title);
			}
			if (icone != 0) {
				builder.setIcon(icone);
			}
			builder.setMessage(msg);
			if (typeNo > 0) {
				builder.setPositiveButton(positiveText, listener);
			}
			if (typeNo > 1) {
				builder.setNegativeButton(negText, listener);
			}
			if (activity != null && !activity.isFinishing()) {
				alertDialog = builder.show();
				alertDialog.setCanceledOnTouchOutside(false);
				if (isAutoDismiss) {
					// Auto-dismiss waits 3000 ms on a separate thread. It then closes, on the UI
					// thread, the dialog shown here and clears the field if it still holds it.
					final AlertDialog shown = alertDialog;
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									shown.dismiss();
									if (alertDialog == shown) {
										alertDialog = null;
									}
								}
							});
						}
					}).start();
				}
			}
		} catch (Exception e) {
			ShareHelper.errorLog(logTag, "showAlert  " + e.toString());
		}
	}

	/**
	 * Shows a message with one negative button that only closes the dialog; the dialog is not
	 * stored.
	 */
	public static void showCameraAlert(Activity activity, String negativeButton, String title, String msg) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			if (title != null) {
				builder.setTitle(title);
			}
			builder.setNegativeButton(negativeButton, null);
			builder.setMessage(msg);
			if (activity != null && !activity.isFinishing()) {
				AlertDialog dialog = builder.show();
				dialog.setCanceledOnTouchOutside(false);
			}
		} catch (Exception e) {
			ShareHelper.errorLog(logTag, "showAlert  " + e.toString());
		}

	}

	/**
	 * Clears the field only when the dialog is showing, so a hidden dialog stays referenced.
	 */
	public static void destroyshowAlertDialog() {

		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
			alertDialog = null;

			ShareHelper.debugLog(windowLeakedTag, "destroyDialog");
		}

	}

	static AlertDialog twoButtonDialog;

	/**
	 * Replaces any showing two-button dialog. The callback may be null, in which case either
	 * button just closes the dialog.
	 */
	public static void dialogWithTwoButton(Activity activity, String negativeButton, String positiveButton, String title, String msg,
			final OkCancelListener callback) {
		try {
			if (twoButtonDialog != null && twoButtonDialog.isShowing()) {
				twoButtonDialog.dismiss();
				twoButtonDialog = null;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			if (title != null) {
				builder.setTitle(title);
			}
			builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (callback != null) {
						callback.cancel();
					}
				}
			});
			builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (callback != null) {
						callback.ok();
					}

				}
			});
			builder.setMessage(msg);
			if (activity != null && !activity.isFinishing()) {
				twoButtonDialog = builder.show();
				twoButtonDialog.setCanceledOnTouchOutside(false);
			}
		} catch (Exception e) {
			ShareHelper.errorLog(logTag, "showAlert  " + e.toString());
		}

	}

	/**
	 * Works like dialogWithTwoButton with only the negative button, but the dialog is not stored,
	 * so a second call stacks another dialog.
	 */
	public static void dialogWithOneButton(Activity activity, String negativeButton, String title, String msg, final OkCancelListener callback) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			if (title != null) {
				builder.setTitle(title);
			}
			builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (callback != null) {
						callback.cancel();
					}
				}
			});
			builder.setMessage(msg);
			if (activity != null && !activity.isFinishing()) {
				AlertDialog dialog = builder.show();
				dialog.setCanceledOnTouchOutside(false);
			}
		} catch (Exception e) {
			ShareHelper.errorLog(logTag, "showAlert  " + e.toString());
		}
	}
}
