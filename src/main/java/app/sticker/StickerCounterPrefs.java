/*
 * Process-wide store of per-category boolean flags kept in the sticker_counter shared preferences,
 * created lazily from the application context. Instance methods always go through getInstance, and
 * size counts the flags that are not true.
 */
package app.sticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.lantazo.ring.App;

import java.util.Map;

public class StickerCounterPrefs {

    private static StickerCounterPrefs instance;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    @SuppressLint("CommitPrefEdits")
    private StickerCounterPrefs(Context context) {
        this.preferences = context.getSharedPreferences("sticker_counter", 0);
        // One editor is kept and reused; each put or clear is applied asynchronously.
        this.editor = preferences.edit();
    }

    public static StickerCounterPrefs getInstance() {
        if (instance == null) {
            instance = new StickerCounterPrefs(App.getContext());
        }
        return instance;
    }

    public boolean containsKey(String id){
        return getInstance().preferences.contains(id + "");
    }

    public void put(String id, boolean value) {
        getInstance().editor.putBoolean(id, value).apply();
    }

    public void removePref(){
        getInstance().editor.clear().apply();
    }

    public synchronized int size(){
        Map<String,?> keys = getInstance().preferences.getAll();
        int count = 0;
        if (keys != null) {
            for (Map.Entry<String, ?> entry : keys.entrySet()) {
                // parseBoolean is true only for the text true in any case, so {12:false, 15:true}
                // gives 1.
                if(!Boolean.parseBoolean(entry.getValue().toString())){
                    count ++;
                }
            }
        }
        return count;
    }
}
