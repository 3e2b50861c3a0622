/*
 * Lists the prizes of a draw. Each row shows the prize name, the award text and either the
 * published result or the prize quantity with a status note. The first five rows, one for each
 * entry in prizeColors, use a colored layout whose left bar, arrow and result text take that row's
 * color; later rows use a plain layout. getItemViewType picks the row kind by position,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. Prizes arrive
 * through setAddItems.
 */
package com.lantazo.walletgold.adapters;

import android.app.Activity;
import android.text.TextUtils;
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
import com.lantazo.walletgold.model.LotteryPrize;

import java.util.ArrayList;

public class PrizeResultListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static String TAG = "PrizeResultListAdapter";
    private Activity activity;
    private ArrayList<LotteryPrize> prizes;

    /**
     * Entry i colors row i, and the array's length also sets how many rows get the colored layout.
     */
    private final Integer[] prizeColors =
            {
                    R.color.prize_one_color,
                    R.color.prize_two_color,
                    R.color.prize_three_color,
                    R.color.prize_four_color,
                    R.color.prize_five_color,
            };

    public PrizeResultListAdapter2(Activity activity) {
        this.activity = activity;
        this.prizes = new ArrayList<>();
    }


    @Override
    public int getItemCount() {
        ShareHelper.debugLog(TAG, "Size is " + prizes.size());
        return prizes == null ? 0 : prizes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // the first prizes get a colored row
        if (position < prizeColors.length) return 1;
        else return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof PrizeWinnerHolder) {
            LotteryPrize item = prizes.get(position);
            PrizeWinnerHolder prizeHolder = (PrizeWinnerHolder) holder;
            prizeHolder.prizeName.setText(item.getPrizeName() + "");
            prizeHolder.prizeAmount.setText(item.getPrizeAwardText() + "");
            // Indexing by position stays in range because colored holders are created only for
            // positions below prizeColors.length.
            prizeHolder.winnerLotteryId.setTextColor(ContextCompat.getColor(activity, prizeColors[position]));

            // Draw state 1 with non-empty result text shows the result in the row color. Draw
            // state 1 without result text shows the quantity and "Result not published" in gray,
            // and any other state shows the quantity and "Not drawn yet" in gray.
            if (item.getDrawState() == 1) {
                if (!TextUtils.isEmpty(item.getResultText())) {
                    String resultStr = item.getResultText();
                    // Each run of three spaces becomes a line break, so "A12   B34" shows on two
                    // lines.
                    resultStr = resultStr.replaceAll("   ", "\n");
                    prizeHolder.winnerLotteryId.setText(resultStr + "");
                    prizeHolder.winnerLotteryId.setTextColor(ContextCompat.getColor(activity, prizeColors[position]));
                } else {
                    String resultStr = "Prize Quantity = " + item.getPrizeQuantity() + "\n" + "Result not published";
                    prizeHolder.winnerLotteryId.setText(resultStr);
                    prizeHolder.winnerLotteryId.setTextColor(ContextCompat.getColor(activity, R.color.rng_gray));
                }
            } else {
                String resultStr = "Prize Quantity = " + item.getPrizeQuantity() + "\n" + "Not drawn yet";
                prizeHolder.winnerLotteryId.setText(resultStr);
                prizeHolder.winnerLotteryId.setTextColor(ContextCompat.getColor(activity, R.color.rng_gray));
            }
            // This check always passes for a colored holder, since view type 1 is given only to
            // these positions.
            if (position < prizeColors.length) {

                prizeHolder.linearLeft.setBackgroundColor(ContextCompat.getColor(activity, prizeColors[position]));
                prizeHolder.arrowImage.setColorFilter(ContextCompat.getColor(activity, prizeColors[position]));

            }
        } else {
            LotteryPrize item = prizes.get(position);
            PrizeHolder prizeHolder = (PrizeHolder) holder;
            prizeHolder.prizeName.setText(item.getPrizeName() + "");
            prizeHolder.prizeAmount.setText(item.getPrizeAwardText() + "");

            // Makes the same choice as the colored row, but leaves the text color alone and does
            // not split the result on spaces.
            if (item.getDrawState() == 1) {
                if (!TextUtils.isEmpty(item.getResultText())) {
                    prizeHolder.winnerLotteryId.setText(item.getResultText() + "");
                } else {
                    String resultStr = "Prize Quantity = " + item.getPrizeQuantity() + "\n" + "Result not published";
                    prizeHolder.winnerLotteryId.setText(resultStr);
                }
            } else {
                String resultStr = "Prize Quantity = " + item.getPrizeQuantity() + "\n" + "Not drawn yet";
                prizeHolder.winnerLotteryId.setText(resultStr);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Type 1 from getItemViewType gets the colored layout, and type 2 gets the plain one.
        if (i == 1) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lottery_prize_row, viewGroup, false);
            return new PrizeWinnerHolder(v);
        } else {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lottery_prize_row_normal, viewGroup, false);
            return new PrizeHolder(v);
        }


    }

    public class PrizeHolder extends RecyclerView.ViewHolder {
        private View rowView;
        private TextView prizeName, prizeAmount, winnerLotteryId;

        public PrizeHolder(View v) {
            super(v);
            rowView = v;
            prizeName = (TextView) rowView.findViewById(R.id.prizeNameTxt);
            prizeAmount = (TextView) rowView.findViewById(R.id.prizeAmountTxt);
            winnerLotteryId = (TextView) rowView.findViewById(R.id.winnerLotteryID);

        }
    }

    public class PrizeWinnerHolder extends RecyclerView.ViewHolder {
        private View rowView;
        private LinearLayout linearLeft;
        private ImageView arrowImage;
        private TextView prizeName, prizeAmount, winnerLotteryId;

        public PrizeWinnerHolder(View v) {
            super(v);
            rowView = v;
            prizeName = (TextView) rowView.findViewById(R.id.prizeNameTxt);
            prizeAmount = (TextView) rowView.findViewById(R.id.prizeAmountTxt);
            winnerLotteryId = (TextView) rowView.findViewById(R.id.winnerLotteryID);
            linearLeft = (LinearLayout) rowView.findViewById(R.id.linear_left);
            arrowImage = (ImageView) rowView.findViewById(R.id.img_arrow);

        }
    }

    public void setAddItems(ArrayList<LotteryPrize> addedItems) {
        // The insertion begins at the old count, so new items that land within the first five
        // positions get colored rows.
        int prevCount = getItemCount();
        prizes.addAll(addedItems);
        notifyItemRangeInserted(prevCount, addedItems.size());
    }
}
