/*
 * Shows a wallet balance header followed by transaction rows for a list of TransactionRecord
 * objects shared with its caller. Position 0 is always the header, view type 1, and position n
 * shows record n-1, so the item count is one more than the list size. addSummaryList merges new
 * records without duplicates, sorts the whole list by the records' natural order and redraws every
 * row. The header shows the balance and currency from the CashWalletInfo given to setWalletDTO.
 */
package com.lantazo.communitywork.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.communitywork.model.TransactionRecord;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.wallet.accountsummary2.AccountSummaryViewHolder;
import com.lantazo.wallet.model.CashWalletInfo;
import com.lantazo.walletgold.parser.LotteryUtils;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class WalletSummaryAdapter extends RecyclerView.Adapter<AccountSummaryViewHolder> {


    private CashWalletInfo walletDTO;
    private List<TransactionRecord> summaryList;

    public WalletSummaryAdapter(List<TransactionRecord> catchMessageList) {
        // Keeps the caller's list itself, so records added here also appear in the caller's list.
        this.summaryList = catchMessageList;
    }

    private void addIfAbsent(TransactionRecord aMessage) {

        // contains relies on TransactionRecord.equals, so what counts as a duplicate is whatever
        // that method treats as equal.
        if (!summaryList.contains(aMessage)) {
            summaryList.add(aMessage);
        }
    }

    public void addSummaryList(List<TransactionRecord> load) {
        for (TransactionRecord catchMessage : load) {
            addIfAbsent(catchMessage);
        }
        // Sorting the whole list after each merge makes the row order independent of the order in
        // which pages arrive.
        Collections.sort(summaryList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        // one extra row for the balance header
        return summaryList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position is a record row.
        switch (position) {
            case 0:
                return 1;
        }
        return 0;
    }

    public void setWalletDTO(CashWalletInfo walletDTO) {
        this.walletDTO = walletDTO;
    }

    @Override
    public void onBindViewHolder(AccountSummaryViewHolder holder, int position) {
        View contactView = holder.itemView;
        TextView testViewAmount;
        switch (getItemViewType(position)) {
            case 0:
                // Position 1 maps to the first record, hence position - 1.
                TransactionRecord recordDto = summaryList.get(position - 1);

                // The date falls back to the status description and then to empty text, so a
                // recycled row never keeps an old date.
                if (recordDto.getTransactionTime() > 0) {
                    holder.dateView.setText(DateFormat.format("MMM dd, yyyy", new Date(recordDto.getTransactionTime())).toString());
                    holder.dateView.setTextColor(App.getContext().getResources().getColor(R.color.rng_new_gray));
                } else if (!TextUtils.isEmpty(recordDto.getStsDescription())) {
                    holder.dateView.setText(recordDto.getStsDescription());
                    holder.dateView.setTextColor(App.getContext().getResources().getColor(R.color.ringIDColor));
                } else {
                    holder.dateView.setText("");
                }
                holder.fromView.setText(recordDto.getDetails());

                // Type 0 prefixes the amount with a minus in red and type 1 with a plus in green.
                if (recordDto.getOperationType() == 0) {
                    holder.amountView.setText("-" + String.valueOf(recordDto.getAmount()));
                    holder.amountView.setTextColor(Color.RED);
                } else if (recordDto.getOperationType() == 1) {
                    holder.amountView.setText("+" + String.valueOf(recordDto.getAmount()));
                    holder.amountView.setTextColor(Color.GREEN);
                }
                holder.amountTypeIcon.setVisibility(View.GONE);

                // New layout params with a 10-pixel right margin are set on every bind.
                LinearLayout.LayoutParams amountViewParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                amountViewParam.setMargins(0, 0, 10, 0);
                holder.amountView.setLayoutParams(amountViewParam);
                break;
            case 1:
                testViewAmount = (TextView) contactView.findViewById(R.id.ccdv_owned_ammount_TV);
                // Without walletDTO the header keeps its layout's own text; a formatting exception
                // leaves it the same way.
                if (walletDTO != null) {
                    try {
                        testViewAmount.setText(LotteryUtils.getFormattedAmount(walletDTO.getmMyCashBalance()) + " " + walletDTO.getmMyCashCurr());
                    } catch (Exception e) {

                    }
                }
                break;
        }
    }

    @Override
    public AccountSummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View contactView = null;
        // Picks the layout from the type getItemViewType returns: 0 for records, 1 for the header.
        switch (viewType) {
            case 0:
                contactView = inflater.inflate(R.layout.wallet_account_summary_layout, parent, false);
                break;
            case 1:
                contactView = inflater.inflate(R.layout.com_wallet_summery_header_layout, parent, false);
                break;
        }
        return new AccountSummaryViewHolder(contactView);
    }
}
