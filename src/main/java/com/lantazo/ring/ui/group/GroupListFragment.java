/*
 * Shows the user's groups as a searchable, name-sorted list built from the shared cache in
 * SettingsState.groupHolder. When its view is created, the fragment registers with
 * PacketQueueProcessor for a fixed set of action codes, sets up the search box and list, and sends
 * a group-list request. The action-70 reply is merged into the cache, and refreshGroupList then
 * rebuilds filteredGroups, which the inner adapter and the row click handler both read by
 * position. Other incoming actions either redraw from the cache or send a fresh request. Every
 * replacement of filteredGroups is followed by an adapter notification or a new adapter.
 */
package com.lantazo.ring.ui.group;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.HomeActivity;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.NetworkUtils;

import app.messages.Packet;
import app.messages.SendData;
import actions.CommunicationProvider;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a PacketListener for server replies and as a click listener for the create-group button.
 * Replies that touch views post that work through runOnUiThread.
 */
public class GroupListFragment extends VisibleHintFragment implements PacketListener, View.OnClickListener {
    /**
     * Replaced by a new list on each refreshGroupList call. It stays null until the first refresh,
     * and while it is null the adapter's getCount returns 0.
     */
    private ArrayList<GroupInfo> filteredGroups;
    private GroupListAdapter adapter;
    /**
     * Rebuilt from scratch from the group's member map each time a row's chat area is clicked.
     */
    ArrayList<GroupMember> selectedMembers;
    private ListView groupListView;
    /**
     * The same array instance is passed to both addActionReceiveListener and
     * removeActionReceiveListener, so registration and removal cover the same codes.
     */
    private int[] actionCodes = new int[]{70, 99, 51, 352, 356, 154, 354, 156};
    private ProgressDialog progressDialog;
    SearchView searchView;
    private View rootView;
    String logTag = "MyCircleListFragment";
    /**
     * Highest "ut" value seen in any group-list reply. It starts at 0 and only ever increases.
     */
    long latestUpdateTime = 0;
    private TextView noResultText;
    private ImageView noResultImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.grouplist_layout, container, false);

        // Registration happens before initUI because initUI sends the group-list request, so the
        // reply already has this listener to reach.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        initUI();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Unregistering stops later packets from calling into a fragment whose views are gone. Any
        // dialog still open belongs to the activity window, so it is closed here.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Shows a cancelable progress dialog and sends a group-list request (action 70). Only the
     * action-70 branch of onReceivedMessage dismisses the dialog, so a call that gets no reply
     * leaves it open until the user cancels it. Each call first dismisses any dialog still held in
     * the field, so only the newest dialog is shown.
     */
    private synchronized void fetchCircleList() throws JSONException {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The two trailing true arguments make the dialog indeterminate and cancelable, so the
        // user can close it if no reply arrives.
        progressDialog = ProgressDialog.show(this.getActivity(), "Fetching circle data", getString(R.string.please_wait), true, true);
        // The same random id goes into the JSON body and into the SendData wrapper.
        String packetId = SettingsState.getRandromPacketId();
        JSONObject objPacket = new JSONObject();
        objPacket.put(ApiKeys.action, 70);
        objPacket.put(ApiKeys.packageId, packetId);
        // "ut" is always sent as 0, not latestUpdateTime, so every request carries the same time
        // value.
        objPacket.put("ut", 0);
        objPacket.put(ApiKeys.groupMute, 0);
        objPacket.put(ApiKeys.sessionId, ServerUrls.getSessionId());

        SendData reqPacket = new SendData(packetId, 70, 5, objPacket);
        CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(reqPacket);
    }

    /**
     * Order matters here. Views and listeners are wired first, then the session is checked, then
     * members from a pending share are merged into the cache, and only then is the list requested
     * and drawn from whatever the cache already holds.
     */
    private void initUI() {

        searchView = (SearchView) rootView.findViewById(R.id.custom_actionbar_search_box_new_one);
        searchView.setQueryHint("Enter Circle Name");
        searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.circle_search_bar_bg);
        // Expanding keeps the search field open instead of collapsed to an icon. The clearFocus
        // call further down drops the focus that expanding gives it.
        searchView.onActionViewExpanded();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit and text change both refilter with the trimmed query. Returning false
                // leaves SearchView to do its default handling.
                refreshGroupList(query.toString().trim());
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                refreshGroupList(newText.toString().trim());

                return false;
            }
        });
        searchView.clearFocus();

        groupListView = rootView.findViewById(R.id.group_list);
        noResultImage = rootView.findViewById(R.id.noResultIV);
        noResultImage.setVisibility(View.GONE);
        noResultText = rootView.findViewById(R.id.noResultTxt);
        noResultText.setVisibility(View.GONE);

        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Connectivity is checked before opening the group screen. Offline, a toast is
                // shown and nothing else happens.
                if (NetworkUtils.isConnectedToInternet(getActivity())) {
                    Intent i = new Intent(
                            getActivity(), GroupMainActivity.class);
                    // position indexes filteredGroups, the list the adapter draws from, so the two
                    // must not be replaced without notifying the adapter.
                    i.putExtra("StringGrpId", filteredGroups.get(position).getGroupId());
                    startActivity(i);
                } else {
                    Toast.makeText(getActivity(), R.string.check_network,
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        if (NetworkUtils.isConnectedToInternet(getActivity())) {
            // An expired or empty session sends the user to HomeActivity with CLEAR_TOP and
            // finishes the host activity. Any exception from this is swallowed, and the rest of
            // initUI still runs.
            if (ServerUrls.isSessionExpire() || ServerUrls.getSessionId().length() < 1) {
                try {
                    Intent i = new Intent(getActivity(), HomeActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    getActivity().finish();
                } catch (Exception e) {
                }
            }
        } else
            Toast.makeText(getActivity(), R.string.check_network, Toast.LENGTH_SHORT).show();

        // Add the friends picked for the group as its members
        if (ShareHelper.isSmsSent) {
            try {
                // Index i reads both the selected friends and ShareHelper.pendingFlags, so
                // the two lists must be the same length and in the same order. Any exception ends
                // the loop, and members already added stay in the cached group.
                for (int i = 0; i < SelectedFriends.getAllSelectedFriend().size(); i++) {
                    Profile frnd = SelectedFriends.getAllSelectedFriend().get(i);
                    GroupMember member = new GroupMember();
                    member.setUserIdentity(frnd.getUserIdentity());
                    member.setUserTableId(frnd.getUserTableId());
                    member.setFirstName(frnd.getFirstName());
                    member.setGender(frnd.getGender());
                    member.setAdmin(ShareHelper.pendingFlags.get(i));
                    member.setMobilePhone(frnd.getPhoneNo());
                    // Members are keyed by user identity, so adding the same friend twice
                    // overwrites the entry. The target group is looked up with
                    // ShareHelper.lastShareTime as its key.
                    SettingsState.groupHolder.getGrouplist().get(ShareHelper.lastShareTime).getMembers().put(frnd.getUserIdentity(), member);

                }
            } catch (Exception e) {
            } finally {
                // The flag and the pending list are cleared in finally, so the merge is attempted
                // only once, whether it succeeded or not.
                ShareHelper.isSmsSent = false;
                ShareHelper.pendingFlags = null;
            }
        }

        // The flag is cleared before requesting. The unconditional request below is sent either
        // way, and because each fetchCircleList call closes the dialog held before it, only the
        // newest dialog remains.
        if (ShareHelper.isAppInvited) {
            ShareHelper.isAppInvited = false;
            try {
                fetchCircleList();
            } catch (Exception e) {
            }

        }
        try {
            fetchCircleList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Draws the cached groups right away, so known groups appear before the server reply
        // arrives.
        refreshGroupList("");

    }

    /**
     * An empty key takes every cached group. Any other key keeps groups whose name contains it,
     * ignoring case. Example: key "fam" matches "My Family" ("my family".indexOf("fam") is 3) but
     * not "Friends". The result is then sorted and drives which of the list, the no-result text
     * and the image is visible.
     */
    private synchronized void refreshGroupList(String searchKey) {

        try {
            int searchKeyLength = searchKey.length();
            if (searchKeyLength > 0) {
                boolean matches = false;
                filteredGroups = new ArrayList<GroupInfo>();

                // In the search branch a null or empty cache simply yields an empty list.
                if (SettingsState.groupHolder != null && SettingsState.groupHolder.getGrouplist().size() > 0) {
                    for (Long elementKey : SettingsState.groupHolder.getGrouplist().keySet()) {
                        matches = false;
                        // A key longer than the name can never be contained in it, so that case is
                        // rejected before indexOf runs.
                        if ((searchKeyLength <= SettingsState.groupHolder.getGrouplist().get(Long.valueOf(elementKey)).getGroupName().length()) && ((SettingsState.groupHolder.getGrouplist().get(Long.valueOf(elementKey)).getGroupName().toLowerCase().indexOf(searchKey.toLowerCase())) >= 0)) {
                            matches = true;
                        }
                        if (matches) {
                            filteredGroups.add(SettingsState.groupHolder.getGrouplist().get(Long.valueOf(elementKey)));
                        }
                    }
                }
            } else {
                filteredGroups = new ArrayList<GroupInfo>();
                // This branch reads groupHolder without a null check. If it throws, the catch
                // below logs the error and the views keep their previous state.
                for (Long elementKey : SettingsState.groupHolder.getGrouplist().keySet()) {
                    filteredGroups.add(SettingsState.groupHolder.getGrouplist().get(Long.valueOf(elementKey)));
                }
            }
            // Collections.sort is stable, so names that are equal ignoring case keep their map
            // iteration order.
            Collections.sort(filteredGroups, new GroupNameComparator());
            if (adapter != null) {
                if (filteredGroups.size() > 0) {
                    noResultImage.setVisibility(View.GONE);
                    noResultText.setVisibility(View.GONE);
                    groupListView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                } else {
                    // With an empty result, a non-empty search key shows the no-result text, while
                    // an empty key shows the image because the cache holds no groups at all.
                    if (searchKeyLength > 0) {
                        noResultText.setVisibility(View.VISIBLE);
                        groupListView.setVisibility(View.GONE);
                        noResultImage.setVisibility(View.GONE);
                    } else {
                        noResultText.setVisibility(View.GONE);
                        groupListView.setVisibility(View.GONE);
                        noResultImage.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // On the first refresh the adapter is created and attached. setAdapter makes the
                // list read the new data, so no notify call is needed on this path.
                adapter = new GroupListAdapter(getActivity());
                groupListView.setAdapter(adapter);
                if (filteredGroups.size() > 0) {
                    noResultImage.setVisibility(View.GONE);
                    noResultText.setVisibility(View.GONE);
                    groupListView.setVisibility(View.VISIBLE);
                } else {
                    if (searchKeyLength > 0) {
                        noResultText.setVisibility(View.VISIBLE);
                        groupListView.setVisibility(View.GONE);
                        noResultImage.setVisibility(View.GONE);
                    } else {
                        noResultText.setVisibility(View.GONE);
                        groupListView.setVisibility(View.GONE);
                        noResultImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, so a search keystroke never crashes the
            // fragment.
            ShareHelper.errorLog("GroupListActivity", e.toString());
            return;
        }

    }

    /**
     * Case-insensitive name order. A null group name throws here, and refreshGroupList catches it.
     */
    public class GroupNameComparator implements Comparator<GroupInfo> {
        @Override
        public int compare(GroupInfo o1, GroupInfo o2) {
            return o1.getGroupName().compareToIgnoreCase(o2.getGroupName());
        }
    }

    @Override
    public void onClick(View v) {
        if (NetworkUtils.isConnectedToInternet(getActivity())) {
            switch (v.getId()) {
                // Only the create-group button is handled. ShareHelper.isTwitterShared is reset
                // before CreateGroupActivity opens.
                case R.id.right_menu_btn:
                    try {
                        ShareHelper.isTwitterShared = false;
                        Intent intent = new Intent(
                                getActivity(), CreateGroupActivity.class);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                    break;
            }
        } else
            Toast.makeText(getActivity(), R.string.check_network, Toast.LENGTH_SHORT).show();

    }

    /**
     * Only the string "chatcountergroup", in any letter case, triggers a redraw. Any other value
     * or type is ignored.
     */
    @Override
    public void onLocalDataReceived(final int requestType, final Object value) {
        try {
            if (String.class.isInstance(value)) {
                final String data = (String) value;
                if (data.equalsIgnoreCase("chatcountergroup")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Notifying an existing adapter makes rows rebind. If there is no
                            // adapter yet, one is created so the list gets drawn.
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter = new GroupListAdapter(getActivity());
                                groupListView.setAdapter(adapter);
                            }
                        }
                    });
                }
            }
        } catch (final Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject json = packet.getJsonObject();
            int action = packet.getAction();

            ShareHelper.errorLog(logTag, "<Action>: " + action);
            // Actions 51, 352, 154 and 156 redraw from the cache without contacting the server.
            // Actions 354 and 356 send a new group-list request. Action 70 carries the list
            // itself.
            switch (action) {
                case 152:
                    // Group deleted
                    if (json.getBoolean(ApiKeys.success)) {

                        // The removed group is taken from NewGroupMemberShow.currentGroupId, not
                        // from the packet. The host activity is then finished and
                        // CircleParentActivity is restarted on tab position 1 with CLEAR_TOP.
                        SettingsState.groupHolder.getGrouplist().remove(NewGroupMemberShow.currentGroupId);

                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "Group deleted successfully", Toast.LENGTH_SHORT).show();
                            }
                        });

                        Intent intent = new Intent(getActivity(), CircleParentActivity.class);
                        intent.putExtra(CircleParentActivity.TAB_POSITION_KEY, 1);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getActivity().finish();
                        startActivity(intent);
                    }
                    break;
                case 51:
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            refreshGroupList("");

                        }
                    });
                    break;
                case 352:
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            refreshGroupList("");
                        }
                    });
                    break;
                case 154:
                    ShareHelper.errorLog(logTag, "TYPE_REMOVE_GROUP_MEMBER");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            refreshGroupList("");
                        }
                    });
                    break;
                case 53:
                    // Group left
                    if (json.getBoolean(ApiKeys.success)) {
                        // Handled the same way as action 152: the group in
                        // NewGroupMemberShow.currentGroupId is dropped from the cache and
                        // CircleParentActivity is restarted on tab 1.
                        SettingsState.groupHolder.getGrouplist().remove(NewGroupMemberShow.currentGroupId);

                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "Group Leave successfully", Toast.LENGTH_SHORT).show();
                            }
                        });

                        Intent intent = new Intent(getActivity(), CircleParentActivity.class);
                        intent.putExtra(CircleParentActivity.TAB_POSITION_KEY, 1);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getActivity().finish();
                        startActivity(intent);
                    }
                    break;

                case 156:
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            refreshGroupList("");
                        }
                    });
                    break;

                case 354:
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            try {
                                // Runs on the UI thread because fetchCircleList shows a
                                // ProgressDialog.
                                fetchCircleList();
                            } catch (Exception r) {
                                r.printStackTrace();
                            }
                        }
                    });
                    break;

                case 356:
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                fetchCircleList();
                            } catch (Exception r) {
                                r.printStackTrace();
                            }
                        }
                    });
                    break;
                case 70:
                    // Group list response

                    ShareHelper.errorLog(logTag, "GroupList" + packet.getJsonObject().toString());

                    if (json.getBoolean(ApiKeys.success)) {
                        // A missing key in any entry throws a JSONException and ends the loop.
                        // Entries already stored stay in the cache, and the catch at the end
                        // leaves the dialog open.
                        JSONArray groupInfo = json.getJSONArray("groupList");
                        for (int i = 0; i < groupInfo.length(); i++) {
                            JSONObject all = groupInfo.getJSONObject(i);
                            // Each group is stored under its group key, replacing any cached entry
                            // with that key. Groups absent from the reply stay in the cache.
                            long groupKeyL = all.getLong(ApiKeys.groupKey);
                            String groupOwner = all.getString(ApiKeys.sellerAd);
                            String groupName = all.getString(ApiKeys.groupName);
                            // The member count is read from the ApiKeys.messageCount field of each
                            // entry.
                            int memberCount = all.getInt(ApiKeys.messageCount);
                            GroupInfo info = new GroupInfo();
                            info.setSuperAdmin(groupOwner);
                            info.setGroupId(groupKeyL);
                            info.setGroupName(groupName);
                            info.setMemberCount(memberCount);
                            // "ut" is optional per entry and only ever raises latestUpdateTime.
                            // Example: replies with 1500 and then 1200 leave it at 1500.
                            if (all.has("ut")) {
                                long update_time = all.getLong("ut");
                                info.setUpdateTime(update_time);
                                if (update_time > latestUpdateTime)
                                    latestUpdateTime = update_time;
                            }
                            SettingsState.groupHolder.getGrouplist().put(groupKeyL, info);
                        }

                        int generalPedaCountprivate = SettingsState.pendingCount;
                        int visibleFlag = SettingsState.visibleCount;
                        // The dialog is dismissed and the list rebuilt on the UI thread, after
                        // every entry has been merged.
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                refreshGroupList("");
                            }
                        });
                    } else {
                        // A reply with success false only closes the dialog. The cache and the
                        // list stay as they were.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            // Any parse or view error in any branch is logged here and then dropped.
            ShareHelper.errorLog("Groupactivity exception", "" + e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (NetworkUtils.isConnectedToInternet(getActivity())) {
            // Redirects like initUI does but without finishing the host activity, so the user can
            // return to this screen.
            if (ServerUrls.isSessionExpire() || ServerUrls.getSessionId().length() < 1) {
                try {
                    Intent i = new Intent(getActivity(), HomeActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } catch (Exception e) {
                }
            }
        } else
            Toast.makeText(getActivity(), R.string.check_network, Toast.LENGTH_SHORT).show();

        try {
            // Refiltering only happens when another screen has set this flag. It is cleared first
            // so the rebuild happens once.
            if (ShareHelper.groupListRefreshNeeded) {
                ShareHelper.groupListRefreshNeeded = false;
                refreshGroupList("");
            }
            if (ShareHelper.groupListUpdated) {
                ShareHelper.groupListUpdated = false;
            }
            // Rows are redrawn on every resume, so changes made to cached groups while away show
            // up even without a refilter.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            } else {
                adapter = new GroupListAdapter(getActivity());
                groupListView.setAdapter(adapter);
            }
            searchView.clearFocus();
        } catch (Exception | Error e) {
        }
    }

    @Override
    protected void onVisible() {
    }

    @Override
    protected void onInvisible() {
    }


    class GroupListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public GroupListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Row count follows filteredGroups, and is 0 while the cache or the filtered list is
            // null.
            if ((SettingsState.groupHolder != null)
                    && (filteredGroups != null)) {
                return filteredGroups.size();
            } else
                return 0;
        }

        @Override
        public Object getItem(int position) {
            // Both getItem and getItemId return the position itself. Callers index filteredGroups
            // directly instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New row views are inflated once and their child views cached in a ViewHolder tag.
            // Recycled rows reuse the holder and are fully rebound below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.group_element, null);

                holder = new ViewHolder();
                holder.nameText = (TextView) convertView
                        .findViewById(R.id.groupName);

                holder.memberCountText = (TextView) convertView
                        .findViewById(R.id.noOfMembers);
                holder.iconView = (ImageView) convertView
                        .findViewById(R.id.groupIcon);
                holder.chatCounterText = (TextView) convertView.findViewById(R.id.chat_counter_group);
                holder.chatLayout = (LinearLayout) convertView.findViewById(R.id.ll_chat_group);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameText.setText(filteredGroups.get(position).getGroupName());
            ShareHelper.debugLog("group1", filteredGroups.get(position).getGroupName());
            holder.memberCountText.setText(filteredGroups.get(position).getMemberCount() + " members");
            ShareHelper.errorLog(logTag, "Group name: " + filteredGroups.get(position).getGroupName() + "  Member count: " + filteredGroups.get(position).getMemberCount());
            // The same fixed drawable is set as the icon on every row.
            holder.iconView.setImageDrawable(getResources().getDrawable(2131232140));

            // A new listener is set on each bind, so a recycled row always acts on the group at
            // its current position.
            holder.chatLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Before copying, the click checks that the group is still in the cache,
                        // since it may have been removed after the list was drawn. Any failure
                        // inside the handler is swallowed.
                        if (!SettingsState.groupHolder.getGrouplist().containsKey(filteredGroups.get(position).getGroupId())) {
                            Toast.makeText(getActivity(), "You are not longer member of this group.", Toast.LENGTH_SHORT).show();
                        } else {
                            selectedMembers = new ArrayList<GroupMember>();
                            for (String memberKey : SettingsState.groupHolder.getGrouplist().get(filteredGroups.get(position).getGroupId()).getMembers().keySet()) {
                                selectedMembers.add(SettingsState.groupHolder.getGrouplist().get(filteredGroups.get(position).getGroupId()).getMembers().get(memberKey));
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
            });
            return convertView;
        }

        /**
         * Holds the row's child views so recycled rows skip repeated findViewById calls.
         */
        final class ViewHolder {
            TextView nameText;
            TextView memberCountText;
            ImageView iconView;
            TextView chatCounterText;
            LinearLayout chatLayout;
        }
    }
}
