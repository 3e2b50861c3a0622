/*
 * Shows referral members in a RecyclerView. Each row has a name, formatted id, added time, either
 * an amount with currency or a message, an optional secondary amount, and an avatar; tapping a row
 * opens that member's profile. Members arrive as a map keyed by Long and are copied into the items
 * list, which follows the map's iteration order. setAdapterData merges new entries into the map
 * and rebuilds the list from it.
 */
package com.lantazo.wallet.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.ChatUtils;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.widgets.ProfileImageView;
import com.lantazo.wallet.model.ReferralMember;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

public class PendingReferAdapter extends RecyclerView.Adapter<PendingReferAdapter.PendingReferHolder> {

    private Activity activity;
    /**
     * Source map. setAdapterData merges into it, and a repeated key replaces the earlier member.
     */
    private HashMap<Long, ReferralMember> itemMap;
    /**
     * Flat copy of the map's values; row positions index into this list.
     */
    private ArrayList<ReferralMember> items;

    /**
     * A null map gives an empty list. The map reference is kept, so merges made in setAdapterData
     * also change the caller's map.
     */
    public PendingReferAdapter(HashMap<Long, ReferralMember> itemMap, Activity activity) {
        this.activity = activity;
        this.itemMap = itemMap;
        if (items == null) {
            items = new ArrayList<>();
        }

        if (itemMap != null) {
            for (ReferralMember value : itemMap.values()) {
                items.add(value);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    /**
     * Ignores null or empty maps. Otherwise it puts all entries into itemMap and rebuilds items
     * from scratch, without sending a notify, so the caller must refresh the list. For example,
     * {1:A,2:B} merged with {2:C,3:D} yields A, C, D in map order.
     */
    public void setAdapterData(HashMap<Long, ReferralMember> map) {

        if (map != null && map.size() > 0) {
            if (itemMap == null) {
                itemMap = new HashMap<>();
            }
            itemMap.putAll(map);
            items.clear();
            for (ReferralMember value : itemMap.values()) {
                items.add(value);
            }
        }
    }

    @Override
    public void onBindViewHolder(PendingReferHolder holder, int position) {

        // getName and getAmount are dereferenced directly, so every member must have both set.
        final ReferralMember referral = items.get(position);
        holder.visibleNameText.setText(referral.getName().trim());
        holder.ringIdText.setText(referral.getFormattedUId());

        // A non-positive add time is shown as blank. Otherwise the time is formatted by DateUtils,
        // overwriting the raw number set just before.
        if (referral.getAddTime() > 0) {
            holder.addedTimeText.setText("" + referral.getAddTime());
            String addTime = DateUtils.getProperShowableTime(referral.getAddTime(), activity);
            holder.addedTimeText.setText(addTime);
        } else {
            holder.addedTimeText.setText("");
        }

        String msg = referral.getMsg();
        String amount = referral.getAmount();

        // Cleared first because a recycled holder may still show an old message, and the branch
        // below sets the text only when msg is non-empty.
        holder.messageText.setText("");
        // There are three cases. An amount of "0" or "0.0" shows the message instead of an amount.
        // An empty amount or "-1" hides the amount and leaves the message's visibility as it was.
        // Any other amount shows the amount with its currency and hides the message; for example,
        // "25" with currency "USD" shows "25 USD".
        if (amount.equals("0") || amount.equals("0.0")) {

            holder.amountText.setVisibility(View.GONE);
            holder.messageText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(msg))
                holder.messageText.setText(Html.fromHtml(activity.getResources().getString(R.string.wallet_msg_txt_red, msg)));
        } else if (TextUtils.isEmpty(amount) || amount.equalsIgnoreCase("-1")) {
            holder.amountText.setVisibility(View.GONE);
        } else {
            holder.amountText.setVisibility(View.VISIBLE);
            holder.messageText.setVisibility(View.GONE);
            String currency = "";
            if (referral.getCurrency().length() > 0) {
                currency = referral.getCurrency();
            }
            if (referral.getUtId() == 0) {
                holder.amountText.setText(amount + " " + currency);
            } else {
                holder.amountText.setText(amount + " " + currency);
            }
        }
        // The secondary amount row appears only for a positive value; for example, 10 shows "10"
        // next to its currency.
        if (referral.getRingBitAmount() > 0) {
            String ringBitAmount = "" + referral.getRingBitAmount();
            holder.ringBitAmountText.setText(ringBitAmount);
            holder.ringBitCurrencyText.setText("" + referral.getRingBitCurrency());
            holder.ringBitLayout.setVisibility(View.VISIBLE);

        } else {
            holder.ringBitLayout.setVisibility(View.GONE);
        }

        ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), holder.profileImage, referral.getProfileImage(), referral.getName(), referral.getProperProfileColor(referral.getUtId(), referral.getUserId()));

        // Opens the member's profile from its user table id.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ChatUtils.openFriendProfile(activity, referral.getUtId(), 1);
            }
        });
    }

    @Override
    public PendingReferHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with no parent, so this call does not apply the root's layout params from the
        // XML.
        View view = inflater.inflate(R.layout.pending_refer_item_layout, null);
        return new PendingReferHolder(view);
    }

    /**
     * Looks up the row's views once. The state button is hidden at creation, and nothing in this
     * adapter's binding shows it again.
     */
    public static class PendingReferHolder extends RecyclerView.ViewHolder {

        private View rootView;
        public TextView addedTimeText;
        public TextView visibleNameText;
        public TextView ringIdText;
        public ProfileImageView profileImage;
        public ImageView stateButton;
        public TextView amountText;
        public TextView messageText;
        public TextView ringBitAmountText;
        public TextView ringBitCurrencyText;
        private LinearLayout ringBitLayout;

        public PendingReferHolder(View view) {
            super(view);
            this.rootView = view;
            addedTimeText = view.findViewById(R.id.friend_added_time);
            visibleNameText = view.findViewById(R.id.friend_visible_name);
            ringIdText = view.findViewById(R.id.friend_ringID);
            profileImage = view.findViewById(R.id.friend_profile_Image);
            stateButton = view.findViewById(R.id.friend_state_Btn);
            stateButton.setVisibility(View.GONE);
            amountText = view.findViewById(R.id.amount_txt);
            messageText = view.findViewById(R.id.msg_txt);
            ringBitAmountText = view.findViewById(R.id.ringbit_amount_txt);
            ringBitCurrencyText = view.findViewById(R.id.ringbit_currency_txt);
            ringBitLayout = view.findViewById(R.id.ringbit_layout);
        }
    }
}
