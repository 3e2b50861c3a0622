/*
 * Shows Twitter users as rows with a Glide-loaded avatar, a name and a checkbox, and lets the user
 * toggle each row. The selection is stored on the TwitterUser objects in the list the caller
 * passes in. Each toggle also adjusts TwitterInviteActivity.selectedCount, and the activity builds
 * its tags from that same list.
 */
package com.lantazo.ring.twitterinvite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class InviteAdapter extends RecyclerView.Adapter<InviteAdapter.InviteViewHolder> {

    /**
     * Shared with the activity, which reads isSelected from these same objects when building tags.
     */
    ArrayList<TwitterUser> items;
    private Context context;

    public InviteAdapter(Context context, ArrayList<TwitterUser> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Alternates 0 and 1 by row parity, so row 5 gives 1; onCreateViewHolder ignores the type,
        // so both inflate the same layout, though RecyclerView pools recycled views per type.
        return position % 2;
    }

    @Override
    public void onBindViewHolder(final InviteViewHolder holder, final int position) {

        DrawableRequestBuilder p = Glide.with(context).load(items.get(position).getProImage());
        p.centerCrop();
        p.into(holder.avatar);
        holder.name.setText(items.get(position).getFullName());
        // Both branches set checkbox and background explicitly because a recycled holder still
        // shows the state of its previous row.
        if (items.get(position).isSelected()) {
            holder.checkBox.setChecked(true);
            holder.body.setBackgroundColor(context.getResources().getColor(R.color.rng_orange_dim));
        } else {
            holder.checkBox.setChecked(false);
            holder.body.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        // The listener is replaced on every bind and captures this position; it flips the stored
        // flag, moves the static counter with it, and repaints the holder directly, so no notify
        // call is needed.
        holder.body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (items.get(position).isSelected()) {
                    TwitterInviteActivity.selectedCount--;
                    items.get(position).setIsSelected(false);
                    holder.checkBox.setChecked(false);
                    holder.body.setBackgroundColor(context.getResources().getColor(R.color.white));
                } else {
                    TwitterInviteActivity.selectedCount++;
                    items.get(position).setIsSelected(true);
                    holder.checkBox.setChecked(true);
                    holder.body.setBackgroundColor(context.getResources().getColor(R.color.rng_orange_dim));
                }
            }
        });
    }


    @Override
    public InviteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item, parent, false);
        return new InviteViewHolder(view);
    }

    /**
     * Caches the four child views of list_item so binding avoids repeated lookups.
     */
    class InviteViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatar;
        public TextView name;
        public LinearLayout body;
        private CheckBox checkBox;

        public InviteViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            name = (TextView) itemView.findViewById(R.id.text_name);
            body = (LinearLayout) itemView.findViewById(R.id.linear_body);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
        }
    }
}
