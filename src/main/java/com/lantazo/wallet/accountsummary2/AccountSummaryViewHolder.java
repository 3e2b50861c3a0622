/*
 * Holds the date, sender and amount views, the amount-type icon and the row itself for one account
 * summary row, so a RecyclerView adapter can bind values without repeated lookups.
 */
package com.lantazo.wallet.accountsummary2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;

public class AccountSummaryViewHolder extends RecyclerView.ViewHolder {
    public TextView dateView;
    public TextView fromView;
    public TextView amountView;
    public ImageView amountTypeIcon;
    public View rootView;

    /**
     * Each view is looked up once when the holder is created; a layout missing one of these ids
     * leaves that field null.
     */
    public AccountSummaryViewHolder(View itemview) {
        super(itemview);
        dateView = (TextView) itemview.findViewById(R.id.account_summary_date_tv);
        fromView = (TextView) itemview.findViewById(R.id.account_summary_from_tv);
        amountView = (TextView) itemview.findViewById(R.id.account_summary_amount_tv);
        amountTypeIcon = (ImageView) itemview.findViewById(R.id.account_summary_amount_type_iv);
        rootView = itemview;
    }
}
