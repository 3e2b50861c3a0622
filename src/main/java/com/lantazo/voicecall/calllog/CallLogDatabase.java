/*
 * Stores call-log, custom quick-message, unseen-missed-call, live-preview and JSON-cache tables in
 * the app's shared SQLite database. Opening and closing the database are delegated to the
 * DatabaseHandler singleton, which also holds the one instance that getCallBaseDatabaseHandler
 * returns. onCreate builds six tables and then applies upgrade scripts stored as resources,
 * onUpgrade applies only the scripts between two versions, and onDowngrade rebuilds everything
 * from scratch. Public methods without a database parameter open and close their own handle.
 * Methods that take an SQLiteDatabase expect the caller to have opened it, yet addJSONCacheData
 * still closes the handle it receives.
 */
package com.lantazo.voicecall.calllog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringme.DatabaseHandler;
import com.lantazo.voicecall.QuickMessageHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class CallLogDatabase {

    // Method for opening database
    // ---------------------------------------------------------
    public synchronized SQLiteDatabase openDatabse() {
        // Delegates to the shared DatabaseHandler, so every table here lives in the same database
        // file as the rest of the app; synchronized only guards this instance.
        return DatabaseHandler.getInstance().openDatabse();
    }

    // for closing database
    // ----------------------------------------------------------------------

    public synchronized void closeDataBase(SQLiteDatabase db) {
        DatabaseHandler.getInstance().closeDataBase(db);
    }

    /**
     * The context argument is not used; the store always comes from the voiceCallStore field of
     * the DatabaseHandler singleton.
     */
    public static CallLogDatabase getCallBaseDatabaseHandler(Context context) {
        return DatabaseHandler.getInstance().voiceCallStore;
    }

    /**
     * Counts by loading every row into a cursor and reading its size, so the cost grows with the
     * table; used only to cap the JSON cache.
     */
    private int countRows(String tableName, SQLiteDatabase db) {
        String countQuery = "SELECT * FROM " + tableName;
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    /**
     * The column list is repeated in CREATE_CALL_LOG_DETAILS, except that this table adds
     * calling_mood at the end.
     */
    public static String CREATE_CALL_LOG = "CREATE TABLE " + "call_log"
            + " (id INTEGER PRIMARY KEY," +
            "callId TEXT" + " ," + "fndName TEXT" + " ,"
            + "calT INTEGER " + "," + "mbl TEXT" + " ," + "calD LONG" + " ,"
            + "caTm LONG" + "," + "fndId LONG" + " ," + "grp INTEGER" + ","
            + "cTime TEXT" + "," + "userName TEXT " + "," + "caCntr INTEGER " + "," + "calling_mood INTEGER)";

    public static String CREATE_CALL_LOG_DETAILS = "CREATE TABLE "
            + "call_log_details"
            + " (id INTEGER PRIMARY KEY," +
            "callId TEXT" + " ," + "fndName TEXT" + " ,"
            + "calT INTEGER " + "," + "mbl TEXT" + " ," + "calD LONG" + " ,"
            + "caTm LONG" + "," + "fndId LONG" + " ," + "grp INTEGER" + ","
            + "cTime TEXT" + "," + "userName TEXT " + "," + "caCntr INTEGER)";

    public static String CREATE_CUSTOM_MSG = "CREATE TABLE " + "custommsg"
            + " (id TEXT PRIMARY KEY ," + "message TEXT" + " ," + "mt INTEGER )";

    /**
     * Keyed by fndId, so each friend has at most one unseen-missed-call row and
     * deleteSingleUnseenCallList removes it by that key.
     */
    private String CREATE_UNSEEN_MISSED_CALL = "CREATE TABLE " + "unseen_missed_call"
            + " (fndId LONG PRIMARY KEY,"
            + "userName TEXT )";

    /**
     * As an instance field, this is built after class initialization, so the static COLUMN_
     * constants declared further down already hold their names here.
     */
    private String CREATE_LIVE_PREVIEW = "CREATE TABLE " + "live_preview"
            + " (" + COLUMN_ID + " LONG PRIMARY KEY, TEXT," + COLUMN_TTL + " TEXT ," + COLUMN_NAME
            + " TEXT ," + COLUMN_UPDATE_TIME + " LONG, " + COLUMN_COUNT + " INTEGER," + COLUMN_DOWNLOAD_STATUS + " INTEGER )";

    private static String COLUMN_ID = "id";
    private static String COLUMN_TTL = "ttl";
    private static String COLUMN_NAME = "name";
    private static String COLUMN_UPDATE_TIME = "ut";
    private static String COLUMN_COUNT = "count";
    private static String COLUMN_DOWNLOAD_STATUS = "download_status";

    /**
     * json_id has no PRIMARY KEY or UNIQUE constraint, so uniqueness depends on addJSONCacheData
     * checking for an existing row before inserting.
     */
    private String CREATE_JSON_OBJECT_CACHE = "CREATE TABLE " + "json_object_cache"
            + " (" + COLUMN_JSON_ID + " TEXT," + COLUMN_JSON_DATA + " TEXT )";

    private static String COLUMN_JSON_ID = "json_id";
    private static String COLUMN_JSON_DATA = "json_data";

    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(CREATE_CALL_LOG);
            db.execSQL(CREATE_CALL_LOG_DETAILS);
            db.execSQL(CREATE_CUSTOM_MSG);
            db.execSQL(CREATE_UNSEEN_MISSED_CALL);
            db.execSQL(CREATE_LIVE_PREVIEW);
            db.execSQL(CREATE_JSON_OBJECT_CACHE);

            // Fresh installs replay every upgrade step from version 2 to 13, so the tables end up
            // with the same schema as databases that were upgraded one step at a time.
            runUpgradeScripts(db, 1, 13);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade discards all stored rows, because an older schema cannot be reached by
        // running the scripts backwards.
        dropAllTables(db);
        onCreate(db);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        runUpgradeScripts(db, oldVersion, newVersion);
    }

    private void dropAllTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + "call_log");
        db.execSQL("DROP TABLE IF EXISTS " + "call_log_details");
        db.execSQL("DROP TABLE IF EXISTS " + "custommsg");
        db.execSQL("DROP TABLE IF EXISTS " + "unseen_missed_call");
        db.execSQL("DROP TABLE IF EXISTS " + "live_preview");
        db.execSQL("DROP TABLE IF EXISTS " + "json_object_cache");
    }

    private static String logTag = "CallBaseDatabaseHandler";

    private void runUpgradeScripts(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Runs each version after oldVersion up to and including newVersion; for example, an
            // upgrade from 5 to 7 runs live_sql_upgrade_6 and then live_sql_upgrade_7.
            for (int i = oldVersion + 1; i <= newVersion; i++) {
                int ver = i;
                // getIdentifier returns 0 when no array resource has that name, so versions
                // without a script are skipped.
                int resourceId = App.getContext().getResources().getIdentifier("live_sql_upgrade_" + ver, "array",
                        App.getContext().getPackageName());

                if (resourceId > 0) {
                    String sqls[] = App.getContext().getResources().getStringArray(resourceId);

                    for (int j = 0; j < sqls.length; j++) {
                        // Each array entry is one statement, since execSQL runs a single
                        // statement. An exception here ends the whole loop through the outer
                        // catch, so later statements and versions do not run.
                        db.execSQL(sqls[j].trim());
                    }
                }
            }

        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Checks whether a custommsg row exists by its id, not by its text; addCustomMsg uses it on a
     * handle that is already open.
     */
    public boolean isExists(String getBitmap, SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT  * FROM custommsg WHERE id=?", new String[]{String.valueOf(getBitmap)});

        boolean ext = cursor.getCount() != 0;

        cursor.close();

        return ext;
    }

    public void addCustomMsg(QuickMessageHelper call) {
        SQLiteDatabase db = this.openDatabse();

        ContentValues initialValues = new ContentValues();

        initialValues.put("id", call.getId());
        initialValues.put("message", call.getMsg());
        initialValues.put("mt", call.getType());

        try {
            // Upsert by id: an existing row is overwritten in place, so saving the same id twice
            // never creates a duplicate.
            if (isExists(call.getId(), db)) { // update
                db.update("custommsg", initialValues, "id=?",
                        new String[]{"" + call.getId()});
            } else { // insert
                db.insert("custommsg", null, initialValues);
            }

        } catch (Exception e) {
            ShareHelper.errorLog(logTag, e.toString());
        } finally {
            closeDataBase(db);
        }
    }

    /**
     * Works on a caller-supplied handle and does not close it, so it can run inside a larger batch
     * of operations.
     */
    public void deleteSingleUnseenCallList(long friendId, SQLiteDatabase db) {
        try {
            db.delete("unseen_missed_call", "fndId=?", new String[]{"" + friendId});
        } catch (Exception e) {
            ShareHelper.errorLog(logTag, "==" + e.toString());
        }
    }

    public void deleteCustomMsg(String id) {
        SQLiteDatabase db = null;

        try {
            db = this.openDatabse();

            db.delete("custommsg", "id=?", new String[]{"" + id});
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        } finally {
            // If openDatabse threw, db is still null here and is handed to closeDataBase as null.
            closeDataBase(db);
        }

    }

    public ArrayList<QuickMessageHelper> getCustomMsg() {
        ArrayList<QuickMessageHelper> customMsgList = new ArrayList<QuickMessageHelper>();
        SQLiteDatabase db = this.openDatabse();
        Cursor cursor = db.rawQuery("SELECT id , message , mt FROM custommsg",
                null);
        try {
            // Rows come back in table order, because the query has no ORDER BY.
            if (cursor.moveToFirst()) {
                do {
                    QuickMessageHelper msg = new QuickMessageHelper();

                    msg.setId(cursor.getString(0));
                    msg.setMsg(cursor.getString(1));
                    msg.setType(cursor.getInt(2));

                    customMsgList.add(msg);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        } finally {
            if (cursor != null) cursor.close();
            closeDataBase(db);
        }

        return customMsgList;
    }

    /**
     * Matches by message text, so callers can reject a duplicate message before it gets a new id.
     */
    public boolean isExistsCustomMessage(String message) {
        SQLiteDatabase db = openDatabse();
        Cursor cursor = db.rawQuery("SELECT  * FROM custommsg WHERE message=?", new String[]{String.valueOf(message)});
        boolean ext = cursor.getCount() != 0;
        cursor.close();
        closeDataBase(db);

        return ext;
    }

    /**
     * tableName and column are joined straight into the SQL and only key is bound, so the first
     * two must be fixed identifiers from this class.
     */
    public boolean isExistsData(String key, String tableName, String column, SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT  * FROM " + tableName + " WHERE " + column + "=?", new String[]{String.valueOf(key)});
        boolean ext = cursor.getCount() != 0;
        cursor.close();

        return ext;
    }

    public JSONObject getCacheJson(String id) {
        String jsonString = "";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = openDatabse();
            cursor = db.rawQuery("SELECT " + COLUMN_JSON_DATA + " FROM json_object_cache WHERE " + COLUMN_JSON_ID + "=?", new String[]{String.valueOf(id)});

            // If several rows share the id, the loop keeps the last one read.
            if (cursor.moveToFirst()) {
                do {
                    jsonString = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        } finally {
            if (cursor != null) cursor.close();
            closeDataBase(db);
        }

        // A missing row, an empty stored string or JSON that fails to parse all give null, so
        // callers must handle null.
        if (jsonString != null && jsonString.length() > 0) {
            try {
                return new JSONObject(jsonString);
            } catch (Exception e) {
                ShareHelper.printStackTrace(logTag, e);
            }
        }

        return null;
    }

    public void addJSONCacheData(String id, final JSONObject data, SQLiteDatabase db) {
        try {
            // Caps the cache: at 100 or more rows, one row is removed first; for example, 100 rows
            // become 99 and then 100 again after the insert.
            int count = countRows("json_object_cache", db);
            if (count >= 100) {
                // This runs before the existence check, so updating an id that is already cached
                // also removes a row.
                deleteOldestJsonCache(db);
            }

            ContentValues initialValues = new ContentValues();
            initialValues.put(COLUMN_JSON_ID, id);
            initialValues.put(COLUMN_JSON_DATA, data.toString());

            // This lookup must come after the eviction, which may have just deleted the very id
            // being saved, and the insert branch then adds it back.
            boolean isupdated = isExistsData(id, "json_object_cache", COLUMN_JSON_ID, db);

            if (isupdated) {
                // updating row
                db.update("json_object_cache", initialValues, COLUMN_JSON_ID + "=?", new String[]{id});
            } else {
                db.insert("json_object_cache", null, initialValues);
            }

        } catch (Exception e) {
            ShareHelper.errorLog(logTag, e.toString());
        } finally {
            // Closes the handle the caller passed in, so the caller must not use it after this
            // returns.
            closeDataBase(db);
        }
    }

    private void deleteOldestJsonCache(SQLiteDatabase db) {
        try {
            String id = "";
            // LIMIT 1 without ORDER BY returns whichever row SQLite reads first, and that row is
            // the one chosen for eviction.
            Cursor cursor = db.rawQuery("SELECT " + COLUMN_JSON_ID + " from json_object_cache limit 1", null);
            try {
                if (cursor.moveToFirst()) {
                    do {
                        id = cursor.getString(0);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // read failures leave the cache untouched
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // An empty id means nothing was read, so nothing is deleted. Otherwise every row
            // sharing that json_id is removed, which can be more than one.
            if (id.length() > 0) {
                db.delete("json_object_cache", COLUMN_JSON_ID + "=?", new String[]{id});
            }
        } catch (Exception e) {
            ShareHelper.errorLog(logTag, "==" + e.toString());
        }
    }
}
