/*
 * Shows a horizontal strip of five chat log header actions and redraws the new-friend-request
 * entry when a stored preference changes. Setup inflates the layout, registers with the shared
 * preferences store and fills the strip unless the app is the agent type. For the agent type the
 * adapter stays null, so preference changes are ignored.
 */
package com.lantazo.messenger.chatlog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import app.friends.PreferenceStore;

import java.util.ArrayList;

public class ShowChatHeaderFriend extends RelativeLayout implements SharedPreferences.OnSharedPreferenceChangeListener {
    ArrayList<ChatLogHeaderItem> items = new ArrayList<>();
    Activity activity;
    private RecyclerView recyclerView;
    /**
     * Each id is paired by index with a title in populateMenu, so both arrays must keep the same
     * length and order.
     */
    private int[] actionIds = {
            0,
            1,
            2,
            3,
            4
    };
    private ChatLogHeaderAdapter adapter;

    public ShowChatHeaderFriend(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        activity = (Activity) context;
        initUI();
    }

    private void populateMenu() {
        String[] titles = new String[]{
                activity.getString(R.string.my_profile),
                activity.getString(R.string.add),
                activity.getString(R.string.invite),
                activity.getString(R.string.pending_friend),
                activity.getString(R.string.suggestion_friend)
        };
        items.clear();
        for (int i = 0; i < titles.length; i++) {
            ChatLogHeaderItem item = new ChatLogHeaderItem(actionIds[i]);
            item.setItemName(titles[i]);
            items.add(item);
        }

        // The adapter is built once over the same items list. Later calls refill that list in
        // place and only notify the adapter.
        if(adapter == null) {
            adapter = new ChatLogHeaderAdapter(activity, items);
            recyclerView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    public void initUI() {
        inflate(activity, R.layout.chat_group_show, this);
        PreferenceStore.getInstance(App.getContext()).getSharedPreference().registerOnSharedPreferenceChangeListener(this);
        recyclerView = findViewById(R.id.group_member_add_bar);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        if (!AppUtils.isAppTypeAgent()) {
            populateMenu();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        ShareHelper.debugLog("NEW_FRIEND_REQ", "key>>" +key);
        // Only the "preuifc" key, in any letter case, redraws the single item that the adapter
        // reports as its new-request position.
        if("preuifc".equalsIgnoreCase(key) && adapter != null) {
            ShareHelper.debugLog("NEW_FRIEND_REQ", "position>>" + adapter.getNewRequestPosition());
            adapter.notifyItemChanged(adapter.getNewRequestPosition());
        }
    }
}
