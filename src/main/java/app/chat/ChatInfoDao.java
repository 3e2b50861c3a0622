/*
 * Stores and reads per-message delivery and seen timestamps in a "chat_info" table keyed by packet
 * id, using one ChatDatabase instance obtained when the DAO is built. Each method opens the
 * database itself, runs its work, and in finally closes any cursor and passes the handle back to
 * closeDataBase. Reading turns the stored times into display strings, with localized "not
 * delivered" and "not seen" text where a time is 0. Both update methods do an upsert: they look
 * for a row with the packet id, update it if one exists and insert otherwise. Each update writes
 * only its own timestamp column plus f_id and packet_id.
 */
package app.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.chat.database.ChatDatabase;

import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ringagent.R;

public class ChatInfoDao {

    private ChatDatabase chatSmsDatabase = null;

    public ChatInfoDao() {
        chatSmsDatabase = ChatDatabase.getChatSmsDatabaseInstance();
    }

    public MessageStatusTimes getChatStatusTime(String packetId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = chatSmsDatabase.openDatabse();
            // The packet id is quoted with sqlEscapeString rather than bound as an argument;
            // String.valueOf turns a null id into the text "null", so the query then matches the
            // literal string 'null'.
            cursor = chatSmsDatabase.doQuery("chat_info", null, "packet_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(packetId)), db);

            // Only the first matching row is read; with no row the method falls through and
            // returns null.
            if (cursor.moveToFirst()) {
                MessageStatusTimes info = new MessageStatusTimes();

                long deliveredTime = cursor.getLong(cursor.getColumnIndex("delivered_time"));
                long seenTime = cursor.getLong(cursor.getColumnIndex("seen_time"));
                // A stored 0, or a column the other update method never filled, reads back as 0
                // and is shown as "not seen" instead of a formatted time.
                if (seenTime == 0) {
                    info.setSeenTimeStr(App.getContext().getResources().getString(R.string.chat_not_seen));
                } else {
                    info.setSeenTimeStr(ChatUtils.getLastONlineTime(seenTime));
                }
                if (deliveredTime == 0) {
                    info.setDeliveredTimeStr(App.getContext().getResources().getString(R.string.chat_not_delivered));
                } else {
                    // Formats as two-digit day, short month name, four-digit year, then 12-hour
                    // time with an AM/PM marker.
                    info.setDeliveredTimeStr(DateUtils.getDate(deliveredTime, "dd MMM yyyy, hh:mm aaa"));
                }
                info.setPacketId(cursor.getString(cursor.getColumnIndex("packet_id")));
                info.setFriendId(cursor.getLong(cursor.getColumnIndex("f_id")));
                return info;
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Runs even when openDatabse threw, so closeDataBase may receive null here.
            chatSmsDatabase.closeDataBase(db);
        }
        // Callers get null both when no row exists and when any exception was caught above.
        return null;
    }

    public void updateDeliveredTime(String packetId, long friendId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = chatSmsDatabase.openDatabse();
            ContentValues contentValues = new ContentValues();
            contentValues.put("f_id", friendId);
            // The stored value is the wall-clock time in milliseconds at the moment of this call.
            contentValues.put("delivered_time", System.currentTimeMillis());
            contentValues.put("packet_id", packetId);

            cursor = chatSmsDatabase.doQuery("chat_info",new String[]{"delivered_time"},           //get number of rows
                    "packet_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(packetId)),db);

            // Update applies to every row with this packet id and leaves seen_time untouched;
            // insert creates a row whose seen_time is left unset.
            if (cursor.getCount() > 0) {
                chatSmsDatabase.update("chat_info",
                        contentValues,
                        "packet_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(packetId)),
                        null,db);
            } else

                chatSmsDatabase.insertData("chat_info", contentValues,db);
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            chatSmsDatabase.closeDataBase(db);
        }
    }

    /**
     * Mirrors updateDeliveredTime but writes seen_time, so a row's two times can be filled in
     * either order.
     */
    public void updateSeenTime(String packetId, long friendId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = chatSmsDatabase.openDatabse();
            ContentValues contentValues = new ContentValues();
            contentValues.put("f_id", friendId);
            contentValues.put("seen_time", System.currentTimeMillis());
            contentValues.put("packet_id", packetId);

            cursor = chatSmsDatabase.doQuery("chat_info",new String[]{"seen_time"},           //get number of rows
                    "packet_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(packetId)),db);

            if (cursor.getCount() > 0) {
                chatSmsDatabase.update("chat_info",
                        contentValues,
                        "packet_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(packetId)),
                        null,db);
            } else
                chatSmsDatabase.insertData("chat_info", contentValues,db);
        } catch (Exception ex) {
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            chatSmsDatabase.closeDataBase(db);
        }
    }
}
