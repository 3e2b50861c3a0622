/*
 * Keeps the rating callback that subclasses report through and defines the rating contract.
 * RatingRequest always carries a user id, a rating and an action code, while the shop id and
 * product id are optional and set afterwards. A subclass sends the request and reports the outcome
 * through RatingCallback.
 */
package com.lantazo.ringMarketPlace.rating;

import com.lantazo.ringMarketPlace.barcode.MarketException;

public abstract class RatingBase {
    private RatingCallback callback;

    public RatingCallback getCallback() {
        return callback;
    }

    public void setCallback(RatingCallback callback) {
        this.callback = callback;
    }

    public interface RatingCallback {
        void rateSuccess(String message, float rating);

        void onError(MarketException marketException);
    }

    /**
     * action is the reply code that RatingReceiver subscribes to for this request.
     */
    public static class RatingRequest {
                private long shopId;
                private String productId;
                private long utId;
                private float rating;
        private int action;

        /**
         * shopId stays 0 and productId stays null unless their setters are called.
         */
        public RatingRequest(long utId, float rating, int action) {
                        this.utId = utId;
                        this.rating = rating;
            this.action = action;
        }

        public int getAction() {
            return action;
        }

        public String getProductId() {
            return productId;
        }

        public float getRating() {
            return rating;
        }

        public long getShopId() {
            return shopId;
        }

        public long getUtId() {
            return utId;
        }



        public void setProductId(String productId) {
            this.productId = productId;
        }

        public void setShopId(long shopId) {
            this.shopId = shopId;
        }
    }


}
