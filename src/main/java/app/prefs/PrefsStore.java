/*
 * Static wrapper over the app's default SharedPreferences, created lazily from the application
 * context on first use. Reads go straight to the preferences. Writes reuse one shared Editor and
 * apply, so the in-memory value changes at once and the disk write finishes later.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lantazo.ring.App;

public class PrefsStore {

	private static PrefsStore instance;

	private SharedPreferences preferences;
	/**
	 * A single Editor is kept for the singleton's lifetime and shared by every put method.
	 */
	private SharedPreferences.Editor editor;

	private PrefsStore(Context context) {
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
		this.editor = preferences.edit();
	}

	private static PrefsStore getInstance() {
		if (instance == null) {
			instance = new PrefsStore(App.getContext());
		}
		return instance;
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getInstance().preferences.getBoolean(key, defValue);
	}

	public static int getInt(String key, int defValue) {
		return getInstance().preferences.getInt(key, defValue);
	}

	public static long getLong(String key, long defValue) {
		return getInstance().preferences.getLong(key, defValue);
	}

	public static String getString(String key, String defValue) {
		return getInstance().preferences.getString(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		// apply returns without waiting for the disk write; a get right afterwards already sees
		// the new value.
		getInstance().editor.putBoolean(key, value).apply();
	}

	public static void putInt(String key, int value) {
		getInstance().editor.putInt(key, value).apply();
	}

	public static void putLong(String key, long value) {
		getInstance().editor.putLong(key, value).apply();
	}

	public static void putString(String key, String value) {
		getInstance().editor.putString(key, value).apply();
	}
}
