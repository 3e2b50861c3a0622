/*
 * Wraps one private SharedPreferences file behind a single process-wide instance, with typed
 * getters and setters keyed by string. Every write goes through one shared editor and calls apply.
 * The change is visible to readers at once and is saved to disk in the background. Setters return
 * the store so that calls can be chained.
 */
package app.friends;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Map;

public class PreferenceStore {

	private SharedPreferences prefs;
	private static PreferenceStore instance;
	private SharedPreferences.Editor editor;

	private PreferenceStore(Context context) {
		prefs = context.getSharedPreferences("ringID_prefs", Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	/**
	 * The instance is created on the first call from the context passed then; contexts given on
	 * later calls are ignored.
	 */
	public static PreferenceStore getInstance(Context context) {
		if (instance == null) {
			instance = new PreferenceStore(context);
		}
		return instance;
	}

	public SharedPreferences getSharedPreference() {
		return prefs;
	}

	public PreferenceStore setInt(String key, int value) {
		editor.putInt(key, value);
		editor.apply();
		return this;
	}

	public int getInt(String key, int value) {
		return prefs.getInt(key, value);
	}

	public PreferenceStore setBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.apply();
		return this;
	}

	public PreferenceStore setString(String key, String value) {
		editor.putString(key, value);
		editor.apply();
		return this;
	}

	public PreferenceStore setLong(String key, long value) {
		editor.putLong(key, value);
		editor.apply();
		return this;
	}

	public long getLong(String key, long value) {
		return prefs.getLong(key, value);
	}

	public String getString(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	public boolean hasPref(String key) {
		return prefs.contains(key);
	}

	public void removePref(String key) {
		editor.remove(key).apply();
	}

	/**
	 * Clears every key in the file, including keys written directly through getSharedPreference.
	 */
	public void removeAllData() {
		editor.clear();
		editor.apply();
	}

	/**
	 * Matching keys are gathered first and removed afterwards, since the map from getAll should
	 * not be modified; each removal calls apply on its own.
	 */
	public void removePrefStartsWithKeyName(String startsWithKey){
		Map<String,?> keys = prefs.getAll();

		HashSet<String> aux = new HashSet<>();
		for(Map.Entry<String,?> entry : keys.entrySet()){
			if (entry.getKey().startsWith(startsWithKey)){
				aux.add(entry.getKey());
			}
		}
		for (String str : aux){
			removePref(str);
		}
	}
	public void removeWalletPinData(){
		editor.remove("pin_set");
		editor.remove("pin_set_first");
		editor.apply();
	}
}
