/*
 * Shows one product cell: image, name and current price, plus a struck-through previous price,
 * highlighted background and label when the product is marked down. The constructor finds the
 * views once, turns on strike-through and sizes the cell and its square image from
 * HomeItemAdapter.PRODUCT_WIDTH. updateUI runs on every bind and sets each view it touches in both
 * branches, since a holder is reused for other products. Tapping the cell opens the product
 * details screen.
 */
package com.lantazo.ringMarketPlace.presentation.adapters;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ringMarketPlace.MarketUtils;
import com.lantazo.ringMarketPlace.barcode.DiscountType;
import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.ringMarketPlace.productDetail.view.MarketProductDetailsActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.MediaHelper;

public class ProductViewHolder extends RecyclerView.ViewHolder {
    private ImageView shopImage;
    private TextView discountView;
    private TextView previousPriceView;
    private TextView currentPriceView;
    private TextView productNameView;
    private RelativeLayout productHolder;
    private Activity activity;
    private View rootView;

    public ProductViewHolder(View itemView, Activity activity) {
        super(itemView);
        this.activity = activity;
        rootView = itemView;
        productHolder = (RelativeLayout) rootView.findViewById(R.id.product_view_holder);
        shopImage = (ImageView) rootView.findViewById(R.id.market_item_page_shop_image);
        previousPriceView = (TextView) rootView.findViewById(R.id.market_item_previous_price);
        // OR keeps the view's other paint flags; strike-through stays on for the holder's whole
        // life.
        previousPriceView.setPaintFlags(previousPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        currentPriceView = (TextView) rootView.findViewById(R.id.market_item_current_price);
        discountView = (TextView) rootView.findViewById(R.id.market_item_discount_text);
        productNameView = (TextView) rootView.findViewById(R.id.grid_item_product_name);
        // Width and height get the same value, making the image square; if sizing throws, the
        // exception is dropped and the views keep their layout sizes.
        try {
            productHolder.getLayoutParams().width = MarketUtils.getViewWidth(activity, HomeItemAdapter.PRODUCT_WIDTH);
            shopImage.getLayoutParams().width = MarketUtils.getViewWidth(activity, HomeItemAdapter.PRODUCT_WIDTH);
            shopImage.getLayoutParams().height = MarketUtils.getViewWidth(activity, HomeItemAdapter.PRODUCT_WIDTH);
        } catch (Exception e) {

        }
    }

    public void updateUI(final ProductDto product) {
        MediaHelper.setImage(activity, shopImage, MarketUtils.getProductCropImage(product.getImageUrlWithoutPrefix()), R.drawable.default_cover_image);

        currentPriceView.setText(product.getCurrency() + " " + product.getNewPriceInStr());
        productNameView.setText(product.getProductName());
        // Hidden first, then shown again by either of the checks below.
        discountView.setVisibility(View.GONE);
        // The sale style applies only when the previous price is positive and differs from the old
        // price; previous 120 with old 100 shows it, while previous 100 with old 100 does not.
        if (product.getPreviousPrice() > 0 && product.getPreviousPrice() != product.getOldPrice()) {
            previousPriceView.setVisibility(View.VISIBLE);
            previousPriceView.setText(product.getCurrency() + " " + product.getPreviousPriceInStr());
            // Padding and background are set in both branches so a reused holder does not keep the
            // other product's look.
            productHolder.setPadding(5, 5, 5, 5);
            productHolder.setBackgroundColor(App.getContext().getResources().getColor(R.color.product_highlighted_color));
            discountView.setText(App.getContext().getResources().getString(R.string.sale));
            discountView.setVisibility(View.VISIBLE);
        } else {
            previousPriceView.setVisibility(View.GONE);
            productHolder.setPadding(0, 0, 0, 0);
            productHolder.setBackgroundColor(App.getContext().getResources().getColor(R.color.white));
            discountView.setText("");
            discountView.setVisibility(View.GONE);
        }
        // Runs after the sale check, so a positive discount replaces the sale label and shows the
        // label even for a plain cell. The format gets the amount and then a unit, either the
        // percent sign or the currency. Any other unit leaves the earlier text, "sale" or empty,
        // but still visible.
        if(product.getDiscount() > 0 ){
            discountView.setVisibility(View.VISIBLE);
            if(product.getDiscountUnit() == DiscountType.PERCENTAGE){
                discountView.setText(String.format(activity.getResources().getString(R.string.discount_percent), (product.getDiscount()+""), activity.getResources().getString(R.string.percentage_sign)));
            }else if(product.getDiscountUnit() == DiscountType.CURRENCY){
                discountView.setText(String.format(activity.getResources().getString(R.string.discount_percent), (product.getDiscount()+""), (product.getCurrency())));
            }
        }
        // Replaced on each bind, so a tap opens the product bound most recently.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MarketProductDetailsActivity.start(activity, product);
            }
        });
    }
}
