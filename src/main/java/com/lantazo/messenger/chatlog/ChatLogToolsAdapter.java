/*
 * Uses the same row layout and binding steps as ChatLogHeaderAdapter, but maps type codes to a
 * different set of tools: 1 and 2 open the add-friend screen on tabs 1 and 0, 3 opens the group
 * chat list, 4 opens gift sending with no preset user, and 5 opens the user's own stickers. The
 * same type number therefore means a different entry here than in the header adapter. No tool
 * shows a badge, and bindItem gives types outside 1 to 5 no icon or click handler.
 */
package com.lantazo.messenger.chatlog;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.messenger.groupchat.activity.GroupChatListActivity;
import com.lantazo.ring.ui.AddFriendTabFragmentActivity;
import com.lantazo.ringagent.R;
import com.lantazo.stickermarket.activity.StickerMarketActivity;
import com.lantazo.wallet.GiveGiftActivity;
import com.lantazo.widgets.CircleImageView;

import java.util.ArrayList;

public class ChatLogToolsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list itself, not a copy; caller edits show after a notify.
     */
    private ArrayList<ChatLogHeaderItem> items;
    private Activity activity;

    public ChatLogToolsAdapter(Activity activity, ArrayList<ChatLogHeaderItem> items) {
        this.activity = activity;
        this.items = new ArrayList<>();
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout for every tool, the same one the header adapter inflates; viewType is
        // ignored.
        View v = LayoutInflater.from(activity).inflate(R.layout.chat_log_header_friend_list, parent, false);
        return new ToolHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatLogHeaderItem item = items.get(position);
        if (item != null) {
            ToolHolder friendHolder = (ToolHolder) holder;
            friendHolder.title.setText(item.getItemName());
            // The shared layout has a badge view, but no tool uses it, so it is hidden on every
            // bind, recycled holders included.
            friendHolder.badge.setVisibility(View.GONE);
            bindItem(friendHolder, item);
        }
    }

    private class ToolHolder extends RecyclerView.ViewHolder {
        private CircleImageView image;
        private TextView title;
        private TextView badge;

        public ToolHolder(View itemView) {
            super(itemView);
            image = (CircleImageView) itemView.findViewById(R.id.hodgePodgeProImage);
            title = (TextView) itemView.findViewById(R.id.txt_item_name);
            badge = (TextView) itemView.findViewById(R.id.new_req_count);
        }
    }

    /**
     * Each numbered case replaces both the icon and the click listener, so a recycled holder does
     * not keep the previous tool's action.
     */
    private void bindItem(ToolHolder holder, ChatLogHeaderItem item) {

        switch (item.getType()){

            case 1:
                holder.image.setImageResource(2131231283);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AddFriendTabFragmentActivity.startActivity(activity, 1);
                    }
                });
                break;

            case 2:
                holder.image.setImageResource(2131231823);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Type 2 here opens tab 0, the same tab that type 1 opens in the header
                        // adapter.
                        AddFriendTabFragmentActivity.startActivity(activity, 0);
                    }
                });
                break;

            case 3:
                holder.image.setImageResource(2131232401);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.startActivity(new Intent(activity, GroupChatListActivity.class));
                    }
                });
                break;

            case 4:
                holder.image.setImageResource(2131232400);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GiveGiftActivity.startActivityWithoutUserId(activity);
                    }
                });
                break;

            case 5:
                holder.image.setImageResource(2131232403);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StickerMarketActivity.startMyStickerActivity(activity);
                    }
                });
                break;

            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
