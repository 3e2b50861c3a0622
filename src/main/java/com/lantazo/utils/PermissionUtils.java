/*
 * Answers whether the app holds various Android runtime permissions, each through a static method
 * that asks ContextCompat.checkSelfPermission and maps a granted result to true. Most checks catch
 * RuntimeException and report false, so a failed lookup reads the same as a denial. Several treat
 * API level 15 and below as granted without asking. The battery check also acts: when the app is
 * still under battery optimization, it opens the system settings screen.
 */
package com.lantazo.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;

public class PermissionUtils {
	public static boolean check_RECORD_AUDIO_Permission(final Activity activity) {
		// API levels up to 15 skip the lookup and count as granted.
		if (Build.VERSION.SDK_INT <= 15) {
			return true;
		}
		try {
			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		} catch (RuntimeException e) {
		}
		// Reached when the permission is denied or the lookup threw a RuntimeException.
		return false;
	}

	public static boolean check_CAMERA_Permission(final Activity activity) {
		if (Build.VERSION.SDK_INT <= 15) {
			return true;
		}
		try {
			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		} catch (RuntimeException e) {
		}
		return false;
	}


	public static boolean check_ACCESS_COARSE_LOCATION(Context activity) {
		if (Build.VERSION.SDK_INT <= 15) {
			return true;
		}
		try {
			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		} catch (RuntimeException ignored) {
		}
		return false;
	}

	public static boolean check_FINE_LOCATION_Permission(Context activity) {
		if (Build.VERSION.SDK_INT <= 15) {
			return true;
		}
		try {
			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		} catch (RuntimeException ignored) {
		}
		return false;
	}

	public static boolean check_PHONE_STATE_Permission(Activity activity) {
		if (Build.VERSION.SDK_INT <= 15) {
			return true;
		}
		try {
			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		} catch (RuntimeException ignored) {
		}
		return false;
	}

	public static boolean check_READ_EXTERNAL_STORAGE_Permission(Activity activity) {
		// Both storage permissions are required, so a granted read with a denied write still gives
		// false.
		try {
			int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
			int permission2 = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (permission == PackageManager.PERMISSION_GRANTED &&     permission2 == PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		} catch (RuntimeException ignored) {
		}
		return false;
	}

	public static boolean check_WRITE_EXTERNAL_STORAGE_Permission(Activity activity) {
		// There is no try block here, so a RuntimeException from the lookup reaches the caller
		// instead of becoming false.
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		return false;
	}

	public static boolean check_READ_CONTACTS_Permission(Context context) {
		try {
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		} catch (RuntimeException ignored) {
		}
		return false;
	}

	/**
	 * Chosen over the Context overload whenever the argument's static type is Activity; both run
	 * the same check.
	 */
	public static boolean check_READ_CONTACTS_Permission(Activity activity) {
		try {
			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		} catch (RuntimeException ignored) {
		}
		return false;
	}

	// Ignored Battery Optimizations
	public static boolean ignoringBatteryOptimizations(Activity activity) {
		try {
			// Below API 23 this returns true without querying PowerManager.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				return true;
			}
			// The application context from App supplies the service; the activity only provides
			// the package name and launches the settings screen.
			PowerManager powerManager = (PowerManager) App.getContext().getSystemService(Context.POWER_SERVICE);
			boolean isIgnoring = powerManager.isIgnoringBatteryOptimizations(activity.getPackageName());
			ShareHelper.debugLog("ignoringBatteryOptimizations", "isIgnoring>>>" + isIgnoring);
			if (!isIgnoring) {
				// Opens the battery optimization settings list and returns false at once, so the
				// result reflects the state before the user acts; only a later call sees their
				// choice.
				Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
				activity.startActivity(intent);
				return false;
			}
		} catch (Exception e) {
			// Any exception, such as a null PowerManager or a failed startActivity, gives false.
			return false;
		}

		// Reached only when battery optimizations are already ignored.
		return true;
	}
}
