/*
 * Wraps one private SharedPreferences file behind static getters and setters, and stores a
 * LanguageDTO as a Gson JSON string. A single lazily created instance holds the preferences and
 * one Editor that every write shares.
 */
package com.lantazo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lantazo.ring.App;
import com.lantazo.utils.localization.dataModel.LanguageDTO;

/**
 * <code>PrefsManager</code> handles shared preference access and editing
 * with support of key, value pairs.
 */
public class PrefsManager
{
	/**
	 * Created on first use by either getInstance; the context of that first call is the only one
	 * ever used, and later contexts are ignored.
	 */
	private static PrefsManager			instance			= null;

	private SharedPreferences			prefs;
	/**
	 * One Editor is reused for all writes, so each apply or commit writes every change pending on
	 * it, including changes from other callers.
	 */
	private SharedPreferences.Editor	editor;

	private PrefsManager(Context context)
	{
		this.prefs = context.getSharedPreferences("ringID_Feed_Prefs", Context.MODE_PRIVATE);
		this.editor = prefs.edit();
	}

	private static PrefsManager getInstance()
	{
		if (instance == null)
		{
			instance = new PrefsManager(App.getContext());
		}
		return instance;
	}

	private static PrefsManager getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new PrefsManager(context);
		}
		return instance;
	}

	/**
	 * An absent key and a stored empty string both return def; any other value is parsed back into
	 * a LanguageDTO.
	 */
	public static LanguageDTO getAppLanguage(Context context, String key, LanguageDTO def)
	{
		Gson gson = new Gson();
		String json = PrefsManager.getInstance(context).prefs.getString(key, "");
		if (!json.equals(""))
		{
			return gson.fromJson(json, LanguageDTO.class);
		}
		return def;
	}

	public static boolean getBoolean(String key, boolean def)
	{
		return getInstance().prefs.getBoolean(key, def);
	}

	public static float getFloat(String key, float def)
	{
		return getInstance().prefs.getFloat(key, def);
	}

	public static int getInt(String key, int def)
	{
		return getInstance().prefs.getInt(key, def);
	}

	public static long getLong(String key, long def)
	{
		return getInstance().prefs.getLong(key, def);
	}

	public static String getString(String key, String def)
	{
		return getInstance().prefs.getString(key, def);
	}

	public static boolean hasPref(String key)
	{
		return getInstance().prefs.contains(key);
	}

	public static boolean putAppLanguage(Context context, String key, LanguageDTO obj)
	{
		Gson gson = new Gson();
		String json = gson.toJson(obj);
		// Uses commit rather than apply, so the write to disk is synchronous and the returned
		// boolean reports whether it succeeded.
		return PrefsManager.getInstance(context).editor.putString(key, json).commit();
	}

	public static void putBoolean(String pref, boolean b)
	{
		// apply updates memory at once and writes to disk in the background, reporting no failure;
		// the other put and remove methods behave the same way.
		getInstance().editor.putBoolean(pref, b).apply();
	}

	public static void putFloat(String pref, float b)
	{
		getInstance().editor.putFloat(pref, b).apply();
	}

	public static void putInt(String pref, int i)
	{
		getInstance().editor.putInt(pref, i).apply();
	}

	public static void putLong(String pref, long l)
	{
		getInstance().editor.putLong(pref, l).apply();
	}

	public static void putString(String pref, String str)
	{
		getInstance().editor.putString(pref, str).apply();
	}

	public static void removeAllData()
	{
		// Clears every key in this preferences file, stored language entries included.
		getInstance().editor.clear().apply();
	}

	public static void removePref(String key)
	{
		getInstance().editor.remove(key).apply();
	}
}
