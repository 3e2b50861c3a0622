/*
 * Keeps sticker images in two SQLite tables: a catalog table that holds a weight per image, and a
 * recent table that stamps each row with the time it was written. Every method is static and works
 * on an SQLiteDatabase the caller opens, so createTable must run once before the others. Catalog
 * writes usually go through insertOrupdate, which matches rows by image path to choose between
 * update and insert. Reads turn cursor rows into StickerImage objects and close the cursor before
 * they return.
 */
package app.sticker.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.sticker.StickerCategory;
import app.sticker.StickerImage;

import java.util.ArrayList;

public class StickerImageTable {
    /**
     * Table names are joined straight into the SQL strings below, so a change here changes the
     * schema.
     */
    private static String imageTableName = "stricker_image",
            recentTableName = "stricker_recent";

    /**
     * Both tables share these columns, except time, which only the recent table has, and wt, which
     * only the image table has.
     */
    private static String imIdColumn = "imId",
            sCtIdColumn = "sCtId",
            imagePathColumn = "image_Path",
            imUrlColumn = "imUrl",
            timeColumn = "time",
            weightColumn = "wt";

    /**
     * No column is unique, so calling insert directly for a path already stored adds a second row
     * with that path.
     */
    private static final String createImageTableSql = "create table "
            + imageTableName + " ( _id integer primary key autoincrement, "
            + imagePathColumn + " text, "
            + imIdColumn + " integer, "
            + sCtIdColumn + " integer, "
            + imUrlColumn + " text, "
            + weightColumn + " INTEGER);";

    /**
     * The time column holds System.currentTimeMillis() values, which getRecentStickers sorts on.
     */
    private static final String createRecentTableSql = "CREATE TABLE " + recentTableName
            + " (_id integer primary key autoincrement, "
            + imagePathColumn + " text, "
            + imIdColumn + " integer, "
            + sCtIdColumn + " integer, "
            + imUrlColumn + " text, "
            + timeColumn + " long)";

    /**
     * SQLiteDatabase.insert returns -1 on failure, so only a real row id counts as success. Each
     * call adds a row even for a path already present; updateRecent refreshes an existing row
     * instead.
     */
    public static boolean addToRecent(SQLiteDatabase db, StickerImage stickerImage) {
        return insertToRecent(db, stickerImage) >= 0;
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL(createImageTableSql);
        db.execSQL(createRecentTableSql);
    }

    /**
     * Removes every recent row of one category and returns the number of rows deleted, not a row
     * id. The result of the getRecentCatCount call is discarded.
     */
    public static long deleteFromRecent(SQLiteDatabase db, int sCtId) {
        String[] whereArgs = new String[]{String.valueOf(sCtId)};
        long id = db.delete(recentTableName, sCtIdColumn + "=?", whereArgs);
        getRecentCatCount(db);
        return id;
    }

    /**
     * A null where clause deletes all rows, but the tables stay, so createTable is not needed
     * again afterwards.
     */
    public static void deleteTable(SQLiteDatabase db) {
        db.delete(imageTableName, null, null);
        db.delete(recentTableName, null, null);
    }

    /**
     * Returns true when the recent table has at least one row; the limit of 25 does not change
     * that answer.
     */
    public static boolean getRecentCatCount(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("select * from " + recentTableName + " order by " + timeColumn + " desc limit 0,25", null);
        boolean hasRecent = cursor != null && cursor.getCount() > 0;

        if (cursor != null) {
            cursor.close();
        }

        return hasRecent;
    }

    /**
     * Gives at most 25 rows, newest time first. Weight is not read because the recent table has no
     * weight column.
     */
    public static ArrayList<StickerImage> getRecentStickers(SQLiteDatabase db) {
        ArrayList<StickerImage> stickerImages = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from " + recentTableName + " order by " + timeColumn + " desc limit 0,25", null);
        // A null or empty cursor leaves the list empty rather than failing.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                int imId = cursor.getInt(cursor.getColumnIndex(imIdColumn));
                int sCtId = cursor.getInt(cursor.getColumnIndex(sCtIdColumn));
                String imagePath = cursor.getString(cursor.getColumnIndex(imagePathColumn));
                String imUrl = cursor.getString(cursor.getColumnIndex(imUrlColumn));

                StickerImage stickerImage = new StickerImage();
                stickerImage.setImId(imId);
                stickerImage.setsCtId(sCtId);
                stickerImage.setsImage_Path(imagePath);
                stickerImage.setimUrl(imUrl);
                
                stickerImages.add(stickerImage);
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return stickerImages;
    }

    /**
     * Returns the new row id, or -1 if the insert fails.
     */
    public static long insert(SQLiteDatabase db, StickerImage stickerImage) {
        ContentValues values = new ContentValues();
        values.put(imIdColumn, stickerImage.getImId());
        values.put(sCtIdColumn, stickerImage.getsCtId());
        values.put(imagePathColumn, stickerImage.getImage_Path());
        values.put(imUrlColumn, stickerImage.getimUrl());
        values.put(weightColumn, stickerImage.getImageWeight());

        return db.insert(imageTableName, null, values);
    }

    /**
     * An update counts as success even when it changes 0 rows, because only a negative result
     * fails. A path already stored takes the update branch, and an unknown path takes the insert
     * branch.
     */
    public static boolean insertOrupdate(SQLiteDatabase db, StickerImage stickerImage) {
        if (isExistImage(db, stickerImage.getImage_Path())) {
            return update(db, stickerImage) >= 0;
        } else {
            return insert(db, stickerImage) >= 0;
        }
    }

    public static long insertToRecent(SQLiteDatabase db, StickerImage stickerImage) {
        ContentValues values = new ContentValues();
        values.put(imIdColumn, stickerImage.getImId());
        values.put(sCtIdColumn, stickerImage.getsCtId());
        values.put(imagePathColumn, stickerImage.getImage_Path());
        values.put(imUrlColumn, stickerImage.getimUrl());
        values.put(timeColumn, System.currentTimeMillis());

        return db.insert(recentTableName, null, values);
    }

    /**
     * The category id is an int and goes into the where clause as text; any matching image row
     * makes the result true.
     */
    public static boolean isExist(SQLiteDatabase db, int catId) {
        Cursor cursor = db.query(imageTableName,
                null,
                sCtIdColumn + "=" + catId,
                null,
                null,
                null,
                null);

        boolean isExist = false;
        if (cursor != null && cursor.getCount() > 0) {
            isExist = true;
        }

        if (cursor != null) {
            cursor.close();
        }

        return isExist;
    }

    public static boolean isExistImage(SQLiteDatabase db, String image_path) {
        Cursor cursor = db.query(imageTableName,
                null,
                imagePathColumn + "=?",
                new String[]{String.valueOf(image_path)},
                null,
                null,
                null);

        boolean isExist = false;
        if (cursor != null && cursor.getCount() > 0) {
            isExist = true;
        }

        if (cursor != null) {
            cursor.close();
        }

        return isExist;
    }

    /**
     * Checks the recent table rather than the catalog, so a caller can pick between updateRecent
     * and addToRecent.
     */
    public static boolean isExistImagePath(SQLiteDatabase db, String image_path) {
        Cursor cursor = db.query(recentTableName,
                null,
                imagePathColumn + "=?",
                new String[]{String.valueOf(image_path)},
                null,
                null,
                null);

        boolean isExist = false;
        if (cursor != null && cursor.getCount() > 0) {
            isExist = true;
        }

        if (cursor != null) {
            cursor.close();
        }

        return isExist;
    }

    /**
     * Deletes every catalog image of the category's sCtId and returns how many rows went.
     */
    public static int removeStickerImages(SQLiteDatabase db, StickerCategory category) {
        ContentValues values = new ContentValues();
        String[] whereArgs = new String[]{String.valueOf(category.getsCtId())};

        return db.delete(imageTableName, "sCtId=?", whereArgs);
    }

    /**
     * Grouping by imId gives one row per image id. Rows sort by weight, highest first, then by
     * shorter URL, then by URL text. Example: with equal weights, "b/9" (length 3) comes before
     * "b/10" (length 4), even though "b/10" sorts first as plain text.
     */
    public static ArrayList<StickerImage> retrieveStickerImage(SQLiteDatabase db, int catId) {
        ArrayList<StickerImage> stickerImages = new ArrayList<>();
        Cursor cursor = db.query(imageTableName,
                null,
                sCtIdColumn + "=" + catId,
                null,
                imIdColumn,
                null,
                weightColumn + " desc,length (" + imUrlColumn + ")," + imUrlColumn + " asc");

        // Unlike the recent list, the stored weight is also copied onto each object.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                int imId = cursor.getInt(cursor.getColumnIndex(imIdColumn));
                int sCtId = cursor.getInt(cursor.getColumnIndex(sCtIdColumn));
                String imagePath = cursor.getString(cursor.getColumnIndex(imagePathColumn));
                String imUrl = cursor.getString(cursor.getColumnIndex(imUrlColumn));
                int weight = cursor.getInt(cursor.getColumnIndex(weightColumn));

                StickerImage stickerImage = new StickerImage();
                stickerImage.setImageWeight(weight);
                stickerImage.setImId(imId);
                stickerImage.setsCtId(sCtId);
                stickerImage.setsImage_Path(imagePath);
                stickerImage.setimUrl(imUrl);
                stickerImages.add(stickerImage);
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return stickerImages;
    }

    /**
     * Matches rows by image path, so every row with that path is overwritten. Returns the number
     * of rows changed, which is 0 when the path is absent.
     */
    public static long update(SQLiteDatabase db, StickerImage stickerImage) {
        ContentValues values = new ContentValues();
        values.put(imIdColumn, stickerImage.getImId());
        values.put(sCtIdColumn, stickerImage.getsCtId());
        values.put(imagePathColumn, stickerImage.getImage_Path());
        values.put(imUrlColumn, stickerImage.getimUrl());
        values.put(weightColumn, stickerImage.getImageWeight());

        return db.update(imageTableName, values, imagePathColumn + "=?", new String[]{String.valueOf(stickerImage.getImage_Path())});
    }

    /**
     * Resets time to now, which moves the sticker to the front of getRecentStickers. Returns 0
     * when the path is not in the recent table.
     */
    public static long updateRecent(SQLiteDatabase db, StickerImage stickerImage) {
        ContentValues values = new ContentValues();
        values.put(imIdColumn, stickerImage.getImId());
        values.put(sCtIdColumn, stickerImage.getsCtId());
        values.put(imagePathColumn, stickerImage.getImage_Path());
        values.put(imUrlColumn, stickerImage.getimUrl());
        values.put(timeColumn, System.currentTimeMillis());

        return db.update(recentTableName, values, imagePathColumn + "=?", new String[]{String.valueOf(stickerImage.getImage_Path())});
    }

    /**
     * The argument is compared with the image path column, not with an image id. Returns the
     * number of rows deleted.
     */
    public static long deleteFromRecent(SQLiteDatabase db, String imageId) {
        String[] whereArgs = new String[]{String.valueOf(imageId)};
        long id = db.delete(recentTableName, imagePathColumn + "=?", whereArgs);
        getRecentCatCount(db);
        return id;
    }
}
