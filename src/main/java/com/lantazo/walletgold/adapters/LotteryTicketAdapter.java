/*
 * Shows one lottery's tickets as a list. The first row is a header listing the winning tickets for
 * one lottery id, and each later row shows one Lottery item. Items come in through setAddItems,
 * which appends them and reports an insertion. The header row is always present, so the ticket row
 * at position p binds item p minus 1. getItemViewType decides between header and ticket row,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. setTicketBaseUrl
 * switches ticket rows to a URL-based display for event type 41.
 */
package com.lantazo.walletgold.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.walletgold.model.Lottery;
import com.lantazo.walletgold.model.LotteryWinner;

import java.util.ArrayList;

public class LotteryTicketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static String TAG = "MyLotteryListAdapter";
    private Activity activity;
    private ArrayList<Lottery> items;
    private ArrayList<LotteryWinner> winningTickets;
    /**
     * Only winners whose lottery id equals this value appear in the header.
     */
    private long lotteryId;
    private String ticketBaseUrl;
    /**
     * Stays 0 until setTicketBaseUrl is called, and only the value 41 changes how ticket numbers
     * are bound.
     */
    private int eventType;

    public LotteryTicketAdapter(Activity activity, ArrayList<LotteryWinner> ticketedWinners,long lotteryId) {
        this.activity = activity;
        this.items = new ArrayList<>();
        this.winningTickets = ticketedWinners;
        this.lotteryId = lotteryId;
    }

    /**
     * Builds one "ticketId  (prizeName)" line for each winner of this lottery and trims the last
     * newline; for example, winners T1/Gold and T2/Silver give "T1  (Gold)\nT2  (Silver)". Both
     * views are shown only when the text is non-empty. A null list, an empty list, no matching
     * winner or an exception all fall through and hide both views.
     */
    private void showWinningTickets(TextView tvTicket, TextView resultTicket) {
        if (winningTickets != null) {
            try {
                String str = "";
                if (winningTickets.size() > 0) {
                    for (int i = 0; i < winningTickets.size(); i++) {
                        LotteryWinner winnerLottery = winningTickets.get(i);
                        if (winnerLottery.getLotteryID() == lotteryId) {
                            str = str + winnerLottery.getTicketID() + "  (" + winnerLottery.getPrizeName() + ")" + "\n";
                        }
                    }
                    String winnerTicketStr = str.trim();
                    if (!TextUtils.isEmpty(winnerTicketStr)) {
                            tvTicket.setText(winnerTicketStr);
                            tvTicket.setVisibility(View.VISIBLE);
                            resultTicket.setVisibility(View.VISIBLE);
                            return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ShareHelper.debugLog(TAG,"WINNING TICKET IS NULL");
        }
        resultTicket.setVisibility(View.GONE);
        tvTicket.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // first row is the winning tickets header
        return items == null ? 0 : items.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof WinnerTicketHolder && position == 0) {
            WinnerTicketHolder upcomingLotteryHolder = (WinnerTicketHolder) viewHolder;
            showWinningTickets(upcomingLotteryHolder.tvWinnerTicketNo, upcomingLotteryHolder.tvResultTicket);
        } else if (viewHolder instanceof TicketHolder) {
            // Shifts by one because position 0 is the header row.
            Lottery item = items.get(position-1);
            TicketHolder ticketHolder = (TicketHolder) viewHolder;

            // With event type 41 and a non-empty base URL, the item's overload receives the
            // TextView and the URL and fills in the ticket numbers itself; otherwise the plain
            // ticket id text is set here.
            if (eventType == 41 && !TextUtils.isEmpty(ticketBaseUrl)) {
                item.getMyLotteryAllTicketIds(activity,ticketHolder.tvTicketNo, ticketBaseUrl);
            } else {
                ticketHolder.tvTicketNo.setText(item.getMyLotteryAllTicketIds() + "");
            }

            ticketHolder.tvPurchaseTime.setText("Purchased - " + DateUtils.getProperShowableTime(item.getTicketPurchaseTime(), activity));

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (i == 0) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.winning_ticket_row, viewGroup, false);
            return new WinnerTicketHolder(v);
        } else {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.my_lottery_details_layout, viewGroup, false);
            return new TicketHolder(v);
        }
    }

    public class TicketHolder extends RecyclerView.ViewHolder {
        private View rowView;
        private TextView tvTicketNo,tvPurchaseTime;
        public TicketHolder(View v) {
            super(v);
            rowView = v;
            tvPurchaseTime = (TextView) rowView.findViewById(R.id.ticket_purchase_time);
            tvTicketNo = (TextView) rowView.findViewById(R.id.ticket_no_txt);
        }
    }

    public class WinnerTicketHolder extends RecyclerView.ViewHolder {
        private View rowView;
        private TextView tvResultTicket, tvWinnerTicketNo;

        public WinnerTicketHolder(View v) {
            super(v);
            rowView = v;
            tvWinnerTicketNo = (TextView) rowView.findViewById(R.id.winner_ticket_no);
            tvResultTicket = (TextView) rowView.findViewById(R.id.result_ticket);
        }
    }

    public void setAddItems(ArrayList<Lottery> addedItems) {
        // prevCount already counts the header, so new rows start right after the last ticket. With
        // 3 items the count is 4, and adding 2 reports an insertion at 4 of size 2, so positions 4
        // and 5 map to items 3 and 4.
        int prevCount = getItemCount();
        items.addAll(addedItems);
        notifyItemRangeInserted(prevCount, addedItems.size());
    }

    /**
     * Only stores the values, so rows already bound keep their ticket text until they are bound
     * again.
     */
    public void setTicketBaseUrl(String url, int eventType) {
        ShareHelper.debugLog(TAG, "TICKER BASE URL " + url);
        ticketBaseUrl = url;
        this.eventType = eventType;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and type 1 is a ticket row, and onCreateViewHolder relies on these
        // exact values.
        if (position == 0) return 0;
        return 1;
    }
}
