/*
 * Sits between the cart repository and a ShoppingCartView: it forwards requests with the signed-in
 * user's id and turns repository callbacks into view calls. Cart pages are merged into a
 * shop-keyed map that keeps insertion order, and after each page the whole map is flattened into
 * rows, each shop's header followed by its items. The map persists across pages until clear is
 * called. Add, delete and order-id callbacks can ask the view for a full refresh.
 */
package com.lantazo.ringMarketPlace.shoppingCart.presentation;

import com.lantazo.ring.App;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.ringMarketPlace.cart.model.CartItem;
import com.lantazo.ringMarketPlace.cart.repository.CartRepository;

import app.friends.UserHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class CartListPresenter implements CartRepository.CartCallback, CartRepository.CartCountCallback {

    private CartRepository repository;
    private ShoppingCartView view;
    /**
     * Insertion order keeps shops in first-seen order, so headers do not reshuffle as pages
     * arrive.
     */
    private Map<Long, ArrayList<CartItem>> cartItemsByShop = new LinkedHashMap<>();

    public CartListPresenter(CartRepository repository, ShoppingCartView view) {
        this.repository = repository;
        this.view = view;
    }

    public void getCartItemCount() {
        if (repository != null)
            repository.getUserCartItemCount(UserHelper.getInstance(App.getContext()).getUserTableId(), this);
    }

    public void getCartItemList(String cursor, long userId, int count, int viewType) {
        if (repository != null)
            repository.getCartItemList(cursor, userId, count, viewType, this);
    }

    @Override
    public void onReceivedCartList(ArrayList<CartItem> cartItems, String cursor) {
        // An empty or null page makes no view call.
        if (cartItems != null && cartItems.size() > 0) {
            for (CartItem item : cartItems) {
                if (!cartItemsByShop.containsKey(item.getShopId())) {
                    cartItemsByShop.put(item.getShopId(), new ArrayList<CartItem>());
                }
                // Items already present, as judged by CartItem equality, are not added twice.
                if (!cartItemsByShop.get(item.getShopId()).contains(item)) {
                    cartItemsByShop.get(item.getShopId()).add(item);
                }
            }

            // The list covers every page so far, not just this one. Example: shops with 3 and 2
            // items give 7 rows, and count is 7 - 2 = 5.
            ArrayList<CartItem> newList = new ArrayList<>();

            // one shop header row followed by that shop's items
            for (long id : cartItemsByShop.keySet()) {
                // Each shop list holds at least one item, since a list is created only when an
                // item is about to be added.
                CartItem item = cartItemsByShop.get(id).get(0);
                newList.add(new CartItem(7, item.getItemId(), item.getShopId(), item.getShopName()));
                newList.addAll(cartItemsByShop.get(id));
            }
            if (view != null)
                view.showCartList(newList, cartItemsByShop, newList.size() - cartItemsByShop.size(), cursor);
        }
    }

    public Map<Long, ArrayList<CartItem>> getCartItemGroupHashMap() {
        return cartItemsByShop;
    }

    public void clear() {
        if (cartItemsByShop != null)
            cartItemsByShop.clear();
    }

    public void addToCart(long userId, int actionTYpe, String productId) {
        if (repository != null)
            repository.addToCart(userId, actionTYpe, productId, this);
    }

    public void deleteCartItems(int[] selectedItemIds) {
        if (repository != null) {
            repository.deleteCartItems(UserHelper.getInstance(App.getContext()).getUserTableId(), selectedItemIds, this);
        }
    }

    public void updateCartItem(CartItem item) {
        if (repository != null)
            repository.updateCartItem(UserHelper.getInstance(App.getContext()).getUserTableId(), item, this);
    }

    @Override
    public void onOrderIdReceived(boolean status, String orderId) {
        if (view != null) {
            // The view refreshes only on a true status.
            if (status)
                view.refreshRecyclerView(status);
        }
    }

    @Override
    public void orderRowAvailable(boolean isAvailable) {
        if (view != null)
            view.orderRowAvailable(isAvailable);
    }

    @Override
    public void onBuySuccess(boolean status, String orderId) {
        if (view != null)
            view.onBuySuccess(status, orderId);
    }

    @Override
    public void onAddToCart(ProductDto dto) {
        if (view != null) {
            view.setProgressIndicator(true);
            view.refreshRecyclerView(true);
            // An empty message makes the fragment show its default added-to-cart text.
            view.showAddToCart("");
        }
    }

    @Override
    public void onDeleteFromCart(boolean status) {
        if (view != null)
            view.refreshRecyclerView(status);
    }

    @Override
    public void onUpdateCartItem(CartItem cartItem) {
        if (view != null)
            view.notifyCartItem(cartItem.getItemId(), cartItem);
    }

    @Override
    public void onCartCount(int count) {
        if (view != null) {
            view.showCartItemCounter(count);
        }
    }

    @Override
    public void onError(MarketException e) {
        if (view != null)
            view.showErrorMessage(e);
    }

    /**
     * Releases the repository; it should be called when the view is destroyed.
     */
    public void onDestroy() {
        if (repository != null)
            repository.dispose();
    }
}
