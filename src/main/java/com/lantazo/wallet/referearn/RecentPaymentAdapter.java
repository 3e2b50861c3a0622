/*
 * Backs a RecyclerView list of recent payments built from TopEarner records. setAddItems merges
 * new records into the list, keeps it ordered by transaction time and redraws it. onBindViewHolder
 * fills each row with the name, id, amount, currency, date and avatar, and a tap on a row opens
 * that user's profile.
 */
package com.lantazo.wallet.referearn;

import android.app.Activity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.wallet.model.TopEarner;
import com.lantazo.widgets.ProfileImageView;

import app.chat.ChatUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class RecentPaymentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Grows only through setAddItems, and nothing here removes entries, so getItemCount counts
     * every distinct item merged so far.
     */
    private ArrayList<TopEarner> items;
    private Activity activity;

    public class RecentPaymentViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        public TextView friendNameText;
        public TextView ringIdText;
        public TextView amountText;
        public TextView currencyText;
        public TextView timeText;
        public ProfileImageView profileImage;

        public RecentPaymentViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            friendNameText = itemView.findViewById(R.id.friend_visible_name);
            ringIdText = itemView.findViewById(R.id.friend_ringID);
            profileImage = itemView.findViewById(R.id.friend_profile_Image);
            amountText = itemView.findViewById(R.id.amount_txt);
            currencyText = itemView.findViewById(R.id.currency_txt);
            timeText = itemView.findViewById(R.id.cashout_time_txt);
        }
    }

    public RecentPaymentAdapter(Activity activity) {
        this.activity = activity;
        this.items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
        if (holder instanceof RecentPaymentViewHolder) {
            RecentPaymentViewHolder viewHolder = (RecentPaymentViewHolder) holder;
            if (items != null) {
                final TopEarner rpi = items.get(pos);
                viewHolder.friendNameText.setText(rpi.getName().trim());
                viewHolder.ringIdText.setText(rpi.getFormattedUId());
                String amountT = rpi.getAmount() + "";
                viewHolder.amountText.setText(amountT);
                String cash = rpi.getCurrency() + "";
                viewHolder.currencyText.setText(cash);
                // A time of 0 writes an empty string rather than leaving the text alone, because
                // recycled rows would otherwise keep the previous row's date.
                if (rpi.getTransactionTime() != 0) {
                    viewHolder.timeText.setText(DateFormat.format("MMM dd, yyyy", new Date(rpi.getTransactionTime())).toString());
                } else {
                    viewHolder.timeText.setText("");
                }
                ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), viewHolder.profileImage,
                        rpi.getProfileImage(), rpi.getName(), rpi.getProperProfileColor(rpi.getUtId(), rpi.getUserId()));

                // rpi is captured on each bind, so a recycled row's listener opens the profile of
                // the item the row currently shows.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChatUtils.openFriendProfile(activity, rpi.getUtId(), 1);
                    }
                });
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_payment_list_item, parent, false);
        return new RecentPaymentViewHolder(view);
    }

    /**
     * Skips items already present using List.contains, which relies on TopEarner's equals, so
     * merging the same payments again adds no duplicate rows.
     */
    public void setAddItems(ArrayList<TopEarner> itemList) {
        for (TopEarner item : itemList) {
            if (!items.contains(item)) {
                items.add(item);
            }
        }

        // newest transactions first
        Collections.sort(items, new Comparator<TopEarner>() {
            @Override
            public int compare(TopEarner item1, TopEarner item2) {
                if (item1.getTransactionTime() > item2.getTransactionTime()) {
                    return -1;
                } else if (item1.getTransactionTime() < item2.getTransactionTime()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        // The whole list is rebound because the sort can move any row.
        notifyDataSetChanged();
    }
}
