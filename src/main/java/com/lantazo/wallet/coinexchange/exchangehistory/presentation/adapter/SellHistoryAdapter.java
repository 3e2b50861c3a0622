/*
 * Backs the sell-history list. Rows use the same item layout but are drawn by
 * ExchangeHistoryViewHolder, which also receives the adapter's wallet info on every bind. Items
 * are held as passed and changed in place by id: deleteSingleItem removes a row, one
 * updateSingleItem marks a row as payment received, and the other swaps in a new item object.
 */
package com.lantazo.wallet.coinexchange.exchangehistory.presentation.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;
import com.lantazo.wallet.coinexchange.exchangehistory.presentation.sell.ExchangeHistoryView;
import com.lantazo.wallet.coinsale.model.UserWalletInfo;
import com.lantazo.wallet.exchange.history.ExchangeHistory;

import java.util.ArrayList;

public class SellHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<ExchangeHistory> items;
    private Activity                   activity;
    private ExchangeHistoryView listener;

    /**
     * Null until setUserWalletInfo is called, and passed as it stands to each bind.
     */
    private UserWalletInfo userWalletInfo;

    public SellHistoryAdapter(Activity activity, ArrayList<ExchangeHistory> exchangeHistories, ExchangeHistoryView listener) {
        this.activity = activity;
        this.items = exchangeHistories;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.wallet_my_exchange_item_layout, parent, false);
        return new ExchangeHistoryViewHolder(view, activity, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExchangeHistoryViewHolder viewHolder = (ExchangeHistoryViewHolder) holder;
        viewHolder.updateUI(items.get(position), position, userWalletInfo);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Does not redraw anything; rows already on screen pick up the new value only at their next
     * bind.
     */
    public void setUserWalletInfo(UserWalletInfo userWalletInfo) {
        this.userWalletInfo = userWalletInfo;
    }

    /**
     * Removes only the first row with a matching id; an unknown id changes nothing. When the list
     * empties, the listener's showEmptyList is called.
     */
    public void deleteSingleItem(long id) {
        for (int i = 0; i < items.size(); i++) {

            if (items.get(i).getId() == id) {
                items.remove(i);
                notifyItemRemoved(i);
                if (items.size() == 0) {
                    listener.showEmptyList();
                }
                break;
            }
        }
    }

    /**
     * Sets the matching row's status to paymentReceivedCode and redraws only that row; an unknown
     * id changes nothing.
     */
    public void updateSingleItem(long sellId) {
        for (int i = 0; i < items.size(); i++) {

            if (items.get(i).getId() == sellId) {
                items.get(i).setStatus(ExchangeHistory.paymentReceivedCode);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Replaces the matching item with the given object at the same index, so the row keeps its
     * position and only that row is redrawn.
     */
    public void updateSingleItem(long sellId, ExchangeHistory exchangeHistory) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == sellId) {
                items.remove(i);
                items.add(i, exchangeHistory);
                notifyItemChanged(i);
                break;
            }
        }
    }

}
