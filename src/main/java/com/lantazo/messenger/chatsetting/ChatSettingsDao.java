/*
 * Reads and writes per-friend chat settings in the chat_settings table, one column at a time,
 * keyed by friend_id. Every method opens its own database handle from the shared helper, runs one
 * query, and closes the cursor and the handle in finally, so calls need no set order and no
 * connection stays open between them. Readers take the first matching row and fall back to a fixed
 * default, or to a global preference for media saving, when there is no row or anything throws.
 * Writers count the matching rows, then update them or insert a new row, and swallow every
 * exception.
 */
package com.lantazo.messenger.chatsetting;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.chat.database.ChatDatabase;
import app.prefs.PrefsStore;

public class ChatSettingsDao {

	/**
	 * Set once by the constructor from the singleton accessor and used by every method.
	 */
	private ChatDatabase database = null;

	public ChatSettingsDao() {
		database = ChatDatabase.getChatSmsDatabaseInstance();

	}

	// Builds the friend_id selection with the id quoted as an SQL literal; a null id matches no row.
	private static String friendSelection(String friendId) {
		// For example, the id ab'c becomes friend_id = 'ab''c', since sqlEscapeString wraps the
		// value in single quotes and doubles each quote inside it.
		return "friend_id = " + (friendId == null ? "null" : DatabaseUtils.sqlEscapeString(friendId));
	}

	/**
	 * Returns null when there is no row, when bg_main is null, or when opening or querying throws.
	 */
	public String getMainBackGround(String friendId) {
		String mainBackground = null;
		Cursor getCurs = null;
		SQLiteDatabase db = null;
		try {
			db = database.openDatabse();
			getCurs = database.doQuery("chat_settings", new String[] { "bg_main" },
					friendSelection(friendId), db);
			if (getCurs.moveToFirst()) {
				mainBackground = getCurs.getString(getCurs.getColumnIndex("bg_main"));
			}

		} catch (Exception e) {

		} finally {
			if (getCurs != null) {
				getCurs.close();
			}
			// Runs even when opening failed, so db can still be null here; the cursor is closed
			// before its database handle.
			database.closeDataBase(db);
		}
		return mainBackground;
	}

	/**
	 * Same read as getMainBackGround, for not_sent_message; null means no row, a null column or a
	 * failed read.
	 */
	public String getNotSentMessage(String friendId) {
		String notSentMessage = null;
		Cursor getCurs = null;
		SQLiteDatabase db = null;
		try {
			db = database.openDatabse();
			getCurs = database.doQuery("chat_settings", new String[] { "not_sent_message" },
					friendSelection(friendId), db);
			if (getCurs.moveToFirst()) {
				notSentMessage = getCurs.getString(getCurs.getColumnIndex("not_sent_message"));
			}

		} catch (Exception e) {

		} finally {
			if (getCurs != null) {
				getCurs.close();
			}
			database.closeDataBase(db);
		}
		return notSentMessage;
	}

	/**
	 * Defaults to true: with no row, or when the read throws (a null column makes equals throw),
	 * notifications count as on. Only the exact text "1" gives true.
	 */
	public boolean isChatNotification(String friendId) {
		boolean isNotification = true;
		Cursor getCurs = null;
		SQLiteDatabase db = null;
		try {
			db = database.openDatabse();
			getCurs = database.doQuery("chat_settings", new String[] { "notification" },
					friendSelection(friendId), db);

			if (getCurs.moveToFirst()) {
				isNotification = (getCurs.getString(getCurs.getColumnIndex("notification"))
						.equals("1"));
			}

		} catch (Exception e) {

		} finally {
			if (getCurs != null) {
				getCurs.close();
			}
			database.closeDataBase(db);
		}
		return isNotification;
	}

	/**
	 * The friend's row wins; with no row, or on any exception, the global preference
	 * prefsaveimggal (default false) decides. For example, no row and that preference set to true
	 * gives true.
	 */
	public boolean isSaveMediaOption(String friendId) {
		boolean isSave = false;
		Cursor getCurs = null;
		SQLiteDatabase db = null;
		try {
			db = database.openDatabse();
			getCurs = database.doQuery("chat_settings", new String[] { "media_save" },
					friendSelection(friendId), db);

			if (getCurs.moveToFirst()) {
				isSave = (getCurs.getString(getCurs.getColumnIndex("media_save")).equals("1"));
			} else {
				isSave = PrefsStore.getBoolean("prefsaveimggal", false);
			}

		} catch (Exception e) {
			isSave = PrefsStore.getBoolean("prefsaveimggal", false);
		} finally {
			if (getCurs != null) {
				getCurs.close();
			}
			database.closeDataBase(db);
		}
		return isSave;
	}

	/**
	 * Gives true only when the first row's secret_countdown equals "1", ignoring case; no row, a
	 * null column or an error give false.
	 */
	public boolean isSecretCountDown(String friendId) {
		boolean isCountDown = false;
		Cursor getCurs = null;
		SQLiteDatabase db = null;
		try {
			db = database.openDatabse();
			getCurs = database.doQuery("chat_settings", new String[] { "secret_countdown" },
					friendSelection(friendId), db);

			if (getCurs.getCount() > 0 && getCurs.moveToFirst()) {
				isCountDown = (getCurs.getString(getCurs.getColumnIndex("secret_countdown"))
						.equalsIgnoreCase("1"));
			}
		} catch (Exception ex) {

		} finally {
			if (getCurs != null) {
				getCurs.close();
			}
			database.closeDataBase(db);
		}
		return isCountDown;
	}

	/**
	 * Gives true only when bg_special reads exactly "1"; in every other case, including no row or
	 * an error, it gives false.
	 */
	public boolean isSpecialBackGround(String friendId) {
		boolean isSpecial = false;
		Cursor getCurs = null;
		SQLiteDatabase db = null;
		try {
			db = database.openDatabse();
			getCurs = database.doQuery("chat_settings", new String[] { "bg_special" },
					friendSelection(friendId), db);

			if (getCurs.moveToFirst()) {
				isSpecial = (getCurs.getString(getCurs.getColumnIndex("bg_special"))
						.equals("1"));
			}

		} catch (Exception e) {

		} finally {
			if (getCurs != null) {
				getCurs.close();
			}
			database.closeDataBase(db);
		}
		return isSpecial;
	}

	/**
	 * Upsert: if any row matches friend_id, every matching row gets the new notification value;
	 * otherwise a row holding only friend_id and notification is inserted. For example, the first
	 * call for friend 42 inserts and the second updates that row. A failure is swallowed, so the
	 * caller cannot tell that the write did not happen.
	 */
	public void updateChatNotification(String friendId, boolean value) {
		Cursor getCurs = null;
		SQLiteDatabase db = null;
		try {
			db = database.openDatabse();
			ContentValues cv = new ContentValues();
			cv.put("friend_id", friendId);
			cv.put("notification", value);

			// The cursor only serves getCount, so the selected column does not affect the
			// decision; a null friendId always counts zero and takes the insert branch.
			getCurs = database.doQuery("chat_settings", new String[] { "notification" },
					friendSelection(friendId), db);

			if (getCurs.getCount() > 0) {
				database.update("chat_settings", cv, friendSelection(friendId), null, db);
			} else {
				database.insertData("chat_settings", cv, db);
			}
		} catch (Exception e) {

		} finally {
			if (getCurs != null) {
				getCurs.close();
			}
			database.closeDataBase(db);
		}
	}

	/**
	 * Same update-or-insert as updateChatNotification, writing bg_main.
	 */
	public void updateMainBackground(String friendId, String value) {
		Cursor getCurs = null;
		SQLiteDatabase db = null;
		try {
			db = database.openDatabse();
			ContentValues cv = new ContentValues();
			cv.put("friend_id", friendId);
			cv.put("bg_main", value);

			getCurs = database.doQuery("chat_settings", new String[] { "bg_main" },
					friendSelection(friendId), db);

			if (getCurs.getCount() > 0) {
				database.update("chat_settings", cv, friendSelection(friendId), null, db);
			} else {
				database.insertData("chat_settings", cv, db);
			}
		} catch (Exception e) {

		} finally {
			if (getCurs != null) {
				getCurs.close();
			}
			database.closeDataBase(db);
		}
	}

	/**
	 * Unlike the other writers, it inserts only a non-empty value, while an existing row is
	 * updated even with an empty string. For example, value "" with no row writes nothing, so
	 * getNotSentMessage keeps returning null.
	 */
	public void updateNotSentMessage(String friendId, String value) {
		Cursor getCurs = null;
		SQLiteDatabase db = null;
		try {
			db = database.openDatabse();
			ContentValues cv = new ContentValues();
			cv.put("friend_id", friendId);
			cv.put("not_sent_message", value);

			getCurs = database.doQuery("chat_settings", new String[] { "not_sent_message" },
					friendSelection(friendId), db);

			if (getCurs.getCount() > 0) {
				database.update("chat_settings", cv, friendSelection(friendId), null, db);
			} else {
				// A null value throws here, and only when no row exists; the catch swallows it and
				// nothing is written.
				if (value.length() > 0) {
					database.insertData("chat_settings", cv, db);
				}
			}
		} catch (Exception e) {

		} finally {
			if (getCurs != null) {
				getCurs.close();
			}
			database.closeDataBase(db);
		}
	}

	/**
	 * Same update-or-insert as updateChatNotification, writing media_save; once a row exists,
	 * isSaveMediaOption no longer consults the global preference.
	 */
	public void updateSaveMediaOption(String friendId, boolean value) {
		Cursor getCurs = null;
		SQLiteDatabase db = null;
		try {
			db = database.openDatabse();
			ContentValues cv = new ContentValues();
			cv.put("friend_id", friendId);
			cv.put("media_save", value);

			getCurs = database.doQuery("chat_settings", new String[] { "media_save" },
					friendSelection(friendId), db);

			if (getCurs.getCount() > 0) {
				database.update("chat_settings", cv, friendSelection(friendId), null, db);
			} else {
				database.insertData("chat_settings", cv, db);
			}
		} catch (Exception e) {

		} finally {
			if (getCurs != null) {
				getCurs.close();
			}
			database.closeDataBase(db);
		}
	}

	/**
	 * Same update-or-insert as updateChatNotification, writing secret_countdown.
	 */
	public void updateSecretCountDown(String friendId, boolean value) {
		Cursor getCurs = null;
		SQLiteDatabase db = null;
		try {
			db = database.openDatabse();
			ContentValues cv = new ContentValues();
			cv.put("friend_id", friendId);
			cv.put("secret_countdown", value);

			getCurs = database.doQuery("chat_settings", new String[] { "secret_countdown" },
					friendSelection(friendId), db);

			if (getCurs.getCount() > 0) {
				database.update("chat_settings", cv, friendSelection(friendId), null, db);
			} else {
				database.insertData("chat_settings", cv, db);
			}
		} catch (Exception e) {

		} finally {
			if (getCurs != null) {
				getCurs.close();
			}
			database.closeDataBase(db);
		}
	}

	/**
	 * Same update-or-insert as updateChatNotification, writing bg_special.
	 */
	public void updateSpecialBackground(String friendId, boolean value) {
		Cursor getCurs = null;
		SQLiteDatabase db = null;
		try {

			db = database.openDatabse();
			ContentValues cv = new ContentValues();
			cv.put("friend_id", friendId);
			cv.put("bg_special", value);

			getCurs = database.doQuery("chat_settings", new String[] { "bg_special" },
					friendSelection(friendId), db);

			if (getCurs.getCount() > 0) {
				database.update("chat_settings", cv, friendSelection(friendId), null, db);
			} else {
				database.insertData("chat_settings", cv, db);
			}
		} catch (Exception e) {

		} finally {
			if (getCurs != null) {
				getCurs.close();
			}
			database.closeDataBase(db);
		}
	}
}
