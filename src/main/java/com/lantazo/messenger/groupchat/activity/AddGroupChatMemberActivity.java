/*
 * Lets the user pick friends to add to an existing group chat. On creation it reads the group id
 * and name from the launching intent, loads the group's present members from GroupStore and a
 * filtered, name-sorted friend list from UserHelper, and shows the friends in a selectable list
 * with search and a fast scroller. Pressing done builds MemberDTO entries for selected friends who
 * are not yet in the group, keeps them as pending in addedMembers and hands them to ChatManager.
 * Chat events 52 and 43 remove matching pending entries, with 52 also storing those members and
 * recording a history message, and the screen finishes once nothing is pending; a successful
 * packet 135 also finishes it. Listeners registered in doOnCreateWorks are removed in onDestroy.
 */
package com.lantazo.messenger.groupchat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.imsdk.MemberDTO;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.widgets.FastScroller;

import app.chat.ChatEventListener;
import app.chat.ChatUtils;
import app.chat.database.ChatDatabase;
import app.chat.database.GroupStore;
import app.chat.groupevent.MemberType;
import chat.message.ChatMessageDTO;
import chat.message.ChatReceiveListener;
import app.friends.RequestSender;
import app.groupchat.adapter.ContactSelectAdapter;
import app.groupchat.adapter.GroupMemberAdapter;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.chat.ChatManager;
import app.chat.listener.MemberListListener;
import app.friends.UserHelper;

/**
 * Acts as its own click, packet, member-list, chat-receive and fast-scroll listener; onChatReceive
 * posts all its work through runOnUiThread and onReceivedMessage does so before touching the UI,
 * so neither relies on the thread that calls it.
 */
public class AddGroupChatMemberActivity extends LocalizedActivity implements View.OnClickListener, PacketListener, MemberListListener, ChatReceiveListener, FastScroller.ScrollCallback {
    private RecyclerView addMemberBar;
    private RecyclerView friendRecyclerView;
    /**
     * Created in setupAdapter and holds the selection read by onClick through getMSelectedIdList.
     */
    ContactSelectAdapter friendAdapter;
    /**
     * Stays null until addMemBer first gets a non-empty list, and is created lazily at that point.
     */
    GroupMemberAdapter selectedAdapter;
    /**
     * Read from the "tid" intent extra, and -1 when that extra is absent.
     */
    long groupId;
    FastScroller fastScroller;
    GroupStore groupDatabase;
    /**
     * User ids of the group's present members, loaded in loadGroupInfo; doOnCreateWorks treats
     * null as a count of zero.
     */
    ArrayList<Long> presentUserIds;
    // packet actions this screen listens for
    private int[] actionTypes = new int[]{135, 335};
    TextView memberCountView;
    TextView groupNameView;
    String groupName;
    /**
     * Full, sorted friend list; search builds a separate result list from it and never changes it,
     * so clearing the query can restore it.
     */
    private ArrayList<Profile> friendProfiles;
    private SearchView searchView;
    private ProgressBar progressBar;
    TextView doneButton;
    /**
     * Members sent to ChatManager and still awaiting a chat event; entries are removed as events
     * 52 or 43 match them, and the field becomes null in onDestroy, which the event handlers
     * check.
     */
    private ArrayList<MemberDTO> addedMembers;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doOnCreateWorks(savedInstanceState);
    }

    /**
     * Order matters: groupDatabase must exist before loadGroupInfo queries it, init must create
     * the lists before setupAdapter fills friendProfiles, and initViews must look up the views
     * before setupAdapter attaches the adapter and setCount writes memberCountView.
     */
    protected void doOnCreateWorks(Bundle savedInstanceState) {
        setContentView(R.layout.chat_add_friend);
        groupDatabase = new GroupStore();
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionTypes, this);
        ChatEventListener.getInstance().addActionReceiveListener(this);
        initBackButton();
        loadGroupInfo();
        init();
        initViews();
        setupAdapter();
        if (presentUserIds != null) {
            setCount(presentUserIds.size());
        } else {
            setCount(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionTypes, this);
        ChatEventListener.getInstance().removeActionReceiveListener(this);
        // Nulling the list makes any event runnable that runs after destruction skip its work
        // through the null checks in onChatReceive.
        if (addedMembers != null) {
            addedMembers.clear();
            addedMembers = null;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the spinner whenever the screen leaves the foreground so it is not left showing on
        // return.
        progressBar.setVisibility(View.GONE);
    }

    private void initViews() {
        friendRecyclerView = findViewById(R.id.group_friend_profile_recycler_view);
        friendRecyclerView.setLayoutManager(new LinearLayoutManager(friendRecyclerView.getContext()));
        fastScroller = (FastScroller) findViewById(R.id.fast_scroller_group_chat_member);
        // The three scroll callbacks implemented below are empty, so the scroller only needs the
        // recycler view attached in setupAdapter.
        fastScroller.setCallBack(this);
        groupNameView = findViewById(R.id.tv_group_name);
        memberCountView = findViewById(R.id.tv_grmem_count);
        addMemberBar = findViewById(R.id.group_member_add_bar);
        progressBar = findViewById(R.id.pb_add_member);
        doneButton = findViewById(R.id.tv_done);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setOnClickListener(this);

        groupNameView.setVisibility(View.VISIBLE);
        groupNameView.setText(groupName);

        initSearchView();
    }

    private void initSearchView() {
        searchView = (SearchView) findViewById(R.id.global_searchView);
        searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.media_search_view_bg);
        ImageView searchButton = searchView.findViewById(R.id.search_button);
        searchButton.setVisibility(View.GONE);

        searchView.setQueryHint(getString(R.string.group_member_search_hint));
        EditText edittext = searchView.findViewById(R.id.search_src_text);
        edittext.setTextColor(getResources().getColor(R.color.navigation_bar_text_color));
        edittext.setHintTextColor(getResources().getColor(R.color.hint_text_color_new));
        // The cursor stays hidden until the user taps the text field, which turns it back on in
        // the listener below.
        edittext.setCursorVisible(false);
        // Opens the search view already expanded instead of as a collapsed icon, which matches
        // hiding the search button above.
        searchView.onActionViewExpanded();
        edittext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edittext.setCursorVisible(true);
            }
        });

        // Filtering runs on every text change; returning false from submit leaves submission to
        // the default handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                filterMembers(s);
                return false;
            }
        });

        ImageView searchCloseIcon = searchView.findViewById(R.id.search_close_btn);
        // The close button clears the text, explicitly resets the list to all friends and hides
        // the keyboard.
        searchCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edittext.setText("");
                filterMembers("");
                AppUtils.hideKeyboardFromWindow(AddGroupChatMemberActivity.this, searchView);
            }
        });
    }

    private void filterMembers(String s) {
        // Lowercasing and trimming make the match case-insensitive and treat whitespace-only input
        // as empty, so "  " shows all friends and " Ann " searches for "ann".
        String searchString = s.toLowerCase().trim();
        if (searchString.length() > 0) {
            search(searchString);
        } else {
            showAllMembers();
        }
    }
    private void showAllMembers() {
        // Restores the complete friendProfiles list in the adapter after a search narrowed it.
        friendAdapter.setAdapterData(friendProfiles, true);
        friendAdapter.notifyDataSetChanged();
    }


    private void init() {
        friendProfiles = new ArrayList<>();
        addedMembers=new ArrayList<>();
    }

    private void setupAdapter() {

        // Must run before the adapter is built so that friendProfiles is already filled and sorted
        // when it is handed over.
        loadFriendProfiles();
        // The adapter receives both the present user ids and the present members fetched from
        // groupDatabase for this group.
        friendAdapter = new ContactSelectAdapter(presentUserIds, this, groupDatabase.getAllPresentMembersOfGroup(groupId));
        friendAdapter.setAdapterData(friendProfiles, false);
        friendRecyclerView.setAdapter(friendAdapter);
        fastScroller.setRecyclerView(friendRecyclerView);

    }

    private void loadFriendProfiles() {
        try {
            // Iterates the keys of the friend map and fetches each profile again by that key
            // through getFriendProfile.
            ConcurrentHashMap<Long, Profile> friendList = UserHelper.getInstance(this).getFriendUtidMap();
            for (Long tableId : friendList.keySet()) {
                Profile friendProfileForImage = UserHelper.getInstance(this).getFriendProfile(tableId);
                // A profile is kept only when it is non-null, its friendship status equals 1 and
                // its contact type is not 3.
                if (friendProfileForImage != null && friendProfileForImage.getFriendShipStatus() == 1 && friendProfileForImage.getContactType() != 3) {
                    friendProfiles.add(friendProfileForImage);
                }

            }
        } catch (Exception ignored) {

        }
        // Runs even after an exception, so whatever profiles were collected before a failure are
        // still sorted by full name.
        Collections.sort(friendProfiles, new Profile.FullNameComparator());

    }

    private void loadGroupInfo() {
        groupId = getIntent().getLongExtra("tid", -1);
        Bundle extras = getIntent().getExtras();
        // Requires the launching intent to carry extras; contactName becomes the title shown in
        // groupNameView.
        groupName = extras.getString("contactName");
        presentUserIds = groupDatabase.getUserIdOfAllPresentGroupMembers(groupId);

    }

    private void initBackButton() {
        findViewById(R.id.actionbar_back_selection_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Matches by substring on the lowercased full name, so the query "an" matches both "Anna" and
     * "Joanna"; the input is already lowercased by filterMembers.
     */
    private void search(String searchString) {
        ArrayList<Profile> searchResults = new ArrayList<>();
        for (int i = 0; i < friendProfiles.size(); i++) {
            String fullName = friendProfiles.get(i).getFullName().toLowerCase();
            if (fullName.contains(searchString)) {
                searchResults.add(friendProfiles.get(i));
            }
        }
        friendAdapter.setAdapterData(searchResults, true);
        friendAdapter.notifyDataSetChanged();

    }

    @Override
    public void addMemBer(ArrayList<Profile> list, String friendName) {
        if (list.size() > 0) {

            addMemberBar.setVisibility(View.VISIBLE);
            if (selectedAdapter == null) {
                selectedAdapter = new GroupMemberAdapter(this, new GroupMemberAdapter.OnRemoveMemberListener() {
                    @Override
                    public void OnRemoveMember() {


                    }
                });
                selectedAdapter.setAdapterData(list);
                addMemberBar.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
                addMemberBar.setAdapter(selectedAdapter);
            } else {
                selectedAdapter.setAdapterData(list);
                selectedAdapter.notifyDataSetChanged();
            }
            // Scrolls toward the end of the bar so the most recent selection is visible, for
            // example to position 3 when three profiles are selected.
            addMemberBar.getLayoutManager().smoothScrollToPosition(addMemberBar, null, list.size());


        } else {
            addMemberBar.setVisibility(View.GONE);
        }

    }

    @Override
    public void setCount(int size) {
        String text = "member";
        if (size > 1) {
            text += "s";
        }
        memberCountView.setText(size + " " + text);
    }

    @Override
    public void onActionDown() {

    }

    @Override
    public void onActionUp() {

    }

    @Override
    public void onActionMoveStarted() {

    }

    @Override
    public void onChatReceive(int actionId, ChatMessageDTO requestChatDto) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (actionId) {
                    // Each member in the event is matched against pending entries by identity; a
                    // match is saved to the group store, its id is collected for the friend
                    // request and its name is appended, giving text of the form message + " A" + "
                    // , B".
                    case 52: {
                        if(addedMembers != null) {
                            JSONArray userTableIds = new JSONArray();
                            GroupStore groupStore = new GroupStore();
                            boolean firstNameAdded = false;
                            String message=getResources().getString(R.string.group_chat_you_added);
                            ArrayList<MemberDTO> addedMems = requestChatDto.getMemberDTOList();
                            // store the confirmed members and build the group event text
                            for(MemberDTO dto : addedMems) {
                                Iterator<MemberDTO> iterator = addedMembers.iterator();
                                while(iterator.hasNext()) {
                                    MemberDTO member = iterator.next();
                                    if(member.getMemberIdentity() == dto.getMemberIdentity()) {
                                        userTableIds.put(Long.toString(member.getMemberIdentity()));
                                        groupStore.addOrUpdateGroupMember(member, groupId);
                                        if (!firstNameAdded) {
                                            firstNameAdded = true;
                                            message += " " + member.getFullName();
                                        } else {
                                            message += " , " + member.getFullName();
                                        }
                                        // Removing through the iterator means each pending entry
                                        // is confirmed at most once and avoids modifying the list
                                        // while iterating over it.
                                        iterator.remove();
                                    }
                                }
                            }
                            // The packet type is replaced with 51 before the history entry is
                            // saved, so the notification below also carries 51.
                            requestChatDto.setPacketType(51);
                            requestChatDto.setMessage(message);
                            ChatDatabase.getChatSmsDatabaseInstance().addGroupHistory(requestChatDto);
                            RequestSender.sendFriendAddRequestToAuth(userTableIds, groupId);
                            ChatUtils.notfyChatOrConcernedClass(requestChatDto.getPacketType(), requestChatDto);
                            // The screen stays open while some added members are still pending and
                            // closes once every entry has been matched by events.
                            if(addedMembers.size() < 1) {
                                finish();
                            }
                        }
                        break;
                    }
                    // Drops matching pending entries without storing them; as the last case it
                    // needs no break.
                    case 43: {
                        if(addedMembers != null) {
                            ArrayList<MemberDTO> removedMems = requestChatDto.getMemberDTOList();
                            for(MemberDTO dto : removedMems) {
                                Iterator<MemberDTO> iterator = addedMembers.iterator();
                                while(iterator.hasNext()) {
                                    MemberDTO member = iterator.next();
                                    if(member.getMemberIdentity() == dto.getMemberIdentity()) {
                                        iterator.remove();
                                    }
                                }
                            }
                            if(addedMembers.size() < 1) {
                                finish();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onLocalDataReceived(int actionId, Object pobjData) {

    }

    @Override
    public void onClick(View v) {
        // Only the done button is handled; clicks on any other view are ignored.
        int viewID = v.getId();
        if (viewID == R.id.tv_done) {
            if (NetworkUtils.isConnectedToInternet(getApplicationContext())) {
                // at most 500 friends can be selected at once
                if (friendAdapter.getMSelectedIdList().size() > 500){
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.group_max_select),Toast.LENGTH_SHORT).show();
                }
                else {
                    progressBar.setVisibility(View.VISIBLE);

                    // Present members are read again at click time, so friends who joined the
                    // group after the screen opened are not added twice.
                    GroupStore groupDtabase = new GroupStore();
                    ArrayList<Long> presentIds = groupDtabase.getUserIdOfAllPresentGroupMembers(groupId);
                    for (int i = 0; i < friendProfiles.size(); i++) {
                        long tableId = friendProfiles.get(i).getUserTableId();
                        // The ring id is parsed from the profile's user identity string, while
                        // selection and the present check use the table id.
                        long uid = Long.parseLong(friendProfiles.get(i).getUserIdentity());
                        // With selected ids {10, 11} and present ids {11}, only friend 10 becomes
                        // a new MemberDTO.
                        if (friendAdapter.getMSelectedIdList().contains(tableId) && !presentIds.contains(tableId)) {
                            MemberDTO memberDTO = new MemberDTO();
                            memberDTO.setMemberIdentity(tableId);
                            memberDTO.setRingId(uid);
                            memberDTO.setFullName(friendProfiles.get(i).getFullName());
                            // Each new member gets the MEMBER status and is recorded as added by
                            // the current user's table id.
                            memberDTO.setStatus(MemberType.MEMBER.getType());
                            memberDTO.setAddedBy(UserHelper.getInstance(getApplicationContext()).getUserTableId());
                            addedMembers.add(memberDTO);
                        }
                    }
                    // When no new member qualifies, nothing is sent and the done button stays
                    // enabled.
                    if (addedMembers.size() > 0) {
                        ChatMessageDTO chatMessageDTO = new ChatMessageDTO();
                        chatMessageDTO.setTagId(groupId);
                        chatMessageDTO.setMemberDTOList(addedMembers);
                        ChatManager.getInstance().addGroupMembers(chatMessageDTO);
                        // Disabling the button after sending prevents a second press from
                        // appending the same friends to addedMembers again.
                        doneButton.setEnabled(false);
                    }
                    // The spinner is hidden as soon as the request is handed off, not when the
                    // confirming event arrives.
                    progressBar.setVisibility(View.GONE);
                }
            }
            else{
                Toast.makeText(getApplicationContext(), getString(R.string.check_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject dataJsonObject = packet.getJsonObject();
            if (packet.getAction() == 135) {
                if (dataJsonObject.getBoolean(ApiKeys.success)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                } else {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Tagging friend failed.Please try again.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

        } catch (JSONException e) {
        }
    }
}
