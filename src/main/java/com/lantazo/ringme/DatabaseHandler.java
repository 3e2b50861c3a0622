/*
 * Keeps one process-wide SQLiteOpenHelper for the local database file and passes schema creation,
 * upgrade and downgrade to four store objects, always in the same order. getInstance builds it
 * lazily. Callers get a writable connection through openDatabse and report release through
 * closeDataBase; the two together keep a count of outstanding opens.
 */
package com.lantazo.ringme;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.chat.database.ChatDatabase;
import app.sticker.database.StickerImageDatabase;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.AndroidAppUtils;
import com.lantazo.voicecall.calllog.CallLogDatabase;

public class DatabaseHandler extends SQLiteOpenHelper {
    /**
     * An absolute path under the app's data directory. SQLiteOpenHelper accepts a full path as the
     * name, so the file goes to databases/ whatever context is passed.
     */
    static final String dbPath = App.getContext().getApplicationInfo().dataDir + "/databases/ringid_local_db";
    /**
     * Changing this triggers onUpgrade (if higher) or onDowngrade (if lower) on the next open. For
     * example, a file at version 12 gets onUpgrade(db, 12, 13).
     */
    private static final int DataBaseVersion = 13;
    private static volatile DatabaseHandler instance;

    public ChatDatabase profileStore;
    public StickerImageDatabase mediaStore;
    public CallLogDatabase voiceCallStore;
    FriendDatabaseHandler friendsDb;
    /**
     * Raised by openDatabse and lowered by closeDataBase. Both are synchronized on this instance,
     * so updates do not race.
     */
    private int openCount = 0;

    private DatabaseHandler(Context context) {
        super(App.getContext(), dbPath, null, DataBaseVersion);
        ShareHelper.debugLog("BaseDatabaseHandler", "Database path:" + context.getDatabasePath("ringid_local_db"));
        initStores();
    }

    /**
     * Creates only the stores that are still null, so the repeated calls from the lifecycle
     * callbacks keep the existing store objects.
     */
    private void initStores() {
        if (friendsDb == null) {
            friendsDb = new FriendDatabaseHandler();
        }
        if (profileStore == null) {
            profileStore = new ChatDatabase();
        }
        if (mediaStore == null) {
            mediaStore = new StickerImageDatabase();
        }
        if (voiceCallStore == null) {
            voiceCallStore = new CallLogDatabase();
        }
    }

    /**
     * The next getInstance call builds a new handler with new stores. References already handed
     * out keep pointing at the old one.
     */
    public static void clearInstance() {
        instance = null;
    }

    public static synchronized DatabaseHandler getInstance() {
        if (instance == null) {
            synchronized (DatabaseHandler.class) {
                if (instance == null) {
                    instance = new DatabaseHandler(App.getContext());
                }
            }
        }
        return instance;
    }

    /**
     * Does not close db; it only lowers the counter.
     */
    public synchronized void closeDataBase(SQLiteDatabase db) {
        openCount--;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        AndroidAppUtils.deleteJunkDb(App.getContext());
        initStores();
        ShareHelper.debugLog("BaseDatabaseHandler", "onCreate");
        {
            // The file_history table is dropped before the stores create their tables, so a
            // leftover table of that name does not survive a fresh create.
            String dropAudioQueryTemp = "DROP TABLE IF EXISTS file_history";
            db.execSQL(dropAudioQueryTemp);
        }
        {
            friendsDb.onCreate(db);
            profileStore.onCreate(db);
            mediaStore.onCreate(db);
            voiceCallStore.onCreate(db);
        }

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overriding this routes a version drop to the stores instead of SQLiteOpenHelper's
        // default, which throws.
        initStores();
        {
            friendsDb.onDowngrade(db, oldVersion, newVersion);
            profileStore.onDowngrade(db, oldVersion, newVersion);
            mediaStore.onDowngrade(db, oldVersion, newVersion);
            voiceCallStore.onDowngrade(db, oldVersion, newVersion);
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        initStores();
        ShareHelper.debugLog("BaseDatabaseHandler", "onUpgrade");
        {
            // Each store gets the same old and new version and migrates its own tables. The order
            // matches onCreate.
            friendsDb.onUpgrade(db, oldVersion, newVersion);
            profileStore.onUpgrade(db, oldVersion, newVersion);
            mediaStore.onUpgrade(db, oldVersion, newVersion);
            voiceCallStore.onUpgrade(db, oldVersion, newVersion);
        }

    }

    public synchronized SQLiteDatabase openDatabse() {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
        } catch (SQLException ex) {
            // On failure the error is logged and null is returned, but openCount still rises.
            // Callers should still pass the result to closeDataBase to keep the count even.
            ShareHelper.printStackTrace("BaseDatabaseHandler", ex);
        }

        openCount++;
        return db;
    }
}
