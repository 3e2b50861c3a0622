/*
 * Shows the user's pages as a list, taken from the user helper's page helper. Each row gets the
 * profile image, the full name, a formatted id line and a check mark on the default page, and a
 * tap opens that page's main profile. The list is read at construction and again in
 * updatePageList, which redraws every row. The context is stored in onCreateViewHolder and then
 * used by binding and click handling, since RecyclerView creates a holder before it binds one.
 */
package com.lantazo.ring.settings.deactivate;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.widgets.ProfileImageView;

import com.bumptech.glide.Glide;
import app.friends.UserHelper;

import java.util.ArrayList;

public class PageListAdapter extends RecyclerView.Adapter<PageListAdapter.PageViewHolder> {

    private ArrayList<Profile> profiles;
    private Context context;

    public PageListAdapter() {
        profiles = UserHelper.getInstance(App.getContext()).getPageHelper().getPageList();
    }

    @Override
    public int getItemCount() {
        // A null list from the page helper counts as empty, so no rows are bound.
        return profiles == null ? 0 : profiles.size();
    }

    public void updatePageList() {
        // The whole list reference is replaced, so a full notifyDataSetChanged is used rather than
        // item-level notifications.
        profiles = UserHelper.getInstance(App.getContext()).getPageHelper().getPageList();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {

        final Profile profile = profiles.get(position);

        ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()),
                holder.profileImage,
                profile.getImagePath(),
                profile.getFullName(),
                profile.getProfileColor(),
                profile.getUpdateTime());

        final String ringId = Profile.getNonProfileFormatedUid(profile.getUserIdentity());
        holder.fullName.setText(profile.getFullName());

        // When no plain uid can be derived, the line is cleared so a recycled row does not keep
        // its old text.
        if (ringId != null) {
            holder.ringId.setText(context.getString(R.string.profileIDWithRingId, ringId));
        } else {
            holder.ringId.setText("");
        }

        // Both branches set visibility because a recycled holder may still show the check from an
        // earlier default page.
        if (profile.getIsDefaultPage()) {
            holder.defaultCheck.setVisibility(View.VISIBLE);
        } else {
            holder.defaultCheck.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set again on each bind so it captures this row's profile; the
                // parent's context is cast to Activity for the launcher.
                ProfileLauncher.startMainProfile((Activity) context, profile.getUserTableId());
            }
        });

    }

    @NonNull
    @Override
    public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Kept for onBindViewHolder, which needs it for string formatting and launching.
        context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.layout_page_list, parent, false);
        return new PageViewHolder(view);
    }

    public class PageViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public ProfileImageView profileImage;
        public TextView fullName, ringId;
        public ImageView defaultCheck;

        public PageViewHolder(@NonNull View itemView) {
            super(itemView);

            this.itemView = itemView;
            profileImage = itemView.findViewById(R.id.profileImage);
            fullName = itemView.findViewById(R.id.profile_full_name);
            ringId = itemView.findViewById(R.id.ring_id);
            defaultCheck = itemView.findViewById(R.id.default_page_check_iv);

        }
    }
}
