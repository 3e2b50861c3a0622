/*
 * Stores sticker categories in one SQLite table and rebuilds StickerCategory objects from it for
 * display lists. insertOrupdate checks isExist and then calls insert or update. insert stamps both
 * time columns, while update refreshes only the update time. updateDownloadStatus flips the
 * downloaded flag and, on removal, rewinds the update time to the stored insert time. Both list
 * readers sort by the downloaded flag, then by update time, and then move the zero-id row and the
 * default stickers reported by StickerUtils toward the front. isDownloaded combines the stored
 * flag with the in-memory status map held by StickerUtils.
 */
package app.sticker.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.sticker.StickerCategory;
import app.sticker.StickerDownloadStatus;
import app.sticker.StickerUtils;

import java.util.ArrayList;

public class StickerDatabase {
    private static String TABLE_NAME = "category_type";

    private static String COL_CG_BNR_IMG = "cgBnrImg";
    private static String COL_SCT_NAME = "sctName";
    private static String COL_DTL_IMG = "dtlImg";
    private static String COL_ICN = "icn";
    private static String COL_DCPN = "dcpn";

    public static String COL_FREE = "free";
    public static String COL_CG_NW = "cgNw";
    public static String COL_PRZ = "prz";
    public static String COL_S_CL_ID = "sClId";
    public static String COL_S_CT_ID = "sCtId";
    public static String COL_RNK = "rnk";
    public static String COL_DOWNLOADED = "downloaded";
    public static String COL_I_TIME = "i_time";
    public static String COL_U_TIME = "u_time";

    /**
     * _id is the autoincrement key, yet every lookup and update here filters on the category id
     * column, which has no unique constraint; one row per category holds only while writes go
     * through insertOrupdate.
     */
    private static final String CREATE_TABLE_QUERY = "create table " + TABLE_NAME + " ( " +
            "_id integer primary key autoincrement, " +

            COL_CG_BNR_IMG + " text, " +
            COL_SCT_NAME + " text, " +
            COL_DTL_IMG + " text, " +
            COL_ICN + " text, " +
            COL_DCPN + " text, " +
            COL_FREE + " text, " +
            COL_CG_NW + " text, " +
            COL_PRZ + " text, " +
            COL_S_CL_ID + " integer, " +
            COL_S_CT_ID + " integer, " +
            COL_RNK + " integer, " +
            COL_DOWNLOADED + " text, " +
            COL_U_TIME + " long, " +
            COL_I_TIME + " long" +
            ");";

    /**
     * Returns the insert timestamp of the first row whose category id matches, or 0 when no row
     * matches; the int id is concatenated straight into the where clause.
     */
    private static long getInsertTime(SQLiteDatabase database, int ctId) {
        long currentTime = 0;
        String where = COL_S_CT_ID + "=" + ctId;
        Cursor cursor = database.query(TABLE_NAME, new String[]{COL_I_TIME}, where, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            currentTime = cursor.getLong(cursor.getColumnIndex(COL_I_TIME));
        }
        if (cursor != null)
            cursor.close();
        return currentTime;
    }

    /**
     * The statement has no IF NOT EXISTS, so running it when the table already exists makes
     * execSQL throw an SQLException.
     */
    public static void createTable(SQLiteDatabase database) {
        database.execSQL(CREATE_TABLE_QUERY);
    }

    /**
     * The null where clause removes every row but leaves the table and its schema in place.
     */
    public static void deleteTable(SQLiteDatabase database) {
        database.delete(TABLE_NAME, null, null);
    }

    /**
     * Stamps i_time and u_time with the same current millis, so a fresh row sorts by its creation
     * moment until it is updated; returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public static long insert(SQLiteDatabase database, StickerCategory category) {
        long rowId;
        ContentValues contentValue = new ContentValues();

        contentValue.put(COL_CG_BNR_IMG, category.getCgBnrImg());
        contentValue.put(COL_SCT_NAME, category.getsctName());
        contentValue.put(COL_DTL_IMG, category.getDtlImg());
        contentValue.put(COL_ICN, category.getIcn());
        contentValue.put(COL_DCPN, category.getDcpn());
        contentValue.put(COL_FREE, category.isFree());
        contentValue.put(COL_CG_NW, category.isCgNw());
        contentValue.put(COL_PRZ, category.getPrz());
        contentValue.put(COL_S_CL_ID, category.getsClId());
        contentValue.put(COL_S_CT_ID, category.getsCtId());
        contentValue.put(COL_RNK, category.getRnk());
        contentValue.put(COL_DOWNLOADED, category.getDownloaded());
        long insertTime = System.currentTimeMillis();
        contentValue.put(COL_I_TIME, insertTime);
        contentValue.put(COL_U_TIME, insertTime);
        rowId = database.insert(TABLE_NAME, null, contentValue);

        return rowId;
    }

    /**
     * Changes only the downloaded flag of rows matching the category id and returns how many rows
     * changed; any exception from the update is swallowed and reported as 0.
     */
    public static long updateDownloadStatus(SQLiteDatabase database, int ctId, boolean isDownloaded) {
        ContentValues contentValue = new ContentValues();
        long updatedRawCounter;
        contentValue.put(COL_DOWNLOADED, isDownloaded);
        // Clearing the flag resets u_time to the row's insert time, so under the readers' u_time
        // DESC ordering the category falls back to its creation position. Example: inserted at
        // 1000, updated at 5000, then un-downloaded, u_time becomes 1000. With no matching row,
        // getInsertTime gives 0. Setting the flag leaves u_time untouched.
        if (!isDownloaded) {
            long updateTime = getInsertTime(database, ctId);
            contentValue.put(COL_U_TIME, updateTime);
        }
        try {
            updatedRawCounter = database.update(TABLE_NAME, contentValue, COL_S_CT_ID + " = ?", new String[]{String.valueOf(ctId)});
        } catch (Exception e) {
            updatedRawCounter = 0;
        }
        return updatedRawCounter;
    }

    /**
     * Overwrites every data column of rows matching the category id and moves u_time to now,
     * leaving i_time as first inserted; the return is the affected row count, not a row id, and 0
     * means nothing matched.
     */
    public static long update(SQLiteDatabase database, StickerCategory category) {
        long rowId;
        ContentValues contentValue = new ContentValues();
        contentValue.put(COL_CG_BNR_IMG, category.getCgBnrImg());
        contentValue.put(COL_SCT_NAME, category.getsctName());
        contentValue.put(COL_DTL_IMG, category.getDtlImg());
        contentValue.put(COL_ICN, category.getIcn());
        contentValue.put(COL_DCPN, category.getDcpn());
        contentValue.put(COL_FREE, category.isFree());
        contentValue.put(COL_CG_NW, category.isCgNw());
        contentValue.put(COL_PRZ, category.getPrz());
        contentValue.put(COL_S_CL_ID, category.getsClId());
        contentValue.put(COL_S_CT_ID, category.getsCtId());
        contentValue.put(COL_RNK, category.getRnk());
        contentValue.put(COL_DOWNLOADED, category.getDownloaded());
        long updateTime = System.currentTimeMillis();
        contentValue.put(COL_U_TIME, updateTime);
        String where = COL_S_CT_ID + "=" + category.getsCtId();
        rowId = database.update(TABLE_NAME, contentValue, where, null);

        return rowId;
    }

    /**
     * The return value mixes meanings: a row count (normally 1) after update, a new row id or -1
     * after insert.
     */
    public static long insertOrupdate(SQLiteDatabase database, StickerCategory category) {
        long rowId;
        if (isExist(database, category.getsCtId())) {
            rowId = update(database, category);
        } else {
            rowId = insert(database, category);
        }
        return rowId;
    }

    public static ArrayList<StickerCategory> retrieve(SQLiteDatabase database) {
        StickerCategory category;
        // rows with ctId 0 go first, default stickers right after them
        int insertIndex = 0;
        // DESC on the downloaded text puts '1' before '0', so downloaded rows come first; ties
        // fall back to the newest u_time.
        String sortBy = COL_DOWNLOADED + " DESC " + "," + COL_U_TIME + " DESC";
        ArrayList<StickerCategory> categories = new ArrayList<>();
        String strSQL = TABLE_NAME;
        Cursor cursor = database.query(strSQL, null, null, null, null, null, sortBy);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int clientId, ctId, rank;
                String banner, sctName, dtlImg, icn, description;
                long updatedTime;
                clientId = cursor.getInt(cursor.getColumnIndex(COL_S_CL_ID));
                ctId = cursor.getInt(cursor.getColumnIndex(COL_S_CT_ID));
                rank = cursor.getInt(cursor.getColumnIndex(COL_RNK));
                banner = cursor.getString(cursor.getColumnIndex(COL_CG_BNR_IMG));
                sctName = cursor.getString(cursor.getColumnIndex(COL_SCT_NAME));
                dtlImg = cursor.getString(cursor.getColumnIndex(COL_DTL_IMG));
                icn = cursor.getString(cursor.getColumnIndex(COL_ICN));
                description = cursor.getString(cursor.getColumnIndex(COL_DCPN));
                updatedTime = cursor.getLong(cursor.getColumnIndex(COL_U_TIME));
                // booleans are stored as 1/0
                boolean isFree = "1".equals(cursor.getString(cursor.getColumnIndex(COL_FREE)));
                boolean isNew = "1".equals(cursor.getString(cursor.getColumnIndex(COL_CG_NW)));
                float prz = cursor.getFloat(cursor.getColumnIndex(COL_PRZ));
                boolean isDownloaded = (cursor.getString(cursor.getColumnIndex(COL_DOWNLOADED))).equals("1");
                category = new StickerCategory();
                category.setCgBnrImg(banner);
                category.setsctName(sctName);
                category.setCgNw(isNew);
                category.setDcpn(description);
                category.setDownloaded(isDownloaded);
                category.setDtlImg(dtlImg);
                category.setFree(isFree);
                category.setIcn(icn);
                category.setPrz(prz);
                category.setRnk(rank);
                category.setsClId(clientId);
                category.setsCtId(ctId);

                // Trace for cursor order X (id 7), D (default), Z (id 0), E (default). X is
                // appended, giving [X]. D is inserted at 0, giving [D, X]. Z is inserted at 0 and
                // the index becomes 1, giving [Z, D, X]. E is inserted at 1, giving [Z, E, D, X].
                // Defaults met before the zero-id row stack at the top in reverse cursor order.
                if (category.getsCtId() == 0) {
                    categories.add(insertIndex, category);
                    insertIndex = 1;
                } else if (StickerUtils.getIsDefaultSticker(category.getsCtId())) {
                    categories.add(insertIndex, category);
                } else {
                    categories.add(category);
                }
                cursor.moveToNext();
            }
        }

        if (cursor != null)
            cursor.close();
        return categories;
    }

    /**
     * Download status of a sticker category.
     */
    public static boolean isDownloaded(SQLiteDatabase db, int ctId) {
        // Starts from the stored flag of the first matching row, or false when none exists; the
        // in-memory map below can only turn the answer to true, never to false.
        boolean isDownloaded = false;
        Cursor cursor = db.query(TABLE_NAME, new String[]{COL_DOWNLOADED}, COL_S_CT_ID + "=" + ctId, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            isDownloaded = (cursor.getString(cursor.getColumnIndex(COL_DOWNLOADED))).equals("1");
        }
        if (cursor != null)
            cursor.close();


        String status = StickerUtils.getStickerStatus().get(ctId);
        // The map value is compared case-insensitively with the COMPLETE constant's string form; a
        // missing entry falls through to the stored flag.
        if (status != null && status.equalsIgnoreCase("" + StickerDownloadStatus.COMPLETE)) {
            return true;
        } else {
            return isDownloaded;
        }
    }

    public static boolean isExist(SQLiteDatabase db, int ctId) {
        boolean isExist = false;
        // Existence means a row count above zero for this category id.
        Cursor cursor = db.query(TABLE_NAME, null, COL_S_CT_ID + "=" + ctId, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            isExist = true;
        }
        if (cursor != null)
            cursor.close();
        return isExist;
    }

    /**
     * Downloaded sticker categories.
     */
    public static ArrayList<StickerCategory> getDownloadedList(SQLiteDatabase db) {
        StickerCategory category;
        // the first default sticker goes to the top, the next one right after it
        int insertIndex = 0;
        String sortBy = COL_DOWNLOADED + " DESC " + "," + COL_U_TIME + " DESC";
        ArrayList<StickerCategory> categories = new ArrayList<>();
        String strSQL = TABLE_NAME;
        // Same mapping and ordering as retrieve, but only rows whose downloaded text equals '1'
        // are read.
        String where = COL_DOWNLOADED + " =  '1' ";
        Cursor cursor = db.query(strSQL, null, where, null, null, null, sortBy);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int clientId, ctId, rank;
                String banner, sctName, dtlImg, icn, description;
                long updatedTime;
                clientId = cursor.getInt(cursor.getColumnIndex(COL_S_CL_ID));
                ctId = cursor.getInt(cursor.getColumnIndex(COL_S_CT_ID));
                rank = cursor.getInt(cursor.getColumnIndex(COL_RNK));
                banner = cursor.getString(cursor.getColumnIndex(COL_CG_BNR_IMG));
                sctName = cursor.getString(cursor.getColumnIndex(COL_SCT_NAME));
                dtlImg = cursor.getString(cursor.getColumnIndex(COL_DTL_IMG));
                icn = cursor.getString(cursor.getColumnIndex(COL_ICN));
                description = cursor.getString(cursor.getColumnIndex(COL_DCPN));
                updatedTime = cursor.getLong(cursor.getColumnIndex(COL_U_TIME));
                // booleans are stored as 1/0
                boolean isFree = "1".equals(cursor.getString(cursor.getColumnIndex(COL_FREE)));
                boolean isNew = "1".equals(cursor.getString(cursor.getColumnIndex(COL_CG_NW)));
                float prz = cursor.getFloat(cursor.getColumnIndex(COL_PRZ));
                boolean isDownloaded = (cursor.getString(cursor.getColumnIndex(COL_DOWNLOADED))).equals("1");
                category = new StickerCategory();
                category.setCgBnrImg(banner);
                category.setsctName(sctName);
                category.setCgNw(isNew);
                category.setDcpn(description);
                category.setDownloaded(isDownloaded);
                category.setDtlImg(dtlImg);
                category.setFree(isFree);
                category.setIcn(icn);
                category.setPrz(prz);
                category.setRnk(rank);
                category.setsClId(clientId);
                category.setsCtId(ctId);

                // Default stickers are kept unless StickerUtils reports them IN_PROGRESS, zero-id
                // rows are dropped, and the rest are appended in cursor order. With defaults A, B,
                // C in cursor order, the list becomes [A], then [A, B], then [A, C, B], so later
                // defaults land just below the first.
                if (StickerUtils.getIsDefaultSticker(category.getsCtId())) {
                    String sct = StickerUtils.getDownloadStatus(category.getsCtId());
                    if (!(StickerDownloadStatus.IN_PROGRESS.toString().equals(sct))) {
                        categories.add(insertIndex, category);
                        insertIndex = 1;
                    }
                } else if (category.getsCtId() != 0) {
                    categories.add(category);
                }
                cursor.moveToNext();
            }
        }

        if (cursor != null)
            cursor.close();
        return categories;
    }
}
