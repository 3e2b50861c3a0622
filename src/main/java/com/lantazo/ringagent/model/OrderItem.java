/*
 * Parses one ordered item from JSON into display fields: name, price, original price, quantity and
 * an optional image URL. viewType is set to 1 only when parsing gets that far.
 */
package com.lantazo.ringagent.model;

import com.lantazo.ringMarketPlace.MarketUtils;

import org.json.JSONObject;

public class OrderItem {

    private String name;
    private double original_price;
    private double price;
    private int qty_ordered;
    private String image_url;
    private int viewType;
    private String order_currency_code;

    /**
     * The get* calls throw when any of these is missing: "price", "qty_ordered", "original_price",
     * the product id key or "extension_attributes". The exception is printed and the partly filled
     * object is returned, so a missing price keeps the name but leaves later fields at 0 or null
     * and viewType at 0.
     */
    public static OrderItem parseOrderItem(JSONObject jsonObject) {
        OrderItem dto = new OrderItem();
        try {
            dto.setItem_id(jsonObject.optInt(MarketUtils.itemIdKey));
            dto.setName(jsonObject.optString("name"));
            dto.setOrder_id(jsonObject.optLong("order_id"));
            dto.setPrice(jsonObject.getDouble("price"));
            dto.setQty_ordered(jsonObject.getInt("qty_ordered"));
            dto.setOriginal_price(jsonObject.getDouble("original_price"));
            dto.setSku(jsonObject.getString(MarketUtils.productIdKey));
            dto.setViewType(1);

            JSONObject extAttribute = jsonObject.getJSONObject("extension_attributes");
            // image_url is optional inside "extension_attributes"; without it getImage_url returns
            // null.
            if (extAttribute.has("image_url")) {
                dto.setImage_url(extAttribute.getString("image_url"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dto;
    }

    public void setItem_id(long item_id) {
    }

    public void setSku(String productId) {
    }

    public String getImage_url() {
        return image_url;
    }

    public String getName() {
        return name;
    }

    /**
     * No parser here sets this field, so it stays null unless setOrder_currency_code is called.
     */
    public String getOrder_currency_code() {
        return order_currency_code;
    }

    public double getOriginal_price() {
        return original_price;
    }

    public double getPrice() {
        return price;
    }

    public int getQty_ordered() {
        return qty_ordered;
    }

    public int getViewType() {
        return viewType;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder_currency_code(String order_currency_code) {
        this.order_currency_code = order_currency_code;
    }

    public void setOrder_id(long order_id) {
    }

    public void setOriginal_price(double original_price) {
        this.original_price = original_price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setQty_ordered(int qty_ordered) {
        this.qty_ordered = qty_ordered;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
