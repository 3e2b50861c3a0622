/*
 * Displays a list of coin sale offers in a RecyclerView, one inflated row per offer. Each bound
 * row shows the offer's coin amount, its price with currency code and its formatted request date.
 * The row's buy button passes that offer to the registered listener. The list and the listener are
 * both supplied through setters.
 */
package com.lantazo.wallet.coinexchange.home.presentation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.newsfeed.FeedActions;
import com.lantazo.ringagent.R;
import com.lantazo.wallet.error.WalletConstants;
import com.lantazo.wallet.coinsale.model.CoinSale;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CoinExchangeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts as an empty list so the adapter reports zero rows until a list is set.
     */
    private List<CoinSale> coinExchangeList = Collections.emptyList();
    private BuyButtonClickListener buyButtonClickListener;

    @Override
    public int getItemCount() {
        return coinExchangeList.size();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CoinBuyViewHolder viewHolder = (CoinBuyViewHolder) holder;
        // Declared final because the anonymous click listener below captures it.
        final CoinSale coinSale = coinExchangeList.get(position);

        viewHolder.coinQuantityText.setText(FeedActions.coolFormat(coinSale.getCoinAmount(), 0) + " Coins");
        viewHolder.coinPriceText.setText("(" + coinSale.getPrice() + " " + coinSale.getCurrencyISO() + ")");

        // Rebound on every bind because view holders are recycled, so a row must not keep an older
        // row's sale; the listener must be set before any click.
        viewHolder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyButtonClickListener.onBuyButtonClick(coinSale);
            }
        });

        // Date takes the timestamp as milliseconds since the epoch.
        Date date = new Date(coinSale.getRequestTimestamp());
        SimpleDateFormat formatter = new SimpleDateFormat(WalletConstants.dateFormat);
        viewHolder.sellRequestDateText.setText(formatter.format(date));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View buyPackageView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.coin_buy_item, parent, false);
        return new CoinBuyViewHolder(buyPackageView);
    }

    public void setCoinExchangeList(List<CoinSale> coinExchangeList) {
        this.coinExchangeList = coinExchangeList;
    }

    public void setBuyButtonClickLister(BuyButtonClickListener buyButtonClickListener) {
        this.buyButtonClickListener = buyButtonClickListener;
    }

    public interface BuyButtonClickListener {
        void onBuyButtonClick(CoinSale coinSaleInfo);
    }
}
