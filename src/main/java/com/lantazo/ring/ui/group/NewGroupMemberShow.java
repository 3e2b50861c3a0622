/*
 * Lists the members of one group, identified by the id and name passed in the launching intent.
 * onCreate registers for a set of packet actions, builds a RecyclerView backed by
 * GroupMemberAdapter over memberList, and wires swipe-refresh and endless scrolling to request
 * more members from the current pivot. It also wires the toolbar search so text is debounced into
 * a search packet, and it sends the first member-list and group-details requests.
 * onReceivedMessage parses each reply on the calling thread. It merges paged members into
 * membersByIdentity, replaces the list with search results, removes members or updates their admin
 * flags, then posts the adapter refresh to the UI thread. Two static fields, superAdminIdentity
 * and currentGroupId, are shared with anything that reads them across instances.
 */
package com.lantazo.ring.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.EndlessScrollListener;
import com.lantazo.ring.profile.ui.contactrequests.GroupMemberAdapter;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ServerUrls;

import app.friends.RequestSender;
import app.messages.Packet;
import app.messages.SendData;
import actions.CommunicationProvider;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewGroupMemberShow extends BaseToolbarActivity implements PacketListener, View.OnClickListener {

    private String logTag = "NewGroupMemberShow";
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private GroupMemberAdapter memberAdapter;
    private long groupId;
    /**
     * The launching intent must store the group id under this key, because onCreate reads it with
     * getLongExtra.
     */
    public String groupIdKey = "groupid";
    private String groupNameKey = "gname";
    private String groupName = "";
    /**
     * The adapter shows this list. Cases 99 and 101 replace it and hand the new instance over
     * through setDataofMemberList, while cases 154 and 158 edit it in place.
     */
    ArrayList<GroupMember> memberList;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Starts at 0 and grows by the server's next pivot on each case-99 reply. It is passed as both
     * the second and third arguments of later member requests.
     */
    private long pivot = 0;
    Toolbar toolbar41;
    TextView titleView;
    LinearLayout backLayout;
    // packet action codes this screen listens to
    private int[] actionIds = new int[]{70, 99, 51, 52, 352, 356, 154, 156, 101, 158, 127};
    /**
     * This is static, so the value written by case 52 persists across instances and is read when
     * case 99 sorts members.
     */
    public static String superAdminIdentity = "";
    public boolean isAdmin = false;
    /**
     * Set from the intent in onCreate and kept static so it outlives this instance.
     */
    public static long currentGroupId = 0;
    /**
     * Keyed by user identity, so a member that appears in several pages is stored once, with the
     * latest entry winning. Case 101 clears it; case 99 only adds to it.
     */
    private ConcurrentHashMap<String, GroupMember> membersByIdentity;

    ImageView searchButton;

    SearchView searchView;
    private Handler handler;
    /**
     * removeCallbacksAndMessages(null) drops any pending search, so only text left unchanged for
     * 1000 ms is sent. For example, typing "ab" and then "abc" within a second sends only "abc".
     * The handler is created in onCreate before any listener can call this.
     */
    private void scheduleSearch(String text){
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchMembers(text);
            }
        }, 1000L);
    }

    /**
     * Builds an action-101 packet with a fresh packet id, the session id, this group's id, offset
     * 0 and the search text. Any exception is swallowed, so a failed build sends nothing.
     */
    private void searchMembers(String text){
        try {
            String packetID = SettingsState.getRandromPacketId();
            JSONObject jSONObject = new JSONObject();
            jSONObject.put(ApiKeys.ACTION, 101);
            jSONObject.put(ApiKeys.PACKET_ID, packetID);
            jSONObject.put(ApiKeys.SESSION_ID, ServerUrls.getSessionId());
            jSONObject.put(ApiKeys.GROUP_ID, groupId);
            jSONObject.put(ApiKeys.OFFSET, 0);
            jSONObject.put(ApiKeys.SEARCH_PARAM, text);
            SendData prSendd = new SendData(packetID, 101, 5, jSONObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(prSendd);
        }catch (Exception e){}

    }
    @Override
    public void onClick(View v) {
        // The search button swaps itself out for the search view.
        if(v.getId()==R.id.search_button_group){
            searchView.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_group_member_show);
        // Registration happens before the views and adapter are created, and is undone in
        // onDestroy.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, NewGroupMemberShow.this);
        memberList = new ArrayList<GroupMember>();

        recyclerView = (RecyclerView) findViewById(R.id.itemsRecyclerView);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.ringIDColor
                , R.color.ringIDColor
                , R.color.ringIDColor);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ShareHelper.errorLog(logTag, "Pivot valuee" + pivot);
                // A pull-to-refresh requests members from the current pivot instead of starting
                // over from 0.
                RequestSender.getGroupmember(groupId, pivot, pivot);
            }
        });

        recyclerView.setHasFixedSize(true);

        Intent myIntent = getIntent();
        // The group id defaults to 0 when the extra is missing; groupName stays null when its
        // extra is absent.
        groupId = myIntent.getLongExtra(groupIdKey, 0);
        groupName = myIntent.getStringExtra(groupNameKey);

        membersByIdentity = new ConcurrentHashMap<>();

        currentGroupId = groupId;

        layoutManager = new LinearLayoutManager(NewGroupMemberShow.this);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter starts with the empty memberList and the group id.
        memberAdapter = new GroupMemberAdapter(memberList, NewGroupMemberShow.this, groupId);
        recyclerView.setAdapter(memberAdapter);

        recyclerView.setOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // More members are requested on scroll only while a connection is available;
                // otherwise the scroll is ignored.
                if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                    RequestSender.getGroupmember(groupId, pivot, pivot);
                }
            }
        });

        handler = new Handler();
        // The toolbar text watcher trims non-empty text and schedules a search; clearing the text
        // schedules nothing, so the last results stay on screen.
        toolbar41 = setupCustomActionBarWithSearchEdittext(this, "Circle Members", R.layout.group_custom_bar_layout,"", new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!TextUtils.isEmpty(s.toString()))
                scheduleSearch(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        titleView = ((TextView)toolbar41.findViewById( R.id.custom_actionbar_tv_actionbarName));
        titleView.setText( groupName);

        backLayout  = toolbar41.findViewById(R.id.custom_actionbar_back_selection_with_search_LL);
        searchButton = toolbar41.findViewById(R.id.search_button_group);
        ImageView hideMe = toolbar41.findViewById(R.id.right_menu_btn);
        // The toolbar's right menu button is hidden on this screen.
        hideMe.setVisibility(View.GONE);
        searchView=toolbar41.findViewById(R.id.custom_actionbar_search_box_new_one);
        searchView.setQueryHint("Search...");
        // The inner search_plate view from androidx SearchView gets the app's own background.
        View searchPlate = searchView.findViewById(androidx.appcompat.R.id.search_plate);
        searchPlate.setBackgroundResource(R.drawable.top_bar_search_et_bg);
        searchView.setVisibility(View.GONE);

        searchButton.setOnClickListener(this);
        // The view is expanded now, while still hidden, so the field is already open when the
        // search button reveals it; clearFocus below keeps it from taking focus at start.
        searchView.onActionViewExpanded();
        // Both submit and change go through the same debounce. Returning false leaves SearchView's
        // default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                if(!TextUtils.isEmpty(query.toString()))
                    scheduleSearch(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if(!TextUtils.isEmpty(newText.toString()))
                    scheduleSearch(newText);
                return false;
            }
        });
        searchView.clearFocus();
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The first member page is requested from pivot 0 with 10, and group details are requested
        // alongside it.
        RequestSender.getGroupmember(groupId, 0, 10);
        RequestSender.groupDetails(groupId);
    }

    @Override
    protected void onDestroy() {
        // Removing the listener here stops replies from reaching a destroyed activity.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, NewGroupMemberShow.this);
        super.onDestroy();
    }

    /**
     * Local data events are ignored by this screen.
     */
    @Override
    public void onLocalDataReceived(int arg0, Object arg1) {
    }

    @Override
    public void onReceivedMessage(Packet packet) {

        // Any JSON error is logged and ends handling of that packet partway through.
        try {
            JSONObject outerRoot = packet.getJsonObject();
            int action = packet.getAction();
            ShareHelper.errorLog(logTag, "<Action>: " + action);
            ShareHelper.errorLog(logTag, "JsonObjec: " + outerRoot);

            switch (action) {
                case 158: {
                    final boolean isSuccess = outerRoot.getBoolean(ApiKeys.SUCCESS);
                    String userId = "";
                    // This local isAdmin shadows the field, so case 158 never changes the current
                    // user's own admin flag.
                    boolean isAdmin = false;

                    if (isSuccess) {

                        JSONArray memberListArray = outerRoot.getJSONArray(ApiKeys.MEMBER_LIST);
                        for (int k = 0; k < memberListArray.length(); k++) {
                            JSONObject memberObj = memberListArray.getJSONObject(k);
                            userId = memberObj.getString(ApiKeys.USER_IDENTITY);
                            isAdmin = memberObj.getBoolean(ApiKeys.IS_ADMIN);

                            // Identities are compared ignoring case, and only the first match is
                            // updated. Entries for members not in the list are skipped.
                            for (int i = 0; i < memberList.size(); i++) {
                                if (userId.equalsIgnoreCase(memberList.get(i).getUserIdentity())) {
                                    memberList.get(i).setAdmin(isAdmin);
                                    break;
                                }
                            }
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                memberAdapter.notifyDataSetChanged();
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                                          @Override
                                          public void run() {
                                              // Any unsuccessful reply shows this toast, and the
                                              // list is not changed.
                                              ShareHelper.toastLong(getApplicationContext(), "No member has been edited.");
                                          }
                                      }
                        );
                    }
                }
                break;

                case 127:
                    // A successful reply only redraws the existing list.
                    if (outerRoot.getBoolean(ApiKeys.SUCCESS)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                memberAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                    break;
                /* removed group members */
                case 154:
                    long removedId = 0;
                    final boolean isSuccess = outerRoot.getBoolean(ApiKeys.SUCCESS);
                    // A missing group id reads as 0, so the reply is applied only when it is
                    // successful and its id equals this screen's group.
                    final long groupId0 = outerRoot.has(ApiKeys.GROUP_ID) ? outerRoot.getLong(ApiKeys.GROUP_ID) : 0;
                    if (isSuccess && groupId0 == groupId) {
                        JSONArray removedMemberArray = outerRoot.getJSONArray(ApiKeys.MEMBER_IDS);
                        for (int k = 0; k < removedMemberArray.length(); k++) {
                            removedId = removedMemberArray.getLong(k);

                            // Only the first member with a matching user table id is removed; the
                            // break stops the loop right after the index shifts.
                            for (int i = 0; i < memberList.size(); i++) {
                                if(removedId==memberList.get(i).getUserTableId()){
                                    memberList.remove(i);
                                    break;
                                }
                            }
                        }

                        runOnUiThread(new Runnable() {
                                          @Override
                                          public void run() {
                                              // The same list instance is handed back to the
                                              // adapter before the redraw.
                                              memberAdapter.setDataofMemberList(memberList);
                                              memberAdapter.notifyDataSetChanged();
                                          }
                                      }
                        );

                    } else {
                        runOnUiThread(new Runnable() {
                                          @Override
                                          public void run() {
                                              ShareHelper.toastLong(getApplicationContext(), "Request did not processed successfully");
                                          }
                                      }
                        );
                    }
                    break;

                case 52:{
                    if (outerRoot.getBoolean(ApiKeys.SUCCESS)) {
                        // The super admin identity and this user's admin flag are stored and
                        // passed to the adapter. The subject id is read but not kept.
                        superAdminIdentity = outerRoot.getString(ApiKeys.SUPER_ADMIN);
                        outerRoot.getLong(ApiKeys.SUBJECT_ID);
                        isAdmin = outerRoot.getBoolean(ApiKeys.IS_ADMIN);
                        memberAdapter.setImaADmin(isAdmin);
                        memberAdapter.setRingidSuperAdmin(superAdminIdentity);
                    }

                }break;


                case 101: {
                    int sizeOfData;

                    // Each search reply starts from an empty list and map, so results replace the
                    // loaded pages. Later case-99 pages then merge into this map.
                    memberList = new ArrayList<>();
                    membersByIdentity.clear();

                    if (outerRoot.getBoolean(ApiKeys.SUCCESS)) {
                        JSONArray memberArray = outerRoot.getJSONArray(ApiKeys.MEMBER_LIST);
                        sizeOfData = memberArray.length();

                        if (sizeOfData > 0) {

                            for (int i = 0; i < sizeOfData; i++) {
                                JSONObject memberObj = memberArray.getJSONObject(i);
                                long groupId = memberObj.getLong(ApiKeys.GROUP_ID);

                                GroupMember member = new GroupMember();
                                member.setGroupId(groupId);
                                member.setUserIdentity(memberObj.getString(ApiKeys.USER_IDENTITY));
                                member.setUserTableId(memberObj.getLong("utId"));
                                member.setFirstName(memberObj.getString(ApiKeys.FIRST_NAME));
                                member.setUtId(memberObj.getLong("utId"));
                                member.setStatus(memberObj.getInt(ApiKeys.STATUS));
                                member.setUrlImage(memberObj.getString(ApiKeys.PROFILE_IMAGE));
                                member.setAdmin(memberObj.getBoolean(ApiKeys.IS_ADMIN));

                                membersByIdentity.put(memberObj.getString(ApiKeys.USER_IDENTITY), member);

                            }
                        }
                        // The list is built from the map's values without sorting, so the order
                        // follows ConcurrentHashMap iteration and not the server's order.
                        memberList = new ArrayList<>(membersByIdentity.values());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(false);

                                memberAdapter.setDataofMemberList(memberList);
                                memberAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                    else {
                        // On failure, the fresh empty list is shown and the spinner stops.
                        memberList.clear();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(false);
                                memberAdapter.setDataofMemberList(memberList);
                                memberAdapter.notifyDataSetChanged();
                            }
                        });
                    }

                }
                break;
                case 99:
                    final boolean isSucess = outerRoot.getBoolean(ApiKeys.SUCCESS);
                    // The pivot grows by each reply's next pivot; replies carrying 10, then 10,
                    // move it from 0 to 10 to 20.
                    long nxtPivot = outerRoot.getLong(ApiKeys.NEXT_PIVOT);
                    pivot+=nxtPivot;

                    if(isSucess) {
                        JSONArray memberArray = outerRoot.getJSONArray(ApiKeys.MEMBER_LIST);
                        int sizeOfData = memberArray.length();

                        if (sizeOfData > 0) {

                            for (int i = 0; i < sizeOfData; i++) {
                                JSONObject memberObj = memberArray.getJSONObject(i);
                                long groupId = memberObj.getLong(ApiKeys.GROUP_ID);

                                GroupMember member = new GroupMember();
                                member.setGroupId(groupId);
                                member.setUserIdentity(memberObj.getString(ApiKeys.USER_IDENTITY));
                                member.setUserTableId(memberObj.getLong("utId"));
                                member.setFirstName(memberObj.getString(ApiKeys.FIRST_NAME));
                                member.setUtId(memberObj.getLong("utId"));
                                member.setStatus(memberObj.getInt(ApiKeys.STATUS));
                                // A missing profile image is stored as an empty string.
                                if(memberObj.has(ApiKeys.PROFILE_IMAGE))
                                    member.setUrlImage(memberObj.getString(ApiKeys.PROFILE_IMAGE));
                                else
                                    member.setUrlImage("");
                                member.setAdmin(memberObj.getBoolean(ApiKeys.IS_ADMIN));

                                membersByIdentity.put(memberObj.getString(ApiKeys.USER_IDENTITY), member);

                            }
                            // The list is rebuilt from the whole map, so it holds every member
                            // gathered so far and not just this page.
                            memberList = new ArrayList<>(membersByIdentity.values());
                            // the super admin is kept at the top, the rest is sorted
                            GroupMember superAdminGroupMember = null;
                            // The super admin is taken out before sorting and reinserted at index
                            // 0, so the comparator cannot move it. For example, [A admin, S super
                            // admin, B] becomes [A, B] after removal and sorting, then [S, A, B].
                            for (int i=0;i<memberList.size();i++){
                                if(superAdminIdentity.equalsIgnoreCase(memberList.get(i).getUserIdentity())){
                                    superAdminGroupMember = memberList.get(i);
                                    memberList.remove(i);
                                    break;
                                }
                            }
                            Collections.sort(memberList, new GroupMember.AdminFirstComparator());
                            if(superAdminGroupMember!=null)
                                memberList.add(0,superAdminGroupMember);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshLayout.setRefreshing(false);
                                    memberAdapter.setDataofMemberList(memberList);
                                    memberAdapter.notifyDataSetChanged();
                                }
                            });

                        }
                    }
                    else {
                        // A failed page only stops the refresh spinner; the list stays as it was.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(false);
                            }
                        });
                    }
                break;
            }
        } catch (Exception ex) {
            ShareHelper.errorLog(logTag, "Exception: " + ex.toString());
        }
    }
}
