/*
 * Shows gift products where position 0 is a coin-bundle entry and positions 1 onward map to the
 * product at index position minus 1, so there is always one more row than products. The
 * highlighted row is tracked in selectedPosition, with -1 meaning none, and previousPosition
 * remembers the row highlighted before the last product tap. Tapping a product highlights it and
 * reports it to GiftSelectionListener. Tapping the bundle entry only asks the listener to show the
 * bundle list. notifyAdapterForBundleGift then fills in that entry's product and highlights row 0.
 */
package com.lantazo.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.live.services.model.LiveGiftProductDTO;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.wallet.WalletUtils;

import java.util.ArrayList;
import java.util.Collections;

import com.bumptech.glide.Glide;

public class GiftProductAdapter extends RecyclerView.Adapter<GiftProductAdapter.GiftViewHolder>{

    /**
     * Highlighted adapter position, -1 for none; 0 means the bundle entry is selected.
     */
    private int selectedPosition = -1;
    private int previousPosition = -1;
    /**
     * Coin amount chosen for the bundle entry; row 0 shows it only while it is above zero, and a
     * regular product tap clears it.
     */
    private long bundleCoinAmount = 0;
    private ArrayList<LiveGiftProductDTO> products = new ArrayList<>();
    private GiftSelectionListener listener;
    private Context context;
    /**
     * Product from the last card tap; for row 0 this is the placeholder made during bind, which
     * notifyAdapterForBundleGift then mutates.
     */
    private LiveGiftProductDTO selectedProduct;

    public interface GiftSelectionListener {
        void onItemClick(LiveGiftProductDTO item);
        void showBundleList();
    }

    public GiftProductAdapter(Context context, GiftSelectionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // products is created at declaration, so this is normally size plus one: 4 products give 5
        // rows.
        return products != null ? products.size() + 1 : 1;
    }

    @Override
    public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.activity_give_gift_row, parent, false);
        return new GiftViewHolder(view);
    }

    /**
     * Needs selectedProduct set by an earlier card tap, otherwise setProductId throws a
     * NullPointerException. The amount is narrowed to int for the product, so values beyond
     * Integer.MAX_VALUE wrap, while the full long stays in bundleCoinAmount for display. Both the
     * old and the new highlighted rows are redrawn.
     */
    public void notifyAdapterForBundleGift(int productId, long coinAmount){

        bundleCoinAmount = coinAmount;
        int oldPosition = selectedPosition;
        selectedPosition = 0;
        selectedProduct.setProductId(productId);
        selectedProduct.setPriceCoinQuantity(Long.valueOf(bundleCoinAmount).intValue());

        listener.onItemClick(selectedProduct);

        if (oldPosition != -1) {
            notifyItemChanged(oldPosition);
        }
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition);
        }
    }

    /**
     * Moves the highlight back to previousPosition. Example: tap row 3, then row 5, which sets
     * previousPosition to 3; this call highlights row 3 again and redraws rows 5 and 3.
     */
    public void notifyAdapterForGiftItem(){
        int oldPosition = selectedPosition;

        selectedPosition = previousPosition;

        if (oldPosition != -1) {
            notifyItemChanged(oldPosition);
        }
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition);
        }
    }

    /**
     * Clears all selection state. Only the formerly highlighted row needs redrawing, since no
     * other row shows the highlight; if that row was 0, its coin label is hidden too.
     */
    public void resetAdapterGiftSelection() {
        int oldPosition = selectedPosition;
        bundleCoinAmount = 0;
        previousPosition = -1;
        selectedPosition = -1;
        selectedProduct = null;

        if (oldPosition != -1) {
            notifyItemChanged(oldPosition);
        }
    }

    /**
     * Replaces the products and sorts them with the comparator from LiveGiftProductDTO; since
     * every position may shift, the whole list is rebound.
     */
    public void setAdapterData(ArrayList<LiveGiftProductDTO> list) {

        products.clear();
        products.addAll(list);
        Collections.sort(products, new LiveGiftProductDTO.GiftPriceCoinQuantityComparator());

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final GiftViewHolder holder, final int position) {

        final LiveGiftProductDTO product;
        if (position == 0){
            // The bundle entry has no backing product, so a new placeholder carrying only the
            // localized name is made on each bind.
            product = new LiveGiftProductDTO();
            product.setProductName(context.getResources().getString(R.string.gift_coins));

            Glide.with(App.getContext()).load(R.drawable.ring_coin).into(holder.imageView);
            holder.nameTv.setText(product.getProductName());

            if (bundleCoinAmount > 0) {
                holder.coinAmountTv.setText(bundleCoinAmount + "");
                holder.coinAmountTv.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the label's space in the layout.
                holder.coinAmountTv.setVisibility(View.INVISIBLE);
            }
        } else {
            product = products.get(position - 1);
            // Spaces in the name become %20 for the icon URL, so a product named Red Rose is
            // looked up as Red%20Rose.
            String url = WalletUtils.getWalletGiftBaseUrl(product.getProductName().replaceAll(" ", "%20"), WalletUtils.pngExtension);
            WalletUtils.loadProductIcon(url, holder.imageView);

            holder.coinAmountTv.setText(product.getPriceCoinQuantity() + "");
            holder.nameTv.setText(product.getProductName());
            holder.coinAmountTv.setVisibility(View.VISIBLE);
        }

        // position is captured at bind time and serves both as the new highlight index and as the
        // test for the bundle entry.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectedProduct = product;
                if (position == 0) {
                    // A bundle tap tags the product with type 2 and leaves the highlight unchanged
                    // until notifyAdapterForBundleGift runs.
                    selectedProduct.setProductTypeId(2);
                    listener.showBundleList();
                } else {
                    // A regular tap tags the product with type 1, clears any bundle amount and
                    // redraws both the old and the new highlighted rows.
                    previousPosition = selectedPosition;
                    selectedPosition = position;
                    bundleCoinAmount = 0;
                    selectedProduct.setProductTypeId(1);
                    listener.onItemClick(selectedProduct);

                    if (previousPosition != -1) {
                        notifyItemChanged(previousPosition);
                    }
                    if (selectedPosition != -1) {
                        notifyItemChanged(selectedPosition);
                    }
                }
            }
        });
        // The background is set on every bind because holders are recycled between rows.
        if (selectedPosition == position) {
            holder.cardView.setBackgroundResource(R.drawable.give_gift_item_pressed);
        } else {
            holder.cardView.setBackgroundResource(R.drawable.give_gift_item_normal);
        }
    }

    public class GiftViewHolder extends RecyclerView.ViewHolder {

        public TextView nameTv;
        public TextView coinAmountTv;
        public ImageView imageView;
        public CardView cardView;

        public GiftViewHolder(View view) {
            super(view);
            nameTv = (TextView) view.findViewById(R.id.ggr_gift_name_tv);
            coinAmountTv = (TextView) view.findViewById(R.id.ggr_coin_amount_tv);
            imageView = (ImageView) view.findViewById(R.id.ggr_image_view);
            cardView  = (CardView) view.findViewById(R.id.give_gift_card_view);
        }
    }
}
