/*
 * Lists gold-coin wallet transactions under a header row that shows the total coin balance.
 * Position 0 is always the header (view type 1) and transaction i sits at position i+1, so
 * getItemCount, getItemViewType and onBindViewHolder all shift by one. addSummaryList merges new
 * transactions without duplicates and re-sorts the whole list, while setCoin refreshes only the
 * header.
 */
package com.lantazo.walletgold.adapters;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;
import com.lantazo.wallet.accountsummary2.AccountSummaryViewHolder;
import com.lantazo.walletgold.model.WalletTransaction;
import com.lantazo.walletgold.parser.LotteryUtils;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class WalletSummaryAdapter extends RecyclerView.Adapter<AccountSummaryViewHolder> {

	private List<WalletTransaction> summaries;
	private double coin;

	public WalletSummaryAdapter(List<WalletTransaction> summaries) {
		// The given list itself is kept, then added to and sorted, so it has to be mutable.
		this.summaries = summaries;
	}

	private void addSummaryIfAbsent(WalletTransaction summary) {
		// Duplicates are judged by WalletTransaction equality through contains, so each add scans
		// the whole list.
		if (!summaries.contains(summary)) {
			summaries.add(summary);
		}
	}

	public void addSummaryList(List<WalletTransaction> summaries) {
		for (WalletTransaction summary : summaries) {
			addSummaryIfAbsent(summary);
		}
		// Sorting by the natural order of WalletTransaction means new items can land anywhere,
		// which is why the whole data set is notified.
		Collections.sort(this.summaries);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// The extra row is the header, so an empty list still shows one row.
		return summaries.size() + 1;
	}

	public void setCoin(double coin) {
		this.coin = coin;
		notifyItemChanged(0);
	}

	@Override
	public void onBindViewHolder(AccountSummaryViewHolder holder, int position) {
		if (position == 0) {
			View view = holder.itemView;
			int viewType = getItemViewType(position);
			if (viewType == 1) {
				TextView coinTv = (TextView) view.findViewById(R.id.total_coin_tv);
				coinTv.setText(LotteryUtils.getFormattedAmount(coin));
			}
		} else {
			WalletTransaction summary = summaries.get(position - 1);
			// A transaction time of 0 shows a blank date instead of the epoch date.
			if (summary.getTransactionTime() != 0) {
				holder.dateView.setText(DateFormat.format("MMM dd, yyyy", new Date(summary.getTransactionTime())).toString());
			} else {
				holder.dateView.setText("");
			}
			holder.fromView.setText(summary.getName());
			// A value of 1 shows the payment icon and 2 the receive icon; any other value sets no
			// icon in this bind.
			if (summary.getToOrFrom() == 1) {
				holder.amountTypeIcon.setImageResource(R.drawable.rr_icon_ic_acc_summary_gold_coin_payment);
			} else if (summary.getToOrFrom() == 2) {
				holder.amountTypeIcon.setImageResource(R.drawable.rr_icon_ic_acc_summary_gold_coin_receive);
			}
			holder.amountView.setText(LotteryUtils.getFormattedAmount(summary.getAmount()));
		}
	}

	@Override
	public AccountSummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = null;
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// Type 1 inflates the header and type 0 a transaction row, matching getItemViewType.
		switch (viewType) {
			case 0:
				view = inflater.inflate(R.layout.wallet_goldcoin_account_summary_layout, parent, false);
				break;
			case 1:
				view = inflater.inflate(R.layout.wallet_goldcoin_account_summary_header_layout, parent, false);
				break;
		}
		return new AccountSummaryViewHolder(view);
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 1;
		}
		return 0;
	}
}
