/*
 * Declares an asynchronous contract for loading product details and recommendations, buying
 * products, listing payment methods and rating products. Every method returns void and hands its
 * result to a callback passed with the call, and each nested callback type extends ErrorListener,
 * so failures reach the same object as successes. Payment completion is instead reported to a
 * listener set separately through setPaymentCompletedCallback.
 */
package com.lantazo.ringMarketPlace.basket;

import com.lantazo.ringMarketPlace.shipping.model.ShippingAddress;
import com.lantazo.ringMarketPlace.barcode.MarketOrder;
import com.lantazo.ringMarketPlace.barcode.ProductDetailsDto;
import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.ringMarketPlace.repository.ErrorListener;
import com.lantazo.wallet.model.PaymentGateway;
import com.lantazo.wallet.payment.checkout.PaymentCompleteListener;

import java.util.ArrayList;

public interface ProductRepository {

    void getProductDetails(String productId, long utId, boolean isExclusiveProduct, ProductDetailsCallback productDetailsCallback);

    void getRecommendedItems(String productId, int page, RecommendedItemsCallback recommendedItemsCallback);

    /**
     * Only this purchase variant takes a mega-sale flag and an amount; both purchase methods
     * report to the same PurchaseCallback type.
     */
    void buyProductWithPayment(boolean isMegaSale, PurchaseCallback purchaseCallback, ProductDetailsDto product, ShippingAddress shippingAddress, PaymentGateway paymentGateway, long amount);

    void buyProductWithOutPayment(PurchaseCallback purchaseCallback, ProductDetailsDto product, ShippingAddress shippingAddress, PaymentGateway paymentGateway);

    void setPaymentCompletedCallback(PaymentCompleteListener paymentCompletedCallback);

    void productPaymentMethodList(boolean isMegaSale, PaymentMethodsCallback paymentMethodsCallback);

    void rateProduct(ProductDto product, RatingCallback ratingCallback);

    void dispose();

    interface ProductDetailsCallback extends ErrorListener {

        void onSuccessProductDetails(ProductDetailsDto productDetailsDto);

    }

    interface RecommendedItemsCallback extends ErrorListener {

        void onSuccessRecommendedItems(ArrayList<ProductDto> productDtoList, int currentPage);
    }

    /**
     * One implementation must handle every purchase outcome: the order-id result, the mega-sale
     * success and failure, and the cashback order and failure.
     */
    interface PurchaseCallback extends ErrorListener {
        void onOrderIdReceived(boolean success, String orderId, String message);

        void megaSaleBuySuccess(String mg, String productId);

        void megaSaleBuyFail(String mg, String productId);

        void onCashbackPaymentOrder(MarketOrder order, String message);

        void onCashbackPaymentFail(String message);

    }

    interface PaymentMethodsCallback extends ErrorListener {
        /**
         * Besides the gateways, the result carries a utId, a credential and its numeric credential
         * type.
         */
        void onPaymentMethodListSuccess(ArrayList<PaymentGateway> paymentGateways, long utId, String credential, int credentialType);
    }
    interface RatingCallback extends ErrorListener {
        void rateSuccess(String mg, float value);
    }
}
