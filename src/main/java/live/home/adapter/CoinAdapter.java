/*
 * Lists coin amounts as rows showing the amount and a currency word, which is gold coins for
 * currency 2 and plain coins otherwise. The row whose amount equals the value now stored in
 * LiveStreamingHelper gets the highlight background and check icon. That value is the live
 * subscription amount when subscription is true and the tariff amount otherwise. A tap hands the
 * row's amount to the CoinListener.
 */
package live.home.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.live.viewer.CoinDialog;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

/**
 * Lists coin amounts to choose from: a subscription fee or a call tariff. The amount set now in
 * LiveStreamingHelper is highlighted; a tap reports the amount to the listener. Currency 2 is
 * gold coins, any other value coins.
 */
public class CoinAdapter extends RecyclerView.Adapter<CoinAdapter.CoinViewHolder> {

    private ArrayList<Float> values;
    private Activity activity;
    private boolean subscription;
    private int currency;
    private CoinDialog.CoinListener listener;

    public CoinAdapter(ArrayList<Float> values, Activity activity, boolean subscription, int currency, CoinDialog.CoinListener listener) {
        this.values = values;
        this.activity = activity;
        this.subscription = subscription;
        this.currency = currency;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return values == null ? 0 : values.size();
    }

    @Override
    public void onBindViewHolder(CoinViewHolder holder, int position) {
        // Auto-unboxing happens here, so a null entry in values throws a NullPointerException.
        final float value = values.get(position);
        holder.coinText.setText(String.valueOf(value));
        holder.periodText.setText(activity.getString(currency == 2 ? R.string.gold_coins : R.string.coins));

        // Read again on every bind, so the caller must rebind the rows (for example with
        // notifyDataSetChanged) to move the highlight after the stored amount changes.
        double current = subscription ? LiveStreamingHelper.getInstance().getLiveSubAmount()
                : LiveStreamingHelper.getInstance().getTarrifAmount();
        // The stored double is narrowed to float before the exact compare. A stored 9.99 then
        // matches the list's 9.99f. Comparing as doubles would miss, because 9.99f widens to
        // 9.989999771118164.
        if (value == (float) current) {
            holder.itemView.setBackgroundResource(R.color.about_box_color);
            holder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            // Both branches set the background and the icon because holders are recycled. Without
            // this branch, a reused row would keep an earlier highlight.
            holder.itemView.setBackgroundResource(R.color.transparent);
            holder.selectIcon.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.coin(value);
                }
            }
        });
    }

    @Override
    public CoinViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chnl_subs_item, parent, false);
        return new CoinViewHolder(rootView);
    }

    class CoinViewHolder extends RecyclerView.ViewHolder {
        private TextView coinText;
        private TextView periodText;
        private ImageView selectIcon;

        CoinViewHolder(View itemView) {
            super(itemView);
            selectIcon = itemView.findViewById(R.id.select_icon);
            periodText = itemView.findViewById(R.id.period);
            coinText = itemView.findViewById(R.id.coin_number);
        }
    }
}
