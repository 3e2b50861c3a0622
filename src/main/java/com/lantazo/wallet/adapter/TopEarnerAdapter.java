/*
 * Shows top earners, each row with a name, a formatted id, two amount and currency pairs and a
 * profile image, and a tap on a row opens that user's profile. The list starts empty and grows
 * only through setAddItems, which appends entries not already present and rebinds every row.
 */
package com.lantazo.wallet.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.ChatUtils;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.widgets.ProfileImageView;
import com.lantazo.wallet.model.TopEarner;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class TopEarnerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private ArrayList<TopEarner> items;

    /**
     * Starting with an empty list lets getItemCount and setAddItems skip null checks.
     */
    public TopEarnerAdapter(Activity activity) {
        this.activity = activity;
        items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TopEarnerViewHolder) {
            TopEarnerViewHolder vh = (TopEarnerViewHolder) holder;

            // Guards against a position beyond the list, which leaves the holder unbound.
            if (items != null && items.size() > position) {
                final TopEarner info = items.get(position);

                vh.nameText.setText(info.getName().trim());
                vh.ringIdText.setText(info.getFormattedUId());
                // Appending "" turns the value into a String, so setText shows it as text rather
                // than treating an int as a resource id.
                String amount = info.getAmount() + "";
                vh.amountText.setText(amount);
                vh.currencyText.setText(info.getCurrency() + "");
                String ringBitAmount = info.getRingBitAmount() + "";
                vh.ringBitAmountText.setText(ringBitAmount);
                vh.ringBitCurrencyText.setText(info.getRingBitCurrency() + "");

                //------------ Image --------------//
                ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), vh.profileImage, info.getProfileImage(), info.getName(), info.getProperProfileColor( info.getUtId(), info.getUserId()));

                // Opens the profile using the entry's utId, with 1 as the second argument.
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ChatUtils.openFriendProfile(activity, info.getUtId(), 1);
                    }
                });
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same row layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.top_earner_list_item, null);
        return new TopEarnerViewHolder(view);
    }


    //------------------------ ViewHolders ------------------------------//

    public class TopEarnerViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        public TextView nameText;
        public TextView ringIdText;
        public ProfileImageView profileImage;
        public TextView amountText;
        public TextView currencyText;
        public TextView ringBitAmountText;
        public TextView ringBitCurrencyText;

        public TopEarnerViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameText = (TextView) itemView.findViewById(R.id.friend_visible_name);
            ringIdText = (TextView) itemView.findViewById(R.id.friend_ringID);
            profileImage = (ProfileImageView) itemView.findViewById(R.id.friend_profile_Image);
            amountText = (TextView) itemView.findViewById(R.id.amount_txt);
            currencyText = (TextView) itemView.findViewById(R.id.currency_txt);
            ringBitAmountText = (TextView) itemView.findViewById(R.id.ringbit_amount_txt);
            ringBitCurrencyText = (TextView) itemView.findViewById(R.id.my_ringbit_currency_txt);
        }
    }

    /**
     * Appends only items that contains, via equals, does not find. For example, [A, B] plus [B, C]
     * gives [A, B, C], and a repeat within the incoming list is dropped after its first copy. It
     * then rebinds all rows.
     */
    public void setAddItems(ArrayList<TopEarner> items) {
        for (TopEarner item : items) {
            if (!this.items.contains(item)) {
                this.items.add(item);
            }
        }

        notifyDataSetChanged();
    }
}
