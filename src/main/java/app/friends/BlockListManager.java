/*
 * Keeps the locally stored block list in step with the server, first for the signed-in user and
 * then for each page profile the user has, one profile at a time. fetchBlockList sends a request
 * carrying the profile's stored sync point and starts or wakes a FetchThread that resends every 50
 * seconds until the reply is complete. processBlockList gathers reply parts by sequence number,
 * adds or removes each listed profile and tracks the newest update time. Once every part is in, it
 * saves that time per profile, stops the thread and lets switchToNextPage move to the next
 * unvisited page or back to the user's own profile.
 */
package app.friends;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.UserRoleLoader;
import app.messages.Packet;
import actions.PacketQueueProcessor;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockListManager {
    /**
     * Lazily created single instance; stopAllThread sets it to null so the next getInstance builds
     * one with fresh state.
     */
    private static BlockListManager _this;
    private Profile currentProfile;
    /**
     * Set when a request is sent; cleared only by resetToUserProfile or when the current
     * FetchThread leaves its loop.
     */
    private boolean fetchInProgress = false;
    /**
     * Reply parts keyed by part number, so a repeated part overwrites itself and the map size
     * counts distinct parts.
     */
    private HashMap<Integer, Packet> pendingResponses;
    private FetchThread fetchThread;
    private int totalPages = 0;
    private long lastSyncTime = 0;
    /**
     * Largest "ut" value seen in the current fetch; it becomes lastSyncTime once all parts have
     * arrived.
     */
    private long maxUpdateTime = 0;
    /**
     * Profiles already fetched in this round, starting with the user's own, so each page is
     * fetched once.
     */
    private HashSet<Long> visitedUserIds;

    private BlockListManager() {
        resetToUserProfile();
    }

    public static BlockListManager getInstance() {
        if (_this == null) {
            _this = new BlockListManager();
        }
        return _this;
    }

    private String getPrefKey() {
        // One key per profile, so every page keeps its own sync point.
        return "pref_block_list_ut" + currentProfile.getUserIdentity();
    }

    public void fetchBlockList(boolean relevanceCheckFlag) {
        // Unforced calls are throttled to one per 30 minutes (30 * 60 * 1000 = 1,800,000 ms)
        // through the shared SettingsState timestamp; a true flag sends regardless, even while a
        // fetch is running.
        if ((!fetchInProgress && System.currentTimeMillis() - SettingsState.lastContactSyncTime > 30 * 60 * 1000)
                || relevanceCheckFlag) {
            fetchInProgress = true;
            RequestSender.sendBlockedListFetchRequest(lastSyncTime, currentProfile.getUserTableId());
            SettingsState.lastContactSyncTime = System.currentTimeMillis();
            wakeFetchThread();
        }
    }

    public synchronized void processBlockList(Packet packet) {
        try {
            JSONObject jObj = packet.getJsonObject();
            // Responses that UserRoleLoader rejects for the current profile's id are dropped
            // without touching any state.
            if (!UserRoleLoader.shouldHandleResponse(currentProfile.getUserTableId(), jObj)) {
                return;
            }
            if (jObj.getBoolean(ApiKeys.success)) {
                // sequence has the form "page/totalPages"
                String[] sequence = jObj.optString(ApiKeys.sequence, "1/1").split("/");
                // For "2/3", the packet is stored under 2 and totalPages becomes 3; a missing
                // sequence counts as "1/1", which completes at once.
                pendingResponses.put(Integer.parseInt(sequence[0]), packet);
                totalPages = Integer.parseInt(sequence[1]);
                JSONArray jArr = jObj.getJSONArray("blkLst");
                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject jsonObj = jArr.getJSONObject(i);
                    Profile fprofile = parseProfile(jsonObj);
                    // A block value of 0 adds the profile to the block list; any other value
                    // removes it.
                    if (fprofile.getBlockValue() == 0) {
                        ShareHelper.debugLog("BlockListFetchProcessor", "add " + fprofile.getUserTableId() + fprofile.getFullName());
                        UserHelper.getInstance(App.getContext()).getBlockListHelper().addToBlockList(fprofile, currentProfile.getUserTableId());
                        // Only while the user's own profile is being fetched is a blocked friend
                        // also deleted from friends; a failing notification is logged and the loop
                        // goes on.
                        if (currentProfile.getUserTableId() == UserHelper.getInstance(App.getContext()).getUserTableId() && UserHelper.getInstance(App.getContext()).isFriend(fprofile.getUserTableId())) {
                            UserHelper.getInstance(App.getContext()).deleteFriendProfileWithUtid(fprofile.getUserTableId());
                            try {
                                PacketQueueProcessor.getInstance().notifyDataReceiveListener(5002, null);
                            } catch (Exception e) {
                                ShareHelper.printStackTrace("BlockListFetchProcessor", e);
                            }
                        }
                    } else {
                        ShareHelper.debugLog("BlockListFetchProcessor", "del " + fprofile.getUserTableId() + " " + fprofile.getFullName());
                         UserHelper.getInstance(App.getContext()).getBlockListHelper().removeFromBlockList(fprofile.getUserTableId(), currentProfile.getUserTableId());
                    }
                    if (maxUpdateTime < fprofile.getUpdateTime()) {
                        maxUpdateTime = fprofile.getUpdateTime();
                    }
                }

                // Example: totalPages 3 with parts 1 and 3 stored gives size 2, so listeners get
                // 10002 and the thread keeps resending until part 2 arrives.
                if (totalPages == pendingResponses.size()) {

                    // The sync point only moves forward, so a reply with older entries never
                    // rewinds it.
                    if (lastSyncTime < maxUpdateTime) {
                        PreferenceStore.getInstance(App.getContext()).setLong(getPrefKey(), maxUpdateTime);
                        lastSyncTime = maxUpdateTime;
                    }

                    PacketQueueProcessor.getInstance().notifyDataReceiveListener(10001, this);
                    pendingResponses.clear();
                    if (fetchThread != null) {
                        fetchThread.stopThread();
                    }
                    switchToNextPage();
                } else {
                    // not all pages of the response have arrived yet
                    PacketQueueProcessor.getInstance().notifyDataReceiveListener(10002, null);
                }
            } else {
                // A failed reply throws away the collected parts and moves on without saving a
                // sync point for this profile.
                pendingResponses.clear();
                if (fetchThread != null) {
                    fetchThread.stopThread();
                }
                switchToNextPage();
            }
        } catch (Exception e) {
            // Parse errors are only logged; the running FetchThread will request again.
            ShareHelper.printStackTrace("BlockListFetchProcessor", e);
        }

    }

    /**
     * "utId" is required and throws if absent; the other fields fall back to empty or 0.
     */
    private Profile parseProfile(JSONObject jsonObj) throws JSONException {
        Profile fprofile = new Profile();
        fprofile.setUserTableId(jsonObj.getLong("utId"));
        fprofile.setFirstName(jsonObj.optString(ApiKeys.firstName, ""));
        fprofile.setImagePath(jsonObj.optString(ApiKeys.profileImage, ""));
        fprofile.setUpdateTime(jsonObj.optLong("ut", 0));
        fprofile.setFeedAccess(jsonObj.optInt("fda", 0));
        fprofile.setCallAccess(jsonObj.optInt("cla", 0));
        fprofile.setChatAccess(jsonObj.optInt("chta", 0));
        return fprofile;
    }

    // Fetches the block list of the next page not handled yet, or falls back to the user's own profile.
    private void switchToNextPage() {
        PageHelper PH = UserHelper.getInstance(App.getContext()).getPageHelper();
        boolean foundNewPage = false;
        if (PH.isAnyPageExist()) {
            Profile nextPage = null;
            for (Profile page : PH.getPageList()) {
                // Picks the first page in list order that has not been fetched in this round.
                if (!visitedUserIds.contains(page.getUserTableId())) {
                    nextPage = page;
                    break;
                }
            }
            if (nextPage != null) {
                visitedUserIds.add(nextPage.getUserTableId());
                currentProfile = nextPage;
                // Loads the chosen page's own sync point and starts its reply collection empty.
                lastSyncTime = PreferenceStore.getInstance(App.getContext()).getLong(getPrefKey(), 0);
                maxUpdateTime = 0;
                pendingResponses = new HashMap<>();
                foundNewPage = true;
                // Forced, so the next page is fetched at once despite the 30-minute throttle.
                fetchBlockList(true);
            }
        }

        if (!foundNewPage) {
            // With no unvisited page left, the round ends: the user's profile is restored, the
            // visited set cleared and fetchInProgress reset.
            resetToUserProfile();
        }
    }

    private void resetToUserProfile() {
        currentProfile = UserHelper.getInstance(App.getContext()).getUserProfile();
        lastSyncTime = PreferenceStore.getInstance(App.getContext()).getLong(getPrefKey(), 0);
        maxUpdateTime = 0;
        fetchInProgress = false;
        pendingResponses = new HashMap<>();
        visitedUserIds = new HashSet<>();
        visitedUserIds.add(currentProfile.getUserTableId());
    }

    /**
     * Retry timer: waits up to 50 seconds, then forces another request while keepRunning holds; a
     * notify from wakeFetchThread or stopThread cuts the wait short.
     */
    private class FetchThread extends Thread {
        private boolean keepRunning = false;

        public FetchThread() {
            keepRunning = true;
        }

        @Override
        public void run() {
            while (keepRunning) {
                try {
                    synchronized (this) {
                        // Exceptions, interrupts included, are swallowed so the loop keeps going.
                        this.wait(50000);
                    }
                    if (keepRunning) {
                        fetchBlockList(true);
                    }
                } catch (Exception e) {
                }
            }
            // Only the thread still held in fetchThread clears the flag, so an older stopped
            // thread cannot clear it for a newer fetch.
            if (fetchThread == this) {
                fetchInProgress = false;
            }
        }

        public void stopThread() {
            keepRunning = false;
            // A thread that is not waiting needs no notify; it ends after its current pass because
            // keepRunning is now false.
            if (getState() == Thread.State.WAITING || getState() == Thread.State.TIMED_WAITING) {
                synchronized (this) {
                    this.notify();
                }
            }
        }
    }

    private void wakeFetchThread() {
        // A new thread is made when there is none or the old one was told to stop.
        if (fetchThread == null || !fetchThread.keepRunning) {
            fetchThread = new FetchThread();
            fetchThread.start();
        } else if (fetchThread.getState() == Thread.State.WAITING || fetchThread.getState() == Thread.State.TIMED_WAITING) {
            synchronized (fetchThread) {
                fetchThread.notify();
            }
        } else if (fetchThread.getState() == Thread.State.TERMINATED) {
            // A thread that ended with keepRunning still true is discarded, and the recursive call
            // then starts a new one.
            fetchThread = null;
            wakeFetchThread();
        }
    }

    /**
     * Clears collected parts, stops the thread and drops the instance so later calls start from
     * the user's profile again.
     */
    public void stopAllThread() {
        try {
            if (pendingResponses != null) {
                pendingResponses.clear();
            }
            if (fetchThread != null) {
                fetchThread.stopThread();
            }
            _this = null;
        } catch (Exception e) {
            ShareHelper.printStackTrace("BlockListFetchProcessor", e);
        }
    }
}
