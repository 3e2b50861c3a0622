/*
 * Lists exchange bundles for donation, each row showing either the coin amount or the equivalent
 * price depending on coinMode, and reports taps to a DonationBundleListener with the bundle and
 * its position. The list is kept as given, and a null list gives zero rows.
 */
package com.lantazo.wallet.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;
import com.lantazo.wallet.accountsummary.DonationBundleDialog;
import com.lantazo.wallet.model.ExchangeBundle;

import java.util.ArrayList;

public class DonationBundleAdapter extends RecyclerView.Adapter<DonationBundleAdapter.BundleViewHolder> {

    private ArrayList<ExchangeBundle> bundles;
    private DonationBundleDialog.DonationBundleListener selectionListener;
    private boolean coinMode;

    public DonationBundleAdapter(ArrayList<ExchangeBundle> exchangeBundles, DonationBundleDialog.DonationBundleListener listener, boolean coinMode) {
        this.bundles = exchangeBundles;
        this.selectionListener = listener;
        this.coinMode = coinMode;
    }

    @Override
    public int getItemCount() {
        // Null-tolerant, so the adapter can be built before bundles are loaded.
        return (bundles == null) ? 0 : bundles.size();
    }

    @Override
    public void onBindViewHolder(BundleViewHolder holder, final int position) {
        final ExchangeBundle bundle = bundles.get(position);

        // coinMode picks both the icon and which bundle value is shown: coin amount in coin mode,
        // equivalent price otherwise.
        if (coinMode) {
            holder.coinIcon.setImageResource(R.drawable.ic_coin_small);
            holder.amountText.setText(bundle.getAmount() + "");
        } else {
            holder.coinIcon.setImageResource(R.drawable.ic_cash_drawable);
            holder.amountText.setText(bundle.getEquivalentPrice() + "");
        }

        // The listener captures the position as bound; taps are ignored when no listener was
        // supplied.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionListener != null){
                    selectionListener.onDonationBundleSelected(bundle, position);
                }
            }
        });
    }

    @Override
    public BundleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.donation_bundle_item, null);
        return new BundleViewHolder(view);
    }


    /**
     * Looks up the row's three views once at inflation so binding does no repeated findViewById.
     */
    public static class BundleViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mainLayout;
        TextView amountText;
        ImageView coinIcon;

        public BundleViewHolder(View itemView) {
            super(itemView);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.dbi_main_RL);
            amountText = (TextView) itemView.findViewById(R.id.dbi_coin_amount_TV);
            coinIcon = (ImageView) itemView.findViewById(R.id.dbi_coin_IV);
        }
    }
}
