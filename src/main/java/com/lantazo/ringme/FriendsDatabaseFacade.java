/*
 * Gives callers one-call access to the friend database. Each method opens a connection on the
 * shared FriendDatabaseHandler, runs the matching handler method with it, calls closeDataBase and
 * returns the handler's result. closeDataBase runs only when the handler call returns normally.
 * Only getFriendsLocalDBList checks for a null connection; the others pass it to the handler as
 * is. Two methods also copy an unseen-request count into the "preuifc" preference that FriendUtils
 * reads.
 */
package com.lantazo.ringme;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.friends.PreferenceStore;
import app.studio.model.FrameDTO;
import app.studio.model.SongDTO;
import com.lantazo.baseclasses.Profile;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.App;
import com.lantazo.ring.ui.addphonecontacts.PhoneContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

import org.apache.http.NameValuePair;

public class FriendsDatabaseFacade {

    /**
     * Obtained once in the constructor from getFnfDatabaseInstance. Every method opens and
     * releases through this same handler.
     */
    private FriendDatabaseHandler friendsDb;

    public FriendsDatabaseFacade(Context context) {
        this.friendsDb = FriendDatabaseHandler.getFnfDatabaseInstance(context);
    }

    public boolean addAudio(SongDTO songDTO) {
        boolean isAdded = false;
        SQLiteDatabase db = friendsDb.openDatabse();
        // The boolean comes straight from the handler; the false default is always overwritten.
        isAdded = friendsDb.addAudio(songDTO, db);
        friendsDb.closeDataBase(db);
        return isAdded;
    }

    public void addBlockDetails(final Profile profileDto, String myUserId) {
        SQLiteDatabase db = friendsDb.openDatabse();
        friendsDb.addBlockDetails(profileDto, myUserId, db);
        friendsDb.closeDataBase(db);
    }

    public void addContactSyncronizeData(long last_synch, long sync_count, String userId) {
        SQLiteDatabase db = friendsDb.openDatabse();
        friendsDb.addContactSyncronizeData(last_synch, sync_count, userId, db);
        friendsDb.closeDataBase(db);
    }

    public boolean addFrame(FrameDTO frameDTO) {
        boolean isAdded = false;
        SQLiteDatabase db = friendsDb.openDatabse();
        isAdded = friendsDb.addFrame(frameDTO, db);
        friendsDb.closeDataBase(db);
        return isAdded;
    }

    public void addFriendProfile(final Profile profileDto, String userId) {
        SQLiteDatabase db = friendsDb.openDatabse();
        friendsDb.addFriendProfile(profileDto, userId, db);
        friendsDb.closeDataBase(db);
    }

    public int addFriendToFavorite(String pivotUserId, String favoriteUserId) {
        int retValue = -1;
        SQLiteDatabase db = friendsDb.openDatabse();
        // retValue takes the handler's result. The -1 default is overwritten whenever the call
        // returns.
        retValue = friendsDb.addFriendToFavorite(pivotUserId, favoriteUserId, db);
        friendsDb.closeDataBase(db);
        return retValue;
    }

    public void addOfflineMedia(final MediaDTO mediaDTO, long ownerId) {
        SQLiteDatabase db = friendsDb.openDatabse();
        friendsDb.addOfflineMedia(mediaDTO, ownerId, db);
        friendsDb.closeDataBase(db);
    }

    public boolean addPageDetails(long pageProfileId, Profile profile) {
        boolean isAdded = false;
        SQLiteDatabase db = friendsDb.openDatabse();
        isAdded = friendsDb.addPageDetails(pageProfileId, profile, db);
        friendsDb.closeDataBase(db);
        return isAdded;
    }

    /**
     * Writes one contact with its suggestion flag. updatePhoneContacts calls this once per list
     * entry.
     */
    public void addPhoneContact(ContactItem contact, String userId, boolean isSuggestion) {
        SQLiteDatabase db = friendsDb.openDatabse();
        friendsDb.addPhoneContact(contact, userId, isSuggestion, db);
        friendsDb.closeDataBase(db);
    }

    public boolean changeFriendAccessProperties(String userId, String selectedFrienduserId, int selectionType, long updatetime) {
        boolean isChanged = false;
        SQLiteDatabase db = friendsDb.openDatabse();
        isChanged = friendsDb.changeFriendAccessProperties(userId, selectedFrienduserId, selectionType, updatetime, db);
        friendsDb.closeDataBase(db);
        return isChanged;
    }

    /**
     * One connection is used for the handler's wipe of all its tables; the facade adds no
     * filtering.
     */
    public void clearAllTables() {
        SQLiteDatabase db = friendsDb.openDatabse();
        friendsDb.clearAllTables(db);
        friendsDb.closeDataBase(db);
    }

    public void clearSuggestionList() {
        SQLiteDatabase db = friendsDb.openDatabse();
        friendsDb.clearSuggestionList(db);
        friendsDb.closeDataBase(db);
    }

    public int deleteFriendFromFavorite(String pivotUserId, String favoriteUserId) {
        int retValue = -1;
        SQLiteDatabase db = friendsDb.openDatabse();
        retValue = friendsDb.deleteFriendFromFavorite(pivotUserId, favoriteUserId, db);
        friendsDb.closeDataBase(db);
        return retValue;
    }

    public void deleteFriendWithUserTableId(long userId, String myId) {
        SQLiteDatabase db = friendsDb.openDatabse();
        friendsDb.deleteFriendWithUserTableId(userId, myId, db);
        friendsDb.closeDataBase(db);
    }

    public void deleteOfflineMediaDto(final long ownerId, final String contentId) {
        SQLiteDatabase db = friendsDb.openDatabse();
        friendsDb.deleteOfflineMediaDto(ownerId, contentId, db);
        friendsDb.closeDataBase(db);
    }

    /**
     * Fills the caller's map instead of returning one, so the caller chooses the map and its
     * ordering.
     */
    public void getBlockList(ConcurrentSkipListMap<String, Profile> blockList) {
        SQLiteDatabase db = friendsDb.openDatabse();
        friendsDb.getBlockList(blockList, db);
        friendsDb.closeDataBase(db);
    }

    public ArrayList<String> getFavoriteList(Context context, String userId) {
        // The empty list is replaced by the handler's result. The context argument plays no part
        // in the lookup.
        ArrayList tmp = new ArrayList();

        SQLiteDatabase db = friendsDb.openDatabse();
        tmp = friendsDb.getFavoriteList(userId, db);
        friendsDb.closeDataBase(db);
        return tmp;
    }

    public ArrayList<FrameDTO> getFrameList() {
        ArrayList<FrameDTO> frameDTOs;
        SQLiteDatabase db = friendsDb.openDatabse();
        frameDTOs = friendsDb.getAllFrameList(db);
        friendsDb.closeDataBase(db);
        return frameDTOs;
    }

    public long[] getFriendUpdateTime(String userId) {
        SQLiteDatabase db = friendsDb.openDatabse();
        long[] tmp = friendsDb.getFriendUpdateTime(userId, db);
        friendsDb.closeDataBase(db);
        return tmp;
    }

    public ArrayList<Profile> getFriendsLocalDBList(String userId) {
        ArrayList<Profile> tmp = new ArrayList<>();
        SQLiteDatabase db = friendsDb.openDatabse();
        // If openDatabse gave null, the handler is not called and an empty list is returned.
        // closeDataBase still runs so the open is matched.
        if (db != null) {
            tmp = friendsDb.getFriendsLocalDBList(userId, db);
        }
        friendsDb.closeDataBase(db);
        return tmp;
    }

    public long[] getGroupUpdateTime(String userId) {
        SQLiteDatabase db = friendsDb.openDatabse();
        long[] tmp = friendsDb.getGroupUpdateTime(userId, db);
        friendsDb.closeDataBase(db);
        return tmp;
    }

    public List<ContactItem> getNotSyncedPhoneContact(String userId) {

        SQLiteDatabase db = friendsDb.openDatabse();
        List<ContactItem> tmp = friendsDb.getNotSyncedPhoneContact(userId, db);
        friendsDb.closeDataBase(db);
        return tmp;

    }

    /**
     * The only synchronized method here, so concurrent calls on the same facade instance run one
     * at a time. The pre-built map is replaced by the handler's result.
     */
    public synchronized ConcurrentHashMap<String, MediaDTO> getOfflineMediaList(long ownerId) {
        ConcurrentHashMap<String, MediaDTO> ccHashMap = new ConcurrentHashMap<>();

        SQLiteDatabase db = friendsDb.openDatabse();
        ccHashMap = friendsDb.getOfflineMediaList(ownerId, db);
        friendsDb.closeDataBase(db);
        return ccHashMap;

    }

    public ArrayList<Profile> getPageList(long pageProfileId) {
        ArrayList<Profile> tmp;
        SQLiteDatabase db = friendsDb.openDatabse();
        tmp =friendsDb.getPageList(pageProfileId, db);
        friendsDb.closeDataBase(db);
        return tmp;
    }

    /**
     * Results go into the two collections the caller passes: the ordered id set and the
     * id-to-profile map. Nothing is returned.
     */
    public void getPeopleYouMayKnowList(String userId, LinkedHashSet<Long> userTableIdList,
                                        LinkedHashMap<Long, Profile> fndHashMap) {
        SQLiteDatabase db = friendsDb.openDatabse();
        friendsDb.getPeopleYouMayKnowList(userId, userTableIdList, fndHashMap, db);
        friendsDb.closeDataBase(db);
    }

    public HashMap<String, PhoneContact> getPhoneContactDetails(String userId) {
        SQLiteDatabase db = friendsDb.openDatabse();
        HashMap<String, PhoneContact> tmp = friendsDb.getPhoneContactDetails(userId, db);
        friendsDb.closeDataBase(db);
        return tmp;
    }

    public MediaDTO getSingleOfflineMediaDto(final long ownerId, final String contentId) {
        MediaDTO mediaDTO;
        SQLiteDatabase db = friendsDb.openDatabse();
        mediaDTO = friendsDb.getSingleOfflineMediaDto(ownerId, contentId, db);
        friendsDb.closeDataBase(db);
        return mediaDTO;
    }

    public ArrayList<SongDTO> getSongList() {
        ArrayList<SongDTO> songDTOs;
        SQLiteDatabase db = friendsDb.openDatabse();
        songDTOs = friendsDb.getAllAudioList(db);
        friendsDb.closeDataBase(db);
        return songDTOs;
    }

    /**
     * Uses the same in-place filling as getPeopleYouMayKnowList, via the handler's suggestion
     * query.
     */
    public void getSuggestionList(String userId, LinkedHashSet<Long> userTableIdList,
                                  LinkedHashMap<Long, Profile> fndHashMap) {
        SQLiteDatabase db = friendsDb.openDatabse();
        friendsDb.getSuggestionList(userId, userTableIdList, fndHashMap, db);
        friendsDb.closeDataBase(db);
    }

    public ArrayList<String> getTopList(Context context, String userId) {
        ArrayList tmp = new ArrayList();
        SQLiteDatabase db = friendsDb.openDatabse();
        // getTopList is static on the handler, but a connection is still opened on the instance
        // and passed in.
        tmp = FriendDatabaseHandler.getTopList(userId, db);
        friendsDb.closeDataBase(db);
        return tmp;
    }

    public int getUnseenIncommingReqCount() {
        int count = 0;
        SQLiteDatabase db = friendsDb.openDatabse();
        // The count is saved in the "preuifc" preference before the connection is released.
        // FriendUtils.getIncomingFriendCountUnseen later reads it without touching the database.
        count = friendsDb.getUnseenIncomingFriendListCount(db);
        PreferenceStore.getInstance(App.getContext()).setInt("preuifc", count);
        friendsDb.closeDataBase(db);
        return count;
    }

    public String getUserIdFromUserTableId(String myUserId, long userTableId) {
        SQLiteDatabase db = friendsDb.openDatabse();
        String userId = friendsDb.getUserIdFromUserTableId(myUserId, userTableId, db);
        friendsDb.closeDataBase(db);
        return userId;
    }

    public void incrementFriendChatCounter(String strUserId, long userTableId) {
        SQLiteDatabase db = friendsDb.openDatabse();
        friendsDb.incrementFriendChatCounter(strUserId, userTableId, db);
        friendsDb.closeDataBase(db);
    }

    public void removeAudioFromList(int id) {
        SQLiteDatabase db = friendsDb.openDatabse();
        friendsDb.removeAudioById(id, db);
        friendsDb.closeDataBase(db);
    }

    public void removeDetailsFromBlockList(long userTableId, String myId) {
        SQLiteDatabase db = friendsDb.openDatabse();
        friendsDb.removeDetailsFromBlockList(userTableId, myId, db);
        friendsDb.closeDataBase(db);
    }

    public void removeDetailsFromSuggestionList(long userTableId, String myId) {
        SQLiteDatabase db = friendsDb.openDatabse();
        friendsDb.removeDetailsFromSuggestionList(userTableId, myId, db);
        friendsDb.closeDataBase(db);
    }

    public void removeFrameFromList(int id) {
        SQLiteDatabase db = friendsDb.openDatabse();
        friendsDb.removeFrameById(id, db);
        friendsDb.closeDataBase(db);
    }

    /**
     * Stores whatever count the handler returns in the same "preuifc" preference, so the cached
     * value follows the database after requests are marked seen.
     */
    public int setIncomingFrndReqSeen() {
        int count = 0;
        SQLiteDatabase db = friendsDb.openDatabse();
        count = friendsDb.setIncomingFrndReqSeen(db);
        PreferenceStore.getInstance(App.getContext()).setInt("preuifc", count);
        friendsDb.closeDataBase(db);
        return count;
    }

    public void updateFriendData(String userId, String name, String numbers) {
        SQLiteDatabase db = friendsDb.openDatabse();
        friendsDb.updateFriendData(userId, name, numbers, db);
        friendsDb.closeDataBase(db);
    }

    public void updateOfflineMediaDownloadStatus(final long ownerId, final String contentId, final long totalBytesDownloaded, final long totalBytes, final int status, final String mediaLocalUrl) {
        SQLiteDatabase db = friendsDb.openDatabse();
        friendsDb.updateOfflineMediaDownloadStatus(ownerId, contentId, totalBytesDownloaded,
                totalBytes, status, mediaLocalUrl, db);
        friendsDb.closeDataBase(db);
    }

    /**
     * Each contact goes through addPhoneContact, so every entry opens and releases the database
     * separately. An empty list does nothing.
     */
    public void updatePhoneContacts(List<ContactItem> list, boolean isSuggestion, String userId) {
        for (int i = 0; i < list.size(); i++)
            addPhoneContact(list.get(i), userId, isSuggestion);
    }

    /**
     * An overload for PhoneContact records, without the suggestion flag used by the ContactItem
     * version.
     */
    public void addPhoneContact(PhoneContact contact, String umyId) {
        SQLiteDatabase db = friendsDb.openDatabse();
        friendsDb.addPhoneContact(contact, umyId, db);
        friendsDb.closeDataBase(db);
    }

    /**
     * An overload keyed by the numeric user id, passing the column values as name-value pairs for
     * the handler to apply.
     */
    public void updateFriendData(long userId, List<? extends NameValuePair> params) {
        SQLiteDatabase db = friendsDb.openDatabse();
        friendsDb.updateFriendData(userId, params, db);
        friendsDb.closeDataBase(db);
    }

}
