/*
 * Keeps a chat client's local SQLite store: friend messages in friend_history, group messages in
 * group_history, summary rows in chat_log_history that the chat list reads, plus chat backgrounds
 * and further tables created in onCreate. Most public methods borrow a connection from the shared
 * DatabaseHandler through openDatabse and give it back through closeDataBase in a finally block,
 * while the small helpers delete, update, insertData and doQuery run on a connection their caller
 * passes in. Saving a message upserts its history row by packet id, then rewrites the summary row
 * when isFriendChatLogStale asks for it, and notifies listeners through ChatUtils.notifyChatLog.
 * Readers map cursor rows into ChatMessageDTO objects, and the history loaders turn those into
 * view items through ChatMessageFactory. The schema is built by fixed CREATE statements followed
 * by numbered SQL arrays taken from app resources.
 */
package app.chat.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lantazo.baseclasses.CallRecord;
import com.lantazo.messenger.chatlog.ChatLogDto;
import com.lantazo.messenger.chatlog.NetworkUsageCounter;
import com.lantazo.messenger.chatsetting.ChatBackgroundItem;
import com.lantazo.messenger.chatsetting.MediaItem;
import com.lantazo.messenger.common.ChatMessageFactory;
import com.lantazo.messenger.common.ChatMessageItem;
import com.lantazo.messenger.common.MessageActionListener;
import com.lantazo.messenger.common.MessageViewFactory;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.DatabaseHandler;

import chat.message.ChatMessageDTO;
import app.chat.ChatConstants;
import app.chat.ChatHelper;
import app.chat.ChatManager;
import app.chat.ChatUtils;
import app.friends.UserHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * ChatDatabase class is used to create a database, different tables in them
 * and some methods which apply on database.
 */
public class ChatDatabase {
    /**
     * Schema for chat_info, run by onCreate through this field. LONG is not one of SQLite's type
     * keywords, so under SQLite's affinity rules these columns get NUMERIC affinity, which still
     * keeps whole numbers as integers.
     */
    private String createChatInfoSql = "CREATE TABLE chat_info (packet_id TEXT, f_id LONG, delivered_time LONG, seen_time LONG)";
    /**
     * Schema for chat_settings, one row of text settings per friend_id; onCreate runs it, and
     * clearAllTables empties the table without dropping it.
     */
    private String createChatSettingsSql = "CREATE TABLE chat_settings (friend_id TEXT, media_save TEXT, bg_thumb TEXT,bg_main TEXT,secret_countdown TEXT,notification TEXT,not_sent_message TEXT,bg_special TEXT)";
    /**
     * Public and static so code outside this class can reuse the chat_bg definition. Because id is
     * INTEGER PRIMARY KEY it aliases the rowid, so addChatBg stores the caller's id as the key and
     * checks for an existing row first, since inserting a second row with the same id would fail.
     */
    public static String createChatBgSql = "CREATE TABLE chat_bg (id INTEGER PRIMARY KEY ,chat_bg_url TEXT )";
    /**
     * Schema for group_activity_time with tag_id as primary key; in this class it is only created
     * and cleared.
     */
    private String createGroupActivityTimeSql = "CREATE TABLE group_activity_time (tag_id TEXT PRIMARY KEY, server_ip TEXT, reg_port INTEGER, last_activity_time LONG)";
    /**
     * Public and static like createChatBgSql. Group queries here filter on tag_id, order by
     * message_date and locate single rows by packet_id; user_name holds the sender id as text and
     * is turned back into a long with Long.parseLong when read.
     */
    public static String createGroupHistorySql = "CREATE TABLE group_history (id INTEGER PRIMARY KEY "
            + ",packet_type INTEGER ,mt INTEGER ,chat_status INTEGER ,packet_id TEXT ,user_name TEXT"
            + " ,firstlongpressed LONG , TEXT ,full_name TEXT ,tag_name TEXT ,tag_id LONG"
            + " , file_down_status INTEGER ,remote_url TEXT ,message TEXT ,message_date LONG)";

    /**
     * insert or update friends chat log
     *
     * @param dto - chat details
     */
    private void insertFriendChatLog(ChatMessageDTO dto, int chatLogType, long yourId) {
        ContentValues values = new ContentValues();
        // The conversation partner is the side that is not the logged-in user: an outgoing message
        // gives the friend id, an incoming one its sender. Example: user 5 sending to 9 gives 9,
        // and 9 sending to 5 also gives 9, so both directions share one summary row.
        long friendId = ChatUtils.isOwner(dto.getUserId()) ?
                dto.getFriendId() : dto.getUserId();
        // A partner id of 0 writes nothing and sends no notification.
        if (friendId != 0) {
            values.put("friend_name", friendId);
            values.put("recent_sender_name", dto.getUserId());
            values.put("log_owner_id", yourId);
            values.put("chattype", chatLogType);
            values.put("time", dto.getMessageDate());
            values.put("packet_id", dto.getPacketID());
            values.put("mt", dto.getMessageType());
            // No message column is written and the flag is false, so getAllChatLog later builds
            // this entry's preview from the friend_history row named by packet_id rather than from
            // stored text.
            values.put("is_conversation", false);
            SQLiteDatabase database = null;
            try {
                database = openDatabse();
                // The count decides between update and insert because nothing in the schema makes
                // friend_name and owner unique; without the check every message would add another
                // summary row.
                Cursor cursor = doQuery("chat_log_history", new String[]{"friend_name"},
                        "friend_name = '" + friendId + "' AND log_owner_id = " + yourId, database);
                int count = cursor.getCount();
                cursor.close();
                if (count > 0) {
                    update("chat_log_history", values,
                            "friend_name = ? AND log_owner_id = ?", new String[]{String.valueOf(friendId), String.valueOf(yourId)}, database);
                } else {
                    // SQLiteDatabase.insert returns -1 on failure, so the conversation limit is
                    // refreshed only when a new summary row really appeared; updating an existing
                    // row leaves the limit alone.
                    if (insertData("chat_log_history", values, database) >= 0)
                        updateConversationLimit(yourId);
                }
                // The owner id is set on the caller's dto before the notification so listeners can
                // tell whose chat list changed; friend entries notify with 1029, while the group
                // paths use 1030.
                dto.setOwnerId(yourId);
                ChatUtils.notifyChatLog(1029, dto);
            } catch (Exception e) {
            } finally {
                // Runs on every path, including the swallowed exceptions, so the borrowed
                // connection goes back to DatabaseHandler.
                closeDataBase(database);
            }
        }
    }

    /**
     * insert or update group chat log
     *
     * @param dto
     * @param chatLogType
     */
    private void insertGroupChatLog(ChatMessageDTO dto, int chatLogType) {
        SQLiteDatabase database = openDatabse();
        ContentValues values = new ContentValues();
        // The owner is the logged-in user from UserHelper, and the group id goes into friend_name,
        // so friend and group summaries share that column and are told apart by chattype.
        values.put("log_owner_id", UserHelper.getInstance(App.getContext()).getUserTableId());
        values.put("friend_name", dto.getTagId());
        values.put("recent_sender_name", dto.getUserId());
        values.put("chattype", chatLogType);
        values.put("time", dto.getMessageDate());
        values.put("packet_id", dto.getPacketID());
        values.put("mt", dto.getMessageType());
        values.put("is_conversation", false);
        try {
            // This lookup matches friend_name alone, without the owner, and the update below uses
            // the same condition.
            Cursor cursor = doQuery("chat_log_history", new String[]{"friend_name"},
                    "friend_name = '" + dto.getTagId() + "'", database);
            int count = cursor.getCount();
            cursor.close();
            if (count > 0) {
                update("chat_log_history", values,
                        "friend_name = ?", new String[]{String.valueOf(dto.getTagId())}, database);
            } else {
                // A new group summary counts toward the conversation limit of the logged-in user,
                // the same rule as for friends.
                if (insertData("chat_log_history", values, database) >= 0)
                    updateConversationLimit(UserHelper.getInstance(App.getContext()).getUserTableId());
            }
            // Sets the owner to the logged-in user and notifies with 1030, the code every group
            // summary change in this class uses.
            dto.setOwnerId(UserHelper.getInstance(App.getContext()).getUserTableId());
            ChatUtils.notifyChatLog(1030, dto);
        } catch (Exception e) {
        } finally {
            closeDataBase(database);
        }
    }

    /**
     * Finds the latest message exchanged with the given friend.
     *
     * @param id
     * @return @ChatMessageDTO
     */
    private ChatMessageDTO findLatestFriendMessage(long id, long yourId) {
        SQLiteDatabase database = openDatabse();
        // SQLite documents that bare columns next to a single MAX take their values from the row
        // holding that maximum, so packet_id, user_name, friend_name and mt all come from the
        // newest matching message. Matching either user_name or friend_name covers messages in
        // both directions.
        String Query = "SELECT packet_id , user_name , friend_name , log_owner_id , mt , MAX(time) as time FROM friend_history WHERE (user_name = '"
                + id + "' OR friend_name = '" + id + "') AND log_owner_id = " + yourId;

        ChatMessageDTO dto = null;
        try {
            Cursor cursor = database.rawQuery(Query, null);
            // An aggregate without GROUP BY returns exactly one row even when nothing matches,
            // with NULL columns; then Long.parseLong throws on the first field, the catch logs it,
            // and the dto comes back created but with none of its fields set. deleteFriendChat
            // checks the packet id to spot that case.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                dto = new ChatMessageDTO();
                // friend_name and user_name are TEXT columns, so they are read as strings and
                // parsed; log_owner_id is read directly as a long.
                dto.setFriendId(Long.parseLong(cursor.getString(cursor.getColumnIndex("friend_name"))));
                dto.setUserId(Long.parseLong(cursor.getString(cursor.getColumnIndex("user_name"))));
                dto.setMessageDate(cursor.getLong(cursor.getColumnIndex("time")));
                dto.setMessageType(cursor.getInt(cursor.getColumnIndex("mt")));
                dto.setPacketID(cursor.getString(cursor.getColumnIndex("packet_id")));
                dto.setOwnerId(cursor.getLong(cursor.getColumnIndex("log_owner_id")));
                cursor.close();
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("DELETE_CALL_LOG", e);
        } finally {
            closeDataBase(database);
        }
        return dto;
    }

    /**
     * Finds the latest message of the given group.
     *
     * @param tagId
     * @return @ChatMessageDTO
     */
    private ChatMessageDTO findLatestGroupMessage(long tagId) {
        SQLiteDatabase database = openDatabse();
        // Same single-row MAX pattern as findLatestFriendMessage, with message_date as the
        // ordering column and tag_id as the filter; the result carries the tag id given by the
        // caller.
        String sqlQuery = "SELECT packet_id , user_name , mt , MAX(message_date) as message_date FROM group_history WHERE tag_id = "
                + tagId + ";";
        ChatMessageDTO dto = null;
        try {
            Cursor cursor = database.rawQuery(sqlQuery, null);
            // With no group rows the aggregate row has NULL user_name, parsing throws, the empty
            // catch swallows it and a dto holding only the tag id is returned.
            if (cursor != null && cursor.moveToFirst()) {
                dto = new ChatMessageDTO();
                dto.setTagId(tagId);
                dto.setUserId(Long.parseLong(cursor.getString(cursor.getColumnIndex("user_name"))));
                dto.setMessageDate(cursor.getLong(cursor.getColumnIndex("message_date")));
                dto.setMessageType(cursor.getInt(cursor.getColumnIndex("mt")));
                dto.setPacketID(cursor.getString(cursor.getColumnIndex("packet_id")));
                cursor.close();
            }
        } catch (Exception e) {
        } finally {
            closeDataBase(database);
        }
        return dto;
    }

    /**
     * Returns the object held in DatabaseHandler's profileStore field instead of building one, so
     * callers share that instance.
     */
    public static ChatDatabase getChatSmsDatabaseInstance() {
        return DatabaseHandler.getInstance().profileStore;
    }

    /**
     * update friend dashboard chat log
     *
     * @param dto
     */
    public void addFriendChatLogFromConversation(ChatMessageDTO dto, long yourId,
                                                 boolean isConversation) {
        ContentValues values = new ContentValues();
        long friendId = ChatUtils.isOwner(dto.getUserId()) ?
                dto.getFriendId() : dto.getUserId();
        if (friendId != 0) {
            values.put("friend_name", friendId);
            values.put("log_owner_id", yourId);
            values.put("recent_sender_name", dto.getUserId());
            // Chat type 20 is the value markAsRead and getAllChatLog treat as a friend entry, the
            // same one addFriendHistory passes to insertFriendChatLog.
            values.put("chattype", 20);
            values.put("time", dto.getMessageDate());
            values.put("packet_id", dto.getPacketID());
            values.put("mt", dto.getMessageType());
            // Unlike insertFriendChatLog this stores the message text itself, which getAllChatLog
            // shows for friend rows whose is_conversation reads "1".
            values.put("message", dto.getMessage());
            // The stored flag is the opposite of the argument. Example: isConversation false
            // writes true, read back as "1", so getAllChatLog shows the stored text and
            // isFriendChatLogStale reports the entry as stale on the next history write;
            // isConversation true writes false and the preview is rebuilt from friend_history.
            if (isConversation) {
                values.put("is_conversation", false);
            } else {
                values.put("is_conversation", true);
            }
            SQLiteDatabase database = null;
            try {
                database = openDatabse();
                Cursor cursor = doQuery("chat_log_history", new String[]{"friend_name"},
                        "friend_name = '" + friendId + "' AND log_owner_id = " + yourId, database);
                int count = cursor.getCount();
                cursor.close();
                if (count > 0) {
                    update("chat_log_history", values,
                            "friend_name = ? AND log_owner_id = ?", new String[]{String.valueOf(friendId),
                                    String.valueOf(yourId)}, database);
                } else {
                    if (insertData("chat_log_history", values,
                            database) >= 0)
                        updateConversationLimit(yourId);
                }
                dto.setOwnerId(yourId);
                ChatUtils.notifyChatLog(1029, dto);
            } catch (Exception e) {
            } finally {
                closeDataBase(database);
            }
        }
    }

    /**
     * update or insert into friend chatHistory
     *
     * @param dto
     */
    public void addFriendHistory(ChatMessageDTO dto, long yourId) {
        // A message needs a sender and a receiver above zero and a non-empty packet id; anything
        // else is dropped without a write, since the packet id drives the insert-or-update choice
        // and every later lookup of the row.
        if (dto.getUserId() > 0 && dto.getFriendId() > 0 && dto.getPacketID() != null && dto.getPacketID().length() > 0) {
            SQLiteDatabase database = openDatabse();
            ContentValues values = new ContentValues();
            // Some columns differ from the dto names: read status goes to chat_file_share_status
            // and the secret or activity flag to secret_status, and the readers in this class map
            // them back under the same names.
            values.put("packet_type", dto.getPacketType());
            values.put("log_owner_id", yourId);
            values.put("friend_name", dto.getFriendId());
            values.put("user_name", dto.getUserId());
            values.put("message", dto.getMessage());
            values.put("packet_id", dto.getPacketID());
            values.put("chat_status", dto.getMessageStatus());
            values.put("file_down_status", dto.getFile_down_status());
            values.put("remote_url", dto.getRemoteUrl());
            values.put("chat_timeout", dto.getTimeout());
            values.put("firstlongpressed", dto.getFirstLongPressed());
            values.put("mt", dto.getMessageType());
            values.put("time", dto.getMessageDate());
            values.put("chat_file_share_status", dto.getReadStatus());
            values.put("caption", dto.getCaption());
            values.put("secret_status",
                    dto.getSecretVisibilityOrActivityType());
            try {
                // Both the existence check and the update match packet_id only, so a packet that
                // arrives twice replaces the first row instead of duplicating it. The check opens
                // its own connection while this method still holds one.
                if (!isThisFriendMessageExist(dto.getPacketID(), yourId)) {
                    insertData("friend_history", values, database);
                } else {
                    update("friend_history", values, "packet_id = ?",
                            new String[]{dto.getPacketID()}, database);
                }
                // Counts one sent or received message per call, whether the row was inserted or
                // updated.
                updateMessageCounter(dto);
                // The summary row is rewritten only when isFriendChatLogStale says so, which keeps
                // an older message from replacing the preview of a newer one; chattype 20 marks
                // the entry as a friend chat.
                if (isFriendChatLogStale(ChatUtils.getFriendIdFromMessage(dto), dto.getMessageDate(), yourId)) {
                    insertFriendChatLog(dto, 20, yourId);
                }
                // Passes the partner id and packet id on to MessageViewFactory's scroll
                // bookkeeping after the row is stored.
                updateFriendHistoryReqPacketId(dto, yourId);
            } catch (Exception e) {
            } finally {
                closeDataBase(database);
            }
        }
    }

    /**
     * update or insert the group entry of chat_log_history
     *
     * @param dto
     */
    public void addGroupChatLogFromConversation(ChatMessageDTO dto, boolean isConversation) {
        // Group counterpart of addFriendChatLogFromConversation: chattype 21, the group id in
        // friend_name and the logged-in user from UserHelper as owner.
        SQLiteDatabase database = openDatabse();
        ContentValues values = new ContentValues();
        values.put("log_owner_id", UserHelper.getInstance(App.getContext()).getUserTableId());
        values.put("friend_name", dto.getTagId());
        values.put("recent_sender_name", dto.getUserId());
        values.put("chattype", 21);
        values.put("time", dto.getMessageDate());
        values.put("packet_id", dto.getPacketID());
        values.put("mt", dto.getMessageType());
        values.put("message", dto.getMessage());
        // The flag is stored inverted, as in the friend version: false writes true and true writes
        // false. For a group row read back as "1", getAllChatLog shows a label for the message
        // type instead of the stored text.
        if (isConversation) {
            values.put("is_conversation", false);
        } else {
            values.put("is_conversation", true);
        }
        try {
            Cursor cursor = doQuery("chat_log_history", new String[]{"friend_name"},
                    "friend_name = '" + dto.getTagId() + "'", database);
            int count = cursor.getCount();
            cursor.close();
            if (count > 0) {
                update("chat_log_history", values,
                        "friend_name = ? AND log_owner_id = ?",
                        new String[]{String.valueOf(dto.getTagId()), String.valueOf(UserHelper.getInstance(App.getContext()).getUserTableId())}, database);
            } else {
                if (insertData("chat_log_history", values, database) >= 0)
                    updateConversationLimit(UserHelper.getInstance(App.getContext()).getUserTableId());
            }
            dto.setOwnerId(UserHelper.getInstance(App.getContext()).getUserTableId());
            ChatUtils.notifyChatLog(1030, dto);
        } catch (Exception e) {
        } finally {
            closeDataBase(database);
        }
    }

    /**
     * Saves one group message keyed by packet id, then refreshes the group's summary row and
     * scroll marker, following the same steps as addFriendHistory with the logged-in user as
     * owner.
     */
    public void addGroupHistory(ChatMessageDTO dto) {
        // Only a positive group id and a non-null packet id are required; an empty packet id still
        // passes here, while addFriendHistory also needs a non-zero length.
        if (dto.getTagId() > 0 && dto.getPacketID() != null) {
            SQLiteDatabase database = openDatabse();
            ContentValues values = new ContentValues();
            values.put("packet_type", dto.getPacketType());
            values.put("mt", dto.getMessageType());
            values.put("chat_status", dto.getMessageStatus());
            values.put("packet_id", dto.getPacketID());
            // The sender id is concatenated with an empty string so it is stored as text in
            // user_name; readers parse it back with Long.parseLong.
            values.put("user_name", dto.getUserId() + "");
            values.put("full_name", dto.getFullName());
            values.put("tag_name", dto.getTagName());
            values.put("tag_id", dto.getTagId());
            values.put("message", dto.getMessage());
            values.put("message_date", dto.getMessageDate());
            values.put("file_down_status", dto.getFile_down_status());
            values.put("remote_url", dto.getRemoteUrl());
            values.put("log_owner_id", UserHelper.getInstance(App.getContext()).getUserTableId());
            values.put("caption", dto.getCaption());
            try {
                // The existence check and the update both key on packet_id alone, so a repeated
                // group packet overwrites its earlier row.
                if (!isThisGroupMessageExists(dto.getPacketID())) {
                    insertData("group_history", values, database);
                } else {
                    update("group_history", values, "packet_id = ?",
                            new String[]{dto.getPacketID()}, database);
                }
                updateMessageCounter(dto);
                // Group summaries also live in chat_log_history under friend_name, so the friend
                // staleness check serves here with the tag id in the friend id's place.
                if (isFriendChatLogStale(dto.getTagId(), dto.getMessageDate(), UserHelper.getInstance(App.getContext()).getUserTableId())) {
                    insertGroupChatLog(dto, 21);
                }
                // Updates MessageViewFactory's scroll marker for the group with this packet id.
                updateGroupHistoryReqPacketId(dto);
            } catch (Exception e) {
            } finally {
                closeDataBase(database);
            }
        }
    }

    /**
     * Empties ten tables while keeping their schema. All deletes share one try, so an exception on
     * one table leaves the following tables untouched and is swallowed.
     */
    public void clearAllTables() {
        SQLiteDatabase database = null;
        try {
            database = openDatabse();
            database.delete("friend_history", null, null);
            database.delete("group_history", null, null);
            database.delete("chat_bg", null, null);
            database.delete("chat_log_history", null, null);
            database.delete("ring_tag", null, null);
            database.delete("tag_members", null, null);
            database.delete("group_activity_time", null, null);
            database.delete("non_profile_friend", null, null);
            database.delete("chat_settings", null, null);
            database.delete("chat_info", null, null);
        } catch (Exception e) {
        } finally {
            closeDataBase(database);
        }
    }

    /**
     * Synchronized on this instance, like openDatabse, so opening and closing through this class
     * do not interleave; the connection bookkeeping itself belongs to DatabaseHandler.
     */
    public synchronized void closeDataBase(SQLiteDatabase database) {
        DatabaseHandler.getInstance().closeDataBase(database);
    }

    /**
     * delete the rows in table based on condition
     *
     * @param tabelName
     * @param whereClause
     * @param whereArgs
     * @param database
     */
    public int delete(String tabelName, String whereClause, String[] whereArgs, SQLiteDatabase database) {
        // Returns the number of rows removed; the connection belongs to the caller, which opens
        // and closes it.
        return database.delete(tabelName, whereClause, whereArgs);
    }

    /**
     * Removes one friend message and, if the chat list was showing it, rebuilds the summary from
     * the newest message left.
     */
    public int deleteFriendChat(String packetID, long friendId, long yourId,
                                String fromScreen) {
        // -1 is returned when opening or deleting throws; otherwise the number of chat_log_history
        // rows removed, which is 0 when the message was not the one on the summary.
        int val = -1;
        SQLiteDatabase database = null;
        try {
            database = openDatabse();
            database.delete("friend_history", "packet_id=?",
                    new String[]{packetID});
            // The summary row stores the packet id of the message it previews, so deleting by
            // packet id removes it only when this message was the latest one; only then is a
            // replacement needed.
            val = database.delete("chat_log_history", "packet_id=?",
                    new String[]{packetID});
            if (val > 0) {
                ChatMessageDTO dto = findLatestFriendMessage(friendId, yourId);
                // A dto without a packet id means no messages remain with this friend, so
                // listeners get an empty dto carrying just the owner and the summary stays
                // deleted; otherwise the newest remaining message is written back as a new summary
                // row.
                if (dto.getPacketID() == null) {
                    dto = new ChatMessageDTO();
                    dto.setOwnerId(yourId);
                    ChatUtils.notifyChatLog(1029, dto);
                } else
                    insertFriendChatLog(dto, 20, yourId);
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("DELETE_CALL_LOG", e);
        } finally {
            closeDataBase(database);
        }
        return val;
    }

    /**
     * Wipes a whole friend conversation for one owner: messages in either direction, then the
     * summary row. Both deletes run on one connection, and rows of other owners stay.
     */
    public void deleteFriendChatHistory(long friendId, long yourId) {
        SQLiteDatabase database = null;
        try {
            database = openDatabse();
            delete("friend_history", "log_owner_id = ? AND (friend_name= ? OR user_name = ? )",
                    new String[]{String.valueOf(yourId), String.valueOf(friendId), String.valueOf(friendId)}, database);
            delete("chat_log_history", "friend_name =? AND log_owner_id =? ",
                    new String[]{String.valueOf(friendId), String.valueOf(yourId)}, database);
        } catch (Exception e) {
        } finally {
            closeDataBase(database);
        }
    }

    /**
     * Group counterpart of deleteFriendChat; when the deleted message was on the summary, the
     * latest remaining group message is written back, or an empty dto with only the owner is sent
     * with 1030.
     */
    public void deleteGroupChat(String packetID, long tagId) {
        SQLiteDatabase database = null;
        try {
            database = openDatabse();
            database.delete("group_history", "packet_id=?",
                    new String[]{packetID});
            int val = database.delete("chat_log_history", "packet_id=?",
                    new String[]{packetID});
            if (val > 0) {
                ChatMessageDTO dto = findLatestGroupMessage(tagId);
                if (dto.getPacketID() == null) {
                    dto = new ChatMessageDTO();
                    dto.setOwnerId(UserHelper.getInstance(App.getContext()).getUserTableId());
                    ChatUtils.notifyChatLog(1030, dto);
                } else
                    insertGroupChatLog(dto, 21);
            }
        } catch (Exception e) {
        } finally {
            closeDataBase(database);
        }
    }

    public void deleteGroupChatOfGivenLimit(long tagId, int limit) {
        SQLiteDatabase database = null;
        try {
            database = openDatabse();
            // Trims the oldest limit messages of a group. The subquery picks the message_date
            // values of those rows and the outer DELETE removes rows whose message_date is among
            // them. Example: limit 2 with dates 10, 20 and 30 deletes the rows dated 10 and 20.
            database.delete("group_history", "message_date IN (SELECT message_date FROM group_history WHERE tag_id = "
                            + tagId + " ORDER BY message_date LIMIT " + limit + ")"
                    , null);
        } catch (Exception e) {
        } finally {
            closeDataBase(database);
        }
    }

    public void deleteSingleChatOfGivenLimit(long friendId, int limit) {
        SQLiteDatabase database = null;
        try {
            database = openDatabse();
            // Same trimming for a friend conversation, ordered by time and matching either
            // direction; there is no owner condition, so rows of every owner for this friend id
            // count.
            database.delete("friend_history", "time IN (SELECT time FROM friend_history WHERE user_name = '"
                            + friendId + "' OR friend_name = '" + friendId
                            + "' ORDER BY time LIMIT " + limit + ")"
                    , null);
        } catch (Exception e) {
        } finally {
            closeDataBase(database);
        }
    }

    /**
     * Clears one group's messages and its summary row. The summary delete compares the TEXT
     * friend_name with a bare number; SQLite applies the column's text affinity to the number
     * first, so it matches the stored digits.
     */
    public void deleteTagChatHistory(long tagId) {
        SQLiteDatabase database = null;
        try {
            database = openDatabse();
            delete("group_history", "tag_id=?", new String[]{String.valueOf(tagId)}, database);
            delete("chat_log_history", "friend_name=" + tagId, null, database);
        } catch (Exception e) {
        } finally {
            closeDataBase(database);
        }
    }

    /**
     * Delete the chat log entry of the given friend or group for the given owner
     *
     * @param friendId
     */
    public void deleteTagChatHistoryByUserId(long friendId, long yourId) {
        // Removes only the summary row for this friend or group and owner; the message history
        // itself stays.
        SQLiteDatabase database = null;
        try {
            database = openDatabse();
            delete("chat_log_history", "friend_name =? AND log_owner_id =? ",
                    new String[]{String.valueOf(friendId), String.valueOf(yourId)}, database);
        } catch (Exception e) {
        } finally {
            closeDataBase(database);
        }
    }

    /**
     * Returns every row and column of the table; the caller must close the cursor and the
     * connection.
     */
    public Cursor doQuery(String TableName, SQLiteDatabase database) {
        Cursor cursor;
        cursor = database.query(TableName, null, null, null, null, null, null);
        return cursor;
    }

    public ArrayList<ChatLogDto> getAllChatLog(long yourId) {
        // Counts the owner's summary rows first and passes that count as the LIMIT, so the list
        // holds all of them; with no rows, LIMIT 0 yields an empty list.
        return getAllChatLog(getChatLogCount(yourId), yourId);
    }

    /**
     * Marks what the last run left unfinished as failed, so the rows offer a retry: interrupted
     * file transfers and messages stuck while sending, of friend and group chats.
     */
    public void updateFileFailedMessage() {
        // The order matters: the file sweeps run first, so an owner row at chat_status 102 with
        // file state 4 already carries 20 or 15 when the stuck-sending sweep looks at it and no
        // longer takes that sweep's file-state-4 branch. Each step opens and closes its own
        // connections.
        getAllFileNotDownloadedFrienMessage();
        getAllFileNotDownloadedGroupMessage();
        getAllSendingStackedFriendMessage();
        getAllSendingStackedGroupMessage();
    }

    /**
     * Resets the file status of friend messages whose file transfer did not finish.
     */
    public void getAllFileNotDownloadedFrienMessage() {
        // Collects rows first and writes only after the cursor and connection are closed, since
        // each update opens its own connection.
        ArrayList<ChatMessageDTO> dtoList = new ArrayList<ChatMessageDTO>();
        SQLiteDatabase database = openDatabse();
        // Only file states 4, 3 and 12 are looked at, across every owner and friend.
        String sqlQuery = "SELECT friend_name,user_name,message,chat_status,time,mt,packet_id,file_down_status,remote_url,firstlongpressed,packet_type,secret_status FROM friend_history WHERE file_down_status=4 OR file_down_status=3 OR file_down_status=12";

        Cursor cursor = database.rawQuery(sqlQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    ChatMessageDTO dto = new ChatMessageDTO();
                    dto.setPacketType(cursor.getInt(cursor.getColumnIndex("packet_type")));
                    dto.setFriendId(Long.parseLong(cursor.getString(cursor.getColumnIndex("friend_name"))));
                    dto.setUserId(Long.parseLong(cursor.getString(cursor.getColumnIndex("user_name"))));
                    dto.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                    dto.setMessageStatus(cursor.getInt(cursor.getColumnIndex("chat_status")));
                    dto.setMessageDate(cursor.getLong(cursor.getColumnIndex("time")));
                    dto.setMessageType(cursor.getInt(cursor.getColumnIndex("mt")));
                    dto.setPacketID(cursor.getString(cursor.getColumnIndex("packet_id")));
                    dto.setFile_down_status(cursor.getInt(cursor.getColumnIndex("file_down_status")));
                    dto.setRemoteUrl(cursor.getString(cursor.getColumnIndex("remote_url")));
                    dto.setFirstLongPressed(cursor.getLong(cursor.getColumnIndex("firstlongpressed")));
                    dto.setSecretVisibilityOrActivityType(cursor.getInt(cursor
                            .getColumnIndex("secret_status")) > 0);
                    // Messages from others always qualify; the owner's own messages qualify only
                    // when chat_status is none of 1, 2, 3 and 4. Example: an outgoing row at
                    // status 102 is reset, one at status 3 keeps its file state.
                    if (!ChatUtils.isOwner(dto.getUserId())) {
                        dtoList.add(dto);
                    } else {
                        if (dto.getMessageStatus() != 3
                                && dto.getMessageStatus() != 2
                                && dto.getMessageStatus() != 1
                                && dto.getMessageStatus() != 4) {
                            dtoList.add(dto);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDataBase(database);
        }
        // A row that has a remote URL gets file state 20, one without gets 15.
        for (int i = 0; i < dtoList.size(); i++) {
            if (dtoList.get(i).getRemoteUrl() != null) {
                updateFriendChatFIleDounStatus(dtoList.get(i).getPacketID(), 20);
            } else {
                updateFriendChatFIleDounStatus(dtoList.get(i).getPacketID(), 15);
            }
        }
    }

    public void getAllFileNotDownloadedGroupMessage() {
        // Group version of the file sweep: the same three states and the same 20 or 15 outcome,
        // but only messages sent by others are reset.
        ArrayList<ChatMessageDTO> groupDtoList = new ArrayList<ChatMessageDTO>();
        SQLiteDatabase database = openDatabse();
        String sqlQuery = "SELECT packet_type,mt,chat_status,packet_id,user_name,full_name,tag_name,message,message_date,file_down_status,remote_url,tag_id,firstlongpressed,packet_type FROM group_history WHERE file_down_status=4 OR file_down_status=3 OR file_down_status=12";
        Cursor cursor = database.rawQuery(sqlQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    ChatMessageDTO dto = new ChatMessageDTO();
                    dto.setPacketType(cursor.getInt(cursor.getColumnIndex("packet_type")));
                    dto.setMessageType(cursor.getInt(cursor.getColumnIndex("mt")));
                    dto.setMessageStatus(cursor.getInt(cursor.getColumnIndex("chat_status")));
                    dto.setPacketID(cursor.getString(cursor.getColumnIndex("packet_id")));
                    dto.setUserId(Long.parseLong(cursor.getString(cursor.getColumnIndex("user_name"))));
                    dto.setFullName(cursor.getString(cursor.getColumnIndex("full_name")));
                    dto.setTagName(cursor.getString(cursor.getColumnIndex("tag_name")));
                    dto.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                    dto.setMessageDate(cursor.getLong(cursor.getColumnIndex("message_date")));
                    dto.setFile_down_status(cursor.getInt(cursor.getColumnIndex("file_down_status")));
                    dto.setRemoteUrl(cursor.getString(cursor.getColumnIndex("remote_url")));
                    dto.setTagId(cursor.getLong(cursor.getColumnIndex("tag_id")));
                    // In group_history the firstlongpressed column holds the read status, as
                    // updateGroupChatReadStatus writes it, so it is read into the read status
                    // here.
                    dto.setReadStatus(cursor.getInt(cursor.getColumnIndex("firstlongpressed")));
                    // The logged-in user's own group messages are skipped here whatever their chat
                    // status; getAllSendingStackedGroupMessage handles those at status 102.
                    if (!ChatUtils.isOwner(dto.getUserId())) {
                        groupDtoList.add(dto);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDataBase(database);
        }
        for (int i = 0; i < groupDtoList.size(); i++) {
            if (groupDtoList.get(i).getRemoteUrl() != null) {
                updateGroupChatFIleDounStatus(groupDtoList.get(i).getPacketID(), 20);
            } else {
                updateGroupChatFIleDounStatus(groupDtoList.get(i).getPacketID(), 15);
            }
        }
    }

    /**
     * Resets the state of the logged-in user's friend messages that were
     * stuck while sending.
     */
    public void getAllSendingStackedFriendMessage() {
        ArrayList<ChatMessageDTO> dtoList = new ArrayList<ChatMessageDTO>();
        SQLiteDatabase database = openDatabse();
        // Picks rows at chat_status 102 from every owner; the ownership filter happens in Java
        // below.
        String sqlQuery = "SELECT friend_name,user_name,message,chat_status,time,mt,packet_id,file_down_status,remote_url,firstlongpressed,packet_type,secret_status FROM friend_history WHERE chat_status=102";

        Cursor cursor = database.rawQuery(sqlQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    ChatMessageDTO dto = new ChatMessageDTO();
                    dto.setPacketType(cursor.getInt(cursor.getColumnIndex("packet_type")));
                    dto.setFriendId(Long.parseLong(cursor.getString(cursor.getColumnIndex("friend_name"))));
                    dto.setUserId(Long.parseLong(cursor.getString(cursor.getColumnIndex("user_name"))));
                    dto.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                    dto.setMessageStatus(cursor.getInt(cursor.getColumnIndex("chat_status")));
                    dto.setMessageDate(cursor.getLong(cursor.getColumnIndex("time")));
                    dto.setMessageType(cursor.getInt(cursor.getColumnIndex("mt")));
                    dto.setPacketID(cursor.getString(cursor.getColumnIndex("packet_id")));
                    dto.setFile_down_status(cursor.getInt(cursor.getColumnIndex("file_down_status")));
                    dto.setRemoteUrl(cursor.getString(cursor.getColumnIndex("remote_url")));
                    dto.setFirstLongPressed(cursor.getLong(cursor.getColumnIndex("firstlongpressed")));
                    dto.setSecretVisibilityOrActivityType(cursor.getInt(cursor
                            .getColumnIndex("secret_status")) > 0);
                    // Only the logged-in user's outgoing messages are reset; messages from others
                    // are left as they are.
                    if (ChatUtils.isOwner(dto.getUserId())) {
                        dtoList.add(dto);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDataBase(database);
        }

        for (int i = 0; i < dtoList.size(); i++) {
            // Types other than 7, 10, 23, 8 and 9 just get chat_status 100. For those five types
            // the file state decides: 5, 0, 14 or 13 become file state 6; 4 becomes 20 with a
            // remote URL or 15 without; 7 sets chat_status 100; any other state leaves the row at
            // 102. Example: type 10 with file state 0 ends with file state 6 and chat status still
            // 102.
            if (dtoList.get(i).getMessageType() != 7
                    && dtoList.get(i).getMessageType() != 10
                    && dtoList.get(i).getMessageType() != 23
                    && dtoList.get(i).getMessageType() != 8
                    && dtoList.get(i).getMessageType() != 9) {
                updateFriendChatTable(dtoList.get(i).getPacketID(),
                        100);
            } else {
                if (dtoList.get(i).getFile_down_status() == 5
                        || dtoList.get(i).getFile_down_status() == 0
                        || dtoList.get(i).getFile_down_status() == 14
                        || dtoList.get(i).getFile_down_status() == 13) {
                    updateFriendChatFIleDounStatus(dtoList.get(i).getPacketID(),
                            6);
                } else if (dtoList.get(i).getFile_down_status() == 4) {
                    if (dtoList.get(i).getRemoteUrl() != null) {
                        updateFriendChatFIleDounStatus(dtoList.get(i).getPacketID(), 20);
                    } else {
                        updateFriendChatFIleDounStatus(dtoList.get(i).getPacketID(), 15);
                    }
                } else if (dtoList.get(i).getFile_down_status() == 7) {
                    updateFriendChatTable(dtoList.get(i).getPacketID(),
                            100);
                }
            }
        }
    }

    /**
     * Resets the state of the logged-in user's group messages that were
     * stuck while sending.
     */
    public void getAllSendingStackedGroupMessage() {
        ArrayList<ChatMessageDTO> groupDtoList = new ArrayList<ChatMessageDTO>();
        SQLiteDatabase database = openDatabse();
        // Same selection as the friend sweep, over group_history.
        String sqlQuery = "SELECT packet_type,mt,chat_status,packet_id,user_name,full_name,tag_name,message,message_date,file_down_status,remote_url,tag_id,firstlongpressed,packet_type FROM group_history WHERE chat_status=102";
        Cursor cursor = database.rawQuery(sqlQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    ChatMessageDTO dto = new ChatMessageDTO();
                    dto.setPacketType(cursor.getInt(cursor.getColumnIndex("packet_type")));
                    dto.setMessageType(cursor.getInt(cursor.getColumnIndex("mt")));
                    dto.setMessageStatus(cursor.getInt(cursor.getColumnIndex("chat_status")));
                    dto.setPacketID(cursor.getString(cursor.getColumnIndex("packet_id")));
                    dto.setUserId(Long.parseLong(cursor.getString(cursor.getColumnIndex("user_name"))));
                    dto.setFullName(cursor.getString(cursor.getColumnIndex("full_name")));
                    dto.setTagName(cursor.getString(cursor.getColumnIndex("tag_name")));
                    dto.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                    dto.setMessageDate(cursor.getLong(cursor.getColumnIndex("message_date")));
                    dto.setFile_down_status(cursor.getInt(cursor.getColumnIndex("file_down_status")));
                    dto.setRemoteUrl(cursor.getString(cursor.getColumnIndex("remote_url")));
                    dto.setTagId(cursor.getLong(cursor.getColumnIndex("tag_id")));
                    dto.setReadStatus(cursor.getInt(cursor.getColumnIndex("firstlongpressed")));
                    // Ownership is tested by comparing with the UserHelper id directly, where the
                    // friend sweep uses ChatUtils.isOwner.
                    if (dto.getUserId() == UserHelper.getInstance(App.getContext()).getUserTableId()) {
                        groupDtoList.add(dto);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDataBase(database);
        }
        for (int i = 0; i < groupDtoList.size(); i++) {
            // Same decision table as the friend sweep through the group updaters.
            // updateGroupChatTable skips rows whose stored status is 3, but these rows were
            // selected at 102, so its check lets them through.
            if (groupDtoList.get(i).getMessageType() != 10
                    && groupDtoList.get(i).getMessageType() != 7
                    && groupDtoList.get(i).getMessageType() != 23
                    && groupDtoList.get(i).getMessageType() != 8
                    && groupDtoList.get(i).getMessageType() != 9) {
                updateGroupChatTable(groupDtoList.get(i).getPacketID(),
                        100);
            } else {
                if (groupDtoList.get(i).getFile_down_status() == 5
                        || groupDtoList.get(i).getFile_down_status() == 0
                        || groupDtoList.get(i).getFile_down_status() == 14
                        || groupDtoList.get(i).getFile_down_status() == 13) {
                    updateGroupChatFIleDounStatus(groupDtoList.get(i).getPacketID(),
                            6);
                } else if (groupDtoList.get(i).getFile_down_status() == 4) {
                    if (groupDtoList.get(i).getRemoteUrl() != null) {
                        updateGroupChatFIleDounStatus(groupDtoList.get(i).getPacketID(), 20);
                    } else {
                        updateGroupChatFIleDounStatus(groupDtoList.get(i).getPacketID(), 15);
                    }
                } else if (groupDtoList.get(i).getFile_down_status() == 7) {
                    updateGroupChatTable(groupDtoList.get(i).getPacketID(),
                            100);
                }
            }
        }
    }

    public List<CallRecord> getCallDetailsLog(long userId) {
        List<CallRecord> parseList = new ArrayList<CallRecord>();
        // Call entries (mt 16) in either direction with userId, newest first and capped at 100;
        // there is no owner filter.
        String Query = "SELECT id,packet_id,time,message , friend_name FROM friend_history WHERE (friend_name = '" + userId
                + "' OR user_name = '" + userId + "') AND mt = 16 ORDER BY time DESC  LIMIT 100";
        SQLiteDatabase database = openDatabse();
        Cursor cursor = database.rawQuery(Query, null);
        try {
            // A parse failure jumps to the outer catch and ends the loop; the records added before
            // it are still returned.
            if (cursor.moveToFirst()) {
                do {
                    CallRecord record = new CallRecord();
                    record.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    record.setCallId(cursor.getString(cursor.getColumnIndex("packet_id")));
                    record.setCallingTime(cursor.getLong(cursor.getColumnIndex("time")));
                    // The friend id on the record comes from friend_name for every row, whichever
                    // side placed the call.
                    record.setFriendUtId(Long.parseLong(cursor.getString(cursor.getColumnIndex("friend_name"))));
                    record.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                    parseList.add(record);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDataBase(database);
        }
        return parseList;
    }

    public ArrayList<ChatBackgroundItem> getChatBgFromDB(long yourId, String chatBG) {
        ArrayList<ChatBackgroundItem> chatImageUrlList = new ArrayList<ChatBackgroundItem>();
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = openDatabse();
            String query = "SELECT  id,chat_bg_url FROM chat_bg";
            cursor = database.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ChatBackgroundItem backgroundItem = new ChatBackgroundItem();
                    backgroundItem.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    backgroundItem.setFullurl(cursor.getString(cursor.getColumnIndex("chat_bg_url")));
                    String current_bg_url = backgroundItem.getFullurl();
                    // Builds a list without duplicate URLs, with the selected background first. A
                    // URL that chatBG ends with goes to index 0 unless an entry already ends with
                    // it; any other URL is appended only if no entry ends with it. Example: chatBG
                    // ".../b.jpg" and rows a.jpg, b.jpg, a.jpg give [b.jpg, a.jpg].
                    if (chatBG.endsWith(current_bg_url)) {
                        if (hasChatBgUrl(chatImageUrlList, current_bg_url)) {
                            chatImageUrlList.remove(backgroundItem);
                        } else {
                            chatImageUrlList.add(0, backgroundItem);
                        }
                    } else if (!hasChatBgUrl(chatImageUrlList, current_bg_url)) {
                        chatImageUrlList.add(backgroundItem);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDataBase(database);
        }
        return chatImageUrlList;
    }

    /**
     * load group history messages from database
     *
     * @param tagId
     * @param lastLoad
     * @param upDownLimit
     * @param listener
     * @return @Vector(ChatMessageItem)
     */
    public Vector<ChatMessageItem> getChatHistoryGroupWIthLimit(long tagId, int lastLoad,
                                                                int upDownLimit, MessageActionListener listener) {
        Vector<ChatMessageItem> chatItemList = new Vector<ChatMessageItem>();
        SQLiteDatabase database = openDatabse();
        // Pages oldest first: LIMIT lastLoad, upDownLimit skips lastLoad rows and returns at most
        // upDownLimit. Example: 0, 20 gives the first twenty messages and 20, 20 the next twenty.
        String sqlQuery = "SELECT packet_type,mt,chat_status,packet_id,user_name,full_name,tag_name,message,caption,message_date,file_down_status,remote_url,tag_id,firstlongpressed,is_favorite FROM group_history WHERE tag_id = "
                + tagId + " order by message_date asc LIMIT " + lastLoad + " , " + upDownLimit;
        Cursor cursor = database.rawQuery(sqlQuery, null);
        ChatMessageItem item;
        try {
            if (cursor.moveToFirst()) {
                do {
                    ChatMessageDTO dto = new ChatMessageDTO();
                    dto.setPacketType(cursor.getInt(cursor.getColumnIndex("packet_type")));
                    dto.setMessageType(cursor.getInt(cursor.getColumnIndex("mt")));
                    dto.setMessageStatus(cursor.getInt(cursor.getColumnIndex("chat_status")));
                    dto.setPacketID(cursor.getString(cursor.getColumnIndex("packet_id")));
                    dto.setUserId(Long.parseLong(cursor.getString(cursor.getColumnIndex("user_name"))));
                    dto.setFullName(cursor.getString(cursor.getColumnIndex("full_name")));
                    dto.setTagName(cursor.getString(cursor.getColumnIndex("tag_name")));
                    dto.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                    dto.setMessageDate(cursor.getLong(cursor.getColumnIndex("message_date")));
                    dto.setFile_down_status(cursor.getInt(cursor.getColumnIndex("file_down_status")));
                    dto.setRemoteUrl(cursor.getString(cursor.getColumnIndex("remote_url")));
                    dto.setTagId(cursor.getLong(cursor.getColumnIndex("tag_id")));
                    dto.setReadStatus(cursor.getInt(cursor.getColumnIndex("firstlongpressed")));
                    dto.setCaption(cursor.getString(cursor.getColumnIndex("caption")));
                    // is_favorite is read as text and only "1" sets the flag; NULL or "0" leaves
                    // it at the dto's default.
                    String value = cursor.getString(cursor.getColumnIndex("is_favorite"));
                    if (value != null && value.equalsIgnoreCase("1")) {
                        dto.setFavorite(true);
                    }

                    // Rows whose sender parses to 0 are left out, and the factory may return null
                    // for a row it cannot turn into an item.
                    if (dto.getUserId() != 0) {
                        item = ChatMessageFactory.makeGroupChatMessageBridge(dto, listener);
                        if (item != null) {
                            chatItemList.add(item);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDataBase(database);
        }
        return chatItemList;
    }

    public ChatLogDto getChatLogByPacketId(String packeId) {
        // sqlEscapeString wraps the value in single quotes and doubles any quote inside it. A null
        // argument becomes the text null through String.valueOf and is then searched literally.
        String sqlQuery = "select * from chat_log_history where packet_id = "
                + DatabaseUtils.sqlEscapeString(String.valueOf(packeId));
        ArrayList<ChatLogDto> parseList = getAllChatLog(sqlQuery);

        // Only the first match is returned, null when none.
        if (parseList.size() > 0) {
            return parseList.get(0);
        }

        return null;
    }

    /**
     * count the chat log entries of the given owner
     *
     * @param yourId
     * @return
     */
    public int getChatLogCount(long yourId) {
        // 0 is returned on any failure as well as for an owner without rows.
        int count = 0;
        SQLiteDatabase database = null;
        try {
            database = openDatabse();
            Cursor cursor = doQuery("chat_log_history", new String[]{"id"},
                    "log_owner_id =  " + yourId, database);
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
        } finally {
            closeDataBase(database);
        }
        return count;
    }

    /**
     * load the favorite messages of a friend chat
     *
     * @param tagId  - friend id
     * @param yourId
     * @return
     */
    public Vector<ChatMessageItem> getFavFriendChatItems(long tagId, long yourId) {
        Vector<ChatMessageItem> chatItemList = new Vector<ChatMessageItem>();
        ChatMessageItem item = null;

        // Favorites of one friend conversation for one owner, oldest first and without paging;
        // is_favorite is compared with the text '1'.
        String sqlQuery = "SELECT friend_name,user_name,message,chat_status,time,mt,packet_id,file_down_status,chat_file_share_status,remote_url,firstlongpressed,chat_timeout,log_owner_id,packet_type,secret_status,caption FROM friend_history WHERE (friend_name = '"
                + tagId + "' OR user_name = '" + tagId + "') and log_owner_id = " + yourId
                + " AND is_favorite = '1' ORDER BY time ASC ";

        SQLiteDatabase database = openDatabse();
        Cursor cursor = database.rawQuery(sqlQuery, null);
        if (cursor.moveToFirst()) {
            do {
                ChatMessageDTO dto = new ChatMessageDTO();
                dto.setPacketType(cursor.getInt(cursor.getColumnIndex("packet_type")));
                dto.setFriendId(Long.parseLong(cursor.getString(cursor.getColumnIndex("friend_name"))));
                dto.setUserId(Long.parseLong(cursor.getString(cursor.getColumnIndex("user_name"))));
                dto.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                dto.setReadStatus(cursor.getInt(cursor.getColumnIndex("chat_file_share_status")));
                dto.setMessageStatus(cursor.getInt(cursor.getColumnIndex("chat_status")));
                dto.setMessageDate(cursor.getLong(cursor.getColumnIndex("time")));
                dto.setMessageType(cursor.getInt(cursor.getColumnIndex("mt")));
                dto.setPacketID(cursor.getString(cursor.getColumnIndex("packet_id")));
                dto.setFile_down_status(cursor.getInt(cursor.getColumnIndex("file_down_status")));
                dto.setRemoteUrl(cursor.getString(cursor.getColumnIndex("remote_url")));
                dto.setFirstLongPressed(cursor.getLong(cursor.getColumnIndex("firstlongpressed")));
                dto.setTimeout(cursor.getInt(cursor.getColumnIndex("chat_timeout")));
                dto.setCaption(cursor.getString(cursor.getColumnIndex("caption")));
                dto.setOwnerId(cursor.getLong(cursor.getColumnIndex("log_owner_id")));
                // Here only a stored 1 counts as secret, the same test getFriendChatHistory uses,
                // while the startup sweeps treat any positive value as set.
                dto.setSecretVisibilityOrActivityType(cursor.getInt(cursor
                        .getColumnIndex("secret_status")) == 1);
                // Every row here matched is_favorite, so the flag is set without reading it back.
                dto.setFavorite(true);
                if (dto.getUserId() != 0) {
                    // No listener is attached to favorite items.
                    item = ChatMessageFactory.makeFriendChatMessageBridge(dto, null, yourId);
                    if (item != null) {
                        chatItemList.add(item);
                    }
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        closeDataBase(database);
        return chatItemList;
    }

    /**
     * load the favorite messages of a group chat
     *
     * @param tagId
     * @param yourId
     * @return
     */
    public Vector<ChatMessageItem> getFavGroupChatItems(long tagId, long yourId) {
        Vector<ChatMessageItem> chatItemList = new Vector<ChatMessageItem>();
        // Group favorites, oldest first and without paging, using the same '1' text test on
        // is_favorite.
        String sqlQuery = "SELECT packet_type,mt,chat_status,packet_id,user_name,full_name,tag_name,message,caption,message_date,file_down_status,remote_url,tag_id,firstlongpressed FROM group_history WHERE tag_id = "
                + tagId + " AND is_favorite = '1' order by message_date asc ";
        SQLiteDatabase database = openDatabse();
        Cursor cursor = database.rawQuery(sqlQuery, null);
        ChatMessageItem item;
        try {
            if (cursor.moveToFirst()) {
                do {
                    ChatMessageDTO dto = new ChatMessageDTO();
                    dto.setPacketType(cursor.getInt(cursor.getColumnIndex("packet_type")));
                    dto.setMessageType(cursor.getInt(cursor.getColumnIndex("mt")));
                    dto.setMessageStatus(cursor.getInt(cursor.getColumnIndex("chat_status")));
                    dto.setPacketID(cursor.getString(cursor.getColumnIndex("packet_id")));
                    dto.setUserId(Long.parseLong(cursor.getString(cursor.getColumnIndex("user_name"))));
                    dto.setFullName(cursor.getString(cursor.getColumnIndex("full_name")));
                    dto.setTagName(cursor.getString(cursor.getColumnIndex("tag_name")));
                    dto.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                    dto.setMessageDate(cursor.getLong(cursor.getColumnIndex("message_date")));
                    dto.setFile_down_status(cursor.getInt(cursor.getColumnIndex("file_down_status")));
                    dto.setRemoteUrl(cursor.getString(cursor.getColumnIndex("remote_url")));
                    dto.setTagId(cursor.getLong(cursor.getColumnIndex("tag_id")));
                    // Group read status is kept in firstlongpressed, so it is read into the read
                    // status field.
                    dto.setReadStatus(cursor.getInt(cursor.getColumnIndex("firstlongpressed")));
                    dto.setCaption(cursor.getString(cursor.getColumnIndex("caption")));
                    dto.setFavorite(true);
                    if (dto.getUserId() != 0) {
                        item = ChatMessageFactory.makeGroupChatMessageBridge(dto, null);
                        if (item != null) {
                            chatItemList.add(item);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDataBase(database);
        }
        return chatItemList;
    }

    public String getFirstGroupChatPacketId(long tagId) {
        String packetId = "";
        SQLiteDatabase database = openDatabse();
        // The bare packet_id beside MIN(message_date) takes its value from the oldest row, as
        // SQLite documents for a single min or max aggregate. With no rows the one result row has
        // NULL there, so getString yields null and the empty-string default is replaced.
        String query = "SELECT packet_id, MIN(message_date) FROM group_history WHERE tag_id = " + tagId;

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                packetId = cursor.getString(0);
                cursor.close();
            }
        } catch (Exception e) {
        } finally {
            closeDataBase(database);
        }

        return packetId;
    }

    public String getFirstSingleChatPacketId(long userId) {
        String packetId = "";
        SQLiteDatabase database = openDatabse();
        // Same MIN pattern over friend_history, matching either direction and all owners.
        String query = "SELECT packet_id, MIN(time) FROM friend_history WHERE user_name = '" + userId
                + "' OR friend_name = '" + userId + "'";

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                packetId = cursor.getString(0);
                cursor.close();
            }
        } catch (Exception e) {
        } finally {
            closeDataBase(database);
        }

        return packetId;
    }

    public Vector<ChatMessageItem> getFriendChatHistory(long id, int lastLoad, int upDownLimit,
                                                        MessageActionListener listener, long yourId) {
        Vector<ChatMessageItem> chatItemList = new Vector<ChatMessageItem>();
        ChatMessageItem item;

        // One page of a friend conversation for one owner, oldest first: LIMIT lastLoad,
        // upDownLimit, as in the group loader.
        String sqlQuery = "SELECT friend_name,user_name,message,chat_status,time,mt,packet_id,file_down_status,chat_file_share_status,remote_url,firstlongpressed,chat_timeout,log_owner_id,packet_type,secret_status,caption,is_favorite FROM friend_history WHERE (friend_name = '"
                + id + "' OR user_name = '" + id + "') and log_owner_id = " + yourId + " ORDER BY time ASC  LIMIT "
                + lastLoad + " , " + upDownLimit;
        SQLiteDatabase database = openDatabse();
        Cursor cursor = database.rawQuery(sqlQuery, null);
        // packetIdList is one list reused by every call that merges into the same item, so the
        // item shown at the end carries the packet ids of its whole run; a new list starts when a
        // run breaks.
        ArrayList<String> packetIdList = new ArrayList<String>();
        if (cursor.moveToFirst()) {
            // callListIndex counts the items actually added, so callListIndex - 1 is always the
            // last item and a call can only merge into its immediate predecessor.
            int callListIndex = 0;
            do {
                ChatMessageDTO dto = new ChatMessageDTO();
                dto.setPacketType(cursor.getInt(cursor.getColumnIndex("packet_type")));
                dto.setFriendId(Long.parseLong(cursor.getString(cursor.getColumnIndex("friend_name"))));
                dto.setUserId(Long.parseLong(cursor.getString(cursor.getColumnIndex("user_name"))));
                dto.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                dto.setReadStatus(cursor.getInt(cursor.getColumnIndex("chat_file_share_status")));
                dto.setMessageStatus(cursor.getInt(cursor.getColumnIndex("chat_status")));
                dto.setMessageDate(cursor.getLong(cursor.getColumnIndex("time")));
                dto.setMessageType(cursor.getInt(cursor.getColumnIndex("mt")));
                dto.setPacketID(cursor.getString(cursor.getColumnIndex("packet_id")));
                dto.setFile_down_status(cursor.getInt(cursor.getColumnIndex("file_down_status")));
                dto.setRemoteUrl(cursor.getString(cursor.getColumnIndex("remote_url")));
                dto.setFirstLongPressed(cursor.getLong(cursor.getColumnIndex("firstlongpressed")));
                dto.setTimeout(cursor.getInt(cursor.getColumnIndex("chat_timeout")));
                String value = cursor.getString(cursor.getColumnIndex("is_favorite"));
                if (value != null && value.equalsIgnoreCase("1")) {
                    dto.setFavorite(true);
                }
                dto.setCaption(cursor.getString(cursor.getColumnIndex("caption")));
                dto.setOwnerId(cursor.getLong(cursor.getColumnIndex("log_owner_id")));
                dto.setSecretVisibilityOrActivityType(cursor.getInt(cursor
                        .getColumnIndex("secret_status")) == 1);
                if (dto.getUserId() != 0) {
                    // consecutive calls of the same type on the same day are merged into one item
                    if (dto.getMessageType() == 16) {
                        int callTypeInt = ChatUtils.getCallTypeInt(dto.getMessage());
                        String date = DateUtils.getDate(dto.getMessageDate(), "yyyy MMMM dd");
                        if (callListIndex > 0) {
                            try {
                                // Example: two calls of the same type on the same day in a row.
                                // The first becomes an item with count 1 and list [p1]. The second
                                // finds the previous item's type and date equal, adds p2, sets
                                // count 2 and puts its own dto into that item, so the item shows
                                // the later call with both ids.
                                ChatMessageItem message = chatItemList.get(callListIndex - 1);
                                ChatMessageDTO dtoAdded = message.getMessageDTO();
                                int messageInt = ChatUtils.getCallTypeInt(dtoAdded.getMessage());
                                String dateAdded = DateUtils.getDate(dtoAdded.getMessageDate(), "yyyy MMMM dd");
                                if (callTypeInt == messageInt && date.equals(dateAdded)) {
                                    packetIdList.add(dto.getPacketID());
                                    dto.setPacketIdList(packetIdList);
                                    dto.setCallTypeCount(dtoAdded.getCallTypeCount() + 1);
                                    message.setMessageDTO(dto);
                                    chatItemList.set(callListIndex - 1, message);
                                    // continue inside a do-while jumps to the moveToNext
                                    // condition, so the loop still advances and no new item is
                                    // added.
                                    continue;
                                }
                                // The previous item differs in call type or day, so this call
                                // starts a new run with a fresh list and count 1.
                                packetIdList = new ArrayList<>();
                                packetIdList.add(dto.getPacketID());
                                dto.setPacketIdList(packetIdList);
                                dto.setCallTypeCount(1);
                            } catch (Exception ex) {
                            }
                        } else {
                            // The first item of the page has nothing before it to merge with, so
                            // it starts a run.
                            packetIdList = new ArrayList<>();
                            packetIdList.add(dto.getPacketID());
                            dto.setPacketIdList(packetIdList);
                            dto.setCallTypeCount(1);
                        }
                    }

                    if (dto.getMessageType() == 24) {
                        long timeOut = MessageViewFactory.getTimeOutFromMessage(dto.getMessage());
                        // Type 24 messages carry an expiry time inside the message; once the
                        // server-synced clock reaches it, the row is deleted through
                        // deleteFriendChat, which also rebuilds the summary, and it is not shown.
                        // A timeout of 0 never expires.
                        if (timeOut != 0 && ChatManager.getInstance().getCurrentServerSyncedTime() - timeOut >= 0) {
                            deleteFriendChat(dto.getPacketID(), id,
                                    dto.getOwnerId(), "");
                            continue;
                        }
                    }
                    item = ChatMessageFactory.makeFriendChatMessageBridge(dto, listener, yourId);
                    if (item != null) {
                        chatItemList.add(item);
                        // Counted only when an item was really added, keeping callListIndex in
                        // step with chatItemList.
                        callListIndex++;
                    }
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        closeDataBase(database);
        return chatItemList;
    }

    /**
     * get chat message from database
     *
     * @param pId
     * @return
     */
    public String getFriendChatMessage(String pId) {
        SQLiteDatabase database = openDatabse();
        // If several rows share the packet id, the last one read wins. There is no catch, so a
        // failure inside the loop reaches the caller once the finally block has closed the cursor
        // and connection.
        String sqlQuery = "SELECT  message FROM friend_history WHERE packet_id = ?";
        String msg = null;
        Cursor cursor = database.rawQuery(sqlQuery, new String[]{String.valueOf(pId)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    msg = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDataBase(database);
        }
        return msg;
    }

    public ChatMessageDTO getFriendChatMessageDTOs(String packetId) {
        // Returns null when no friend_history row has this packet id.
        String sqlQuery = "SELECT friend_name,user_name,message,chat_status,time,mt,packet_id,chat_file_share_status,file_down_status,remote_url,firstlongpressed,chat_timeout,packet_type,secret_status,is_favorite FROM friend_history WHERE (packet_id = ?)";
        ChatMessageDTO dto = null;
        SQLiteDatabase database = openDatabse();
        Cursor cursor = database.rawQuery(sqlQuery, new String[]{String.valueOf(packetId)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    ChatMessageDTO rowDto = new ChatMessageDTO();
                    rowDto.setPacketType(cursor.getInt(cursor.getColumnIndex("packet_type")));
                    rowDto.setFriendId(Long.parseLong(cursor.getString(cursor.getColumnIndex("friend_name"))));
                    rowDto.setUserId(Long.parseLong(cursor.getString(cursor.getColumnIndex("user_name"))));
                    rowDto.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                    rowDto.setMessageStatus(cursor.getInt(cursor.getColumnIndex("chat_status")));
                    rowDto.setMessageDate(cursor.getLong(cursor.getColumnIndex("time")));
                    rowDto.setReadStatus(cursor.getInt(cursor.getColumnIndex("chat_file_share_status")));
                    rowDto.setMessageType(cursor.getInt(cursor.getColumnIndex("mt")));
                    rowDto.setPacketID(cursor.getString(cursor.getColumnIndex("packet_id")));
                    rowDto.setFile_down_status(cursor.getInt(cursor.getColumnIndex("file_down_status")));
                    rowDto.setRemoteUrl(cursor.getString(cursor.getColumnIndex("remote_url")));
                    rowDto.setFirstLongPressed(cursor.getLong(cursor.getColumnIndex("firstlongpressed")));
                    rowDto.setTimeout(cursor.getInt(cursor.getColumnIndex("chat_timeout")));
                    rowDto.setSecretVisibilityOrActivityType(cursor.getInt(cursor
                            .getColumnIndex("secret_status")) == 1);
                    String value = cursor.getString(cursor.getColumnIndex("is_favorite"));
                    if (value != null && value.equalsIgnoreCase("1")) {
                        rowDto.setFavorite(true);
                    }
                    // only a completely read row replaces the result
                    dto = rowDto;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDataBase(database);
        }
        return dto;
    }

    public int getFriendChatMessageType(String packetId) {
        // -1 means no row or a read failure.
        int messageType = -1;
        String sqlQuery = "SELECT mt FROM friend_history WHERE packet_id = ?";
        SQLiteDatabase database = openDatabse();
        Cursor cursor = database.rawQuery(sqlQuery, new String[]{String.valueOf(packetId)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    messageType = cursor.getInt(cursor.getColumnIndex("mt"));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDataBase(database);
        }
        return messageType;
    }

    /**
     * get chat status from data base through pId
     *
     * @param pId
     * @return
     */
    public int getFriendChatStatus(String pId) {
        // Three outcomes: the stored chat_status when a row exists, 106 when none does, and the
        // initial 102 when an exception is thrown before either is set. Example: an unknown packet
        // id gives 106.
        int chatStatus = 102;
        SQLiteDatabase database = openDatabse();
        try {
            Cursor cursor = doQuery("friend_history",
                    new String[]{"chat_status"},
                    "packet_id = ?", new String[]{String.valueOf(pId)}, null, null, database);
            if (cursor != null && cursor.moveToFirst()) {
                chatStatus = cursor.getInt(0);
                cursor.close();
            } else {
                chatStatus = 106;
            }
        } catch (Exception e) {
        } finally {
            closeDataBase(database);
        }
        return chatStatus;
    }

    public long getFriendFirstLongPressedSenderEnd(String pId) {
        // 0 when no row exists or reading fails.
        long firstLongPressed = 0;
        String sqlQuery = "SELECT firstlongpressed FROM friend_history WHERE packet_id = ?";
        SQLiteDatabase database = openDatabse();
        Cursor cursor = database.rawQuery(sqlQuery, new String[]{String.valueOf(pId)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    firstLongPressed = cursor.getLong(cursor.getColumnIndex("firstlongpressed"));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDataBase(database);
        }
        return firstLongPressed;
    }

    public ArrayList<ChatLogDto> getGroupChatLogById(int limit, long groupId) {
        // Summary rows of all owners for this group, newest first, at most limit; the text of each
        // is built by getAllChatLog(String).
        String sqlQuery = "select * from chat_log_history where friend_name = " + groupId
                + " order by time desc LIMIT " + limit + ";";

        return getAllChatLog(sqlQuery);
    }

    public String getGroupChatMessage(String pId) {
        SQLiteDatabase database = openDatabse();
        // Same last-row-wins pattern without a catch as getFriendChatMessage; getAllChatLog uses
        // it for group text previews.
        String sqlQuery = "SELECT  message FROM group_history WHERE packet_id = ?";
        String msg = null;
        Cursor cursor = database.rawQuery(sqlQuery, new String[]{String.valueOf(pId)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    msg = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDataBase(database);
        }
        return msg;
    }

    public ChatMessageDTO getGroupChatMessageDTOs(String packetId) {
        // Reads group rows by packet id; null when none match.
        String sqlQuery = "SELECT packet_type,mt,chat_status,packet_id,user_name,full_name,tag_name,message,message_date,file_down_status,remote_url,tag_id,firstlongpressed,is_favorite FROM group_history WHERE (packet_id = ?)";
        ChatMessageDTO dto = null;
        SQLiteDatabase database = openDatabse();
        Cursor cursor = database.rawQuery(sqlQuery, new String[]{String.valueOf(packetId)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    ChatMessageDTO rowDto = new ChatMessageDTO();
                    rowDto.setPacketType(cursor.getInt(cursor.getColumnIndex("packet_type")));
                    rowDto.setMessageType(cursor.getInt(cursor.getColumnIndex("mt")));
                    rowDto.setMessageStatus(cursor.getInt(cursor.getColumnIndex("chat_status")));
                    rowDto.setPacketID(cursor.getString(cursor.getColumnIndex("packet_id")));
                    rowDto.setUserId(Long.parseLong(cursor.getString(cursor.getColumnIndex("user_name"))));
                    rowDto.setFullName(cursor.getString(cursor.getColumnIndex("full_name")));
                    rowDto.setTagName(cursor.getString(cursor.getColumnIndex("tag_name")));
                    rowDto.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                    rowDto.setMessageDate(cursor.getLong(cursor.getColumnIndex("message_date")));
                    rowDto.setFile_down_status(cursor.getInt(cursor.getColumnIndex("file_down_status")));
                    rowDto.setRemoteUrl(cursor.getString(cursor.getColumnIndex("remote_url")));
                    rowDto.setTagId(cursor.getLong(cursor.getColumnIndex("tag_id")));
                    // firstlongpressed holds the group read status, so it fills the read status
                    // field.
                    rowDto.setReadStatus(cursor.getInt(cursor.getColumnIndex("firstlongpressed")));
                    String value = cursor.getString(cursor.getColumnIndex("is_favorite"));
                    if (value != null && value.equalsIgnoreCase("1")) {
                        rowDto.setFavorite(true);
                    }
                    // only a completely read row replaces the result
                    dto = rowDto;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDataBase(database);
        }
        return dto;
    }

    /**
     * get group chat status from database
     *
     * @param packetId
     * @return
     */
    public int getGroupChatStatus(String packetId) {
        // Same outcomes as getFriendChatStatus: the stored value, 106 for a missing row, 102 on
        // failure, here reset explicitly in the catch. updateGroupChatTable relies on this to
        // protect a stored 3.
        int chatStatus = 102;
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = openDatabse();
            cursor = database.query("group_history", new String[]
                            {"chat_status"},
                    "packet_id = ?", new String[]{packetId}, null, null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                chatStatus = cursor.getInt(0);
            } else {
                chatStatus = 106;
            }
        } catch (Exception e) {
            chatStatus = 102;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDataBase(database);
        }
        return chatStatus;
    }

    public String getLatestChatMessage(String pId, int packetType, String message) {
        // Starts from the caller's message and returns it unchanged if no row has this packet id
        // or reading fails.
        String sqlQuery = "SELECT message,chat_timeout,mt , file_down_status FROM friend_history WHERE packet_id=?";

        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = openDatabse();
            cursor = database.rawQuery(sqlQuery, new String[]{String.valueOf(pId)});
            if (cursor.moveToFirst()) {
                do {
                    // File state -8 replaces the text with the deleted-message string and ends the
                    // loop, ahead of any timeout check.
                    if (cursor.getInt(cursor.getColumnIndex("file_down_status")) == -8) {
                        message = App.getContext().getResources().getString(R.string.chat_deleted_both_receiver);
                        break;
                    }
                    int timeOut = cursor.getInt(cursor.getColumnIndex("chat_timeout"));
                    int messageType = cursor.getInt(cursor.getColumnIndex("mt"));
                    // A positive timeout hides the text behind a secret-message string: the
                    // received one when packetType is 11, which getAllChatLog passes for entries
                    // last sent by someone else, and the sent one otherwise.
                    if (timeOut > 0) {
                        message = packetType == 11 ?
                                App.getContext().getResources().getString(R.string.received_secret_message) :
                                App.getContext().getResources().getString(R.string.sent_secret_message);
                    } else {
                        // Otherwise the stored text goes through ChatHelper.getMessage together
                        // with its message type and packetType.
                        message = cursor.getString(cursor.getColumnIndex("message"));
                        message = ChatHelper.getMessage(message, messageType, packetType);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDataBase(database);
        }
        return message;
    }

    public Vector<MediaItem> getMediaList(long id, boolean isSingleChat, long yourId) {
        Vector<MediaItem> items = new Vector<MediaItem>();
        SQLiteDatabase database = openDatabse();
        String sqlQuery;

        // isSingleChat false selects friend_history and true selects group_history, and
        // setIsSingleChat below receives the negated value. Both branches keep message types 10, 7
        // and 9 with file state 2 or 7, newest first; the friend branch also limits to the owner
        // and skips messages with a chat timeout.
        if (!isSingleChat) {
            sqlQuery = "SELECT message,time , chat_timeout , mt,packet_id,remote_url,user_name FROM friend_history WHERE log_owner_id = "
                    + yourId + " AND (mt = 10 OR mt = 7 OR mt = 9) AND (friend_name = '" + id + "' OR user_name = '" + id
                    + "') AND (file_down_status = 2 OR file_down_status = 7) AND chat_timeout = 0 ORDER BY time DESC ";
        } else {
            sqlQuery = "SELECT message,message_date , mt,packet_id,remote_url,user_name FROM group_history WHERE (mt = 10 OR mt = 7 OR mt = 9) AND tag_id = "
                    + id + "  AND (file_down_status = 2 OR file_down_status = 7) ORDER BY message_date DESC ";
        }
        Cursor cursor = database.rawQuery(sqlQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    MediaItem item = new MediaItem();
                    // The date column differs by table: message_date for group rows, time for
                    // friend rows; group items also get the id as tag id.
                    if (isSingleChat) {
                        item.setTagId(id);
                        item.setDate(cursor.getLong(cursor.getColumnIndex("message_date")));
                    } else {
                        item.setDate(cursor.getLong(cursor.getColumnIndex("time")));
                    }
                    item.setPacketId(cursor.getString(cursor.getColumnIndex("packet_id")));
                    item.setUserId(Long.parseLong(cursor.getString(cursor.getColumnIndex("user_name"))));
                    // The local path is extracted from the stored message by MessageViewFactory,
                    // and mt 9 marks a video.
                    item.setLocalPath(MessageViewFactory.getOnlyUrlFromMessage(cursor.getString(cursor.getColumnIndex("message"))));
                    if (cursor.getInt(cursor.getColumnIndex("mt")) == 9)
                        item.setIsVideo(true);
                    else item.setIsVideo(false);
                    String stringDate = DateUtils.getDate(item.getDate(), "dd MMM yyyy");
                    item.setRemotePath(cursor.getString(cursor.getColumnIndex("remote_url")));
                    item.setCreationDate(stringDate);
                    item.setIsSingleChat(!isSingleChat);
                    items.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDataBase(database);
        }
        return items;
    }

    public Vector<ChatMessageDTO> getNotAttemptedSecretChatList(long id, long yourId) {
        Vector<ChatMessageDTO> dtoList = new Vector<ChatMessageDTO>();
        // Rows at chat_status 105 sent by this friend for this owner; the Java check below also
        // drops any row whose sender is the owner.
        String sqlQuery = "SELECT user_name,chat_status,firstlongpressed,packet_id,mt FROM friend_history WHERE chat_status = 105 AND user_name = '"
                + id + "'AND log_owner_id = " + yourId;
        SQLiteDatabase database = openDatabse();
        Cursor cursor = database.rawQuery(sqlQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    ChatMessageDTO dto = new ChatMessageDTO();
                    dto.setUserId(Long.parseLong(cursor.getString(cursor.getColumnIndex("user_name"))));
                    dto.setMessageStatus(cursor.getInt(cursor.getColumnIndex("chat_status")));
                    dto.setFirstLongPressed(cursor.getLong(cursor.getColumnIndex("firstlongpressed")));
                    dto.setPacketID(cursor.getString(cursor.getColumnIndex("packet_id")));
                    dto.setMessageType(cursor.getInt(cursor.getColumnIndex("mt")));
                    if (dto.getUserId() != yourId) {
                        dtoList.add(dto);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDataBase(database);
        }
        return dtoList;
    }

    public int getRecordsGroup(long userId) {
        int count = 0;
        SQLiteDatabase database = openDatabse();
        // Number of messages stored for one group; the parameter is used as the tag id.
        Cursor cursor = database.rawQuery("SELECT count(id) FROM group_history WHERE tag_id = " + userId, null);
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        closeDataBase(database);
        return count;
    }

    public HashMap<Long, Integer> getTagIdMapWithMoreThanLimit(int value) {
        HashMap<Long, Integer> valueMap = new HashMap<Long, Integer>();
        SQLiteDatabase database = openDatabse();
        if (database != null) {
            // Counts messages per group in one grouped query; only groups strictly above value go
            // in the map. Example: value 500 includes a group with 501 rows but not one with 500.
            String countQuery = "SELECT tag_id, COUNT(tag_id) AS COUNT  FROM group_history GROUP BY tag_id";

            Cursor cursor = database.rawQuery(countQuery, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        long tagId = cursor.getLong(0);
                        int tagCount = cursor.getInt(1);
                        if (tagCount > value) {
                            valueMap.put(tagId, tagCount);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                closeDataBase(database);
            }
        }
        return valueMap;
    }

    public int getTotalRecords(long id, long yourId) {
        int count = 0;
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = openDatabse();
            // Messages in both directions with this friend for one owner; 0 on failure.
            cursor = database.rawQuery("SELECT  count(id) FROM friend_history WHERE (friend_name = '" + id
                    + "' OR user_name = '" + id + "') AND log_owner_id = " + yourId, null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDataBase(database);
        }
        return count;
    }

    public Vector<ChatMessageDTO> getUnreadGroupMessageList(long tagId) {
        long userId = UserHelper.getInstance(App.getContext()).getUserTableId();
        Vector<ChatMessageDTO> dtoList = new Vector<ChatMessageDTO>();
        // In group_history the read status lives in firstlongpressed, so rows whose value equals
        // ChatConstants.pickerMinCount are returned, minus the logged-in user's own.
        String sqlQuery = "SELECT user_name,chat_status,firstlongpressed,packet_id,tag_id FROM group_history WHERE firstlongpressed = "
                + ChatConstants.pickerMinCount + " AND tag_id = " + tagId;
        SQLiteDatabase database = openDatabse();
        Cursor cursor = database.rawQuery(sqlQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    ChatMessageDTO dto = new ChatMessageDTO();
                    dto.setTagId(cursor.getLong(cursor.getColumnIndex("tag_id")));
                    dto.setPacketID(cursor.getString(cursor.getColumnIndex("packet_id")));
                    dto.setUserId(Long.parseLong(cursor.getString(cursor.getColumnIndex("user_name"))));
                    if (dto.getUserId() != userId) {
                        dtoList.add(dto);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDataBase(database);
        }
        return dtoList;
    }

    /**
     * Getting the unread message list for logged in member against every friend.
     *
     * @param id
     * @param yourUtId
     * @return
     */
    public Vector<ChatMessageDTO> getUnreadMessageList(long id, long yourUtId) {
        Vector<ChatMessageDTO> dtoList = new Vector<ChatMessageDTO>();
        // For friend rows the read status lives in chat_file_share_status; the query matches the
        // given sender and owner, and the Java check drops the owner's own messages.
        String sqlQuery = "SELECT user_name,chat_status,firstlongpressed,packet_id,mt FROM friend_history WHERE chat_file_share_status = "
                + ChatConstants.pickerMinCount + " AND user_name = '" + id + "' AND log_owner_id = " + yourUtId;
        SQLiteDatabase database = openDatabse();
        Cursor cursor = database.rawQuery(sqlQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    ChatMessageDTO dto = new ChatMessageDTO();
                    dto.setUserId(Long.parseLong(cursor.getString(cursor.getColumnIndex("user_name"))));
                    dto.setMessageStatus(cursor.getInt(cursor.getColumnIndex("chat_status")));
                    dto.setFirstLongPressed(cursor.getLong(cursor.getColumnIndex("firstlongpressed")));
                    dto.setPacketID(cursor.getString(cursor.getColumnIndex("packet_id")));
                    dto.setMessageType(cursor.getInt(cursor.getColumnIndex("mt")));
                    if (dto.getUserId() != yourUtId) {
                        dtoList.add(dto);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDataBase(database);
        }
        return dtoList;
    }

    public HashMap<Long, Integer> getUserTableIdMapWithMoreThanLimit(int value, long yourUtId) {
        HashMap<Long, Integer> valueMap = new HashMap<Long, Integer>();
        HashMap<Long, Integer> receivedCountMap = new HashMap<Long, Integer>();
        SQLiteDatabase database = openDatabse();
        // Totals each partner's messages from two grouped counts, first as sender, then as
        // receiver, skipping the given user in each. A partner enters the map only when found in
        // both counts with a sum above value. Example: 300 rows from 42 and 250 to 42 with value
        // 500 map 42 to 550; a partner seen in one direction only is left out.
        String countQuery = "SELECT user_name, COUNT(user_name) AS COUNT  FROM friend_history WHERE user_name <> " + yourUtId
                + " GROUP BY user_name";
        Cursor cursor = null;
        try {
            // The cursor variable is reused; the first finally closes only the cursor, and the
            // connection is returned after the second query.
            cursor = database.rawQuery(countQuery, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long userId = Long.parseLong(cursor.getString(0));
                    int userCount = cursor.getInt(1);
                    receivedCountMap.put(userId, userCount);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        countQuery = "SELECT friend_name, COUNT(friend_name) AS COUNT  FROM friend_history WHERE friend_name <> " + yourUtId
                + " GROUP BY friend_name";
        try {
            cursor = database.rawQuery(countQuery, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long userId = Long.parseLong(cursor.getString(0));
                    int userCount = cursor.getInt(1);
                    if (receivedCountMap.containsKey(userId)) {
                        int total = userCount + receivedCountMap.get(userId);
                        if (total > value) {
                            valueMap.put(userId, total);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDataBase(database);
        }
        return valueMap;
    }

    /**
     * insert data in database
     *
     * @param TABLE_NAME
     * @param values
     * @return
     */
    public long insertData(String TABLE_NAME, ContentValues values, SQLiteDatabase database) {
        long rowNo = -1;
        // Returns the new rowid, or -1 when SQLiteDatabase.insert fails.
        rowNo = database.insert(TABLE_NAME, null, values);
        return rowNo;
    }

    public boolean isContainChatLog(String friendId) {
        SQLiteDatabase database = openDatabse();
        // True when any owner has a summary row for this friend or group id.
        Cursor cursor = database.rawQuery("SELECT  * FROM chat_log_history WHERE friend_name = ?",
                new String[]{String.valueOf(friendId)});
        boolean isContain = cursor.getCount() == 0 ? false : true;
        cursor.close();
        closeDataBase(database);
        return isContain;
    }

    public boolean isExistAllChatLog(long friendId) {
        boolean isExist = false;
        SQLiteDatabase database = openDatabse();
        try {
            Cursor cursor = doQuery("chat_log_history",
                    new String[]{"packet_id"},
                    "friend_name= ?",
                    new String[]{String.valueOf(friendId)}, null, null, database);
            // moveToFirst succeeds only with at least one row, so isExist becomes true exactly
            // when a row exists.
            if (cursor != null && cursor.moveToFirst()) {
                isExist = (cursor.getCount() == 0) ? false : true;
                cursor.close();
            }
        } catch (Exception e) {
        } finally {
            closeDataBase(database);
        }
        return isExist;
    }

    public boolean isExistChatLog(long friendId, long yourId) {
        boolean isExist = false;
        SQLiteDatabase database = openDatabse();
        try {
            // Same test as isExistAllChatLog, limited to one owner.
            Cursor cursor = doQuery("chat_log_history",
                    new String[]{"packet_id"},
                    "friend_name= ? AND log_owner_id = ?",
                    new String[]{String.valueOf(friendId), String.valueOf(yourId)}, null, null, database);
            if (cursor != null && cursor.moveToFirst()) {
                isExist = (cursor.getCount() == 0) ? false : true;
                cursor.close();
            }
        } catch (Exception e) {
        } finally {
            closeDataBase(database);
        }
        return isExist;
    }

    public boolean isExistGroupChat(long userId) {
        boolean isExist = false;
        SQLiteDatabase database = openDatabse();
        try {
            // user_name is TEXT while the condition holds a bare number; as in
            // deleteTagChatHistory, SQLite converts the number to text before comparing.
            Cursor cursor = doQuery("group_history",
                    new String[]{"packet_id"}, "user_name=" + userId, database);
            if (cursor != null && cursor.moveToFirst()) {
                isExist = (cursor.getCount() == 0) ? false : true;
                cursor.close();
            }
        } catch (Exception e) {
        } finally {
            closeDataBase(database);
        }
        return isExist;
    }

    public boolean isExistsChatBg(int bgId, SQLiteDatabase database) {
        // Works on the caller's open connection and closes only its cursor; addChatBg uses it
        // inside its own open and close.
        Cursor cursor = database.rawQuery("SELECT  * FROM chat_bg WHERE id=" + bgId, null);
        boolean isContain = cursor.getCount() == 0 ? false : true;
        cursor.close();
        return isContain;
    }

    /**
     * Check whether a message is exist for a user.
     *
     * @param pId    - message packet id.
     * @param yourId
     * @return - true or false.
     */
    public boolean isThisFriendMessageExist(String pId, long yourId) {
        boolean ThisMessageExist = false;
        SQLiteDatabase database = openDatabse();
        try {
            Cursor cursor = doQuery("friend_history",
                    new String[]{"message"},
                    "packet_id = ?", new String[]{String.valueOf(pId)}, null, null, database);
            if (cursor != null) {
                // Counts rows with this packet id; false also when the query fails.
                ThisMessageExist = cursor.getCount() > 0;
                cursor.close();
            }
        } catch (Exception e) {
        } finally {
            closeDataBase(database);
        }
        return ThisMessageExist;
    }

    /**
     * Check whether a message for a user is exist or not. This method also
     * check is it an edit request.
     *
     * @param pId
     * @param packetType
     * @param messageType
     * @param yourId
     * @return
     */
    public boolean isThisFriendMessageExists(String pId, int packetType, int messageType, long yourId) {
        // Packet type 0 or message type 7 always answer false, so the caller takes its path for a
        // missing message; the debug log tags this case as an edit.
        if (packetType == 0 || messageType == 7) {
            ShareHelper.debugLog("EDIT_MESSAGE", "isThisFriendMessageExists edit>>>");
            return false;
        } else
            return isThisFriendMessageExist(pId, yourId);
    }

    /**
     * Method to check the requested message need update or adding a new one
     *
     * @param pId         - message packet id.
     * @param packetType  - request packet type.
     * @param messageType - request message type.
     * @return - true or false.
     */
    public boolean isThisGroupMessageExists(String pId, int packetType, int messageType) {
        // Same shortcut for groups, with message type 64 where the friend version tests 7.
        if (packetType == 0 || messageType == 64) {
            return false;
        } else return isThisGroupMessageExists(pId);
    }

    /**
     * Check whether a group message is exist.
     *
     * @param pId - message packet id.
     * @return - true or false.
     */
    public boolean isThisGroupMessageExists(String pId) {
        boolean ThisMessageExist = false;
        SQLiteDatabase database = openDatabse();
        try {
            Cursor cursor = doQuery("group_history", new String[]{"message"},
                    "packet_id = ?", new String[]{String.valueOf(pId)}, null, null, database);
            if (cursor != null) {
                // False also when the query throws.
                ThisMessageExist = cursor.getCount() > 0;
                cursor.close();
            }
        } catch (Exception e) {
        } finally {
            closeDataBase(database);
        }
        return ThisMessageExist;
    }

    /**
     * This method is used to send read state response message to other user
     *
     * @param yourId
     */
    public void markAsRead(long yourId) {
        SQLiteDatabase database = null;
        try {
            database = openDatabse();
            // Reads every summary row, of all owners; type 20 rows send a friend read notice with
            // yourId, type 21 rows a group notice, and other types are skipped.
            String sqlQuery = "SELECT  chattype,friend_name FROM chat_log_history";
            Cursor cursor = database.rawQuery(sqlQuery, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long friendIdOrGroupId = cursor.getLong(cursor.getColumnIndex("friend_name"));
                    int chatType = cursor.getInt(cursor.getColumnIndex("chattype"));
                    ShareHelper.debugLog("MARK_AS_READ", "friendIdOrGroupId:" + friendIdOrGroupId + ":chatType:" + chatType);
                    if (chatType == 20) {
                        ChatManager.getInstance().sendFriendChatMarkAsRead(friendIdOrGroupId, yourId);
                    } else if (chatType == 21) {
                        ChatManager.getInstance().sendGroupChatMarkAsRead(friendIdOrGroupId);
                    }
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception ex) {
            ShareHelper.printStackTrace("MARK_AS_READ", ex);
        } finally {
            if (database != null) closeDataBase(database);
        }
    }

    public void onCreate(SQLiteDatabase db) {
        try {
            // Creates the base tables in order inside one try; an exception at any statement stops
            // the rest and is swallowed without reaching the caller.
            String createFriendHistorySql = "CREATE TABLE friend_history (id INTEGER PRIMARY KEY ,friend_name TEXT ,user_name TEXT ,message TEXT ,packet_id TEXT ,chat_status INTEGER ,firstlongpressed LONG ,packet_type INTEGER ,mt INTEGER ,time LONG ,file_down_status INTEGER ,remote_url TEXT ,chat_file_share_status INTEGER, chat_timeout INTEGER, secret_status INTEGER)";
            db.execSQL(createFriendHistorySql);
            db.execSQL(createGroupHistorySql);
            db.execSQL(createChatBgSql);

            String createChatLogHistorySql = "CREATE TABLE chat_log_history (id INTEGER PRIMARY KEY ,friend_name TEXT ,recent_sender_name TEXT ,message TEXT ,chattype INTEGER ,time TEXT ,mt INTEGER ,packet_id TEXT, is_conversation TEXT)";
            db.execSQL(createChatLogHistorySql);
            String createRingTagSql = "CREATE TABLE ring_tag (tag_id TEXT PRIMARY KEY, tag_name TEXT, profile_image TEXT, background_image TEXT, is_active INTEGER )";
            db.execSQL(createRingTagSql);

            String createTagMemSql = "CREATE TABLE tag_members (id INTEGER PRIMARY KEY AUTOINCREMENT, tag_id TEXT, user_name TEXT, user_id INTEGER, member_type INTEGER, added_by_member INTEGER, ring_id INTEGER )";
            db.execSQL(createTagMemSql);

            String createNonProfileFriendSql = "CREATE TABLE non_profile_friend (user_id TEXT PRIMARY KEY, user_name TEXT, profile_image TEXT )";
            db.execSQL(createNonProfileFriendSql);

            String createGroupActivityTimeSql = this.createGroupActivityTimeSql;
            db.execSQL(createGroupActivityTimeSql);

            String createChatSettingsSql = this.createChatSettingsSql;
            db.execSQL(createChatSettingsSql);

            String createChatInfoSql = this.createChatInfoSql;
            db.execSQL(createChatInfoSql);

            // runUpgradeScripts increments before its first pass, so from 1 to 13 it runs the
            // arrays for versions 2 through 13 and a new database also receives every numbered
            // change up to 13.
            runUpgradeScripts(db, 1, 13);
            // Chat preferences are reset only after the tables exist.
            ChatUtils.resetChatPreference();
        } catch (Exception e) {
        }
    }

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade reruns the creation path on the existing database.
        onCreate(db);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Runs the numbered SQL arrays after oldVersion up to newVersion; errors are swallowed
            // here.
            runUpgradeScripts(db, oldVersion, newVersion);
        } catch (Exception e) {
        }
    }

    public synchronized SQLiteDatabase openDatabse() {
        // Synchronized on this instance, like closeDataBase; DatabaseHandler supplies the
        // connection.
        return DatabaseHandler.getInstance().openDatabse();
    }

    /**
     * update data in database
     *
     * @param TABLE_NAME
     * @param updateValues
     * @param WHERE_CONDITION
     * @param whereArg
     * @param database
     * @return
     */
    public int update(String TABLE_NAME, ContentValues updateValues,
                      String WHERE_CONDITION, String[] whereArg, SQLiteDatabase database) {
        int rowNo = -1;
        // Returns the number of rows changed; the caller owns the connection.
        rowNo = database.update(TABLE_NAME, updateValues, WHERE_CONDITION, whereArg);
        return rowNo;
    }

    /**
     * Update friend chat's file down status column
     *
     * @param pId
     * @param fileDwnStatus
     */
    public void updateFriendChatFIleDounStatus(String pId, int fileDwnStatus) {
        SQLiteDatabase database = openDatabse();
        // Only this updater checks for a null connection; the others pass it straight to update.
        if (database != null) {
            ContentValues updateValues = new ContentValues();
            updateValues.put("file_down_status", fileDwnStatus);
            try {
                update("friend_history", updateValues,
                        "packet_id = ?", new String[]{String.valueOf(pId)},
                        database);
            } catch (Exception e) {
            } finally {
                closeDataBase(database);
            }
        }
    }

    /**
     * Update friend chat's favourite status
     *
     * @param pId
     * @param isFavorite
     */
    public void updateFriendChatFavoriteStatus(String pId, boolean isFavorite) {
        SQLiteDatabase database = openDatabse();
        ContentValues updateValues = new ContentValues();
        // A Boolean is stored as 1 or 0, which the readers compare with the text '1'.
        updateValues.put("is_favorite", isFavorite);
        try {
            update("friend_history", updateValues,
                    "packet_id = ?", new String[]{String.valueOf(pId)},
                    database);
        } catch (Exception e) {
        } finally {
            closeDataBase(database);
        }
    }

    /**
     * Update file down status of single chat.
     *
     * @param pId
     * @param fileDwnStatus
     */
    public void updateFriendChatFileDownLoadStatus(String pId, int fileDwnStatus) {
        SQLiteDatabase database = openDatabse();
        ContentValues updateValues = new ContentValues();
        updateValues.put("file_down_status", fileDwnStatus);
        // Besides the file state, the row's packet type becomes 6 and its favorite flag is
        // cleared.
        updateValues.put("packet_type",
                (byte) 6);
        updateValues.put("is_favorite", false);
        try {
            update("friend_history", updateValues,
                    "packet_id = ?", new String[]{String.valueOf(pId)},
                    database);
        } catch (Exception e) {
        } finally {
            closeDataBase(database);
        }
    }

    /**
     * update single chat long press state.
     *
     * @param pId
     * @param readStatus
     */
    public void updateFriendChatFirstLongPress(String pId, long readStatus) {
        SQLiteDatabase database = openDatabse();
        ContentValues updateValues = new ContentValues();
        // Writes the given value into firstlongpressed, the column
        // getFriendFirstLongPressedSenderEnd reads back.
        updateValues.put("firstlongpressed", readStatus);
        try {
            update("friend_history", updateValues,
                    "packet_id = ?", new String[]{String.valueOf(pId)},
                    database);
        } catch (Exception e) {
        } finally {
            closeDataBase(database);
        }
    }

    /**
     * Updating data of a fiend chat message with file seeing status
     *
     * @param pId        - message packet id.
     * @param seenStatus - status of message.
     */
    public void updateFriendChatReadStatus(String pId, int seenStatus) {
        SQLiteDatabase database = openDatabse();
        ContentValues updateValues = new ContentValues();
        // Friend read status is kept in chat_file_share_status, the column getUnreadMessageList
        // filters on.
        updateValues.put("chat_file_share_status", seenStatus);
        try {
            update("friend_history", updateValues,
                    "packet_id = ?", new String[]{String.valueOf(pId)},
                    database);
        } catch (Exception e) {
        } finally {
            closeDataBase(database);
        }
    }

    /**
     * Updating the chat state for a message
     *
     * @param pId    - message packet id.
     * @param status - new state of message
     */
    public void updateFriendChatTable(String pId, int status) {
        SQLiteDatabase database = openDatabse();
        ContentValues updateValues = new ContentValues();
        // Sets chat_status for every row with this packet id without checking the stored status,
        // unlike updateGroupChatTable.
        updateValues.put("chat_status", status);
        try {
            update("friend_history", updateValues,
                    "packet_id = ?", new String[]{String.valueOf(pId)},
                    database);
        } catch (Exception e) {
        } finally {
            closeDataBase(database);
        }
    }

    /**
     * Updating the first long press value of a message
     *
     * @param pId              - message packet id.
     * @param firstLongPressed - new first long press value
     */
    public void updateFriendFirstLongPressedSenderEnd(String pId, long firstLongPressed) {
        SQLiteDatabase database = openDatabse();
        ContentValues updateValues = new ContentValues();
        // Same column as updateFriendChatFirstLongPress.
        updateValues.put("firstlongpressed", firstLongPressed);
        try {
            update("friend_history", updateValues,
                    "packet_id = ?", new String[]{String.valueOf(pId)},
                    database);
        } catch (Exception e) {
        } finally {
            closeDataBase(database);
        }
    }

    public void updateFriendHistoryReqPacketId(ChatMessageDTO dto,
                                               long yourId) {
        long id;
        // The partner is found by comparing the sender with yourId, then handed to
        // MessageViewFactory with the packet id.
        if (dto.getUserId() == yourId)
            id = dto.getFriendId();
        else id = dto.getUserId();
        MessageViewFactory.setUpDownScrollPacketId(id, dto.getPacketID(), yourId);
    }

    /**
     * Update the file down status of a particular group message.
     *
     * @param pId            - message packet id.
     * @param fileDownStatus - new file down status
     */
    public void updateGroupChatFIleDounStatus(String pId, int fileDownStatus) {
        SQLiteDatabase database = openDatabse();
        ContentValues updaValues = new ContentValues();
        // Changing a group file state also clears the favorite flag, as
        // updateFriendChatFileDownLoadStatus does for friends.
        updaValues.put("file_down_status", fileDownStatus);
        updaValues.put("is_favorite", false);
        try {
            update("group_history", updaValues, "packet_id = ?",
                    new String[]{String.valueOf(pId)}, database);
        } catch (Exception e) {
        } finally {
            closeDataBase(database);
        }
    }

    /**
     * Update a particular group message favorite status in database.
     *
     * @param pId        - message packet id.
     * @param isFavorite - new favorite status
     */
    public void updateGroupChatFavoriteStatus(String pId, boolean isFavorite) {
        SQLiteDatabase database = openDatabse();
        ContentValues updaValues = new ContentValues();
        updaValues.put("is_favorite", isFavorite);
        try {
            update("group_history", updaValues, "packet_id = ?",
                    new String[]{String.valueOf(pId)}, database);
        } catch (Exception e) {
        } finally {
            closeDataBase(database);
        }
    }

    public void updateGroupChatReadStatus(String pId, int readStatus) {
        SQLiteDatabase database = openDatabse();
        ContentValues updaValues = new ContentValues();
        // Group read status goes into firstlongpressed, the column getUnreadGroupMessageList and
        // the group loaders read it from.
        updaValues.put("firstlongpressed", readStatus);
        try {
            update("group_history", updaValues, "packet_id = ?",
                    new String[]{String.valueOf(pId)}, database);
        } catch (Exception e) {
        } finally {
            closeDataBase(database);
        }
    }

    /**
     * Updating the chat state for a group message; a seen message keeps its state
     *
     * @param pId    - message packet id.
     * @param status - new state of message
     */
    public void updateGroupChatTable(String pId, int status) {
        // Examples: stored 3 and new 100 returns without writing; stored 102 and new 100 writes; a
        // new 3 always writes. An unknown packet gives 106 from getGroupChatStatus, so the update
        // runs and matches nothing.
        if (status != 3 && getGroupChatStatus(pId) == 3)
            return;
        SQLiteDatabase database = openDatabse();
        ContentValues updaValues = new ContentValues();
        updaValues.put("chat_status", status);
        try {
            update("group_history", updaValues, "packet_id = ?",
                    new String[]{String.valueOf(pId)}, database);
        } catch (Exception e) {
        } finally {
            closeDataBase(database);
        }
    }

    public void updateGroupHistoryReqPacketId(ChatMessageDTO dto) {
        // Group scroll marker, keyed by tag id and the logged-in user.
        MessageViewFactory.setUpDownScrollPacketId(dto.getTagId(), dto.getPacketID(), UserHelper.getInstance(App.getContext()).getUserTableId());
    }

    /**
     * get all chat-log
     *
     * @param count
     * @param yourId
     * @return
     */
    public ArrayList<ChatLogDto> getAllChatLog(int count, long yourId) {
        // Newest summary rows of one owner first, at most count.
        String sqlQuery = "select * from chat_log_history where log_owner_id = " + yourId
                + " order by time desc LIMIT " + count + ";";

        return getAllChatLog(sqlQuery);
    }

    public Cursor doQuery(String TABLE_NAME, String[] feilds,
                          String WHERE_CONDITION, String[] whereArg, String groupBy,
                          String having, SQLiteDatabase database) {
        Cursor cursor = null;
        // Full query helper with bound arguments; the caller closes cursor and connection.
        cursor = database.query(TABLE_NAME, feilds, WHERE_CONDITION, whereArg, groupBy, having, null);
        return cursor;
    }

    public Cursor doQuery(String TABLE_NAME, String[] feilds,
                          String WHERE_CONDITION, SQLiteDatabase database) {
        Cursor cursor = null;
        // Query helper without bound arguments, so the condition text is used as written.
        cursor = database.query(TABLE_NAME, feilds, WHERE_CONDITION, null, null, null, null);
        return cursor;
    }

    /**
     * method to get all chat log
     *
     * @param sqlQuery
     * @return
     */
    public ArrayList<ChatLogDto> getAllChatLog(String sqlQuery) {
        // Accepts any SELECT over chat_log_history that returns the expected columns;
        // is_conversation is looked up by index, so a query without it still works and counts as
        // false.
        ArrayList<ChatLogDto> parseList = new ArrayList<ChatLogDto>();
        SQLiteDatabase database = openDatabse();
        Cursor cursor = database.rawQuery(sqlQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    ChatLogDto chatLogDto = new ChatLogDto();
                    String friendNameOrTagId = cursor.getString(cursor.getColumnIndex("friend_name"));
                    String senderId = cursor.getString(cursor.getColumnIndex("recent_sender_name"));
                    // Rows missing the partner or the recent sender are skipped.
                    if (friendNameOrTagId != null && senderId != null) {
                        long friendIdOrTagId;
                        friendIdOrTagId = Long.parseLong(friendNameOrTagId);
                        // An entry whose partner is the logged-in user is skipped; continue in the
                        // do-while moves on to the next row.
                        if (ChatUtils.isOwner(friendIdOrTagId)) continue;
                        long recentSenderId = Long.parseLong(senderId);
                        long time = cursor.getLong(cursor.getColumnIndex("time"));
                        // 10 when the logged-in user sent most recently, 11 otherwise; the value
                        // is stored on the dto and, for friend entries, passed to
                        // getLatestChatMessage as the packet type.
                        int chatSendingType = ChatUtils.isOwner(recentSenderId) ?
                                10 : 11;
                        int messageType = cursor.getInt(cursor
                                .getColumnIndex("mt"));
                        int chatType = cursor.getInt(cursor
                                .getColumnIndex("chattype"));
                        boolean isConversation = false;
                        int index = cursor.getColumnIndex("is_conversation");
                        if (index != -1) {
                            // Only the exact text "1" counts; the Boolean true the log writers put
                            // in this TEXT column reads back as "1".
                            isConversation = cursor.getString(index) != null ?
                                    cursor.getString(index).equals("1") : false;
                        }
                        // With a stored "1", a friend entry shows its stored message and a group
                        // entry a text derived from its message type. Otherwise friend entries are
                        // rebuilt from friend_history and group entries from group_history.
                        if (isConversation) {
                            chatLogDto.setIsConversationType(true);
                            String messages;
                            if (chatType == 20) {
                                messages = cursor.getString(cursor.getColumnIndex("message"));
                            } else {
                                messages = ChatHelper.getGroupMessage(messageType);
                            }
                            chatLogDto.setMessage(messages);
                        } else {
                            chatLogDto.setIsConversationType(false);
                            if (chatType == 20) {
                                String pId = cursor.getString(cursor.getColumnIndex("packet_id"));
                                String message = cursor.getString(cursor.getColumnIndex("message"));
                                // Each friend entry opens one more connection through
                                // getLatestChatMessage to read the live message; an empty result
                                // shows the deleted-message text.
                                message = getLatestChatMessage(pId, chatSendingType, message);
                                if (TextUtils.isEmpty(message)) {
                                    message = App.getContext().getResources().getString(R.string.chat_deleted_both_receiver);
                                }
                                chatLogDto.setMessage(message);
                            } else if (chatType == 21) {
                                // A text (type 2) shows its words from group_history, other types their label.
                                String message = messageType == 2 ? getGroupChatMessage(cursor.getString(cursor.getColumnIndex("packet_id"))) : null;
                                chatLogDto.setMessage(message != null ? message : ChatHelper.getGroupMessage(messageType));
                            }
                        }

                        // These fields are filled the same way for friend and group entries.
                        String packetId = cursor.getString(cursor.getColumnIndex("packet_id"));
                        chatLogDto.setDisplayNameId(friendIdOrTagId);
                        chatLogDto.setSenderId(recentSenderId);
                        chatLogDto.setDate(time);
                        chatLogDto.setChatSendingType(chatSendingType);
                        chatLogDto.setMessageType(messageType);
                        chatLogDto.setChatType(chatType);
                        chatLogDto.setPacketId(packetId);
                        parseList.add(chatLogDto);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDataBase(database);
        }
        return parseList;
    }

    private void updateConversationLimit(long yourId) {
        // Delegates to MessageViewFactory for the given owner; every caller here reaches it only
        // after a new summary row was inserted.
        MessageViewFactory.setConversationLimit(yourId);
    }

    private void updateMessageCounter(ChatMessageDTO dto) {
        // Sent or received counter chosen by whether the logged-in user is the sender.
        if (ChatUtils.isOwner(dto.getUserId())) {
            NetworkUsageCounter.setNoOfSentMessage();
        } else {
            NetworkUsageCounter.setNoOfReceiveMessage();
        }
    }

    private boolean hasChatBgUrl(ArrayList<ChatBackgroundItem> chatImageUrlList, String chatBgUrl) {
        // Suffix test: an entry matches when its URL ends with the given one, so a full URL and a
        // shorter path of the same file count as the same background.
        for (ChatBackgroundItem item : chatImageUrlList) {
            if (item.getFullurl().endsWith(chatBgUrl)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method to check the chat log id stale or not. If stale then inserted again
     *
     * @param friendId    - receiver or sender id.
     * @param messageTime - valid time to check
     * @param yourId
     * @return - true or false
     */
    private boolean isFriendChatLogStale(long friendId, long messageTime, long yourId) {
        SQLiteDatabase database = openDatabse();
        // Reads the summary row for this id and owner; no row, a flag of "1", or a stored time not
        // later than the message time all count as stale.
        String query = "select time,is_conversation from chat_log_history where friend_name = '" + friendId
                + "'and log_owner_id = " + yourId;
        try {
            Cursor cursor = database.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                long messageDate = cursor.getLong(0);
                String addToList = cursor.getString(1);
                cursor.close();
                // A NULL flag makes equals throw, and the catch answers true as well.
                if (addToList.equals("1")) {
                    return true;
                } else if (messageDate <= messageTime) {
                    cursor.close();
                    return true;
                }
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                return true;
            }
        } catch (Exception e) {
            return true;
        } finally {
            closeDataBase(database);
        }
        // False only when the row exists, its flag is not "1" and its stored time is later than
        // the message. Example: stored 1000 with message 900 gives false; message 1000 or 1100
        // gives true.
        return false;
    }

    private void runUpgradeScripts(SQLiteDatabase db, int oldVersion, int newVersion) {
        int curVersion = oldVersion;
        // Example: oldVersion 3 and newVersion 5 run the arrays for 4 and 5; oldVersion equal to
        // newVersion runs nothing.
        while (++curVersion <= newVersion) {
            String resName = "chat_sql_upgrade_" + curVersion;
            // getIdentifier returns 0 when no array has this name, so a version without a script
            // is skipped.
            int resArrayId = App.getContext().getResources().getIdentifier(resName, "array",
                    App.getContext().getPackageName());
            if (resArrayId > 0) {
                String[] executeSqls = App.getContext().getResources().getStringArray(resArrayId);
                for (int i = 0; i < executeSqls.length; i++) {
                    // Each statement is trimmed and executed in array order; one failing statement
                    // stops the rest, and the callers swallow the exception.
                    db.execSQL(executeSqls[i].trim());
                }
            }
        }
    }

    /**
     * add chat background details in database
     *
     * @param chatBg
     */
    public void addChatBg(ChatBackgroundItem chatBg) {
        SQLiteDatabase database = openDatabse();
        ContentValues values = new ContentValues();
        // The caller's id becomes the row key, so a repeated id updates the URL in place instead
        // of adding a row.
        values.put("id", chatBg.getId());
        values.put("chat_bg_url", chatBg.getFullurl());
        try {
            if (isExistsChatBg(chatBg.getId(), database)) {
                update("chat_bg", values, "id = ?",
                        new String[]{String.valueOf(chatBg.getId())}, database);
            } else {
                insertData("chat_bg", values, database);
            }
        } catch (Exception e) {
        } finally {
            closeDataBase(database);
        }
    }
}
