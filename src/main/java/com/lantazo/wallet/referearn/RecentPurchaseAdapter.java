/*
 * Binds RecentPurchaseItem objects to rows of the recent payment item layout and keeps its list
 * sorted newest first by transaction time. setAddItems merges in new items, skipping any already
 * present by equals (which compares id), then re-sorts and redraws the whole list. Tapping a row
 * opens the order details screen for that row's item.
 */
package com.lantazo.wallet.referearn;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.widgets.ProfileImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class RecentPurchaseAdapter extends RecyclerView.Adapter<RecentPurchaseAdapter.PurchaseViewHolder> {
    /**
     * Owned by the adapter; outside code adds to it only through setAddItems and never replaces or
     * clears it.
     */
    private ArrayList<RecentPurchaseItem> items;
    private Context context;

    public RecentPurchaseAdapter(Context context) {
        // Kept for Glide image loads and for starting the details screen when a row is tapped.
        this.context = context;
        items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setAddItems(ArrayList<RecentPurchaseItem> arrayList) {
        // contains relies on RecentPurchaseItem.equals, so a page that overlaps earlier rows adds
        // no item twice. Each check is a linear scan of the stored items.
        for (RecentPurchaseItem rpi : arrayList) {
            if (!items.contains(rpi))
                items.add(rpi);
        }

        // Sorts by descending transaction time: times 300, 100, 200 come out as 300, 200, 100.
        // Equal times compare as 0, and because Collections.sort is stable they keep their
        // insertion order.
        Collections.sort(items, new Comparator<RecentPurchaseItem>() {
            @Override
            public int compare(RecentPurchaseItem o1, RecentPurchaseItem o2) {
                if (o1.getTransactionTime() > o2.getTransactionTime())
                    return -1;
                else if (o1.getTransactionTime() < o2.getTransactionTime()) return 1;
                return 0;
            }
        });
        // Redraws the whole list, because sorting can move old rows to any position.
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(@NonNull PurchaseViewHolder holder, int position) {
        final RecentPurchaseItem item = items.get(position);
        // Names come from optString, which gives "" rather than null for a missing key.
        holder.nameView.setText(item.getName().trim());
        holder.ringIdView.setText(Profile.getNonProfileFormatedUid(item.getUserId()));
        holder.amountView.setText(AppUtils.formatNumber(item.getAmount()));
        holder.currencyView.setText(item.getCurrency());
        // A zero time means the reply had no create time, so the date is left empty.
        if (item.getTransactionTime() != 0) {
            // The time is read as epoch milliseconds and shown as an abbreviated month, a
            // two-digit day and a four-digit year.
            holder.timeView.setText(DateFormat.format("MMM dd, yyyy", new Date(item.getTransactionTime())).toString());
        } else {
            holder.timeView.setText("");
        }

        // Glide is bound to the stored context. The image URL can be null when the reply had no
        // image, and the name plus a colour derived from utId and user id are passed along with
        // it.
        ProfileImageUtils.setImageFromProfile(Glide.with(context),
                holder.profileImageView, item.getProfileImage(),
                item.getName(),
                Profile.getProperProfileColor(item.getUtId(), item.getUserId()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the details screen for the item captured when this row was bound.
                RecentPurchedOrderDetailsActivity.start(context,item);
            }
        });
    }

    @NonNull
    @Override
    public PurchaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recent_payment_list_item, viewGroup, false);
        return new PurchaseViewHolder(view);
    }

    /**
     * Looks up each child view once when the holder is created, so binding only sets values.
     */
    public class PurchaseViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView, ringIdView, amountView, currencyView, timeView;
        public ProfileImageView profileImageView;

        public PurchaseViewHolder(@NonNull View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.friend_visible_name);
            ringIdView = itemView.findViewById(R.id.friend_ringID);
            profileImageView = itemView.findViewById(R.id.friend_profile_Image);
            amountView = itemView.findViewById(R.id.amount_txt);
            currencyView = itemView.findViewById(R.id.currency_txt);
            timeView = itemView.findViewById(R.id.cashout_time_txt);
        }
    }
}
