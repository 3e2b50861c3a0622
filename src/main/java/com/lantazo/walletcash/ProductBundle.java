/*
 * Serializable holder for one coupon bundle: its id, name, ISO currency code and price. The 533
 * reply is parsed into this type, and CouponListActivity hands the selected one to
 * BuyCouponActivity.
 */
package com.lantazo.walletcash;

import java.io.Serializable;

public class ProductBundle implements Serializable {

    private long productId;
    private String productName;
    private String currencyISOCode;
    /**
     * A whole-number long; the currency is kept separately in currencyISOCode.
     */
    private long productPrice;


    public String getCurrencyISOCode() {
        return currencyISOCode;
    }

    public long getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public long getProductPrice() {
        return productPrice;
    }

    public void setProductPriceCoinQuantity(long coinQuantity) {
    }

    public void setCurrencyISOCode(String currencyISOCode) {
        this.currencyISOCode = currencyISOCode;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductPrice(long productPrice) {
        this.productPrice = productPrice;
    }


}
