/*
 * Shows an investment's transaction history in a RecyclerView, with a header row at position 0 and
 * one row per Transaction after it. The header shows the investment's value (product price times
 * current balance) and its balance; the investment must be set through setInvestmentDTO before the
 * header is bound, or those fields keep their layout text. addSummaryList merges incoming items
 * without duplicates, re-sorts the whole list and redraws everything. The detailed flag chooses
 * what the second column of each row shows: the transaction's details text or its rate.
 */
package com.lantazo.investment;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.investment.model.Investment;
import com.lantazo.investment.model.Transaction;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.wallet.accountsummary2.AccountSummaryViewHolder;
import com.lantazo.walletgold.parser.LotteryUtils;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class InvestmentSummaryAdapter extends RecyclerView.Adapter<AccountSummaryViewHolder>
{
    /**
     * The list is held by reference, not copied, so the caller and this adapter see the same
     * entries and the same changes.
     */
    private List<Transaction> summaryList;
    /**
     * When true, rows show the details text and the header's rate label is replaced; when false,
     * rows show the rate.
     */
    private boolean detailed;
    private Investment investmentDto;

    public InvestmentSummaryAdapter(List<Transaction> summaryList, boolean detailed)
    {
        this.summaryList = summaryList;
        this.detailed = detailed;
    }

    /**
     * contains relies on Transaction.equals, so an item equal to one already present is skipped;
     * the scan is linear, so merging n items into m costs about n times m comparisons.
     */
    private void addIfAbsent(Transaction entity)
    {
        if (!summaryList.contains(entity))
        {
            summaryList.add(entity);
        }
    }

    public void addSummaryList(List<Transaction> items)
    {
        for (Transaction item : items)
        {
            addIfAbsent(item);
        }
        // The whole list is re-sorted by Transaction's natural order after each merge, and a full
        // refresh follows because new items may land anywhere.
        Collections.sort(summaryList);
        notifyDataSetChanged();
    }

    // One extra row for the header at position 0
    @Override public int getItemCount()
    {
        return this.summaryList.size() + 1;
    }


    @Override
    public int getItemViewType(int position)
    {
        // The returned values must match VIEW_TYPES: 1 selects the header layout and 0 the
        // transaction row layout.
        return position == 0 ? 1 : 0;
    }

    private class VIEW_TYPES
    {
        public final static int NORMAL = 0;
        public final static int CCDV = 1;
    }

    @Override
    public AccountSummaryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        // Stays null only for a view type other than the two constants, which getItemViewType
        // never returns.
        View v = null;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        switch (viewType)
        {
            case VIEW_TYPES.CCDV:
                v = inflater.inflate(R.layout.investments_summary_header_layout, viewGroup, false);
                break;
            case VIEW_TYPES.NORMAL:
                v = inflater.inflate(R.layout.wallet_account_summary_layout, viewGroup, false);
                break;
        }

        return new AccountSummaryViewHolder(v);
    }

    public void setInvestmentDTO(Investment investmentDTO)
    {
        this.investmentDto = investmentDTO;
    }

    @Override
    public void onBindViewHolder(AccountSummaryViewHolder holder, int position)
    {
        View view = holder.itemView;
        int viewType = getItemViewType(position);
        Transaction entity;
        switch (viewType)
        {
            case VIEW_TYPES.CCDV:
                TextView rateTextTV = view.findViewById(R.id.rate_tv);
                // In non-detailed mode the rate label keeps whatever text the header layout
                // defines.
                if (detailed)
                {
                    rateTextTV.setText(holder.itemView.getContext().getString(R.string.wallet_to));
                }

                TextView ownedAmountTv = view.findViewById(R.id.ccdv_owned_ammount_TV);
                TextView equalInUsdTV = view.findViewById(R.id.ccdv_equal_TV);

                if (investmentDto != null)
                {
                    try
                    {
                        // Value equals price times balance, so a price of 2.5 and a balance of 4
                        // shows the formatted 10 followed by the country ISO; any exception from
                        // the getters or formatting leaves both header fields as they were.
                        String rngAmount = LotteryUtils.getFormattedAmount(investmentDto.getProductInfo().getProductPrice() * investmentDto.getCurrentBalance());
                        ownedAmountTv.setText(rngAmount + " " + investmentDto.getCountryIso());

                        String goldCoinAmnt = LotteryUtils.getFormattedAmount(investmentDto.getCurrentBalance());
                        equalInUsdTV.setText(goldCoinAmnt);
                    } catch (Exception ignored)
                    {}
                }
                break;

            case VIEW_TYPES.NORMAL:
                // Subtracts the header row, so adapter position 1 maps to list index 0.
                entity = summaryList.get(position - 1);
                // Rows without a timestamp show the status description in the ringID color
                // instead. If there is neither, the date view is cleared.
                if (entity.getTransactionTime() > 0)
                {
                    CharSequence sTime = DateFormat.format("MMM dd, yyyy", new Date(entity.getTransactionTime()));
                    holder.dateView.setText(sTime.toString());
                    // Each branch sets the text color explicitly because row views are recycled
                    // and could otherwise keep the other branch's color.
                    holder.dateView.setTextColor(App.getContext().getResources().getColor(R.color.rng_new_gray));
                } else if (!TextUtils.isEmpty(entity.getStsDescription()))
                {
                    holder.dateView.setText(entity.getStsDescription());
                    holder.dateView.setTextColor(App.getContext().getResources().getColor(R.color.ringIDColor));
                } else
                {
                    holder.dateView.setText("");
                }
                if (detailed)
                    holder.fromView.setText(entity.getDetails()

                    );
                else
                    holder.fromView.setText(String.valueOf(entity.getRate()));
                // Units are shown raw through String.valueOf, without the amount formatting used
                // in the header.
                holder.amountView.setText(String.valueOf(entity.getUnits()));
                break;
        }
    }

}
