/*
 * Shows coin bundles for purchase, one row per CoinBundle, with quantity, optional free-coin and
 * offer labels, current and previous price, and an image picked by the purchase type the host
 * sets. addCoinPurchaseList replaces the whole list, and tapping a row passes the bundle at that
 * position to PurchaseListener.onPurchase. Prices are formatted to two decimal places and followed
 * by the bundle's ISO currency code.
 */
package com.lantazo.ringagent.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringagent.listeners.PurchaseListener;
import com.lantazo.wallet.model.CoinBundle;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class CoinPurchaseAdapter extends RecyclerView.Adapter<CoinPurchaseAdapter.PurchaseViewHolder> {

    private ArrayList<CoinBundle> purchases;
    /**
     * Tag for the debug log line written on each row tap.
     */
    private String logTag = "AgentWalletPurchaseAdapter";
    private PurchaseListener listener;
    private Activity activity;
    private boolean agentPurchase;
    /**
     * Purchase type set by setAgentPurchaseType; only the values 1, 2 and 5 change the row image.
     */
    private int purchaseType;

    public CoinPurchaseAdapter(Activity activity, PurchaseListener listener) {
        this.activity = activity;
        this.listener = listener;
        purchases = new ArrayList<>();
    }

    /**
     * Clears the held list and copies in the given bundles, so later changes to the caller's list
     * do not reach the adapter until this is called again.
     */
    public void addCoinPurchaseList(ArrayList<CoinBundle> purchases) {
        this.purchases.clear();
        this.purchases.addAll(purchases);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return purchases != null ? purchases.size() : 0;
    }

    public class PurchaseViewHolder extends RecyclerView.ViewHolder {
        private TextView coinQuantityText, freeCoinText, originalPriceText, offerText;
        private RelativeLayout originalPriceLayout;
        private Button bundlePriceButton;
        private ImageView giftImage;

        public PurchaseViewHolder(View view) {
            super(view);
            offerText = view.findViewById(R.id.gift_purchase_offer_tv);
            freeCoinText = view.findViewById(R.id.free_coin_quantity_tv);
            bundlePriceButton = view.findViewById(R.id.coin_bundle_price_btn);
            coinQuantityText = view.findViewById(R.id.coin_quantity_tv);

            originalPriceLayout = view.findViewById(R.id.relative_original_price);
            originalPriceText = view.findViewById(R.id.txt_original_price);
            giftImage = view.findViewById(R.id.gift_item);

        }
    }

    public void removeAll() {
        purchases.clear();
        notifyDataSetChanged();
    }

    public void setAgentPurchaseType(int type) {
        this.purchaseType = type;
    }


    @Override
    public void onBindViewHolder(PurchaseViewHolder vh, final int position) {
        // "#0.00" keeps at least one integer digit and exactly two decimals: 5 becomes "5.00" and
        // 0.5 becomes "0.50".
        final NumberFormat formatter = new DecimalFormat("#0.00");

        final CoinBundle coinBundle = purchases.get(position);
        vh.coinQuantityText.setText(coinBundle.getQuantity() + "");

        // Types 2, 1 and 5 each pick their own drawable; any other value sets no image here.
        if(purchaseType == 2) {
            vh.giftImage.setImageResource(R.drawable.agent_large);
        } else if(purchaseType == 1) {
            vh.giftImage.setImageResource(R.drawable.ic_ride_largest);
        } else if(purchaseType == 5) {
            vh.giftImage.setImageResource(R.drawable.agent_simple_ticket);
        }

        int freeCoin = coinBundle.getFreeCoinQuantity();
        // Free coins show as "+ N " followed by the localized free coin label, so a freeCoin of 50
        // gives "+ 50 " and that label.
        if (freeCoin > 0) {
            vh.freeCoinText.setVisibility(View.VISIBLE);
            vh.freeCoinText.setText("+ " + freeCoin + " " + activity.getString(R.string.wallet_free_coin));
        }

        // The offer label appears only for bundles flagged as first-time offers that also give
        // free coins.
        if (coinBundle.isApplicableForFirstTime() && freeCoin > 0) {
            vh.offerText.setVisibility(View.VISIBLE);
        }
        if (agentPurchase) {

            vh.bundlePriceButton.setBackgroundResource(R.drawable.green_following_btn);
            vh.bundlePriceButton.setTextColor(activity.getResources().getColor(R.color.white));
        }
        // A positive previous price shows the original price block with that price and currency;
        // zero or a negative value hides it.
        if (coinBundle.getPreviousPrice() > 0) {
            vh.originalPriceLayout.setVisibility(View.VISIBLE);
            vh.originalPriceText.setText(formatter.format(coinBundle.getPreviousPrice()) + " " + coinBundle.getCurrencyISOCode());

        } else {
            vh.originalPriceLayout.setVisibility(View.GONE);
        }

        vh.bundlePriceButton.setText(formatter.format(coinBundle.getCoinBundlePrice()) + " " + coinBundle.getCurrencyISOCode());

        // The position captured at bind time is used on tap to fetch the bundle again from
        // purchases and hand it to the listener.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareHelper.debugLog(logTag, "coin_bundle_price item : pos == " + position);
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPurchase(purchases.get(position));
                    }
                };
                clickListener.onClick(view);

            }
        });


    }


    @Override
    public PurchaseViewHolder onCreateViewHolder(ViewGroup parent, int arg1) {
        View thirdTabPurchaseViewRow;

        thirdTabPurchaseViewRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchase_list_item_row, null);

        return new PurchaseViewHolder(thirdTabPurchaseViewRow);
    }

}
