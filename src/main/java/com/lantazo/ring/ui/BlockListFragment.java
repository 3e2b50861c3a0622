/*
 * Shows a list of contacts for one role by merging two sources into a map keyed by user table id:
 * accepted friends taken from the friend map, then entries from the role's block map. The role
 * comes from the "ext_roleId" argument, falling back to the current user's table id, and it fixes
 * both the adapter and which server responses count. onCreateView registers the fragment with two
 * listener hubs, onActivityCreated builds the map and binds the adapter, and onDestroyView
 * unregisters it. Matching packet responses and panel-change actions later rebuild the whole list
 * on the UI thread through refreshList.
 */
package com.lantazo.ring.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.chat.FriendProfile;
import app.chat.listener.ActivityListenerRegistry;
import app.chat.listener.StickerItem;
import app.friends.UserHelper;
import app.messages.Packet;
import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileMenuHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.UserRoleLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Acts as the packet listener, the adapter's unblock callback and the action listener, so the same
 * instance is registered in onCreateView and removed in onDestroyView.
 */
public class BlockListFragment extends Fragment implements PacketListener, BlockListAdapter.UnblockListener, ActivityListenerRegistry.ActionListener {


    private View rootView;

    private Activity hostActivity;
    private ListView listView;
    /**
     * Keyed by user table id, so a contact found in both sources keeps only the entry put last.
     */
    private HashMap<Long, FriendProfile> contactMap;
    /**
     * Packet actions this fragment handles; the same array is passed to add and remove, so the two
     * calls must keep using this field.
     */
    private int[] friendActionIds = {243, 82};
    /**
     * Local action id handled in onReceivedAction; it is registered and removed with this same
     * array.
     */
    private int[] blockActionIds = {1023};

    private RelativeLayout emptyView;

    /**
     * Zero means no role was passed in arguments; onCreate replaces it with the user's own table
     * id.
     */
    private long roleId = 0;
    private BlockListAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept because onCreate builds the adapter with it and packet responses post their refresh
        // through it.
        hostActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key yields 0, which triggers the fallback below.
            roleId = getArguments().getLong("ext_roleId", 0);
        }

        ShareHelper.debugLog("BlockListFragment", "roleId " + roleId + " " + UserHelper.getInstance(App.getContext()).getOwnerUserTableId());

        if (roleId == 0) {
            roleId = UserHelper.getInstance(App.getContext()).getUserTableId();
        }

        // Needs hostActivity, so it relies on onAttach running before onCreate.
        adapter = new BlockListAdapter(hostActivity, roleId, BlockListFragment.this);


    }


    /**
     * Walks the friend uid map, keeps profiles whose friendship status is 1 and block value is 0,
     * and then appends the role's blocked entries.
     */
    private void loadFriendContacts() {
        Set set = UserHelper.getInstance(getActivity()).getFriendUidMap().keySet();
        Iterator itr = set.iterator();
        while (itr.hasNext()) {
            String id = (String) itr.next();
            Profile profile = UserHelper.getInstance(getActivity()).getFriendProfile(id);

            if (profile.getFriendShipStatus() == 1 && profile.getBlockValue() == 0) {
                ShareHelper.debugLog("BlockListFragment", "after : " + profile.getUserIdentity());
                FriendProfile friend = new FriendProfile();
                friend.setBlock(true);
                friend.setUtid(profile.getUserTableId());
                friend.setRingId(profile.getUserIdentity());
                friend.setFriendName(profile.getFullName());
                friend.setImagePath(profile.getImagePathWithOutPrefix());
                friend.setFriend(true);

                // Stored under the user table id; a later put with the same id replaces this
                // entry.
                contactMap.put(friend.getUtid(), friend);
            }
        }
        // Runs after the friends are added, so a user present in both sources ends up with the
        // block map's entry.
        addBlockedContacts();

    }

    /**
     * Converts each profile in the role's block map into a display item with name, table id,
     * identity and image path only.
     */
    private Vector<FriendProfile> loadBlockedContacts() {

        Vector<FriendProfile> contactBlock = new Vector<>();
        HashMap<Long, Profile> blockMap = UserHelper.getInstance(App.getContext()).getBlockListHelper().getBlockMap(roleId);
        // A null block map gives an empty vector, so refreshList still runs and can show the empty
        // view.
        if (blockMap != null) {

            Set<Map.Entry<Long, Profile>> entrySet = blockMap.entrySet();

            for (Map.Entry<Long, Profile> entry : entrySet) {
                FriendProfile friend = new FriendProfile();
                friend.setFriendName(entry.getValue().getFullName());
                friend.setUtid(entry.getValue().getUserTableId());
                friend.setRingId(entry.getValue().getUserIdentity());
                friend.setImagePath(entry.getValue().getImagePathWithOutPrefix());

                contactBlock.add(friend);
            }
        }

        ShareHelper.errorLog("BlockListFragment", "block list size:" + contactBlock.size());

        return contactBlock;
    }

    private void addBlockedContacts() {

        Vector<FriendProfile> blockedContacts = loadBlockedContacts();

        for (FriendProfile friend : blockedContacts) {
            contactMap.put(friend.getUtid(), friend);
        }
    }

    private void initContactMap() {
        contactMap = new HashMap<>();
    }

    /**
     * Rebuilds from scratch: the map is cleared, refilled from both sources and handed to the
     * adapter. It touches views, so every caller posts it to the UI thread. It also needs
     * contactMap and emptyView already set.
     */
    private void refreshList() {
        contactMap.clear();
        loadFriendContacts();
        adapter.setListDataNotify(contactMap);
        if (adapter.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Gives the adapter the current map before attaching it to the list, then syncs the empty view
     * once.
     */
    private void bindAdapter() {
        adapter.setContactListAdapterData(contactMap);
        listView.setAdapter(adapter);
        if (adapter.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ShareHelper.debugLog("BlockListFragment", "onActivityCreated ");
        // The map must exist before bindAdapter passes it and before refreshList clears and fills
        // it.
        initContactMap();
        bindAdapter();
        refreshList();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        ShareHelper.debugLog("BlockListFragment", "onCreateView");

        // Added with each view and removed in onDestroyView, so a recreated view is refreshed too.
        PacketQueueProcessor.getInstance().addActionReceiveListener(friendActionIds, BlockListFragment.this);

        ActivityListenerRegistry.getInstence().addActionReceiveListener(blockActionIds, BlockListFragment.this);

        rootView = inflater.inflate(R.layout.block_list_layout, container, false);
        listView = rootView.findViewById(R.id.block_list_view);
        // Nested scrolling on ListView is only available from API 21.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            listView.setNestedScrollingEnabled(true);
        }

        emptyView = rootView.findViewById(R.id.homeNoDataYetRLayout);
        // The list toggles this view on its own as well; refreshList and bindAdapter also set its
        // visibility explicitly.
        listView.setEmptyView(emptyView);

        ProfileMenuHelper.changeReflectionColor(hostActivity);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        ShareHelper.debugLog("BlockListFragment", "setUserVisibleHint called ++++ " + isVisibleToUser);
    }


    @Override
    public void onClickMultimedia(int actionId, Object value) {

    }

    @Override
    public void onDestroyOptionsMenu() {

        super.onDestroyOptionsMenu();
    }

    @Override
    public void onDestroyView() {
        ShareHelper.debugLog("BlockListFragment", "onDestroyView");
        // Removes the listeners added in onCreateView, so a detached view is no longer refreshed.
        ActivityListenerRegistry.getInstence().removeActionReceiveListener(blockActionIds, BlockListFragment.this);
        PacketQueueProcessor.getInstance().removeActionReceiveListener(friendActionIds, BlockListFragment.this);
        super.onDestroyView();
    }

    @Override
    public void onLocalDataReceived(int actionId, final Object value) {

    }

    @Override
    public void onReceivedMessage(Packet packet) {

        final int action = packet.getAction();
        // Only packets with a check byte of 0 or 1 are read; any others are dropped without
        // action.
        if (packet.getCheckByte() <= 1) {

            ShareHelper.errorLog("BlockListFragment", packet.getJsonObject().toString());

            JSONObject jObject = packet.getJsonObject();

            boolean success;
            try {
                // getBoolean throws if the key is missing or not boolean. The empty catch then
                // drops the packet, so no refresh happens.
                success = jObject.getBoolean(ApiKeys.success);

                switch (action) {
                    case 82:
                        // Action 82 only logs here and then shares the 243 handling below.
                        ShareHelper.debugLog("BlockListFragment", "TYPE_ACTION_UPDATE_CONTACT_ACCESS ");
                        // falls through to the shared refresh handling

                    case 243: {

                        // Refreshes only when the response is accepted for this role and reports
                        // success. The work is posted to the host activity's UI thread because
                        // refreshList updates views.
                        if (UserRoleLoader.shouldHandleResponse(roleId, jObject) && success) {
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ShareHelper.debugLog("BlockListFragment", "ACTION_BLOCK_UNBLOCK_FRIEND " + action);
                                    refreshList();

                                }
                            });
                        }

                    }
                    break;
                }
            } catch (Exception e) {

            }
        }

    }

    @Override
    public void onReceivedAction(int actionId, Object object) {
        switch (actionId) {
            case 1023: {
                // The refresh is run on the UI thread because it updates the list and empty view.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        final StickerItem item = (StickerItem) object;

                        ShareHelper.debugLog("BlockListFragment", " onReceivedAction == ACTION_BLOCK_PANEL_CHANGE" + (item != null && item.isFriend()));
                        // A null item or one flagged as a friend leaves the list unchanged. For
                        // example, an item with isFriend() false triggers a full rebuild.
                        if (item != null && !item.isFriend()) {
                            ShareHelper.debugLog("BlockListFragment", "BlockListFragmentonReceivedAction>> notify");
                            refreshList();
                        }
                    }
                });
            }
            break;
        }
    }

    /**
     * Unblock clicks from the adapter do nothing here; the list is only rebuilt on packets 82 or
     * 243 or action 1023.
     */
    @Override
    public void unblockButtonClicked() {
    }
}
