/*
 * Displays cashout methods as clickable cards, each with an optional name and a Glide-loaded icon.
 * setAddItems replaces the whole list and refreshes the view. Tapping a card passes its
 * CashoutMethod to the listener given to addCallBackListener, so that listener has to be set
 * before any card is tapped.
 */
package com.lantazo.investment.paymentmethod;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;
import com.lantazo.wallet.model.CashoutMethod;
import com.lantazo.investment.listener.ItemSelectionListener;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class PaymentMethodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Starts empty and is replaced only through setAddItems; getItemCount still returns 0 if it is
     * null.
     */
    ArrayList<CashoutMethod> methods;
    private ItemSelectionListener listener;

    public PaymentMethodAdapter(Activity activity) {
        this.activity = activity;
        this.methods = new ArrayList<>();
    }

    public void addCallBackListener(ItemSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return methods == null ? 0 : methods.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CashoutMethod method = methods.get(position);
        if (holder instanceof PaymentMethodViewHolder) {
            PaymentMethodViewHolder itemHolder = (PaymentMethodViewHolder) holder;
            // A null entry leaves a recycled holder showing whatever it displayed last.
            if (method != null) {
                itemHolder.updateItem(method);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_payment_method_list_item, parent, false);
        return new PaymentMethodViewHolder(view);
    }

    /**
     * The elements are copied into the adapter's own list, so later changes to the caller's list
     * show up only after another call.
     */
    public void setAddItems(ArrayList<CashoutMethod> items) {
        methods.clear();
        methods.addAll(items);
        notifyDataSetChanged();
    }

    public class PaymentMethodViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private CardView cardView;
        private TextView nameView;
        private ImageView iconView;

        public PaymentMethodViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            cardView = itemView.findViewById(R.id.card_view);
            nameView = itemView.findViewById(R.id.gateway_name_tv);
            iconView = itemView.findViewById(R.id.gateway_icon);

        }

        public void updateItem(final CashoutMethod method) {
            // TextUtils.isEmpty is true for both null and "", and either one hides the label.
            if (!TextUtils.isEmpty(method.getName())) {
                nameView.setText(method.getName());
                nameView.setVisibility(View.VISIBLE);
            } else {
                nameView.setVisibility(View.GONE);
            }

            // Methods 11 and 12 get their own fallback icon
            if (method.getId() == 11) {
                DrawableTypeRequest requestBuilder = Glide.with(activity).load(method.getImgUrl());
                // This drawable is shown if the image at the URL fails to load.
                requestBuilder.error(R.drawable.security_icon_1);
                requestBuilder.into(iconView);
            } else if (method.getId() == 12) {
                DrawableTypeRequest requestBuilder = Glide.with(activity).load(method.getImgUrl());
                requestBuilder.error(R.drawable.ic_nagad_official_png);
                requestBuilder.into(iconView);
            } else {

                // Other ids load with no error image set.
                Glide.with(activity).load(method.getImgUrl()).into(iconView);
            }

            // The click listener is set again on every bind, so a recycled card reports the method
            // it shows at that moment.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemSelected(method);
                }
            });
        }
    }
}
