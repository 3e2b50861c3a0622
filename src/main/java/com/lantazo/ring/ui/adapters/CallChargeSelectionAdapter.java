/*
 * Shows a list of call rates as rows of formatted rate text, each with a checkbox that is ticked
 * when the rate's id equals the stored selected id. Tapping a row hands that rate and its position
 * to the registered ItemClickListener. New rates are appended through setAddItems, which reports
 * only the inserted range to the RecyclerView.
 */
package com.lantazo.ring.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.callrate.CallRate;
import com.lantazo.ring.ui.search.ItemClickListener;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class CallChargeSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static String TAG = "CallChargeSelectionAdapter";
    private ItemClickListener callback;
    private Activity activity;
    private ArrayList<CallRate> items;
    /**
     * Id of the rate whose row is ticked. It is compared with CallRate.getId() on every bind.
     */
    private int selectedId = 0;

    public CallChargeSelectionAdapter(Activity activity) {
        this.activity = activity;
        items = new ArrayList<CallRate>();
    }

    @Override
    public int getItemCount() {
        ShareHelper.debugLog(TAG,"Size is "+items.size());
        return (items == null) ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final CallRate callRate = items.get(position);
        CallChargeViewHolder callChargeViewHolder = (CallChargeViewHolder) holder;
        callChargeViewHolder.rateText.setText("" + callRate.getFormatedCallChargeRate());

        // The checkbox is set in both branches because holders are recycled, so a row reused from
        // a ticked rate would otherwise keep its tick.
        if(selectedId == callRate.getId()) {
            callChargeViewHolder.checkBox.setChecked(true);
        }else {
            callChargeViewHolder.checkBox.setChecked(false);
        }
        // The listener is attached again on each bind so that it captures this row's rate.
        // setCallBackListener must have been called before any row is tapped.
        callChargeViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onItemClick(callRate,position);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.call_charge_selection_row, null);
        return new CallChargeViewHolder(itemview);

    }

    public void setAddItems(ArrayList<CallRate> callRates){
        // The old size is read before adding, so the inserted range starts at the old end. For
        // example, with 4 items and 3 new rates, positions 4 to 6 are reported as inserted.
        int startPosition = getItemCount();
        items.addAll(callRates);
        notifyItemRangeInserted(startPosition,callRates.size());
    }
    public void setCallBackListener(ItemClickListener listener){
        callback = listener;
    }
    /**
     * Nothing is notified here, so visible checkboxes keep their old state until their rows are
     * bound again.
     */
    public void setSelectedId(int id){
        selectedId = id;
    }

    public class CallChargeViewHolder extends RecyclerView.ViewHolder{
        private TextView chargeText,rateText;
        private CheckBox checkBox;
        private View itemView;

        public CallChargeViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            chargeText = itemView.findViewById(R.id.txt_call_charge);
            rateText = itemView.findViewById(R.id.txt_call_charge_rate);
            checkBox = itemView.findViewById(R.id.chk_show_all);
        }
    }
}
