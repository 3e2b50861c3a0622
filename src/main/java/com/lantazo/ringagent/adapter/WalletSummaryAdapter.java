/*
 * Shows purchase summaries below a header row, using AccountSummaryViewHolder for both. Here type
 * 1 is the header at position 0 and type 0 is a summary row, the reverse of the other adapters'
 * numbering. addSummaryList skips entries already present by equals, sorts by PurchaseSummaryDTO's
 * natural order and redraws everything, so rows appear sorted after every update.
 */
package com.lantazo.ringagent.adapter;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;
import com.lantazo.ringagent.model.PurchaseSummaryDTO;
import com.lantazo.wallet.accountsummary2.AccountSummaryViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class WalletSummaryAdapter extends RecyclerView.Adapter<AccountSummaryViewHolder> {
	
	private List<PurchaseSummaryDTO> summaries;

	public WalletSummaryAdapter(int type) {
		summaries = new ArrayList<>();
	}
	
	/**
	 * Duplicate detection relies on PurchaseSummaryDTO.equals, checked by a linear scan for each
	 * added summary.
	 */
	private void addSummary(PurchaseSummaryDTO summary) {
		if(!summaries.contains(summary)) {
			summaries.add(summary);
		}
	}
	
	public void addSummaryList(List<PurchaseSummaryDTO> summaryList) {
		for(PurchaseSummaryDTO summary : summaryList) {
			addSummary(summary);
		}
		// Sorting after each batch can move earlier rows, which is why a full notifyDataSetChanged
		// follows instead of a range insert.
		Collections.sort(summaries);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return summaries.size() + 1;
	}

	@Override
	public void onBindViewHolder(AccountSummaryViewHolder baseViewHolder, int position) {
		if(position == 0) {
			int viewType = getItemViewType(position);
			switch(viewType) {
				case 1: {
					break;
				}
				case 0: {
					break;
				}
			}
		} else {
			// Row p shows summaries[p - 1] because the header takes position 0.
			PurchaseSummaryDTO summary = summaries.get(position - 1);
			// A time of 0 means no date, and the date view is cleared.
			if(summary.getTransactionTime() != 0L) {
				// Formatted as abbreviated month name, two-digit day and four-digit year.
				baseViewHolder.dateView.setText(DateFormat.format("MMM dd, yyyy", new Date(summary.getTransactionTime())).toString());
			} else {
				baseViewHolder.dateView.setText("");
			}
			// fromView shows the coin amount, and amountView shows the price followed by the
			// currency ISO code.
			baseViewHolder.fromView.setText("" + summary.getCoinAmount());
			baseViewHolder.amountView.setText(String.valueOf(summary.getCoinPrice()) + " " + summary.getCurrencyIso());
		}
	}

	@Override
	public AccountSummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = null;
		switch(viewType) {
			case 1: {
				view = inflater.inflate(R.layout.agent_wallet_summary_header, parent, false);
				break;
			}
			case 0: {
				view = inflater.inflate(R.layout.wallet_account_summary_layout, parent, false);
				break;
			}
		}
		return new AccountSummaryViewHolder(view);
	}

	@Override
	public int getItemViewType(int position) {
		if(position == 0) {
			return 1;
		}
		return 0;
	}

}
