/*
 * Drives friend-list synchronisation with the server in two stages. `processUtidList` gathers
 * compact user-id records from one or more packets into `profileMap`/`profileList`. Once every
 * packet has arrived, the list is sorted and `FriendRefreshThread` requests full profiles in
 * batches of up to 40 ids. `processContactList` stores each returned profile and drops it from the
 * list, until the list empties and the latest update times are saved. `ContactSyncThread` resends
 * the id-list request every 30 seconds until the id list is complete. `syncPhoneContacts`
 * separately uploads device phone numbers not yet sent to the server.
 */
package app.friends;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import actions.PacketQueueProcessor;
import app.messages.CommonPacketAttributes;
import app.messages.PacketParser;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ring.FcmTokenHelper;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringme.ContactItem;
import com.lantazo.ringme.FriendsDatabaseFacade;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.ProfileImageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class FriendListDataProcessor {

    private static final String	TAG = "FriendListDataProcessor";
    /**
     * Packet count announced by the latest id-list packet; compared with the number of distinct
     * packets received to detect completion.
     */
    private int totalPackets = 0;

    /**
     * Id-list packets keyed by packet number, so a repeated packet number replaces its entry
     * instead of raising the count.
     */
    private HashMap<Integer, CommonPacketAttributes> utidPackets;

    /**
     * Guards `profileList` against duplicate user table ids; both collections hold the profiles
     * whose full details are still to be fetched.
     */
    private HashMap<Long, Profile> profileMap;

    private ArrayList<Profile> profileList;
    /**
     * Ids sent in the batch now in flight; entries are removed by value as their profiles come
     * back.
     */
    private ArrayList<Long> pendingUserIds;
    /**
     * List size once the id list is complete; the base for `getSyncPercent`, reset to 0 when the
     * sync finishes.
     */
    private int	initialProfileCount = 0;

    private FriendRefreshThread friendRefreshThread;
    private ContactSyncThread contactSyncThread;

    /**
     * Highest update times seen, seeded from the database and persisted when the list drains, so
     * the next sync can start from them.
     */
    private long	latestUpdateTime	= 0;
    private long	latestContactUpdateTime	= 0;
    /**
     * Set when the id-list stage ends (finished or refused) or no phone contacts remain unsent;
     * cleared when a new id-list request is sent.
     */
    private boolean shouldSyncPhoneContacts = false;
    /**
     * Lazily created by `getInstance` and dropped by `stopAllThread`, so the next use reloads the
     * stored update times.
     */
    private static FriendListDataProcessor instance;

    /**
     * Sorts profiles with non-zero status before status 0, and non-zero statuses in ascending
     * order. For example, statuses [0, 3, 1] sort to [1, 3, 0]. Equal statuses put the larger
     * matchedBy first: 5 against 2 gives 2 - 5 = -3, so the 5 goes first.
     */
    public static class ProfileComparator implements Comparator<Profile> {
        public int compare(Profile pf1, Profile pf2) {
            if(pf1.getFriendShipStatus() == pf2.getFriendShipStatus()) {
                // same status: higher matchedBy first
                return pf2.getMatchedBy() - pf1.getMatchedBy();
            } else if(pf1.getFriendShipStatus() == 0 || pf2.getFriendShipStatus() == 0) {
                if(pf1.getFriendShipStatus() > pf2.getFriendShipStatus())
                    return -1;
                return 1;
            } else {
                if(pf1.getFriendShipStatus() > pf2.getFriendShipStatus())
                    return 1;
                return -1;
            }
        }
    }

    /**
     * Reads the two stored update times for the current user; index 0 is the profile time and
     * index 1 is the contact time.
     */
    private FriendListDataProcessor() {
        utidPackets = new HashMap<Integer, CommonPacketAttributes>();
        profileMap 	= new HashMap<Long, Profile>();
        profileList = new ArrayList<Profile>();
        pendingUserIds 	= new ArrayList<Long>();
        initialProfileCount = 0;
        FriendsDatabaseFacade pres = new FriendsDatabaseFacade(App.getContext());
        long[] updateTIme   = pres.getFriendUpdateTime(UserHelper.getInstance(App.getContext()).getUserIdentity());
        latestUpdateTime 	= updateTIme[0]; // last profile update time
        latestContactUpdateTime 	= updateTIme[1]; // last contact update time
    }

    /**
     * Resends the id-list request every 30 seconds until `stopThread` is called. A notify from
     * `wakeContactSyncThread` triggers an immediate resend.
     */
    private class ContactSyncThread extends Thread{
        private boolean running = false;

        public ContactSyncThread() {
            running = true;
        }

        @Override
        public void run() {
            while(running) {
                try {
                    synchronized (this) {
                        this.wait(30000);
                    }
                    // Re-checks `running` because `stopThread` wakes the wait; without this check
                    // a stop would still send one more request.
                    if(running){
                        syncContact(true);
                    }
                } catch (Exception e) {
                }
            }
        }

        public void stopThread() {
            running = false;
            if(getState() == Thread.State.WAITING || getState() == Thread.State.TIMED_WAITING) {
                synchronized (this) {
                    notify();
                }
            }
        }
    }

    /**
     * Repeatedly requests the front batch of pending profiles and exits on its own once
     * `profileList` is empty. `wakeFriendRefreshThread` then starts a new thread.
     */
    private class FriendRefreshThread extends Thread{
        private boolean running = false;
        private boolean ifNotifyWaitBreak = false;

        public FriendRefreshThread() {
            running = true;
            ifNotifyWaitBreak = false;
        }

        @Override
        public void run() {
            while(running) {
                try {
                    if(profileList.size() > 0){
                        sendContactListRequest();
                        synchronized (this) {
                            // Waits up to 50 seconds for a reply. `wakeFriendRefreshThread` ends
                            // the wait early and sets the flag, so the next batch is sent at once.
                            this.wait(50000);
                        }
                        // The flag is still false only after a timeout or a stop. In that case the
                        // friend list is reloaded and progress is reported before the same front
                        // batch is resent.
                        if(!ifNotifyWaitBreak){
                            UserHelper.getInstance(App.getContext()).reloadFriendListHelper();
                            PacketQueueProcessor.getInstance().notifyDataReceiveListener(5001,getSyncPercent());
                        }
                        ifNotifyWaitBreak = false;
                    }
                    else{
                        running = false;
                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace(TAG, e);
                }
            }
        }

        public void setIfNotifyWaitBreak(boolean ifNotifyWaitBreak) {
            this.ifNotifyWaitBreak = ifNotifyWaitBreak;
        }

        /**
         * Notifying the waiting thread lets the loop see `running == false` immediately instead of
         * after the 50-second wait.
         */
        public void stopThread() {
            running = false;
            if(getState() == Thread.State.WAITING || getState() == Thread.State.TIMED_WAITING) {
                synchronized (this) {
                    notify();
                }
            }
        }
    }

    /**
     * Builds a profile from a contact packet. The base profile is the stored friend profile when
     * the user is already a friend, otherwise the pending entry from the id list (or null). The id
     * list's matchedBy is kept in both cases. The update-time maxima advance only when the packet
     * carries the matching field.
     */
    private boolean saveProfileFromPacket(CommonPacketAttributes coPak) {
        boolean	added		= false;
        long	ut			= coPak.getUserID();
        String userIdentity = coPak.getUserIdentity();
        Profile exProfile 	= null;
        int		matchedBy 	= -1;
        if(profileMap.containsKey(ut)) {
            exProfile 	= profileMap.get(ut);
            matchedBy = exProfile.getMatchedBy();
        }
        // an existing friend profile takes precedence over the pending one
        Profile profile = Profile.getProfileFromCommonPacketAttributes(TAG,
                UserHelper.getInstance(App.getContext()).isFriend(userIdentity)
                        ? UserHelper.getInstance(App.getContext()).getFriendProfile(userIdentity) : exProfile, coPak);
        if(profile != null){
            if(matchedBy != -1){
                profile.setMatchedBy(matchedBy);
            }

            if(coPak.isHasUpdateTime()) {
                long aUpdateTime = coPak.getUpdateTime();
                if(aUpdateTime > latestUpdateTime) {
                    latestUpdateTime = aUpdateTime;
                }
            }
            if (coPak.isHasContactUpdateTime()){
                long aContactUpdateTime = coPak.getContactUpdateTime();
                if(aContactUpdateTime > latestContactUpdateTime) {
                    latestContactUpdateTime = aContactUpdateTime;
                }
            }
            UserHelper.getInstance(App.getContext()).addOrUpdateFriendProfile(profile);
            added = true;
        }
        return added;
    }

    /**
     * Ignores a user table id that is already present, so overlapping id-list packets do not add
     * the same user twice.
     */
    private synchronized void addProfile(Profile profile){
        if(!profileMap.containsKey(profile.getUserTableId())){
            profileMap.put(profile.getUserTableId(), profile);
            profileList.add(profile);
        }
    }

    private synchronized void removeProfile(long userTableId){
        Profile profile = profileMap.remove(userTableId);
        // Falls back to a linear scan by id when the map had no entry or the mapped object was not
        // in the list.
        if(profile == null || !profileList.remove(profile)){
            for(int i = 0; i < profileList.size(); i++){
                if(profileList.get(i).getUserTableId() == userTableId){
                    profileList.remove(i);
                    break;
                }
            }
        }
    }

    private synchronized void handleDeviceTokenStatus(CommonPacketAttributes coPak){
        try {
            if(coPak.isHasDeviceTokenStatus() && coPak.getDeviceTokenStatus() == 0) {// mark token as not sent and fetch it again
                PrefsManager.putBoolean("pref_dvc_tkn_snt_stts", false);
                FcmTokenHelper.getFCMToken();

            }
        }catch (Exception e){
            ShareHelper.printStackTrace(TAG, e);
        }
    }


    /**
     * Takes at most the first 40 ids: a list of 100 yields 40 and a list of 25 yields all 25.
     */
    private long[] getFirstUserTableIds(){
        int size = profileList.size()<=40?profileList.size():40;
        long[] userTableIds = new long[size];
        for(int i = 0; i < userTableIds.length; i++){
            userTableIds[i] = profileList.get(i).getUserTableId();
        }
        return userTableIds;
    }

    /**
     * Moves as many front entries to the back as there are pending ids, so a refused batch is
     * retried after the others. This relies on the pending batch having come from the front. For
     * example, [a,b,c,d,e] with 2 pending becomes [c,d,e,a,b]. Nothing moves when every remaining
     * profile is pending.
     */
    private boolean rotatePendingProfiles(){
        boolean success = false;
        // if pending profiles are equal to size of profile list,
        // there won't be anything to rotate
        if(pendingUserIds != null && pendingUserIds.size() > 0
                && profileList.size() > pendingUserIds.size()){
            for(int i = 0; i < pendingUserIds.size(); i++){
                Profile profile = profileList.remove(0);// remove
                profileList.add(profile);// and add to last
            }
            success = true;
        }
        return success;
    }

    /**
     * Replaces `pendingUserIds` with the new batch before sending, so replies are matched against
     * this batch only.
     */
    private synchronized void sendContactListRequest(){
        long[] userIds = getFirstUserTableIds();

        pendingUserIds = new ArrayList<Long>();
        for(long userId: userIds){
            pendingUserIds.add(userId);
        }

        RequestSender.sendContactListFetchRequestMain(TAG, userIds);
    }

    /**
     * Removes the friend locally only when the packet carries a user id. The update times still
     * advance, so the deletion counts as seen.
     */
    private void processDeletedContact(CommonPacketAttributes coPak){
        coPak.getDeleted();
        long userTableId = 0;
        if(coPak.isHasUserID()) {
            userTableId = coPak.getUserID();
            UserHelper.getInstance(App.getContext()).deleteFriendProfileWithUtid(userTableId);
        }

        if(coPak.isHasUpdateTime()) {
            long aUpdateTime = coPak.getUpdateTime();
            if (aUpdateTime > latestUpdateTime) {
                latestUpdateTime = aUpdateTime;
            }
        }
        if (coPak.isHasContactUpdateTime()){
            long aContactUpdateTime = coPak.getContactUpdateTime();
            if(aContactUpdateTime > latestContactUpdateTime) {
                latestContactUpdateTime = aContactUpdateTime;
            }
        }
    }

    /**
     * Counts profiles already fetched as a share of `initialProfileCount`. For example, 200
     * initial and 50 remaining gives 150 / 200 * 100 = 75. An initial count of 0 gives 0.
     */
    private Integer getSyncPercent(){
        int percent = (initialProfileCount == 0 ? 0 : (int) ((initialProfileCount - profileList.size()) / (float) initialProfileCount  * 100));
        return new Integer(percent);
    }

    /**
     * Starts the thread if none exists, and interrupts its wait if it is waiting. A terminated
     * thread is replaced by a fresh one. A thread that is running is left alone, and it sends its
     * next batch after the current wait.
     */
    private void wakeFriendRefreshThread(){
        if(friendRefreshThread == null) {
            friendRefreshThread = new FriendRefreshThread();
            friendRefreshThread.start();
        }
        else if(friendRefreshThread.getState() == Thread.State.WAITING
                || friendRefreshThread.getState() == Thread.State.TIMED_WAITING) {
            synchronized (friendRefreshThread) {
                friendRefreshThread.setIfNotifyWaitBreak(true);
                friendRefreshThread.notify();
            }
        }
        else if(friendRefreshThread.getState() == Thread.State.TERMINATED){
            friendRefreshThread = null;
            wakeFriendRefreshThread();
        }
    }

    private void wakeContactSyncThread(){
        if(contactSyncThread == null) {
            contactSyncThread = new ContactSyncThread();
            contactSyncThread.start();
        }
        else if(contactSyncThread.getState() == Thread.State.WAITING
                || contactSyncThread.getState() == Thread.State.TIMED_WAITING) {
            synchronized (contactSyncThread) {
                contactSyncThread.notify();
            }
        }
        else if(contactSyncThread.getState() == Thread.State.TERMINATED){
            contactSyncThread = null;
            wakeContactSyncThread();
        }
    }

    /**
     * Not synchronized; it creates a new instance whenever the field is null, including after
     * `stopAllThread`.
     */
    public static FriendListDataProcessor getInstance() {
        if(instance == null) {
            instance =  new FriendListDataProcessor();
        }
        return instance;
    }

    /**
     * Stores profiles from a contact-list packet directly, without touching the pending list, the
     * batches or the update times.
     */
    public static void processSingleContact(CommonPacketAttributes coPak){
        if(coPak.isSuccess() && coPak.isHasContactList()) {
            for(CommonPacketAttributes attributes : coPak.getContactList()) {
                String userIdentity = attributes.getUserIdentity();
                Profile profile = null;
                if (UserHelper.getInstance(App.getContext()).isFriend(userIdentity)) {
                    profile = UserHelper.getInstance(App.getContext()).getFriendProfile(userIdentity);
                }
                Profile temp = Profile.getProfileFromCommonPacketAttributes(TAG, profile, attributes);
                if(temp != null) {
                    UserHelper.getInstance(App.getContext()).addOrUpdateFriendProfile(temp);
                }
            }
        }
    }

    public boolean isShouldSyncPhoneContacts() {
        return shouldSyncPhoneContacts;
    }

    /**
     * A successful reply stores or deletes each returned contact and removes it from the pending
     * list. A failure reply, one carrying a success field that is false, rotates the batch
     * instead. Packets without a success field are ignored.
     */
    public synchronized void processContactList(CommonPacketAttributes coPak){
        //Success packet only
        if(coPak.isSuccess()){
            if(coPak.isHasContactList()){
                for(CommonPacketAttributes attributes:coPak.getContactList()){
                    // The long is boxed, so this removes the matching id by value rather than by
                    // index.
                    pendingUserIds.remove(attributes.getUserID());
                    if(attributes.isHasDeleted() && attributes.getDeleted() == 1){
                        processDeletedContact(attributes);
                        removeProfile(attributes.getUserID());
                        continue;
                    }
                    saveProfileFromPacket(attributes);
                    removeProfile(attributes.getUserID());
                }
                // Once every profile is fetched, the update times are persisted, `utidPackets` is
                // cleared and listeners are told the sync is finished. This requires at least one
                // update time above 0.
                if(profileList.size() == 0 && (latestUpdateTime > 0 || latestContactUpdateTime > 0)){
                    wakeFriendRefreshThread();

                    FriendsDatabaseFacade pres = new FriendsDatabaseFacade(App.getContext());
                    pres.addContactSyncronizeData(latestUpdateTime, latestContactUpdateTime, UserHelper.getInstance(App.getContext()).getUserIdentity());
                    pres.getUnseenIncommingReqCount();
                    PrefsManager.putBoolean("pref_uo", true);
                    UserHelper.getInstance(App.getContext()).reloadFriendListHelper();
                    utidPackets.clear();
                    shouldSyncPhoneContacts = true;
                    PacketQueueProcessor.getInstance().notifyDataReceiveListener(5001,getSyncPercent());
                    PacketQueueProcessor.getInstance().notifyDataReceiveListener(5031, this);
                    initialProfileCount = 0;
                }
                else if(pendingUserIds.size() == 0){
                    UserHelper.getInstance(App.getContext()).reloadFriendListHelper();
                    PacketQueueProcessor.getInstance().notifyDataReceiveListener(5001, getSyncPercent());
                    wakeFriendRefreshThread();
                }
            }
        }
        else if(coPak.isHasSuccess()){
            if(rotatePendingProfiles()){
                wakeFriendRefreshThread();
            }
        }
    }

    public void processPhoneContactSyncResponse(JSONArray jrData){
        ShareHelper.errorLog(TAG, jrData.toString());
    }


    /**
     * Collects id-list packets. Sorting and batch fetching start only when the number of distinct
     * packet numbers equals `totalPackets`. A failure reply discards the collected packets and
     * ends the id-list stage.
     */
    public synchronized void processUtidList(CommonPacketAttributes coPak) {
        if(coPak.isSuccess()) {
            utidPackets.put(coPak.getPacketNumber(), coPak);
            totalPackets = coPak.getTotalPackets();
            // each entry: 8 bytes user table id, then matchedBy at +9 and friendship status at +10
            byte[] userIDs	= coPak.getUserIDs();
            // Records are 11 bytes each: bytes 0 to 7 hold the user table id, byte 8 is skipped,
            // byte 9 is matchedBy and byte 10 is the friendship status. A 33-byte array yields
            // three profiles.
            for(int i = 0; i < userIDs.length; ) {
                Profile profile = new Profile();
                profile.setUserTableId(PacketParser.getLong(userIDs, i, 8));
                profile.setMatchedBy(userIDs[i + 9]);
                profile.setFriendShipStatus(userIDs[i + 10]);
                i += 11;
                addProfile(profile);
            }
            if(totalPackets == utidPackets.size()) {
                if(contactSyncThread!=null){
                    contactSyncThread.stopThread();
                }
                // Recorded before the list shrinks, so `getSyncPercent` measures progress from
                // this point.
                initialProfileCount = profileList.size();
                Collections.sort(profileList, new ProfileComparator());
                wakeFriendRefreshThread();
                handleDeviceTokenStatus(coPak);
            }
            PacketQueueProcessor.getInstance().notifyDataReceiveListener(5013, this);
        }
        else if(coPak.isHasSuccess()){
            utidPackets.clear();
            if(contactSyncThread!=null){
                contactSyncThread.stopThread();
            }
            shouldSyncPhoneContacts = true;
            PacketQueueProcessor.getInstance().notifyDataReceiveListener(5031, this);
            handleDeviceTokenStatus(coPak);
        }
    }

    public void resetShouldSyncPhoneContacts() {
        this.shouldSyncPhoneContacts = false;
    }

    public void setShouldSyncPhoneContacts() {
        this.shouldSyncPhoneContacts = true;
    }

    /**
     * Collections are cleared under the instance lock used by the synchronized handlers. Both
     * threads are then woken to exit, and the singleton is dropped.
     */
    public void stopAllThread(){
        try{
            synchronized (this) {
                if(utidPackets != null){
                    utidPackets.clear();
                }
                if(profileMap != null) {
                    profileMap.clear();
                }
                if(profileList != null) {
                    profileList.clear();
                }
                if(pendingUserIds != null){
                    pendingUserIds.clear();
                }
            }
            if(contactSyncThread != null){
                contactSyncThread.stopThread();
            }
            if(friendRefreshThread != null){
                friendRefreshThread.stopThread();
            }
            instance = null;
            BlockListManager.getInstance().stopAllThread();
        }catch (Exception e){
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    /**
     * Acts only when `AppUtils` reports one of the three checked app types.
     * `wakeContactSyncThread` runs only if the request was actually sent.
     */
    public void syncContact(boolean ifWakeThread){
        if(AppUtils.isAppTypeRingIdPro() || AppUtils.isAppTypeAgent() || AppUtils.isAppTypeVendor()){
            if(RequestSender.sendContactUtidListRequest(TAG, App.getContext(), ifWakeThread)){
                shouldSyncPhoneContacts = false;
                wakeContactSyncThread();
            }
        }
    }

    /**
     * Stores device phone numbers locally, then sends every number the database reports as not yet
     * synced. If nothing is unsent, it only sets the phone-sync flag. A null resolver, or a
     * `SecurityException` or `IllegalStateException` during the query, still proceeds with
     * whatever was collected.
     */
    public void syncPhoneContacts(ContentResolver crResolver)
    {
        List<ContactItem> arContacts = null;
        try {
            arContacts = new ArrayList<ContactItem>();
            if (crResolver != null) {
                Cursor cursor = crResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
                try {
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        int colIdIx = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                        // Stops reading when the id column is absent, since the per-contact lookup
                        // needs it.
                        if(colIdIx < 0){
                            break;
                        }
                        String contactId = cursor.getString(colIdIx);
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                        if (Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                            Cursor phoneCursor = crResolver.query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone._ID + " = ?",
                                    new String[]{"" + Uri.encode(contactId)}, null);

                            if (phoneCursor != null) {
                                while (phoneCursor.moveToNext()) {
                                    ContactItem sContact = new ContactItem();
                                    String phoneNo = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    if (!TextUtils.isEmpty(phoneNo)) {
                                        sContact.setName(name);

                                        // Strips dashes and spaces before the length check: "12-34
                                        // 56" becomes "123456", which has 6 characters and is
                                        // dropped by the 8-character minimum.
                                        phoneNo = phoneNo.replaceAll("-", "").replaceAll(" ", "");
                                        sContact.setMobileNo(phoneNo);
                                        sContact.setIsServerUpdated(0);//By default not updated in server

                                        if (phoneNo.length() >= 8) {
                                            arContacts.add(sContact);
                                        }
                                    }
                                }
                                phoneCursor.close();
                            }
                        }
                    }
                }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

            }
        }catch (SecurityException se){
            ShareHelper.printStackTrace(TAG, se);
        }catch(IllegalStateException ise) {
            ShareHelper.printStackTrace(TAG, ise);
        }



        FriendsDatabaseFacade fnfDb = new FriendsDatabaseFacade(App.getContext());
        fnfDb.updatePhoneContacts(arContacts, true, UserHelper.getInstance(App.getContext()).getUserIdentity());

        arContacts.clear();
        // Reloads the unsent set from the database rather than using the rows just read, so
        // numbers left over from earlier runs are included.
        arContacts.addAll(fnfDb.getNotSyncedPhoneContact(UserHelper.getInstance(App.getContext()).getUserIdentity()));
        List<ContactItem> tmpContact = new ArrayList<ContactItem>();
        for(int i = 0; i < arContacts.size(); i++) {
            ContactItem temp = arContacts.get(i);
            String phoneNo = temp.getMobileNo();
            phoneNo = phoneNo.replaceAll("-", "").replaceAll(" ", "");
            temp.setIsServerUpdated(1);
            tmpContact.add(temp);
        }
        boolean specificUser = false;
        if(tmpContact.size() > 0) {
            // Sends with `specificUser` true only after an earlier sync time has been stored.
            specificUser = PrefsManager.getLong("phone_contact_sync_time", 0) <= 0 ? false : true;
            RequestSender.sendPhoneContactSyncRequest(tmpContact, specificUser);
        }
        else{
            FriendListDataProcessor.getInstance().setShouldSyncPhoneContacts();
        }
        ProfileImageUtils.storeSyncTime(App.getContext());
        // Writes the sent contacts back with the flag false, after they were marked 1 in the loop
        // above.
        fnfDb.updatePhoneContacts(tmpContact, false, UserHelper.getInstance(App.getContext()).getUserIdentity());
    }
}
