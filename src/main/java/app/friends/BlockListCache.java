/*
 * Keeps an in-memory map of blocked profiles for one or more owner profiles, keyed as
 * "owner_blocked" strings, and mirrors each add or remove to the database handler reached through
 * UserHelper. The constructor fills the map from the database facade, after which additions merge
 * into any existing entry and removals drop the key from both the database and the map.
 * getBlockMap rebuilds a per-owner view by scanning key prefixes.
 */
package app.friends;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ringme.FriendsDatabaseFacade;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public class BlockListCache {

    /**
     * Keys come from getMapKey, for example owner 12 and blocked user 34 give "12_34", so entries
     * for many owners share one sorted map.
     */
    private ConcurrentSkipListMap<String, Profile> blockMap = null;

    protected BlockListCache(FriendsDatabaseFacade reference, long userTableId) {
        blockMap = new ConcurrentSkipListMap<String, Profile>();
        // The map is created before reloading because forceReloadBlockList hands this map to the
        // facade to fill.
        forceReloadBlockList(reference, userTableId);
    }

    private UserHelper getHelper() {
        return UserHelper.getInstance(App.getContext());
    }

    public static String getMapKey(long ownerId, long utid) {
        return ownerId + "_" + utid;
    }

    public void addToBlockList(Profile profileToBlock, long userTableId) {
        getHelper().getFnFDatabaseHandler().addBlockDetails(profileToBlock, "" + userTableId);
        String key = getMapKey(userTableId, profileToBlock.getUserTableId());
        // An existing entry is updated in place, so other holders of that Profile object see the
        // new data; otherwise the result of getCopy is stored instead of the caller's object.
        if (blockMap.containsKey(key)) {
            Profile existingProfile = blockMap.get(key);
            existingProfile.UpdateProfileData(profileToBlock);
        } else {
            blockMap.put(key, profileToBlock.getCopy());
        }

    }

    protected void forceReloadBlockList(FriendsDatabaseFacade fDFacade, long userTableId) {
        // A non-positive id leaves the map untouched; otherwise it is cleared before the facade
        // refills it, so stale entries do not survive a reload.
        if (userTableId > 0) {
            blockMap.clear();
            fDFacade.getBlockList(blockMap);
        }
    }

    public HashMap<Long, Profile> getBlockMap(long utId) {
        HashMap<Long, Profile> map = new HashMap<Long, Profile>();
        for (Map.Entry<String, Profile> entry : blockMap.entrySet()) {
            // Matching includes the "_" separator, so utId 1 picks "1_34" but not "12_34"; the
            // result is keyed by the blocked profile's own id.
            if (entry.getKey().startsWith(utId + "_")) {
                map.put(entry.getValue().getUserTableId(), entry.getValue());
            }
        }
        return map;
    }

    public boolean isNonFriendBlocked(long ownerId, long utId) {
        // The key is built with utId in the owner position and ownerId as the blocked id.
        return blockMap.containsKey(getMapKey(utId, ownerId));
    }

    public void removeFromBlockList(long userTableId, long ownerId) {
        getHelper().getFnFDatabaseHandler().removeDetailsFromBlockList(userTableId, "" + ownerId);
        blockMap.remove(getMapKey(ownerId, userTableId));
    }

    protected void removeFromBlockListWithCheck(Profile profile, long ownerId) {
        // Only a profile with friendship status 1 and block value 0 is removed; any other profile
        // leaves both database and map unchanged.
        if (profile.getFriendShipStatus() == 1 && profile.getBlockValue() == 0) {
            getHelper().getFnFDatabaseHandler().removeDetailsFromBlockList(profile.getUserTableId(), "" + ownerId);
            blockMap.remove(getMapKey(ownerId, profile.getUserTableId()));
        }
    }

}
