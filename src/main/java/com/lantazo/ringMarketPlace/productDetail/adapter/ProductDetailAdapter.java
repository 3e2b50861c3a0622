/*
 * Backs the product detail screen's RecyclerView, a mixed list where each ProductListItem's item
 * type picks the row: 0 hosts the full product detail view, 1 a recommended product card, 2 a
 * centered title, 4 an empty loading footer. Pages arrive through addItems, which keeps the footer
 * last, and updateDetailsItem swaps the data of the type-0 row and rebinds it. The last bound
 * details holder is kept so onDestroyCalled can reach its ProductDetailView, which also receives
 * the stored click listener at bind time. All product cards share one image width field.
 */
package com.lantazo.ringMarketPlace.productDetail.adapter;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ringMarketPlace.MarketUtils;
import com.lantazo.ringMarketPlace.barcode.DiscountType;
import com.lantazo.ringMarketPlace.barcode.ProductDetailsDto;
import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.ringMarketPlace.barcode.ProductListItem;
import com.lantazo.ringMarketPlace.productDetail.view.MarketProductDetailsActivity;
import com.lantazo.ringMarketPlace.productDetail.view.ProductDetailView;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.MediaHelper;

import java.util.ArrayList;

public class ProductDetailAdapter extends RecyclerView.Adapter {
    private ArrayList<ProductListItem> items;
    private AppCompatActivity activity;
    /**
     * Shared side length in pixels of every product card image; each ProductHolder sets it to half
     * the screen width (1080 gives 540), and a layout listener may later overwrite it with a
     * measured width.
     */
    private volatile int itemWidth;
    /**
     * Last bound details row, kept only so onDestroyCalled can reach its view.
     */
    private DetailsHolder detailsHolder;
    private View.OnClickListener clickListener;

    public ProductDetailAdapter(AppCompatActivity activity) {
        this.activity = activity;
        items = new ArrayList<>();
    }

    /**
     * Keeps exactly one loading footer last. An existing footer is taken off, the data is
     * appended, and the footer is put back (the same object is reused). Example: 5 rows including
     * the footer plus 3 new ones gives the data at 4..6, the footer at 7, and a range insert of
     * (4, 3): the footer moves down and is not inserted again.
     */
    public void addItems(ArrayList<ProductListItem> data) {
        ProductListItem loadingItem = null;
        if(items.size()>0){
           ProductListItem lastItem = items.get(items.size()-1);
           // 4: loading footer
           if(lastItem.getItemType() == 4){
               loadingItem = items.remove(items.size()-1);
           }
        }
        int holdPosition = items.size();
        boolean hadFooter = loadingItem != null;
        items.addAll(data);
        if(loadingItem==null){
            loadingItem = new ProductListItem();
            loadingItem.setItemType(4);
        }
        items.add(loadingItem);
        // A list that was empty, or held only the footer, is fully refreshed instead of
        // range-inserted.
        if(holdPosition>0)
            notifyItemRangeInserted(holdPosition,data.size()+(hadFooter ? 0 : 1));
        else
            notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items != null && items.size() > position) {
            return items.get(position).getItemType();
        }
        return 99;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            ProductListItem item = items.get(position);
            int itemType = getItemViewType(position);
            // Footer rows (type 4) have nothing to bind and match no case.
            switch (itemType) {
                // Storing the holder in the field lets onDestroyCalled reach the details view; the
                // listener is re-applied on every bind.
                case 0: // details
                    detailsHolder = (DetailsHolder) holder;
                    detailsHolder.updateUI(item);
                    if(clickListener != null){
                        detailsHolder.detailView.setViewClickListener(clickListener);
                    }
                    break;
                case 1: // recommended product
                    // A type-1 item's product details are bound as a ProductDto card.
                    ProductHolder holder1 = (ProductHolder) holder;
                    holder1.updateUI(item.getProductDetails());
                    break;
                case 2: // title
                    // This local only shares the field's name; it is a TitleHolder and leaves the
                    // stored details holder untouched.
                    TitleHolder detailsHolder = (TitleHolder) holder;
                    detailsHolder.updateTitle(item);
                    break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        switch (i) {
            // Details and title rows are built in code as bare LinearLayouts, and their holders
            // add the content views.
            case 0: // details
                view = new LinearLayout(activity);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder = new DetailsHolder(view);
                break;
            case 1: // recommended product
                view = LayoutInflater.from(activity).inflate(R.layout.recommended_single_item, viewGroup, false);
                viewHolder = new ProductHolder(view);
                break;
            case 2: // title
                view = new LinearLayout(activity);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Padding is given in pixels, not dp.
                view.setPadding(10,20,10,20);
                layoutParams.gravity = Gravity.CENTER;
                ((LinearLayout) view).setBackgroundColor(activity.getResources().getColor(R.color.white));
                view.setLayoutParams(layoutParams);
                viewHolder = new TitleHolder(view);
                break;
            case 4: // loading footer
                view = new LinearLayout(activity);
                ((LinearLayout) view).setBackgroundColor(activity.getResources().getColor(R.color.white));
                // The footer is an empty white strip 100 dp tall; no progress view is added here.
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(100)));
                viewHolder = new LoadingHolder(view);
                break;
        }
        return viewHolder;
    }

    public void onDestroyCalled(){
        // Only the last bound details view is notified, and only if the activity calls this
        // method.
        if(detailsHolder != null && detailsHolder.detailView !=  null){
            detailsHolder.detailView.onActivityDestroyed();
        }
    }

    private class LoadingHolder extends RecyclerView.ViewHolder {

        public LoadingHolder(View itemView) {
            super(itemView);
        }
    }

    private class DetailsHolder extends RecyclerView.ViewHolder {
        private ProductDetailView detailView;
        /**
         * Per holder: the first bind builds the detail content with addItem, later binds refresh
         * it with updateProductDetails; a newly created holder starts over with addItem.
         */
        private boolean firstBind = true;
        public DetailsHolder(View itemView) {
            super(itemView);
            detailView = new ProductDetailView(activity, (ViewGroup) itemView);
            firstBind = true;
        }

        public void updateUI(ProductListItem item){
            if(firstBind){
                // The item's details are cast to ProductDetailsDto, so a type-0 item must carry
                // that subtype.
                detailView.addItem((ProductDetailsDto)item.getProductDetails());
                firstBind = false;
            }else{
                detailView.updateProductDetails((ProductDetailsDto)item.getProductDetails());
            }
        }
    }

    private class ProductHolder extends RecyclerView.ViewHolder {
        private ImageView productImage;
        private TextView nameView, newPriceView, oldPriceView;
        private RelativeLayout rootLayout;
        private TextView discountView;
        private Drawable discountBackground;
        private FrameLayout frameLayout;
        private View rootView;

        public ProductHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            // Every new card resets the shared width to half of AppUtils.ScreenInfo's realWidth,
            // so updateUI normally skips measuring.
            itemWidth = AppUtils.ScreenInfo.getInstance(activity).realWidth/2;
            productImage = (ImageView) itemView.findViewById(R.id.product_image);
            nameView = (TextView) itemView.findViewById(R.id.item_name);
            newPriceView = (TextView) itemView.findViewById(R.id.new_price);
            oldPriceView = (TextView) itemView.findViewById(R.id.old_price);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.relative_root_main);
            // The strike-through flag is set once here and stays for every reuse of the holder.
            oldPriceView.setPaintFlags(oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            discountView = (TextView) itemView.findViewById(R.id.discount_percentage);
            // The badge's original background is saved so binds without cashback can restore it
            // after a recycled holder showed the green cashback badge.
            discountBackground = discountView.getBackground();
            frameLayout = (FrameLayout) itemView.findViewById(R.id.frame_layout);
        }

        /**
         * Registers a one-shot layout listener: after the first layout it removes itself (older
         * platforms use the older method name), takes the measured width as the shared size, makes
         * the image square and loads it. The return value is the width known now, still 0 when
         * called from updateUI, so updateUI skips its own image load and leaves it to the
         * listener.
         */
        private int resolveImageSize(View view, ProductDto item) {
            ViewTreeObserver observer = view.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        itemWidth = view.getWidth();
                        productImage.getLayoutParams().height = productImage.getLayoutParams().width = itemWidth;
                        MediaHelper.setImage(activity, productImage, MarketUtils.getProductCropImage((item.getImageUrlWithoutPrefix())), R.color.rng_gray_lite_extra);
                    }
                });
            }
            return itemWidth;
        }

        public void updateUI(final ProductDto item) {
            // Measuring happens only while the shared width is still 0.
            if(itemWidth == 0){
                itemWidth = resolveImageSize(rootView, item);
            }
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MarketProductDetailsActivity.start(activity, item);
                }
            });
            nameView.setText(item.getProductName());
            newPriceView.setText(item.getCurrency() + item.getNewPriceInStr());
            // Old price and badge are hidden first because holders are reused across products.
            oldPriceView.setVisibility(View.GONE);
            discountView.setVisibility(View.GONE);
            // The struck-through previous price and the sale badge appear only when previousPrice
            // is positive and differs from oldPrice, e.g. previous 120 against old 100.
            if (item.getPreviousPrice() > 0 && item.getPreviousPrice() != item.getOldPrice()) {
                oldPriceView.setVisibility(View.VISIBLE);
                oldPriceView.setText(item.getCurrency() + " " + item.getPreviousPriceInStr());
                discountView.setText(App.getContext().getResources().getString(R.string.sale));
                discountView.setVisibility(View.VISIBLE);
            }else{
                discountView.setText("");
                discountView.setVisibility(View.GONE);
            }

            // A positive discount replaces the sale text: percentage units show the percent sign,
            // currency units the currency; any other unit keeps the text set above but still shows
            // the badge.
            if (item.getDiscount() > 0) {
                discountView.setVisibility(View.VISIBLE);
                if (item.getDiscountUnit() == DiscountType.PERCENTAGE)
                    discountView.setText(String.format(App.getContext().getResources().getString(R.string.discount_percent), "" + item.getDiscount(), App.getContext().getResources().getString(R.string.percentage_sign)));
                else if (item.getDiscountUnit() == DiscountType.CURRENCY)
                    discountView.setText(String.format(App.getContext().getResources().getString(R.string.discount_percent), "" + item.getDiscount(), item.getCurrency()));
            }

            // Cashback has the last say over the badge text and turns it green; e.g. a sale, a 10
            // % discount and cashback 5 together show only the cashback.
            if (item.getCashbackAmount() > 0) {
                discountView.setText(activity.getString(R.string.cashback_price_format, item.getCashbackAmount(), "%"));
                discountView.setBackgroundResource(R.drawable.green_badge_background);
                discountView.setVisibility(View.VISIBLE);
            } else {
                ViewCompat.setBackground(discountView, discountBackground);
            }

            // With a known width the image is sized square and loaded here; otherwise the layout
            // listener does it.
            if (itemWidth > 0) {
                productImage.getLayoutParams().height = itemWidth;
                productImage.getLayoutParams().width = itemWidth;
                MediaHelper.setImage(activity, productImage, MarketUtils.getProductCropImage((item.getImageUrlWithoutPrefix())), R.color.rng_gray_lite_extra);
            }
        }
    }

    private class TitleHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        public TitleHolder(View itemView) {
            super(itemView);
            // The title text view is added into the row's LinearLayout, centered and black.
            titleView = new TextView(activity);
            titleView.setTextColor(activity.getResources().getColor(R.color.black));
            titleView.setGravity(Gravity.CENTER);
            ((ViewGroup) itemView).addView(titleView);
        }

        public void updateTitle(ProductListItem item){
            titleView.setText(item.getName());
        }
    }

    /**
     * Applied only when the details row is next bound, not to a row already on screen.
     */
    public void setViewClickListener(View.OnClickListener listener){
        this.clickListener = listener;
    }

    /**
     * Only the first type-0 row is updated, and nothing happens if there is none. The payload is
     * passed with the change, but since only the two-argument onBindViewHolder is overridden the
     * row gets a full bind, which for an already bound holder goes through updateProductDetails.
     */
    public void updateDetailsItem(ProductDetailsDto detailsDto){
        for (int i = 0; i < items.size(); i++) {
            ProductListItem item = items.get(i);
            if(item.getItemType() == 0){
                item.setProductDetails(detailsDto);
                notifyItemChanged(i, item);
                break;
            }
        }
    }

}
