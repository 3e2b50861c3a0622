/*
 * Fills account summary rows from TransactionRecords: a date or status line, the details text, and
 * an amount that is signed and coloured by operation type. addSummaryList merges in only records
 * not already present, re-sorts everything and redraws all rows, and removeAll empties the list.
 */
package com.lantazo.investmentnew.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.communitywork.model.TransactionRecord;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.wallet.accountsummary2.AccountSummaryViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CashoutListAdapter extends RecyclerView.Adapter<AccountSummaryViewHolder>
{
    private List<TransactionRecord> summaries;

    public CashoutListAdapter(List<TransactionRecord> summaries)
    {
        this.summaries = new ArrayList<>();

        // The list given here is kept as is, so the empty list made just above is dropped and
        // every add or clear below changes the caller's list too.
        this.summaries = summaries;

    }

    private void addIfAbsent(TransactionRecord o)
    {
        // Duplicates are found with contains, which compares by equals, so each new record is
        // checked against every record already held.
        if (!summaries.contains(o))
        {
            summaries.add(o);
        }

    }

    public void addSummaryList(List<TransactionRecord> list)
    {
        for (TransactionRecord o : list)
        {
            addIfAbsent(o);
        }

        // The whole list is re-sorted after merging, so old rows can change position; that is why
        // every row is redrawn next rather than a range.
        Collections.sort(summaries);

        notifyDataSetChanged();

    }

    @Override
    public int getItemCount()
    {
        return summaries.size();
    }

    public void removeAll()
    {
        if (summaries != null)
        {
            summaries.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(AccountSummaryViewHolder viewHolder, final int position)
    {
        try
        {
            TransactionRecord cashRecord = summaries.get(position);

            // A positive time wins and is shown as abbreviated month, day and four-digit year in
            // gray. Otherwise a non-empty status description is shown. With neither, the date view
            // keeps the text a recycled row left in it.
            if (cashRecord.getTransactionTime() > 0)
            {
                viewHolder.dateView.setText(DateFormat.format("MMM dd, yyyy", new Date(cashRecord.getTransactionTime())).toString());
                viewHolder.dateView.setTextColor(App.getContext().getResources().getColor(R.color.rng_new_gray));

            }
            else if (!TextUtils.isEmpty(cashRecord.getStsDescription()))
            {
                viewHolder.dateView.setText(cashRecord.getStsDescription());
                viewHolder.dateView.setTextColor(App.getContext().getResources().getColor(R.color.ringIDColor));

            }
            viewHolder.fromView.setText(cashRecord.getDetails());
            // Operation type 0 is shown as a debit, 1 as a credit
            if (cashRecord.getOperationType() == 0)
            {
                // For operation types other than 0 and 1 neither branch runs, and the amount view
                // keeps its earlier text and colour.
                viewHolder.amountView.setText("-" + String.valueOf(cashRecord.getAmount()));
                viewHolder.amountView.setTextColor(Color.RED);
            }
            else if (cashRecord.getOperationType() == 1)
            {
                viewHolder.amountView.setText("+" + String.valueOf(cashRecord.getAmount()));
                viewHolder.amountView.setTextColor(Color.GREEN);
            }
            viewHolder.amountTypeIcon.setVisibility(View.GONE);
            LinearLayout.LayoutParams viewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so this is a 10-pixel right margin beside the hidden icon.
            viewLp.setMargins(0, 0, 10, 0);

            viewHolder.amountView.setLayoutParams(viewLp);

        }
        catch (Exception e)
        {
            // Failures are logged under the adapter's tag instead of being thrown, which can leave
            // the row partly bound.
            ShareHelper.printStackTrace("CashoutListAdapter", e);
        }
    }

    @Override
    public AccountSummaryViewHolder onCreateViewHolder(ViewGroup parent, int type)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallet_account_summary_layout, parent, false);

        return new AccountSummaryViewHolder(view);
    }
}
