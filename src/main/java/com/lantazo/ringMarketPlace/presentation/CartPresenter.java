/*
 * Connects a cart screen to a CartRepository and sends every result back to the ProductCallback
 * view given to the constructor. Add-to-cart results and errors come back through
 * CartActionHandler, and option-list results come back through CartViewForwarder. Quantity changes
 * are applied to the CartItem locally and reported to the view without calling the repository.
 */
package com.lantazo.ringMarketPlace.presentation;

import com.lantazo.ringMarketPlace.barcode.CartItem;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.ProductAttribute;
import com.lantazo.ringMarketPlace.barcode.ProductAttributesDto;
import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.ringMarketPlace.cart.repository.CartCallbackAdapter;
import com.lantazo.ringMarketPlace.cart.repository.CartRepository;

import java.util.ArrayList;

public class CartPresenter {
    private CartRepository repository;
    private CartActionHandler actionHandler;
    private CartRepository.AttributeListCallback listener;
    ProductCallback view;

    public CartPresenter(ProductCallback view, CartRepository repository) {
        this.repository = repository;
        actionHandler = new CartActionHandler(view);
        listener = new CartViewForwarder();
        this.view = view;
    }

    /**
     * The repository reports back through actionHandler, so a success reaches the view as
     * onSuccess with an empty message.
     */
    public void addToCart(CartItem cartItem) {
        repository.addToCart(cartItem, actionHandler);
    }

    public void dispose() {
        repository.dispose();
    }

    public void getOptionList(String url, ArrayList<Integer> selectedId) {
        repository.getOptionList(url, selectedId, listener);
    }

    /**
     * When isRemove is true the quantity is left as is; otherwise isUICountUpdated true adds one,
     * and false subtracts one but never below 1, so 3 becomes 2 while 1 stays 1.
     */
    public void updateCount(CartItem cartItem, boolean isUICountUpdated, boolean isRemove) {
        if (!isRemove) {
            if (isUICountUpdated) {
                cartItem.setQuantity(cartItem.getQuantity() + 1);
            } else {
                if (cartItem.getQuantity() > 1) {
                    cartItem.setQuantity(cartItem.getQuantity() - 1);
                }
            }
        }
        // The view is told in every case, removals included, always with an empty message.
        actionHandler.updateCarItem(cartItem, "");
    }

    /**
     * Passes each attribute-list callback unchanged to the presenter's view field, which it reads
     * at call time as an inner class.
     */
    private class CartViewForwarder implements CartRepository.AttributeListCallback {

        @Override
        public void showAttributeList(ArrayList<ProductAttribute> productAttributes) {
            view.showAttributeList(productAttributes);
        }

        @Override
        public void storeVirtualProducts(ArrayList<ProductAttributesDto> attributesDTOS) {
            view.storeVirtualProducts(attributesDTOS);
        }

        @Override
        public void onError(MarketException ex) {
            view.onError(ex);
        }
    }

    /**
     * Only the add-to-cart and error callbacks are overridden here; the class keeps its own
     * reference to the same view.
     */
    private class CartActionHandler extends CartCallbackAdapter {
        private ProductCallback view;

        public CartActionHandler(ProductCallback view) {
            this.view = view;
        }

        @Override
        public void onAddToCart(ProductDto productDTO) {
            view.onSuccess("");
        }

        @Override
        public void onError(MarketException ex) {
            view.onError(ex);
        }

        public void updateCarItem(CartItem cartItem, String message) {
            view.updateCartItem(cartItem, message);
        }
    }
}
