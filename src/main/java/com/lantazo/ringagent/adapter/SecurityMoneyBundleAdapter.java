/*
 * Lists security-money purchase bundles, showing each bundle's price and currency next to a fixed
 * icon, and reports a tapped bundle to a PurchaseListener. The adapter owns its list: addList
 * replaces the contents and removeAll empties them, and both redraw every row.
 */
package com.lantazo.ringagent.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringagent.listeners.PurchaseListener;
import com.lantazo.ringagent.model.SecurityMoneyProduct;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SecurityMoneyBundleAdapter extends RecyclerView.Adapter<SecurityMoneyBundleAdapter.BundleHolder> {

    private Activity activity;
    private ArrayList<SecurityMoneyProduct> bundles;
    /**
     * Called with no null check when a row is tapped, so it must be set by then.
     */
    private PurchaseListener listener;
    private String logTag = "SecurityMoneyBundleAdapter";

    public SecurityMoneyBundleAdapter(Activity activity, PurchaseListener listener) {
        this.activity = activity;
        this.listener = listener;
        bundles = new ArrayList<>();
    }

    public void addList(ArrayList<SecurityMoneyProduct> list) {
        // Clearing first makes this a replacement, so calling it twice with the same list does not
        // duplicate rows; a null list throws at addAll.
        bundles.clear();
        bundles.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (bundles != null) {
            return bundles.size();
        }
        return 0;
    }

    public void removeAll() {
        bundles.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(BundleHolder holder, final int position) {
        DecimalFormat priceFormat = new DecimalFormat("#0.00");
        final SecurityMoneyProduct product = bundles.get(position);
        // Shows the price's default string form followed by the currency, so 500.0 with currency
        // "X" shows "500.0 X".
        holder.quantityText.setText(product.getPrice() + " " + product.getCurrency());
        holder.giftImage.setImageResource(R.drawable.security_money);
        // The row's own button is hidden on every bind, so the whole row is the tap target.
        holder.button.setVisibility(View.GONE);


        // On a tap, the bind-time position is logged, and then an inner listener runs at once with
        // the same view and passes the bound product to onSecurityMoneyBundleSelection.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.debugLog(logTag, "coin_bundle_price item : pos == " + position);
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onSecurityMoneyBundleSelection(product);
                    }
                }.onClick(v);
            }
        });

    }

    @Override
    public BundleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BundleHolder bundleHolder = null;
        View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchase_list_item_row, null);
        bundleHolder = new BundleHolder(v1);

        return bundleHolder;
    }

    public class BundleHolder extends RecyclerView.ViewHolder {
        private ImageView giftImage;
        private Button button;
        private TextView quantityText;

        public BundleHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.coin_bundle_price_btn);
            quantityText = itemView.findViewById(R.id.coin_quantity_tv);
            giftImage = itemView.findViewById(R.id.gift_item);
        }
    }
}
