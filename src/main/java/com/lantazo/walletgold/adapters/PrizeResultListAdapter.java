/*
 * Lists lottery ticket entries with name, price and currency, and quantity. The first rows, one
 * per entry in prizeColors, use a colored layout painted with the color at their position; later
 * rows use a plain layout. getItemViewType picks type 1 or 2 from the position, onCreateViewHolder
 * inflates the matching layout and holder, and onBindViewHolder branches on the holder's class.
 * Both kinds hide the amount text. Items only grow through setAddItems.
 */
package com.lantazo.walletgold.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.walletgold.model.LotteryTicketInfo;

import java.util.ArrayList;

public class PrizeResultListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static String TAG = "PrizeResultListAdapter";
    private Activity activity;
    private ArrayList<LotteryTicketInfo> items;
    /**
     * Indexed by row position, so the order of the colors is the order of the first rows, and the
     * array's length sets how many rows get the colored layout.
     */
    private final Integer[] prizeColors = {R.color.prize_one_color, R.color.prize_two_color,
            R.color.prize_three_color , R.color.prize_four_color , R.color.prize_five_color };

    public PrizeResultListAdapter(Activity activity) {
        this.activity = activity;
        items = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        // With five colors, positions 0 to 4 get type 1 and position 5 onward type 2; adding a
        // color to the array extends the colored rows by one.
        if (position < prizeColors.length){
            return 1;
        }else {
            return 2;
        }
    }

    @Override
    public int getItemCount() {
        ShareHelper.debugLog(TAG, "Size is " + items.size());
        // setAddItems reads this count as the index where new rows start.
        return (items == null) ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // The holder's class matches the view type, because onCreateViewHolder builds it from the
        // type that getItemViewType chose for the position.
        if (holder instanceof PrizeResultViewHolder){
            final LotteryTicketInfo item = items.get(position);
            PrizeResultViewHolder viewHolder = (PrizeResultViewHolder) holder;
            viewHolder.nameText.setText("" + item.getTicketName());
            viewHolder.amountText.setVisibility(View.GONE);

            // For a price of 10 in USD and a quantity of 2 this reads "Price : 10 USD" and
            // "Quantity : 2" on two lines.
            String ticketDetails =  "Price : " + item.getTicketPrice()
                    + " " + item.getTicketCurrency() + "\n"
                    + "Quantity : " + item.getTicketQuantity();

            viewHolder.winnerIdText.setText(ticketDetails);
            // Only colored rows set the detail text to gray; plain rows keep the layout's color.
            viewHolder.winnerIdText.setTextColor(ContextCompat.getColor(activity,R.color.rng_gray));

            // Type 1 rows only occur below the array's length, so this check keeps the color
            // lookup within the array's bounds.
            if (position < prizeColors.length) {
                viewHolder.linearLayout.setBackgroundColor(ContextCompat.getColor(activity, prizeColors[position]));
                viewHolder.arrowImage.setColorFilter(ContextCompat.getColor(activity, prizeColors[position]));
            }

        }else {
            LotteryTicketInfo item = items.get(position);
            PrizeResultNormalViewHolder viewHolder = (PrizeResultNormalViewHolder) holder;
            viewHolder.nameText.setText("" + item.getTicketName());
            viewHolder.amountText.setVisibility(View.GONE);

            String ticketDetails =  "Price : " + item.getTicketPrice()
                    + " " + item.getTicketCurrency() + "\n"
                    + "Quantity : " + item.getTicketQuantity();

            viewHolder.winnerIdText.setText(ticketDetails);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemView = null;
        if (viewType == 1){
             // Both layouts are inflated against the parent without attaching so their layout
             // attributes apply.
             itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lottery_prize_row, parent, false);
             return new PrizeResultViewHolder(itemView);
        }else {
             itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lottery_prize_row_normal, parent, false);
             return new PrizeResultNormalViewHolder(itemView);
        }


    }

    public class PrizeResultViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView nameText;
        private TextView amountText;
        private TextView winnerIdText;
        private ImageView arrowImage;
        private LinearLayout linearLayout;

        public PrizeResultViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            nameText = (TextView) itemView.findViewById(R.id.prizeNameTxt);
            amountText = (TextView) itemView.findViewById(R.id.prizeAmountTxt);
            winnerIdText = (TextView) itemView.findViewById(R.id.winnerLotteryID);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.linear_left);
            arrowImage = (ImageView) itemView.findViewById(R.id.img_arrow);

        }
    }

    public class PrizeResultNormalViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView nameText;
        private TextView amountText;
        private TextView winnerIdText;
        private TextView separatorView;

        public PrizeResultNormalViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            nameText = (TextView) itemView.findViewById(R.id.prizeNameTxt);
            amountText = (TextView) itemView.findViewById(R.id.prizeAmountTxt);
            winnerIdText = (TextView) itemView.findViewById(R.id.winnerLotteryID);
            separatorView = (TextView) itemView.findViewById(R.id.txt_view_separator);

            // The separator is hidden when the holder is created, so every plain row shows without
            // it.
            separatorView.setVisibility(View.GONE);
        }
    }



    public void setAddItems(ArrayList<LotteryTicketInfo> items) {
        int beforeSize = getItemCount();
        this.items.addAll(items);
        // The range starts at the size before the append, so only the new rows are bound.
        notifyItemRangeInserted(beforeSize, items.size());
    }


}
