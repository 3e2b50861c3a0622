/*
 * Lists profiles as a ranked collector board in a RecyclerView, with batches appended through
 * addDataWithNotify. The mode fixed at construction decides the amount column: 1 shows the balance
 * with a coin icon, and 2 shows a donation price with its currency. Each row draws the avatar,
 * marks the first three positions with a rank and opens the profile on tap.
 */
package com.lantazo.ring.profile.ui.contactrequests;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.customview.utils.TextViewUtils;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.widgets.CrownImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class CollectorAdapter extends RecyclerView.Adapter<CollectorAdapter.CollectorViewHolder>{

    private final Activity activity;
    /**
     * Read on every bind; values other than 1 or 2 leave the amount text and icon as the previous
     * binding left them.
     */
    private int mode;
    private LayoutInflater inflater;
    private ArrayList<Profile> profiles;

    public CollectorAdapter(Activity activity, int mode){
        this.activity = activity;
        this.mode = mode;

        inflater = LayoutInflater.from(activity);
        profiles = new ArrayList<>();
    }

    /**
     * Appends at the end and notifies only the new range; e.g. 20 existing plus 10 new inserts
     * positions 20 to 29.
     */
    public void addDataWithNotify(ArrayList<Profile> tempProfiles) {
        int start = profiles.size();
        profiles.addAll(tempProfiles);

        notifyItemRangeInserted(start,tempProfiles.size());
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    @Override
    public void onBindViewHolder(CollectorViewHolder holder, int position) {

        Profile profile = profiles.get(position);
        // Rank is the position plus one for the first three rows, e.g. position 0 gives 1 and
        // position 2 gives 3, and 0 for every later row.
        int rank = position < 3 ? position + 1 : 0;

        holder.nameView.setText(TextViewUtils.getLeftToRightFormattedString(profile.getFullName()));
        if (mode == 1) {
            holder.amountView.setText(profile.getBalance() + "");
            holder.coinIcon.setImageResource(R.drawable.ic_coin_vector);

        } else if (mode == 2) {
            holder.amountView.setText(profile.getDonationEquivalentPrice() + " " + profile.getDonationPriceCurrency());
            holder.coinIcon.setImageResource(R.drawable.ic_monetization_mode_vector);
        }

        // The image path is trimmed of surrounding whitespace before it is handed to the loader.
        ProfileImageUtils.setImageFromProfile(Glide.with(activity), holder.avatar.getProfileImageView(),
                profile.getImagePath().trim(), profile.getFullName(), profile.getProfileColor(), profile.getUpdateTime());
        holder.avatar.setRank(rank);
        holder.avatar.setStar(profile.getStar());

        // A new listener is set on each bind, so a tap always opens the profile currently bound to
        // this row.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileLauncher.startMainProfile(activity, profile.getUserTableId(), profile.getUserIdentity(), profile.getFullName(), profile.getProfileType());
            }
        });

    }

    @Override
    public CollectorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.recycler_collector_item, parent, false);
        return new CollectorViewHolder(view);
    }

    /**
     * Static holder that only caches the row's views; all data is written in onBindViewHolder.
     */
    public static class CollectorViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout container;
        CrownImageView avatar;
        TextView nameView, amountView;
        ImageView coinIcon;

        public CollectorViewHolder(View v) {
            super(v);
            container = v.findViewById(R.id.rci_mail_RL);
            avatar = v.findViewById(R.id.rci_profile_CRIV);
            nameView = v.findViewById(R.id.rci_name_TV);
            amountView = v.findViewById(R.id.rci_coin_amount_TV);
            coinIcon = v.findViewById(R.id.rci_coin_IV);
        }
    }
}
