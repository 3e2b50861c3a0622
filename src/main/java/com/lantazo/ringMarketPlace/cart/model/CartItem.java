/*
 * Represents one shopping-cart row. It is built either directly as a list row of a given view type
 * or parsed from a server JSON item, and it adds quantity, shop and selection state to the product
 * data. The quantity field holds the confirmed count, while updatedQuantity holds a requested
 * count. The repository copies updatedQuantity over quantity when an update succeeds and copies
 * quantity back into updatedQuantity when it fails. Two items are equal whenever their item ids
 * match.
 */
package com.lantazo.ringMarketPlace.cart.model;

import com.lantazo.ringMarketPlace.MarketUtils;
import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.ringMarketPlace.barcode.ShopInfo;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Keeps its own shop id and name next to the ShopInfo inherited from ProductDto, and JSON parsing
 * fills both.
 */
public class CartItem extends ProductDto implements Serializable {

    /**
     * Returned as the market view type; it stays 6 unless the four-argument constructor or
     * setViewType changes it.
     */
    private int viewType = 6;
    private int quantity;
    private int updatedQuantity;
    private long shopId;
    private String shopName;
    private double shipmentCost;
    private boolean isSelected;
    private boolean isLoading;
    private ProductDto productDto;
    private String sellerId;

    public CartItem() {
    }

    /**
     * Sets only the view type, item id and shop, so the product fields, quantities and flags keep
     * their defaults.
     */
    public CartItem(int viewType, int itemId, long shopId, String shopName) {
        this.viewType = viewType;
        this.setItemId(itemId);
        this.shopId = shopId;
        this.shopName = shopName;
    }

    public CartItem(JSONObject object) {
        fillFromJson(object);
    }

    /**
     * Absent keys fall back to 0, empty strings or the optInt default, so even a sparse object
     * yields an item, and every parsed item starts selected.
     */
    private void fillFromJson(JSONObject object) {
        setItemId(object.optInt(MarketUtils.itemIdKey));
        setProductId(object.optString(MarketUtils.productIdKey, ""));
        setProductName(object.optString("name", ""));
        // Any exception inside this block is swallowed, for example when extension_attributes is
        // not an object; the image and shop then stay unset while the rest of the item still
        // parses.
        if (object.has("extension_attributes")) {
            try {
                JSONObject extensionObject = object.getJSONObject("extension_attributes");
                setImgUrl(extensionObject.optString("image_url"));
                ShopInfo shopInfo = new ShopInfo();
                shopInfo.setId(extensionObject.optLong("product_owner_id", 0));
                shopInfo.setName(extensionObject.optString("product_owner_name", ""));
                setShopName(shopInfo.getName());
                setShopId(shopInfo.getId());
                setShopInfo(shopInfo);
            } catch (Exception e) {
            }
        }
        setQuantity(object.optInt("qty", 0));
        setShipmentCost(object.optDouble("shpmntCst", 0));
        // The currency code is passed through MarketUtils.convertUnicodeString before it is
        // stored.
        setCurrency(MarketUtils.convertUnicodeString(object.optString("curCd", "")));
        setDiscount(object.optInt("dscnt"));
        setDiscountUnit(object.optInt("dscntU"));
        // The server's price value is stored through setOldPrice rather than any other price
        // setter.
        setOldPrice(object.optDouble("price", 0));

        setSelected(true);
    }

    /**
     * Compares the item id only, so two rows with the same id but different quantity, shop or
     * selection are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof CartItem))
            return false;
        CartItem another = (CartItem) obj;
        if (another.getItemId() != getItemId())
            return false;
        return true;
    }

    @Override
    public int getMarketViewType() {
        return viewType;
    }

    public ProductDto getProductDto() {
        return productDto;
    }

    public int getQuantity() {
        return quantity;
    }

    public long getShopId() {
        return shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public int getUpdatedQuantity() {
        return updatedQuantity;
    }

    public int getViewType() {
        return viewType;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public void setProductDto(ProductDto productDto) {
        this.productDto = productDto;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;

    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public void setShipmentCost(double shipmentCost) {
        this.shipmentCost = shipmentCost;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

    /**
     * Overrides the ProductDto setter and writes only this class's own shopName field, without
     * calling the superclass.
     */
    @Override
    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setUpdatedQuantity(int updatedQuantity) {
        this.updatedQuantity = updatedQuantity;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Labels the output CartItemDto and prints productDto through its own toString, which shows
     * null when it is unset.
     */
    @Override
    public String toString() {
        return "CartItemDto{" +
                "viewType=" + viewType +
                ", itemid='" + getItemId() + '\'' +
                ", quantity=" + quantity +
                ", updatedQuantity=" + updatedQuantity +
                ", shopId=" + shopId +
                ", shopName='" + shopName + '\'' +
                ", shipmentCost=" + shipmentCost +
                ", isSelected=" + isSelected +
                ", isLoading=" + isLoading +
                ", productDto=" + productDto +
                ", sellerId='" + sellerId + '\'' +
                '}';
    }
}
