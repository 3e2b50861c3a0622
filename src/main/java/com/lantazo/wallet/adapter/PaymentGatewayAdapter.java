/*
 * Shows payment gateways as RecyclerView rows and opens a purchase screen for the row the user
 * taps. onCreateViewHolder inflates each row and PaymentGatewayViewHolder caches its views, then
 * onBindViewHolder fills them from the PaymentGateway at that position and sets a click listener.
 * Taps on agent-type gateways go to WalletPurchaseThroughAgentActivity, and every other type goes
 * through startPurchase to WalletPurchaseActivity. The flag set by setIsGoldCoin is passed along
 * in both cases.
 */
package com.lantazo.wallet.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;
import com.lantazo.wallet.WalletPurchaseActivity;
import com.lantazo.wallet.WalletPurchaseThroughAgentActivity;
import com.lantazo.wallet.WalletUtils;
import com.lantazo.wallet.model.PaymentGateway;

import java.util.ArrayList;

public class PaymentGatewayAdapter extends RecyclerView.Adapter<PaymentGatewayAdapter.PaymentGatewayViewHolder> {
    private Activity activity;
    private ArrayList<PaymentGateway> gateways;
    /**
     * Read when a row is clicked, not when it is bound, so a change made through setIsGoldCoin
     * reaches rows already on screen.
     */
    private boolean isGoldCoin = false;

    public PaymentGatewayAdapter(Activity activity, ArrayList<PaymentGateway> gateways) {
        this.activity = activity;
        this.gateways = gateways;
    }

    public static class PaymentGatewayViewHolder extends RecyclerView.ViewHolder {

        private TextView gatewayNameText, gatewaySubtitleText, discountAmountText, offText;
        private ImageView gatewayIcon;
        private RelativeLayout discountLayout;

        public PaymentGatewayViewHolder(View view) {
            super(view);
            this.gatewayNameText = (TextView) view.findViewById(R.id.gateway_name_tv);
            this.gatewayIcon = (ImageView) view.findViewById(R.id.gateway_icon);
            this.gatewaySubtitleText = (TextView) view.findViewById(R.id.gateway_name_tv_subtitle);
            this.discountLayout = (RelativeLayout) view.findViewById(R.id.rl_discount);
            this.discountAmountText = (TextView) view.findViewById(R.id.tv_discount_amount);
            this.offText = (TextView) view.findViewById(R.id.tv_off);
        }
    }

    /**
     * Packs the gateway's name, type and email requirement plus the current gold-coin flag under
     * fixed extra keys, which WalletPurchaseActivity must read back by the same strings.
     * FLAG_ACTIVITY_SINGLE_TOP means that if WalletPurchaseActivity is already on top, that
     * instance receives the intent instead of a new one being stacked.
     */
    private void startPurchase(String gatewayName, int type, boolean isEmailMandatory) {
        Intent intent = new Intent(activity, WalletPurchaseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("RING_WALLET_PAYMENT_TYPE", type);
        intent.putExtra("RING_WALLET_PAYMENT_TITLE", gatewayName);
        intent.putExtra("RING_WALLET_EMAIL_MANDATORY", isEmailMandatory);
        intent.putExtra("IS_GOLD_COIN", isGoldCoin);
        activity.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so RecyclerView does not ask onBindViewHolder to read
        // from it.
        return (this.gateways == null) ? 0 : gateways.size();
    }

    public void setIsGoldCoin(boolean isGoldCoin) {
        this.isGoldCoin = isGoldCoin;
    }

    @Override
    public void onBindViewHolder(PaymentGatewayViewHolder holderView, int position) {
        final PaymentGateway gateway = gateways.get(position);
        holderView.gatewayNameText.setText(gateway.getGatewayName());
        // The icon address is built from the gateway's group id, turned into text, plus the .png
        // suffix, and Glide loads it asynchronously into the row's icon.
        String iconURL = WalletUtils.getPaymentGatewayIconsURL(gateway.getGroupId() + "", ".png");
        com.bumptech.glide.Glide.with(activity).load(iconURL).into(holderView.gatewayIcon);
        // Each branch sets visibility explicitly because rows are recycled. A row that showed a
        // subtitle or a discount for one gateway must hide it when it is bound to the next.
        if (gateway.getShortDesc().length() > 0) {
            holderView.gatewaySubtitleText.setVisibility(View.VISIBLE);
            holderView.gatewaySubtitleText.setText(gateway.getShortDesc());
        } else {
            holderView.gatewaySubtitleText.setVisibility(View.GONE);
        }

        if (gateway.getDiscountAmount() > 0) {
            holderView.discountLayout.setVisibility(View.VISIBLE);
            holderView.offText.setVisibility(View.VISIBLE);
            holderView.discountAmountText.setText(gateway.getDiscountAmount() + "%");
        } else {
            holderView.discountLayout.setVisibility(View.GONE);
            holderView.offText.setVisibility(View.GONE);
        }

        holderView.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gateway captured at bind time decides the route. Only the agent type hands
                // over the whole gateway object, while the rest pass its name, type and email
                // flag.
                if (gateway.getGatewayType() == com.lantazo.wallet.payment.model.PaymentGateway.AGENT.getValue()) {
                    WalletPurchaseThroughAgentActivity.startWalletPurchaseActivity(activity, gateway, isGoldCoin);
                } else {
                    startPurchase(gateway.getGatewayName(), gateway.getGatewayType(), gateway.isEmailMandatory());
                }
            }
        });


    }

    @Override
    public PaymentGatewayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params and leaves attaching it to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_gateway_single_item, parent, false);
        PaymentGatewayViewHolder viewHolder = new PaymentGatewayViewHolder(view);
        return viewHolder;
    }
}
