/*
 * Lists channel subscription offers with their coin fee and period, and reports a tapped offer to
 * the coin-selection listener. The offer whose fee equals the live subscription amount held by the
 * LiveStreamingHelper singleton is highlighted. That amount is read again on every bind, so
 * refreshing after it changes moves the highlight.
 */
package channel.ui.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.channel.ui.CoinSelectionDialogFragment;
import com.lantazo.channel.services.model.ChannelSubsDto;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class ChannelSubsAdapter extends RecyclerView.Adapter<ChannelSubsAdapter.SubsViewHolder> {

    /**
     * Last amount read from LiveStreamingHelper while binding; it is only used for the comparison
     * within that same bind.
     */
    private float liveSubAmount;
    private ArrayList<ChannelSubsDto> subs;
    private Activity activity;

    CoinSelectionDialogFragment.CoinSelectionListener listener;


    public ChannelSubsAdapter(ArrayList<ChannelSubsDto> subs, Activity activity, CoinSelectionDialogFragment.CoinSelectionListener listener){
        this.subs=subs;
        this.listener=listener;
        this.activity=activity;
    }



    @Override
    public int getItemCount() {
        return subs==null?0:subs.size();
    }


    @Override
    public void onBindViewHolder(final SubsViewHolder holder, final int position) {
        if (subs!=null){
            ChannelSubsDto sub = subs.get(position);
            float fee = sub.getSubFee();
            liveSubAmount =  LiveStreamingHelper.getInstance().getLiveSubAmount();
            // Only fees above 1 take the plural; 0 and fractions up to 1 use the singular.
            // Concatenating a float keeps the decimal, so a fee of 2 shows "2.0 Coins".
            if (fee == 0){
                holder.coinText.setText(fee+" Coin");
            }else if (fee>1){
                holder.coinText.setText(fee+" Coins");
            }else {
                holder.coinText.setText(fee+" Coin");
            }
            holder.periodText.setText(sub.getSubTypeName());


            // Uses exact float equality. Both branches set background, icon, text size and
            // typeface, so a recycled row never keeps a stale highlight.
            if (fee==liveSubAmount){
                holder.itemView.setBackgroundResource(R.color.about_box_color);
                holder.selectIcon.setVisibility(View.VISIBLE);


                holder.coinText.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.getResources().getDimension(R.dimen.normal_font_size));
                holder.periodText.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.getResources().getDimension(R.dimen.normal_font_size));

                holder.coinText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                holder.periodText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            }else {
                holder.itemView.setBackgroundResource(R.color.transparent);
                holder.selectIcon.setVisibility(View.INVISIBLE);

                holder.coinText.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.getResources().getDimension(R.dimen.small_font_size));
                holder.periodText.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.getResources().getDimension(R.dimen.small_font_size));

                holder.periodText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                holder.coinText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            }

            // The offer bound here is passed to the listener when the row is tapped; with a null
            // listener taps do nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null){
                        listener.coin(sub);
                    }
                }
            });
        }
    }


    @Override
    public SubsViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View rootView= LayoutInflater.from(parent.getContext()).inflate(R.layout.chnl_subs_item,null);
        return new SubsViewHolder(rootView);
    }


    public class SubsViewHolder extends RecyclerView.ViewHolder{
        private TextView coinText;
        private TextView periodText;
        private ImageView selectIcon;
        private View itemView;

        public SubsViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            selectIcon =(ImageView) itemView.findViewById(R.id.select_icon);
            periodText =(TextView) itemView.findViewById(R.id.period);
            coinText =(TextView) itemView.findViewById(R.id.coin_number);

        }
    }
}
