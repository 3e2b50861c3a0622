/*
 * Lets the user promote members of a group chat to admin. On creation it reads the group id and
 * name from the intent and loads the group's present members from GroupStore. It records those
 * whose status ranks above a plain member as existing admins, and lists all present members except
 * the current user in a name-sorted, searchable list. Picks made in the list come back through the
 * listener callbacks, which show them in a horizontal bar. Pressing done sends one admin-change
 * packet for members picked but not yet admin, and a chat event with action 55 closes the screen.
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
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.widgets.FastScroller;

import app.chat.ChatEventListener;
import app.chat.ChatHistoryRequests;
import app.chat.ChatUtils;
import app.chat.database.GroupStore;
import app.chat.groupevent.MemberType;
import chat.message.ChatMessageDTO;
import chat.message.ChatReceiveListener;
import app.groupchat.adapter.ContactSelectAdapter;
import app.groupchat.adapter.GroupMemberAdapter;

import java.util.ArrayList;
import java.util.Collections;
import app.chat.listener.MemberListListener;
import app.friends.UserHelper;

public class AddAdminsActivity extends LocalizedActivity implements View.OnClickListener,MemberListListener, ChatReceiveListener, FastScroller.ScrollCallback{

    /**
     * Horizontal bar showing the profiles currently picked in the list; it is hidden whenever
     * addMemBer receives an empty list.
     */
    private RecyclerView addMemberBar;

    private RecyclerView friendRecyclerView;
    ContactSelectAdapter friendAdapter;
    GroupMemberAdapter adminAdapter;
    FastScroller fastScroller;
    /**
     * Table ids of members whose status is already above plain member; passed to the list adapter
     * and used by onClick to skip members who are admins already.
     */
    ArrayList<Long> selectedUserIds;
    /**
     * Present members other than the current user, sorted by full name; the unfiltered source for
     * the list, for search and for the done button.
     */
    private ArrayList<Profile> friendProfiles;
    TextView memberCountView;
    ArrayList<Profile> searchResults;
    private ArrayList<Profile> searchSource;
    /**
     * Group id from the intent extra "tid", or -1 when that extra is absent.
     */
    long groupId;
    private ProgressBar progressBar;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doOnCreateWorks(savedInstanceState);
    }

    private String groupName;

    private SearchView searchView;
    TextView doneButton;
    /**
     * Handles only the done button. When online it collects each listed member that the adapter
     * has selected and that is not yet an admin, and sends them as one batch; when offline it
     * shows a network toast and sends nothing.
     */
    @Override
    public void onClick(View v) {
        int viewID=v.getId();
        if(viewID==R.id.tv_done){
            if(NetworkUtils.isConnectedToInternet(getApplicationContext())){
                progressBar.setVisibility(View.VISIBLE);
                ArrayList<MemberDTO> admins = new ArrayList<>();

                for (int i = 0; i < friendProfiles.size(); i++) {
                    long memberTableId  =friendProfiles.get(i).getUserTableId();
                    // Example: an adapter selection of {5, 7} with selectedUserIds {5} yields a
                    // single MemberDTO for 7, so existing admins are not resent.
                    if (friendAdapter.getMSelectedIdList().contains(memberTableId) && !selectedUserIds.contains(memberTableId)) {
                        MemberDTO memberDTO = new MemberDTO();
                        memberDTO.setMemberIdentity(memberTableId);
                        memberDTO.setFullName(friendProfiles.get(i).getFullName());
                        // Each entry carries the ADMIN status and the current user's table id as
                        // the one who made the change.
                        memberDTO.setStatus(MemberType.ADMIN.getType());
                        memberDTO.setAddedBy(UserHelper.getInstance(getApplicationContext()).getUserTableId());
                        admins.add(memberDTO);
                    }
                }
                progressBar.setVisibility(View.GONE);
                // With no new picks nothing is sent and the button stays enabled; after a send it
                // is disabled so a second tap cannot resend the same batch.
                if (admins.size() > 0) {
                    ChatHistoryRequests.sendMemberChangedToAdminStatusPacket(
                            getApplicationContext(), admins, groupId);
                    doneButton.setEnabled(false);
                }
            }
            else{
                Toast.makeText(getApplicationContext(),getString(R.string.check_network),Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The order matters. init creates the lists that loadGroupMembers fills, and loadGroupMembers
     * sets groupName and presentMembers before initViews and setupAdapter read them. initViews
     * must also find memberCountView before setCount writes to it.
     */
    protected void doOnCreateWorks(Bundle savedInstanceState) {
        setContentView(R.layout.chat_add_friend);
        init();
        loadGroupMembers();
        initViews();
        setupAdapter();
        if(presentMembers != null) {
            // The initial count covers every present member, including the current user and
            // existing admins.
            setCount(presentMembers.size());
        } else {
            setCount(0);
        }

        // Registered here and removed in onDestroy, so the shared ChatEventListener stops calling
        // this activity once it is gone.
        ChatEventListener.getInstance().addActionReceiveListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChatEventListener.getInstance().removeActionReceiveListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the progress bar so it is not left showing when the screen comes back.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Binds the views and handlers. The group name header set here overwrites the tag name that
     * loadGroupMembers wrote earlier, so the intent's contactName is what shows.
     */
    private void initViews() {
        friendRecyclerView = findViewById(R.id.group_friend_profile_recycler_view);
        friendRecyclerView.setLayoutManager(new LinearLayoutManager(friendRecyclerView.getContext()));
        fastScroller=findViewById(R.id.fast_scroller_group_chat_member);
        fastScroller.setCallBack(this);
        memberCountView= findViewById(R.id.tv_grmem_count);
        progressBar=findViewById(R.id.pb_add_member);
        addMemberBar= findViewById(R.id.group_member_add_bar);
        doneButton= findViewById(R.id.tv_done);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setOnClickListener(this);
        findViewById(R.id.actionbar_back_selection_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_group_name)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_group_name)).setText(groupName);
        initSearchView();


    }
    /**
     * Styles the SearchView, hides its search icon and expands it at once; the cursor stays hidden
     * until the text field is tapped. Each text change refilters the list, and the close icon
     * clears the text, shows all members and hides the keyboard.
     */
    private void initSearchView() {
        searchView = (SearchView) findViewById(R.id.global_searchView);
        searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.media_search_view_bg);
        ImageView searchButton = searchView.findViewById(R.id.search_button);
        searchButton.setVisibility(View.GONE);

        searchView.setQueryHint(getString(R.string.group_member_search_hint));
        EditText edittext = searchView.findViewById(R.id.search_src_text);
        edittext.setTextColor(getResources().getColor(R.color.navigation_bar_text_color));
        edittext.setHintTextColor(getResources().getColor(R.color.hint_text_color_new));
        edittext.setCursorVisible(false);
        searchView.onActionViewExpanded();
        edittext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edittext.setCursorVisible(true);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView; filtering already
                // happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                onSearchQueryChanged(s);
                return false;
            }
        });

        ImageView searchCloseIcon = searchView.findViewById(R.id.search_close_btn);
        searchCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edittext.setText("");
                onSearchQueryChanged("");
                AppUtils.hideKeyboardFromWindow(AddAdminsActivity.this, searchView);
            }
        });
    }

    /**
     * Lowercases and trims the query, so "  Ann " searches for "ann". A query made only of spaces
     * counts as empty and restores the full list.
     */
    private void onSearchQueryChanged(String s) {
        String searchString = s.toString().toLowerCase().trim();
        if (searchString.length() > 0) {
            search(searchString);
        } else {
            showAllMembers();
        }
    }
    private void showAllMembers() {
        friendAdapter.setAdapterData(friendProfiles,true);
        friendAdapter.notifyDataSetChanged();
    }

    /**
     * Profiles must be loaded before the adapter is built. The activity itself is passed to the
     * adapter along with the existing admin ids and their MemberDTOs.
     */
    private void setupAdapter() {
        loadFriendProfiles();
        friendAdapter  = new ContactSelectAdapter(selectedUserIds,this,groupMembers);
        friendAdapter.setAdapterData(friendProfiles,false);
        friendRecyclerView.setAdapter(friendAdapter);
        fastScroller.setRecyclerView(friendRecyclerView);

    }

    /**
     * Builds friendProfiles from presentMembers through ChatUtils, turning each ring id into a
     * string. Any exception ends the loop silently; the profiles added before it stay and are
     * still sorted by full name.
     */
    private void loadFriendProfiles() {
        try {
            long ownerClientTableId = UserHelper.getInstance(getApplicationContext()).getUserTableId();
            // every present member except the current user
            for(MemberDTO memberDTO: presentMembers){
                if (ownerClientTableId!=memberDTO.getMemberIdentity()) {
                    Profile friendProfileForImage = ChatUtils.getFriendProfileForImage(memberDTO.getMemberIdentity(), memberDTO.getFullName(), memberDTO.getRingId() + "");
                    friendProfiles.add(friendProfileForImage);
                }
            }
            } catch (Exception ignored){

        }
        Collections.sort (friendProfiles, new Profile.FullNameComparator());
    }

    /**
     * Reads the group id and name from the intent, then loads present members from GroupStore.
     * Existing admins go into both selectedUserIds and groupMembers, in the same order.
     */
    private void loadGroupMembers() {
        groupId = getIntent().getLongExtra("tid", -1);
        Bundle extras = getIntent().getExtras();
        groupName =  extras.getString("contactName");
        GroupStore groupDtabase = new GroupStore();
        presentMembers = groupDtabase.getAllPresentMembersOfGroup(groupId);
        // members ranked above a plain member are already admins
        for(MemberDTO memberDTO: presentMembers){
            if(memberDTO.getStatus() > MemberType.MEMBER.getType()){
                selectedUserIds.add(memberDTO.getMemberIdentity());
                groupMembers.add(memberDTO);
            }
        }
        ((TextView) findViewById(R.id.tv_group_name)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_group_name)).setText(groupDtabase.getTagNameByTagId(groupId));

    }

    /**
     * Creates the lists that loadGroupMembers fills, so it has to run before that method.
     */
    private void init() {
        selectedUserIds = new ArrayList<>();
        friendProfiles = new ArrayList<>();
        searchSource = new ArrayList<>();
        groupMembers = new ArrayList<>();
    }

    /**
     * Keeps the profiles whose lowercase full name contains the query anywhere, in their sorted
     * order; for example, "ann" matches "Joanna" at index 2. Results go into a new list on each
     * call, and friendProfiles is only read.
     */
    private void search(String searchString) {
        searchResults = new ArrayList<>();
        searchSource = friendProfiles;
        for (int i = 0; i < searchSource.size(); i++) {
            String fullName = searchSource.get(i).getFullName().toLowerCase();
            int fullNameIndex = fullName.indexOf(searchString);
            if (fullNameIndex >= 0) {

                searchResults.add(searchSource.get(i));
            }
        }
        friendAdapter.setAdapterData(searchResults,true);
        friendAdapter.notifyDataSetChanged();

    }

    /**
     * The fast scroller's touch callbacks need no action on this screen.
     */
    @Override
    public void onActionDown() {

    }

    @Override
    public void onActionUp() {

    }

    @Override
    public void onActionMoveStarted() {

    }

    /**
     * Listener callback with the picked profiles. The bar's adapter is created on the first
     * non-empty list and reused afterwards, while an empty list hides the bar instead. Removing
     * from the bar triggers nothing here.
     */
    @Override
    public void addMemBer(ArrayList<Profile> list, String friendName) {
        if(list.size()>0){
            addMemberBar.setVisibility(View.VISIBLE);
            if(adminAdapter==null) {
                adminAdapter = new GroupMemberAdapter(this, new GroupMemberAdapter.OnRemoveMemberListener() {
                    @Override
                    public void OnRemoveMember() {


                    }
                });
                adminAdapter.setAdapterData(list);
                addMemberBar.setLayoutManager(new LinearLayoutManager(this,RecyclerView.HORIZONTAL,false));
                addMemberBar.setAdapter(adminAdapter);
            }
            else {
                adminAdapter.setAdapterData(list);
                adminAdapter.notifyDataSetChanged();
            }
        }
        else{
            addMemberBar.setVisibility(View.GONE);
        }

    }

    /**
     * Only sizes above 1 take the plural: 3 gives "3 members" and 1 gives "1 member".
     */
    @Override
    public void setCount(int size) {
        String text = "member";
        if(size>1){
            text+="s";
        }
        memberCountView.setText(size+" "+ text);
    }

    /**
     * All present members of the group as loaded from GroupStore; read to build the list and the
     * initial count.
     */
    private ArrayList<MemberDTO> presentMembers;
    /**
     * MemberDTOs of existing admins, handed to the list adapter.
     */
    ArrayList<MemberDTO> groupMembers;
    /**
     * Only chat action 55 is handled, and it closes the screen; every other action is ignored.
     */
    @Override
    public void onChatReceive(int actionId, final ChatMessageDTO chatMessageDTO) {
        switch (actionId) {
            case 55: {
                finish();
                break;
            }
        }
    }
}
