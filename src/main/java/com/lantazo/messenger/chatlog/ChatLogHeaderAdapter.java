/*
 * Binds a list of ChatLogHeaderItem entries into one shared row layout, each row showing a name,
 * an icon and an optional badge, and turns each entry's type code into an icon and a tap action.
 * onBindViewHolder sets the title and hides the badge, then bindItem picks the icon and click
 * target by type: 0 shows the owner's profile picture and opens their profile, 1, 3 and 4 open the
 * add-friend screen on tabs 0, 2 and 3, and 2 opens the invite screen. Only type 3 shows a badge,
 * the number of unseen incoming friend requests. getNewRequestPosition reports where that entry
 * sits.
 */
package com.lantazo.messenger.chatlog;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ring.ui.AddFriendTabFragmentActivity;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.FriendUtils;
import com.lantazo.wallet.invite.InviteFriendsBannerActivityNew;
import com.lantazo.widgets.CircleImageView;
import app.friends.UserHelper;

import java.util.ArrayList;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;

public class ChatLogHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list itself, not a copy, so entries the caller adds or removes appear once the
     * adapter is notified.
     */
    private ArrayList<ChatLogHeaderItem> items;
    private Activity activity;

    public ChatLogHeaderAdapter(Activity activity, ArrayList<ChatLogHeaderItem> items) {
        this.activity = activity;
        this.items = new ArrayList<>();
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every type uses this one layout, so viewType is ignored and any holder can be rebound to
        // any entry.
        View v = LayoutInflater.from(activity).inflate(R.layout.chat_log_header_friend_list, parent, false);
        return new FriendHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatLogHeaderItem item = items.get(position);
        if (item != null) {
            FriendHolder friendHolder = (FriendHolder) holder;
            friendHolder.title.setText(item.getItemName());
            // Holders are recycled, so the badge is hidden on every bind and only the type 3 case
            // in bindItem shows it again.
            friendHolder.badge.setVisibility(View.GONE);
            bindItem(friendHolder, item);
        }
    }

    /**
     * Looks up the three child views once per inflated row, so each bind only sets values on them.
     */
    private class FriendHolder extends RecyclerView.ViewHolder {
        private CircleImageView image;
        private TextView title;
        private TextView badge;

        public FriendHolder(View itemView) {
            super(itemView);
            image = (CircleImageView) itemView.findViewById(R.id.hodgePodgeProImage);
            title = (TextView) itemView.findViewById(R.id.txt_item_name);
            badge = (TextView) itemView.findViewById(R.id.new_req_count);
        }
    }

    /**
     * Each numbered case sets both the icon and a new click listener, replacing what a recycled
     * holder carried from its previous entry.
     */
    private void bindItem(FriendHolder holder, ChatLogHeaderItem item) {

        switch (item.getType()){

            case 0:
                // The owner's profile is read on each bind, so a changed picture appears the next
                // time this row is rebound.
                Profile profile = UserHelper.getInstance(App.getContext()).getOwnerProfile();
                // An IllegalArgumentException from building the Glide request is swallowed; the
                // image is then left as it was, but the click handler below is still attached.
                try {
                    BitmapRequestBuilder requestBuilder = Glide.with(activity).load(profile.getImagePath()).asBitmap();
                    requestBuilder.placeholder(2131232789);
                    requestBuilder.into(holder.image);
                } catch (IllegalArgumentException e) {
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // User id and identity are read when the row is tapped, not when it is
                        // bound.
                        ProfileLauncher.startMainProfile(activity, UserHelper.getInstance(App.getContext()).getUserTableId(), UserHelper.getInstance(App.getContext()).getUserIdentity());
                    }
                });
                break;

            case 1:
                holder.image.setImageResource(2131231823);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AddFriendTabFragmentActivity.startActivity(activity, 0);
                    }
                });
                break;

            case 2:
                holder.image.setImageResource(2131231825);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.startActivity(new Intent(activity, InviteFriendsBannerActivityNew.class));
                    }
                });
                break;
            case 3:
                holder.image.setImageResource(2131231826);
                // Read on each bind, so the badge changes only when this row is rebound. For
                // example, a count of 5 shows "5", while 0 or less hides the badge.
                int count = FriendUtils.getIncomingFriendCountUnseen();
                if (count > 0) {
                    holder.badge.setVisibility(View.VISIBLE);
                    holder.badge.setText("" + count);
                } else {
                    holder.badge.setVisibility(View.GONE);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AddFriendTabFragmentActivity.startActivity(activity, 2);
                    }
                });
                break;

            case 4:
                holder.image.setImageResource(2131231824);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AddFriendTabFragmentActivity.startActivity(activity, 3);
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

    /**
     * Returns the index of the first type 3 entry, or 0 when there is none, so a result of 0 can
     * also mean the entry is absent.
     */
    public int getNewRequestPosition() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() == 3) {
                return i;
            }
        }

        return 0;
    }
}
