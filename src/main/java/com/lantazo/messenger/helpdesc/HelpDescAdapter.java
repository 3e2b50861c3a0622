/*
 * A RecyclerView adapter that lists help-desk users by name and opens a one-to-one chat with the
 * tapped user. Callers append users with add, which skips any already listed, and each row hides
 * its divider when it is the last one.
 */
package com.lantazo.messenger.helpdesc;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ringagent.R;

import app.chat.ChatLauncher;
import app.friends.UserHelper;

import java.util.ArrayList;
import java.util.List;

public class HelpDescAdapter extends RecyclerView.Adapter<HelpDescAdapter.CategoryViewHolder> {

    private ArrayList<HelpDescUser> categories = new ArrayList<>();
    private Activity activity;

    public HelpDescAdapter(Activity context) {
        this.activity = context;
    }

    /**
     * contains relies on HelpDescUser's equals, so repeated batches do not duplicate rows. The
     * list is refreshed once after the whole batch, even when nothing was added.
     */
    public void add(List<HelpDescUser> list) {
        for (HelpDescUser user : list) {
            if (!categories.contains(user)) {
                categories.add(user);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final CategoryViewHolder holder, int position) {
        final HelpDescUser user = categories.get(position);
        holder.nameTextView.setText(user.getName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat opens with the tapped user's id and name, and the current user's table
                // id is looked up at the moment of the tap.
                ChatLauncher.startSingleFriendChatActivity(activity, user.getUtId(), user.getName(), false, false, UserHelper.getInstance(App.getContext()).getUserTableId());
            }
        });

        // Both branches set visibility because holders are recycled; a holder that was once last
        // would otherwise keep its divider hidden.
        if (position == (getItemCount() - 1)) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.helpdesc_category_item_layout, parent, false);
        return new CategoryViewHolder(view);
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView nameTextView;
        private View dividerView;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.name_tv);
            dividerView = itemView.findViewById(R.id.divider_view);
        }
    }
}
