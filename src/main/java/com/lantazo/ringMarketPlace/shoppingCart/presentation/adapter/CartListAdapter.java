/*
 * Drives a RecyclerView that shows a cart as one flat list of CartItem rows, where each row's
 * market view type picks its layout: shop header, cart item, recommended product, empty-cart
 * placeholder or recommended-section header. Item rows let the user tick single items or whole
 * shops and change a quantity with plus/minus buttons or a number dialog. Every quantity change
 * goes through applyItemChange, which either hands the item to the cart or shipping presenter and
 * marks it loading, or commits the new quantity locally. notifySingleItem later writes the
 * returned quantity back and clears the loading flag.
 */
package com.lantazo.ringMarketPlace.shoppingCart.presentation.adapter;

import android.app.Activity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringMarketPlace.buy.presentation.ShippingView;
import com.lantazo.ringMarketPlace.cart.model.CartItem;
import com.lantazo.ringMarketPlace.shoppingCart.presentation.ShoppingCartView;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.DialogUtils;

import java.util.ArrayList;
import java.util.Map;

public class CartListAdapter extends CartListAdapter2 {
    private String logTag3 = "ShoppingCartListAdapter";

    /**
     * Cart-screen constructor: initialSelectionEnabled is true, so quantity changes go to the
     * presenter and wait for a reply; when addReco is true the same rows are also recorded as
     * recommended items.
     */
    public CartListAdapter(ArrayList<CartItem> cartItems, Activity activity, ShoppingCartView presenter, Map<Long, ArrayList<CartItem>> allItemByShop, boolean addReco) {
        this.cartItems = cartItems;
        this.activity = activity;
        this.presenter = presenter;
        this.allItemsByShop = allItemByShop;
        this.initialSelectionEnabled = true;
        initializeSelectedMap(selectedItemsByShop);

        if (addReco) {
            recommendedItems.addAll(cartItems);
        }
    }

    /**
     * Buy/shipping constructor: presenter is not assigned here, so the paths that null-check
     * presenter skip it; with initialSelectionEnabled false, quantity changes are committed at
     * once instead of waiting for a reply.
     */
    public CartListAdapter(ArrayList<CartItem> cartItems, Activity activity, boolean isFromBuyNow, ShippingView buyPresenter, boolean initialSelectionEnabled) {
        this.cartItems = cartItems;
        this.activity = activity;
        this.useSelection = isFromBuyNow;
        this.buyPresenter = buyPresenter;
        this.initialSelectionEnabled = initialSelectionEnabled;
    }

    /**
     * Resets the selection map, refills the list, selects everything and asks the presenter to
     * refresh the buying panel.
     */
    public void addNewItems(ArrayList<CartItem> cartItems, Map<Long, ArrayList<CartItem>> allItems, boolean fromAddToCart) {
        initializeSelectedMap(selectedItemsByShop);
        // Clears and refills the list object given to the constructor rather than swapping in a
        // new reference, so anything holding that list sees the new rows.
        this.cartItems.clear();
        this.cartItems.addAll(0, cartItems);
        setSelect(true);
        presenter.selectAllItem(true);
        presenter.updateBuyingViewPanel(false);
        backupRecommendedList();
    }

    /**
     * Appends to both the shown list and the recommended list, then redraws the whole list.
     */
    public void addRecommendedItems(ArrayList<CartItem> cartItems) {
        this.cartItems.addAll(cartItems);
        this.recommendedItems.addAll(cartItems);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        switch (viewType) {
            case 7: { // shop header
                View view = LayoutInflater.from(activity).inflate(R.layout.market_item_cart_header, parent, false);
                holder = new SellerViewHolder(view, activity);
            }
            break;
            case 3: { // recommended product
                View view = LayoutInflater.from(activity).inflate(R.layout.recommended_single_item, parent, false);
                holder = new RecommendedItemViewHolder(view);
            }
            break;
            case 6: { // cart item
                View view = LayoutInflater.from(activity).inflate(R.layout.market_item_cart_list, parent, false);
                holder = new CartItemViewHolder(view, activity);
            }
            break;
            case 10: { // empty cart
                View view = LayoutInflater.from(activity).inflate(R.layout.no_cart_data_layout, parent, false);
                holder = new HeaderViewHolder(view);
            }
            break;
            case 9: { // recommended section header
                View view = LayoutInflater.from(activity).inflate(R.layout.recommended_header_layout, parent, false);
                holder = new FooterViewHolder(view);
            }
            break;
            default: {
                holder = null;
                break;
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final CartItem item = cartItems.get(position);

        // Types 9 and 10 match no case, so their static layouts are shown with nothing bound.
        switch (item.getMarketViewType()) {

            case 7: {
                final SellerViewHolder sellerViewHolder = (SellerViewHolder) holder;
                sellerViewHolder.updateUI(item, useSelection);

                sellerViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sets every item of this shop to the opposite of the header's current
                        // state, then tells the panel whether nothing is selected.
                        selectGroup(item.getShopId(), !item.isSelected());

                        if (presenter != null) {
                            presenter.updateBuyingViewPanel(getSelectedItemList().size() == 0);
                        }

                    }
                });
            }
            break;
            case 6: {
                final CartItemViewHolder viewHolder = (CartItemViewHolder) holder;
                viewHolder.updateUI(item, useSelection);

                viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectEachItem(item, !item.isSelected());
                        presenter.updateBuyingViewPanel(getSelectedItemList().size() == 0);
                    }
                });

                viewHolder.plusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Ignores taps while an earlier update for this item is still pending, so
                        // quick repeated taps cannot send overlapping updates.
                        if (item.isLoading()) {
                            return;
                        }

                        // Counts from the confirmed quantity, not the pending one: a quantity of 3
                        // gives an updated quantity of 4.
                        item.setUpdatedQuantity(item.getQuantity() + 1);
                        applyItemChange(initialSelectionEnabled, item);
                        notifyItemChanged(position);
                    }
                });

                viewHolder.minusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (item.isLoading()) {
                            return;
                        }

                        // No lower bound is applied here; a quantity of 1 gives an updated
                        // quantity of 0.
                        item.setUpdatedQuantity(item.getQuantity() - 1);
                        applyItemChange(initialSelectionEnabled, item);
                        notifyItemChanged(position);
                    }
                });

                viewHolder.itemCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        promptQuantity(initialSelectionEnabled, item, position);
                    }
                });
            }
            break;

            case 3: {
                RecommendedItemViewHolder recommendedItemViewHolder = (RecommendedItemViewHolder) holder;
                recommendedItemViewHolder.updateUI(item.getProductDto());
            }
            break;
        }
    }

    /**
     * When initialSelectionEnabled is true, the item stays loading until notifySingleItem reports
     * back; otherwise the updated quantity becomes the real quantity immediately.
     */
    private void applyItemChange(boolean initialSelectionEnabled, CartItem item) {
        if (initialSelectionEnabled) {
            item.setLoading(true);
            if (presenter != null) {
                presenter.updateCartItem(item);
            }

            if (buyPresenter != null) {
                buyPresenter.updateShippingItem(item);
            }
        } else {
            // Local mode commits the pending quantity and passes the item to the shipping view
            // with 0 as the first argument.
            item.setQuantity(item.getUpdatedQuantity());
            if (buyPresenter != null) {
                buyPresenter.notifyShippingItem(0, item);
            }

        }
    }

    /**
     * Opens a numeric input dialog prefilled with the current quantity.
     */
    private void promptQuantity(boolean initialSelectionEnabled, CartItem item, int position) {
        DialogUtils.showDialogWithInputAndSingleBtn(activity, "Enter Quantity", "Please input quantity", "" + item.getQuantity(),
                InputType.TYPE_CLASS_NUMBER, activity.getResources()
                        .getString(R.string.Ok), new DialogUtils.InputListener() {
                    @Override
                    public void onInputSubmitted(String input) {
                        ShareHelper.debugLog(logTag3, "input: " + input);
                        // Input that fails to parse leaves 0, so it is ignored just like an
                        // entered 0: "abc" gives 0 and returns early.
                        int quantity = 0;
                        try {
                            quantity = Integer.parseInt(input);
                        } catch (Exception e) {

                        }

                        // Also skips a value equal to the current quantity, e.g. entering 5 when
                        // the quantity is already 5.
                        if (quantity == 0 || quantity == item.getQuantity()) {
                            return;
                        }

                        item.setUpdatedQuantity(quantity);
                        applyItemChange(initialSelectionEnabled, item);
                        notifyItemChanged(position);
                    }
                }, true);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns -1 for an out-of-range position or a null row.
        if (cartItems != null && position < cartItems.size() && cartItems.get(position) != null) {
            return cartItems.get(position).getMarketViewType();
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return cartItems.size();
    }

    /**
     * True once the list holds at least length rows: 20 rows with a length of 20 gives true.
     */
    public boolean isLoadingMore(int length) {
        return cartItems.size() >= length;
    }

    /**
     * Finds the first cart-item row (type 6) with this itemId, copies the confirmed quantity and
     * clears its loading flag.
     */
    public void notifySingleItem(int itemId, CartItem updatedItem) {
        if (cartItems == null || cartItems.size() == 0) {
            return;
        }

        // If no row matches, position stays 0, so row 0 is refreshed anyway.
        int position = 0;
        for (int i = 0; i < cartItems.size(); i++) {
            if (cartItems.get(i).getMarketViewType() == 6 && cartItems.get(i).getItemId() == itemId) {
                cartItems.get(i).setQuantity(updatedItem.getQuantity());
                cartItems.get(i).setLoading(false);
                position = i;
                break;
            }
        }
        notifyItemChanged(position);
    }

    /**
     * Keeps exactly one empty-cart row at the top by removing an existing one before inserting a
     * new one at index 0.
     */
    public void addNoDataView() {
        if (cartItems != null) {
            CartItem cartItem = new CartItem();
            cartItem.setViewType(10);

            if (cartItems.size() > 0 && cartItems.get(0).getViewType() == 10) {
                cartItems.remove(0);

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {

                }
            }
            cartItems.add(0, cartItem);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the placeholder only when it is the first row; notifyItemChanged(0) then refreshes
     * whatever row now sits at index 0.
     */
    public void removeNoDataView() {
        if (cartItems != null && cartItems.size() > 0 && cartItems.get(0).getViewType() == 10) {
            cartItems.remove(0);
            notifyItemChanged(0);
        }
    }
}
