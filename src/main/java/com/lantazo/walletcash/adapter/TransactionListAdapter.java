/*
 * Renders a list of TransactionItem objects in which each item picks its own row kind through
 * getViewType: 0 gives a header row that shows only a title, and 1 gives a full transaction row.
 * The constructor keeps the caller's list by reference, so the caller's edits appear once a notify
 * call is made. Binding chooses what to fill by the holder's class. Both money fields are built
 * from the amount_format_with_currency string resource, using the item's currency.
 */
package com.lantazo.walletcash.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;
import com.lantazo.walletcash.TransactionItem;

import java.util.List;

public class TransactionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    /**
     * Kept by reference, not copied; getItemCount and binding read it directly.
     */
    private List<TransactionItem> transactions;

    public TransactionListAdapter(Activity activity, List<TransactionItem> transactions) {
        this.activity = activity;
        this.transactions = transactions;
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row kind comes from the item itself, so headers and transactions can be mixed in any
        // order in one list.
        TransactionItem item = transactions.get(position);
        return item.getViewType();
    }

    @RequiresApi(api = 23)
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        TransactionItem item = transactions.get(position);
        // Dispatches on the holder's class rather than on the view type, so a header holder gets
        // only its title even if the item carries other fields.
        if (holder instanceof TransactionHeaderViewHolder) {
            ((TransactionHeaderViewHolder) holder).titleText.setText(item.getTransaction_title());
        } else if (holder instanceof TransactionViewHolder) {
            ((TransactionViewHolder) holder).titleText.setText(item.getTransaction_title());
            ((TransactionViewHolder) holder).amountText.setText(activity.getString(R.string.amount_format_with_currency, item.getTransaction_currency(), item.getTransaction_amount()));
            ((TransactionViewHolder) holder).dateText.setText(item.getTransaction_date() + "");
            ((TransactionViewHolder) holder).statusText.setText(item.getTransaction_status() + "");
            ((TransactionViewHolder) holder).orderIdText.setText(item.getOrder_id());
            ((TransactionViewHolder) holder).orderAmountText.setText(activity.getString(R.string.amount_format_with_currency, item.getTransaction_currency(), item.getOrder_amount()));

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder = null;
        LayoutInflater layoutinflater = LayoutInflater.from(parent.getContext());
        // Type 0 inflates header_row and type 1 inflates cashwallet_summary_item_row; passing the
        // parent with attachToRoot false lets the rows take their layout params from the
        // RecyclerView.
        switch (viewType) {
            case 0:
                view = layoutinflater.inflate(R.layout.header_row, parent, false);
                holder = new TransactionHeaderViewHolder(view);
                break;

            case 1:
                view = layoutinflater.inflate(R.layout.cashwallet_summary_item_row, parent, false);

                holder = new TransactionViewHolder(view);
                break;

        }

        return holder;
    }

    class TransactionHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;

        public TransactionHeaderViewHolder(@NonNull View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.header_title);
        }
    }

    class TransactionViewHolder extends RecyclerView.ViewHolder {

        public final View itemView;
        public TextView titleText, amountText, statusText, dateText, orderIdText, orderAmountText;

        TransactionViewHolder(View view) {
            super(view);
            itemView = view;
            titleText = view.findViewById(R.id.transaction_title);

            amountText = view.findViewById(R.id.transaction_amount);
            statusText = view.findViewById(R.id.transaction_status);
            dateText = view.findViewById(R.id.transaction_date);
            orderIdText = view.findViewById(R.id.order_id);
            orderAmountText = view.findViewById(R.id.order_amount);
        }
    }

}
