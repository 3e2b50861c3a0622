/*
 * Holds one product record (currency, id, price, name and category) read from JSON by
 * parseSecurityMoneyProduct. In this class, name and category can be read only through toString.
 */
package com.lantazo.ringagent.model;

import java.io.Serializable;

import org.json.JSONObject;

public class SecurityMoneyProduct implements Serializable {
    private String currency;
    private long productId;
    private double price;
    private String name;
    private int productCategory;

    /**
     * Missing keys do not throw. Strings become empty, productId and productCategory become 0, and
     * price becomes NaN, which compares false against any number.
     */
    public static SecurityMoneyProduct parseSecurityMoneyProduct(JSONObject json) {
        SecurityMoneyProduct product = new SecurityMoneyProduct();
        try {
            product.setCurrency(json.optString("currencyISO"));
            product.setProductId(json.optLong("productId"));
            product.setPrice(json.optDouble("price"));
            product.setName(json.optString("name"));
            product.setProductCategory(json.optInt("productCategory"));
        } catch (Exception e) {
        }
        return product;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Returned as parsed, so it can be NaN when the price key was absent.
     */
    public double getPrice() {
        return price;
    }

    public long getProductId() {
        return productId;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setProductCategory(int productCategory) {
        this.productCategory = productCategory;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    @Override
    public String toString() {
        return "SecurityMoneyProduct{" +
                "currency='" + currency + '\'' +
                ", productId=" + productId +
                ", price=" + price +
                ", name='" + name + '\'' +
                ", productCategory=" + productCategory +
                '}';
    }
}
