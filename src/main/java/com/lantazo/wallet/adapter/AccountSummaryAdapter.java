/*
 * Shows an account summary list: position 0 is a header and each later position shows one
 * transaction. The header layout depends on showCashMode: a cash total (view type 1) or coin, own
 * and gift totals (view type 2). Transaction rows are view type 0. setCashAmount and setCoin store
 * header values and rebind only position 0. addSummaryList merges new transactions into the list,
 * re-sorts it and redraws everything. The constructor keeps the caller's list, so merging and
 * sorting change that same list.
 */
package com.lantazo.wallet.adapter;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;
import com.lantazo.wallet.accountsummary2.AccountSummaryViewHolder;
import com.lantazo.wallet.model.Transaction;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AccountSummaryAdapter extends RecyclerView.Adapter<AccountSummaryViewHolder> {

    /**
     * Adapter position p maps to index p - 1 here, because the header takes position 0.
     */
    private List<Transaction> summaries;
    /**
     * Fixed at construction. It picks the header layout and decides whether rows show money with
     * send and receive arrows, or coins with gift and coin icons.
     */
    private boolean showCashMode;
    private long totalCoins, myCoins, giftCoins;
    private double cashAmount;
    private String cashCurrency;

    public AccountSummaryAdapter(List<Transaction> summaries
            , boolean showCashMode) {
        this.summaries = summaries;
        this.showCashMode = showCashMode;
    }

    /**
     * Duplicates are found with List.contains, so Transaction.equals decides what counts as the
     * same entry. Each check scans the whole list.
     */
    private void addIfAbsent(Transaction summary) {
        if (summaries.contains(summary)) {
            return;
        }

        summaries.add(summary);
    }

    public void addSummaryList(List<Transaction> summaries) {
        for (Transaction summary : summaries) {
            addIfAbsent(summary);
        }

        // Transaction's own compareTo sets the order. Sorting after the merge puts old and new
        // rows into one order.
        Collections.sort(this.summaries);

        // A full refresh is needed because both the inserts and the sort can move any row.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Three transactions give 4 items. An empty list still gives 1, so the header is always
        // shown.
        return summaries.size() + 1; //including header section
    }

    @Override
    public int getItemViewType(int position) {
        // These view types must match the cases in onCreateViewHolder: 0 is a row, 1 is the cash
        // header and 2 is the coin header.
        if (position == 0) {
            //header view section
            //Wallet account summary header layout
            if (showCashMode) {
                return 1;
            } else {
                return 2;
            }
        } else {
            return 0;
        }
    }

    public void setCashAmount(double amount, String currency) {
        cashAmount = amount;
        // A null currency is stored as an empty string, so the header never shows "null". Rows
        // without their own currency also fall back to this value.
        cashCurrency = currency != null ? currency : "";
        // Only the header uses these values, so only position 0 is rebound.
        notifyItemChanged(0);
    }

    public void setCoin(long totalCoin, long myCoin, long giftCoin) {
        totalCoins = totalCoin;
        myCoins = myCoin;
        giftCoins = giftCoin;
        notifyItemChanged(0);
    }

    @Override
    public void onBindViewHolder(AccountSummaryViewHolder holder, int position) {
        if (position == 0) {
            //header view section
            View view = holder.itemView;
            switch (getItemViewType(position)) {
                case 1:
                    TextView tv = view.findViewById(R.id.total_cash_tv);
                    // The double is concatenated as is: 12.5 and "USD" give "12.5 USD", and 10
                    // gives "10.0 USD".
                    tv.setText(cashAmount + " " + cashCurrency);
                    break;

                case 2:
                    tv = view.findViewById(R.id.total_coin_tv);
                    tv.setText(totalCoins + "");
                    tv = view.findViewById(R.id.my_coin_tv);
                    tv.setText(myCoins + "");
                    tv = view.findViewById(R.id.gift_coin_tv);
                    tv.setText(giftCoins + "");
                    break;
            }
        } else {
            final Transaction summary = summaries.get(position - 1);

            // A time of 0 means no date, and the date view is cleared.
            if (summary.getTransactionTime() != 0) {
                holder.dateView.setText(DateFormat.format("MMM dd, yyyy", new Date(summary.getTransactionTime())).toString());
            } else {
                holder.dateView.setText("");
            }

            holder.fromView.setText(summary.getName());

            if (showCashMode) {
                // A toOrFrom of 1 picks the received arrow and 2 picks the send arrow.
                if (summary.getToOrFrom() == 1) {
                    holder.amountTypeIcon.setImageResource(R.drawable.ic_arrow_received_money);
                } else if (summary.getToOrFrom() == 2) {
                    holder.amountTypeIcon.setImageResource(R.drawable.ic_arrow_send_money);
                }

                String toShow = summary.getAmount() + " ";
                // The transaction's own currency wins. Otherwise the header currency is used,
                // which is "" until setCashAmount is called.
                toShow += summary.getCurrency() != null ? summary.getCurrency() : cashCurrency;
                holder.amountView.setText(toShow);
            } else {

                // In coin mode, gifts and plain coins get different icon pairs, but both show the
                // bare amount.
                if (summary.isGift()) {
                    if (summary.getToOrFrom() == 1) {
                        holder.amountTypeIcon.setImageResource(R.drawable.img_georgeous_iocn);
                    } else if (summary.getToOrFrom() == 2) {
                        holder.amountTypeIcon.setImageResource(R.drawable.img_georgeous_dark_iocn);
                    }

                    holder.amountView.setText(String.valueOf(summary.getAmount()));
                } else {
                    if (summary.getToOrFrom() == 1) {
                        holder.amountTypeIcon.setImageResource(R.drawable.icon_coin_red);
                    } else if (summary.getToOrFrom() == 2) {
                        holder.amountTypeIcon.setImageResource(R.drawable.icon_coin_green);
                    }

                    holder.amountView.setText(String.valueOf(summary.getAmount()));
                }
            }

        }
    }

    @Override
    public AccountSummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = null;

        // viewType comes from getItemViewType, which returns only 0, 1 or 2.
        switch (viewType) {

            case 0:
                //the model layout
                view = inflater.inflate(R.layout.wallet_account_summary_layout, parent, false);
                break;
            case 1:
                //Wallet account summary header layout
                view = inflater.inflate(R.layout.wallet_account_summary_available_header_layout, parent, false);
                break;
            case 2:
                //Wallet account summary header layout
                view = inflater.inflate(R.layout.wallet_account_summary_gift_header_layout, parent, false);
                break;
        }

        return new AccountSummaryViewHolder(view);
    }
}
