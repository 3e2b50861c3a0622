/*
 * Backs the buy-history list. Each row inflates the shared exchange item layout and is drawn by
 * ExchangeViewHolder, which receives the same listener the adapter holds. The adapter keeps the
 * list it is given, appends pages to it, and removes single rows by id, telling the listener when
 * the list becomes empty.
 */
package com.lantazo.wallet.coinexchange.exchangehistory.presentation.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;
import com.lantazo.wallet.coinexchange.exchangehistory.presentation.buy.ExchangeHistoryView;
import com.lantazo.wallet.exchange.history.ExchangeHistory;

import java.util.ArrayList;

public class ExchangeHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<ExchangeHistory> items;
    private Activity                   activity;
    private ExchangeHistoryView listener;

    public ExchangeHistoryAdapter(Activity activity, ArrayList<ExchangeHistory> exchangeHistories, ExchangeHistoryView listener) {
        this.activity = activity;
        // The list is stored as passed, so caller and adapter share one list and changes made here
        // show in the caller's reference.
        this.items = exchangeHistories;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.wallet_my_exchange_item_layout, parent, false);
        return new ExchangeViewHolder(view, activity, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExchangeViewHolder viewHolder = (ExchangeViewHolder) holder;
        viewHolder.updateUI(items.get(position), position);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Appends a page and redraws every row, since notifyDataSetChanged gives no positions.
     */
    public void addMoreItems(ArrayList<ExchangeHistory> itemArrayList) {
        items.addAll(itemArrayList);
        notifyDataSetChanged();
    }

    /**
     * Removes only the first row whose id matches and animates its removal; an unknown id changes
     * nothing. Removing the last row calls showEmptyList.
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
}
