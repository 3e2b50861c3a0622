/*
 * Shows FriendChatItem rows with a name and profile image, and always makes the final position a
 * "more" row. Tapping a friend row opens a one-to-one chat through ChatLauncher for the userId
 * given at construction. Tapping the "more" row starts SearchActivity with the extra TYPE set to
 * 2. The "more" row takes the place of the last entry in items, so the supplied list must include
 * a trailing entry for it.
 */
package com.lantazo.messenger.chatlog;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.ChatLauncher;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.SearchActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.widgets.ProfileImageView;

import java.util.ArrayList;
import com.bumptech.glide.Glide;

public class NoChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used as the launch context for both tap targets.
     */
    Activity activity;
    /**
     * Starts empty, so nothing is drawn until setAdapterData supplies a list.
     */
    ArrayList<FriendChatItem> items = new ArrayList<>();
    /**
     * Passed as the last argument when a friend chat is opened.
     */
    long userId;

    public NoChatAdapter(Activity activity, long userId) {
        this.activity = activity;
        this.userId = userId;
    }

    public static class NoChatViewHolder extends RecyclerView.ViewHolder {

        public final TextView nameView;
        public final ProfileImageView imageView;
        public final TextView channelNameView;


        public NoChatViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.no_chat_name);
            imageView = (ProfileImageView) itemView.findViewById(R.id.no_chat_image);
            channelNameView = (TextView) itemView.findViewById(R.id.text_view_name_ch);

        }
    }


    public static class NoChatMoreViewHolder extends RecyclerView.ViewHolder {

        public final RelativeLayout layout;

        public NoChatMoreViewHolder(View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.no_chat_with_more);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Writes a debug log on every call, and RecyclerView calls this often.
        ShareHelper.debugLog("NoChatLogRecyclerView", "position:" + position + ":getItemCount():" + getItemCount());
        if (position == getItemCount() - 1) {
            return 2;
        } else
            return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses the type fixed when the holder was created, so each cast below matches the holder
        // class built in onCreateViewHolder.
        int type = holder.getItemViewType();

        switch (type) {
            case 1: // friend item
                NoChatViewHolder viewHolder = (NoChatViewHolder) holder;
                final FriendChatItem item = items.get(position);
                final long friendId = item.getFriendId();
                String imagePath = item.getImagePath();
                final String name = item.getName();
                int profileColor = item.getProfileColor();
                ShareHelper.debugLog("NoChatLogRecyclerView", "friendId:" + friendId + "name:" + name + ":imagePath:" + imagePath + "profileColor:" + profileColor);
                viewHolder.nameView.setText(name);
                // Glide is bound to the application context, so image requests follow the
                // application lifecycle rather than this activity's.
                ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), viewHolder.imageView, imagePath, name, profileColor);


                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // friendId and name were captured as final locals, so the click handler
                        // uses the values from this bind.
                        ChatLauncher.startSingleFriendChatActivity(activity, friendId, name, false, false, userId);
                    }
                });

                break;
            case 2: // "more" item opening the search screen
                // This row reads nothing from items; only its click handler is set.
                NoChatMoreViewHolder more_holer = (NoChatMoreViewHolder) holder;
                more_holer.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent in = new Intent(activity, SearchActivity.class);
                        in.putExtra("TYPE", 2);
                        activity.startActivity(in);
                    }
                });
                break;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Returns null for view types other than 1 and 2, which getItemViewType never produces.
        RecyclerView.ViewHolder viewHolder = null;
        View itemView = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 1:
                itemView = inflater.inflate(R.layout.no_chat_layout, parent, false);
                viewHolder = new NoChatViewHolder(itemView);
                break;
            case 2:
                itemView = inflater.inflate(R.layout.no_chat_with_more, parent, false);
                viewHolder = new NoChatMoreViewHolder(itemView);
                break;
        }


        return viewHolder;


    }

    /**
     * Keeps the caller's list by reference and sends no change notification, so the caller must
     * refresh the RecyclerView itself.
     */
    public void setAdapterData(ArrayList<FriendChatItem> items) {
        this.items = items;
    }

}
