/*
 * Drives a product page list whose first row shows the product's name, image, prices, rating,
 * stock and cart count, and whose later rows each offer one option attribute to pick from. Details
 * arrive through addProductDetail, option rows through addProductAttributes and purchasable
 * variants through addVirtualProducts. Each pick from an option row is stored in selectedOptions
 * under its attribute code. Once the number of picks equals the initial product's option count,
 * the variant matching every pick is chosen, reported to the selection listener and its image
 * shown. The bound header holder is cached so the image and cart count can change in place without
 * a rebind.
 */
package com.lantazo.ringMarketPlace.presentation.adapters;

import android.app.Activity;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringMarketPlace.MarketUtils;
import com.lantazo.ringMarketPlace.barcode.MarketItem;
import com.lantazo.ringMarketPlace.barcode.ProductAttribute;
import com.lantazo.ringMarketPlace.barcode.ProductAttributesDto;
import com.lantazo.ringMarketPlace.barcode.ProductDetailsDto;
import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.ringMarketPlace.barcode.TitleValue;
import com.lantazo.ringMarketPlace.productDetail.adapter.AttributeAdapter;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.MediaHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Rows come from items, and each row's getMarketViewType picks its layout: 3 for the details
 * header, 11 for an option list.
 */
public class ProductDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private int screenWidth;

    /**
     * Starts at 1 and is shown in the header's count field; only updateCartCount changes it.
     */
    private int cartCount = 1;
    private View.OnClickListener viewClickListener;
    /**
     * The first details object received, which becomes row 0; its option count defines when a
     * selection is complete.
     */
    private ProductDetailsDto initialProduct;
    /**
     * Details for the currently chosen variant. It is cleared when a full selection is matched, so
     * the header falls back to initialProduct until new details arrive.
     */
    private ProductDetailsDto selectedProduct;
    /**
     * Variant found from a single attribute value, used only for previewing its image before all
     * options are picked.
     */
    private ProductAttributesDto matchedVirtualProduct;
    private boolean dataLoading = false;

    /**
     * One entry per attribute code, so picking a new value in the same row replaces the earlier
     * one rather than adding to the count.
     */
    private HashMap<String, TitleValue> selectedOptions;
    private ArrayList<MarketItem> items = new ArrayList<>();
    private ArrayList<ProductAttributesDto> virtualProducts;
    /**
     * Set on each bind of the header, so updateImage and updateCartCount can write to it directly;
     * it stays null until the header is first bound.
     */
    private ProductDetailsViewHolder detailsHolder;
    /**
     * Variant whose attributes matched every selected option; it takes priority over
     * matchedVirtualProduct when choosing an image.
     */
    private ProductAttributesDto selectedVirtualProduct;

    private OnProductSelectedListener selectionChangeListener;


    public ProductDetailsAdapter(Activity activity) {
        this.activity = activity;
        screenWidth = AppUtils.ScreenInfo.getInstance(activity).realWidth;
        selectedOptions = new HashMap<>();
        virtualProducts = new ArrayList<>();
    }

    /**
     * Titles come out in HashMap iteration order, not in the order the user picked them.
     */
    private ArrayList<String> collectSelectedTitles() {
        ArrayList<String> list = new ArrayList<>();
        Set<Map.Entry<String, TitleValue>> entries = selectedOptions.entrySet();
        for (Map.Entry<String, TitleValue> entry : entries) {
            list.add(entry.getValue().getTitle());
        }
        return list;
    }

    /**
     * Takes the first variant whose attribute equals the value ignoring case, so "RED" matches
     * "red". If none matches, matchedVirtualProduct keeps its earlier value and the image is not
     * refreshed.
     */
    private void selectVirtualProduct(String attributeType, String attributeValue) {
        for (int i = 0; i < virtualProducts.size(); i++) {
            if (virtualProducts.get(i).getProductAttributes().containsKey(attributeType)
                    && virtualProducts.get(i).getProductAttributes().get(attributeType).equalsIgnoreCase(attributeValue)) {
                matchedVirtualProduct = virtualProducts.get(i);
                updateImage();
                break;
            }
        }
    }

    /**
     * Does nothing until isAllOptionSelected is true. A candidate fails at the first selected
     * option it lacks or whose value differs ignoring case. For example, picks {color: "red",
     * size: "m"} match a variant with {color: "RED", size: "m"}.
     */
    private void selectMatchingProduct() {
        if (isAllOptionSelected()) {
            selectedProduct = null;
            // Starting false means an empty variant list ends in the not-available toast.
            boolean found = false;
            // find the virtual product whose attributes match every selected option
            for (int i = 0; i < virtualProducts.size(); i++) {
                for (Map.Entry<String, TitleValue> entry : selectedOptions.entrySet()) {
                    if (virtualProducts.get(i).getProductAttributes().containsKey(entry.getKey())) {
                        // found is reassigned for each option, so after the inner loop it is true
                        // only if the last option checked also matched; any earlier mismatch has
                        // already broken out.
                        found = virtualProducts.get(i).getProductAttributes().get(entry.getKey()).equalsIgnoreCase(entry.getValue().getValue());
                    } else {
                        found = false;
                    }
                    if (!found) {
                        break;
                    }
                }
                if (found) {
                    selectedVirtualProduct = virtualProducts.get(i);
                    if (selectionChangeListener != null) {
                        selectionChangeListener.onProductSelected(selectedVirtualProduct.getProductId());
                    }
                    // When the matched variant has no image of its own, a variant sharing its
                    // color is looked up so that one's image can be shown instead.
                    if (TextUtils.isEmpty(selectedVirtualProduct.getImageUrlWithoutPrefix())) {
                        if (selectedVirtualProduct.getProductAttributes().containsKey("color")) {
                            selectVirtualProduct("color", selectedVirtualProduct.getProductAttributes().get("color"));
                        }
                    } else {
                        updateImage();
                    }
                    break;
                }
            }
            if (!found) {
                Toast.makeText(activity, activity.getString(R.string.product_options_not_available_msg), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Skips attributes already present, judged by equals, so repeated calls with the same list do
     * not duplicate rows.
     */
    public void addProductAttributes(List<ProductAttribute> attributes) {
        for (int i = 0; i < attributes.size(); i++) {
            if (!items.contains(attributes.get(i))) {
                items.add(attributes.get(i));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The first call, when items is still empty, installs the base product as row 0. Later calls
     * only record variant details, and row 0 is redrawn either way. It also ends the loading
     * state.
     */
    public void addProductDetail(ProductDetailsDto productDetailsDto) {
        dataLoading = false;
        if (items.size() > 0) {
            setSelectedProductDetails(productDetailsDto);
        } else {
            initialProduct = productDetailsDto;
            items.add(productDetailsDto);
        }
        notifyItemChanged(0);
    }

    /**
     * Appends without notifying, since variants are only searched and never shown as rows.
     */
    public void addVirtualProducts(List<ProductAttributesDto> attributes) {
        virtualProducts.addAll(attributes);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getMarketViewType();
    }

    /**
     * Header content source: variant details when present, else the base product.
     */
    public ProductDetailsDto getProductDetails() {
        return selectedProduct != null ? selectedProduct : initialProduct;
    }

    /**
     * Stamps the currently picked option titles onto the variant details before returning them.
     * The result is null when no variant details have been received.
     */
    public ProductDetailsDto getSelectedProductDetails() {
        if (selectedProduct != null) {
            selectedProduct.setAttributes(collectSelectedTitles());
        }
        return selectedProduct;
    }

    /**
     * Fallback order for the image: variant details, then the fully matched variant, then the
     * color-previewed variant, else an empty string.
     */
    public String getSelectedProductImage() {
        if (selectedProduct != null && !TextUtils.isEmpty(selectedProduct.getImageUrlWithoutPrefix())) {
            return selectedProduct.getImageUrlWithoutPrefix();
        }

        if (selectedVirtualProduct != null && !TextUtils.isEmpty(selectedVirtualProduct.getImageUrlWithoutPrefix())) {
            return selectedVirtualProduct.getImageUrlWithoutPrefix();
        }

        if (matchedVirtualProduct != null && !TextUtils.isEmpty(matchedVirtualProduct.getImageUrlWithoutPrefix())) {
            return matchedVirtualProduct.getImageUrlWithoutPrefix();
        }

        return "";
    }

    /**
     * Compares counts only. Requires initialProduct to have been set, and a product with no
     * options never counts as fully selected because the size must be above zero.
     */
    public boolean isAllOptionSelected() {
        return selectedOptions.size() > 0 && selectedOptions.size() == initialProduct.getProductOptions().size();
    }

    public boolean isDataLoading() {
        return dataLoading;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (items.get(position).getMarketViewType()) {
            case 3:
                detailsHolder = (ProductDetailsViewHolder) holder;
                ProductDto productDetailsObj = getProductDetails();
                detailsHolder.nameText.setText(productDetailsObj.getProductName());


                // The image is a square of screen width divided by 2.5; for example, a 1080 px
                // wide screen gives 432 × 432.
                detailsHolder.productImage.getLayoutParams().height = (int) ((double) screenWidth / (2.5));
                detailsHolder.productImage.getLayoutParams().width = (int) ((double) screenWidth / (2.5));

                // Only variant details lacking their own image fall back to the chained lookup;
                // the base product always uses its own URL, even if empty.
                if (selectedProduct != null && TextUtils.isEmpty(productDetailsObj.getImageUrlWithoutPrefix())) {
                    MediaHelper.setImage(activity, detailsHolder.productImage, MarketUtils.getProductCropImage(getSelectedProductImage()), R.drawable.default_cover_image);
                } else {
                    MediaHelper.setImage(activity, detailsHolder.productImage, MarketUtils.getProductCropImage(productDetailsObj.getImageUrlWithoutPrefix()), R.drawable.default_cover_image);
                }

                // The currency and price string is parsed as HTML, so any markup or entities in it
                // render as formatted text.
                detailsHolder.priceText.setText(Html.fromHtml(productDetailsObj.getCurrency() + productDetailsObj.getNewPriceInStr()));
                if (!TextUtils.isEmpty(productDetailsObj.getShopInfo().getName())) {
                    detailsHolder.ownerText.setText("by " + productDetailsObj.getShopInfo().getName());
                } else {
                    detailsHolder.ownerText.setText("");
                }
                // The strike-through flag is OR'ed in on every bind, keeping whatever other paint
                // flags the view already has.
                detailsHolder.previousPriceText.setPaintFlags(detailsHolder.previousPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // The previous price is shown only when it is positive and differs from the old
                // price.
                if ((productDetailsObj.getPreviousPrice() > 0) && (productDetailsObj.getOldPrice() != productDetailsObj.getPreviousPrice())) {
                    detailsHolder.previousPriceText.setVisibility(View.VISIBLE);
                    detailsHolder.previousPriceText.setText(Html.fromHtml(productDetailsObj.getCurrency() + productDetailsObj.getPreviousPriceInStr()));
                } else {
                    detailsHolder.previousPriceText.setVisibility(View.GONE);
                }
                if (productDetailsObj.getRating() > 0) {
                    detailsHolder.ratingBar.setVisibility(View.VISIBLE);
                    detailsHolder.ratingText.setVisibility(View.VISIBLE);
                    detailsHolder.ratingBar.setRating(productDetailsObj.getRating());
                    detailsHolder.ratingText.setText(productDetailsObj.getRatingStr());
                } else {
                    // INVISIBLE rather than GONE keeps the rating's space, so the layout does not
                    // shift between products with and without ratings.
                    detailsHolder.ratingBar.setVisibility(View.INVISIBLE);
                    detailsHolder.ratingText.setVisibility(View.INVISIBLE);
                }

                detailsHolder.countText.setText(cartCount + "");
                // One listener serves minus, plus and the count text, so it must tell them apart
                // by the View it receives.
                detailsHolder.minusButton.setOnClickListener(viewClickListener);
                detailsHolder.plusButton.setOnClickListener(viewClickListener);
                detailsHolder.countText.setOnClickListener(viewClickListener);
                // Sold out is shown unless the stock limit is positive and the product is flagged
                // in stock.
                if ((productDetailsObj.getStockLimit() > 0) && productDetailsObj.isInStcok()) {
                    detailsHolder.soldOutIcon.setVisibility(View.GONE);
                } else {
                    detailsHolder.soldOutIcon.setVisibility(View.VISIBLE);
                }
                break;
            case 11:
                AttributeViewHolder attributeHolder = (AttributeViewHolder) holder;
                final ProductAttribute attribute = (ProductAttribute) items.get(position);
                if (attribute != null) {
                    attributeHolder.attributeName.setText(attribute.getTitle());
                    attributeHolder.attributeAdapter.setColor(attribute.isColor());

                    // A wrapping row layout, left-aligned, so option chips flow onto new lines as
                    // needed; a fresh manager is made on each bind.
                    FlexboxLayoutManager manager = new FlexboxLayoutManager(activity);
                    manager.setFlexDirection(FlexDirection.ROW);
                    manager.setJustifyContent(JustifyContent.FLEX_START);
                    attributeHolder.attributesRecycler.setAdapter(attributeHolder.attributeAdapter);
                    attributeHolder.attributesRecycler.setLayoutManager(manager);

                    attributeHolder.attributeAdapter.add(attribute.getAttributes());

                    // Replaces any earlier listener on this holder's adapter, so a recycled holder
                    // reports picks for the attribute it is now bound to.
                    attributeHolder.attributeAdapter.setAttributeSelectionListener(new AttributeAdapter.AttributeSelectionListener() {
                        @Override
                        public void onAttributeSelected(TitleValue titleValue) {
                            // The pick is stored before matching so that it counts toward
                            // completeness.
                            selectedOptions.put(attribute.getAttributeCode(), titleValue);
                            selectMatchingProduct();
                            attributeHolder.attributeValue.setText(titleValue.getTitle());
                            // A color pick previews a variant image only while the selection is
                            // still incomplete; a complete selection has already set its image in
                            // selectMatchingProduct.
                            if (attribute.isColor() && !isAllOptionSelected()) {
                                selectVirtualProduct(attribute.getAttributeCode(), titleValue.getValue());
                            }
                        }
                    });
                }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ShareHelper.debugLog(ProductDetailsAdapter.class.getName(), "create viewholder called with view type= " + viewType);
        // Only the view types 3 and 11 get a holder; any other type yields null.
        switch (viewType) {
            case 3:
                View productDetailLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_options_product_details_layout, parent, false);
                return new ProductDetailsViewHolder(productDetailLayout);
            case 11:
                View attributeLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_options_product_optionlist_layout, parent, false);
                return new AttributeViewHolder(attributeLayout);
            default:
                return null;
        }
    }

    public void setDataLoading(boolean dataLoading) {
        this.dataLoading = dataLoading;
    }

    public void setSelectedProductDetails(ProductDetailsDto selectedProduct) {
        this.selectedProduct = selectedProduct;
    }

    public void setSelectionChangeListener(OnProductSelectedListener listener) {
        this.selectionChangeListener = listener;
    }

    public void setViewClickListener(View.OnClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    /**
     * Writes straight to the cached header when it is bound, avoiding a full rebind; otherwise it
     * asks for row 0 to be redrawn, which reads cartCount.
     */
    public void updateCartCount(int count) {
        cartCount = count;
        if (detailsHolder != null) {
            detailsHolder.countText.setText(count + "");
        } else {
            notifyItemChanged(0);
        }
    }

    /**
     * Has no effect before the header is first bound. It prefers the fully matched variant's
     * image, then the color preview, and otherwise loads an empty URL so the default cover shows.
     */
    public void updateImage() {
        if (detailsHolder != null) {
            if (selectedVirtualProduct != null && !TextUtils.isEmpty(selectedVirtualProduct.getImageUrlWithoutPrefix())) {
                MediaHelper.setImage(activity, detailsHolder.productImage, MarketUtils.getProductCropImage(selectedVirtualProduct.getImageUrlWithoutPrefix()), R.drawable.default_cover_image);
            } else if (matchedVirtualProduct != null && !TextUtils.isEmpty(matchedVirtualProduct.getImageUrlWithoutPrefix())) {
                MediaHelper.setImage(activity, detailsHolder.productImage, MarketUtils.getProductCropImage(matchedVirtualProduct.getImageUrlWithoutPrefix()), R.drawable.default_cover_image);
            } else {
                MediaHelper.setImage(activity, detailsHolder.productImage, "", R.drawable.default_cover_image);
            }
        }
    }

    /**
     * Holds one option row: its title, the picked value's title, and a nested list of choices
     * driven by its own AttributeAdapter.
     */
    private class AttributeViewHolder extends RecyclerView.ViewHolder {

        private TextView attributeName;
        private TextView attributeValue;
        private RecyclerView attributesRecycler;
        private AttributeAdapter attributeAdapter;

        public AttributeViewHolder(View itemView) {
            super(itemView);
            attributeName = itemView.findViewById(R.id.attribute_name);
            attributeValue = itemView.findViewById(R.id.attribute_value);
            attributesRecycler = itemView.findViewById(R.id.attributes_recycler);
            attributeAdapter = new AttributeAdapter();
        }
    }

    /**
     * Caches the header's views once per inflation so each bind avoids repeated lookups.
     */
    private class ProductDetailsViewHolder extends RecyclerView.ViewHolder {
        private ImageView productImage;
        private TextView nameText, ownerText, priceText, previousPriceText, ratingText;
        private RatingBar ratingBar;
        private View minusButton;
        private TextView plusButton;
        private TextView countText;
        private ImageView soldOutIcon;

        public ProductDetailsViewHolder(View itemView) {
            super(itemView);

            productImage = itemView.findViewById(R.id.cart_prod_img);
            nameText = itemView.findViewById(R.id.item_name);
            ownerText = itemView.findViewById(R.id.owner_name);
            priceText = itemView.findViewById(R.id.current_price);
            previousPriceText = itemView.findViewById(R.id.product_price_previous);
            ratingBar = itemView.findViewById(R.id.rating_bar);
            ratingText = itemView.findViewById(R.id.rating_txt);
            minusButton = itemView.findViewById(R.id.item_count_minus);
            plusButton = itemView.findViewById(R.id.item_count_plus);
            countText = itemView.findViewById(R.id.item_count);
            soldOutIcon = itemView.findViewById(R.id.grid_item_soldout);
        }
    }

    /**
     * Called with the product id of the variant matching every selected option.
     */
    public interface OnProductSelectedListener {
        public void onProductSelected(String productId);
    }
}
