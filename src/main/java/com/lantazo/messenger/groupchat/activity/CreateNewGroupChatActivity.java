/*
 * Lets the user name a new group and pick friends for it, then asks ChatManager to create it.
 * Friends with friendship status 1 and a contact type other than 3 are loaded, sorted and shown
 * with a search filter, and an optional "friendId" extra starts with one friend already selected.
 * Done checks the name, the connection and the selection size before sending the member list, with
 * the current user added as OWNER. The selection saved on Done is read again when event type 109
 * arrives. That handler stores the group and its members in GroupStore, opens the group chat and
 * closes this screen.
 */
package com.lantazo.messenger.groupchat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.imsdk.MemberDTO;
import com.lantazo.messenger.common.ThrottledToast;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.widgets.FastScroller;

import app.chat.ChatEventListener;
import app.chat.ChatLauncher;
import app.chat.ChatUtils;
import app.chat.database.GroupStore;
import app.groupchat.adapter.ContactSelectAdapter;
import app.groupchat.adapter.GroupMemberAdapter;
import app.chat.groupevent.GroupInfo;
import app.chat.groupevent.MemberType;
import chat.message.ChatMessageDTO;
import chat.message.ChatReceiveListener;
import app.friends.UserHelper;

import java.util.ArrayList;
import java.util.Collections;
import app.chat.ChatManager;
import app.chat.listener.MemberListListener;

public class CreateNewGroupChatActivity extends LocalizedActivity implements
        View.OnClickListener, ChatReceiveListener, MemberListListener, FastScroller.ScrollCallback {
    /**
     * Stays null until Done is pressed with a name; it is set from the adapter there and read
     * again by the event 109 handler to store members.
     */
    private ArrayList<Long> selectedIds;
    private ArrayList<Profile> friendProfiles = new ArrayList<Profile>();
    /**
     * search points this at friendProfiles, so it refers to the same list rather than a copy.
     */
    private ArrayList<Profile> searchSource = new ArrayList<Profile>();
    private RecyclerView friendsRecyclerView;
    ArrayList<Profile> filteredProfiles;
    ContactSelectAdapter friendAdapter;
    EditText groupNameInput;
    TextView doneButton;
    TextView memberCountView;
    FastScroller fastScroller;
    GroupMemberAdapter selectedAdapter;
    private RecyclerView selectedMembersView;
    /**
     * Set from the "friendId" extra. When true, that friend starts selected and the count starts
     * at 1.
     */
    private boolean hasPresetFriend;
    private long presetFriendId = 0;

    private SearchView searchView;


    /**
     * Lowercases and trims the query; a query of only spaces restores the full friend list.
     */
    private void onQueryChanged(String text) {
        String filterString = text.toString().toLowerCase();
        filterString = filterString.trim();

        if (filterString.length() > 0) {
            search(filterString);
        } else {
            showAllFriends();
        }
    }

    /**
     * Collects friends (friendship status 1, contact type other than 3), sorted by name.
     */
    private void loadFriendProfiles() {
        // Any failure while reading friend profiles stops the loop, but the profiles gathered so
        // far are still sorted and shown.
        try {
            for (Long key : UserHelper.getInstance(this).getFriendUtidMap().keySet()) {
                Profile profile = UserHelper.getInstance(this).getFriendProfile(key);

                // Keeps only profiles with friendship status 1 and a contact type other than 3.
                if (profile.getFriendShipStatus() == 1) {
                    if (profile.getContactType() != 3) {
                        friendProfiles.add(profile);
                    }
                }
            }
        } catch (Exception e) {
        }

        Collections.sort(friendProfiles, new Profile.FullNameComparator());
    }

    /**
     * Must run before setupFriendList, which reads hasPresetFriend and presetFriendId.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent.hasExtra("friendId")) {
            presetFriendId = intent.getExtras().getLong("friendId");
            hasPresetFriend = true;
        } else {
            hasPresetFriend = false;
        }
    }

    // Init UI elements
    private void setupViews() {
        friendsRecyclerView = findViewById(R.id.group_friend_profile_recycler_view);
        friendsRecyclerView.setLayoutManager(new LinearLayoutManager(friendsRecyclerView.getContext()));

        fastScroller = findViewById(R.id.fast_scroller_group_chat_member);
        fastScroller.setCallBack(this);
        groupNameInput = findViewById(R.id.group_name);
        groupNameInput.setVisibility(View.VISIBLE);
        selectedMembersView = findViewById(R.id.group_member_add_bar);

        // Set default group name.
        groupNameInput.setText(getResources().getString(R.string.default_group_name));
        memberCountView = findViewById(R.id.tv_grmem_count);

        doneButton = findViewById(R.id.tv_done);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setOnClickListener(this);

        groupNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows a warning once the name reaches 100 characters; the text itself is not cut
                // here.
                if (s.length() >= 100) {
                    ThrottledToast.show(App.getContext(), getString(R.string.chat_exceed_character_text));
                }
            }
        });
        setupSearchView();
    }


    /**
     * Keeps the SearchView permanently expanded with its icon hidden, refilters on every text
     * change and uses the close button to clear the query and hide the keyboard.
     */
    private void setupSearchView() {
        searchView = (SearchView) findViewById(R.id.global_searchView);

        searchView.findViewById(com.facebook.R.id.search_plate).setBackgroundResource(R.drawable.media_search_view_bg);
        ImageView searchIcon = (ImageView) searchView
                .findViewById(com.facebook.R.id.search_button);
        searchIcon.setVisibility(View.GONE);

        searchView.setQueryHint(getString(R.string.group_member_search_hint));

        final EditText searchText = (EditText) searchView
                .findViewById(com.facebook.R.id.search_src_text);

        searchText.setTextColor(getResources().getColor(R.color.navigation_bar_text_color));
        searchText.setHintTextColor(getResources().getColor(R.color.hint_text_color_new));
        searchText.setCursorVisible(false);
        searchView.onActionViewExpanded();
        searchText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchText.setCursorVisible(true);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {

                // Returning false leaves submit handling to the SearchView; filtering happens on
                // each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                onQueryChanged(s);

                return false;
            }
        });

        ImageView searchBack = (ImageView) searchView
                .findViewById(com.facebook.R.id.search_close_btn);

        searchBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchText.setText("");
                onQueryChanged("");
                AppUtils.hideKeyboardFromWindow(CreateNewGroupChatActivity.this, searchView);
            }
        });
    }

    /**
     * Restores the full friend list after the query is cleared.
     */
    private void showAllFriends() {
        friendAdapter.setAdapterData(friendProfiles, true);
        friendAdapter.notifyDataSetChanged();
    }

    /**
     * When a friend is preset, that friend's id and a MemberDTO built from the profile, marked as
     * added by the current user, are handed to the adapter as its starting selection.
     */
    private void setupFriendList() {
        loadFriendProfiles();
        ArrayList<Long> ids = new ArrayList<>();
        ArrayList<MemberDTO> memberDTOList = new ArrayList<>();
        if (hasPresetFriend) {
            ids.add(presetFriendId);
            Profile profile = ChatUtils.getFriendProfileForImage(presetFriendId, "", "");
            MemberDTO member = new MemberDTO();
            member.setFullName(profile.getFullName());
            member.setMemberIdentity(profile.getUserTableId());
            // The ring id is parsed only when the profile has a non-empty identity; a value that
            // is not a number would throw NumberFormatException.
            if (!TextUtils.isEmpty(profile.getUserIdentity()))
                member.setRingId(Long.parseLong(profile.getUserIdentity()));
            member.setAddedBy(UserHelper.getInstance(App.getContext()).getUserTableId());
            memberDTOList.add(member);
        }

        friendAdapter = new ContactSelectAdapter(ids, this, memberDTOList);
        friendAdapter.setAdapterData(friendProfiles, false);
        friendsRecyclerView.setAdapter(friendAdapter);
        fastScroller.setRecyclerView(friendsRecyclerView);
    }

    private void setupBackButton() {
        LinearLayout layoutBack = findViewById(R.id.actionbar_back_selection_layout);
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Same substring match as the other lists: lowercased full names checked against the
     * already-lowercased query, with a fresh result list on every call.
     */
    private void search(String text) {
        filteredProfiles = new ArrayList<Profile>();
        searchSource = friendProfiles;

        for (int i = 0; i < searchSource.size(); i++) {
            if (searchSource.get(i).getFullName().toLowerCase().indexOf(text) >= 0) {
                filteredProfiles.add(searchSource.get(i));
            }
        }
        friendAdapter.setAdapterData(filteredProfiles, true);
        friendAdapter.notifyDataSetChanged();
    }

    @Override
    public void addMemBer(ArrayList<Profile> selectedIds, String profile) {
        if (selectedIds.size() > 0) {
            selectedMembersView.setVisibility(View.VISIBLE);
            if (selectedAdapter == null) {
                selectedAdapter = new GroupMemberAdapter(CreateNewGroupChatActivity.this, new GroupMemberAdapter.OnRemoveMemberListener() {
                    @Override
                    public void OnRemoveMember() {
                    }
                });
                selectedAdapter.setAdapterData(selectedIds);
                selectedMembersView.setLayoutManager(new LinearLayoutManager(CreateNewGroupChatActivity.this, RecyclerView.HORIZONTAL, false));
                selectedMembersView.setAdapter(selectedAdapter);
            } else {
                selectedAdapter.setAdapterData(selectedIds);
                selectedAdapter.notifyDataSetChanged();
            }
        } else {
            selectedMembersView.setVisibility(View.GONE);
        }

    }

    /**
     * The listener is registered before the views exist, and readIntentExtras runs before
     * setupFriendList so any preset friend is included. The starting count matches the one preset
     * id, or zero without it.
     */
    protected void doOnCreateWorks(Bundle bundle) {
        ChatEventListener.getInstance().addActionReceiveListener(this);
        setContentView(R.layout.create_new_group_chat);
        setupBackButton();
        readIntentExtras();
        setupViews();
        setupFriendList();
        if (hasPresetFriend) {
            setCount(1);
        } else {
            setCount(0);
        }
    }

    @Override
    public void onChatReceive(final int eventType, final ChatMessageDTO chatMessageDTO) {
        // Runs on the UI thread because the handler reads the name field, starts an activity and
        // finishes this one.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (eventType) {
                    case 109:
                        // The group name is read again from the input field at this moment, not
                        // taken from the request.
                        String       tgn         = groupNameInput.getText().toString().trim();
                        GroupInfo    group       = new GroupInfo();
                        group.setTgn(tgn);
                        group.setTid(chatMessageDTO.getTagId());
                        // The group is stored locally with its active flag set to 0.
                        group.setIsActive(0);
                        GroupStore   groupStore  = new GroupStore();
                        MemberDTO    member;
                        Profile      profile;
                        groupStore.addNewGroup(group);

                        long myUtid = UserHelper.getInstance(App.getContext()).getUserTableId();
                        // Each selected friend is stored as a MEMBER added by the current user.
                        // The current user is then stored as OWNER, matching the list sent in
                        // createGroup.
                        for (int i = 0; i < selectedIds.size(); i++) {
                            profile = UserHelper.getInstance(App.getContext()).getFriendProfile(selectedIds.get(i));
                            member = new MemberDTO();
                            member.setMemberIdentity(profile.getUserTableId());
                            member.setRingId(Long.parseLong(profile.getUserIdentity()));
                            member.setFullName(profile.getFirstName());
                            member.setStatus(MemberType.MEMBER.getType());
                            member.setAddedBy(myUtid);
                            groupStore.addGroupMember(member, group.getTid());
                        }
                        member = new MemberDTO();
                        member.setMemberIdentity(myUtid);
                        member.setRingId(Long.parseLong(UserHelper.getInstance(App.getContext()).getUserIdentity()));
                        member.setFullName(UserHelper.getInstance(App.getContext()).getUserProfile().getFullName());
                        member.setStatus(MemberType.OWNER.getType());
                        member.setAddedBy(myUtid);
                        groupStore.addGroupMember(member, group.getTid());
                        // Opens the new group's chat and closes this screen so going back does not
                        // return here.
                        ChatLauncher.startGroupChatActivity(CreateNewGroupChatActivity.this, group.getTid(), false);
                        CreateNewGroupChatActivity.this.finish();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_done:
                String tgn = groupNameInput.getText().toString().trim();
                // A name that is empty after trimming is refused before anything else is checked.
                if (tgn.length() < 1) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.group_chat_please_enter_group_name), Toast.LENGTH_SHORT).show();
                } else {
                    // Saves the selection for the event handler, which uses it to store the
                    // members once the group is created.
                    selectedIds = friendAdapter.getMSelectedIdList();

                    // The group id is generated on the client before the group is created.
                    long tid = ChatManager.getInstance().generatedGroupId();

                    if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                        int size = selectedIds.size();
                        // The selection must be greater than 1 and under 500, not counting the
                        // current user: one friend gets the select-members toast, two create a
                        // three-person group, and 500 gets the maximum toast.
                        if (size < 500) {
                            if (size > 1) {
                                long userId = UserHelper.getInstance(App.getContext()).getUserTableId();
                                ArrayList<MemberDTO> memberDTOS = new ArrayList<>();

                                for (int i = 0; i < selectedIds.size(); i++) {
                                    Profile profile = UserHelper.getInstance(App.getContext()).getFriendProfile(selectedIds.get(i));
                                    MemberDTO member = new MemberDTO();
                                    member.setMemberIdentity(profile.getUserTableId());
                                    // Assumes every selected friend's user identity is a numeric
                                    // string.
                                    member.setRingId(Long.parseLong(profile.getUserIdentity()));
                                    member.setFullName(profile.getFirstName());
                                    member.setStatus(MemberType.MEMBER.getType());
                                    member.setAddedBy(userId);
                                    memberDTOS.add(member);
                                }
                                // The current user is added last, as OWNER and as their own adder.
                                MemberDTO admin = new MemberDTO();
                                admin.setMemberIdentity(userId);
                                admin.setRingId(Long.parseLong(UserHelper.getInstance(App.getContext()).getUserIdentity()));
                                admin.setFullName(UserHelper.getInstance(App.getContext()).getUserProfile().getFullName());
                                admin.setStatus(MemberType.OWNER.getType());
                                admin.setAddedBy(userId);
                                memberDTOS.add(admin);

                                // Only sends the request; the group and its members are saved
                                // locally when event type 109 arrives.
                                ChatManager.getInstance().createGroup(tid, tgn, "", memberDTOS);
                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.group_chat_please_select_mem), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.group_max_select), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doOnCreateWorks(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChatEventListener.getInstance().removeActionReceiveListener(this);
    }

    @Override
    public void setCount(int count) {
        String da = "member";
        if (count > 1) {
            da = da + "s";
        }
        memberCountView.setText(count + " " + da);
    }

    /**
     * The fast scroller's touch callbacks are not used on this screen.
     */
    @Override
    public void onActionDown() {
    }

    @Override
    public void onActionMoveStarted() {
    }

    @Override
    public void onActionUp() {
    }
}
