/*
 * A RecyclerView adapter that lists scanned products newest first, each with a zero-padded item
 * number, a name, a price and a thumbnail. Products come in through addProduct or addProducts, and
 * getProductList exposes the same list the adapter displays. When built as removable, each row
 * shows a remove button that deletes that entry and rebinds every row, so the item numbers stay
 * consecutive.
 */
package com.lantazo.ringMarketPlace.presentation.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringMarketPlace.MarketUtils;
import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.ringagent.R;
import com.lantazo.utils.MediaHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class ScannedProductAdapter extends RecyclerView.Adapter<ScannedProductAdapter.ScannedViewHolder>  implements Serializable {
    private ArrayList<ProductDto> products = new ArrayList<>();
    private Context context;
    private boolean removable;


    public ScannedProductAdapter(boolean removable) {
        this.removable = removable;
    }

    @Override
    public ScannedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context is kept for onBindViewHolder, which needs it for string formatting
        // and image loading.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.scanned_list_item_layout,parent,false);
        return new ScannedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ScannedViewHolder holder, final int position) {
        final ProductDto product = products.get(position);
        int num = position + 1;
        // Item numbers below 10 are shown with a leading zero
        String text = "";
        if (num < 10) text = "0";
        text += num;

        holder.itemNoView.setText(String.format(context.getString(R.string.item_no), text));
        // The price shown is the product's old price, not the new price used elsewhere.
        holder.priceView.setText(product.getCurrency() + " " + product.getOldPrice());
        holder.nameView.setText(product.getProductName());

        if (removable){
            holder.removeView.setVisibility(View.VISIBLE);
            holder.removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by the position captured at bind time; notifyDataSetChanged rebinds
                    // every row, so the captured positions and the numbering are refreshed after
                    // each removal.
                    products.remove(position);
                    notifyDataSetChanged();
                }
            });
        }
        else {
            holder.removeView.setVisibility(View.GONE);
        }

        MediaHelper.setImage(context, holder.imageView, MarketUtils.getProductCropImage(product.getImageUrlWithoutPrefix()), R.color.white);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Inserting at index 0 puts the newest scan at the top, numbered "01".
     */
    public void addProduct(ProductDto product) {
        this.products.add(0, product);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so changes a caller makes to it show up only after the next
     * notification.
     */
    public ArrayList<ProductDto> getProductList() {
        return products;
    }

    public void addProducts(ArrayList<ProductDto> products) {
        this.products.addAll(products);
        notifyDataSetChanged();
    }

    public class ScannedViewHolder extends RecyclerView.ViewHolder{
        TextView itemNoView,nameView,priceView;
        ImageView removeView,imageView;

        public ScannedViewHolder(View itemView) {
            super(itemView);
            itemNoView = itemView.findViewById(R.id.item_no_tv);
            nameView = itemView.findViewById(R.id.product_name_tv);
            priceView = itemView.findViewById(R.id.product_price_tv);
            removeView = itemView.findViewById(R.id.item_remove_iv);
            imageView = itemView.findViewById(R.id.product_image);
        }
    }
}
