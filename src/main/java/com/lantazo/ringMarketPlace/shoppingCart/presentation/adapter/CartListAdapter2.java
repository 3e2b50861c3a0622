/*
 * Runs a cart list for RecyclerView: a flat list of rows mixing seller-header rows and product
 * rows, plus two shop-keyed maps holding all products and the selected products. The selection
 * methods (selectEachItem, selectGroup, setSelect) update both the maps and each row's selected
 * flag. They then tell the presenter whether everything is selected and redraw the list. Price and
 * id getters read either the selection or the whole list, depending on useSelection, and the total
 * adds the stored shipping charge. Whatever fills cartItems and allItemsByShop must also give
 * every shop an entry in selectedItemsByShop, because the per-item selection code reads those
 * lists without null checks. Nested view holders bind product rows, seller headers and recommended
 * products, and open the product detail or shop profile screen on taps.
 */
package com.lantazo.ringMarketPlace.shoppingCart.presentation.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringMarketPlace.MarketUtils;
import com.lantazo.ringMarketPlace.barcode.DiscountType;
import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.ringMarketPlace.barcode.ShopInfo;
import com.lantazo.ringMarketPlace.buy.presentation.ShippingView;
import com.lantazo.ringMarketPlace.cart.model.CartItem;
import com.lantazo.ringMarketPlace.productDetail.view.MarketProductDetailsActivity;
import com.lantazo.ringMarketPlace.shoppingCart.presentation.ShoppingCartView;
import com.lantazo.ringagent.R;
import com.lantazo.utils.MediaHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class CartListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Activity activity;
    /**
     * Flat row list that the adapter displays, with seller headers and products interleaved;
     * totals, ids and the group checkboxes all read it.
     */
    protected ArrayList<CartItem> cartItems;
    protected ShoppingCartView presenter;
    protected ShippingView buyPresenter;

    private String logTag = "ShoppingCartListParentAdapter";
    /**
     * Width shared by all recommended-item holders; it is measured once from a laid-out item view
     * and then used as both width and height of each product image.
     */
    protected int viewWidth;

    protected ArrayList<CartItem> recommendedItems = new ArrayList<>();

    /**
     * Currency prefix read once when the adapter is built; every price string is this prefix
     * followed directly by a double, for example "28.0".
     */
    protected String currency = MarketUtils.getCurrency();

    /**
     * Key:ShopId, Value:List<CartItem>
     */
    protected Map<Long, ArrayList<CartItem>> allItemsByShop = new LinkedHashMap<>();

    /**
     * Key:ShopId, Value:List<CartItem> <br>
     * Used group wise selection
     */
    protected Map<Long, ArrayList<CartItem>> selectedItemsByShop = new LinkedHashMap<>();

    /**
     * If true, prices and ids are taken from the selected items <br>
     * else from all cart items
     */
    protected boolean useSelection = true;

    /**
     * When false, setInitialSelection does nothing and the cart starts with nothing checked.
     */
    protected boolean initialSelectionEnabled = true;
    private double shippingCharge=0.0;

    /**
     * Appends the recommended items to the end of cartItems so they appear after the cart rows; an
     * empty recommended list leaves cartItems unchanged.
     */
    public void backupRecommendedList() {
        if (recommendedItems.size() > 0) {
            cartItems.addAll(recommendedItems);
        }
    }

    /**
     * Empties the row list and both shop maps in place, so references to these collections held
     * elsewhere see the empty state; a null cartItems is skipped.
     */
    public void clear() {
        if (cartItems != null) {
            cartItems.clear();
        }

        if (allItemsByShop != null) {
            allItemsByShop.clear();
        }

        if (selectedItemsByShop != null) {
            selectedItemsByShop.clear();
        }
    }

    /**
     * Returns a new list with only the product rows, in display order; header rows and any other
     * view types are dropped.
     */
    public ArrayList<CartItem> getCartItemList() {
        ArrayList<CartItem> itemList = new ArrayList<>();
        for (CartItem each : cartItems) {
            // view type 6: product item, 7: seller header
            if (each.getViewType() == 6) {
                itemList.add(each);
            }
        }
        return itemList;
    }

    /**
     * Concatenates the currency with the stored charge, so a charge of 0.0 yields the currency
     * followed by "0.0".
     */
    public String getFormatedShippingPrice(){

        return currency+getSetShippingCharge();
    }
    /**
     * Grand total: the sum of price times quantity over the whole list or over the selection, plus
     * shipping. For example, items at 10.0 x 2 and 5.0 x 1 with shipping 3.0 give 20 + 5 + 3 =
     * 28.0.
     */
    public String getPrice() {
        double price = 0;
        ArrayList<CartItem> items = !useSelection ? cartItems : getSelectedItemList();
        for (CartItem each : items) {
            price += (each.getNewPrice() * each.getQuantity());
        }
        price+=getSetShippingCharge();
        return currency + price;
    }

    /**
     * Return all selected ids
     */
    public int[] getSelectedItemIds() {
        ArrayList<CartItem> selectedList = new ArrayList<>();

        // Without selection the ids come from every product row of cartItems; headers are excluded
        // by checking for view type 6.
        if (!useSelection) {
            for (CartItem each : cartItems) {
                if (each.getMarketViewType() == 6) {
                    selectedList.add(each);
                }
            }
        } else {
            selectedList = getSelectedItemList();
        }

        int[] selectedIds = new int[selectedList.size()];

        for (int i = 0; i < selectedList.size(); i++) {
            selectedIds[i] = selectedList.get(i).getItemId();
        }
        ShareHelper.debugLog(logTag, "selectedIds.length: " + selectedIds.length);

        return selectedIds;
    }

    /**
     * Flattens the per-shop selected lists in shop insertion order, since the map is a
     * LinkedHashMap, into a new list that the caller may change freely.
     */
    public ArrayList<CartItem> getSelectedItemList() {
        ArrayList<CartItem> selectedItems = new ArrayList<>();
        for (long eachKey : selectedItemsByShop.keySet()) {
            selectedItems.addAll(selectedItemsByShop.get(eachKey));
        }

        //For better safe side, remove unwanted header items & null items
        Iterator<CartItem> iterator = selectedItems.iterator();
        while (iterator.hasNext()) {
            CartItem each = iterator.next();
            if (each == null || each.getMarketViewType() == 7) {
                iterator.remove();
            }
        }
        return selectedItems;
    }

    /**
     * Rebuilds a display list of only the selected products, grouped by shop in first-seen order,
     * with one header row placed before each shop's products.
     */
    public ArrayList<CartItem> getSelectedItemListWithHeader() {
        Map<Long, ArrayList<CartItem>> selectedItems = new LinkedHashMap<>();
        for (CartItem each : getSelectedItemList()) {
            if (!selectedItems.containsKey(each.getShopId())) {
                selectedItems.put(each.getShopId(), new ArrayList<CartItem>());
            }

            // The contains check removes duplicates, so an item added to a shop's selected list
            // twice appears only once in this list.
            if (!selectedItems.get(each.getShopId()).contains(each)) {
                selectedItems.get(each.getShopId()).add(each);
            }
        }

        ArrayList<CartItem> list = new ArrayList<>();
        for (long eachKey : selectedItems.keySet()) {
            CartItem item = selectedItems.get(eachKey).get(0);
            // The header is a new CartItem built with 7, the seller-header value, and with the
            // item id, shop id and shop name of the shop's first selected product.
            list.add(new CartItem(7, item.getItemId(), item.getShopId(), item.getShopName()));
            list.addAll(selectedItems.get(eachKey));

        }
        return list;
    }
    public double getSetShippingCharge(){
        return shippingCharge;
    }




    /**
     * Same sum as getPrice but without the shipping charge; for example, 10.0 x 2 and 5.0 x 1 give
     * 25.0.
     */
    public String getSubTotalPrice(){
        double price = 0;
        ArrayList<CartItem> items = !useSelection ? cartItems : getSelectedItemList();
        for (CartItem each : items) {

            price += (each.getNewPrice() * each.getQuantity());
        }
        return  currency + price;
    }
    /**
     * Keeps the rule that every shop in allItemsByShop has a list in selectedItemsByShop, which
     * isAllSelected and selectEachItem rely on. The argument is only checked for emptiness. If it
     * is empty, every shop gets a fresh empty list, replacing any existing one. Otherwise only
     * shops without an entry get one, so existing selections survive.
     */
    protected void initializeSelectedMap(Map<Long, ArrayList<CartItem>> map) {
        if (map.size() == 0) {
            for (long eachKey : allItemsByShop.keySet()) {
                selectedItemsByShop.put(eachKey, new ArrayList<CartItem>());
            }
        } else {
            for (long eachKey : allItemsByShop.keySet()) {
                if (!selectedItemsByShop.containsKey(eachKey)) {
                    selectedItemsByShop.put(eachKey, new ArrayList<CartItem>());
                }
            }
        }

    }

    /**
     * To check cart is empty or note
     */
    public boolean isCartDataAvailable() {
        // Null or empty lists give false; otherwise the result is true as soon as one product or
        // seller-header row is found.
        boolean isAvailable = false;
        if (cartItems != null && cartItems.size() != 0) {
            for (CartItem each : cartItems) {
                if (each.getViewType() == 6 || each.getViewType() == 7) {
                    isAvailable = true;
                    break;
                }
            }
        }
        return isAvailable;
    }

    /**
     * True only when no product is selected at all.
     */
    public boolean isSelectionEnable() {
        return getSelectedItemList().size() == 0;
    }

    /**
     * The shop's selected list must already exist when selecting, since it is read without a null
     * check. On deselect, only the first product row with the same product id is removed, so a
     * duplicate entry would stay.
     */
    public void selectEachItem(CartItem item, boolean isSelected) {
        ShareHelper.errorLog("Each Item:", item.getProductId());

        if (isSelected) {
            selectedItemsByShop.get(item.getShopId()).add(item);
        } else {
            ArrayList<CartItem> list = selectedItemsByShop.get(item.getShopId());
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    CartItem each = list.get(i);
                    if (each.getMarketViewType() == 6) {
                        if (each.getProductId() == item.getProductId()) {
                            list.remove(i);
                            break;
                        }
                    }
                }
            }
        }

        // The seller header is checked only when the shop's selected count equals its total. For
        // example, with 3 products and 2 selected, selecting the third gives 3 == 3 and the header
        // is checked.
        if (selectedItemsByShop.get(item.getShopId()).size() == allItemsByShop.get(item.getShopId()).size()) {
            syncShopSelection(item, true, isSelected);
        } else {
            syncShopSelection(item, false, isSelected);
        }
        // Reports to the presenter whether every shop is fully selected, then redraws all rows,
        // because the header and the item checkboxes may both have changed.
        presenter.selectAllItem(isAllSelected());
        notifyDataSetChanged();
    }

    /**
     * Handles a seller-header checkbox: marks every row of the shop, header included, and replaces
     * the shop's selection with all of its items or with none.
     */
    protected void selectGroup(long shopId, boolean isSelected) {
        //Sync to all cart item for update GUI selection
        for (int i = 0; i < cartItems.size(); i++) {
            if (cartItems.get(i).getShopId() == shopId) {
                cartItems.get(i).setSelected(isSelected);
            }
        }

        if (isSelected) {
            // Copies the shop's full list, so that later removals from the selection do not remove
            // items from allItemsByShop.
            ArrayList<CartItem> list = new ArrayList<>();
            list.addAll(allItemsByShop.get(shopId));
            selectedItemsByShop.put(shopId, list);
        } else {
            selectedItemsByShop.put(shopId, new ArrayList<CartItem>());
        }

        presenter.selectAllItem(isAllSelected());
        notifyDataSetChanged();
    }

    /**
     * Selects all items when initial selection is enabled.
     */

    public void setInitialSelection() {
        // Order matters: selecting first fills the maps before the presenter is told that
        // everything is selected and asked to update its buying panel.
        if (initialSelectionEnabled) {
            setSelect(true);
            presenter.selectAllItem(true);
            presenter.updateBuyingViewPanel(false);
        }
    }

    /**
     * Sets the flag on every row, headers included. Selecting copies each shop's full list into
     * the selection; deselecting keeps every shop key with an empty list.
     */
    public void setSelect(boolean selected) {
        for (CartItem each : cartItems) {
            each.setSelected(selected);
        }

        if (selected) {
            selectedItemsByShop.clear();
            for (long eachKey : allItemsByShop.keySet()) {
                selectedItemsByShop.put(eachKey, new ArrayList<>(allItemsByShop.get(eachKey)));
            }
        } else {
            clearSelectedMap();
        }

        notifyDataSetChanged();
    }
    public void setSetShippingCharge(double charge){
        shippingCharge=charge;
    }

    /**
     * Returns true when every shop's selected count matches its total, including when there are no
     * shops. Every shop key must have a selected list, otherwise the size call fails.
     */
    private boolean isAllSelected() {
        for (long eachKey : allItemsByShop.keySet()) {
            if (selectedItemsByShop.get(eachKey).size() != allItemsByShop.get(eachKey).size()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps each shop key with an empty list instead of removing it, so later lookups by shop id
     * still return a list.
     */
    private void clearSelectedMap() {
        selectedItemsByShop.clear();
        for (long eachKey : allItemsByShop.keySet()) {
            selectedItemsByShop.put(eachKey, new ArrayList<CartItem>());
        }
    }

    /**
     * The shop's header rows take the shop-level state, and the product rows with the same product
     * id take the item's own state.
     */
    private void syncShopSelection(CartItem item, boolean selectShopItem, boolean isSelectedItem) {
        for (CartItem each : cartItems) {
            if (each.getShopId() == item.getShopId() && each.getMarketViewType() == 7) {
                each.setSelected(selectShopItem);
            }

            if (each.getMarketViewType() == 6) {
                if (each.getProductId().equals(item.getProductId())) {
                    each.setSelected(isSelectedItem);
                }
            }
        }
    }

    /**
     * Wraps a header row view without binding any data.
     */
    protected class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Wraps a footer row view without binding any data.
     */
    protected class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    protected class CartItemViewHolder extends RecyclerView.ViewHolder {
        private String logTag = "CartItemDataViewHolder";

        private View itemView;
        protected TextView minusButton;
        protected TextView plusButton;
        private ImageView itemImage;
        private TextView itemTitle;
        private TextView itemPrice;
        private TextView shippingType;
        private ProgressBar progressBar;
        protected TextView itemCount;
        protected CheckBox checkBox;
        protected TextView attributeText;

        private Activity activity;

        public CartItemViewHolder(View itemView, Activity activity) {
            super(itemView);
            this.itemView = itemView;
            this.activity = activity;

            itemImage = (ImageView) itemView.findViewById(R.id.item_image);
            itemTitle = (TextView) this.itemView.findViewById(R.id.item_title);
            itemPrice = (TextView) this.itemView.findViewById(R.id.item_price);
            shippingType = (TextView) this.itemView.findViewById(R.id.shipping_type);
            // The shipping label stays INVISIBLE rather than GONE, so it still takes its layout
            // space.
            shippingType.setVisibility(View.INVISIBLE);
            itemCount = (TextView) this.itemView.findViewById(R.id.item_count);
            checkBox = (CheckBox) this.itemView.findViewById(R.id.item_check_uncheck);
            checkBox.setVisibility(View.VISIBLE);
            minusButton = (TextView) this.itemView.findViewById(R.id.item_count_minus);
            plusButton = (TextView) this.itemView.findViewById(R.id.item_count_plus);
            // The progress bar id comes from a library's resource class, not from the app's R.
            progressBar = (ProgressBar) this.itemView.findViewById(com.facebook.R.id.progress_bar);
            attributeText = (TextView) this.itemView.findViewById(R.id.attribute_values);
        }

        /**
         * Builds a ProductDto from the cart item's product, price, discount and shop fields,
         * because the detail screen takes a ProductDto rather than a CartItem.
         */
        private void openProductDetail(CartItem item) {
            ProductDto productDetail = new ProductDto();
            productDetail.setProductId(item.getProductId());
            productDetail.setProductName(item.getProductName());
            productDetail.setDiscount(item.getDiscount());
            productDetail.setDiscountUnit(item.getDiscountUnit().getValue());
            productDetail.setCurrency(item.getCurrency());
            productDetail.setOldPrice(item.getOldPrice());
            productDetail.setNewPrice(item.getNewPrice());
            productDetail.setImgUrl(item.getImageUrlWithoutPrefix());

            ShopInfo shopInfo = new ShopInfo();
            shopInfo.setId(item.getShopId());
            shopInfo.setName(item.getShopName());

            productDetail.setShopInfo(shopInfo);

            MarketProductDetailsActivity.start(activity, productDetail);
        }

        /**
         * Disabling makes the view non-clickable and only slightly transparent, at alpha 0.9.
         */
        public void enableDisableView(View view, boolean enabled) {
            view.setClickable(enabled);
            view.setEnabled(enabled);
            if (enabled) {
                view.setAlpha(1f);
            } else {
                view.setAlpha(0.9f);
            }
        }

        /**
         * Binds one product row. Because holders are recycled, every view state and listener is
         * set again on each bind, so a reused holder shows and opens the current item.
         */
        public void updateUI(final CartItem item, boolean checkBoxVisible) {
            if (item.isLoading()) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.INVISIBLE);
            }

            itemTitle.setText(item.getProductName());
            // The currency and price string are passed through Html.fromHtml, so any markup in
            // them is rendered and not shown as text.
            itemPrice.setText(Html.fromHtml(item.getCurrency() + item.getNewPriceInStr()));

            itemCount.setText(item.getQuantity() + "");

            // When the checkbox is hidden its checked state is left unchanged; it is only synced
            // to item.isSelected() while visible.
            if (!checkBoxVisible) {
                checkBox.setVisibility(View.INVISIBLE);
                checkBox.setClickable(false);
            } else {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setClickable(true);
                checkBox.setChecked(item.isSelected());
            }

            // The minus button is disabled at a quantity of 1 or less.
            enableDisableView(minusButton, item.getQuantity() <= 1 ? false : true);

            MediaHelper.setImage(App.getContext(), itemImage, MarketUtils.getProductCropImage(item.getImageUrlWithoutPrefix()), R.drawable.default_cover_image);

            ShareHelper.debugLog(logTag, "id: " + item.getItemId());

            //OnClick Events

            itemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openProductDetail(item);
                }
            });


            itemTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openProductDetail(item);
                }
            });

            String text = item.getAttributeText();
            ShareHelper.debugLog(logTag, "text=" + text);

            // The attribute text is shown when the item has some; otherwise it is cleared and hidden.
            if (!TextUtils.isEmpty(text)) {
                attributeText.setText(text);
                attributeText.setVisibility(View.VISIBLE);
            } else {
                attributeText.setText("");
                attributeText.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Binds a seller header row: the seller label with the shop name, an optional selection
     * checkbox, and a tap that opens the shop's profile.
     */
    protected class SellerViewHolder extends RecyclerView.ViewHolder {
        private View sellerView;
        private TextView sellerName;
        private Activity activity;
        protected CheckBox checkBox;

        public SellerViewHolder(View sellerView, Activity activity) {
            super(sellerView);
            this.sellerView = sellerView;
            this.activity = activity;

            sellerName = (TextView) this.sellerView.findViewById(R.id.seller_name);
            checkBox = (CheckBox) this.sellerView.findViewById(R.id.seller_check_uncheck);
            checkBox.setVisibility(View.VISIBLE);
        }

        public void updateUI(final CartItem item, boolean checkBoxVisible) {
            // The label is the seller_txt string resource, a space, and then the shop name.
            sellerName.setText(activity.getResources().getString(R.string.seller_txt) + " " + item.getShopName());

            if (!checkBoxVisible) {
                checkBox.setVisibility(View.INVISIBLE);
                checkBox.setClickable(false);
            } else {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setClickable(true);
                checkBox.setChecked(item.isSelected());
            }

            //OnClick Events
            sellerName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the main profile with 0L and the shop id turned into a string.
                    ProfileLauncher.startMainProfile(activity, 0L, item.getShopId() + "");
                }
            });
        }
    }

    /**
     * Binds a recommended product card, whose image is sized to a square from the shared
     * viewWidth.
     */
    protected class RecommendedItemViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView itemName;
        private TextView oldPrice;
        private TextView newPrice;
        private TextView discountPercentage;
        private FrameLayout frameLayout;
        private ImageView productImage;

        public RecommendedItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            productImage = (ImageView) itemView.findViewById(R.id.product_image);
            itemName = (TextView) itemView.findViewById(R.id.item_name);
            newPrice = (TextView) itemView.findViewById(R.id.new_price);
            oldPrice = (TextView) itemView.findViewById(R.id.old_price);
            // The strike-through flag is added once here, so it stays on every later bind of this
            // recycled view.
            oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            discountPercentage = (TextView) itemView.findViewById(R.id.discount_percentage);
            frameLayout = (FrameLayout) itemView.findViewById(R.id.frame_layout);
        }

        /**
         * Registers a one-time layout listener that stores the measured view width in the
         * adapter's viewWidth, sizes the image and loads it. It returns viewWidth as it stands at
         * the call, before the listener has run.
         */
        private int resolveImageWidth(final View view, final ProductDto product) {
            final ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();

            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Both branches remove the listener, so it runs only once; older API
                        // levels use the previous method name.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                        viewWidth = view.getWidth();

                        ViewGroup.LayoutParams params = productImage.getLayoutParams();
                        ViewGroup.LayoutParams params1 = productImage.getLayoutParams();
                        // Both references hold the same layout params object, so the image becomes
                        // a square with the item view's width as its side.
                        params.height = params1.width = outerAdapter().viewWidth;

                        MediaHelper.setImage(outerAdapter().activity, productImage, MarketUtils.getProductCropImage(product.getImageUrlWithoutPrefix()), R.color.rng_gray_lite_extra);
                    }
                });
            }

            return viewWidth;
        }

        /**
         * Binds a recommended product. On the first bind viewWidth is still 0, so the image is
         * loaded by the layout listener; later binds size and load it directly.
         */
        public void updateUI(final ProductDto product) {
            final CartListAdapter2 adapter = outerAdapter();
            if (viewWidth == 0) {
                viewWidth = resolveImageWidth(itemView, product);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // activity here is the adapter's field, since this holder has none of its own.
                    MarketProductDetailsActivity.start(activity, product);
                }
            });

            if (product != null) {
                itemName.setText(product.getProductName());

                newPrice.setText(product.getCurrency() + product.getNewPriceInStr());
                oldPrice.setVisibility(View.GONE);
                discountPercentage.setVisibility(View.GONE);
                // Shows the struck-through previous price and a sale label only when a previous
                // price exists and differs from the old price.
                if (product.getPreviousPrice() > 0 && product.getPreviousPrice() != product.getOldPrice()) {
                    oldPrice.setVisibility(View.VISIBLE);
                    oldPrice.setText(product.getCurrency() + " " + product.getPreviousPriceInStr());
                    discountPercentage.setText(App.getContext().getResources().getString(R.string.sale));
                    discountPercentage.setVisibility(View.VISIBLE);
                } else {
                    discountPercentage.setText("");
                    discountPercentage.setVisibility(View.GONE);
                }

                // A positive discount shows the label in every case and replaces the sale text,
                // when the unit is a percentage or a currency. The discount_percent string is
                // formatted with the amount and either the percent-sign string or the product's
                // currency.
                if (product.getDiscount() > 0) {
                    discountPercentage.setVisibility(View.VISIBLE);
                    if (product.getDiscountUnit() == DiscountType.PERCENTAGE) {
                        discountPercentage.setText(String.format(activity.getResources().getString(R.string.discount_percent), product.getDiscount() + "", activity.getResources().getString(R.string.percentage_sign)));
                    } else if (product.getDiscountUnit() == DiscountType.CURRENCY) {
                        discountPercentage.setText(String.format(activity.getResources().getString(R.string.discount_percent), product.getDiscount() + "", product.getCurrency()));
                    }
                }

                // Only once a width is known is the image sized and loaded here; with a width of 0
                // it is left to the layout listener.
                if (adapter.viewWidth > 0) {
                    productImage.getLayoutParams().height = adapter.viewWidth;

                    ViewGroup.LayoutParams params = productImage.getLayoutParams();
                    params.width = adapter.viewWidth;

                    MediaHelper.setImage(activity, productImage, MarketUtils.getProductCropImage(product.getImageUrlWithoutPrefix()), R.color.rng_gray_lite_extra);
                }
            }
        }

        /**
         * Gives the anonymous listeners inside this holder a named way to reach the enclosing
         * adapter instance.
         */
        final CartListAdapter2 outerAdapter() {
            return CartListAdapter2.this;
        }
    }
}
