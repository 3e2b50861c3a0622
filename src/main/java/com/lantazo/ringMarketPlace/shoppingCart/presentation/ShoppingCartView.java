/*
 * Contract for the cart screen: callers push list contents, counts, selection, progress, errors,
 * purchase results and changes to single items through these methods.
 */
package com.lantazo.ringMarketPlace.shoppingCart.presentation;

import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.cart.model.CartItem;

import java.util.ArrayList;
import java.util.Map;

public interface ShoppingCartView
{
    void refreshRecyclerView(boolean refresh);
    void showAddToCart(String skuCode);
    void showCartItemCounter(int count);
    void selectAllItem(boolean checked);
    void showErrorMessage(MarketException exception);
    void setProgressIndicator(boolean active);
    void onBuySuccess(boolean success, String message);
    void updateCartItem(CartItem item);
    void notifyCartItem(int position, CartItem item);

    void orderRowAvailable(boolean isSelected);

    /**
     * Takes both the flat item list and the same items grouped in a map under long keys, along
     * with the total and the request action.
     */
    void showCartList(ArrayList<CartItem> cartItems, Map<Long, ArrayList<CartItem>> cartItemByShop, int totalItems, String requestAction);

    void updateBuyingViewPanel(boolean isCartIsEmpty);
}
