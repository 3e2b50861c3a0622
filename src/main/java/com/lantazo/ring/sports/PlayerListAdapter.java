/*
 * Shows players in a RecyclerView, one squad_single_item row each, with photo, name and role.
 * Callers fill the list through addItems and clearItems, and each of these refreshes the whole
 * list. onCreateViewHolder inflates a PlayerViewHolder, and onBindViewHolder hands the player at
 * that position to the holder's updateUI. updateUI loads the image with a default drawable and
 * appends captain and keeper markers to the name.
 */
package com.lantazo.ring.sports;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;
import com.lantazo.utils.MediaHelper;
import com.lantazo.widgets.CircleImageView;

import java.util.ArrayList;

public class PlayerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private ArrayList<Player> players;

    public PlayerListAdapter(Activity activity, int spanCount) {
        this.activity = activity;
        players  = new ArrayList<>();
    }

    public void addItems(ArrayList<Player> list) {
        players.addAll(list);
        notifyDataSetChanged();
    }

    public void clearItems() {
        players.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return players.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates PlayerViewHolder instances,
        // whatever the view type.
        PlayerViewHolder viewHolder = (PlayerViewHolder) holder;
        Player player = players.get(position);
        // A null entry leaves the row's views untouched, so a recycled row keeps showing what it
        // showed before.
        if (player != null) {
            viewHolder.updateUI(player);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed so
        // the row's layout parameters are resolved against it.
        View view = LayoutInflater.from(activity).inflate(R.layout.squad_single_item, parent, false);
        return new PlayerViewHolder(view);
    }

    /**
     * Non-static so updateUI can pass the adapter's activity to MediaHelper.
     */
    private class PlayerViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView profileImage;
        private TextView nameView;
        private TextView roleView;

        public PlayerViewHolder(View itemView) {
            super(itemView);
            profileImage = (CircleImageView) itemView.findViewById(R.id.player_pro_img);
            nameView = (TextView) itemView.findViewById(R.id.player_name);
            roleView = (TextView) itemView.findViewById(R.id.player_role);
        }

        public void updateUI(Player player) {
            MediaHelper.setImage(activity, profileImage, player.getProfileImageWithPrefix(),
                    R.drawable.default_cricket_player_square);
            String name = player.getName();
            // The combined case is tested first, so a player who is both gets the single suffix
            // "Name (c & wk)" rather than two separate markers.
            if (player.isCaptain() && player.isKeeper()) {
                name += " (c & wk)";
            } else if (player.isCaptain()) {
                name += " (c)";
            } else if (player.isKeeper()) {
                name += " (wk)";
            }

            nameView.setText(name);
            roleView.setText(player.getRole());
        }
    }
}
