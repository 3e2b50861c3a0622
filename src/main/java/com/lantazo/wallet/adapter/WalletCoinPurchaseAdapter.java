/*
 * Shows purchasable coin bundles in a RecyclerView, one row per CoinBundle, and passes the bundle
 * of a tapped row to a CoinPurchaseListener. Callers fill the adapter with addCoinPurchaseList or
 * empty it with removeAll, and each of these redraws every row. setGoldCoin picks the row image
 * and setFlag picks the price button style. Neither triggers a redraw, so they only affect rows
 * bound afterwards. onCreateViewHolder inflates a row, and onBindViewHolder fills it with the coin
 * quantity, free coins, first-time offer, original price and current price.
 */
package com.lantazo.wallet.adapter;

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
import com.lantazo.wallet.model.CoinBundle;

import java.text.DecimalFormat;
import java.util.ArrayList;

import app.gift.CoinPurchaseListener;

public class WalletCoinPurchaseAdapter extends RecyclerView.Adapter<WalletCoinPurchaseAdapter.CoinPurchaseViewHolder> {
    private ArrayList<CoinBundle> coinList;
    private Activity activity;
    private CoinPurchaseListener listener;
    private boolean goldCoinFlag;
    private boolean isGoldCoin;
    private String tag = "WalletCoinPurchaseAdapter";

    public WalletCoinPurchaseAdapter(Activity activity, CoinPurchaseListener listener, int requestType, boolean isGoldCoin) {
        this.activity = activity;
        this.listener = listener;
        coinList = new ArrayList<>();
    }

    /**
     * Copies the items into the adapter's own list instead of keeping newList itself, and the size
     * of that list drives getItemCount.
     */
    public void addCoinPurchaseList(final ArrayList<CoinBundle> newList) {
        coinList.clear();
        coinList.addAll(newList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (coinList != null)
            return coinList.size();
        else
            return 0;
    }

    public void removeAll() {
        coinList.clear();
        notifyDataSetChanged();
    }

    /**
     * Only onBindViewHolder reads this value, so rows already on screen keep their old button
     * style until they are bound again.
     */
    public void setFlag(boolean flag) {
        this.goldCoinFlag = flag;
    }

    public void setGoldCoin(boolean isGoldCoin) {
        this.isGoldCoin = isGoldCoin;
    }

    public class CoinPurchaseViewHolder extends RecyclerView.ViewHolder {

        private TextView giftOfferText, freeCoinText, coinQuantityText, originalPriceText;
        private Button coinBundleButton;
        private RelativeLayout originalPriceLayout;
        private ImageView giftImage;

        public CoinPurchaseViewHolder(View view) {
            super(view);

            this.giftOfferText = (TextView) view.findViewById(R.id.gift_purchase_offer_tv);
            this.freeCoinText = (TextView) view.findViewById(R.id.free_coin_quantity_tv);
            this.coinBundleButton = (Button) view.findViewById(R.id.coin_bundle_price_btn);
            this.coinQuantityText = (TextView) view.findViewById(R.id.coin_quantity_tv);
            this.originalPriceLayout = (RelativeLayout) view.findViewById(R.id.relative_original_price);
            this.originalPriceText = (TextView) view.findViewById(R.id.txt_original_price);
            this.giftImage = (ImageView) view.findViewById(R.id.gift_item);
        }
    }

    @Override
    public void onBindViewHolder(CoinPurchaseViewHolder holderView, final int position) {
        // The pattern "#0.00" always gives two decimals and at least one integer digit, so 4.5
        // becomes "4.50" and 0.99 stays "0.99". The ISO currency code is added after a space, as
        // in "4.50 USD".
        DecimalFormat dec = new DecimalFormat("#0.00");
        final CoinBundle mCoinBundleDTO = coinList.get(position);
        holderView.coinQuantityText.setText(mCoinBundleDTO.getQuantity() + "");

        if (isGoldCoin) {
            holderView.giftImage.setImageResource(R.drawable.gold_coin_buy_img);
        } else {
            holderView.giftImage.setImageResource(R.drawable.gift_bundle);
        }

        // A bundle with 50 free coins shows "+ 50 " followed by the localized free-coin label.
        // Zero or a negative quantity hides the text instead.
        int freeQuantity = mCoinBundleDTO.getFreeCoinQuantity();
        if (freeQuantity > 0) {
            holderView.freeCoinText.setVisibility(View.VISIBLE);
            holderView.freeCoinText.setText("+ " + freeQuantity + " " + activity.getString(R.string.wallet_free_coin));
        } else {
            holderView.freeCoinText.setVisibility(View.GONE);
        }
        // The offer label needs both the first-time flag and a positive free quantity, so a
        // first-time bundle with no free coins shows no offer.
        if (mCoinBundleDTO.isApplicableForFirstTime() && freeQuantity > 0)
            holderView.giftOfferText.setVisibility(View.VISIBLE);
        else
            holderView.giftOfferText.setVisibility(View.GONE);

        if (goldCoinFlag) {
            holderView.coinBundleButton.setBackgroundResource(R.drawable.green_following_btn);
            holderView.coinBundleButton.setTextColor(activity.getResources().getColor(R.color.white));
        }

        // The original price row appears only for a positive previous price. It uses the same
        // two-decimal format and currency code as the button.
        if (mCoinBundleDTO.getPreviousPrice() > 0) {
            holderView.originalPriceLayout.setVisibility(View.VISIBLE);
            holderView.originalPriceText.setText(dec.format(mCoinBundleDTO.getPreviousPrice()) + " " + mCoinBundleDTO.getCurrencyISOCode());
        } else
            holderView.originalPriceLayout.setVisibility(View.GONE);

        holderView.coinBundleButton.setText(dec.format(mCoinBundleDTO.getCoinBundlePrice()) + " " + mCoinBundleDTO.getCurrencyISOCode());

        // The whole row takes the click, not only the price button. The position is fixed when the
        // row is bound, and the bundle at that index in coinList is read at click time and passed
        // to the listener.
        holderView.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.debugLog(tag, "coin_bundle_price item : pos == " + position);
                new View.OnClickListener() {
                    public void onClick(View v) {
                        listener.onCoinPurchase(coinList.get(position));
                    }
                }.onClick(v);
            }
        });
    }

    @Override
    public CoinPurchaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated from coin_purchase_item without being attached to parent, and
        // RecyclerView adds them to the list itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.coin_purchase_item, null);
        CoinPurchaseViewHolder viewHolder = new CoinPurchaseViewHolder(view);
        return viewHolder;
    }
}
