/*
 * Shows the user's friends in a searchable, multi-select list and sends one block request for the
 * selected user ids. On each resume a background thread reloads the friend list and drops entries
 * that are already fully blocked or not friendship status 1. It then hands the list to the adapter
 * on the UI thread. The adapter calls back into addFriend and removeFriend, which maintain the
 * selection map that enables or disables the save button. Action 243 packets are handled here, and
 * a successful reply with "bv" 0 closes the screen.
 */
package com.lantazo.ring.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.utils.ApiKeys;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.chat.ChatUtils;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FriendPickerForBlockActivity extends BaseToolbarActivity implements BlockListAdapter2.FriendActionListener, View.OnClickListener, PacketListener {


    private UserHelper friendListHelper;
    private List<Profile> friendList;
    private ListView friendListView;
    private ProgressBar progressBar;
    LinearLayout backSelectionLayout;
    SearchView searchView;
    Toolbar toolbar33;
    /**
     * Selected profiles keyed by user id. The key set becomes the id array of the block request,
     * and re-adding the same id only overwrites its entry.
     */
    private Map<Long, Profile> selectedProfiles;
    private TextView saveButton;
    // actions this screen listens for
    private int[] blockActions = new int[]{
            243
    };
    private BlockListAdapter2 friendListAdapter;

    public FriendPickerForBlockActivity() {
    }

    /**
     * The adapter is created at the end over a still-empty friendList, which is filled by
     * refreshTask from onResume. The save button starts disabled and dimmed until something is
     * selected.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.friend_picker_for_block_layout);
        PacketQueueProcessor.getInstance().addActionReceiveListener(blockActions, this);
        selectedProfiles = new HashMap<>();
        friendList = new ArrayList<>();
        new ArrayList<>();

        friendListHelper = UserHelper.getInstance(FriendPickerForBlockActivity.this);
        friendListView = (ListView) findViewById(R.id.frind_list_view);

        toolbar33 = setupCustomActionBar(FriendPickerForBlockActivity.this, R.layout.custom_actionbar_layout_only_search_view);
        saveButton = (TextView) toolbar33.findViewById(R.id.btn_save);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setAlpha(0.5f);
        saveButton.setEnabled(false);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        progressBar.setIndeterminate(true);
        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.ringprogress));
        saveButton.setOnClickListener(this);
        searchView = toolbar33.findViewById(R.id.searchView1);
        // Hides the search icon and expands the view so the query field stays open instead of
        // collapsing behind a button.
        View search_plate = searchView.findViewById(com.facebook.R.id.search_plate);
        search_plate.setBackgroundResource(R.drawable.top_bar_search_et_bg);
        ImageView img = (ImageView) searchView.findViewById(com.facebook.R.id.search_button);
        img.setVisibility(View.GONE);
        searchView.onActionViewExpanded();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                filterList(s);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                filterList(s);
                return false;
            }
        });
        searchView.clearFocus();
        backSelectionLayout = toolbar33.findViewById(R.id.actionbar_back_selection_layout);
        backSelectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setupAdapter();
    }

    /**
     * Boxed Long keys are unboxed into the long[] the sender needs; the other arguments are fixed
     * at 0 and 0L. The reply arrives through onReceivedMessage.
     */
    private void sendBlockRequest() {
        RequestSender.sendBlockUnblockRequest(
                "FriendPickerForBlockActivity",
                0,
                toPrimitives(selectedProfiles.keySet().toArray(new Long[]{})),
                0L
        );
    }

    /**
     * Filtering is left to the adapter's Filter. friendListAdapter exists by the time the user can
     * type because setupAdapter runs at the end of onCreate.
     */
    private void filterList(CharSequence seq) {
        friendListAdapter.getFilter().filter(seq);
    }

    /**
     * Iterator.remove is used so entries can be dropped while walking the list without a
     * ConcurrentModificationException. Every entry has its selected flag reset, so a refreshed
     * list starts with nothing marked.
     */
    private void removeBlockedProfiles() {
        Iterator<Profile> iterator = friendList.iterator();
        while (iterator.hasNext()) {
            Profile key = iterator.next();
            key.setSelected(false);
            ShareHelper.errorLog("FriendPickerForBlockActivity", key.getFullName());
            // keep only friends (status 1) that are not fully blocked
            if (ChatUtils.isFullBlockByMe(key.getUserTableId(), 0L) || key.getFriendShipStatus() != 1) {
                iterator.remove();
            }
        }
    }

    /**
     * Appends rather than replaces, so the caller must clear friendList first, as refreshTask
     * does.
     */
    private void loadFriendList() {
        friendList.addAll(friendListHelper.getFriendlist());
    }

    private void setupAdapter() {
        friendListAdapter = new BlockListAdapter2(this, friendList, this);
        friendListView.setAdapter(friendListAdapter);
    }

    /**
     * Unboxes each element in order. For example, {5L, 9L} gives [5, 9], and empty input gives an
     * empty array. A null element would throw NullPointerException on longValue.
     */
    public static long[] toPrimitives(Long... oBytes) {
        long[] bytes = new long[oBytes.length];

        for (int i = 0; i < oBytes.length; i++) {
            bytes[i] = oBytes[i].longValue();
        }

        return bytes;
    }

    @Override
    public void addFriend(long l, Profile profile) {
        // Any selection turns the save button fully opaque and clickable.
        selectedProfiles.put(new Long(l), profile);
        saveButton.setEnabled(true);
        saveButton.setAlpha(1f);
    }

    @Override
    public void removeFriend(long l, Profile profile) {
        Long id = new Long(l);
        if (selectedProfiles.containsKey(id)) {
            selectedProfiles.remove(id);
        }
        // The button is disabled only once the map is empty. With two ids selected, removing one
        // leaves it enabled.
        if (selectedProfiles.size() == 0) {
            saveButton.setEnabled(false);
            saveButton.setAlpha(0.5f);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_save) {
            // Guards against sending a request with no ids even if the button was clicked.
            if (!selectedProfiles.isEmpty()) {
                sendBlockRequest();
            }
        }
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        int action = packet.getAction();
        // Only packets with a check byte of 0 or 1 are processed. A missing "success" or "bv" key
        // throws JSONException, and that packet is then dropped by the empty catch.
        if (packet.getCheckByte() <= 1) {
            ShareHelper.errorLog("FriendPickerForBlockActivity", packet.getJsonObject().toString());
            JSONObject jsonObject = packet.getJsonObject();
            ShareHelper.errorLog("FriendPickerForBlockActivity", packet.getJsonObject().toString());
            try {
                if (jsonObject.getBoolean(ApiKeys.success)) {
                    switch (action) {
                        case 243:
                            int blockValue = jsonObject.getInt("bv");
                            if (blockValue == 0) {
                                ShareHelper.debugLog("FriendPickerForBlockActivity", "blockValue = " + blockValue);
                                // finish is posted with runOnUiThread so it runs on the UI thread
                                // whichever thread delivers the packet.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                });
                            }
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onLocalDataReceived(int i, Object obj) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume shows the spinner and starts a fresh thread, so returning to the screen
        // reloads the list from UserHelper.
        progressBar.setVisibility(View.VISIBLE);
        new Thread(refreshTask).start();
    }

    Runnable refreshTask = new Runnable() {
        public void run() {
            // The list is cleared, refilled and pruned under the friendList lock. The UI-thread
            // block takes the same lock before handing the list to the adapter, so the adapter
            // never sees a half-built list.
            synchronized (friendList) {
                friendList.clear();
                loadFriendList();
                removeBlockedProfiles();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    synchronized (friendList) {
                        friendListAdapter.setContactListAdapterData(friendList);
                    }
                    friendListAdapter.notifyDataSetChanged();
                }
            });

        }
    };
}
