/*
 * Shows voters with name, formatted ID, optional added time and amount, and avatar; tapping a row
 * opens the voter's profile. addVoterList appends only voters not already shown, so repeated or
 * overlapping pages add no duplicates, and each call redraws the whole list.
 */
package com.lantazo.ring.nrbagent.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.wallet.model.ReferralMember;
import com.lantazo.widgets.ProfileImageView;

import com.bumptech.glide.Glide;
import app.chat.ChatUtils;

import java.util.ArrayList;

public class VoterListAdapter extends RecyclerView.Adapter<VoterListAdapter.VoterViewHolder> {

    private ArrayList<ReferralMember> voters;
    private Activity activity;

    public VoterListAdapter(Activity activity) {
        this.activity = activity;
        voters = new ArrayList<>();
    }

    /**
     * Duplicates are found with ReferralMember equality through contains, so each call scans the
     * current list once per incoming voter.
     */
    public void addVoterList(ArrayList<ReferralMember> argList) {
        for (ReferralMember voter : argList) {
            if (!voters.contains(voter)) {
                voters.add(voter);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return voters.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VoterViewHolder argHolder, int i) {
        final ReferralMember voter = voters.get(i);
        argHolder.nameView.setText(voter.getName().trim());
        argHolder.ringIdView.setText(voter.getFormattedUId());
        // An added time of zero or less hides the time view.
        if (voter.getAddTime() > 0) {
            String timeString = DateUtils.getProperShowableTime(voter.getAddTime(), activity);
            argHolder.addedTimeView.setText(timeString);
            argHolder.addedTimeView.setVisibility(View.VISIBLE);
        } else {
            argHolder.addedTimeView.setVisibility(View.GONE);
        }
        String amount = voter.getAmount();
        // The amount row is hidden when the amount is empty or "-1". For example, "25" is
        // formatted through wallet_amount_txt and followed by a space and the currency, while "-1"
        // hides the row.
        if (!TextUtils.isEmpty(amount) && !amount.equalsIgnoreCase("-1")) {
            argHolder.amountView.setVisibility(View.VISIBLE);
            String currency;
            // An empty currency still leaves the trailing space after the amount.
            if (voter.getCurrency().length() > 0) {
                currency = voter.getCurrency();
            } else {
                currency = "";
            }
            argHolder.amountView.setText(activity.getResources().getString(R.string.wallet_amount_txt, amount) + " " + currency);
        } else {
            argHolder.amountView.setVisibility(View.GONE);
        }
        ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), argHolder.avatarView, voter.getProfileImage(), voter.getName(), voter.getProperProfileColor(voter.getUtId(), voter.getUserId()));
        argHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile opens by utId, the same way as rows in AgentVoteAdapter.
                ChatUtils.openFriendProfile(activity, voter.getUtId(), 1);
            }
        });
    }

    @NonNull
    @Override
    public VoterViewHolder onCreateViewHolder(@NonNull ViewGroup argViewGroup, int argType) {
        View view = LayoutInflater.from(argViewGroup.getContext()).inflate(R.layout.voterlist_item_layout, null);
        return new VoterViewHolder(view);
    }

    public class VoterViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        public TextView nameView, ringIdView, addedTimeView, amountView;
        public ProfileImageView avatarView;

        public VoterViewHolder(@NonNull View argView) {
            super(argView);
            rootView = argView;
            addedTimeView = rootView.findViewById(R.id.friend_added_time);
            nameView = rootView.findViewById(R.id.friend_visible_name);
            ringIdView = rootView.findViewById(R.id.friend_ringID);
            avatarView = rootView.findViewById(R.id.friend_profile_Image);
            amountView = rootView.findViewById(R.id.amount_txt);
        }
    }
}
