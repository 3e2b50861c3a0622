/*
 * Shows payment methods as single-choice radio rows in a RecyclerView and reports the chosen
 * method through a SelectionListener. The constructor takes its Context from the listener and
 * builds two lookup maps from string-array resources, keyed by each method's toString(). Binding
 * fills a row's icon and title from those maps, checks the row at selectedPosition and reports its
 * type. A check listener on each row moves the selection by unchecking the stored selectedRadio,
 * so that field and selectedPosition are shared by every holder.
 */
package com.lantazo.wallet.coinexchange.buy.presentation.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;
import com.lantazo.wallet.coinsale.model.PaymentMethodType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PaymentMethodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<PaymentMethodType> methods;
    /**
     * Maps a method key to a drawable resource id; filled once by loadResources alongside texts.
     */
    private HashMap<String, Integer> iconIds;
    private HashMap<String, String> texts;

    private SelectionListener listener;

    private RadioButton selectedRadio;

    /**
     * Adapter position of the checked row, kept so recycled holders show the right state.
     */
    private int selectedPosition = 0;

    public PaymentMethodAdapter( SelectionListener listener) {
        this.listener = listener;
        // The listener must be non-null and return a usable Context here, because loadResources
        // and view inflation both depend on it.
        this.context = this.listener.getContext();
        methods = new ArrayList<>();
        loadResources();
    }

    /**
     * Each array entry is read as "key=value" and split at "="; entries without "=" are skipped,
     * and getIdentifier yields 0 when no drawable has that name. Both arrays are read at the same
     * index i, so the texts array must be at least as long as the icons array.
     */
    private void loadResources(){
        if(iconIds == null){
            iconIds = new HashMap<>();
            texts = new HashMap<>();

            String[] ids = context.getResources().getStringArray(R.array.payment_method_icons);
            // This local shadows the texts field, which is why the put below goes through
            // this.texts.
            String[] texts = context.getResources().getStringArray(R.array.payment_method_texts);
            for (int i = 0; i < ids.length; i++) {
                String record = ids[i];
                String text = texts[i];
                String[] idParts = record.split("=");
                String[] textParts = text.split("=");
                if(idParts.length > 1){
                    int id = context.getResources().getIdentifier(idParts[1], "drawable", context.getPackageName());
                    iconIds.put(idParts[0], id);
                }
                if(textParts.length > 1){
                    this.texts.put(textParts[0], textParts[1]);
                }
            }
        }
    }


    /**
     * Appends to the current list rather than replacing it; an empty list is ignored and triggers
     * no refresh.
     */
    public void addItems(List<PaymentMethodType> methods) {
        if (methods.size() > 0) {
            this.methods.addAll(methods);
            notifyDataSetChanged();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////// OVERRIDE /////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public int getItemCount() {
        return methods.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MethodViewHolder) holder).updateUI(methods.get(position), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.wallet_payment_method_single_item, parent, false);
        MethodViewHolder holder = new MethodViewHolder(view);
        return holder;
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////// INNERCLASS //////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public class MethodViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private ImageView iconView;
        private TextView titleView;
        private RadioButton radioButton;


        public MethodViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iconView = itemView.findViewById(R.id.wallet_payment_method_IV);
            titleView = itemView.findViewById(R.id.wallet_payment_method_title_TV);
            radioButton = itemView.findViewById(R.id.wallet_payment_method_radioBtn);
        }


        public void updateUI(final PaymentMethodType type, int position) {
            // Every bound type needs an icon entry, since a missing key gives null and unboxing it
            // into int throws.
            int iconId = iconIds.get(type.toString());
            String title = texts.get(type.toString());

            titleView.setText(title);
            iconView.setImageResource(iconId);

            // The checked row (row 0 at first) is checked and reported to the listener on each
            // bind, making the first method the default.
            radioButton.setOnCheckedChangeListener(null);
            // The old listener was cleared first so this programmatic check cannot fire a callback
            // left from a previous bind with that row's old type.
            radioButton.setChecked(position == selectedPosition);
            if (position == selectedPosition) {
                listener.onItemSelect(type);
                selectedRadio = radioButton;

            }
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        if(selectedRadio != null){
                            // Unchecking the previous radio fires its own listener with false, so
                            // the listener receives null first and then this row's type at the
                            // call below.
                            selectedRadio.setChecked(false);
                        }
                        compoundButton.setChecked(true);
                        selectedRadio = radioButton;
                        selectedPosition = getAdapterPosition();

                    }
                    if(compoundButton.isChecked()){
                        listener.onItemSelect(type);
                    }
                    else{
                        listener.onItemSelect(null);
                    }
                }
            });
        }

    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////// LISTENER ///////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public interface SelectionListener {
        /**
         * Receives the chosen type, or null when a row is unchecked; it also runs each time the
         * selected row is bound, so the same type can arrive repeatedly.
         */
        void onItemSelect(PaymentMethodType type);
        /**
         * Read once by the adapter constructor for resource lookups and layout inflation.
         */
        Context getContext();
    }
}
