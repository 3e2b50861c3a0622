/*
 * Declares the basket and wish-list operations that a concrete manager must provide, and keeps one
 * error callback that subclasses read back through getCallback. The operations return nothing, so
 * results go to callbacks. UserBasketCallback receives basket lists and BasketActionCallback
 * receives creation, add and remove results. Both extend BasketErrorCallback, so every failure
 * goes through the same onError method. The stored callback is typed as that base interface.
 */
package com.lantazo.ringMarketPlace.basket;

import com.lantazo.ringMarketPlace.barcode.MarketCelebrityBasket;
import com.lantazo.ringMarketPlace.barcode.MarketException;

import java.util.ArrayList;

public abstract class BasketManager {

    private BasketErrorCallback userBasketCallback;

    public abstract void getUserBasket(long userId);

    public abstract void createUserBasket(MarketCelebrityBasket basket);

    public abstract void createWishList(MarketCelebrityBasket wishListBasket);

    public abstract void addProductToBasket(long userId, String productId, String basketId);

    public abstract void removeProductFromBasket(long userId, String productId, String basketId, int actiontype);

    public abstract void addProductToWishList(long userId, String productId, String wishListId);

    public abstract void dispose();

    public BasketErrorCallback getCallback() {
        return userBasketCallback;
    }

    /**
     * Replaces any earlier callback; passing null clears it, and getCallback then returns null.
     */
    public void setUserBasketCallback(BasketErrorCallback userBasketCallback) {
        this.userBasketCallback = userBasketCallback;
    }

    /**
     * Common failure path shared by both richer callback interfaces, so a single listener object
     * can be stored and still receive errors from any operation.
     */
    public interface BasketErrorCallback {
        void onError(MarketException marketException);
    }

    public interface UserBasketCallback extends BasketErrorCallback {
        void userBasket(ArrayList<MarketCelebrityBasket> basketList, long userId);
    }

    public interface BasketActionCallback extends BasketErrorCallback {
        void onSuccessBasketCreation(MarketCelebrityBasket marketCelebrityBasket);

        void addProductSuccess(String mg, int pos, String productId);

        void removeProductSuccess(String mg, int pos, String productId);
    }

}
