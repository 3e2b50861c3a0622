/*
 * Shows a list of products as grid cards. The list passed in is kept by reference and changed in
 * place by the add, remove and clear methods. Each card is bound by the private holder: name and
 * price, a badge for sale, discount or cashback, and a sold-out or removed marker. A click opens
 * the product details unless a select listener is set; then the click marks that card as selected
 * and reports it. The image side length is measured once from the first laid-out card and then
 * reused for every card.
 */
package com.lantazo.ringMarketPlace.presentation.adapters;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ringMarketPlace.MarketUtils;
import com.lantazo.ringMarketPlace.barcode.DiscountType;
import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.ringMarketPlace.productDetail.view.MarketProductDetailsActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.MediaHelper;

import app.gift.MarketItemSelectListener;

import java.util.ArrayList;
import java.util.Iterator;

public class ProductGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Side length in pixels of the square product image, shared by all holders. It stays 0 until
     * the first card has been laid out.
     */
    private int imageSize;
    private Activity activity;
    private ArrayList<ProductDto> products = new ArrayList<>();
    private MarketItemSelectListener selectListener = null;
    /**
     * Index of the highlighted card in select mode, or -1 when none is selected.
     * previousSelectedPosition holds the old index so that card can be redrawn without its
     * highlight.
     */
    private int selectedPosition = -1;
    private int previousSelectedPosition = -1;

    /**
     * Keeps the caller's list itself, not a copy, so later changes made through this adapter also
     * show in the caller's list.
     */
    public ProductGridAdapter(ArrayList<ProductDto> products, Activity activity, boolean isBuyer) {
        this.products = products;
        this.activity = activity;
    }

    /**
     * Uses ProductDto.equals to skip a product already in the list; a duplicate causes no change
     * and no refresh.
     */
    public void addNewItem(ProductDto product) {
        if (products != null && !this.products.contains(product)) {
            this.products.add(product);
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike addNewItem, this appends every given product without checking for duplicates.
     */
    public void addNewItems(ArrayList<ProductDto> products) {
        if (products != null) {
            this.products.addAll(products);
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the list without notifying the RecyclerView, so the grid is not redrawn until a
     * later notify call; clearItems does both.
     */
    public void clear() {
        if (products != null) {
            this.products.clear();
        }
    }

    public void clearItems() {
        products.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Returns the id of the last product in the list, or null when the list is empty.
     */
    public String getProductId() {
        String string = null;
        if (products != null && products.size() > 0) {
            ProductDto product = products.get(products.size() - 1);
            string = product.getProductId();
        }
        return string;
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates ProductViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ProductDto product = products.get(position);
        ((ProductViewHolder) holder).updateUI(product, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(activity).inflate(R.layout.market_item_product_list, parent, false);
        return new ProductViewHolder(rootView, activity);
    }

    /**
     * The iterator's remove drops every product whose id matches while looping. A full refresh
     * follows even when nothing matched.
     */
    public void removeItem(String productId) {
        if (products != null) {
            Iterator<ProductDto> it = products.listIterator();
            while (it.hasNext()) {
                ProductDto productDto = it.next();
                if (productDto.getProductId().equals(productId)) {
                    it.remove();
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Clears the highlight and rebinds every card, so the next bind shows no card as selected.
     */
    public void removeItemSelected() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * A non-null listener puts the grid in select mode: cards get padding and highlight
     * backgrounds, and clicks select instead of opening details.
     */
    public void setProductSelectListener(MarketItemSelectListener listener) {
        this.selectListener = listener;
    }

    public void setSpecialMsg(String msg) {

    }

    /**
     * Holds one card's views. Cards are recycled, so updateUI must reset every view it may have
     * changed for an earlier product.
     */
    private class ProductViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView priceView;
        private TextView oldPriceView;
        private ImageView imageView;
        private ImageView soldOutView;
        private TextView discountView;
        private FrameLayout frameLayout;
        private ImageView removedView;
        private CardView cardView;
        private Activity activity;
        private TextView viewDetailsView;
        private View rootView;

        public ProductViewHolder(View rootView, Activity activity) {
            super(rootView);
            this.rootView = rootView;
            this.activity = activity;
            oldPriceView = (TextView) rootView.findViewById(R.id.grid_item_product_price);
            // Adds strike-through to the old price text once, when the holder is built; rebinding
            // keeps the flag.
            oldPriceView.setPaintFlags(oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            nameView = (TextView) rootView.findViewById(R.id.grid_item_product_name);
            priceView = (TextView) rootView.findViewById(R.id.new_price);
            imageView = (ImageView) rootView.findViewById(R.id.grid_item_product_image);
            soldOutView = (ImageView) rootView.findViewById(R.id.grid_item_soldout);
            discountView = (TextView) rootView.findViewById(R.id.discount_percentage);
            frameLayout = (FrameLayout) rootView.findViewById(R.id.frame_layout);
            removedView = (ImageView) rootView.findViewById(R.id.grid_item_removed);
            cardView = rootView.findViewById(R.id.card_view);
            viewDetailsView = rootView.findViewById(R.id.txt_view_view_details);
        }

        // Once the item is laid out, its width becomes the square image size
        private int resolveImageSize(final View itemView, final ProductDto product) {
            // Returns the shared imageSize at once. On the first call this is still 0, because the
            // listener only runs after layout and then loads the image itself.
            ViewTreeObserver vto = itemView.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener is removed before doing anything else, so it runs only
                        // once. Below API 16 the older, deprecated method name is needed.
                        if (Build.VERSION.SDK_INT < 16) {
                            itemView.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        } else {
                            itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        // Writing the adapter field means later binds take the direct sizing path
                        // instead of waiting for layout again.
                        imageSize = itemView.getWidth();
                        imageView.getLayoutParams().height = imageView.getLayoutParams().width = imageSize;
                        MediaHelper.setImage(activity, imageView,  MarketUtils.getProductThumbnailImg( product.getImageUrlWithoutPrefix()), R.color.rng_gray_lite_extra);
                    }
                });
            }
            return imageSize;
        }

        public void updateUI(final ProductDto product, final int position) {
            nameView.setText(product.getProductName());
            priceView.setText(product.getCurrency() + " " + product.getNewPriceInStr());
            // Starts from a reset state: old price, badge and details link are hidden and the
            // badge gets its default background.
            oldPriceView.setVisibility(View.GONE);
            discountView.setVisibility(View.GONE);
            discountView.setBackgroundResource(R.drawable.ic_discount);
            viewDetailsView.setVisibility(View.GONE);

            // Shows the struck-through previous price and a sale badge only when the previous
            // price is positive and differs from the old price.
            if (product.getPreviousPrice()>0 && product.getPreviousPrice() != product.getOldPrice()) {
                oldPriceView.setVisibility(View.VISIBLE);
                oldPriceView.setText(product.getCurrency() + " " + product.getPreviousPriceInStr());
                discountView.setText(App.getContext().getResources().getString(R.string.sale));
                discountView.setVisibility(View.VISIBLE);
            } else {
                discountView.setText("");
                discountView.setVisibility(View.GONE);
            }

            // Badge text is overwritten in order, sale, then discount, then cashback, so the last
            // one that applies is shown. With a 10 percent discount and a cashback of 5, the
            // cashback text and background win.
            if (product.getDiscount() > 0) {
                discountView.setVisibility(View.VISIBLE);
                if (product.getDiscountUnit() == DiscountType.PERCENTAGE)
                    discountView.setText(String.format(activity.getResources().getString(R.string.discount_percent), product.getDiscount() + "", activity.getResources().getString(R.string.percentage_sign)));
                else if (product.getDiscountUnit() == DiscountType.CURRENCY)
                    discountView.setText(String.format(activity.getResources().getString(R.string.discount_percent), product.getDiscount() + "", product.getCurrency()));
            }

            if (product.getCashbackAmount() > 0) {
                discountView.setText(activity.getString(R.string.cashback_price_format, product.getCashbackAmount(), "%"));
                discountView.setBackgroundResource(R.drawable.ic_cashback);
                discountView.setVisibility(View.VISIBLE);
            }

            // The click handler captures the position at bind time. It is replaced on each bind,
            // so it matches the product currently bound.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectListener == null) {
                        MarketProductDetailsActivity.start(activity, product);
                    } else {
                        // Stores the old selection before taking the new one. Both positions are
                        // notified below, so the old card loses its highlight and the new one
                        // gains it.
                        previousSelectedPosition = selectedPosition;
                        selectedPosition = position;
                        if(selectedPosition == position){
                            viewDetailsView.setVisibility(View.VISIBLE);
                            frameLayout.setBackgroundResource(R.drawable.wish_list_item_selected);
                        }else {
                            frameLayout.setBackgroundResource(R.drawable.give_gift_item_normal);
                            viewDetailsView.setVisibility(View.GONE);
                        }
                        selectListener.onItemSelected(product);

                        if (previousSelectedPosition != -1) {
                            notifyItemChanged(previousSelectedPosition);
                        }
                        if (selectedPosition != -1) {
                            notifyItemChanged(selectedPosition);
                        }
                    }
                }
            });
            viewDetailsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MarketProductDetailsActivity.start(activity, product);
                }
            });
            // Status 1 shows the sold-out marker when stock is used up; any other status shows the
            // removed marker instead.
            if (product.getProductStatus() == 1) {
                removedView.setVisibility(View.GONE);
                // The card counts as sold out when its stock limit is zero or less, or when it is
                // flagged as not in stock.
                if (product.getStockLimit() <= 0 || !product.isInStcok()) {
                    soldOutView.setVisibility(View.VISIBLE);
                } else {
                    soldOutView.setVisibility(View.GONE);
                }
            } else {
                removedView.setVisibility(View.VISIBLE);
                soldOutView.setVisibility(View.GONE);
            }

            if (selectListener != null) {
                // Converts 5 dp to pixels; at density 2.0 that gives 10 px on every side.
                int padding = (int) (5 * activity.getResources().getDisplayMetrics().density);
                frameLayout.setPadding(padding, padding, padding, padding);
                // Redraws the highlight from selectedPosition on every bind, because a recycled
                // card may still show an earlier selection.
                if (selectedPosition == position) {
                    frameLayout.setBackgroundResource(R.drawable.wish_list_item_selected);
                    viewDetailsView.setVisibility(View.VISIBLE);
                } else {
                    frameLayout.setBackgroundResource(R.drawable.give_gift_item_normal);
                    viewDetailsView.setVisibility(View.GONE);
                }
            }

            // Only the first bind before any layout starts the measurement; once imageSize is set
            // this is skipped.
            if (imageSize == 0) {
                imageSize = resolveImageSize(rootView, product);
            }

            // With the size known, sets the image to a square and loads the thumbnail with a white
            // placeholder. The first measured card loads its image in the layout listener instead.
            if (imageSize > 0) {
                imageView.getLayoutParams().height = imageSize;
                imageView.getLayoutParams().width = imageSize;
                MediaHelper.setImage(activity, imageView, MarketUtils.getProductThumbnailImg(product.getImageUrlWithoutPrefix()), R.color.white);
            }
        }
    }
}
