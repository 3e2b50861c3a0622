/*
 * Lists cashout methods with an image, a name and a checkbox, and reports the chosen one to
 * PaymentMethodDialog's OnItemClickListener. The chosen method and the box displaying it live on
 * the adapter and are shared by every holder. Each bind restores the box from the chosen method.
 * After that, checking a box unchecks the previous one and reports the new method, unchecking
 * reports null, and tapping the row flips its checkbox through the same path.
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
import com.lantazo.utils.MediaHelper;
import com.lantazo.wallet.PaymentMethodDialog;
import com.lantazo.wallet.model.CashoutMethod;

import java.util.ArrayList;

public class PaymentMethodSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Activity activity;
    /**
     * Matched by reference against each bound method; null means nothing is chosen.
     */
    private CashoutMethod selectedMethod;
    /**
     * Tracked so that checking another row can uncheck the box that is currently on screen.
     */
    private CheckBox selectedCheckBox;
    private PaymentMethodDialog.OnItemClickListener listener;
    private ArrayList<CashoutMethod> items;


    public PaymentMethodSelectAdapter(Activity a, PaymentMethodDialog.OnItemClickListener listener){

        activity = a;
        this.listener = listener;
        items = new ArrayList<>();
    }

    /**
     * Adds to the end, and the notified range starts at the old size, so adding 2 items to 5
     * reports positions 5 and 6.
     */
    public void addItems(ArrayList<CashoutMethod> data){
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
        View view = layoutInflater.inflate(R.layout.payment_method_select_single_item,parent,false);
        return new PaymentMethodViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        PaymentMethodViewHolder viewHolder = (PaymentMethodViewHolder)holder;
        final CashoutMethod method = items.get(position);

        viewHolder.updateUI(method);
    }

    private class PaymentMethodViewHolder extends RecyclerView.ViewHolder{

        private View itemView;
        private ImageView imageView;
        private TextView nameTv;
        private CheckBox selectorBox;

        public PaymentMethodViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            imageView = itemView.findViewById(R.id.method_img);
            nameTv = itemView.findViewById(R.id.method_name);
            selectorBox = itemView.findViewById(R.id.method_selector);
        }

        public void updateUI(final CashoutMethod method){

            MediaHelper.setImage(activity,imageView,method.getImgUrl(),R.drawable.default_cover_image);
            nameTv.setText(method.getName());
            // Restore the checked state for the method bound now without reporting it.
            selectorBox.setOnCheckedChangeListener(null);
            selectorBox.setChecked(method == selectedMethod);
            // Reads the box just set, so this holder becomes the tracked box exactly when its
            // method is the chosen one; a recycled holder that was tracked for an earlier method
            // is released.
            if(selectorBox.isChecked()) selectedCheckBox = selectorBox;
            else if(selectedCheckBox == selectorBox) selectedCheckBox = null;
            selectorBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        // setChecked(false) re-enters this callback on the old box, which clears
                        // the selection and reports null, and only then is the new method recorded
                        // and reported.
                        if(selectedCheckBox != null) selectedCheckBox.setChecked(false);
                        selectedCheckBox = selectorBox;
                    }

                    // True for a fresh check; false when the user unchecks the chosen box, which
                    // empties the selection.
                    if(buttonView.isChecked() ){
                        selectedMethod = method;
                        listener.onItemClick(method);
                    }
                    else {
                        selectedCheckBox = null;
                        selectedMethod = null;
                        listener.onItemClick(null);
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the row's direct children are searched, and only the first CheckBox
                    // found is toggled; toggling it fires the checked-change listener above.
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
}
