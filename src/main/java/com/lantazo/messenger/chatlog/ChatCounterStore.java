/*
 * Keeps per-chat integer counters in Android SharedPreferences, with one preferences file per chat
 * named from the chat id and each counter keyed by the decimal string of a log id. A lazily
 * created singleton handles lookup, writes, removal and counting. clearGarbageCounter walks a
 * chat's keys and deletes those whose log the chat database no longer reports. Writes use apply,
 * so they are queued and not committed before the call returns.
 */
package com.lantazo.messenger.chatlog;

import android.content.Context;
import android.content.SharedPreferences;

import app.chat.database.ChatDatabase;
import com.lantazo.ring.App;

import java.util.Set;

public class ChatCounterStore {
    /**
     * Created on the first getInstance call; that creation is not synchronized.
     */
    private static ChatCounterStore instance;

    private ChatCounterStore() {
    }

    public static ChatCounterStore getInstance() {
        if(instance == null){
            instance = new ChatCounterStore();
        }
        return instance;
    }

    /**
     * Each chat id maps to its own file; for example, chat 42 reads the file "chat_counter_42".
     */
    private SharedPreferences getPrefs(long chatId) {
        return App.getContext().getSharedPreferences("chat_counter_" + chatId, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getEditor(long chatId) {
        return App.getContext().getSharedPreferences("chat_counter_" + chatId, Context.MODE_PRIVATE).edit();
    }

    public boolean containsKey(long chatId, long logId) {
        return getInstance().getPrefs(chatId).contains(""+logId);
    }

    /**
     * A missing key reads as 0, so an absent counter and a stored zero look the same to callers.
     */
    public int get(long chatId, long key) {
        return getInstance().getPrefs(chatId).getInt(""+key, 0);
    }

    public void put(long chatId, long key, int val) {

        // Writes nothing when the key equals the chat id or is 0 or -1; for example, put(42, 42,
        // 5) and put(42, 0, 5) are both ignored.
        if(chatId == key || key == 0 || key == -1){
            return;
        }
        getInstance().getEditor(chatId).putInt(""+key, val).apply();
    }

    public void remove(long chatId, long key) {
        getInstance().getEditor(chatId).remove(""+key).apply();
    }

    public void removePref(long chatId) {
        // Clears every entry of this chat's file in one edit.
        getInstance().getEditor(chatId).clear().apply();
    }

    public int size(long chatId) {
        return getInstance().getPrefs(chatId).getAll().size();
    }

    // Drops counters whose chat log no longer exists
    public void clearGarbageCounter(long chatId) {
        Set<String> keys = getInstance().getPrefs(chatId).getAll().keySet();

        for(String key : keys) {
            // put writes keys as decimal strings, so Long.parseLong turns each one back into the
            // log id passed to remove.
            if(!ChatDatabase.getChatSmsDatabaseInstance().isContainChatLog(key))
                remove(chatId, Long.parseLong(key));
        }
    }
}
