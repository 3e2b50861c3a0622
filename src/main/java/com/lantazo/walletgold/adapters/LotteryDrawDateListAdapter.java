/*
 * Binds a list of LotteryDraw items to draw_date_selection_row rows in a RecyclerView, showing
 * each draw's formatted date, its lottery ID and a label chosen by event type. The list only
 * grows: setAddItems appends and reports just the inserted range, so existing rows keep their
 * positions. A row click passes the item and its position to the listener given through
 * setCallBackListener, which has to be set before the first click.
 */
package com.lantazo.walletgold.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.channel.utils.ColorPalette;
import com.lantazo.ringagent.R;
import com.lantazo.ring.ShareHelper;
import com.lantazo.walletgold.listener.OnLotteryDrawClickListener;
import com.lantazo.walletgold.model.LotteryDraw;

import java.util.ArrayList;

public class LotteryDrawDateListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static String TAG = "LotteryDrawDateListAdapter";
    private Activity activity;
    private ArrayList<LotteryDraw> items;
    private OnLotteryDrawClickListener callBackListener;

    public LotteryDrawDateListAdapter(Activity activity) {
        this.activity = activity;
        // Starts empty, so getItemCount returns 0 until setAddItems is called.
        items = new ArrayList<>();
        ColorPalette generator = ColorPalette.MATERIAL;
    }

    @Override
    public int getItemCount() {
        ShareHelper.debugLog(TAG, "Size is " + items.size());
        return (items == null) ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final LotteryDraw item = items.get(position);
        DrawDateViewHolder viewHolder = (DrawDateViewHolder) holder;
        viewHolder.drawDateText.setText("" + item.getFormatedDrawDate());
        viewHolder.lotteryIdText.setText("" + item.getLotteryUniqueID());

        // Only event types 41 and 40 set a label here; for any other type this bind does not touch
        // eventDateText.
        if (item.getEventType() == 41) {
            viewHolder.eventDateText.setText(R.string.event_date_txt_extra);
        }else if (item.getEventType() == 40) {
            viewHolder.eventDateText.setText(R.string.gold_coin_draw_date_txt_extra);
        }
        // The click handler captures the item and position at bind time, but callBackListener is
        // read only when the click happens.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBackListener.onItemClick(item, position);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.draw_date_selection_row, null);
        return new DrawDateViewHolder(itemView);
    }

    public class DrawDateViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView drawDateText;
        private TextView eventDateText;
        private TextView lotteryIdText;

        public DrawDateViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            lotteryIdText = (TextView) itemView.findViewById(R.id.txt_lottery_id);
            drawDateText = (TextView) itemView.findViewById(R.id.txt_draw_date);
            eventDateText = (TextView) itemView.findViewById(R.id.event_date_txt);
        }
    }



    public void setAddItems(ArrayList<LotteryDraw> items) {
        // The size is read before appending so the notified range starts at the first new row;
        // with 3 rows and 2 added, positions 3 and 4 are reported.
        int beforeSize = getItemCount();
        this.items.addAll(items);
        notifyItemRangeInserted(beforeSize, items.size());
    }

    public void setCallBackListener(OnLotteryDrawClickListener listener) {
        this.callBackListener = listener;
    }


}
