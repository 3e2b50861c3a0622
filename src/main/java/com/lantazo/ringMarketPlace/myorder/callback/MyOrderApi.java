/*
 * Declares the marketplace order operations as requests that return at once and report their
 * outcome later through a listener passed with the call. Every listener interface here has an
 * error callback carrying a MarketException beside one or more success callbacks.
 */
package com.lantazo.ringMarketPlace.myorder.callback;

import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.MarketOrder;

import java.util.ArrayList;

public interface MyOrderApi {
    void confirmMyOrder(long userId, String sessionToken, int[] orderItemIds, OrderConfirmListener listener);

    void dispose();

    void getCashbackTermsCondition(CashbackTermsListener listener);

    /**
     * MyOrderManager stamps a pivot pair on each listed order, from which a later call can take
     * its pivot. It forwards the third argument unchanged and ignores the call while an earlier
     * list request is still incomplete.
     */
    void getMyOrders(long pvtId, String pvtStr, int offset, MyOrdersListener listener);

    void getOrderInfo(long id, String pvtStr, MyOrdersListener listener);

    void sendOrderReferAvailability(long userId, String orderId, ReferAvailabilityListener listener);

    void sendReferRequest(String orderId, String refId, ReferRequestListener listener);

    void setMultiPaymentListener(MultiPaymentListener listener);

    interface ReferAvailabilityListener {
        void onError(MarketException exception);

        void onSuccess(String message);
    }

    interface ReferRequestListener {
        void onError(MarketException exception);

        void onSuccess(String message);
    }

    interface MultiPaymentListener {
        void onSuccess(String orderId, String message);

        void onMultiPaymentError(String orderId, MarketException marketException);
    }

    interface SpecialContactListener {
        /**
         * MyOrderManager passes the single contact's name and id with false, or an empty name, id
         * 0 and true when the server returns more than one contact.
         */
        void onSuccessSpecialContact(String special_contact_name, long special_contact_utId, boolean isContactSelfUser);

        void onError(MarketException exception);
    }

    interface OrderConfirmListener {
        void onSuccessOrderConfirm(String message);

        void onError(MarketException exception);
    }

    interface CashbackTermsListener {
        void onSuccess(String content);

        void onError(MarketException exception);
    }

    interface CancelOrderListener {
        void onSuccessCancel(String message);

        void onError(MarketException exception);
    }

    interface MyOrdersListener {
        void onSuccessMyOrders(ArrayList<MarketOrder> itemsArrayList, int currentPage);

        void onSuccessOrderInfo(MarketOrder orderInfo);

        void onError(MarketException exception);
    }
}
