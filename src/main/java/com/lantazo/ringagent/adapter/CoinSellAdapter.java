/*
 * Shows a list of coin sell transactions in a RecyclerView, one row per item, with buyer, amount,
 * date, coin icon and either a confirm button or a price and status. Callers add batches through
 * setAddItems, which skips items already present and re-sorts the list. They patch a single row
 * through updateItems. Both refresh the whole list. The confirm button hands the bound item to the
 * RateConfirmListener.
 */
package com.lantazo.ringagent.adapter;

import android.app.Activity;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;
import com.lantazo.ringagent.listeners.RateConfirmListener;
import com.lantazo.ringagent.model.SellItemDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class CoinSellAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private ArrayList<SellItemDTO> sellItems;
    private RateConfirmListener listener;
    /**
     * Fixed per adapter, so every row shows the same icon; the viewType passed to
     * onCreateViewHolder is a separate value and is not stored here.
     */
    private int viewType;

    public CoinSellAdapter(Activity activity, RateConfirmListener listener, int viewType) {
        this.activity = activity;
        sellItems = new ArrayList<>();
        this.listener = listener;
        this.viewType = viewType;
    }

    @Override
    public int getItemCount() {
        return sellItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof SellHolder) {
            final SellHolder sellHolder = (SellHolder) holder;
            if (sellItems != null) {
                final SellItemDTO item = sellItems.get(i);
                sellHolder.buyerNameText.setText(item.getBuyerName() + "");
                sellHolder.amountText.setText(item.getCoinAmount() + "");
                if (item.getTransactionTime() != 0) {
                    // A nonzero millisecond timestamp renders as a date line in "MMM dd, yyyy"
                    // form followed by a 12-hour "hh:mm aa" line, giving two lines in the cell.
                    String time = DateFormat.format("MMM dd, yyyy", new Date(item.getTransactionTime())).toString() + "\n" + DateFormat.format("hh:mm aa", new Date(item.getTransactionTime())).toString();
                    sellHolder.timeText.setText(time);
                    sellHolder.timeText.setGravity(Gravity.LEFT);
                } else {
                    // Zero counts as no time; clearing the text matters because a reused holder
                    // may still show another row's time.
                    sellHolder.timeText.setText("");
                }
                // the coin type picks the icon; other types show none
                if (viewType == 2){
                    sellHolder.coinIcon.setImageResource(R.drawable.coin_rp_icon);
                } else  if (viewType == 1){
                    sellHolder.coinIcon.setImageResource(R.drawable.coin_rs_icon);
                } else {
                    sellHolder.coinIcon.setVisibility(View.GONE);
                }

                // Status 102 swaps price and status for the confirm button. Any other status shows
                // the price joined to the currency ISO code, so price 5 with "USD" shows "5 USD".
                if (item.getSellStatus() == 102) {
                    sellHolder.confirmButton.setVisibility(View.VISIBLE);
                    sellHolder.statusText.setVisibility(View.GONE);
                    sellHolder.priceText.setVisibility(View.GONE);
                } else {
                    String text = (item.getCoinPrice() + " " + item.getCurrencyIso()) + "";
                    sellHolder.priceText.setText(text.trim());
                    sellHolder.statusText.setText(item.getStatusTxt() + "");
                    sellHolder.confirmButton.setVisibility(View.GONE);
                    sellHolder.statusText.setVisibility(View.VISIBLE);
                    sellHolder.priceText.setVisibility(View.VISIBLE);
                }


                // The listener captures the item bound at this moment, and rebinding a reused
                // holder replaces it, so a click reports the row currently shown.
                sellHolder.confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onConfirmRateClick(item);
                        }
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only one row layout exists, so the viewType argument is not consulted.
        View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.sell_item_row, null);
        return new SellHolder(v1);
    }

    /**
     * Duplicates are detected by SellItemDTO equality through contains, which is a linear scan for
     * each incoming item. Sorting uses SellItemDTO's natural order over the whole list, so
     * existing rows can change position after any batch.
     */
    public void setAddItems(ArrayList<SellItemDTO> items) {
        for (SellItemDTO item : items) {
            if (!sellItems.contains(item)) {
                sellItems.add(item);
            }
        }
        Collections.sort(sellItems);

        notifyDataSetChanged();
    }

    /**
     * Copies only status, status text and price from item into the first row whose transaction id
     * matches sellId ignoring case. If no row matches, nothing changes, but the list is still
     * refreshed.
     */
    public void updateItems(String sellId, SellItemDTO item) {
        if (sellItems != null) {
            for (int i = 0; i < sellItems.size(); i++) {
                if (sellItems.get(i).getTransactionId().equalsIgnoreCase(sellId)) {
                    sellItems.get(i).setSellStatus(item.getSellStatus());
                    sellItems.get(i).setStatusTxt(item.getStatusTxt());
                    sellItems.get(i).setCoinPrice(item.getCoinPrice());
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once when the holder is created, so binding reuses them instead of
     * searching the layout each time.
     */
    public class SellHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView buyerNameText, amountText, timeText, statusText, priceText;
        public Button confirmButton;
        public ImageView coinIcon;

        public SellHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            buyerNameText = itemView.findViewById(R.id.friend_visible_name);
            amountText = itemView.findViewById(R.id.amount_txt);
            timeText = itemView.findViewById(R.id.time_txt);
            confirmButton = itemView.findViewById(R.id.btn_confirm_rate);
            statusText = itemView.findViewById(R.id.txt_status);
            coinIcon = itemView.findViewById(R.id.img_coin_icon);
            priceText = itemView.findViewById(R.id.price_txt);
        }
    }
}
