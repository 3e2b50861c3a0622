/*
 * Shows the friend list of one profile, picked by the "friendId" and "utId" intent extras, and
 * keeps it in step with server packets. onCreate registers the activity with PacketQueueProcessor
 * for the codes in actionCodes and builds the views, then sendFofRequest asks RequestSender for
 * one page of friends. Replies reach onReceivedMessage, which parses them and passes UI work to
 * the main thread through runOnUiThread. appendFriends merges each page into friendList and
 * profilesById and moves the lastUserTableId cursor that the next scroll-triggered request sends.
 * When the viewed profile is the signed-in user, the list comes from UserHelper's local friend map
 * instead of the server.
 */
package com.lantazo.ring.profile.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.customview.utils.TextViewUtils;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.contactrequests.NewFriendsContactAdapter;
import com.lantazo.ring.profile.ui.parser.ProfileJsonParser;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NewProfileFriends extends BaseToolbarActivity implements PacketListener{

    private RecyclerView recyclerView;
    /**
     * Starts null and is created in initViews as a NewFriendsContactAdapter over friendList; every
     * packet handler that refreshes the list uses it.
     */
    private RecyclerView.Adapter adapter;
    private LinearLayoutManager layoutManager;
    public Toolbar toolbar;
    public TextView actionBarTitle;
    private boolean profileLoaded;
    /**
     * Holds this activity for the anonymous Runnables and listeners below, which call
     * runOnUiThread and finish on it.
     */
    private NewProfileFriends activity;
    private LinearLayout noConnectionLayout;
    private Profile userProfile;
    private ArrayList<Profile> friendList;
    /**
     * Maps each userTableId in friendList to its profile, so appendFriends can skip profiles
     * already shown when pages overlap.
     */
    private HashMap <Long,Profile> profilesById;
    private String friendId;
    private ProgressBar progressBar;
    private TextView totalFetchText, friendsCountBar;
    private String logTag = "NewProfileFriends";
    public static String friendIdKey = "friendId";
    public static String utIdKey = "utId";
    public TextView friendsCountText;
    private long userTableId;
    private boolean isFriend = true;
    /**
     * Paging cursor sent with each friends request; it holds the largest userTableId received so
     * far, and 0 asks for the first page.
     */
    private long lastUserTableId = 0;
    /**
     * maxTotalFriends only grows, so a later reply with a smaller "tf" total never lowers the
     * displayed count.
     */
    private int maxTotalFriends = 0, friendCount = 0;
    private boolean resumed = false;
    /**
     * Packet action codes this activity registers and unregisters as one set; the switch in
     * onReceivedMessage handles some of them, and any other code falls through it unchanged.
     */
    private int [] actionCodes = {204, 211, 327, 4, 243, 244, 127, 199, 245, 128, 129};

    private void initViews() {
        toolbar = setupCustomActionBar(this, R.layout.custom_actionbar_layout_with_selection_style);
        actionBarTitle = toolbar.findViewById(R.id.actionbar_title);
        recyclerView = findViewById(R.id.profileFriendList);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        progressBar = findViewById(R.id.center_progress_dialog);
        friendsCountBar = findViewById(R.id.friendsCountBar);

        // getBoolean returns false when the extra is absent; the branch below overrides this flag
        // whenever friendId is set and a user profile is loaded.
        isFriend = getIntent().getExtras().getBoolean("isfriend");
        friendId = getIntent().getExtras().getString(friendIdKey);
        userTableId = getIntent().getExtras().getLong(utIdKey);

        ShareHelper.errorLog(logTag, "User table id: " + userTableId + " FriendID : " + friendId);

        // Viewing one's own list uses the signed-in profile and isFriend false; any other friendId
        // is looked up in the local friend profiles.
        if (friendId != null && UserHelper.getInstance(App.getContext()).getUserProfile() != null) {
            if (UserHelper.getInstance(App.getContext()).isMySelf(friendId)) {
                userProfile = UserHelper.getInstance(App.getContext()).getUserProfile();
                isFriend = false;
            } else {
                userProfile = UserHelper.getInstance(App.getContext()).getFriendProfile(friendId);
                isFriend = true;
            }
        }
        friendsCountText = findViewById(R.id.friendsCount);
        totalFetchText = findViewById(R.id.totalfetchfriend);

        // With no local profile, the user details are requested, and the 204 reply fills
        // userProfile and the action bar.
        if(userProfile == null) {
            RequestSender.sendUserDetailsRequest(userTableId, friendId);
        }
        activity = this;
        // sendFofRequest itself sends nothing when friendId is the signed-in user, so this first
        // page request only goes out for other profiles.
        sendFofRequest(true);
        friendList = new ArrayList<>();
        profilesById = new HashMap<>();
        noConnectionLayout = findViewById(R.id.noConncetionLayout);
        // Each time the scroll listener asks for more, the next page is requested from
        // lastUserTableId, but only while the device is online.
        recyclerView.setOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                    sendFofRequest(true);
                }
            }
        });

        try {
            if(!isFriend) {
                // Builds the own-friends list from the local map, keeping only profiles whose
                // friendship status is 1, then sorts them by full name.
                for (Map.Entry<String, Profile> userData : UserHelper.getInstance(getApplicationContext()).getFriendUidMap().entrySet()) {
                    String key = userData.getKey();
                    if (UserHelper.getInstance(getApplicationContext()).getFriendProfile(key).getFriendShipStatus() == 1) {
                        friendList.add(UserHelper.getInstance(getApplicationContext()).getFriendProfile(key));
                    }
                }

                Collections.sort(friendList, new Profile.FullNameComparator());
                friendsCountText.setText("" + friendList.size());
                adapter.notifyDataSetChanged();
            }

        } catch (Exception ex){
            ex.printStackTrace();
        }

        try {
            if(adapter == null) {
                // isFriend tells the adapter whose list it shows: true for another profile, false
                // for one's own.
                adapter = new NewFriendsContactAdapter(this, this.isFriend, friendList);
            }
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {

        }
    }

    private void bindActionBar() {
        if (userProfile != null) {
            // The title is the profile name cut to 16 characters plus the localized "with friend"
            // suffix; nothing here runs until userProfile is known.
            actionBarTitle.setText(TextViewUtils.getLeftToRightFormattedString(userProfile.getEllipsizeName(16) + getString(R.string.s_with_friend)));
            LinearLayout actionbarBackLayout = toolbar.findViewById(R.id.actionbar_back_selection_layout);
            actionbarBackLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }

    private void refreshHeader() {
        ProfileMenuHelper.changeReflectionColor(getApplicationContext());
        bindActionBar();
    }

    /**
     * Synchronized because pages can arrive one after another; callers run it on the UI thread,
     * since it notifies the adapter.
     */
    private synchronized void appendFriends(ArrayList<Profile> newContacts) {
        if (friendList == null) {
            friendList = new ArrayList<>();
        }
        if (profilesById == null) {
            profilesById = new HashMap<>();
        }
        int totalFriendList = friendList.size();
        for (Profile contact : newContacts) {
            // Drops duplicates by userTableId; only new profiles advance the cursor. For a page
            // with ids 10, 42 and 17, lastUserTableId ends at 42.
            if (!profilesById.containsKey(contact.getUserTableId())) {
                if (contact.getUserTableId() > lastUserTableId) {
                    lastUserTableId = contact.getUserTableId();
                }
                profilesById.put(contact.getUserTableId(), contact);
                friendList.add(contact);
            }
        }
        // Notifies just the added block. With 3 rows shown and a page of 5 that repeats 1 of them,
        // count is 4 and the insert starts at position 3.
        int count = friendList.size() - totalFriendList;
        if (count > 0) {
            adapter.notifyItemRangeInserted(totalFriendList, count);
        }
        // Hides the spinner even when every profile was a duplicate, so it always stops after a
        // page is handled.
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_profile_friends);
        // Registers before initViews sends any request, so a fast reply is not missed.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        resumed = false;
        initViews();
        refreshHeader();
    }

    @Override
    protected void onDestroy() {
        // Unregisters with the same code set, so the processor stops calling a destroyed activity.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        super.onDestroy();
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        // Any JSON error, such as a missing key, falls to the catch at the end, which logs it and
        // drops the packet.
        try {
            final JSONObject data = packet.getJsonObject();

            switch (packet.getAction()) {
                case 204: {
                    boolean isSuccess = data.getBoolean(ApiKeys.success);
                    if(isSuccess) {
                        JSONObject userPrfJOBJ = data.getJSONObject(ApiKeys.userDetails);
                        userProfile = Profile.getProfileFromJsonObject(logTag, userPrfJOBJ);
                        // Accepts only the details of the profile this screen was opened for;
                        // details for other users are ignored.
                        if(userProfile.getUserTableId() == userTableId) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    profileLoaded = true;
                                    sendFofRequest(true);
                                    bindActionBar();
                                    userTableId = userProfile.getUserTableId();
                                    sendFofRequest(false);
                                }
                            });
                        }
                    }
                    break;
                }
                case 327:
                case 245:
                case 129: {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                    break;
                }
                case 127: {
                    if (data.getBoolean(ApiKeys.success)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                    break;
                }
                case 128: {
                    // Removal is applied only when the list is the signed-in user's own and is not
                    // empty; "utId" gives the removed friend, with 0 when absent.
                    if(data.getBoolean(ApiKeys.success) && friendList != null && friendList.size() > 0 && UserHelper.getInstance(activity).isMySelf(friendId)) {
                        long unftId = 0;
                        if(data.has("utId")) {
                            unftId = data.getLong("utId");
                        }
                        final long removedId = unftId;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < friendList.size(); i++) {
                                    if(friendList.get(i).getUserTableId()==removedId){
                                        friendList.remove(i);
                                    }
                                }
                                // Drops the id from the map as well, so a later page can add that
                                // profile again.
                                profilesById.remove(removedId);
                                friendsCountText.setText("" + friendList.size());
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                    break;
                }
                case 244: {
                    final boolean success = data.getBoolean(ApiKeys.success);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                // On success, opens the main profile screen for friendId and
                                // closes this list.
                                ProfileLauncher.startMainProfile(activity, 0, friendId);
                                activity.finish();
                            }
                        }
                    });
                    break;
                }
                case 211: {
                    // A page is accepted only when its "utId" matches the profile shown; any other
                    // reply only hides the spinner.
                    if (data.getBoolean(ApiKeys.success) && data.getLong("utId") == userTableId) {

                        try {
                            // "tf" is optional; when it is missing, friendCount keeps the value
                            // from the previous page.
                            friendCount = data.getInt("tf");
                        } catch (Exception ex) {

                        }
                        if (friendCount > maxTotalFriends) {
                            maxTotalFriends = friendCount;
                        }
                        // Parsed on the packet thread; only the list and view updates are passed
                        // to the UI thread.
                        final ArrayList<Profile> contacts = ProfileJsonParser.getFriendContactList(data);


                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                friendsCountText.setText(maxTotalFriends + " ");
                                appendFriends(contacts);
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                    break;
                }
            }
        } catch (Exception ex) {
            ShareHelper.errorLog(logTag, "Exception: " + ex.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the first resume because onCreate has already registered; later resumes register
        // again.
        if (resumed) {
            PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        }
        resumed = true;
        if(userProfile != null) {
            ShareHelper.errorLog(logTag," profile utid: "+userProfile.getFullName()+" "+userProfile.getUserTableId());
        }
    }

    /**
     * The init flag does not change what is sent; the request always carries userTableId and the
     * current lastUserTableId cursor.
     */
    protected void sendFofRequest(boolean init) {

        //we will send friend contact request if the user is not me
        boolean notFriendContactUser = true;
        // An empty or missing friendId counts as another user, so the request is still sent.
        if (friendId != null && friendId.length() > 0) {
            if (UserHelper.getInstance(getApplicationContext()).isMySelf(friendId)) {
                notFriendContactUser = false;
            }
        }
        if (notFriendContactUser) {
            try {
                int currListSize = 0;
                if(profilesById != null) {
                    currListSize = profilesById.size();
                }
                RequestSender.sendFriendsContactListReq(userTableId, lastUserTableId);
            } catch (Exception ex) {
                ShareHelper.errorLog(logTag, "Exception in fofo: " + ex.toString());
            }
        }

    }

    @Override
    public void onLocalDataReceived(int type, Object object) {

    }
}
