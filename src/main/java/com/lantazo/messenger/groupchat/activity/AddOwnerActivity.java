/*
 * Lets the user choose one present member of a group chat, other than themselves, and sends a
 * request making that member the group's owner. onCreate calls doOnCreateWorks, which registers
 * for chat events, reads the group id and name from the intent, and loads the group's present
 * members from GroupStore. It then builds a sorted profile list and shows it in a
 * ContactSelectAdapter with a fast scroller. The search box filters that list live, and addMemBer
 * mirrors the current selection in a horizontal bar. Tapping done sends an owner-status change
 * through ChatManager, and chat event type 55 returns RESULT_OK and closes the screen.
 */
package com.lantazo.messenger.groupchat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.imsdk.MemberDTO;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.widgets.FastScroller;

import app.chat.ChatEventListener;
import app.chat.ChatUtils;
import app.chat.database.GroupStore;
import app.groupchat.adapter.ContactSelectAdapter;
import app.groupchat.adapter.GroupMemberAdapter;
import app.chat.groupevent.MemberType;
import chat.message.ChatMessageDTO;
import chat.message.ChatReceiveListener;
import app.friends.UserHelper;

import java.util.ArrayList;
import java.util.Collections;
import app.chat.ChatManager;
import app.chat.listener.MemberListListener;

public class AddOwnerActivity extends LocalizedActivity implements
        View.OnClickListener, ChatReceiveListener, MemberListListener, FastScroller.ScrollCallback {

    /**
     * Full sorted list of member profiles, shown whenever the query is empty; created by init and
     * filled by loadFriendProfiles.
     */
    private ArrayList<Profile> profiles;
    private ArrayList<Profile> profileList = new ArrayList<Profile>();
    private RecyclerView friendsRecyclerView;
    /**
     * Rebuilt from scratch on every non-empty query.
     */
    ArrayList<Profile> filteredProfiles;
    GroupMemberAdapter selectedAdapter;
    ContactSelectAdapter friendAdapter;
    /**
     * Read from the "tid" extra, or -1 when absent; used for the store lookups, as the message tag
     * id and in the returned result.
     */
    long groupId;
    ArrayList<MemberDTO> groupMembers = new ArrayList<>();
    TextView doneButton;
    FastScroller fastScroller;
    private ProgressBar progressBar;

    private RecyclerView selectedMembersView;
    private String groupName;
    private SearchView searchView;

    /**
     * The text is lowercased, then trimmed, so a query of only spaces shows every profile, while "
     * An " becomes "an" and is passed to search.
     */
    private void onQueryChanged(String text) {
        String filterString = text.toString().toLowerCase();
        filterString = filterString.trim();

        if (filterString.length() > 0) {
            search(filterString);
        } else {
            showAllProfiles();
        }

    }

    /**
     * Builds profiles for the group's present members, excluding the current user.
     */
    private void loadFriendProfiles() {
        // Any exception ends the loop early and is swallowed, so only the profiles added before it
        // are kept, and the sort below still runs.
        try {
            long myUtid = UserHelper.getInstance(getApplicationContext()).getUserTableId();
            for (MemberDTO dto : groupMembers) {
                // Comparing against the current user's table id keeps the user themselves out of
                // the list.
                if (myUtid != dto.getMemberIdentity()) {
                    if (UserHelper.getInstance(App.getContext()).hasProfile(dto.getMemberIdentity())) {
                        Profile profile = UserHelper.getInstance(App.getContext()).getFriendProfile(dto.getMemberIdentity());
                        profiles.add(profile);
                    } else {
                        final Profile temp = new Profile();
                        temp.setFirstName(dto.getFullName());
                        temp.setUserTableId(dto.getMemberIdentity());
                        profiles.add(temp);
                    }
                }
            }
        } catch (Exception e) {
        }

        // Sorted once here by full name; search walks this list in order, so filtered results keep
        // the same order.
        Collections.sort(profiles, new Profile.FullNameComparator());
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        groupId = intent.getLongExtra("tid", -1L);
        groupName = getIntent().getExtras().getString("contactName");
        GroupStore groupStore = new GroupStore();
        // groupMembers must be loaded before setupFriendList, which reads it through
        // loadFriendProfiles.
        groupMembers = groupStore.getAllPresentMembersOfGroup(groupId);
    }

    private void setupViews() {
        friendsRecyclerView = findViewById(R.id.group_friend_profile_recycler_view);
        friendsRecyclerView.setLayoutManager(new LinearLayoutManager(friendsRecyclerView.getContext()));

        fastScroller = findViewById(R.id.fast_scroller_group_chat_member);
        // This activity receives the fast scroller's callbacks; its handlers at the end of the
        // class do nothing.
        fastScroller.setCallBack(this);
        progressBar = findViewById(R.id.pb_add_member);
        selectedMembersView = findViewById(R.id.group_member_add_bar);
        doneButton = findViewById(R.id.tv_done);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setOnClickListener(this);

        TextView groupNamePlate = findViewById(R.id.tv_group_name);
        groupNamePlate.setVisibility(View.VISIBLE);
        // groupName comes from the "contactName" extra read in readIntentExtras, which therefore
        // has to run before this method.
        groupNamePlate.setText(groupName);


        setupSearchView();

        LinearLayout layoutBack = findViewById(R.id.actionbar_back_selection_layout);
        layoutBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AddOwnerActivity.this.finish();
            }
        });
    }

    private void setupSearchView() {
        searchView = (SearchView) findViewById(R.id.global_searchView);

        // Restyles the search plate and hides the search icon, leaving only the text field and
        // close button.
        searchView.findViewById(com.facebook.R.id.search_plate).setBackgroundResource(R.drawable.media_search_view_bg);
        ImageView searchIcon = (ImageView) searchView
                .findViewById(com.facebook.R.id.search_button);
        searchIcon.setVisibility(View.GONE);

        searchView.setQueryHint(getString(R.string.group_member_search_hint));

        final EditText searchText = (EditText) searchView
                .findViewById(com.facebook.R.id.search_src_text);

        searchText.setTextColor(getResources().getColor(R.color.navigation_bar_text_color));
        searchText.setHintTextColor(getResources().getColor(R.color.hint_text_color_new));
        // The cursor stays hidden until the field is tapped (handler below).
        searchText.setCursorVisible(false);
        // Expands the SearchView immediately, so the text field is shown at once rather than
        // collapsed behind its icon.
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

                // Submitting does nothing extra; filtering already happens on each text change.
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
                // Clearing the text and calling onQueryChanged with an empty string restores the
                // full list, then the keyboard is hidden.
                searchText.setText("");
                onQueryChanged("");
                AppUtils.hideKeyboardFromWindow(AddOwnerActivity.this, searchView);
            }
        });
    }

    private void showAllProfiles() {
        friendAdapter.setAdapterData(profiles, true);
        friendAdapter.notifyDataSetChanged();
    }

    private void setupFriendList() {
        loadFriendProfiles();
        // The adapter starts with empty selected-id and member lists; it tracks selections itself,
        // and onClick reads them back through getMSelectedIdList.
        friendAdapter = new ContactSelectAdapter(
                new ArrayList<Long>(), this, new ArrayList<MemberDTO>());
        // The initial load passes false, whereas search and showAllProfiles pass true when they
        // swap the data.
        friendAdapter.setAdapterData(profiles, false);
        friendsRecyclerView.setAdapter(friendAdapter);
        fastScroller.setRecyclerView(friendsRecyclerView);
    }

    private void init() {
        // Must run before setupFriendList, since loadFriendProfiles adds to this list.
        profiles = new ArrayList<>();
        profileList = new ArrayList<>();
    }

    private void search(String text) {
        filteredProfiles = new ArrayList<>();
        // profileList now refers to the same list object as profiles, so the loop scans every
        // member.
        profileList = profiles;

        for (int i = 0; i < profileList.size(); i++) {
            // Case-insensitive substring match, because the query is already lowercase: "an" keeps
            // "Dana" and "Anna" but not "Bob".
            if (profileList.get(i).getFullName().toLowerCase().indexOf(text) >= 0) {
                filteredProfiles.add(profileList.get(i));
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
                // Removal from the bar needs no action here, so the callback is empty.
                selectedAdapter = new GroupMemberAdapter(AddOwnerActivity.this, new GroupMemberAdapter.OnRemoveMemberListener() {
                    @Override
                    public void OnRemoveMember() {
                    }
                });
                selectedAdapter.setAdapterData(selectedIds);
                selectedMembersView.setLayoutManager(new LinearLayoutManager(AddOwnerActivity.this, RecyclerView.HORIZONTAL, false));
                selectedMembersView.setAdapter(selectedAdapter);
            } else {
                selectedAdapter.setAdapterData(selectedIds);
                selectedAdapter.notifyDataSetChanged();
            }
            // Scrolls the bar toward its end, where the newest selection sits; with 3 selected it
            // targets position 3.
            selectedMembersView.getLayoutManager().smoothScrollToPosition(selectedMembersView, null, selectedIds.size());
        } else {
            selectedMembersView.setVisibility(View.GONE);
        }
    }

    protected void doOnCreateWorks(Bundle bundle) {
        // Order matters: the layout must be set before setupViews looks up views, and
        // readIntentExtras and init must precede setupFriendList.
        setContentView(R.layout.chat_add_friend);
        // Registered here and removed in onDestroy, so chat events reach this screen only while it
        // exists.
        ChatEventListener.getInstance().addActionReceiveListener(this);
        readIntentExtras();
        init();
        setupViews();
        setupFriendList();
    }

    @Override
    public void onChatReceive(int eventType, ChatMessageDTO chatMessageDTO) {
        switch (eventType) {
            // Event type 55 ends the flow: the group id is returned under "tid" with RESULT_OK,
            // and the screen closes.
            case 55:
                Intent intent = new Intent();
                intent.putExtra("tid", groupId);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_done:
                if (NetworkUtils.isConnectedToInternet(getApplicationContext())) {
                    progressBar.setVisibility(View.VISIBLE);
                    // Only the first selected id is used; with ids [42, 17], only 42 is made
                    // owner.
                    if (friendAdapter.getMSelectedIdList().size() > 0) {
                        long ownerId = friendAdapter.getMSelectedIdList().get(0);
                        if (ownerId != 0) {
                            GroupStore groupStore = new GroupStore();
                            // The chosen user must still be found as a member of this group in
                            // GroupStore; if not, nothing is sent.
                            MemberDTO groupMember = groupStore.getGroupMemberByUserId(groupId, ownerId);
                            if (groupMember != null) {

                                // The request carries a single MemberDTO holding the chosen id and
                                // the OWNER status type.
                                ArrayList<MemberDTO> memberDTOS = new ArrayList<>();
                                MemberDTO member = new MemberDTO();
                                member.setMemberIdentity(ownerId);
                                member.setStatus(MemberType.OWNER.getType());
                                memberDTOS.add(member);

                                long userId = UserHelper.getInstance(App.getContext()).getUserTableId();
                                ChatMessageDTO messageDTO = new ChatMessageDTO();
                                messageDTO.setUserId(userId);
                                String userName = groupMember.getFullName();
                                // The name in the message prefers the friend profile's full name
                                // and falls back to the member's stored full name when no profile
                                // is returned.
                                Profile profile = ChatUtils.getFriendProfileForImage(
                                        groupMember.getMemberIdentity(), groupMember.getFullName(), groupMember.getRingId() + "");
                                if (profile != null) {
                                    userName = profile.getFullName();
                                }
                                // The message text is the chosen name placed between two string
                                // resources, spaced on both sides.
                                messageDTO.setMessage(getResources().getString(R.string.group_chat_you_made) + " " + userName + " "
                                        + getResources().getString(R.string.group_chat_as_owner));
                                messageDTO.setTagId(groupId);
                                messageDTO.setMemberDTOList(memberDTOS);
                                ChatManager.getInstance().changeGroupMemberStatus(messageDTO);
                                // Disabling done blocks a second request, and the spinner stays
                                // visible until event 55 closes the screen or onPause hides it.
                                doneButton.setEnabled(false);
                            }
                        }
                        // If nothing was sent (id 0 or member not found), the button is still
                        // enabled, so the spinner is hidden again.
                        if (doneButton.isEnabled()) {
                            progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        // With no selection, the spinner is hidden and the user is asked to pick
                        // an owner.
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), R.string.owner_select, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // When offline, only a toast is shown; the spinner is never displayed.
                    Toast.makeText(getApplicationContext(), getString(R.string.check_network), Toast.LENGTH_SHORT).show();
                }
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

    }

    @Override
    public void onActionMoveStarted() {

    }

    @Override
    public void onActionUp() {

    }

    @Override
    public void onActionDown() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The spinner is hidden whenever the screen pauses, even if a request is still in flight.
        progressBar.setVisibility(View.GONE);
    }
}
