/*
 * Caches the child views of one coin-for-sale row so they can be filled without repeated lookups;
 * the constructor resolves each view once by its layout id and keeps the inflated row itself as
 * rootView.
 */
package com.lantazo.wallet.coinexchange.home.presentation;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;

public class CoinBuyViewHolder extends RecyclerView.ViewHolder {

    public TextView coinQuantityText;
    public TextView coinPriceText;
    public TextView giftCoinText;
    public Button buyButton;
    public ImageView paypalImage;
    public ImageView bankImage;
    public ImageView mobileBankImage;
    public TextView sellRequestDateText;
    public View rootView;

    /**
     * Each cast assumes the inflated layout holds a view of that type under the id; a missing id
     * leaves the field null, and a view of another type fails the cast as soon as the holder is
     * built.
     */
    public CoinBuyViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        coinQuantityText = (TextView)itemView.findViewById(R.id.coin_quantity_tv);
        coinPriceText = (TextView)itemView.findViewById(R.id.coin_price_tv);
        giftCoinText = (TextView)itemView.findViewById(R.id.coin_exchange_gift_coin_tv);
        sellRequestDateText = (TextView)itemView.findViewById(R.id.coin_sell_request_date_tv);
        buyButton = (Button)itemView.findViewById(R.id.coin_buy_btn);
        paypalImage = (ImageView)itemView.findViewById(R.id.paypal_imgv);
        bankImage = (ImageView)itemView.findViewById(R.id.bank_imgv);
        mobileBankImage = (ImageView)itemView.findViewById(R.id.mobile_bank_imgv);
    }
}
