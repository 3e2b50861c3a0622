/*
 * Maps per-account social data kept in a local SQLite database to and from app objects: friend
 * profiles, sync timestamps, phone contacts, suggestions, block entries, offline media, owned
 * pages, and studio audio and frame rows. Most writers build ContentValues and run a SELECT-based
 * existence check to choose between update and insert; readers walk a Cursor and build Profile,
 * MediaDTO, SongDTO, FrameDTO or PhoneContact objects. Callers pass in a database obtained through
 * openDatabse() and release it with closeDataBase(), and both delegate to the DatabaseHandler
 * singleton. onCreate and onUpgrade share runUpgradeScripts, which applies versioned SQL arrays
 * from app resources. Many queries filter on userName or utId so that rows for different accounts
 * share the same tables.
 */
package com.lantazo.ringme;

import static com.lantazo.ring.ShareHelper.debugLog;
import static com.lantazo.ring.ShareHelper.errorLog;
import static com.lantazo.ring.ShareHelper.printStackTrace;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.lantazo.baseclasses.Profile;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.App;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ring.ui.addphonecontacts.PhoneContact;

import actions.PacketQueueProcessor;
import app.friends.BlockListCache;
import app.friends.UserHelper;
import app.studio.model.FrameDTO;
import app.studio.model.SongDTO;
import app.studio.url.StudioUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

import org.apache.http.NameValuePair;

/**
 * The shared instance is the friendsDb field of the DatabaseHandler singleton, as returned by
 * getFnfDatabaseInstance; apart from the static TAG the class keeps no fields, so all state lives
 * in the database.
 */
public class FriendDatabaseHandler {

    /**
     * Log tag passed to the debug, error and stack-trace helpers; some methods log under the
     * literal FnFDatabaseHandler instead.
     */
    private static final String TAG = "FnFBaseDatabaseHandler";

    /**
     * Get single profile from cursor
     *
     * @param cursor
     *            the cursor from the database
     * @return the profile object
     */
    private static Profile cursorToProfile(Cursor cursor)
    {
        // The column indices below are positional and follow the SELECT list built in
        // getFriendsLocalDBList, not the table's physical column order; for example index 22 is
        // utId and index 51 is cat. Adding or reordering a column in that projection shifts every
        // later index here. Indices 2, 11, 20, 21, 38, 39, 40, 50 and 54 are selected there but
        // not read.
        try {
            Profile nl = new Profile();
            nl.setUserIdentity(cursor.getString(0));
            // An empty or null fn falls back to the uId value, so a friend without a stored name
            // still gets a first name; for example uId 2110012345 with fn '' yields first name
            // 2110012345.
            if (cursor.getString(1) != null && cursor.getString(1).length() > 0) {
                nl.setFirstName(cursor.getString(1));
            } else {
                nl.setFirstName(cursor.getString(0));
            }
            nl.setGender(cursor.getString(3));
            nl.setCountry(cursor.getString(4));
            nl.setMobilePhone(cursor.getString(5));
            nl.setEmail(cursor.getString(6));
            nl.setWhatisInYourMind(cursor.getString(7));
            nl.setFriendShipStatus(cursor.getInt(8));
            nl.setBirthday(cursor.getString(9));
            nl.setRingEmail(cursor.getString(10));
            nl.setFriendTag(cursor.getString(12));
            nl.setImagePath(cursor.getString(13));
            nl.setCoverImagePath(cursor.getString(14));
            nl.setUpdateTime(cursor.getLong(15));
            nl.setContactUpdateTime(cursor.getLong(16));
            nl.setStatus(cursor.getInt(17));
            nl.setDeviceToken(cursor.getString(18));
            nl.setCountryId(cursor.getInt(19));
            nl.setUserTableId(cursor.getLong(22));
            nl.setMobileDialingCode(cursor.getString(23));
            nl.setBalance(cursor.getLong(24));
            nl.setFriendActive(cursor.getInt(25));
            nl.setStartX(cursor.getInt(26));
            nl.setStartY(cursor.getInt(27));
            nl.setEmailprivacy(cursor.getInt(28));
            nl.setMobileprivacy(cursor.getInt(29));
            nl.setProfileimageprivacy(cursor.getInt(30));
            nl.setBirthdayprivacy(cursor.getInt(31));
            nl.setCoverimageprivacy(cursor.getInt(32));
            nl.setContactType(cursor.getInt(33));
            nl.setCurrentCity(cursor.getString(34));
            nl.setHomeCity(cursor.getString(35));
            nl.setMarriageDay(cursor.getLong(36));
            nl.setAboutMe(cursor.getString(37));
            nl.setTotalFriend(cursor.getInt(41));
            nl.setCommonFriend(cursor.getInt(42));
            nl.setMatchedBy(cursor.getInt(43));
            nl.setIsFavorite(cursor.getInt(44));
            nl.setNumberOfCalls(cursor.getLong(45));
            nl.setNumberOfChats(cursor.getLong(46));
            nl.setFeedAccess(cursor.getInt(47));
            nl.setCallAccess(cursor.getInt(48));
            nl.setChatAccess(cursor.getInt(49));
            nl.setContactAddedTime(cursor.getLong(51));
            nl.setContactRecentExpireTime(cursor.getLong(52));
            nl.setIsRecentSeen(cursor.getInt(53));
            nl.setFeatureType(cursor.getInt(55));

            // Presence is set to 1 for every profile loaded here; no stored column feeds it.
            nl.setPresence(1);

            if (nl.getImagePathWithOutPrefix().length() > 0) {
                nl.setHasImage(true);
            } else {
                nl.setHasImage(false);
            }

            // The cover path is null-checked before its length is read, so a missing cover image
            // only clears the flag.
            if (nl.getCoverImagePathWithOutPrefix() != null && nl.getCoverImagePathWithOutPrefix().length() > 0) {
                nl.setHasCoverImage(true);
            } else {
                nl.setHasCoverImage(false);
            }
            return nl;
        } catch (Exception e) {
            // Any exception while reading columns or filling the profile ends here: it is logged
            // and null is returned, and getFriendsLocalDBList skips null results instead of adding
            // them.
            errorLog(TAG, "getSingleProfileFromCursor() = " + e.toString());
            return null;
        }
    }

    /**
     * Stores a Java boolean as the SQLite integer 1 or 0; addOfflineMedia uses it for the il and
     * ic columns.
     */
    private int booleanToInt(boolean b) {
        return b ? 1 : 0;
    }

    /**
     * Inverse of booleanToInt, except that any non-zero value reads as true, so a stored 2 also
     * becomes true.
     */
    private boolean intToBoolean(int i) {
        return i != 0;
    }

    /**
     * Build a media DTO from a row of the offline media list.
     *
     * @param cursor
     *            the cursor from the database
     * @return the media DTO
     */

    private MediaDTO cursorToMediaDto(Cursor cursor) {
        // Reads by position, so the cursor must come from the offline_media_list projection used
        // by getOfflineMediaList and getSingleOfflineMediaDto, where index 21 is the row id and 22
        // is utId. The row id becomes the download DB id on the DTO.
        MediaDTO mediaDTO = new MediaDTO(0);
        mediaDTO.setMediaType(cursor.getInt(0));
        mediaDTO.setStreamUrl(cursor.getString(1));
        mediaDTO.setThumbImageUrl(cursor.getString(2));
        mediaDTO.setThumbImageWidth(cursor.getInt(3));
        mediaDTO.setThumbImageHeight(cursor.getInt(4));
        mediaDTO.setMediaId(cursor.getString(5));
        mediaDTO.setDuration(cursor.getLong(6));
        mediaDTO.setTitle(cursor.getString(7));
        mediaDTO.setArtist(cursor.getString(8));
        mediaDTO.setAlbumName(cursor.getString(9));
        mediaDTO.setAlbumId(cursor.getString(10));
        mediaDTO.setTotalLikes(cursor.getInt(11));
        mediaDTO.setTotalComments(cursor.getInt(12));
        mediaDTO.setTotalViews(cursor.getInt(13));
        mediaDTO.setTotalShares(cursor.getInt(14));
        mediaDTO.setIsILike(intToBoolean(cursor.getInt(15)));
        mediaDTO.setIsIComment(intToBoolean(cursor.getInt(16)));
        mediaDTO.setDowloadedLocalFilePath(cursor.getString(17));
        mediaDTO.setDownloadFileFullSize(cursor.getLong(18));
        mediaDTO.setDownloadedFileSize(cursor.getLong(19));
        mediaDTO.setDownloadState(cursor.getInt(20));
        mediaDTO.setDownloadDbId(cursor.getInt(21));
        mediaDTO.setUtid(cursor.getLong(22));

        return mediaDTO;
    }

    /**
     * Add friend in favorite list.
     */
    protected int addFriendToFavorite(String userName, String friendIdentity, SQLiteDatabase db) {
        // Writes mfav as 1 on the row matching both userName and uId and returns the number of
        // rows changed, or 0 when nothing matched or the update threw. A friend with mfav 1
        // appears in getFavoriteList and is excluded from getTopList.
        return updateFriendField(userName, friendIdentity, "mfav", "1", db);
    }

    /**
     * Add contact sync data in Db.
     */
    protected void addContactSyncronizeData(long friendUpdateTime, long phoneContactUpdatetime, String userName, SQLiteDatabase db) {
        // Stores the friend and phone-contact sync timestamps that getFriendUpdateTime later
        // returns as fut and cut. The table holds one row per userName: an existing row is updated
        // in place, otherwise one is inserted. The gut, gpmut, clut and smut columns are not set
        // here, so a freshly inserted row leaves them null.
        ContentValues values = new ContentValues();
        values.put("fut", friendUpdateTime);
        values.put("cut", phoneContactUpdatetime);
        values.put("userName", userName);
        try {
            if (dataSyncExists(db, userName)) {
                db.update("dataSyncronize", values, "userName = ?", new String[] { userName });
            } else {
                db.insert("dataSyncronize", null, values);
            }
        } catch (Exception e) {
            errorLog("FnFDatabaseHandler", e.toString());
        }
    }

    /**
     * Remove friend from favorite list.
     */
    protected int deleteFriendFromFavorite(String userName, String friendIdentity, SQLiteDatabase db) {
        // Counterpart of addFriendToFavorite: writes mfav as 0, which puts the friend back among
        // getTopList candidates, subject to that query's other filters.
        return updateFriendField(userName, friendIdentity, "mfav", "0", db);
    }

    /**
     * Increment a counter column of a friend and reset mutp.
     *
     * @param userName
     * @param callerUtId
     * @param field
     * @param db
     */
    private void incrementFriendCounter(String userName, long callerUtId, String field, SQLiteDatabase db) {
        // Adds one to the named counter column and clears mutp for the friend row matched by owner
        // userName and utId. The column name is spliced into the SQL text, so field must be a real
        // column of friends such as noct.
        Cursor cursor = null;
        String query = "UPDATE friends SET " + field + " = " + field + " + 1 , mutp = 0 WHERE userName='" + new String(userName) + "' AND utId=" + callerUtId;
        try {
            cursor = db.rawQuery(query, null);
            // rawQuery only prepares the statement; the UPDATE runs when the cursor is first read,
            // which is why getCount() is called although its value is unused. Without this call
            // the counter would not change.
            cursor.getCount();
        } catch (Exception e) {
            printStackTrace(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Shared writer for single-column friend edits: sets field to value where both userName and
     * uId match and returns how many rows changed. An exception is logged and reported as 0, the
     * same result as no matching row, so callers cannot tell the two apart.
     */
    private int updateFriendField(String userName, String friendIdentity, String field, String value, SQLiteDatabase db) {
        int id = 0;
        ContentValues values = new ContentValues();
        values.put(field, value);
        try {
            id = db.update("friends", values, "userName = ? AND uId = ?", new String[] { userName, friendIdentity });
        } catch (Exception e) {
            errorLog("FnFDatabaseHandler", e.toString());
        }
        return id;
    }

    /**
     * Mark incoming friend requests as seen and return the unseen count.
     */
    protected int setIncomingFrndReqSeen(SQLiteDatabase db) {
        int cnt = 0;
        ContentValues values = new ContentValues();
        values.put("issn", "1");
        try {
            // Every friends row with issn 0 is set to 1, regardless of userName or frnS, and only
            // then is the unseen incoming count taken, so after a successful update it covers rows
            // that still have issn 0. If the update throws, the count is skipped and 0 is
            // returned.
            db.update("friends", values, "issn= 0", null);
            cnt = getUnseenIncomingFriendListCount(db);

        } catch (Exception e) {
            errorLog("FnFDatabaseHandler", "updateGroup" + e.toString());
        }
        return cnt;
    }

    /**
     * Clear all tables from sqlite.
     */
    protected void clearAllTables(SQLiteDatabase db) {
        // Empties seven tables but keeps their schema; audio_list and frame_list are not cleared.
        // Nothing is caught here, so a failing delete propagates to the caller and skips the later
        // deletes and the settings reset.
        db.delete("friends", null, null);
        db.delete("dataSyncronize", null, null);
        db.delete("phone_contact", null, null);
        db.delete("suggestion_list", null, null);
        db.delete("tbl_block", null, null);
        db.delete("offline_media_list", null, null);
        db.delete("page_list", null, null);

        // Static and preference state tied to database contents is reset after the wipe, the same
        // call onCreate makes after building a fresh schema.
        SettingsState.resetSomeDbRelatedStaticAndPreferenceData(TAG);
    }

    /**
     * Check if audio exists in local sqlite.
     */
    private boolean audioExists(int id, SQLiteDatabase db) {
        // Existence test used by addAudio to choose between update and insert; any row count above
        // zero counts as present.
        Cursor cursor = db.rawQuery("SELECT  * FROM audio_list WHERE audio_id=" + id, null);
        boolean exists = (cursor.getCount() != 0);
        cursor.close();
        return exists;
    }

    /**
     * Update audio info in local sqlite.
     */
    protected boolean addAudio(SongDTO song, SQLiteDatabase db) {
        // Upserts one song keyed by audio_id. The result is true when a new row was inserted and
        // false when an existing row was updated; if the existence check or the write throws, the
        // exception is logged and true is returned.
        ContentValues values = new ContentValues();
        values.put("audio_id", song.getSongID());
        values.put("name", song.getSongName());
        values.put("ttl", song.getSongTitle());
        values.put("ut", song.getUpdateTime());
        values.put("weight", song.getWeight());
        values.put("drtn", song.getSongDuration());
        boolean isAdded = true;
        try {
            if (audioExists(song.getSongID(), db)) {
                db.update("audio_list", values, "audio_id = ?", new String[] { song.getSongID() + "" });
                isAdded = false;
            } else {
                db.insert("audio_list", null, values);
            }
        } catch (Exception e) {
            printStackTrace(TAG, e);
        }
        return isAdded;
    }

    /**
     * Remove audio info in local sqlite.
     */
    protected void removeAudioById(int id, SQLiteDatabase db) {
        try {
            db.delete("audio_list", "audio_id = ?", new String[] { id + "" });
        } catch (Exception e) {
            printStackTrace(TAG, e);
        }
    }

    /**
     * Get audio info from local sqlite.
     */
    protected ArrayList<SongDTO> getAllAudioList(SQLiteDatabase db) {
        ArrayList<SongDTO> audioList = new ArrayList<SongDTO>();
        // Highest weight first, with ties broken by the newest ut. Each column is looked up by
        // name, so the table's column order does not matter here.
        Cursor cursor = db.rawQuery("SELECT * FROM audio_list ORDER BY weight DESC, ut DESC", null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                SongDTO song = new SongDTO();
                song.setSongID(cursor.getInt(cursor.getColumnIndex("audio_id")));
                song.setSongTitle(cursor.getString(cursor.getColumnIndex("ttl")));
                song.setSongName(cursor.getString(cursor.getColumnIndex("name")));
                song.setUpdateTime(cursor.getLong(cursor.getColumnIndex("ut")));
                song.setWeight(cursor.getInt(cursor.getColumnIndex("weight")));
                song.setSongDuration(cursor.getInt(cursor.getColumnIndex("drtn")));
                audioList.add(song);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return audioList;
    }

    /**
     * Same shape as getAllAudioList for frame_list: rows come back by weight, then ut, both
     * descending, and each FrameDTO is built by column name.
     */
    protected ArrayList<FrameDTO> getAllFrameList(SQLiteDatabase db) {
        ArrayList<FrameDTO> frameList = new ArrayList<FrameDTO>();
        Cursor cursor = db.rawQuery("SELECT * FROM frame_list ORDER BY weight DESC, ut DESC", null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                FrameDTO frame = new FrameDTO();
                frame.setId(cursor.getInt(cursor.getColumnIndex("frame_id")));
                frame.setName(cursor.getString(cursor.getColumnIndex("name")));
                frame.setUpdateTime(cursor.getLong(cursor.getColumnIndex("ut")));
                frame.setWeight(cursor.getInt(cursor.getColumnIndex("weight")));
                frame.setDownloadState(cursor.getInt(cursor.getColumnIndex("dwnldStt")));
                // The server URL is not stored; it is rebuilt from the frame name and the GIF
                // extension on every load.
                frame.setServerUrl(StudioUrls.getFrameImageUrl(frame.getName(), StudioUrls.gifExtension));
                frameList.add(frame);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return frameList;
    }

    /**
     * Existence test for addFrame, keyed by frame_id alone.
     */
    private boolean frameExists(int id, SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT  * FROM frame_list WHERE frame_id=" + id, null);
        boolean exists = (cursor.getCount() != 0);
        cursor.close();
        return exists;
    }

    /**
     * Upserts a frame keyed by frame_id, storing its download state in dwnldStt. Returns true
     * after an insert and false after an update; a logged exception leaves the result true.
     */
    protected boolean addFrame(FrameDTO frame, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("frame_id", frame.getId());
        values.put("name", frame.getName());
        values.put("ut", frame.getUpdateTime());
        values.put("weight", frame.getWeight());
        values.put("dwnldStt", frame.getDownloadState());
        boolean isAdded = true;
        try {
            if (frameExists(frame.getId(), db)) {
                db.update("frame_list", values, "frame_id = ?", new String[] { frame.getId() + "" });
                isAdded = false;
            } else {
                db.insert("frame_list", null, values);
            }
        } catch (Exception e) {
            printStackTrace(TAG, e);
        }
        return isAdded;
    }

    protected void removeFrameById(int id, SQLiteDatabase db) {
        // Deletes by frame_id; an unknown id removes nothing and an exception is only logged.
        try {
            db.delete("frame_list", "frame_id = ?", new String[] { id + "" });
        } catch (Exception e) {
            printStackTrace(TAG, e);
        }
    }

    /**
     * Get Block list from sqlite.
     */
    protected void getBlockList(ConcurrentSkipListMap<String, Profile> blockList, SQLiteDatabase db) {
        if (blockList == null) {
            blockList = new ConcurrentSkipListMap<String, Profile>();
        }
        Cursor cursor = null;
        // Only the owner, utId, name, image and update-time columns are read; other tbl_block
        // columns such as fda, cla, chta and blckby are not loaded.
        cursor = db.rawQuery("SELECT userName,utId,fn,prIm,ut FROM tbl_block", null);

        UserHelper userHelper = UserHelper.getInstance(App.getContext());
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // The owner userName is stored as text but parsed as a number; a value that does
                // not parse leaves tmpLng at 0, which is then passed to isMySelfOrPage like any
                // other id.
                long tmpLng = 0;
                try {
                    tmpLng = Long.parseLong(cursor.getString(cursor.getColumnIndex("userName")));
                } catch (Exception ignore) {
                    printStackTrace(TAG, ignore);
                }
                // Only rows owned by the current user or one of their pages go into the map; all
                // other rows are skipped.
                if (userHelper.isMySelfOrPage(tmpLng)) {
                    Profile p = new Profile();
                    p.setUserTableId(cursor.getLong(cursor.getColumnIndex("utId")));
                    p.setFirstName(cursor.getString(cursor.getColumnIndex("fn")));
                    p.setImagePath(cursor.getString(cursor.getColumnIndex("prIm")));
                    p.setUpdateTime(cursor.getLong(cursor.getColumnIndex("ut")));
                    // The key is built from the owner id and the blocked user's utId through
                    // BlockListCache.getMapKey; a key already in the map is replaced by the later
                    // row.
                    blockList.put(BlockListCache.getMapKey(tmpLng, p.getUserTableId()), p);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Check if user exists in block list.
     */
    private boolean isUserBlocked(long userTableId, SQLiteDatabase db, String userName) {
        // Existence check for addBlockDetails, matching both the blocked utId and the owning
        // userName.
        Cursor cursor = db.rawQuery("SELECT  * FROM tbl_block WHERE utId=" + userTableId + " AND userName='" + userName + "'", null);
        boolean exists = (cursor.getCount() != 0);
        cursor.close();
        return exists;
    }

    /**
     * Add user in block list.
     */
    protected void addBlockDetails(Profile p, String userName, SQLiteDatabase db) {
        // Upserts a block entry identified by the pair utId and userName. The image path is stored
        // without its prefix, and getBlockList reads it back through setImagePath.
        ContentValues values = new ContentValues();
        values.put("userName", userName);
        values.put("utId", p.getUserTableId());
        values.put("fn", p.getFirstName());
        values.put("prIm", p.getImagePathWithOutPrefix());
        values.put("ut", p.getUpdateTime());

        try {
            if (isUserBlocked(p.getUserTableId(), db, userName)) {
                db.update("tbl_block", values, "utId = ? AND userName = ?", new String[] { p.getUserTableId() + "", userName });
            } else {
                db.insert("tbl_block", null, values);
            }
        } catch (Exception e) {
            printStackTrace(TAG, e);
        }
    }

    /**
     * Remove user from block list.
     */
    protected void removeDetailsFromBlockList(long fndUTID, String userName, SQLiteDatabase db) {
        try {
            db.delete("tbl_block", "utId = ? AND userName = ?", new String[] { fndUTID + "", userName });
        } catch (Exception e) {
            printStackTrace(TAG, e);
        }
    }

    /**
     * Add user in suggestion list.
     */
    public void addSuggestionDetails(Profile p, String userName, SQLiteDatabase db) {
        // Upserts a suggestion identified by utId and userName. Setting dtlfch to 1 marks the row
        // as having full details, which makes loadSuggestions return it as a Profile rather than
        // as a bare id.
        ContentValues values = new ContentValues();
        values.put("userName", userName);
        values.put("uId", p.getUserIdentity());
        values.put("utId", p.getUserTableId());
        values.put("fn", p.getFirstName());
        values.put("prIm", p.getImagePathWithOutPrefix());
        values.put("prImId", p.getProfileImageId());
        values.put("ut", p.getUpdateTime());
        values.put("nmf", p.getCommonFriend());
        values.put("dtlfch", 1);

        try {
            if (suggestionExists(p.getUserTableId(), db, userName)) {
                db.update("suggestion_list", values, "utId = ? AND userName = ?", new String[] { p.getUserTableId() + "", userName });
            } else {
                db.insert("suggestion_list", null, values);
            }
        } catch (Exception e) {
            printStackTrace(TAG, e);
        }
    }

    /**
     * Remove user from suggestion list.
     */
    protected void removeDetailsFromSuggestionList(long utId, String userName, SQLiteDatabase db) {
        try {
            db.delete("suggestion_list", "utId = ? AND userName = ?", new String[] { utId + "", userName });
        } catch (Exception e) {
            printStackTrace(TAG, e);
        }
    }

    protected void getPeopleYouMayKnowList(String userName, LinkedHashSet<Long> localSuggIds, LinkedHashMap<Long, Profile> suggestionList,
            SQLiteDatabase db) {
        // First page of suggestions: offset 0, at most 10 rows.
        loadSuggestions(userName, localSuggIds, suggestionList, 0, 10, db);
    }

    protected void getSuggestionList(String userName, LinkedHashSet<Long> localSuggIds, LinkedHashMap<Long, Profile> suggestionList,
            SQLiteDatabase db) {
        // Later suggestions: skips the first 10 rows and returns up to 100 more, that is rows 11
        // through 110 of the owner's suggestion_list.
        loadSuggestions(userName, localSuggIds, suggestionList, 10, 100, db);
    }

    /**
     * Fills the two caller-supplied collections from one page of suggestion_list for an owner.
     * SQLite reads LIMIT a , b as offset a and count b; for example startIndex 10 and endIndex 100
     * skip ten rows and return at most one hundred. The query has no ORDER BY, so which rows land
     * on each page follows SQLite's row order. The indices read below follow the SELECT list: 0
     * dtlfch, 1 uId, 2 utId and so on.
     */
    private void loadSuggestions(String userName, LinkedHashSet<Long> localSuggIds, LinkedHashMap<Long, Profile> suggestionList, int startIndex,
            int endIndex, SQLiteDatabase db) {
        if (localSuggIds == null) {
            localSuggIds = new LinkedHashSet<Long>();
        }
        if (suggestionList == null) {
            suggestionList = new LinkedHashMap<Long, Profile>();
        }
        Cursor cursor = null;
        cursor = db.rawQuery("SELECT dtlfch,uId,utId,fn,prIm,prImId,ut,nmf FROM suggestion_list WHERE userName=='" + userName + "' LIMIT " + startIndex
                + " , " + endIndex, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Rows with details fetched become profiles, the rest only ids
                if (cursor.getInt(0) == 1) {
                    Profile p = new Profile();
                    p.setUserIdentity(cursor.getString(1));
                    p.setUserTableId(cursor.getLong(2));
                    p.setFirstName(cursor.getString(3));
                    p.setImagePath(cursor.getString(4));
                    p.setUpdateTime(cursor.getLong(6));
                    p.setCommonFriend(cursor.getInt(7));
                    // Keyed by utId, so a second row with the same utId replaces the earlier
                    // profile.
                    suggestionList.put(p.getUserTableId(), p);
                } else {
                    // Rows with dtlfch 0, such as those inserted by addUtidToSuggestionList,
                    // contribute only their utId; the set keeps first-seen order and ignores
                    // repeats.
                    localSuggIds.add(cursor.getLong(2));
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

    }

    /**
     * Check if suggestion list contains the user.
     */
    private boolean suggestionExists(long utId, SQLiteDatabase db, String userName) {
        // Existence check by utId and owner userName, shared by addSuggestionDetails and
        // addUtidToSuggestionList.
        Cursor cursor = db.rawQuery("SELECT  * FROM suggestion_list WHERE utId=" + utId + " AND userName='" + userName + "'", null);
        boolean exists = (cursor.getCount() != 0);
        cursor.close();
        return exists;
    }

    /**
     * Clear full suggestion list.
     */
    protected void clearSuggestionList(SQLiteDatabase db) {
        try {
            // Removes suggestions for every owner, not only the current userName.
            db.delete("suggestion_list", null, null);
        } catch (Exception e) {
            printStackTrace(TAG, e);
        }
    }

    /**
     * Remove friend from sqlite.
     */
    protected void deleteFriendWithUserTableId(long utId, String userName, SQLiteDatabase db) {
        try {
            // Removes the friend row matching both utId and owner userName; rows of other owners
            // with the same utId stay.
            db.delete("friends", "utId=? AND userName=?", new String[] { utId + "", userName });
        } catch (Exception e) {
            printStackTrace("FnFDatabaseHandler", e);
        }
    }

    /**
     * True when the owner already has a dataSyncronize row, which makes addContactSyncronizeData
     * update instead of insert.
     */
    private boolean dataSyncExists(SQLiteDatabase db, String userName) {
        Cursor cursor = db.rawQuery("SELECT * FROM dataSyncronize WHERE userName='" + userName + "'", null);
        boolean exists = (cursor.getCount() != 0);
        cursor.close();
        return exists;
    }

    /**
     * Get user id of a friend on basis of user table id.
     */
    protected String getUserIdFromUserTableId(String userName, long userTableID, SQLiteDatabase db) {
        // Returns the uId of the first friend row matching utId and owner, or null when no row
        // matches or the query throws.
        String userID = null;
        Cursor cursor = null;
        String query = "SELECT  uId FROM friends WHERE utId=" + userTableID + " AND userName='" + userName + "'";
        try {
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                userID = cursor.getString(0);
            }
        } catch (Exception e) {
            printStackTrace(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userID;
    }

    /**
     * Loads every friends row of the owner with ists 0, sorted by uId, leaving out the row whose
     * uId equals the userName. The projection order is what cursorToProfile relies on for its
     * positional reads, so both must change together. Rows that fail conversion come back as null
     * and are left out of the list.
     */
    protected ArrayList<Profile> getFriendsLocalDBList(String userName, SQLiteDatabase db) {
        Cursor cursor = null;
        ArrayList<Profile> profileList = new ArrayList<Profile>();

        String query = "SELECT  uId,fn,ln,gr,cnty,mbl,el,wim,frnS,bDay,re,userName,tg,prIm,cIm,ut,cut"
                + ",ists,dt,cnId,prImId,cImId,utId,mblDc,blc,actv,cimX,cimY,elPr,mblPr,prImPr,bDayPr,cImPr,ct"
                + ",cc,hc,mDay,am,bv,nct,iscr,tf,nmf,mb,mfav,nocl,noct,fda,cla,chta,proclr,cat,cret,cres,issn,feature_type FROM friends " + "WHERE uId!='"
                + userName + "' AND userName='" + userName + "' AND ists=0 ORDER BY uId";

        cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Profile profile = cursorToProfile(cursor);
                if (profile != null) {
                    profileList.add(profile);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return profileList;
    }

    /**
     * Get top friend list from sql.
     *
     * @return the list of userIdList
     */
    protected static ArrayList<String> getTopList(String userName, SQLiteDatabase db) {
        ArrayList<String> user_list = new ArrayList<String>();
        // The score weighs nocl by 0.4, noct by 0.3, mb and ct by 0.1 each and nmf by 0.0001; for
        // example mb 1, ct 1, nmf 50, noct 10 and nocl 5 give 0.1 + 0.1 + 0.005 + 3 + 2 = 5.205.
        // Candidates must have mfav 0, ists 0, frnS 1, mutp 0 and ct other than 3, and the ten
        // highest scores are returned in descending order. incrementFriendCounter resets mutp to
        // 0, which can bring a friend back into this list.
        String query = "SELECT uId, mb * 0.1 +ct * 0.1 +nmf * 0.0001 +noct * 0.3 +nocl * 0.4 AS orderFav from friends WHERE userName='" + userName + "' "
                + "AND mfav=0 AND ists=0 AND frnS =1 AND mutp=0 AND ct!=3 ORDER BY orderFav DESC LIMIT 10";
        String userIdentity;
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    userIdentity = cursor.getString(0);
                    user_list.add(userIdentity);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            printStackTrace(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return user_list;

    }

    /**
     * Get favorite list from sqlite.
     *
     * @return the list of userIdList
     */

    protected ArrayList<String> getFavoriteList(String userName, SQLiteDatabase db) {
        ArrayList<String> userIdentityList = new ArrayList<String>();
        String userIdentity;
        Cursor cursor = null;
        // Friends with mfav 1, filtered like getTopList on ists, frnS and ct and sorted by fn
        // ascending; only uId values are returned.
        String query = "SELECT uId from friends WHERE userName='" + userName + "' AND mfav=1 AND ists=0 AND frnS =1 " + "AND ct!=3 ORDER BY fn ASC";
        try {
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    userIdentity = cursor.getString(0);
                    userIdentityList.add(userIdentity);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            printStackTrace(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userIdentityList;

    }

    /**
     * Get group update time on basis of user name.
     */
    protected long[] getGroupUpdateTime(String userName, SQLiteDatabase db) {
        // Returns gut and gpmut from the owner's dataSyncronize row. The array starts as zeros, so
        // no row or a failed query yields {0, 0}; moveToNext on a fresh cursor lands on the first
        // row, so only that row is read.
        long[] groupupdatetime = new long[2];
        Cursor cursor = null;
        String query = "SELECT gut,gpmut FROM dataSyncronize WHERE userName='" + userName + "'";
        try {
            cursor = db.rawQuery(query, null);
            if (cursor.moveToNext()) {
                groupupdatetime[0] = cursor.getLong(0);
                groupupdatetime[1] = cursor.getLong(1);
            }
        } catch (Exception e) {
            errorLog("FnFDatabaseHandler", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return groupupdatetime;
    }

    /**
     * Get friend update time and contact update time from database.
     */
    protected long[] getFriendUpdateTime(String userName, SQLiteDatabase db) {
        // Same pattern for fut and cut, the values written by addContactSyncronizeData; zeros mean
        // no row or a failed query.
        long[] updatetimeList = new long[2];
        Cursor cursor = null;
        String query = "SELECT fut,cut FROM dataSyncronize WHERE userName='" + userName + "'";
        try {
            cursor = db.rawQuery(query, null);
            if (cursor.moveToNext()) {
                updatetimeList[0] = cursor.getLong(0);
                updatetimeList[1] = cursor.getLong(1);
            }
        } catch (Exception e) {
            printStackTrace("FnFDatabaseHandler", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return updatetimeList;
    }

    /**
     * Update friend from sqlite.
     */
    protected void updateFriendData(long userTableID, List<? extends NameValuePair> oArguments, SQLiteDatabase db) {
        // Each name-value pair becomes a column assignment; if two pairs share a name, the later
        // value wins because ContentValues keeps one entry per key. Values go in as strings, and
        // the update matches utId alone, across every owner.
        ContentValues values = new ContentValues();
        for (NameValuePair nameValuePair : oArguments) {
            values.put(nameValuePair.getName(), nameValuePair.getValue());
        }
        try {
            db.update("friends", values, "utId = ?", new String[] { userTableID + "" });
        } catch (Exception e) {
            errorLog("FnFDatabaseHandler", e.toString());
        }
    }

    /**
     * Change an access property of a friend in sqlite.
     */

    protected boolean changeFriendAccessProperties(String userName, String changeType, int state, long utId, SQLiteDatabase db) {
        // changeType is used as the column name and state as its value on the row matching owner
        // userName and utId. Returns true only when at least one row changed; a missing row and a
        // thrown exception both give false.
        boolean flag = false;
        ContentValues values = new ContentValues();
        values.put(changeType, state);
        int id = 0;
        try {
            id = db.update("friends", values, "userName = ? AND utId = ?", new String[] { userName, utId + "" });
        } catch (Exception e) {
            printStackTrace(TAG, e);
        }
        if (id > 0) {
            flag = true;
        }
        return flag;
    }

    /**
     * Update friend from sqlite.
     */

    protected void updateFriendData(String utId, String columName, String columnValue, SQLiteDatabase db) {
        // Sets one column to a string value on every friends row whose uId equals the utId
        // argument; the owner userName is not part of the match.
        ContentValues values = new ContentValues();
        values.put(columName, columnValue);

        try {
            db.update("friends", values, "uId = ?", new String[] { utId });
        } catch (Exception e) {
            printStackTrace(TAG, e);
        }
    }

    /**
     * Returns the first column of the first matching row, which is the id primary key, or 0 when
     * no row matches name, number and uId together.
     */
    private int getPhoneContactId(String PhoneContactName, String PhoneContactNumber, SQLiteDatabase db, String userIdentity) {
        int id = 0;
        Cursor cursor = db.rawQuery("SELECT * FROM phone_contact WHERE display_name = ? AND contacts_number = ? AND uId= ? ",
                new String[] { PhoneContactName, PhoneContactNumber, userIdentity });
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }
        cursor.close();
        return id;
    }

    /**
     * Add phone contact in sqlite.
     */
    protected void addPhoneContact(ContactItem contact, String senderId, boolean isUsername, SQLiteDatabase db) {
        // Stores a contact for senderId. A row counts as present only when display name, number
        // and uId all match; new combinations are inserted. When isUsername is true an existing
        // row is left alone, otherwise it is rewritten by the id from getPhoneContactId, which
        // refreshes is_server_updated.
        ContentValues values = new ContentValues();
        values.put("display_name", contact.getName());
        values.put("contacts_number", contact.getMobileNo());
        values.put("is_server_updated", contact.getIsServerUpdated());
        values.put("uId", senderId);

        try {
            if (!phoneContactWithNameExists(contact.getName(), contact.getMobileNo(), senderId, db)) {
                db.insert("phone_contact", null, values);
            } else {
                if (!isUsername) {
                    db.update("phone_contact", values, "id = ?", new String[] { String.valueOf(getPhoneContactId(contact.getName(), contact.getMobileNo(), db, senderId)) });
                }
            }
        } catch (Exception e) {
            errorLog(TAG, e.toString());
        }
    }

    /**
     * The context argument is not used; each call returns the instance held by the DatabaseHandler
     * singleton.
     */
    public static FriendDatabaseHandler getFnfDatabaseInstance(Context context) {
        return DatabaseHandler.getInstance().friendsDb;
    }

    /**
     * Logs the version jump and applies every versioned upgrade array between the two versions.
     * Nothing is caught here, so a failing script propagates to the caller and stops the remaining
     * scripts.
     */
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        debugLog(TAG, "onUpgrade oldVersion= " + oldVersion + " newVersion=" + newVersion);

        runUpgradeScripts(db, oldVersion, newVersion);
    }

    /**
     * Execute the query scripts provided in the fnf_sql_upgrade_* array
     * resources.
     *
     * @param db
     * @param oldVersion
     * @param newVersion
     */
    private void runUpgradeScripts(SQLiteDatabase db, int oldVersion, int newVersion) {
        debugLog(TAG, "upgradeDB oldVersion " + oldVersion + " newVersion " + newVersion);
        // Runs versions oldVersion + 1 through newVersion inclusive; for example 5 to 7 applies
        // the fnf_sql_upgrade_6 and fnf_sql_upgrade_7 arrays in that order. getIdentifier returns
        // 0 for a resource that does not exist, so a version without an array is skipped rather
        // than failing.
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            int id = App.getContext().getResources().getIdentifier("fnf_sql_upgrade_" + version, "array", App.getContext().getPackageName());
            if (id > 0) {
                for (String script : App.getContext().getResources().getStringArray(id)) {
                    debugLog(TAG, "upgrade query = " + script.trim());
                    // Each array entry is trimmed and run as one statement, since execSQL takes a
                    // single statement; an entry must not pack several together.
                    db.execSQL(script.trim());
                }
            }
        }
    }

    /**
     * When application downgrade after updating.
     */
    protected void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any downgrade discards data: six tables are dropped and rebuilt through onCreate.
        // page_list, audio_list and frame_list are not in this drop list.
        debugLog(TAG, "onDowngrade " + oldVersion + " " + newVersion);
        db.execSQL("DROP TABLE IF EXISTS friends");
        db.execSQL("DROP TABLE IF EXISTS dataSyncronize");
        db.execSQL("DROP TABLE IF EXISTS phone_contact");
        db.execSQL("DROP TABLE IF EXISTS suggestion_list");
        db.execSQL("DROP TABLE IF EXISTS tbl_block");
        db.execSQL("DROP TABLE IF EXISTS offline_media_list");

        onCreate(db);
    }

    /**
     * close sqlite database
     */
    public synchronized void closeDataBase(SQLiteDatabase db) {
        // Open and close both delegate to the DatabaseHandler singleton;
        // getRecentlyAddedFriendList pairs them around its own query, while the other methods take
        // a database the caller has already opened.
        DatabaseHandler.getInstance().closeDataBase(db);
    }

    /**
     * Open sqlite database
     */
    public synchronized SQLiteDatabase openDatabse() {
        SQLiteDatabase friendsDb = null;
        friendsDb = DatabaseHandler.getInstance().openDatabse();
        return friendsDb;
    }

    /**
     * Builds the base tables, then runs the upgrade arrays so a fresh schema also receives every
     * change those arrays hold, and finally resets the database-related settings. Any exception
     * skips the remaining steps and is only logged, so this method does not throw to its caller.
     */
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE friends (id INTEGER PRIMARY KEY "
                    + ",uId TEXT ,fn TEXT ,ln TEXT ,gr TEXT ,cnty TEXT ,mbl TEXT ,el TEXT ,wim TEXT ,frnS INTEGER " + ",bDay TEXT ,re TEXT ,userName TEXT ,tg TEXT "
                    + ",prIm TEXT,cIm TEXT,ut LONG,cut LONG,cat LONG,cns INTEGER,ists INTEGER ,dt TEXT,cnId INTEGER" + ",prImId LONG,cImId LONG,utId LONG,mblDc TEXT"
                    + ",blc LONG,actv INTEGER,cimX INTEGER,cimY INTEGER,elPr INTEGER,mblPr INTEGER,prImPr INTEGER" + ",bDayPr INTEGER,cImPr INTEGER,ct INTEGER,cc TEXT" + ",cret LONG DEFAULT 0,cres INTEGER DEFAULT 0,issn INTEGER DEFAULT 0,hc TEXT,mDay LONG,am TEXT"
                    + ",bv INTEGER,nct INTEGER,iscr INTEGER,tf INTEGER,nmf INTEGER,mb INTEGER" + ",mfav INTEGER DEFAULT 0,nocl LONG DEFAULT 0,noct LONG DEFAULT 0,mutp INTEGER DEFAULT 0" + ",fda INTEGER DEFAULT 0,cla INTEGER DEFAULT 0"
                    + ",chta INTEGER DEFAULT 0,proclr INTEGER DEFAULT 0)");

            db.execSQL("CREATE TABLE dataSyncronize (id INTEGER PRIMARY KEY ,fut LONG ,cut LONG ,gut LONG,gpmut LONG,clut LONG,smut LONG,userName TEXT)");

            db.execSQL("CREATE TABLE phone_contact (id INTEGER PRIMARY KEY ,display_name TEXT ,contacts_number TEXT ,is_server_updated INTEGER,uId TEXT )");

            db.execSQL("CREATE TABLE suggestion_list (userName TEXT ,uId TEXT ,fn TEXT ,prIm TEXT ,prImId LONG,utId LONG,ut LONG,nmf INTEGER,dtlfch INTEGER DEFAULT 0" + ")");

            db.execSQL("CREATE TABLE tbl_block (id INTEGER PRIMARY KEY AUTOINCREMENT,userName TEXT ,fn TEXT ,prIm TEXT ,utId LONG,ut LONG, fda INTEGER DEFAULT 0,cla INTEGER DEFAULT 0, chta INTEGER DEFAULT 0,blckby INTEGER DEFAULT 0)");

            db.execSQL("CREATE TABLE offline_media_list (id INTEGER PRIMARY KEY AUTOINCREMENT,utId LONG ,mdaT INTEGER ,strmURL TEXT ,thmbURL TEXT ,tiw INTEGER ,tih INTEGER " + ",cntntId TEXT,drtn LONG,ttl TEXT ,artst TEXT ,albn TEXT ,albId TEXT" + ",lc INTEGER  DEFAULT 0,cc INTEGER  DEFAULT 0,ac INTEGER  DEFAULT 0,ts INTEGER  DEFAULT 0,il INTEGER  DEFAULT 0,ic INTEGER  DEFAULT 0,lclFlPth TEXT ,dwnldFlFulSz LONG DEFAULT 0,dwnldFlSz LONG DEFAULT 0,dwnldStt INTEGER DEFAULT 0)");

            // runUpgradeScripts starts at oldVersion + 1, so passing 1 applies the arrays for
            // versions 2 through 13.
            runUpgradeScripts(db, 1, 13);

            SettingsState.resetSomeDbRelatedStaticAndPreferenceData(TAG);
        } catch (Exception e) {
            errorLog("FnFDatabaseHandler", "oncreate " + e.toString());
            printStackTrace(TAG, e);
        }

    }

    /**
     * Existence check by utId and owner userName, used by addFriendProfile to choose between
     * update and insert.
     */
    public boolean isExistsFriends(long userTableID, SQLiteDatabase db, String userName) {
        boolean exists = false;
        Cursor cursor = db.rawQuery("SELECT  * FROM friends WHERE utId=" + userTableID + " AND userName='" + userName + "'", null);
        exists = (cursor.getCount() != 0);
        cursor.close();
        return exists;
    }

    /**
     * Add friend in sqlite.
     */
    protected synchronized void addFriendProfile(Profile p, String userName, SQLiteDatabase db) {
        // Upserts a friend for the owner userName. ln is written as an empty string and cns as 0;
        // proclr is set only on insert, so an update keeps the stored value. The existence check
        // matches utId and userName, while the update's WHERE matches utId alone and so rewrites
        // every row with that utId. The method is synchronized, so it does not interleave with the
        // other synchronized methods of this instance.
        ContentValues values = new ContentValues();
        values.put("uId", p.getUserIdentity());
        values.put("fn", p.getFirstName());
        values.put("ln", "");
        values.put("gr", p.getGender());
        values.put("cnty", p.getCountry());
        values.put("mbl", p.getPhoneNo());
        values.put("el", p.getEmail());
        values.put("wim", p.getWhatisInYourMind());
        values.put("frnS", p.getFriendShipStatus());
        values.put("bDay", p.getBirthday());
        values.put("re", p.getRingEmail());
        values.put("userName", userName);
        values.put("tg", p.getFriendTag());
        values.put("prIm", p.getImagePathWithOutPrefix());
        values.put("cIm", p.getCoverImagePathWithOutPrefix());
        values.put("ut", p.getUpdateTime());
        values.put("cut", p.getContactUpdateTime());
        values.put("cat", p.getContactAddedTime());
        values.put("cns", 0);
        values.put("ists", p.getStatus());
        values.put("dt", p.getDeviceToken());
        values.put("cnId", p.getCountryId());
        values.put("prImId", p.getProfileImageId());
        values.put("cImId", p.getCoverImageId());
        values.put("utId", p.getUserTableId());
        values.put("mblDc", p.getMobileDialingCode());
        values.put("blc", p.getBalance());
        values.put("actv", p.getFriendActive());
        values.put("cimX", p.getStartX());
        values.put("cimY", p.getStartY());
        values.put("elPr", p.getEmailprivacy());
        values.put("mblPr", p.getMobileprivacy());
        values.put("prImPr", p.getProfileimageprivacy());
        values.put("bDayPr", p.getBirthdayprivacy());
        values.put("cImPr", p.getCoverimageprivacy());
        values.put("ct", p.getContactType());
        values.put("cc", p.getCurrentCity());
        values.put("hc", p.getHomeCity());
        values.put("mDay", p.getMarriageDay());
        values.put("am", p.getAboutMe());
        values.put("feature_type", p.getFeatureType());
        values.put("tf", p.getTotalFriend());
        values.put("nmf", p.getCommonFriend());
        values.put("mb", p.getMatchedBy());
        values.put("fda", p.getFeedAccess());
        values.put("cla", p.getCallAccess());
        values.put("chta", p.getChatAccess());

        try {
            if (isExistsFriends(p.getUserTableId(), db, userName)) {
                db.update("friends", values, "utId = ?", new String[] { p.getUserTableId() + "" });
            } else {
                values.put("proclr", p.getProfileColor());
                db.insert("friends", null, values);
            }
        } catch (Exception e) {
            errorLog("FnFDatabaseHandler", e.toString());
        }
    }

    /**
     * Increment the chat counter of a friend.
     */
    protected void incrementFriendChatCounter(String userName, long callerUtId, SQLiteDatabase db) {
        // Adds one to noct and clears mutp on the caller's row; noct carries weight 0.3 in the
        // getTopList score.
        incrementFriendCounter(userName, callerUtId, "noct", db);
    }

    /**
     * Remove an offline media entry and notify listeners.
     */
    protected void deleteOfflineMediaDto(long utId, String strmUrl, SQLiteDatabase db) {
        // Removes the entry matching stream URL and utId, then notifies listeners with code 5010
        // and the URL. The notification goes out even when no row matched; it is skipped only when
        // the delete throws.
        try {
            db.delete("offline_media_list", "strmURL=? AND utId=?", new String[] { strmUrl, String.valueOf(utId) });
            PacketQueueProcessor.getInstance().notifyDataReceiveListener(5010, strmUrl);
        } catch (Exception e) {
            printStackTrace(TAG, e);
        }
    }

    /**
     * Existence check by stream URL and utId; String.valueOf turns a null URL into the text null
     * instead of binding SQL NULL.
     */
    private boolean offlineMediaExists(SQLiteDatabase db, String strmUrl, long utId) {
        boolean exists = false;
        Cursor cursor = db.rawQuery("SELECT  * FROM offline_media_list WHERE strmURL=? AND utId=?",
                new String[] { String.valueOf(strmUrl), String.valueOf(utId) });
        exists = (cursor.getCount() != 0);
        cursor.close();
        return exists;
    }

    /**
     * Add media info in sqlite.
     */
    protected void addOfflineMedia(MediaDTO dto, long utId, SQLiteDatabase db) {
        // Upserts one offline media entry for utId; null strings are stored as empty strings
        // through nullToEmpty.
        ContentValues values = new ContentValues();

        values.put("utId", utId);
        values.put("mdaT", dto.getMediaType());
        values.put("strmURL", nullToEmpty(dto.getStreamUrl()));
        values.put("thmbURL", nullToEmpty(dto.getThumbImageUrl()));
        values.put("tiw", dto.getThumbImageWidth());
        values.put("tih", dto.getThumbImageHeight());
        values.put("drtn", dto.getDuration());
        values.put("ttl", nullToEmpty(dto.getTitle()));
        values.put("artst", nullToEmpty(dto.getArtist()));
        values.put("albn", nullToEmpty(dto.getAlbumName()));
        values.put("albId", dto.getAlbumId());
        values.put("lc", dto.getTotalLikes());
        values.put("cc", dto.getTotalComments());
        values.put("ac", dto.getTotalViews());
        values.put("ts", dto.getTotalShares());
        values.put("il", booleanToInt(dto.isILike()));
        values.put("ic", booleanToInt(dto.isIComment()));
        values.put("cntntId", dto.getMediaId());

        try {
            // Existence is checked by stream URL and utId, while the update's WHERE uses cntntId
            // and utId. The update leaves lclFlPth and the download size and state columns as they
            // are, which keeps stored download progress.
            if (offlineMediaExists(db, dto.getStreamUrl(), utId)) {
                db.update("offline_media_list", values, "cntntId = ? AND utId = ?", new String[] { dto.getMediaId() + "", String.valueOf(utId) });
            } else {
                values.put("cntntId", dto.getMediaId());
                values.put("lclFlPth", nullToEmpty(dto.getDowloadedLocalFilePath()));
                values.put("dwnldFlFulSz", 0);
                values.put("dwnldFlSz", 0);
                // New entries start with zero sizes and dwnldStt 5;
                // updateOfflineMediaDownloadStatus changes these later.
                values.put("dwnldStt", 5);
                db.insert("offline_media_list", null, values);

                // Listeners get code 5014 with the DTO only for new rows, not for updates.
                PacketQueueProcessor.getInstance().notifyDataReceiveListener(5014, dto);
            }
        } catch (Exception e) {
            printStackTrace(TAG, e);
        }
    }

    /**
     * Update media info in sqlite.
     */
    protected void updateOfflineMediaDownloadStatus(long utId, String strmUrl, long dwnldFlFulSz, long dwnldFlSz, int dwnldStt, String filePath,
            SQLiteDatabase db) {
        // Partial update keyed by stream URL and utId: a null filePath and sizes of 0 or less are
        // left out, so the stored values survive. For example dwnldFlFulSz 0 and dwnldFlSz 4096
        // change only dwnldFlSz, dwnldStt and, if given, the path. dwnldStt is written on every
        // call.
        ContentValues values = new ContentValues();

        if (filePath != null) {
            values.put("lclFlPth", nullToEmpty(filePath));
        }
        if (dwnldFlFulSz > 0) {
            values.put("dwnldFlFulSz", dwnldFlFulSz);
        }
        if (dwnldFlSz > 0) {
            values.put("dwnldFlSz", dwnldFlSz);
        }
        values.put("dwnldStt", dwnldStt);
        try {
            db.update("offline_media_list", values, "strmURL = ? AND utId = ?", new String[] { strmUrl, String.valueOf(utId) });
        } catch (Exception e) {
            printStackTrace(TAG, e);
        }
    }

    /**
     * Returns the user's offline media keyed by stream URL, so two rows with the same URL collapse
     * to the one read last. A query failure is logged and yields an empty or partly filled map.
     */
    protected synchronized ConcurrentHashMap<String, MediaDTO> getOfflineMediaList(long userTableId, SQLiteDatabase db) {
        ConcurrentHashMap<String, MediaDTO> mediaDtos = new ConcurrentHashMap<String, MediaDTO>();
        try {
            Cursor cursor = null;
            // The column order in this projection is what cursorToMediaDto reads by position.
            String queryString = "SELECT mdaT,strmURL,thmbURL,tiw,tih,cntntId,drtn,ttl," + "artst,albn,albId,lc,cc,ac,ts,il,ic,lclFlPth"
                    + ",dwnldFlFulSz,dwnldFlSz,dwnldStt,id , utId FROM offline_media_list WHERE " + "utId='" + userTableId + "'";
            cursor = db.rawQuery(queryString, null);

            if (cursor.moveToFirst()) {
                do {
                    MediaDTO mediaDto = cursorToMediaDto(cursor);
                    mediaDtos.put(mediaDto.getStreamUrl(), mediaDto);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            printStackTrace(TAG, e);
        }
        return mediaDtos;
    }

    protected MediaDTO getSingleOfflineMediaDto(long userTableId, String strmUrl, SQLiteDatabase db) {
        // sqlEscapeString wraps the URL in single quotes and doubles any quote inside it, so the
        // result is placed directly in the WHERE text without extra quotes.
        strmUrl = DatabaseUtils.sqlEscapeString(strmUrl);
        MediaDTO mediaDto = null;

        try {
            Cursor cursor = null;

            String queryString = "SELECT mdaT,strmURL,thmbURL,tiw,tih,cntntId,drtn,ttl," + "artst,albn,albId,lc,cc,ac,ts,il,ic,lclFlPth"
                    + ",dwnldFlFulSz,dwnldFlSz,dwnldStt,id , utId FROM offline_media_list WHERE " + "strmURL=" + strmUrl + " AND utId='" + userTableId + "'";

            cursor = db.rawQuery(queryString, null);

            if (cursor.moveToFirst()) {

                // Only the first matching row is converted; null is returned when none matches or
                // the query throws.
                mediaDto = cursorToMediaDto(cursor);
            }
            cursor.close();
        } catch (Exception e) {
            printStackTrace(TAG, e);
        }

        return mediaDto;
    }

    /**
     * Add pages details of friend in sqlite.
     */
    protected boolean addPageDetails(long userTableId, Profile p, SQLiteDatabase db) {
        // Upserts a page owned by userTableId, keyed by utId and pId, where pId is the page's own
        // user table id. Returns true after an insert, false after an update, and true when an
        // exception is logged.
        ContentValues values = new ContentValues();
        boolean isAdded = true;

        values.put("utId", userTableId);
        values.put("pId", p.getUserTableId());
        values.put("uId", nullToEmpty(p.getUserIdentity()));
        values.put("fn", nullToEmpty(p.getFullName()));
        values.put("prIm", nullToEmpty(p.getImagePathWithOutPrefix()));
        values.put("cIm", nullToEmpty(p.getCoverImagePathWithOutPrefix()));
        values.put("ut", p.getUpdateTime());
        // Profile types 0 and 1 are stored as 3 and other values as given; for example 0 becomes 3
        // while 5 stays 5.
        values.put("pType", p.getProfileType() == 0 || p.getProfileType() == 1 ? 3 : p.getProfileType());
        values.put("is_default", p.getIsDefaultPage() ? 1 : 0);

        try {
            if (pageExists(userTableId, p.getUserTableId(), db)) {
                db.update("page_list", values, "utId = ? AND pId = ?", new String[] { userTableId + "", p.getUserTableId() + "" });
                isAdded = false;
            } else {
                db.insert("page_list", null, values);
            }
        } catch (Exception e) {
            printStackTrace(TAG, e);
        }
        return isAdded;
    }

    private boolean pageExists(long userTableId, long pageUTid, SQLiteDatabase db) {
        boolean exists = false;
        Cursor cursor = db.rawQuery("SELECT  * FROM page_list WHERE utId=" + userTableId + " AND pId=" + pageUTid, null);
        exists = (cursor.getCount() != 0);
        cursor.close();
        return exists;
    }

    /**
     * Get pages details from sqlite.
     */
    protected ArrayList<Profile> getPageList(long pageOwnerUtid, SQLiteDatabase db) {
        // A null database yields an empty list instead of a query.
        ArrayList<Profile> pageList = new ArrayList<Profile>();
        if (db == null) {
            return pageList;
        }
        Profile p = null;
        Cursor cursor = null;
        String query = "SELECT * FROM page_list WHERE utId=" + pageOwnerUtid;

        cursor = db.rawQuery(query, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                // A row that fails to convert is logged and skipped, and the loop carries on with
                // the next row.
                try {
                    p = new Profile();
                    p.setUserTableId(cursor.getLong(cursor.getColumnIndex("pId")));
                    p.setUserIdentity(cursor.getString(cursor.getColumnIndex("uId")));
                    p.setFirstName(cursor.getString(cursor.getColumnIndex("fn")));
                    p.setImagePath(cursor.getString(cursor.getColumnIndex("prIm")));
                    p.setCoverImagePath(cursor.getString(cursor.getColumnIndex("cIm")));
                    p.setUpdateTime(cursor.getLong(cursor.getColumnIndex("ut")));
                    p.setProfileType(cursor.getInt(cursor.getColumnIndex("pType")));
                    p.setIsDefaultPage(cursor.getInt(cursor.getColumnIndex("is_default")) == 1 ? true : false);
                    // The owner id is not read from the row; it is copied from the argument onto
                    // each page.
                    p.setPageOwnerUtId(pageOwnerUtid);
                    pageList.add(p);
                } catch (Exception ignore) {
                    printStackTrace(TAG, ignore);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return pageList;
    }

    /**
     * Add a user table id to the suggestion list if not present.
     */
    public void addUtidToSuggestionList(long utid, String userName, SQLiteDatabase db) {
        // Adds a bare id row for the owner when none exists. dtlfch takes its default 0, so
        // loadSuggestions returns this utId in the id set until addSuggestionDetails fills in
        // details for the same pair.
        ContentValues values = new ContentValues();
        values.put("userName", userName);
        values.put("utId", utid);

        try {
            if (!suggestionExists(utid, db, userName)) {
                db.insert("suggestion_list", null, values);
            }
        } catch (Exception e) {
            printStackTrace(TAG, e);
        }
    }

    /**
     * Maps null to the empty string and leaves other values unchanged.
     */
    private String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Add phone contact in sqlite.
     */
    protected void addPhoneContact(PhoneContact contact, String userName, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        // Dashes and spaces are stripped from the stored number, for example 555-12 34 becomes
        // 5551234, but the existence checks and the update's WHERE below use the number as given.
        values.put("contacts_number", contact.getPhoneNumber().replaceAll("-", "").replaceAll(" ", ""));
        values.put("uId", userName);
        values.put("c_uId", contact.getuId());
        values.put("c_utId", contact.getUtId());
        values.put("c_fn", contact.getRingIdName());
        values.put("c_prIm", contact.getProfileImageLink());
        values.put("c_det_req_tm", contact.getUpdateTime());

        try {
            // Both branches can run in one call: rows with this number are first updated with the
            // ring details, then a new row is inserted if no row has this display name, number and
            // owner together. The update matches contacts_number only, not uId.
            if (phoneContactExists(contact.getPhoneNumber(), userName, db)) {
                db.update("phone_contact", values, "contacts_number = ?", new String[] { contact.getPhoneNumber() });
            }
            if (!phoneContactWithNameExists(contact.getDisplayName(), contact.getPhoneNumber(), userName, db)) {
                values.put("display_name", contact.getDisplayName());
                values.put("is_server_updated", 0);
                db.insert("phone_contact", null, values);
            }
        } catch (Exception e) {
            errorLog(TAG, e.toString());
        }
    }

    /**
     * Matches number and owner uId, ignoring the display name.
     */
    private boolean phoneContactExists(String phone, String userName, SQLiteDatabase db) {
        boolean exists = false;
        Cursor cursor = db.rawQuery("SELECT * FROM phone_contact WHERE contacts_number = ? AND uId= ? ", new String[] { phone, userName });
        exists = (cursor.getCount() != 0);
        cursor.close();
        return exists;
    }

    /**
     * Matches display name, number and owner uId together; both addPhoneContact overloads use it
     * to decide whether to insert.
     */
    private boolean phoneContactWithNameExists(String PhoneContactName, String PhoneContactNumber, String userIdentity, SQLiteDatabase db) {
        boolean exists = false;
        Cursor cursor = db.rawQuery("SELECT * FROM phone_contact WHERE display_name = ? AND contacts_number = ? AND uId= ? ", new String[] {
                PhoneContactName, PhoneContactNumber, userIdentity });
        exists = (cursor.getCount() != 0);
        cursor.close();
        return exists;
    }

    /**
     * Get phone contact details on basis of userName.
     */
    protected HashMap<String, PhoneContact> getPhoneContactDetails(String userName, SQLiteDatabase db) {
        // Builds a map keyed by phone number, so rows sharing a number collapse to the last one
        // read. A query failure is logged and returns what was collected so far.
        HashMap<String, PhoneContact> phoneContactMap = new HashMap<String, PhoneContact>();
        Cursor cursor = null;
        String query = "SELECT * FROM phone_contact WHERE uId = ?";

        try {
            cursor = db.rawQuery(query, new String[] { userName });

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    PhoneContact contact = new PhoneContact();
                    contact.setDisplayName(cursor.getString(cursor.getColumnIndex("display_name")));
                    contact.setPhoneNumber(cursor.getString(cursor.getColumnIndex("contacts_number")));
                    contact.setUpdateTime(cursor.getLong(cursor.getColumnIndex("c_det_req_tm")));
                    long c_utid = cursor.getLong(cursor.getColumnIndex("c_utId"));
                    // Ring-side fields are filled only when c_utId is positive; otherwise the
                    // contact carries just its name, number and update time.
                    if (c_utid > 0) {
                        contact.setUtId(c_utid);
                        contact.setuId(cursor.getString(cursor.getColumnIndex("c_uId")));
                        contact.setRingIdName(cursor.getString(cursor.getColumnIndex("c_fn")));
                        contact.setProfileImageLink(cursor.getString(cursor.getColumnIndex("c_prIm")));
                    }
                    phoneContactMap.put(contact.getPhoneNumber(), contact);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            errorLog(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return phoneContactMap;
    }

    /**
     * Get phone contacts not yet synced with the server.
     */
    protected List<ContactItem> getNotSyncedPhoneContact(String userIdentity, SQLiteDatabase db) {
        // Rows still marked is_server_updated 0 for the owner, ordered by display name without
        // regard to case.
        Cursor cursor = db.rawQuery("SELECT  * FROM phone_contact WHERE uId='" + userIdentity
                + "' AND is_server_updated=0 ORDER BY display_name COLLATE NOCASE ASC;", null);
        List<ContactItem> contactList = new ArrayList<ContactItem>();
        if (cursor.moveToFirst()) {
            do {
                ContactItem contact = new ContactItem();
                // Positional reads follow the phone_contact CREATE order in onCreate: 1
                // display_name, 2 contacts_number, 3 is_server_updated.
                contact.setName(cursor.getString(1));
                contact.setMobileNo(cursor.getString(2));
                contact.setIsServerUpdated(cursor.getInt(3));
                contactList.add(contact);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contactList;
    }

    /**
     * Get unseen incoming friend request count.
     */
    protected int getUnseenIncomingFriendListCount(SQLiteDatabase db) {
        int cnt = 0;
        Cursor cursor = null;
        // Only the row count is used: rows with issn 0 and frnS 2 across every userName.
        // setIncomingFrndReqSeen calls this right after marking rows seen.
        cursor = db.rawQuery(
                "SELECT  uId,fn,ln,gr,cnty,mbl,el,wim,frnS,bDay,re,userName,tg,prIm,cIm,ut,cut"
                        + ",ists,dt,cnId,prImId,cImId,utId,mblDc,blc,actv,cimX,cimY,elPr,mblPr,prImPr,bDayPr,cImPr,ct"
                        + ",cc,hc,mDay,am,bv,nct,iscr,tf,nmf,mb,mfav,nocl,noct,fda,cla,chta,proclr,cat,cret,cres,issn,feature_type FROM friends "
                        + "WHERE issn=0 AND frnS =2", null);
        if (cursor != null) {
            cnt = cursor.getCount();
            cursor.close();
        }
        return cnt;
    }

    public ArrayList<Long> getRecentlyAddedFriendList(String userName) {
        // Unlike the other readers, this method opens and closes its own database through
        // openDatabse and closeDataBase.
        SQLiteDatabase db = openDatabse();
        ArrayList<Long> recentlyAddedFriend = new ArrayList<Long>();
        // Friends added within the last seven days
        String query = "SELECT utId from friends WHERE userName='" + userName + "' AND ists=0 AND frnS =1 AND ct!=3 AND cat>" + (System.currentTimeMillis() - 604800000L) + " ORDER BY cat DESC";
        Cursor cursor = null;

        try {
            // The cutoff is computed at call time; results are utId values, newest cat first.
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    recentlyAddedFriend.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            printStackTrace(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        closeDataBase(db);
        return recentlyAddedFriend;

    }

}
