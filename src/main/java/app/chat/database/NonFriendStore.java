/*
 * Stores and reads profiles of non-friend users in the non_profile_friend table, keyed by user_id,
 * through the shared ChatDatabase. Each method opens the database, runs one query or an upsert,
 * closes the cursor in a finally block and closes the database.
 */
package app.chat.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lantazo.baseclasses.Profile;

public class NonFriendStore {

	private ChatDatabase chatSmsDatabase = null;

	public NonFriendStore() {
		chatSmsDatabase = ChatDatabase.getChatSmsDatabaseInstance();
	}

	/**
	 * add and update non friend profile
	 * 
	 * @param group
	 *            the profile to store
	 * */
	public synchronized void addOrUpdateNonFriendProfile(Profile group) {
		SQLiteDatabase db = chatSmsDatabase.openDatabse();
		ContentValues values = new ContentValues();

		values.put("user_id", group.getUserTableId());
		values.put("user_name", group.getFullName());
		values.put("profile_type", group.getProfileType());

		// The image path and page owner are put only when non-empty and non-zero, so an update
		// leaves those stored columns as they were instead of clearing them.
		if (!TextUtils.isEmpty(group.getImagePathWithOutPrefix())) {
			values.put("profile_image", group.getImagePathWithOutPrefix());
		}

		if (group.getFriendPageOwnerId() != 0) {
			values.put("page_owner_id", group.getFriendPageOwnerId());
		}

		Cursor cursor = null;
		try {
			// Upsert by user_id: a matching row is updated with the collected values, and
			// otherwise a new row is inserted.
			cursor = chatSmsDatabase.doQuery("non_profile_friend", null, "user_id = " + group.getUserTableId(), db);
			if (cursor != null && cursor.getCount() > 0) {
				// update profile
				chatSmsDatabase.update("non_profile_friend", values, "user_id = " + group.getUserTableId(), null, db);
			} else {
				// insert profile
				chatSmsDatabase.insertData("non_profile_friend", values, db);

			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		chatSmsDatabase.closeDataBase(db);
	}

	public synchronized boolean isNonProfileExist(long userTableId) {
		boolean existing = false;
		SQLiteDatabase db = chatSmsDatabase.openDatabse();
		Cursor cursor = chatSmsDatabase.doQuery("non_profile_friend", null, "user_id = " + userTableId, db);
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					existing = true;
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}

			}
		}
		chatSmsDatabase.closeDataBase(db);
		return existing;
	}

	public synchronized Profile getNonFriendProfileBYUserId(long userTableId) {
		SQLiteDatabase db = chatSmsDatabase.openDatabse();
		Cursor cursor = null;
		cursor = chatSmsDatabase.doQuery("non_profile_friend", null, "user_id = " + userTableId, db);
		// Created before reading, so an unknown user_id returns an empty Profile rather than null.
		Profile profile = new Profile();
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					// The stored full name is put back through setFirstName.
					profile.setFirstName(cursor.getString(cursor.getColumnIndex("user_name")));
					profile.setImagePath(cursor.getString(cursor.getColumnIndex("profile_image")));
					profile.setUserTableId(cursor.getLong(cursor.getColumnIndex("user_id")));
					profile.setProfileType(cursor.getInt(cursor.getColumnIndex("profile_type")));
					profile.setFriendPageOwner(cursor.getLong(cursor.getColumnIndex("page_owner_id")));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}

			}

		}
		chatSmsDatabase.closeDataBase(db);

		return profile;
	}
}
