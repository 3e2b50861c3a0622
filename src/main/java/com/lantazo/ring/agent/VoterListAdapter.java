/*
 * Shows referral members in a RecyclerView list, each row with name, formatted id, the time they
 * were added, an amount, a profile image, and a tap that opens their profile. Rows are added
 * through addVoterList, which skips members the list already contains.
 */
package com.lantazo.ring.agent;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.ChatUtils;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.wallet.model.ReferralMember;
import com.lantazo.widgets.ProfileImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class VoterListAdapter extends RecyclerView.Adapter<VoterListAdapter.VoterViewHolder> {

    private Activity activity;
    private ArrayList<ReferralMember> voters;

    public VoterListAdapter(Activity activity) {
        this.activity = activity;
        voters = new ArrayList<>();
    }

    /**
     * Duplicates are judged by ReferralMember.equals, so a member sent again in a later page is
     * not shown twice. The whole list is refreshed after each call.
     */
    public void addVoterList(ArrayList<ReferralMember> m) {
        for (ReferralMember referralMember : m) {
            if (!voters.contains(referralMember)) {
                voters.add(referralMember);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return voters.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VoterViewHolder holder, int position) {
        ReferralMember refferalMember = voters.get(position);

        holder.nameText.setText(refferalMember.getName().trim());
        holder.ringIdText.setText(refferalMember.getFormattedUId());
        // Both branches set visibility, because recycled holders keep whatever state their last
        // row left.
        if (refferalMember.getAddTime() > 0) {
            String showTime = DateUtils.getProperShowableTime(refferalMember.getAddTime(), activity);
            holder.addedTimeText.setText(showTime);
            holder.addedTimeText.setVisibility(View.VISIBLE);
        } else {
            holder.addedTimeText.setVisibility(View.GONE);
        }

        String amount = refferalMember.getAmount();
        // An empty amount or "-1" hides the amount. Otherwise the amount is formatted with
        // wallet_amount_txt and followed by a space and the currency, which is left blank when the
        // currency string is empty.
        if (!TextUtils.isEmpty(amount) && !amount.equalsIgnoreCase("-1")) {
            holder.amountText.setVisibility(View.VISIBLE);
            String currency = "";
            if (refferalMember.getCurrency().length() > 0) {
                currency = refferalMember.getCurrency();
            }
            holder.amountText.setText(activity.getResources().getString(R.string.wallet_amount_txt, amount) + " " + currency);
        } else {
            holder.amountText.setVisibility(View.GONE);
        }

        // The profile colour passed on is derived from the member's utId and userId.
        ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), holder.profileImage,
                refferalMember.getProfileImage(), refferalMember.getName(), refferalMember.getProperProfileColor(refferalMember.getUtId(), refferalMember.getUserId()));
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the member's profile by utId.
                ChatUtils.openFriendProfile(activity, refferalMember.getUtId(), 1);
            }
        });
    }

    @NonNull
    @Override
    public VoterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.voterlist_item_layout, null);
        return new VoterViewHolder(itemView);
    }

    /**
     * Looks up each row view once so binding does not search the layout again.
     */
    public class VoterViewHolder extends RecyclerView.ViewHolder {
        public TextView addedTimeText, amountText;
        public TextView nameText;
        public TextView ringIdText;
        public ProfileImageView profileImage;
        private View rootView;

        public VoterViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            addedTimeText = (TextView) itemView.findViewById(R.id.friend_added_time);
            nameText = (TextView) itemView.findViewById(R.id.friend_visible_name);
            ringIdText = (TextView) itemView.findViewById(R.id.friend_ringID);
            profileImage = (ProfileImageView) itemView.findViewById(R.id.friend_profile_Image);
            amountText = (TextView) itemView.findViewById(R.id.amount_txt);
        }
    }
}
