/*
 * Lets the user pick friends from a searchable, name-sorted list and hands up to ten of them back
 * to the calling activity as JSON strings. Creation builds the layout, search bar, action bar and
 * contact list in that order, because the contact list needs the views and the profile list to
 * exist first. Friends are loaded once into friendProfiles, and each search filters that list into
 * the same ContactSelectAdapter without reloading. The adapter gets this activity as its listener,
 * and addMemBer mirrors the profile list it receives in a horizontal strip. Pressing done packs
 * the selected profiles into the result intent under "c_m_list".
 */
package com.lantazo.messenger.activity;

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
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.widgets.FastScroller;

import app.groupchat.adapter.ContactSelectAdapter;
import app.groupchat.adapter.GroupMemberAdapter;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;
import app.chat.listener.MemberListListener;
import app.friends.UserHelper;

public class ShareContactActivity extends LocalizedActivity implements MemberListListener, View.OnClickListener, FastScroller.ScrollCallback {


    private RecyclerView friendRecyclerView, memberAddBar;
    ContactSelectAdapter contactAdapter;
    GroupMemberAdapter memberAdapter;
    private SearchView searchView;
    FastScroller fastScroller;
    private ArrayList<Long> friendUtids;
    /**
     * Holds the full sorted friend list. Search results are built as new lists from it, so
     * clearing the query can restore every friend.
     */
    private ArrayList<Profile> friendProfiles;
    private ProgressBar progressBar;

    private TextView doneButton;

    /**
     * Lowercases and trims before choosing. For example, "  Ann " becomes "ann" and is searched,
     * while a query of only spaces trims to empty and shows all contacts.
     */
    private void onSearchQuery(String query) {
        String s = query.toString().toLowerCase().trim();

        if (s.length() > 0) {
            search(s);
        } else {
            showAllContacts();
        }
    }

    private void loadFriends() {
        try {
            for (Long utid : UserHelper.getInstance(this).getFriendUtidMap().keySet()) {
                Profile friend = UserHelper.getInstance(this).getFriendProfile(utid);

                // Keeps only profiles whose friendship status is 1 and whose contact type is not
                // 3; the codes are compared as they stand.
                if (friend.getFriendShipStatus() == 1 && friend.getContactType() != 3) {
                    friendProfiles.add(friend);
                }
            }
        } catch (Exception e) {

        }

        // Sorting runs after the try block, so profiles gathered before any exception still end up
        // in full-name order.
        Collections.sort(friendProfiles, new Profile.FullNameComparator());
    }

    private void setupSearchView() {
        searchView = (SearchView) findViewById(R.id.global_searchView);
        View searchPlate = searchView.findViewById(com.facebook.R.id.search_plate);
        searchPlate.setBackgroundResource(R.drawable.media_search_view_bg);

        ImageView searchButton = (ImageView) searchView.findViewById(com.facebook.R.id.search_button);
        searchButton.setVisibility(View.GONE);

        searchView.setQueryHint(getString(R.string.group_member_search_hint));

        // Declared final because the click and close listeners below capture it.
        final EditText searchText = (EditText) searchView.findViewById(com.facebook.R.id.search_src_text);
        searchText.setTextColor(getResources().getColor(R.color.navigation_bar_text_color));
        searchText.setHintTextColor(getResources().getColor(R.color.hint_text_color_new));
        // The cursor stays hidden until the user taps the text field (see the listener below).
        searchText.setCursorVisible(false);

        // Opens the search field already expanded instead of as a collapsed icon.
        searchView.onActionViewExpanded();
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.setCursorVisible(true);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering runs on every keystroke. Returning false leaves the default SearchView
                // handling in place.
                onSearchQuery(newText);
                return false;
            }
        });

        ImageView searchClose = (ImageView) searchView.findViewById(com.facebook.R.id.search_close_btn);
        searchClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.setText("");
                // Calls the query handler directly with an empty string so the full list comes
                // back, then hides the keyboard.
                onSearchQuery("");
                AppUtils.hideKeyboardFromWindow(ShareContactActivity.this, searchView);
            }
        });
    }

    private void showAllContacts() {


        // Passes the whole sorted list with the same true flag that search uses; the first setup
        // passes false.
        contactAdapter.setAdapterData(friendProfiles, true);
        contactAdapter.notifyDataSetChanged();
    }



    private void setupContactList() {
        // Must run before the adapter is built so friendProfiles is already filled and sorted.
        loadFriends();

        contactAdapter = new ContactSelectAdapter(friendUtids, ShareContactActivity.this, new ArrayList<>());
        contactAdapter.setAdapterData(friendProfiles, false);
        contactAdapter.setIsForGroup(false);
        friendRecyclerView.setAdapter(contactAdapter);
        // The fast scroller is attached only after the adapter is set on the recycler view.
        fastScroller.setRecyclerView(friendRecyclerView);
    }

    private void setupActionBar() {

        ((TextView)findViewById(R.id.tv_group_name)).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.tv_group_name)).setText(getResources().getString(R.string.select_contact));

        doneButton = findViewById(R.id.tv_done);

        doneButton.setVisibility(View.VISIBLE);
        // Routes done clicks to this activity's onClick, which tells them apart by view id.
        doneButton.setOnClickListener(this);

        LinearLayout backLayout = (LinearLayout) findViewById(R.id.actionbar_back_selection_layout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }



    /**
     * Case-insensitive substring match. The query arrives lowercased, so "an" matches "Joanna".
     * Results keep the sorted order of friendProfiles.
     */
    private void search(String query) {
        ArrayList<Profile> searchResult = new ArrayList<>();
        for (int i = 0; i < friendProfiles.size(); i++) {
            if (friendProfiles.get(i).getFullName().toLowerCase().indexOf(query) >= 0) {
                searchResult.add(friendProfiles.get(i));
            }
        }
        contactAdapter.setAdapterData(searchResult, true);
        contactAdapter.notifyDataSetChanged();
    }



    /**
     * This and the three FastScroller callbacks below have empty bodies here.
     */
    @Override
    public void setCount(int count) {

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
    public void addMemBer(ArrayList<Profile> profileList, String memuTid) {
        // An empty list hides the selection strip instead of showing an empty bar.
        if (profileList.size() > 0) {
            memberAddBar.setVisibility(View.VISIBLE);
            // The adapter and horizontal layout manager are created on the first non-empty list
            // only. Later calls just replace the data and refresh.
            if (memberAdapter == null) {
                memberAdapter = new GroupMemberAdapter(this, new GroupMemberAdapter.OnRemoveMemberListener() {
                    @Override
                    public void OnRemoveMember() {

                    }
                });
                memberAdapter.setAdapterData(profileList);
                memberAddBar.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                memberAddBar.setAdapter(memberAdapter);
            } else {
                memberAdapter.setAdapterData(profileList);
                memberAdapter.notifyDataSetChanged();
            }
        } else {
            memberAddBar.setVisibility(View.GONE);
        }
    }

    /**
     * Views are looked up before setupSearchView and setupContactList, which use them, and the
     * lists are created before setupContactList fills them.
     */
    protected void doOnCreateWorks(Bundle savedInstanceState) {
        setContentView(R.layout.chat_add_friend);
        friendRecyclerView = (RecyclerView) findViewById(R.id.group_friend_profile_recycler_view);
        friendRecyclerView.setLayoutManager(new LinearLayoutManager(friendRecyclerView.getContext()));
        fastScroller = (FastScroller) findViewById(R.id.fast_scroller_group_chat_member);
        fastScroller.setCallBack(this);
        progressBar = findViewById(R.id.pb_add_member);
        memberAddBar = findViewById(R.id.group_member_add_bar);
        setupSearchView();
        friendProfiles = new ArrayList<Profile>();
        friendUtids = new ArrayList<>();
        setupActionBar();
        setupContactList();

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.tv_done) {
            // More than ten selections shows a toast and keeps the activity open. For example, 11
            // selected leads to no result. Exactly ten proceeds.
            if(contactAdapter.getMSelectedIdList().size()>10){
                String message=String.format(getResources().getString(R.string.share_contact_limit),10);
                Toast.makeText(App.getContext(),message, Toast.LENGTH_SHORT).show();
            }
            else{
                // Shown while the result is built; onPause hides it again.
                progressBar.setVisibility(View.VISIBLE);
                ArrayList<String> users = new ArrayList<>();
                // Walks friendProfiles rather than the selection, so the output follows name order
                // and only includes selected ids that match a loaded friend.
                for(Profile friendProfile:friendProfiles){
                    if(contactAdapter.getMSelectedIdList().contains(friendProfile.getUserTableId())){
                        JSONObject userJson = new JSONObject();
                        try {
                            // Each entry uses short keys: u is the user table id, r the user
                            // identity, n the full name and p the image path without prefix.
                            userJson.put("u",(friendProfile.getUserTableId()));
                            userJson.put("r",(friendProfile.getUserIdentity()));
                            userJson.put("n",(friendProfile.getFullName()));
                            userJson.put("p",(friendProfile.getImagePathWithOutPrefix()));
                            users.add(userJson.toString());
                        }catch (Exception ex){

                        }

                    }
                }

                Intent intent = new Intent();
                // The caller receives RESULT_OK with the list of JSON strings under this key.
                intent.putExtra("c_m_list", users);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup is delegated to doOnCreateWorks once the superclass has been created.
        doOnCreateWorks(savedInstanceState);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the progress bar whenever the activity leaves the foreground, including after
        // finish on done.
        progressBar.setVisibility(View.GONE);
    }
}
