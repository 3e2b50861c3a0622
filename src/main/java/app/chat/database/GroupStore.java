/*
 * Stores chat groups, their members and their activity times in three tables of the shared
 * ChatDatabase: ring_tag, tag_members and group_activity_time. Every public method is synchronized
 * and opens its own database handle, runs its query or write, and closes the handle before it
 * returns, so no cursor or connection outlives a call. The upsert methods first query by key, then
 * update the row if one exists or insert a new one. Some group writes then send event code 6020
 * through PacketQueueProcessor so listeners can refresh. The member reads count a member as
 * present only when its member_type is below MemberType.REMOVED's type value.
 */
package app.chat.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.lantazo.imsdk.GroupInformation;
import com.lantazo.imsdk.MemberDTO;

import actions.PacketQueueProcessor;
import app.chat.groupevent.GroupInfo;
import app.chat.groupevent.MemberType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * class with the methods to insert,update,query the database table
 */
public class GroupStore {

	/**
	 * Database helper taken once from ChatDatabase in the constructor; every method reaches the
	 * tables through it.
	 */
	private ChatDatabase chatSmsDatabase = null;

	public GroupStore() {
		chatSmsDatabase = ChatDatabase.getChatSmsDatabaseInstance();
	}

	/**
	 * add and update group information
	 * 
	 * @param group
	 *            is GroupInfo objects
	 * */
	public synchronized void addOrUpdateGroup(GroupInfo group) {
		SQLiteDatabase db = chatSmsDatabase.openDatabse();
		ContentValues values = new ContentValues();
		// tag_id is converted to text here, while addNewGroup puts it as a long; the lookup below
		// compares it as a quoted value, e.g. tag_id = '42'.
		values.put("tag_id", group.getTid() + "");
		values.put("tag_name", group.getTgn());
		values.put("profile_image", group.getProfileImgUrl());
		values.put("is_active", group.getIsActive());

		// The lookup runs before the write so a known group is updated in place instead of getting
		// a second row.
		Cursor cursor = chatSmsDatabase.doQuery("ring_tag", null, "tag_id = '" + group.getTid() + "'", db);
		if (cursor != null && cursor.getCount() > 0) {
			// update group
			chatSmsDatabase.update("ring_tag", values, "tag_id = '" + group.getTid() + "'", null, db);
		} else {
			// insert group
			chatSmsDatabase.insertData("ring_tag", values, db);
			// Listeners get event 6020 with the group only when a new row is inserted; an update
			// sends no event.
			PacketQueueProcessor.getInstance().notifyDataReceiveListener(6020, group);
		}
		if (cursor != null) {
			cursor.close();
		}
		// The cursor is closed first because it reads from this handle.
		chatSmsDatabase.closeDataBase(db);
	}

	/**
	 * Inserts with no check for an existing row, then sends event 6020 after the handle is closed;
	 * use addOrUpdateGroup when the group may already be stored.
	 */
	public synchronized void addNewGroup(GroupInfo group) {
		SQLiteDatabase db = chatSmsDatabase.openDatabse();
		ContentValues values = new ContentValues();
		values.put("tag_id", group.getTid());
		values.put("tag_name", group.getTgn());
		values.put("profile_image", group.getProfileImgUrl());
		values.put("is_active", group.getIsActive());

		// insert group
		chatSmsDatabase.insertData("ring_tag", values, db);
		chatSmsDatabase.closeDataBase(db);

		PacketQueueProcessor.getInstance().notifyDataReceiveListener(6020, group);

	}

	public synchronized void updateGroupName(long tagId, String tagName) {
		SQLiteDatabase db = chatSmsDatabase.openDatabse();
		ContentValues values = new ContentValues();
		values.put("tag_name", tagName);
		chatSmsDatabase.update("ring_tag", values, "tag_id = '" + tagId + "'", null, db);
		chatSmsDatabase.closeDataBase(db);

		// The event carries null rather than a group, so listeners must reload what they need.
		PacketQueueProcessor.getInstance().notifyDataReceiveListener(6020, null);
	}

	/**
	 * Unlike the name and picture updates, changing the active flag sends no event.
	 */
	public synchronized void updateGroupIsActive(long tagId, int isActive) {
		ContentValues values = new ContentValues();
		values.put("is_active", isActive);
		SQLiteDatabase db = chatSmsDatabase.openDatabse();
		chatSmsDatabase.update("ring_tag", values, "tag_id = '" + tagId + "'", null, db);
		chatSmsDatabase.closeDataBase(db);

	}

	public synchronized void updateGroupPicture(long tagId, String profilePicture) {
		SQLiteDatabase db = chatSmsDatabase.openDatabse();
		ContentValues values = new ContentValues();
		values.put("profile_image", profilePicture);
		chatSmsDatabase.update("ring_tag", values, "tag_id = '" + tagId + "'", null, db);
		chatSmsDatabase.closeDataBase(db);

		PacketQueueProcessor.getInstance().notifyDataReceiveListener(6020, null);
	}

	public synchronized void updateMemberName(long userTableId, String fullName) {
		ContentValues values = new ContentValues();
		values.put("user_name", fullName);
		SQLiteDatabase db = chatSmsDatabase.openDatabse();
		// Matches on user_id alone, so the new name is written to that user's row in every group.
		chatSmsDatabase.update("tag_members", values, "user_id = " + userTableId, null, db);
		chatSmsDatabase.closeDataBase(db);
	}

	/**
	 * Reads every ring_tag row and keeps those whose is_active is 0, then sorts them by name; the
	 * result is an empty list when no group qualifies.
	 */
	public synchronized ArrayList<GroupInfo> getAllActiveGroups() {
		SQLiteDatabase db = chatSmsDatabase.openDatabse();
		Cursor cursor = null;
		ArrayList<GroupInfo> groupList = new ArrayList<GroupInfo>();
		cursor = chatSmsDatabase.doQuery("ring_tag", db);
		if (cursor.moveToFirst()) {
			do {
				int isActive = cursor.getInt(cursor.getColumnIndex("is_active"));
				if (isActive == 0) { // active only
					GroupInfo groupInfo = new GroupInfo();
					// tag_id is read back as text and parsed, so Long.parseLong throws
					// NumberFormatException if a stored id is not a plain number.
					groupInfo.setTid(Long.parseLong(cursor.getString(cursor.getColumnIndex("tag_id"))));
					groupInfo.setTgn(cursor.getString(cursor.getColumnIndex("tag_name")));
					groupInfo.setProfileImgUrl(cursor.getString(cursor.getColumnIndex("profile_image")));
					groupInfo.setIsActive(isActive);
					groupList.add(groupInfo);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		chatSmsDatabase.closeDataBase(db);
		// sort by group name, ignoring case
		if(groupList!=null && groupList.size()>0)
		{
			// Groups with a null name are placed before all named groups, so their place in the
			// sorted list is not set by name.
			Collections.sort(groupList, new Comparator<GroupInfo>() {
				public int compare(GroupInfo lhs, GroupInfo rhs) {
					if(lhs.getTgn()!=null && rhs.getTgn()!=null){
						return lhs.getTgn().compareToIgnoreCase(rhs.getTgn());	
					}else{
						// Worked case: lhs null and rhs "Alpha" gives 0 - 1 = -1, so the unnamed
						// group sorts first; both null gives 0 - 0 = 0.
						return (lhs.getTgn() == null ? 0 : 1) - (rhs.getTgn() == null ? 0 : 1);
					}
				}
			});
		}
		return groupList;
	}

	/**
	 * Returns only the user ids of present members, e.g. with REMOVED's type at 3, rows with
	 * member_type 0 to 2 are kept; the list is empty when none match.
	 */
	public synchronized ArrayList<Long> getUserIdOfAllPresentGroupMembers(long tagId) {
		SQLiteDatabase db = chatSmsDatabase.openDatabse();
		Cursor cursor = null;
		ArrayList<Long> userIdList = new ArrayList<Long>();
		cursor = chatSmsDatabase.doQuery("tag_members", new String[] { "user_id" }, "tag_id = '" + tagId + "' and member_type<" + MemberType.REMOVED.getType(), db);
		if (cursor.moveToFirst()) {
			do {
				userIdList.add(cursor.getLong(cursor.getColumnIndex("user_id")));
			} while (cursor.moveToNext());
		}
		cursor.close();
		chatSmsDatabase.closeDataBase(db);
		return userIdList;
	}

	/**
	 * Same filter as getUserIdOfAllPresentGroupMembers, but builds a full MemberDTO for each row,
	 * including ring_id.
	 */
	public synchronized ArrayList<MemberDTO> getAllPresentMembersOfGroup(long tagId) {
		SQLiteDatabase db = chatSmsDatabase.openDatabse();
		Cursor cursor = null;
		ArrayList<MemberDTO> memberList = new ArrayList<MemberDTO>();
		cursor = chatSmsDatabase.doQuery("tag_members", null, "tag_id = '" + tagId + "' and member_type<" + MemberType.REMOVED.getType(), db);
		if (cursor.moveToFirst()) {
			do {
				MemberDTO member = new MemberDTO();
				member.setFullName(cursor.getString(cursor.getColumnIndex("user_name")));
				member.setMemberIdentity(cursor.getLong(cursor.getColumnIndex("user_id")));
				member.setStatus(cursor.getInt(cursor.getColumnIndex("member_type")));
				member.setAddedBy(cursor.getInt(cursor.getColumnIndex("added_by_member")));
				member.setRingId(cursor.getLong(cursor.getColumnIndex("ring_id")));
				memberList.add(member);
			} while (cursor.moveToNext());
		}
		cursor.close();
		chatSmsDatabase.closeDataBase(db);
		return memberList;
	}

	public synchronized long getNoOfPresentMembersOfGroup(long tagId) {
		SQLiteDatabase db = chatSmsDatabase.openDatabse();
		// Counts with queryNumEntries instead of a cursor; the filter is the same as in the two
		// list methods, so the count matches their list sizes for the same data.
		long noOfMembers = DatabaseUtils.queryNumEntries(db, "tag_members", "tag_id = '" + tagId + "' and member_type<" + MemberType.REMOVED.getType());
		chatSmsDatabase.closeDataBase(db);
		return noOfMembers;
	}

	/**
	 * check specific group is created or not
	 */
	public synchronized boolean isGroupExist(long tagId) {
		SQLiteDatabase db = chatSmsDatabase.openDatabse();
		boolean existing = false;
		Cursor cursor = null;
		cursor = chatSmsDatabase.doQuery("ring_tag", null, "tag_id = '" + tagId + "'", db);
		// A null cursor and a cursor with zero rows both mean the group is not stored.
		if (cursor == null || cursor.getCount() <= 0) {
			if (cursor != null) {
				cursor.close();
			}
		} else {
			existing = true;
			cursor.close();
		}
		chatSmsDatabase.closeDataBase(db);
		return existing;
	}

	/**
	 * Never returns null: if no row matches, a fresh GroupInfo with its default fields comes back,
	 * so use isGroupExist to tell a missing group from a stored one.
	 */
	public synchronized GroupInfo getGroupByTagId(long tagId) {

		GroupInfo groupInfo = new GroupInfo();
		SQLiteDatabase db = chatSmsDatabase.openDatabse();
		Cursor cursor = null;
		cursor = chatSmsDatabase.doQuery("ring_tag", null, "tag_id = '" + tagId + "'", db);
		if (cursor != null && cursor.moveToFirst()) {

			groupInfo.setTid(Long.parseLong(cursor.getString(cursor.getColumnIndex("tag_id"))));
			groupInfo.setTgn(cursor.getString(cursor.getColumnIndex("tag_name")));
			groupInfo.setProfileImgUrl(cursor.getString(cursor.getColumnIndex("profile_image")));
			groupInfo.setIsActive(cursor.getInt(cursor.getColumnIndex("is_active")));
		}
		if (cursor != null) {
			cursor.close();
		}
		chatSmsDatabase.closeDataBase(db);
		return groupInfo;
	}

	public synchronized String getGroupCoverImage(long tagId) {
		SQLiteDatabase db = chatSmsDatabase.openDatabse();
		String profileImage = "";
		Cursor c = null;
		// Passes the id as a bound argument instead of building it into the clause as most other
		// methods do.
		c = chatSmsDatabase.doQuery("ring_tag", new String[] { "profile_image" }, "tag_id = ?", new String[] { String.valueOf(tagId) }, null, null, db);
		if (c != null) {
			if (c.moveToFirst()) {
				if (!c.isNull(0)) {
					// The stored path is trimmed; the empty default stays when there is no row or
					// the column is null.
					profileImage = c.getString(0).trim();
				}
			}
		}
		c.close();
		chatSmsDatabase.closeDataBase(db);
		return profileImage;
	}

	/**
	 * Returns the number of rows changed, so 0 means that user has no row in that group.
	 */
	public synchronized int updateGroupMemberType(long tagId, long memberId, int type) {
		ContentValues values = new ContentValues();
		values.put("member_type", type);
		SQLiteDatabase db = chatSmsDatabase.openDatabse();
		int isUpdate = chatSmsDatabase.update("tag_members", values, "tag_id = '" + tagId + "' AND user_id = " + memberId, null, db);
		chatSmsDatabase.closeDataBase(db);
		return isUpdate;
	}

	/**
	 * Inserts without checking for a duplicate and without ring_id, unlike addOrUpdateGroupMember.
	 */
	public synchronized void addGroupMember(MemberDTO member, long groupId) {
		SQLiteDatabase db = chatSmsDatabase.openDatabse();
		ContentValues values = new ContentValues();
		values.put("tag_id", groupId);
		values.put("user_name", member.getFullName());
		values.put("user_id", member.getMemberIdentity());
		values.put("member_type", member.getStatus());
		values.put("added_by_member", member.getAddedBy());

		chatSmsDatabase.insertData("tag_members", values, db);
		chatSmsDatabase.closeDataBase(db);
	}

	public synchronized void addOrUpdateGroupMember(MemberDTO member, long groupId) {
		SQLiteDatabase db = chatSmsDatabase.openDatabse();
		ContentValues values = new ContentValues();
		values.put("tag_id", groupId);
		values.put("user_name", member.getFullName());
		values.put("user_id", member.getMemberIdentity());
		values.put("member_type", member.getStatus());
		values.put("added_by_member", member.getAddedBy());
		values.put("ring_id", member.getRingId());

		// A member is keyed by the pair of group id and user id; the same user may have rows in
		// many groups.
		Cursor cursor = chatSmsDatabase.doQuery("tag_members", null, "tag_id = '" + groupId + "' AND user_id = " + member.getMemberIdentity(), db);
		if (cursor != null && cursor.getCount() > 0) {
			// update member
			chatSmsDatabase.update("tag_members", values, "tag_id = '" + groupId + "' AND user_id = " + member.getMemberIdentity(), null, db);
		} else {
			// insert member
			chatSmsDatabase.insertData("tag_members", values, db);
		}
		if (cursor != null) {
			cursor.close();
		}
		chatSmsDatabase.closeDataBase(db);
	}

	/**
	 * Keeps a group's server address, port and last activity time in group_activity_time, keyed by
	 * tag_id as text, apart from the ring_tag row.
	 */
	public synchronized void addOrUpdateGroupActivityTime(GroupInformation group) {
		SQLiteDatabase db = chatSmsDatabase.openDatabse();
		ContentValues values = new ContentValues();
		values.put("tag_id", group.getGroupId() + "");
		values.put("server_ip", group.getRegisterServerIp());
		values.put("reg_port", group.getRegisterServerPort());
		values.put("last_activity_time", group.getLastActivityTime());

		Cursor cursor = chatSmsDatabase.doQuery("group_activity_time", null, "tag_id = '" + group.getGroupId() + "'", db);
		if (cursor != null && cursor.getCount() > 0) {
			// update group
			chatSmsDatabase.update("group_activity_time", values, "tag_id = '" + group.getGroupId() + "'", null, db);
		} else {
			// insert group
			chatSmsDatabase.insertData("group_activity_time", values, db);
		}
		if (cursor != null) {
			cursor.close();
		}

		chatSmsDatabase.closeDataBase(db);
	}

	public synchronized boolean deleteGroupByGroupId(long tagId) {
		boolean deleted = false;
		SQLiteDatabase db = chatSmsDatabase.openDatabse();
		// Removes only the ring_tag row; member rows stay until deleteGroupMembersByGroupId is
		// called.
		int delete = chatSmsDatabase.delete("ring_tag", "tag_id = '" + tagId + "'", null, db);
		chatSmsDatabase.closeDataBase(db);
		// When nothing was deleted the method returns false and sends no event; otherwise
		// listeners get a GroupInfo that holds only the id.
		if (delete > 0) {
			GroupInfo groupInfo = new GroupInfo();
			groupInfo.setTid(tagId);
			PacketQueueProcessor.getInstance().notifyDataReceiveListener(6020, groupInfo);
			// The return value is whatever isExistGroupChat reports for this id, not the delete
			// count.
			deleted = chatSmsDatabase.isExistGroupChat(tagId);
		}
		return deleted;
	}

	public synchronized MemberDTO getGroupMemberByUserId(long groupId, long userId) {
		SQLiteDatabase db = chatSmsDatabase.openDatabse();
		MemberDTO member = null;
		Cursor cursor = chatSmsDatabase.doQuery("tag_members", null, "tag_id = '" + groupId + "' AND user_id = " + userId, db);
		// If a column read throws, the cursor is still closed in finally and the handle after it,
		// and member is either null or partly filled.
		try {
			if (cursor != null && cursor.moveToFirst()) {
				member = new MemberDTO();
				member.setFullName(cursor.getString(cursor.getColumnIndex("user_name")));
				member.setMemberIdentity(cursor.getLong(cursor.getColumnIndex("user_id")));
				member.setStatus(cursor.getInt(cursor.getColumnIndex("member_type")));
				member.setAddedBy(cursor.getInt(cursor.getColumnIndex("added_by_member")));
				member.setRingId(cursor.getLong(cursor.getColumnIndex("ring_id")));
			}
		} catch (Exception e) {
			// return whatever was read before the failure
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		chatSmsDatabase.closeDataBase(db);

		return member;
	}

	public synchronized MemberDTO getGroupOwner(long groupId) {
		SQLiteDatabase db = chatSmsDatabase.openDatabse();
		MemberDTO member = null;
		Cursor cursor = null;
		// Takes the first row whose member_type equals the OWNER type; returns null when the group
		// has no such row.
		cursor = chatSmsDatabase.doQuery("tag_members", null, "tag_id = '" + groupId + "' AND member_type = " + MemberType.OWNER.getType(), db);
		if (cursor != null && cursor.moveToFirst()) {
			member = new MemberDTO();
			member.setFullName(cursor.getString(cursor.getColumnIndex("user_name")));
			member.setMemberIdentity(cursor.getLong(cursor.getColumnIndex("user_id")));
			member.setStatus(cursor.getInt(cursor.getColumnIndex("member_type")));
			member.setAddedBy(cursor.getInt(cursor.getColumnIndex("added_by_member")));
			member.setRingId(cursor.getLong(cursor.getColumnIndex("ring_id")));
		}
		if (cursor != null) {
			cursor.close();
		}
		chatSmsDatabase.closeDataBase(db);
		return member;
	}

	public synchronized String getGroupMemberNameByUTId(long userTableId) {
		SQLiteDatabase db = chatSmsDatabase.openDatabse();
		Cursor c = null;
		String tagName = null;

		// Searches by user_id across all groups and takes the first row's name, trimmed; returns
		// null when there is no row or the name is null.
		c = chatSmsDatabase.doQuery("tag_members", new String[] { "user_name" }, "user_id = " + userTableId, db);
		if (c != null) {
			if (c.moveToFirst() && !c.isNull(0)) {
				tagName = c.getString(0).trim();
			}
			c.close();
		}

		chatSmsDatabase.closeDataBase(db);
		return tagName;
	}

	public synchronized String getTagNameByTagId(long tagId) {
		SQLiteDatabase db = chatSmsDatabase.openDatabse();
		Cursor c = null;
		// Defaults to an empty string rather than null, unlike getGroupMemberNameByUTId, so
		// callers can use the result without a null check.
		String tagName = "";

		c = chatSmsDatabase.doQuery("ring_tag", new String[] { "tag_name" }, "tag_id = ?", new String[] { String.valueOf(tagId) }, null, null, db);
		if (c != null) {
			if (c.moveToFirst() && !c.isNull(0)) {
				tagName = c.getString(0).trim();
			}
		}
		c.close();
		chatSmsDatabase.closeDataBase(db);
		return tagName;
	}


	/**
	 * Deletes every member row of the group and returns how many were removed; no event is sent.
	 */
	public synchronized int deleteGroupMembersByGroupId(long tagId)
	{
		SQLiteDatabase db = chatSmsDatabase.openDatabse();
		int delete = chatSmsDatabase.delete("tag_members", "tag_id = '" + tagId + "'", null, db);
		chatSmsDatabase.closeDataBase(db);
		return delete;
	}

}
