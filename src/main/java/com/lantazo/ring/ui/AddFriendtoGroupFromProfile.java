/*
 * Shows the current user's groups in a searchable, name-sorted list and stores the user id from
 * the intent extra in a static field. onCreate registers this activity with the shared
 * PacketQueueProcessor for a set of action ids, reads the id, and builds the views. The view setup
 * ends by sending a group-list request behind a progress dialog that the user cannot cancel.
 * Replies come back through onReceivedMessage: action 70 fills groupList and the shared
 * SettingsState group holder, then shows every group through filterGroups. Action 156 reports the
 * result of adding a member and closes the screen on success.
 */
package com.lantazo.ring.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.group.GroupInfo;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;

import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.friends.UserHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendtoGroupFromProfile extends BaseToolbarActivity implements PacketListener, View.OnClickListener {
    // Actions this screen listens to
    private int[] actionIds={70, 99, 51, 352, 356, 154, 156};
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Every group parsed from action 70 replies is added here; filterGroups only reads it and
     * builds new lists from it, so it stays the source for every search.
     */
    private ArrayList<GroupInfo> groupList;
    public static String USER_ID_EXTRA = "userid";
    String logTag ="AddFriendtoGroupFromProfile";
    /**
     * Static, so it is shared by every instance of this activity; it is 0 when the intent carries
     * no "userid" extra.
     */
    public static long userId;
    public static String userIdentity;
    private RecyclerView groupRecyclerView;
    private ProgressDialog progressDialog;
    private TextView noResultText;
    Toolbar toolbar32;
    SearchView searchView;
    ImageView searchButton;

    /**
     * Compares group names ignoring case, so "alpha" sorts before "Beta" even though 'B' precedes
     * 'a' in plain string order.
     */
    public class GroupNameComparator implements Comparator<GroupInfo> {

        @Override
        public int compare(GroupInfo o1, GroupInfo o2) {
            return o1.getGroupName().compareToIgnoreCase(o2.getGroupName());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friendto_group_from_profile);

        // Registration happens before setupViews sends the group-list request, so its reply can
        // reach onReceivedMessage.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds,this);
        userId = getIntent().getLongExtra(USER_ID_EXTRA, 0L);
        userIdentity = UserHelper.getInstance(App.getContext()).getUserIdentity();

        setupViews();
    }

    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds,this);
        super.onDestroy();
    }

    /**
     * Shows a dialog that cannot be cancelled. Only onReceivedMessage dismisses it.
     */
    private synchronized void fetchGroupList() throws JSONException {
        progressDialog = ProgressDialog.show(this, "Fetching circle data", getString(R.string.please_wait), true, false);
        // The reply arrives later as action 70 in onReceivedMessage, which is where the dialog
        // shown above gets dismissed.
        RequestSender.getGroupListRequest(getApplicationContext());
    }

    private void setupViews(){
        groupRecyclerView = findViewById(R.id.group_list);

        noResultText = findViewById(R.id.noResultTxt);
        noResultText.setVisibility(View.GONE);

        layoutManager = new LinearLayoutManager(this);

        groupRecyclerView.setLayoutManager(layoutManager);
        // groupList starts empty and the first adapter shows it; once groups arrive, filterGroups
        // replaces this adapter with one over a new, sorted list.
        groupList = new ArrayList<>();
        ArrayList<GroupInfo> allgroupList = new ArrayList<>();
        adapter = new MyGroupListAdapter(groupList, AddFriendtoGroupFromProfile.this);
        groupRecyclerView.setAdapter(adapter);

        // Text typed in the toolbar's search field is trimmed and passed to filterGroups, the same
        // path the SearchView below uses.
        toolbar32 = setupCustomActionBarWithSearchEdittext(this,"Groups", R.layout.group_custom_bar_layout,"",new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterGroups(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchButton = toolbar32.findViewById(R.id.search_button_group);

        ImageView imageView = toolbar32.findViewById(R.id.right_menu_btn);
        imageView.setVisibility(View.GONE);

        searchView = toolbar32.findViewById(R.id.custom_actionbar_search_box_new_one);
        searchView.setQueryHint("Search...");

        // Restyles the SearchView's inner search plate. The view then stays hidden until the
        // search button is tapped in onClick.
        View searchPlateView = searchView.findViewById(com.facebook.R.id.search_plate);
        searchPlateView.setBackgroundResource(R.drawable.top_bar_search_et_bg);
        searchView.setVisibility(View.GONE);

        searchButton.setOnClickListener(this);
        // Expanding the view makes it show its text box as soon as it becomes visible, and
        // clearFocus below drops the focus this takes.
        searchView.onActionViewExpanded();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String search_key) {
                filterGroups(search_key.toString().trim());
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String search_key) {
                filterGroups(search_key.toString().trim());
                return false;
            }
        });

        searchView.clearFocus();

        // fetchGroupList declares JSONException; any exception raised while showing the dialog or
        // sending the request is only printed.
        try {
            fetchGroupList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new list rather than changing groupList. A non-empty key keeps the names that
     * contain it, ignoring case, and an empty key copies every group. For example, "fam" matches
     * "Family" and "My family" but not "Fa". The result is sorted by name and shown through a
     * fresh adapter. Any exception is logged and the list is left as it was.
     */
    private synchronized void filterGroups(String search_key){
        try {
            ArrayList<GroupInfo> groupsNew;
            int count = search_key.length();
            if (count > 0) {
                groupsNew = new ArrayList<>();

                if (groupList != null && groupList.size() > 0) {
                    for (int i = 0; i < groupList.size(); i++) {
                        // Skips names shorter than the key, since they cannot contain it; with key
                        // "fam", a group named "Fa" is never checked further.
                        if (count <= groupList.get(i).getGroupName().length()) {
                            if (groupList.get(i).getGroupName().toLowerCase().indexOf(search_key.toLowerCase()) >= 0) {
                                groupsNew.add(groupList.get(i));
                            }
                        }
                    }
                }
            } else {
                groupsNew = new ArrayList<>();

                for (int i = 0; i < groupList.size(); i++) {
                    groupsNew.add(groupList.get(i));
                }
            }
            Collections.sort(groupsNew, new AddFriendtoGroupFromProfile.GroupNameComparator());

            if (adapter != null) {
                if (groupsNew.size() > 0) {
                    noResultText.setVisibility(View.GONE);
                    groupRecyclerView.setVisibility(View.VISIBLE);
                    adapter = new MyGroupListAdapter(groupsNew, AddFriendtoGroupFromProfile.this);
                    groupRecyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    noResultText.setVisibility(View.VISIBLE);
                    groupRecyclerView.setVisibility(View.GONE);
                }

            } else {
                adapter = new MyGroupListAdapter(groupsNew, this);
                groupRecyclerView.setAdapter(adapter);
            }
        } catch (Exception e) {
            ShareHelper.errorLog("GroupListActivity", e.toString());
        }
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        // UI work in this handler is posted with runOnUiThread rather than done on the calling
        // thread.
        try {
            JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();

            ShareHelper.errorLog(logTag,"<Action>: "+action);
            ShareHelper.errorLog(logTag,"JsonObjec: "+jsonObject);

            // Only actions 70 and 156 are handled; any other action id is logged and otherwise
            // ignored.
            switch (action){
                // On success the group name is looked up by its id in groupList, only to build the
                // toast text. If the id is not found, the name stays empty; the screen closes
                // either way. On failure the server's "mg" text is shown, or an empty toast if it
                // is missing.
                case 156:{
                    boolean isSuccess = jsonObject.getBoolean(ApiKeys.success);

                    if(isSuccess){
                        long groupId = jsonObject.getLong(ApiKeys.groupKey);

                        String groupName = "";

                        if(groupList!=null && groupList.size()>0){
                            for (int i=0;i<groupList.size();i++){
                                if (groupList.get(i).getGroupId() == groupId){
                                    groupName = groupList.get(i).getGroupName();

                                    break;
                                }
                            }
                        }

                        final String name = groupName;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                AppUtils.toast(AddFriendtoGroupFromProfile.this, "Successfully added member into circle "+name);
                                finish();
                            }
                        });
                    }
                    else {
                        String message = "";

                        if(jsonObject.has("mg")){
                            message = jsonObject.getString("mg");
                        }

                        final String mg = message;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.toast(AddFriendtoGroupFromProfile.this, mg);
                            }
                        });
                    }

                    break;
                }
                case 70:{
                    boolean isSuccess = jsonObject.getBoolean(ApiKeys.success);

                    if(isSuccess){
                        // Each entry needs the group key, owner, name and count keys; a missing
                        // key throws JSONException, and the catch below then dismisses the dialog.
                        JSONArray jSONArrayLongString = jsonObject.getJSONArray("groupList");

                        // The shared holder is cleared before refilling, whereas groupList is
                        // appended to.
                        SettingsState.groupHolder.getGrouplist().clear();

                        for (int i = 0; i < jSONArrayLongString.length(); i++) {
                            JSONObject group_vals = jSONArrayLongString.getJSONObject(i);

                            long groupId = group_vals.getLong(ApiKeys.groupKey);
                            String circleOwner = group_vals.getString(ApiKeys.sellerAd);
                            String groupName = group_vals.getString(ApiKeys.groupName);
                            int memberCount = group_vals.getInt(ApiKeys.messageCount);

                            GroupInfo groupInfo = new GroupInfo();
                            groupInfo.setSuperAdmin(circleOwner);
                            groupInfo.setGroupId(groupId);
                            groupInfo.setGroupName(groupName);
                            groupInfo.setMemberCount(memberCount);
                            groupList.add(groupInfo);

                            // The holder is keyed by group id, so two entries with the same id
                            // leave only the later one there, while groupList keeps both.
                            SettingsState.groupHolder.getGrouplist().put(groupId, groupInfo);
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(progressDialog!=null){
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }

                                // An empty key shows every received group, sorted by name.
                                filterGroups("");
                            }
                        });
                    }
                    else {
                        if(progressDialog!=null){
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }

                    break;
                }
            }
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(progressDialog!=null){
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            });
        }
    }

    @Override
    public void onLocalDataReceived(int action, Object value) {

    }

    @Override
    public void onClick(View v) {
        // Only the search button is handled here: tapping it shows the search field and hides the
        // button.
        switch (v.getId()){
            case R.id.search_button_group:{
                searchView.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.GONE);

                break;
            }
        }
    }
}
