/*
 * Shows payment gateways as rows with an icon, a name and a checkbox, and reports the chosen one
 * through MethodSelectListener. The adapter holds the chosen gateway and the checkbox that
 * currently shows it, and every view holder shares them. Each bind restores a row's check from the
 * chosen gateway while its listener is detached. After that, a check or a tap on the row unchecks
 * the previous box, records the new choice and reports it, or reports null once the box is
 * unchecked.
 */
package com.lantazo.wallet.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;
import com.lantazo.wallet.WalletUtils;
import com.lantazo.wallet.model.PaymentGateway;

import java.util.ArrayList;

import com.bumptech.glide.Glide;

public class CashoutMethodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Activity activity;
    /**
     * Compared by reference with each bound gateway, so only that same object from items shows as
     * checked; null when nothing is chosen.
     */
    private PaymentGateway selectedMethod;
    /**
     * The checkbox currently showing selectedMethod; it is released when its recycled holder is
     * rebound to another gateway, so a later check does not uncheck an unrelated row.
     */
    private CheckBox selectedCheckBox;
    private MethodSelectListener listener;
    private ArrayList<PaymentGateway> items;

    public CashoutMethodAdapter(Activity a, MethodSelectListener listener){

        activity = a;
        this.listener = listener;
        items = new ArrayList<>();
    }

    /**
     * Appends after the existing rows and notifies only the new range, e.g. with 3 items and 2
     * added, positions 3 and 4 are reported as inserted.
     */
    public void addItems(ArrayList<PaymentGateway> data){
        int size = items.size();
        items.addAll(data);
        notifyItemRangeInserted(size,data.size());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.cashout_type_select_single_item,parent,false);
        return new CashoutMethodViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        CashoutMethodViewHolder viewHolder = (CashoutMethodViewHolder)holder;
        final PaymentGateway method = items.get(position);

        viewHolder.updateUI(method);
    }

    private class CashoutMethodViewHolder extends RecyclerView.ViewHolder{

        private TextView nameTv,amountTv;
        private CheckBox selectorBox;
        private View itemView;
        private ImageView imageView;


        public CashoutMethodViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            nameTv = itemView.findViewById(R.id.method_name);
            selectorBox = itemView.findViewById(R.id.method_selector);
            imageView = itemView.findViewById(R.id.method_img);
            amountTv = (TextView)itemView.findViewById(R.id.amount_tv);

            // The amount field in this layout stays hidden for every row.
            amountTv.setVisibility(View.GONE);
        }

        public void updateUI(final PaymentGateway method){

            if (activity != null) {
                // The icon URL is built from the gateway's group id as text plus a ".png" suffix;
                // loading is skipped when no activity was given.
                Glide.with(activity).load(WalletUtils.getPaymentGatewayIconsURL("" + method.getGroupId(), ".png")).into(imageView);
                imageView.setVisibility(View.VISIBLE);
            }

            nameTv.setText(method.getGatewayName());
            // Detached first so that restoring the state below does not run the listener left from
            // this holder's earlier gateway and report a selection.
            selectorBox.setOnCheckedChangeListener(null);
            // A recycled holder may still be tracked as selectedCheckBox from its earlier gateway;
            // it is released here unless the new gateway is the chosen one.
            selectorBox.setChecked(method == selectedMethod);
            if (method == selectedMethod) selectedCheckBox = selectorBox;
            else if (selectedCheckBox == selectorBox) selectedCheckBox = null;
            selectorBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        // Unchecking the previous box runs its own listener, which clears the
                        // selection and reports null before this one records the new gateway, so
                        // switching from A to B calls onItemClick(null) and then onItemClick(B).
                        if(selectedCheckBox != null) selectedCheckBox.setChecked(false);
                        selectedCheckBox = selectorBox;
                    }

                    if(buttonView.isChecked() ){
                        selectedMethod = method;
                        listener.onItemClick(method);
                    }
                    else {
                        // The user unchecked the chosen box, so nothing stays selected and null is
                        // reported.
                        selectedCheckBox = null;
                        selectedMethod = null;
                        listener.onItemClick(null);
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap anywhere on the row toggles the first CheckBox among the row's direct
                    // children, which goes through the checked listener above just like a tap on
                    // the box itself.
                    ViewGroup groupView = (ViewGroup) itemView;

                    int size = groupView.getChildCount();

                    for(int i = 0 ; i< size ; i++){
                        View vv = groupView.getChildAt(i);
                        if(vv instanceof CheckBox){
                            CheckBox callBox = (CheckBox)vv;
                            callBox.setChecked(!callBox.isChecked());
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Receives the chosen gateway, or null when the selection is cleared.
     */
    public interface MethodSelectListener{

        void onItemClick(PaymentGateway method);
    }
}
