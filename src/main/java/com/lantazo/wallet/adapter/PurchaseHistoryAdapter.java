/*
 * Shows agent purchases with the agent name, the coin amount, a coin icon chosen by layoutType,
 * and either a status label or a pay-now button. addItems merges new purchases without duplicates
 * and keeps the list in AgentPurchase's natural order. updateTransaction copies a new status onto
 * a matching stored purchase and redraws that row. Tapping pay-now hands the purchase to
 * PayNowListener.
 */
package com.lantazo.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;
import com.lantazo.wallet.model.AgentPurchase;

import java.util.ArrayList;
import java.util.Collections;

public class PurchaseHistoryAdapter extends RecyclerView.Adapter<PurchaseHistoryAdapter.PurchaseHistoryViewHolder> {

    /**
     * 2 shows ic_ring_coin, 1 shows ring_coin, and any other value hides the coin icon.
     */
    private int layoutType;
    private ArrayList<AgentPurchase> items;
    private PayNowListener listener;
    /**
     * Taken from the parent in onCreateViewHolder and used for colors in onBindViewHolder, so
     * binding relies on a holder having been created first.
     */
    private Context context;

    public PurchaseHistoryAdapter(int layoutType, PayNowListener listener) {

        this.layoutType = layoutType;
        items = new ArrayList<>();
        this.listener = listener;
    }

    /**
     * Duplicates are detected with contains, that is with AgentPurchase.equals. The list is then
     * re-sorted by AgentPurchase's compareTo and fully rebound, since existing rows may move.
     */
    public void addItems(ArrayList<AgentPurchase> newItems) {

        for (AgentPurchase e : newItems) {
            if (!items.contains(e)) {
                items.add(e);
            }
        }

        Collections.sort(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds the stored purchase equal to e and copies only its status text and status code onto
     * it; if none matches, nothing changes and no row is redrawn.
     */
    public void updateTransaction(AgentPurchase e) {

        int index = items.indexOf(e);
        if (index >= 0) {
            items.get(index).setStatusTxt(e.getStatusTxt());
            items.get(index).setPurchaseStatus(e.getPurchaseStatus());
            notifyItemChanged(index);
        }
    }

    @NonNull
    @Override
    public PurchaseHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        context = parent.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.purchase_history_layout, null);
        return new PurchaseHistoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull PurchaseHistoryViewHolder holder, int position) {

        final AgentPurchase ap = items.get(position);
        holder.agentNameTv.setText(ap.getAgentName() + "");
        holder.amountTv.setText((ap.getCoinAmount() + ""));

        if (layoutType == 2) {
            holder.coinIcon.setImageResource(R.drawable.ic_ring_coin);
        } else if (layoutType == 1) {
            holder.coinIcon.setImageResource(R.drawable.ring_coin);
        } else {
            holder.coinIcon.setVisibility(View.GONE);
        }

        // Status 103 shows the pay button in place of the status label.
        if (ap.getPurchaseStatus() == 103) {
            holder.payButton.setVisibility(View.VISIBLE);
            holder.statusTv.setVisibility(View.GONE);
        } else {
            holder.statusTv.setText(ap.getStatusTxt() + "");
            holder.payButton.setVisibility(View.GONE);
            holder.statusTv.setVisibility(View.VISIBLE);
            // 104 sets the status text green, and 105 or 106 set it red; other codes set no color
            // here.
            switch (ap.getPurchaseStatus()) {
                case 104:
                    holder.statusTv.setTextColor(context.getResources().getColor(R.color.green_following_button));
                    break;
                case 105:
                case 106:
                    holder.statusTv.setTextColor(context.getResources().getColor(R.color.red));
                    break;
            }
        }

        // Attached on every row, though the button is visible only for status 103.
        holder.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (listener != null) {
                    listener.onConfirmPayNowClick(ap);
                }
            }
        });
    }

    public class PurchaseHistoryViewHolder extends RecyclerView.ViewHolder {

        private TextView amountTv, agentNameTv, statusTv;
        private Button payButton;
        private ImageView coinIcon;

        public PurchaseHistoryViewHolder(@NonNull View itemView) {
            super(itemView);

            amountTv = itemView.findViewById(R.id.amount_txt);
            agentNameTv = itemView.findViewById(R.id.agent_name_tv);
            statusTv = itemView.findViewById(R.id.txt_status);
            payButton = itemView.findViewById(R.id.btn_pay_now);
            coinIcon = itemView.findViewById(R.id.img_coin_icon);
        }
    }

    public interface PayNowListener {
        void onConfirmPayNowClick(AgentPurchase ap);
    }
}
