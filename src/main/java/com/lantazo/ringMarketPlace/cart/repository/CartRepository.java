/*
 * Declares the asynchronous cart contract: each request method takes a callback, and its result
 * arrives later through one of the nested callback interfaces rather than as a return value. The
 * interface covers adding, updating, deleting and paging cart items, counting them and loading
 * attribute options.
 */
package com.lantazo.ringMarketPlace.cart.repository;

import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.ProductAttribute;
import com.lantazo.ringMarketPlace.barcode.ProductAttributesDto;
import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.ringMarketPlace.cart.model.CartItem;
import com.lantazo.ringMarketPlace.repository.ErrorListener;

import java.util.ArrayList;

public interface CartRepository {
    /**
     * Adds a product by id and quantity; a success or failure is later reported through the given
     * callback.
     */
    void addToCart(long ringId, int quantity, String productId, CartCallback callback);

    void addToCart(com.lantazo.ringMarketPlace.barcode.CartItem item, CartCallback callback);

    void deleteCartItems(long ringId, int[] ids, CartCallback callback);

    void dispose();

    /**
     * Pages the cart list; pivotStr is the paging cursor that onReceivedCartList hands back with
     * each batch.
     */
    void getCartItemList(String pivotStr, long friendUserId, int scroolType, int limit, CartCallback callback);

    void getOptionList(String categoryId, ArrayList<Integer> optionIds, AttributeListCallback callback);

    void getUserCartItemCount(long friendId, CartCountCallback callback);

    void updateCartItem(long ringId, CartItem cartItem, CartCallback callback);

    /**
     * Receives every cart result; which method fires depends on the response type, and failures go
     * to onError.
     */
    public interface CartCallback {
        void onAddToCart(ProductDto dto);

        void onBuySuccess(boolean success, String invoiceId);

        void onDeleteFromCart(boolean success);

        void onError(MarketException marketException);

        void onOrderIdReceived(boolean success, String orderId);

        void onReceivedCartList(ArrayList<CartItem> cartItems, String pivotStr);

        void onUpdateCartItem(CartItem cartItem);

        void orderRowAvailable(boolean isAvailable);
    }

    /**
     * Receives attribute options together with the virtual products they combine into; errors come
     * through the inherited ErrorListener.
     */
    public interface AttributeListCallback extends ErrorListener {
        void showAttributeList(ArrayList<ProductAttribute> productAttributes);

        void storeVirtualProducts(ArrayList<ProductAttributesDto> productAttributes);
    }

    public interface CartCountCallback {
        void onCartCount(int itemCount);
    }
}
