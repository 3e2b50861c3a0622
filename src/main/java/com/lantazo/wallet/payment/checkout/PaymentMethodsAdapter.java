/*
 * Adapter that lists payment gateways and reports taps through PaymentMethodClickListener. The row
 * layout depends only on the PaymentPurpose given at construction. Investment, membership, coupon,
 * agent registration and member offer purposes get a card with a name and an icon. Every other
 * purpose gets a row that also shows a subtitle and a discount badge. setPaymentGatewayDTOS
 * replaces the whole list and redraws it.
 */
package com.lantazo.wallet.payment.checkout;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;
import com.lantazo.wallet.WalletUtils;
import com.lantazo.wallet.model.PaymentGateway;
import com.lantazo.wallet.payment.model.PaymentPurpose;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * List owned by the adapter; a caller's list is copied in, so later changes to it do not show
     * until the next set call.
     */
    private List<PaymentGateway> gateways;

    /**
     * Must be set before any row is tapped, because the click handlers call it without a null
     * check.
     */
    private PaymentMethodClickListener clickListener;
    private PaymentPurpose paymentType;

    public PaymentMethodsAdapter(Context context, PaymentPurpose paymentType) {
        this.paymentType = paymentType;
        this.context = context;
        this.gateways = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return gateways.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The position is ignored, so every row in one adapter shares a view type. paymentType
        // must not be null, since switching on a null enum throws a NullPointerException.
        switch (paymentType) {
            case MEMBER_OFFER:
            case BUY_INVESTMENT:
            case AGENT_REGISTRATION:
            case INVESTMENT_CASHOUT:
            case INVESTMENT_EXCHANGE:
            case COUPON_PURCHASE:
            case COMMUNITY_MEMBERSHIP:
            case SOCIAL_INVESTMENT:
            case NRB_INVESTMENT:
                return 2;
            default:
                return 1;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final PaymentGateway gateway = gateways.get(position);
        // This uses the same type test as onCreateViewHolder, so the cast matches the holder class
        // created for type 2 or type 1.
        if (getItemViewType(position) == 2) {
            CardViewHolder cardViewHolder = (CardViewHolder) holder;
            // Both visibility branches are set because recycled holders may still carry state from
            // an earlier gateway.
            if (!TextUtils.isEmpty(gateway.getGatewayName())) {
                cardViewHolder.gatewayName.setText(gateway.getGatewayName());
                cardViewHolder.gatewayName.setVisibility(View.VISIBLE);
            } else {
                cardViewHolder.gatewayName.setVisibility(View.GONE);
            }
            // The icon URL is built from the gateway's group id with a .png suffix, so gateways in
            // one group share an icon.
            Glide.with(context)
                    .load(WalletUtils.getPaymentGatewayIconsURL(gateway.getGroupId() + "", ".png"))
                    .into(cardViewHolder.gatewayIcon);
            cardViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onPaymentMethodClick(gateway);
                }
            });
        } else {
            GatewayViewHolder gatewayViewHolder = (GatewayViewHolder) holder;
            gatewayViewHolder.gatewayName.setText(gateway.getGatewayName());
            Glide.with(context)
                    .load(WalletUtils.getPaymentGatewayIconsURL(gateway.getGroupId() + "", ".png"))
                    .into(gatewayViewHolder.gatewayIcon);
            // getShortDesc must be non-null here; an empty description hides the subtitle.
            if (gateway.getShortDesc().length() > 0) {
                gatewayViewHolder.subtitle.setVisibility(View.VISIBLE);
                gatewayViewHolder.subtitle.setText(gateway.getShortDesc());
            } else {
                gatewayViewHolder.subtitle.setVisibility(View.GONE);
            }
            // Only a positive discount shows the badge, as the amount followed by a percent sign;
            // zero or a negative value hides both badge views.
            if (gateway.getDiscountAmount() > 0) {
                gatewayViewHolder.discountLayout.setVisibility(View.VISIBLE);
                gatewayViewHolder.offLabel.setVisibility(View.VISIBLE);
                gatewayViewHolder.discountAmount.setText(gateway.getDiscountAmount() + "%");
            } else {
                gatewayViewHolder.discountLayout.setVisibility(View.GONE);
                gatewayViewHolder.offLabel.setVisibility(View.GONE);
            }
            gatewayViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onPaymentMethodClick(gateway);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_payment_method_list_item, parent, false);
            return new CardViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_gateway_single_item, parent, false);
            return new GatewayViewHolder(view);
        }
    }

    /**
     * Clearing and then adding keeps the same list instance that getItemCount and binding read;
     * notifyDataSetChanged rebinds every visible row.
     */
    public void setPaymentGatewayDTOS(List<PaymentGateway> gateways) {
        this.gateways.clear();
        this.gateways.addAll(gateways);
        notifyDataSetChanged();
    }

    public void setPaymentMethodClickListener(PaymentMethodClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface PaymentMethodClickListener {
        void onPaymentMethodClick(PaymentGateway gateway);
    }

    public class CardViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private CardView cardView;
        private TextView gatewayName;
        private ImageView gatewayIcon;

        public CardViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.cardView = itemView.findViewById(R.id.card_view);
            this.gatewayName = itemView.findViewById(R.id.gateway_name_tv);
            this.gatewayIcon = itemView.findViewById(R.id.gateway_icon);
        }
    }

    class GatewayViewHolder extends RecyclerView.ViewHolder {
        private TextView gatewayName, subtitle, discountAmount, offLabel;
        private ImageView gatewayIcon;
        private RelativeLayout discountLayout;

        public GatewayViewHolder(View itemView) {
            super(itemView);
            gatewayName = itemView.findViewById(R.id.gateway_name_tv);
            gatewayIcon = itemView.findViewById(R.id.gateway_icon);
            subtitle = itemView.findViewById(R.id.gateway_name_tv_subtitle);
            discountLayout = itemView.findViewById(R.id.rl_discount);
            discountAmount = itemView.findViewById(R.id.tv_discount_amount);
            offLabel = itemView.findViewById(R.id.tv_off);
        }
    }
}
