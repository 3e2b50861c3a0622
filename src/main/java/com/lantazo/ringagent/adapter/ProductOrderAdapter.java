/*
 * Shows the lines of an order as a RecyclerView list that mixes header rows and product rows, with
 * each row's kind taken from the OrderItem's view type. Product rows show unit price, quantity and
 * a subtotal of price times quantity. When the price is below the original price, they also show
 * the original price struck through. setIsServiceImg picks how product images load: a direct Glide
 * request on the server URL, or a cropped product path through MediaHelper. That setter does not
 * refresh the list, so it affects only rows bound after it is called.
 */
package com.lantazo.ringagent.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.ringagent.model.OrderItem;
import com.lantazo.ringMarketPlace.MarketUtils;
import com.lantazo.utils.MediaHelper;
import com.lantazo.utils.ServerUrls;

import java.util.List;

public class ProductOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private List<OrderItem> items;
    /**
     * False until setIsServiceImg sets it, so rows use the MediaHelper path by default.
     */
    private boolean serviceImage;

    public ProductOrderAdapter(Activity activity, List<OrderItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each item's view type must be 0 (header) or 1 (product), the only kinds
        // onCreateViewHolder builds.
        return items.get(position).getViewType();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        OrderItem item = items.get(position);
        // Header rows use only the item's name, as their title.
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).titleText.setText(item.getName());
        } else if (holder instanceof ProductHolder) {
            ProductHolder productHolder = (ProductHolder) holder;
            productHolder.nameText.setText(item.getName());
            productHolder.priceText.setText(activity.getString(R.string.product_price_format, item.getOrder_currency_code(), item.getPrice()));
            productHolder.quantityText.setText(" X " + item.getQty_ordered());
            // Quantity is widened to double before multiplying, so price 120.0 and quantity 3 give
            // a subtotal of 360.0.
            productHolder.subTotalText.setText(activity.getString(R.string.product_price_format, item.getOrder_currency_code(), item.getPrice() * (double) item.getQty_ordered()));


            if (serviceImage) {
                // The image server base URL is put in front of the item's path;
                // DiskCacheStrategy.SOURCE makes Glide keep the original downloaded data on disk.
                com.bumptech.glide.DrawableRequestBuilder requestBuilder = com.bumptech.glide.Glide.with(App.getContext()).load(ServerUrls.getImageServerBaseUrl() + item.getImage_url());
                requestBuilder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
                requestBuilder.into(productHolder.productImage);
            } else {
                // The item's image path goes through MarketUtils.getProductCropImage, and the
                // default cover image is the fallback.
                MediaHelper.setImage(activity, productHolder.productImage, MarketUtils.getProductCropImage(item.getImage_url()), R.drawable.default_cover_image);
            }

            // A price of 80 against an original of 100 shows 100 struck through; a price equal to
            // or above the original hides the view. The strike flag is OR-ed into the existing
            // paint flags, so it stays set across binds.
            if (item.getPrice() < item.getOriginal_price()) {
                productHolder.discountText.setVisibility(View.VISIBLE);
                productHolder.discountText.setPaintFlags(productHolder.discountText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                productHolder.discountText.setText(activity.getString(R.string.product_price_format, item.getOrder_currency_code(), item.getOriginal_price()));
            } else {
                productHolder.discountText.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any viewType other than 0 or 1.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v1;
        // 0: header row, 1: product row
        switch (viewType) {
            case 0:
                v1 = inflater.inflate(R.layout.header_row, parent, false);
                viewHolder = new HeaderHolder(v1);
                break;
            case 1:
                v1 = inflater.inflate(R.layout.order_item_row, parent, false);
                viewHolder = new ProductHolder(v1);
                break;
        }
        return viewHolder;
    }

    class HeaderHolder extends RecyclerView.ViewHolder {
        private TextView titleText;

        public HeaderHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.header_title);
        }
    }

    class ProductHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public ImageView productImage;
        public TextView nameText, priceText, discountText, quantityText, subTotalText;

        ProductHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameText = (TextView) itemView.findViewById(R.id.product_name);
            priceText = (TextView) itemView.findViewById(R.id.product_price);
            discountText = (TextView) itemView.findViewById(R.id.product_discount);
            quantityText = (TextView) itemView.findViewById(R.id.product_quantity);
            subTotalText = (TextView) itemView.findViewById(R.id.sub_total_amount);
            productImage = (ImageView) itemView.findViewById(R.id.product_image);
        }
    }

    public void setIsServiceImg(boolean b) {
        this.serviceImage = b;
    }

}
