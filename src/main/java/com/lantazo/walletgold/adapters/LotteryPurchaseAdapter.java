/*
 * Shows purchasable products, sorted by the lottery ascending comparator, with one row at most
 * highlighted as selected. Selection is held in two indexes, -1 meaning none: a tap moves the
 * current selection into previousPosition, selects the tapped row and tells the listener.
 * notifyAdapterForLotteryItem puts the selection back on the previous row and
 * resetAdapterLotterySelection clears both. Each call refreshes only the rows whose highlight
 * changes.
 */
package com.lantazo.walletgold.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.live.services.model.LiveGiftProductDTO;
import com.lantazo.ringagent.R;
import com.lantazo.wallet.WalletUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LotteryPurchaseAdapter extends RecyclerView.Adapter<LotteryPurchaseAdapter.PurchaseItemViewHolder> {
    public interface ItemClickListener {
        void onItemClick(LiveGiftProductDTO product);
    }

    private ItemClickListener listener;
    private List<LiveGiftProductDTO> products;

    public LotteryPurchaseAdapter(Context ctx, ItemClickListener listener) {
        this.listener = listener;
        products = new ArrayList<>();
    }

    /**
     * Replaces the whole list rather than appending; selection indexes are left as they are, so
     * they point at whatever product now sits at those positions.
     */
    public void add(List<LiveGiftProductDTO> products) {
        this.products.clear();
        this.products.addAll(products);
        Collections.sort(this.products, new LiveGiftProductDTO.LotteryAscendingSortComparator());
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return products.size();
    }

    private int selectedPosition = -1;
    private int previousPosition = -1;

    /**
     * Moves the selection back to the row selected before the last tap: previous 2 and selected 5
     * make 2 selected, and rows 5 and 2 are redrawn. previousPosition itself is not changed.
     */
    public void notifyAdapterForLotteryItem(){
        int previousItem = selectedPosition;
        selectedPosition = previousPosition;
        if (previousItem != -1) notifyItemChanged(previousItem);
        if (selectedPosition != -1) notifyItemChanged(selectedPosition);
    }


    /**
     * Only the row that was highlighted needs redrawing, since nothing is selected afterwards.
     */
    public void resetAdapterLotterySelection() {
        int previousItem = selectedPosition;
        this.previousPosition = -1;
        selectedPosition = -1;
        if (previousItem != -1) notifyItemChanged(previousItem);
    }


    @Override
    public void onBindViewHolder(final PurchaseItemViewHolder holder, final int position) {
        final LiveGiftProductDTO product = products.get(position);
        holder.nameText.setText(product.getProductName());
        holder.amountText.setText("" + product.getmTotalPrice());

        // Spaces in the product name become %20 before it goes into the URL, so "Gold Ticket"
        // becomes "Gold%20Ticket"; ic_ticket is passed as the fallback image.
        String imageUrl = WalletUtils.getWalletGiftBaseUrl(product.getProductName().replaceAll(" ", "%20"), WalletUtils.hdpiPath);
        WalletUtils.loadProductIcon(imageUrl, holder.imageView, R.drawable.ic_ticket);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The old selection is saved before it is overwritten so both the old and the new
                // row can be redrawn; the listener is called before the redraw.
                previousPosition = selectedPosition;
                selectedPosition = position;
                if (listener != null) {
                    listener.onItemClick(products.get(position));
                }

                if (previousPosition != -1) notifyItemChanged(previousPosition);
                if (selectedPosition != -1) notifyItemChanged(selectedPosition);
            }
        });

        // The background is set on every bind so a recycled row loses a highlight it had for
        // another position.
        if (selectedPosition == position) {
            holder.itemView.setBackgroundResource(R.drawable.give_gift_item_pressed);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.give_gift_item_normal);
        }

    }

    @Override
    public PurchaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching so the row's layout attributes apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lottery_purchase_item_layout, parent, false);
        return new PurchaseItemViewHolder(view);
    }

    public class PurchaseItemViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        public TextView nameText;
        public TextView amountText;
        public ImageView imageView;

        public PurchaseItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            nameText = (TextView) itemView.findViewById(R.id.lottery_item_name_tv);
            amountText = (TextView) itemView.findViewById(R.id.lottery_item_amount_tv);
            imageView = (ImageView) itemView.findViewById(R.id.lottery_item_image_view);
        }

    }
}
