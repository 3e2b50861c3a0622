/*
 * Shows the user's contacts in a RecyclerView, rebuilt in this order: a header row, up to ten
 * recently added friends, the full contact list from the friend list processor, suggested
 * profiles, and an optional official entry. The fragment registers with PacketQueueProcessor for a
 * fixed set of action codes in onCreateView and unregisters in onDestroyView. Server replies come
 * in through onReceivedMessage and local events through onLocalDataReceived, and most of them post
 * updateUIWithProperCheck(2) to the UI thread. That call rebuilds the list at once while the
 * fragment is visible; otherwise it sets needsRefresh so that onVisible rebuilds it later. Phone
 * contacts are read on a background AsyncTask once READ_CONTACTS is granted, and syncContactsIfDue
 * lets through at most one sync request every five seconds.
 */
package com.lantazo.ring.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileMenuHelper;
import com.lantazo.ring.ui.adapters.ContactsAdapter;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.ContactItem;
import com.lantazo.ringme.FriendDatabaseHandler;
import com.lantazo.ringme.FriendUtils;
import com.lantazo.ringme.FriendsDatabaseFacade;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.PermissionUtils;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.widgets.FastScroller;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.BlockListManager;
import app.friends.FriendListDataProcessor;
import app.friends.FriendListProcessor;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.chat.ChatUtils;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the packet listener and the fast-scroll callback, so every network reply with a
 * registered action code arrives here, often off the UI thread.
 */
public class ContactsFragment extends VisibleHintFragment implements PacketListener, FastScroller.ScrollCallback{

    /**
     * Static, so all instances share it. onCreateView and onResume set it true and onPause sets it
     * false, and the reply to action 31 asks for user details only while it is true.
     */
    public static boolean isActive = true;
    Activity activity;
    /**
     * Backing list passed to the adapter. initViews replaces it with a new list, and refreshList
     * clears and refills that same object in place before calling swap.
     */
    ArrayList<ContactItem> items;
    ContactsAdapter adapter;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private FastScroller fastScroller;
    private FriendsDatabaseFacade friendHelper;
    private ProgressBar loadingBar;
    /**
     * IDs sent in the last user-details request. requestUserDetails compares each new set against
     * it to decide whether anything unseen needs sending.
     */
    private LinkedHashSet<Long> lastSyncedIds;
    /**
     * Suggested profiles keyed by user table ID, in the order friendHelper fills them. The replies
     * to actions 33 and 127 remove entries so a suggestion disappears without a full reload.
     */
    private LinkedHashMap<Long, Profile> suggestedProfiles;
    private ProgressDialog progressDialog;
    private String logTag = "ContactsFragment";
    /**
     * Time of the last syncContact call in milliseconds. Starting at 0 lets the first
     * syncContactsIfDue call go through.
     */
    private long lastContactSyncTime = 0;
    /**
     * Time of the last user-details request. It starts at 0, so the first request is never held
     * back by the retry delay.
     */
    private long lastDetailsRequestTime = 0;
    private View rootView;

    public ContactsFragment() {
        items = new ArrayList<ContactItem>();
    }

    /**
     * Asks for the official account's details only until ServerUrls records them as fetched. The
     * reply arrives as action 204, whose handler saves them, so the request repeats on each
     * onResume until then.
     */
    private void fetchRingIdOfficialInfo()
    {
        if(!ServerUrls.getRingIdOfficialInfoFetched())
        {
            RequestSender.sendUserDetailsRequest(ServerUrls.getRingIdOfficialUtid(), "");
        }
    }

    /**
     * Clears and refills suggestedProfiles through friendHelper, which also fills a set of the
     * matching IDs. If any IDs come back, their details are requested. friendHelper must already
     * be created in onCreateView before this runs.
     */
    private void loadPeopleYouMayKnow()
    {
        if(suggestedProfiles == null)
        {
            suggestedProfiles = new LinkedHashMap<>();
        }

        // A fresh set on every call, handed to requestUserDetails, which may keep it as
        // lastSyncedIds.
        LinkedHashSet<Long> TempMayKnowLIst = new LinkedHashSet<>();
        suggestedProfiles.clear();

        friendHelper.getPeopleYouMayKnowList(UserHelper.getInstance(App.getContext()).getUserIdentity(), TempMayKnowLIst, suggestedProfiles);

        if(TempMayKnowLIst.size() > 0)
        {
            requestUserDetails(TempMayKnowLIst);
        }
    }

    /**
     * Calendar month arithmetic keeps the day of month where it can. If the target month lacks
     * that day, Calendar clamps it to the month's last day instead of rolling into the next month.
     */
    private long threeMonthsAgoMillis() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.MONTH, -3);
        return cal.getTimeInMillis();
    }

    /**
     * Needs activity (from onAttach) and rootView (from onCreateView) to be set first. It creates
     * the adapter over items, and the adapter's listener routes scroll requests to scrollList,
     * which applies them after a 200 ms delay.
     */
    private void initViews() {

        LayoutInflater inflater = activity.getLayoutInflater();
        items = new ArrayList<ContactItem>();
        ArrayList<ContactItem> items2 = new ArrayList<ContactItem>();

        recyclerView = rootView.findViewById(R.id.recyclerview);
        loadingBar = rootView.findViewById(R.id.contacts_loading_PB);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter calls updateUI with a row index whenever it wants the list scrolled to that
        // row.
        adapter = new ContactsAdapter(items, activity, recyclerView, new UiUpdateListener() {
            @Override
            public void updateUI(int index) {
                scrollList(layoutManager, index);
            }
        });
        recyclerView.setAdapter(adapter);
        fastScroller = rootView.findViewById(R.id.fastScroller);
        fastScroller.setRecyclerView(recyclerView);
        fastScroller.setCallBack(this);

        new FriendsDatabaseFacade(activity);
    }

    /**
     * Request code 20 is used for this array both in onCreateView and in checkContactsSync, and
     * onRequestPermissionsResult handles that code.
     */
    String[] permissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    // Actions this fragment listens for
    private int[] actionCodes = new int[]{78, 23, 98, 129, 4, 128, 127, 3, 172, 75, 373, 372, 327, 329, 328, 204,
                                        5001, 5002, 5004, 33, 31, 32, 284, 5031, 24, 484, 243, 82, 6009};

    /**
     * Keeps the host activity. Nearly every handler below uses it to run work on the UI thread and
     * to create the database helpers.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);

    }

    /**
     * The order matters. The listener is registered and friendHelper and the views are built
     * before checkContactsSync, because that call can reach refreshList, which needs the adapter,
     * loadingBar and friendHelper.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contacts, null, false);
        isActive = true;
        // Registered with the same actionCodes array that onDestroyView passes when removing the
        // listener, so the two calls stay paired.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes,this);
        ProfileMenuHelper.changeReflectionColor(activity);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        friendHelper = new FriendsDatabaseFacade(activity);
        threeMonthsAgoMillis();
        prepareViews();
        // May clear the pending-sync flag, start a phone-contact sync, or ask for permissions. See
        // checkContactsSync.
        checkContactsSync();
        // The storage-read check decides whether to ask. When it is missing, all three permissions
        // are requested together under code 20.
        if(!PermissionUtils.check_READ_EXTERNAL_STORAGE_Permission(getActivity()))
            requestPermissions(permissions, 20);
        return rootView;
    }

    /**
     * Builds the view hierarchy by calling initViews, so rootView must already be inflated.
     */
    private void prepareViews() {

        ArrayList<ContactItem> items = new ArrayList<>();
        ArrayList<ContactItem> ringItem = new ArrayList<>();
        ArrayList<ContactItem> items2 = new ArrayList<>();

        LayoutInflater inflater = getActivity().getLayoutInflater();

        initViews();
    }

    /**
     * Removes the listener before the view goes away, so later packets no longer reach this
     * fragment's handlers.
     */
    @Override
    public void onDestroyView() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes,this);
        super.onDestroyView();
    }

    /**
     * Once this is false, refresh requests with sender 2 only mark needsRefresh instead of
     * rebuilding the list.
     */
    @Override
    protected void onInvisible() {
        visibleToUser = false;
    }

    /**
     * Sends the IDs when any ID is not in lastSyncedIds, when more than
     * SettingsState.retryDelayMillis has passed since the last send, or when the clock has moved
     * backwards (negative diff). An empty set never sends. It is synchronized, so concurrent
     * callers cannot both read the old baseline.
     */
    private synchronized void requestUserDetails(LinkedHashSet<Long> friendsList) {

        long diff = System.currentTimeMillis() - lastDetailsRequestTime;
        boolean needToSend = false;

        if(lastSyncedIds == null)
        {
            lastSyncedIds = new LinkedHashSet<>();
        }

        // A null argument comes from the action 31 handler. The IDs are then rebuilt from the
        // database, with null passed instead of the profile map.
        if (friendsList == null){
            friendsList = new LinkedHashSet<>();
            friendHelper.getPeopleYouMayKnowList(UserHelper.getInstance(App.getContext()).getUserIdentity(),friendsList,null);
        }

        ArrayList<Long> list = new ArrayList<Long>();

        for (Long aFriend : friendsList) {
            list.add(aFriend);
            if(!lastSyncedIds.contains(aFriend))
            {
                needToSend = true;
            }
        }

        // For example, with {1,2} sent 1000 ms ago, asking again for {1,2} sends only if
        // retryDelayMillis is below 1000. Asking for {1,2,3} sends at once because 3 is new.
        if((needToSend || diff < 0 || diff > SettingsState.retryDelayMillis) && list.size() > 0)
        {
            RequestSender.sendIDsforUserDetails(logTag, list);
            lastDetailsRequestTime = System.currentTimeMillis();
            // Keeps the set just sent as the baseline for the next comparison.
            lastSyncedIds = friendsList;
        }


    }

    /**
     * Set by onVisible and onInvisible. updateUIWithProperCheck reads it to decide whether a
     * sender-2 refresh runs now or waits.
     */
    private boolean visibleToUser = false;

    /**
     * Touches views, so it must run on the UI thread. Its callers are lifecycle callbacks or
     * Runnables posted with runOnUiThread. The loading bar is shown while items is empty and
     * hidden once the adapter has the rebuilt list.
     */
    private void refreshList() {
        int listSize = items.size();
        if(listSize==0){
            loadingBar.setVisibility(View.VISIBLE);
        }
        // Normally initViews has already set the adapter. This rebuilds it the same way if it is
        // missing.
        if(adapter == null)
        {
            recyclerView.setLayoutManager(layoutManager);
            adapter = new ContactsAdapter(items, activity, recyclerView, new UiUpdateListener() {
                @Override
                public void updateUI(int index) {
                    scrollList(layoutManager, index);
                }
            });
            recyclerView.setAdapter(adapter);
        }

        FriendListProcessor tempListHelper = UserHelper.getInstance(activity).getFriendListHelper();
        ArrayList<Long> recentAddedList =  FriendDatabaseHandler.getFnfDatabaseInstance(activity).getRecentlyAddedFriendList(UserHelper.getInstance(App.getContext()).getUserIdentity());

        adapter.setTotalFriend(tempListHelper.getFriendContactList().size());

        // Cleared in place so the adapter keeps pointing at the same list object.
        items.clear();

        // Header row made with the eight-argument constructor. View type 3 lets the adapter pick
        // its layout.
        ContactItem recentlyAddedTitle = new ContactItem(null, null, null, null, false, null, true, true);
        recentlyAddedTitle.setViewType(3);
        items.add(recentlyAddedTitle);

        if(recentAddedList != null && recentAddedList.size() > 0)
        {
            new FriendsDatabaseFacade(activity);
            int addedCount = 0;
            for (Long r:recentAddedList) {

                Profile p = UserHelper.getInstance(activity).getFriendProfile(r);
                if(p != null) {
                    long now = System.currentTimeMillis();
                    long expireTime= p.getContactRecentExpireTime();

                    // An expiry of 0 means the entry has not been stamped yet; otherwise it is
                    // shown only while now is at or before the expiry. On its first display the
                    // entry is stamped with now plus 172,800,000 ms, both in the database under
                    // "cret" and on the cached profile, so the friend stays in this section for
                    // two days from then.
                    if(expireTime == 0  || now <= expireTime)
                    {
                        ContactItem c = new ContactItem(null,p.getFullName(), p.getPhoneNo(),p.getImagePath(),false,p,true);
                        c.setIsRecent(true);

                        // The section title is added only before the first qualifying friend, so
                        // no title appears when none qualify.
                        if(addedCount==0)items.add(new ContactItem(null,getString(R.string.recently_added), null, null, false, null, false));

                        items.add(c);

                        if(expireTime == 0){
                            List<BasicNameValuePair> nameValuePairList = new ArrayList<>();
                            long expireTimeToStop = now + (1000*60*60*24*2); // 2 days to stop recently added
                            nameValuePairList.add(new BasicNameValuePair("cret", ""+expireTimeToStop));
                            new FriendsDatabaseFacade(getActivity()).updateFriendData(p.getUserTableId(), nameValuePairList);
                            p.setContactRecentExpireTime(expireTimeToStop);
                        }

                        addedCount++;

                        // At most ten recent entries. Friends with no cached profile or an expired
                        // stamp do not count towards the limit.
                        if(addedCount == 10)
                        {
                            break;
                        }
                    }
                }
            }
        }


        items.addAll(tempListHelper.getFullContactList());

        // May Know
        loadPeopleYouMayKnow();
        // The call just above also asks for details of the suggested IDs on every rebuild, and
        // requestUserDetails limits how often that request is really sent.
        if(suggestedProfiles != null && suggestedProfiles.size() > 0)
        {
            ContactItem mayKnowTitle = new ContactItem(null, getString(R.string.ppl_you_may_know), null, null, false, null, false);

            items.add(mayKnowTitle);

            // A LinkedHashMap iterates in insertion order, so suggestions appear in the order
            // friendHelper supplied them.
            Iterator it = suggestedProfiles.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry)it.next();
                Profile p = (Profile) pair.getValue();
                ContactItem c = new ContactItem(null,p.getFullName(), p.getPhoneNo(),p.getImagePath(),false,p,true, true);
                items.add(c);
            }
        }

        // Ring ID Official
        if(ServerUrls.getRingIdOfficialInfoFetched())
        {
            // Added only after the action 204 reply has saved the official info. View type 2 gives
            // it its own row layout.
            ContactItem ringID = new ContactItem(null,ServerUrls.getRingIdOfficialName(), null,ServerUrls.getRingIdOfficialImage(),false,null,true, true);
            ringID.setIsOfficial(true);
            ringID.setViewType(2);
            items.add(ringID);
        }

        adapter.setTotalFriend(tempListHelper.getFriendCount());
        // Hands the refilled list to the adapter, after the total friend count has been set from
        // getFriendCount.
        adapter.swap(items);
        if(loadingBar.getVisibility() != View.GONE){
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Throttles syncContact(false) to once per 5000 ms. For example, onResume followed by
     * onVisible within five seconds triggers only one sync.
     */
    private void syncContactsIfDue(String from) {
        long now = System.currentTimeMillis();
        if (now - lastContactSyncTime > 5_000) {
            FriendListDataProcessor.getInstance().syncContact(false);
            lastContactSyncTime = now;
        }
    }

    /**
     * Consumes the should-sync flag first. It syncs only when the offset has expired or
     * SettingsState.isSyncing is set, clearing isSyncing either way. Otherwise it sets the flag
     * again so a later call tries once more.
     */
    private void checkContactsSync(){
        if(FriendListDataProcessor.getInstance().isShouldSyncPhoneContacts()){

            FriendListDataProcessor.getInstance().resetShouldSyncPhoneContacts();

            if(ProfileImageUtils.isOffsetExpired(App.getContext()) || SettingsState.isSyncing){
                SettingsState.isSyncing = false;
                if (PermissionUtils.check_READ_CONTACTS_Permission(activity)) {
                    // Runs on the thread pool executor, so it does not wait behind other
                    // AsyncTasks. The refresh that follows runs right away and does not wait for
                    // the sync to finish.
                    new SyncPhoneContactsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    updateUIWithProperCheck(2);
                } else {
                    // requestPermissions on a fragment needs it to be attached, hence the isAdded
                    // check.
                    if (isAdded()) {
                        requestPermissions(permissions, 20);
                    }
                }
            }else{
                FriendListDataProcessor.getInstance().setShouldSyncPhoneContacts();
            }
        }
    }

    /**
     * Reads the device contacts through the activity's ContentResolver off the UI thread. Its pre-
     * and post-execute steps only call super, so finishing the task does not rebuild the list by
     * itself.
     */
    private class SyncPhoneContactsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            FriendListDataProcessor.getInstance().syncPhoneContacts(activity.getContentResolver());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Handles in-process events. 5031 rechecks the contact sync, 6009 redraws the current rows,
     * and 5001 and 5002 ask for a rebuild, each posted to the UI thread. Any exception is logged
     * and not rethrown.
     */
    @Override
    public void onLocalDataReceived(int action, final Object obj) {
        try{
            if(action == 5004){
                if (String.class.isInstance(obj) && ((String) obj).equalsIgnoreCase("friendReqCount")) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

            } else if (action == 5031) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkContactsSync();
                    }
                });

            } else if (action == 6009) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyAdapter();
                    }
                });
            }
            else if (action == 5001) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUIWithProperCheck(2);
                    }
                });
            } else if (action == 5002) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUIWithProperCheck(2);
                    }
                });
            } else {
                /* Receive chat */
                if(String.class.isInstance(obj) && ((String) obj).equalsIgnoreCase("chatcounter")){

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        }catch (Exception e){
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Redraws the existing rows without rebuilding items. Does nothing before an adapter exists.
     */
    private void notifyAdapter(){
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        // Clears the shared flag, so a successful action 31 reply that arrives while paused
        // requests no user details.
        isActive = false;
        super.onPause();
    }

    /**
     * A progress dialog is dismissed on every packet, and again in the catch block. JSON is parsed
     * on the calling thread and only view work is posted to the UI thread. Any exception, such as
     * a missing JSON key, is logged at the bottom so one bad packet stops only its own handling.
     */
    @Override
    public void onReceivedMessage(final Packet packet) {
        try {

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            int action = packet.getAction();
            int checkByte = packet.getCheckByte();

            // Only packets with a check byte of 0 or 1 carry a JSON body handled by action code.
            // Others are handled below for actions 24 and 23 only.
            if (checkByte <= 1) {
                final JSONObject jsonObject = packet.getJsonObject();

                switch (action) {
                    // The refresh runs only when the reply has uniqueUserId. If the key is
                    // missing, getString throws and the refresh is skipped, but notifyAdapter
                    // still redraws.
                    case 78:{
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    jsonObject.getString(ApiKeys.uniqueUserId);
                                    updateUIWithProperCheck(2);
                                } catch (JSONException e) {
                                }
                                notifyAdapter();
                            }
                        });
                    }
                    break;
                    case 172: {
                        boolean success = jsonObject.getBoolean(ApiKeys.success);
                        if (success) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateUIWithProperCheck(2);
                                }
                            });

                        }
                    }
                    break;
                    // A successful reply syncs contacts with true. Otherwise the should-sync flag
                    // is set again so checkContactsSync will retry later.
                    case 284: {
                        boolean isDistributed = jsonObject.has(ApiKeys.success) ? jsonObject.getBoolean(ApiKeys.success) : false;

                        if (isDistributed) {
                            FriendListDataProcessor.getInstance().syncContact(true);
                        }else{
                            FriendListDataProcessor.getInstance().setShouldSyncPhoneContacts();
                        }
                    }
                    break;
                    case 484: {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateUIWithProperCheck(2);
                            }
                        });
                    }
                    break;

                    // Passing null makes requestUserDetails rebuild the suggestion IDs from the
                    // database.
                    case 31:{
                        boolean success = jsonObject.has(ApiKeys.success) ? jsonObject.getBoolean(ApiKeys.success):false;

                        if (success) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isActive) {
                                        requestUserDetails(null);
                                    }
                                }
                            });

                        }
                    }
                    break;

                    // Takes the first and last characters of the sequence as single digits; for
                    // example "31" gives maxLimit 3 and minLimit 1. An empty sequence or a
                    // non-digit at either end throws, the outer catch logs it, and the refresh is
                    // skipped.
                    case 32:
                    {
                        boolean success = jsonObject.has(ApiKeys.success) ? jsonObject.getBoolean(ApiKeys.success):false;

                        if (success) {
                            String sequence = jsonObject.getString(ApiKeys.sequence);
                            char[] charArray = sequence.toCharArray();
                            Integer maxLimit = Integer.parseInt(String.valueOf(charArray[0]));
                            Integer minLimit = Integer.parseInt(String.valueOf(charArray[charArray.length - 1]));

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateUIWithProperCheck(2);
                                }
                            });
                        }
                    }
                    break;
                    // Acts only on a successful reply whose utId matches the official account.
                    // optString returns an empty string when there is no image, so a missing image
                    // still saves the other details.
                    case 204:{

                        boolean success = jsonObject.getBoolean(ApiKeys.success);

                        if(success && jsonObject.has("utId") && jsonObject.getLong("utId") == ServerUrls.getRingIdOfficialUtid()){
                            JSONObject userDetails = jsonObject.getJSONObject(ApiKeys.userDetails);
                            final String name = userDetails.getString(ApiKeys.firstName);
                            final String imageUrl = userDetails.optString(ApiKeys.profileImage);
                            final String uId = userDetails.getString(ApiKeys.uniqueUserId);
                            if(name != null && imageUrl != null && uId != null){
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ServerUrls.saveRingIdOfficialInfo(uId, name, imageUrl);
                                        notifyAdapter();
                                    }
                                });
                            }
                        }
                    }
                    break;
                    // utId is boxed to Long, the key type of suggestedProfiles, so containsKey
                    // finds the matching entry. The list rebuilds only when a suggestion was
                    // really removed.
                    case 33:{
                        boolean success = jsonObject.has(ApiKeys.success) ? jsonObject.getBoolean(ApiKeys.success):false;

                        if (success) {
                            final long utId = jsonObject.getLong("utId");
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (suggestedProfiles != null && suggestedProfiles.containsKey(utId))
                                    {
                                        suggestedProfiles.remove(utId);
                                        updateUIWithProperCheck(2);
                                    }
                                }
                            });
                        }
                    }
                    break;
                    // Both action codes rebuild only when the request succeeded and "bv" is 0.
                    case 82:
                    case 243:
                    {
                        if (jsonObject.getBoolean(ApiKeys.success) && jsonObject.getInt("bv") == 0){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateUIWithProperCheck(2);
                                }
                            });
                        }
                    }
                    break;

                    // These three codes have their own try, so a malformed reply is logged here
                    // and does not reach the outer handler.
                    case 327:
                    case 372:
                    case 373:{
                        try{
                            boolean success = jsonObject.getBoolean(ApiKeys.success);
                            if(success){
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateUIWithProperCheck(2);
                                    }
                                });
                            }
                        }catch (Exception e){
                            ShareHelper.printStackTrace(logTag, e);
                        }
                    }
                    break;

                    // On success it calls FriendUtils.getIncomingFriendListCount and then rebuilds
                    // the list.
                    case 328:{
                        if (jsonObject.getBoolean(ApiKeys.success)) {
                            String uId = jsonObject.getString(ApiKeys.uniqueUserId);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    FriendUtils.getIncomingFriendListCount();
                                    updateUIWithProperCheck(2);
                                }
                            });
                        }
                    }
                    break;
                    case 329:{
                        if (jsonObject.getBoolean(ApiKeys.success)) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateUIWithProperCheck(2);
                                }
                            });
                        }
                    }
                    break;

                    case 128: {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateUIWithProperCheck(2);
                            }
                        });
                    }
                    break;
                    // On success it rebuilds and sends action 5000 with the incoming friend list
                    // size as a string; this call runs on the packet thread. On failure, reason
                    // code 36 is handled like success, and any other code shows the server's "mg"
                    // text in a toast.
                    case 129: {
                        if (jsonObject.getBoolean(ApiKeys.success)) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateUIWithProperCheck(2);
                                }
                            });
                            PacketQueueProcessor.getInstance().notifyDataReceiveListener(5000, "" + UserHelper.getInstance(getActivity()).getIncomingFriendListSize());
                        }
                        else {
                            String message = jsonObject.getString("mg");
                            int reasonCode = jsonObject.getInt("rc");
                            if(reasonCode == 35) runOnUiToast(message);
                            else if(reasonCode == 36){
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateUIWithProperCheck(2);
                                    }
                                });
                                PacketQueueProcessor.getInstance().notifyDataReceiveListener(5000, "" + UserHelper.getInstance(getActivity()).getIncomingFriendListSize());
                            }else{
                                runOnUiToast(message);
                            }
                        }
                    }
                    break;
                    // On success the profile is looked up by uniqueUserId. If it is found, a toast
                    // confirms the request and the profile is dropped from suggestions. On
                    // failure, the "mg" text is shown only when present.
                    case 127:{
                        try{
                            if (jsonObject.getBoolean(ApiKeys.success)) {
                                final Profile profile = UserHelper.getInstance(getActivity().getApplicationContext()).getFriendProfile(jsonObject.getString(ApiKeys.uniqueUserId));

                                if (profile != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUtils.toast(App.getContext(), activity.getResources().getString(R.string.request_sent_successfully));
                                            if (suggestedProfiles != null && suggestedProfiles.containsKey(profile.getUserTableId())) {
                                                suggestedProfiles.remove(profile.getUserTableId());
                                                updateUIWithProperCheck(2);
                                            }
                                        }
                                    });
                                }
                            }else{
                                if (jsonObject.has("mg")) {
                                    final String mg = jsonObject.getString("mg");
                                    runOnUiToast(mg);
                                }
                            }
                        }catch (Exception e){
                            ShareHelper.printStackTrace(logTag, e);
                        }
                    }break;
                    // uniqueUserId holds comma-separated entries of the form "device;identity". An
                    // entry without ';' or with a non-numeric device throws, and the rest of the
                    // entries are skipped. Identities with no cached profile are passed over.
                    case 98: {
                        try {
                            String[] totalId = jsonObject.getString(ApiKeys.uniqueUserId).split(",");
                            if (totalId.length > 0) {
                                int mobile = 0;
                                String identy;

                                for (int i = 0; i < totalId.length; i++) {

                                    String[] pID = totalId[i].split(";");
                                    mobile = Integer.parseInt(pID[0]);
                                    identy = pID[1];

                                    Profile friendProfile = UserHelper.getInstance(getActivity()).getFriendProfile(identy);
                                    if (friendProfile == null) {
                                        continue;
                                    }

                                    // Identities longer than one character set presence to 2 on
                                    // the cached profile.
                                    if (identy.length() > 1) {
                                        friendProfile.setPresence(2);
                                    }

                                    // drawable resource of the device the friend is on
                                    if (mobile == 1) {
                                        mobile = 2131231567;
                                    }
                                    else if (mobile == 2) {
                                        mobile = 2131230921;
                                    }
                                    else if (mobile == 3) {
                                        mobile = 2131230928;
                                    }
                                    else if(mobile == 4)
                                    {
                                        mobile = 2131233553;
                                    }
                                    else if(mobile == 5)
                                    {
                                        mobile = 2131233533;
                                    }
                                    else if(mobile == 6)
                                    {
                                        mobile = 2131230946;
                                    }
                                    else {
                                        mobile = 2131232660;
                                    }
                                    friendProfile.setDevice(mobile);
                                }

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                });
                            }
                        } catch (Exception e) {
                            ShareHelper.printStackTrace(logTag, e);
                        }
                    }
                    break;

                    default:
                        break;
                }

            } else {
                // Packets without a JSON body. Action 24 rebuilds and sends the same action 5000
                // notice that the success branch of 129 sends.
                if (action == 24) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateUIWithProperCheck(2);
                        }
                    });
                    PacketQueueProcessor.getInstance().notifyDataReceiveListener(5000, "" + UserHelper.getInstance(getActivity()).getIncomingFriendListSize());
                } else if (action == 23) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        } catch (Exception e) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Does nothing when no activity is attached. Otherwise the toast is posted to the UI thread,
     * so it is safe to call from the packet thread.
     */
    private void runOnUiToast(final String message) {
        if(activity != null){
            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    AppUtils.toast(App.getContext(), message);
                }
            });
        }
    }

    /**
     * new Handler() binds to the calling thread's looper, so the caller needs one; the adapter's
     * callbacks on the UI thread have it. The 200 ms delay gives the adapter time to lay out rows
     * before the scroll.
     */
    public void scrollList(final LinearLayoutManager manager, final int index) {
        final int time = 200;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                manager.scrollToPosition(index);
            }


        }, time);

    }

    /**
     * Starts true so the first onVisible builds the list.
     */
    private boolean needsRefresh = true;
    /**
     * Sender 1 (becoming visible) rebuilds only when a refresh is pending, sender 2 (data changed)
     * rebuilds now if visible and otherwise marks one pending, and any other value always
     * rebuilds. For example, a reply that arrives while hidden sets needsRefresh; the next
     * onVisible rebuilds once and clears it, and a second onVisible with no change does nothing.
     */
    public void updateUIWithProperCheck(int sender) {
        if (sender == 1) {
            if (needsRefresh) {
                refreshList();
                needsRefresh = false;
            }
        } else if (sender == 2) {
            if (visibleToUser) {
                refreshList();
                needsRefresh = false;
            } else {
                needsRefresh = true;
            }
        } else {
            refreshList();
            needsRefresh = false;
        }
    }

    @Override
    protected void onVisible() {
        visibleToUser = true;
        try {
            syncContactsIfDue("onVisible");
            updateUIWithProperCheck(1);

        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Each resume enables search, marks the fragment active, runs the throttled contact sync, asks
     * for suggestion IDs and the block list, and requests the official info if it is still
     * missing.
     */
    @Override
    public void onResume() {
        super.onResume();
        SearchActivity.searchEnabled = true;

        isActive = true;
        syncContactsIfDue("onResume");
        RequestSender.sendInitialSuggestionIDsRequest(logTag, activity);
        BlockListManager.getInstance().fetchBlockList(false);
        fetchRingIdOfficialInfo();
    }

    @Override
    public void onActionDown() {

    }

    @Override
    public void onActionMoveStarted() {

    }

    @Override
    public void onActionUp() {

    }

    /**
     * Jumps to the first row with zero offset, when the layout manager exists.
     */
    @Override
    public boolean onSelectedTabClicked() {
        if(layoutManager!= null) layoutManager.scrollToPositionWithOffset(0,0);
        return true;
    }

    /**
     * Empty results are ignored. For code 20, each permission is matched by name: a result of 0
     * (PackageManager.PERMISSION_GRANTED) for contacts starts the background sync and a refresh,
     * storage read updates the sdcard file path, and a denial shows a toast. Other request codes
     * go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] aPermissions, int[] grantResults) {
        if (grantResults == null || grantResults.length <= 0) return;
        switch (requestCode) {
            case 20: {
                for (int i = 0; i < grantResults.length; i++) {
                    if (aPermissions[i].equalsIgnoreCase(Manifest.permission.READ_CONTACTS)) {
                        if (grantResults[i] == 0) {
                            new SyncPhoneContactsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            updateUIWithProperCheck(2);
                        } else {
                            Toast.makeText(getActivity(), R.string.read_contacts_permision_denied, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if (aPermissions[i].equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        if (grantResults[i] == 0) {
                            ChatUtils.updateSdcardFilePath();
                        } else {
                            Toast.makeText(getActivity(), R.string.sdcard_permission_denied, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, aPermissions, grantResults);

        }
    }
}
