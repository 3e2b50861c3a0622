/*
 * Forwards product-screen requests to a product repository and a basket manager, and routes their
 * asynchronous results back to the screen through one inner relay object. The constructor builds
 * the relay from the single result callback and passes it as the listener for details,
 * recommendations and ratings. The basket manager is linked to the same relay only in
 * setBasketRepository. That call must therefore come before any basket, wish-list or onDestroy
 * call, which all use the basket field. Purchase and payment-method calls skip the relay and use
 * the caller's own callback.
 */
package com.lantazo.ringMarketPlace.productDetail.adapter;

import com.lantazo.ringMarketPlace.barcode.MarketCelebrityBasket;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.MarketOrder;
import com.lantazo.ringMarketPlace.barcode.ProductDetailsDto;
import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.ringMarketPlace.barcode.ProductListItem;
import com.lantazo.ringMarketPlace.basket.BasketManager.BasketActionCallback;
import com.lantazo.ringMarketPlace.basket.BasketManager;
import com.lantazo.ringMarketPlace.basket.BasketManager.UserBasketCallback;
import com.lantazo.ringMarketPlace.basket.ProductRepository;
import com.lantazo.ringMarketPlace.basket.ProductRepository.ProductDetailsCallback;
import com.lantazo.ringMarketPlace.basket.ProductRepository.PaymentMethodsCallback;
import com.lantazo.ringMarketPlace.basket.ProductRepository.PurchaseCallback;
import com.lantazo.ringMarketPlace.basket.ProductRepository.RatingCallback;
import com.lantazo.ringMarketPlace.basket.ProductRepository.RecommendedItemsCallback;
import com.lantazo.ringMarketPlace.shipping.model.ShippingAddress;
import com.lantazo.ringMarketPlace.repository.ErrorListener;
import com.lantazo.wallet.model.PaymentGateway;

import java.util.ArrayList;

public class MarketProductPresenter implements ProductActionListener {

    private ProductRepository productRepository;
    private BasketManager basketRepository;
    /**
     * One relay is shared by every request, so results of overlapping requests all reach the same
     * view callback.
     */
    private ProductCallbackRelay callbackRelay;

    public MarketProductPresenter(ProductRepository productRepository, ProductResultCallback resultCallback) {
        this.productRepository = productRepository;
        this.callbackRelay = new ProductCallbackRelay(resultCallback);
    }

    public void requestForDetails(String productId, long userId, boolean isConfigureProduct) {
        // The relay gets the outcome through onSuccessProductDetails, or through onError if it was
        // registered for failures.
        productRepository.getProductDetails(productId, userId, isConfigureProduct, callbackRelay);
    }

    public void requestForRecommendedItems(String productId, int pageIndex) {
        productRepository.getRecommendedItems(productId, pageIndex, callbackRelay);
    }

    public void requestForUserBasket(long userId) {
        // No callback is passed here; the basket list comes back through the UserBasketCallback
        // registered in setBasketRepository.
        basketRepository.getUserBasket(userId);
    }

    public void createBasket(MarketCelebrityBasket basket) {
        basketRepository.createUserBasket(basket);
    }

    public void createWishList(MarketCelebrityBasket wishList) {
        basketRepository.createWishList(wishList);
    }

    /**
     * The caller's callback is passed instead of the relay, so the relay's purchase handlers play
     * no part in this call.
     */
    public void buyProductWithPayment(boolean isThisForMegaSale, PurchaseCallback callback, ProductDetailsDto productDetails, ShippingAddress address, PaymentGateway paymentGateway, long shippingAddressId) {
        productRepository.buyProductWithPayment(isThisForMegaSale, callback, productDetails, address, paymentGateway, shippingAddressId);
    }

    public void buyProductWithOutPayment(PurchaseCallback callback, ProductDetailsDto productDetails, ShippingAddress address, PaymentGateway paymentGateway) {
        productRepository.buyProductWithOutPayment( callback, productDetails, address, paymentGateway);
    }

    public void getProductPaymentMethodList(boolean isVisibleActiveMethod, PaymentMethodsCallback callback) {
        productRepository.productPaymentMethodList(isVisibleActiveMethod, callback);
    }

    /**
     * Both collaborators are disposed, so the basket manager must already have been set.
     */
    public void onDestroy() {
        productRepository.dispose();
        basketRepository.dispose();
    }

    public void setBasketRepository(BasketManager basketRepository) {
        this.basketRepository = basketRepository;
        // Basket results reach the relay only after this registration, and a replacement manager
        // is registered again here.
        basketRepository.setUserBasketCallback(callbackRelay);
    }

    @Override
    public void addProductToBasket(long userId, String productId, String basketId) {
        basketRepository.addProductToBasket(userId, productId, basketId);
    }

    @Override
    public void removeProductFromBasket(long userId, String productId, String basketId) {
        // basket type 0: ambassador basket
        basketRepository.removeProductFromBasket(userId, productId, basketId, 0);
    }

    @Override
    public void rateProduct(ProductDetailsDto productParams) {
        productRepository.rateProduct(productParams, callbackRelay);
    }

    @Override
    public void addProductToWishList(long userId, String productId, String wishListId) {
        basketRepository.addProductToWishList(userId, productId, wishListId);
    }

    /**
     * This reuses the basket removal call with type 1, the same value that onSuccessBasketCreation
     * treats as a wish list.
     */
    @Override
    public void removeProductFromWishList(long userId, String productId, String wishListId) {
        // basket type 1: wish list
        basketRepository.removeProductFromBasket(userId, productId, wishListId, 1);
    }

    // Forwards repository results to whichever view callbacks the result callback implements
    private class ProductCallbackRelay implements ProductDetailsCallback, RatingCallback, ErrorListener,
            PurchaseCallback, UserBasketCallback, BasketActionCallback, RecommendedItemsCallback {
        /**
         * This may be null, and every method that forwards to it checks for null first.
         */
        private ProductResultCallback resultCallback;
        /**
         * This is set only when the result callback also implements RecommendationCallback.
         * Otherwise it stays null and recommendation, order-id and rating results are dropped.
         */
        private RecommendationCallback recommendationCallback;
        /**
         * This is set only when the result callback also implements BasketCallback. Otherwise
         * basket results are dropped.
         */
        private BasketCallback basketCallback;

        public ProductCallbackRelay(ProductResultCallback resultCallback) {
            this.resultCallback = resultCallback;
            // A null result callback fails both instanceof checks, so all three fields stay null.
            if (resultCallback instanceof RecommendationCallback)
                recommendationCallback = (RecommendationCallback) resultCallback;
            if (resultCallback instanceof BasketCallback)
                basketCallback = (BasketCallback) resultCallback;
        }

        @Override
        public void onSuccessProductDetails(ProductDetailsDto productDetailsDto) {
            if (resultCallback != null)
                resultCallback.onSuccess(productDetailsDto);
        }

        @Override
        public void onOrderIdReceived(boolean status, String orderId, String response) {
            // The status flag is not passed on, and the arguments go out as response then orderId,
            // the reverse of their incoming order.
            if (recommendationCallback != null) {
                recommendationCallback.onSuccessOrderIdReceived(response, orderId);
            }
        }

        /**
         * The cashback and mega-sale events below are received but not forwarded to the view.
         */
        @Override
        public void onCashbackPaymentOrder(MarketOrder marketOrder, String message) {

        }

        @Override
        public void onCashbackPaymentFail(String reason) {

        }

        @Override
        public void megaSaleBuySuccess(String successReason, String productId) {

        }

        @Override
        public void megaSaleBuyFail(String failReason, String productId) {

        }

        @Override
        public void rateSuccess(String productId, float rate) {
            if (recommendationCallback != null) {
                recommendationCallback.onSuccessRating(productId, rate);
            }
        }

        @Override
        public void onError(MarketException exception) {
            if (resultCallback != null)
                resultCallback.onError(exception);
        }

        @Override
        public void onSuccessRecommendedItems(ArrayList<ProductDto> productList, int pageIndex) {
            // Each ProductDto is wrapped in a ProductListItem of type 1, keeping the order. For
            // example, three products give three items, all of type 1, sent with the same
            // pageIndex. An empty list still produces an empty list that is forwarded.
            ArrayList<ProductListItem> productsWithType = new ArrayList<>();
            ProductListItem item;
            for (int i = 0; i < productList.size(); i++) {
                item = new ProductListItem();
                item.setItemType(1);
                item.setProductDetails(productList.get(i));
                productsWithType.add(item);
            }
            if (recommendationCallback != null)
                recommendationCallback.recommendedItems(productsWithType, pageIndex);
        }

        @Override
        public void userBasket(ArrayList<MarketCelebrityBasket> baskets, long ownerTableId) {
            if (basketCallback != null)
                basketCallback.userBasket(baskets, ownerTableId);
        }

        @Override
        public void onSuccessBasketCreation(MarketCelebrityBasket marketCelebrityBasket) {
            if (basketCallback != null) {
                // Type 0 reports a new basket and type 1 a new wish list, the same codes used by
                // the two removal calls. Any other type is not reported.
                if (marketCelebrityBasket.getBasketType() == 0)
                    basketCallback.onSuccessCreateBasket(marketCelebrityBasket);
                else if (marketCelebrityBasket.getBasketType() == 1)
                    basketCallback.onSuccessCreateWishList(marketCelebrityBasket);
            }
        }

        @Override
        public void removeProductSuccess(String basketId, int quantity, String productAmount) {
            // The basket id, quantity and amount string are passed on unchanged, and the add
            // handler below does the same.
            if (basketCallback != null) {
                basketCallback.onSuccessRemoveProduct(basketId, quantity, productAmount);
            }
        }

        @Override
        public void addProductSuccess(String basketId, int quantity, String totalPrice) {
            if (basketCallback != null) {
                basketCallback.onSuccessAddProduct(basketId, quantity, totalPrice);
            }
        }
    }
}
