/*
 * Shows a horizontal row of five tool entries (friends, add friend, groups, gift, stickers) built
 * from string resources and handed to a ChatLogToolsAdapter. Construction inflates the
 * chat_group_show layout and fills the row at once.
 */
package com.lantazo.messenger.chatlog;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class ShowChatHeaderWithGroup extends RelativeLayout {
    private ChatLogToolsAdapter adapter;
    ArrayList<ChatLogHeaderItem> items = new ArrayList<>();
    Activity activity;
    private RecyclerView recyclerView;
    /**
     * Item type for each entry, matched by index to menuNames, so 1 is friends and 5 is stickers.
     */
    private int[] itemTypes = {
            1,
            2,
            3,
            4,
            5,
    };

    public ShowChatHeaderWithGroup(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The context is cast to Activity, so constructing this view with another context throws
        // ClassCastException.
        activity = (Activity) context;
        initUI();
    }

    private void populateMenu() {
        String[] menuNames = new String[]{
                activity.getString(R.string.friends),
                activity.getString(R.string.app_name_add_friend),
                activity.getString(R.string.grouops),
                activity.getString(R.string.gift),
                activity.getString(R.string.ring_stickers)
        };
        items.clear();
        for (int i = 0; i < menuNames.length; i++) {
            ChatLogHeaderItem item = new ChatLogHeaderItem(itemTypes[i]);
            item.setItemName(menuNames[i]);
            items.add(item);
        }

        // The adapter is created once; a repeated populateMenu only notifies it, because it holds
        // the same items list.
        if (adapter == null) {
            adapter = new ChatLogToolsAdapter(activity, items);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void initUI() {
        inflate(activity, R.layout.chat_group_show, this);
        recyclerView = findViewById(R.id.group_member_add_bar);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        populateMenu();

    }
}
