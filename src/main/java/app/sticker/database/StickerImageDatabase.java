/*
 * Stores and reads sticker categories, sticker images and a recently-used sticker list in SQLite,
 * and builds or migrates the schema. The instance is owned by the DatabaseHandler singleton, which
 * also supplies the connection. Each public query method follows the same shape: open a
 * connection, make one call into StickerImageTable or StickerDatabase, and close the connection in
 * finally. Any exception is logged and replaced by a default result (false, 0 or an empty list),
 * so a caller cannot tell a failure from an absent row. Schema changes come from numbered
 * string-array resources that are applied in version order on both create and upgrade.
 */
package app.sticker.database;

import android.database.sqlite.SQLiteDatabase;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringme.DatabaseHandler;

import app.sticker.StickerCategory;
import app.sticker.StickerImage;

import java.util.ArrayList;

public class StickerImageDatabase {
    // Runs the statements of the "sticker_sql_upgrade_<version>" string arrays for every version after oldVersion up to newVersion
    private static void runUpgradeScripts(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Versions are applied one at a time in ascending order. For example, oldVersion 10 and
        // newVersion 12 runs sticker_sql_upgrade_11 and then sticker_sql_upgrade_12.
        int nextVersion = oldVersion + 1;

        while (nextVersion <= newVersion) {
            String scriptName = "sticker_sql_upgrade_" + nextVersion;
            // getIdentifier returns 0 when no array with that name exists.
            int resourceId = App.getContext().getResources().getIdentifier(scriptName, "array", App.getContext().getPackageName());

            // A version with no script array is skipped silently, so a version can be bumped
            // without adding any SQL.
            if (resourceId > 0) {
                final String[] scripts = App.getContext().getResources().getStringArray(resourceId);

                for (int i = 0; i < scripts.length; i++) {
                    String updateScript = scripts[i].trim();
                    // Each array entry must be a single statement, because execSQL runs only one.
                    // An exception here aborts the remaining scripts and propagates to the caller.
                    db.execSQL(updateScript);
                }
            }

            nextVersion++;
        }
    }

    public static StickerImageDatabase getStickerImageDatabase() {
        // This class holds no state of its own; the shared instance is the mediaStore field of the
        // DatabaseHandler singleton.
        return DatabaseHandler.getInstance().mediaStore;
    }

    /**
     * Rows in the recent list are matched by image path. A sticker that is already present has its
     * row refreshed, including its timestamp, rather than being inserted a second time. The update
     * branch returns true even when zero rows change, because an update count is never negative.
     */
    public boolean addToRecent(StickerImage stickerImage) {
        SQLiteDatabase db = openDatabse();
        try {
            if (StickerImageTable.isExistImagePath(db, stickerImage.getImage_Path())) {
                return StickerImageTable.updateRecent(db, stickerImage) >= 0;
            } else {
                return StickerImageTable.addToRecent(db, stickerImage);
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("StickerImageDatabase", e);
        } finally {
            closeDataBase(db);
        }

        return false;
    }

    /**
     * The synchronization covers only the close call. Work done between openDatabse and
     * closeDataBase is not serialized by this lock.
     */
    public synchronized void closeDataBase(SQLiteDatabase db) {
        DatabaseHandler.getInstance().closeDataBase(db);
    }

    /**
     * Clears rows only. The image and recent tables stay in place, so no create step is needed
     * before the next insert.
     */
    public void deleteAllTable() {
        SQLiteDatabase db = openDatabse();
        try {
            StickerImageTable.deleteTable(db);
            StickerDatabase.deleteTable(db);
        } catch (Exception ex) {
            ShareHelper.errorLog("StickerImageDatabase", ex.toString());
        } finally {
            closeDataBase(db);
        }
    }

    public ArrayList<StickerCategory> getAllDownloadedCategory() {
        // Starting from an empty list means an exception yields an empty result rather than null.
        ArrayList<StickerCategory> stickerCategories = new ArrayList<>();

        SQLiteDatabase db = openDatabse();
        try {
            stickerCategories = StickerDatabase.getDownloadedList(db);
        } catch (Exception e) {
            ShareHelper.printStackTrace("StickerImageDatabase", e);
        } finally {
            closeDataBase(db);
        }

        return stickerCategories;
    }

    public ArrayList<StickerImage> getRecentStickerImage() {
        ArrayList<StickerImage> stickerImages = new ArrayList<>();

        SQLiteDatabase db = openDatabse();
        try {
            stickerImages = StickerImageTable.getRecentStickers(db);
        } catch (Exception e) {
            ShareHelper.printStackTrace("StickerImageDatabase", e);
        } finally {
            closeDataBase(db);
        }

        return stickerImages;
    }

    public long insertOrUpdateRingIdStickerList(StickerCategory stickerCategories) {
        SQLiteDatabase db = openDatabse();
        try {
            // On an exception the method falls through and returns 0.
            return StickerDatabase.insertOrupdate(db, stickerCategories);
        } catch (Exception e) {
            ShareHelper.printStackTrace("StickerImageDatabase", e);
        } finally {
            closeDataBase(db);
        }

        return 0;
    }

    public boolean insertOrUpdateStickerImage(StickerImage stickerImage) {
        SQLiteDatabase db = openDatabse();
        try {
            return StickerImageTable.insertOrupdate(db, stickerImage);
        } catch (Exception e) {
            ShareHelper.errorLog("StickerImageDatabase", e.toString());
        } finally {
            closeDataBase(db);
        }

        return false;
    }

    public boolean isAlreadyDownloaded(StickerCategory category) {
        SQLiteDatabase db = openDatabse();
        try {
            // Performs the same check as isExistCategoryId, taking the id from the category
            // object.
            return StickerDatabase.isExist(db, category.getsCtId());
        } catch (Exception e) {
            ShareHelper.printStackTrace("StickerImageDatabase", e);
        } finally {
            closeDataBase(db);
        }

        return false;
    }

    public boolean isDownloadedCategoryId(int categoryId) {
        SQLiteDatabase db = openDatabse();
        try {
            return StickerDatabase.isDownloaded(db, categoryId);
        } catch (Exception e) {
            ShareHelper.printStackTrace("StickerImageDatabase", e);
        } finally {
            closeDataBase(db);
        }

        return false;
    }

    public boolean isExistCategoryId(int categoryId) {
        SQLiteDatabase db = openDatabse();
        try {
            return StickerDatabase.isExist(db, categoryId);
        } catch (Exception e) {
            ShareHelper.printStackTrace("StickerImageDatabase", e);
        } finally {
            closeDataBase(db);
        }

        return false;
    }

    public boolean isRecentCatExist() {
        SQLiteDatabase db = openDatabse();
        try {
            // True when the recent table holds at least one row.
            return StickerImageTable.getRecentCatCount(db);
        } catch (Exception e) {
            ShareHelper.printStackTrace("StickerImageDatabase", e);
        } finally {
            closeDataBase(db);
        }

        return false;
    }

    public void onCreate(SQLiteDatabase db) {
        StickerImageTable.createTable(db);
        StickerDatabase.createTable(db);
        // A fresh database first gets the base tables and then every script for versions 8 through
        // 13. It therefore receives the same statements that an upgrade starting from version 7
        // would run.
        runUpgradeScripts(db, 7, 13);
    }

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The range passed here includes newVersion and excludes oldVersion.
        runUpgradeScripts(db, oldVersion, newVersion);
    }

    public synchronized SQLiteDatabase openDatabse() {
        return DatabaseHandler.getInstance().openDatabse();
    }

    public long removeFromRecentStickerList(String imageId, String ctId) {
        SQLiteDatabase db = openDatabse();
        try {
            // The argument is matched against the image path column of the recent table.
            return StickerImageTable.deleteFromRecent(db, imageId);
        } catch (Exception e) {
            ShareHelper.printStackTrace("StickerImageDatabase", e);
        } finally {
            closeDataBase(db);
        }

        return 0;
    }

    public int removeStickerImage(StickerCategory category, String ctId) {
        SQLiteDatabase db = openDatabse();
        try {
            // Recent entries for the category are removed before its image rows. The returned
            // count covers only the deleted image rows.
            StickerImageTable.deleteFromRecent(db, category.getsCtId());
            return StickerImageTable.removeStickerImages(db, category);
        } catch (Exception e) {
            ShareHelper.printStackTrace("StickerImageDatabase", e);
        } finally {
            closeDataBase(db);
        }

        return 0;
    }

    public ArrayList<StickerCategory> retrieveRingIDCategory() {
        ArrayList<StickerCategory> stickerCategories = new ArrayList<>();

        SQLiteDatabase db = openDatabse();
        try {
            stickerCategories = StickerDatabase.retrieve(db);
        } catch (Exception e) {
            ShareHelper.printStackTrace("StickerImageDatabase", e);
        } finally {
            closeDataBase(db);
        }

        return stickerCategories;
    }

    public ArrayList<StickerImage> retrieveStickerImageWithCatId(int catId) {
        ArrayList<StickerImage> stickerImages = new ArrayList<>();

        SQLiteDatabase db = openDatabse();
        try {
            // When the category has no image rows, this existence check lets the method return the
            // empty list without running the ordered query.
            if (StickerImageTable.isExist(db, catId)) {
                stickerImages = StickerImageTable.retrieveStickerImage(db, catId);
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("StickerImageDatabase", e);
        } finally {
            closeDataBase(db);
        }

        return stickerImages;
    }

    public long updateDownloadStatus(int stickerCatId, boolean status, String asset_to_remove) {
        SQLiteDatabase db = openDatabse();
        try {
            // The stored status is whatever the caller passes; this method adds nothing to the
            // update.
            return StickerDatabase.updateDownloadStatus(db, stickerCatId, status);
        } catch (Exception e) {
            ShareHelper.printStackTrace("StickerImageDatabase", e);
        } finally {
            closeDataBase(db);
        }

        return 0;
    }
}
