/*
 * Builds product records from server JSON and keeps their prices, stock, rating, shop and image
 * data for display as a MarketItem. parseProductDto fills an instance step by step: base fields,
 * then custom_attributes for image and price overrides, then the first media gallery entry as an
 * image fallback, then stock, discount and shop fields. getProductDtoList runs that parser over an
 * array, filtering against a map the caller owns and updates. Two setters keep derived fields in
 * step: setOldPrice recomputes newPrice from the current discount, and setRating rebuilds
 * ratingStr. Discount and unit must therefore be set before the final setOldPrice call.
 */
package com.lantazo.ringMarketPlace.barcode;

import android.text.TextUtils;

import com.google.common.base.Joiner;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringMarketPlace.MarketUtils;
import com.lantazo.utils.ServerUrls;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDto implements MarketItem, Serializable {
    /**
     * Public label printed at the start of toString.
     */
    public String tag = "ProductDto";
    /*View Types*/
    private int viewType = 0x3;


    private String productId = "";
    private String imgUrl = "";
    private double oldPrice;
    private double newPrice;
    private double previousPrice;
    private double cashbackAmount;

    private String productName = "";
    private int discount;
    private String currency = "";
    private String shopName = "";

    private ShopInfo shopInfo;

    private double rating;
    private String ratingStr = "";
    private long ownerId;
    private int type;
    private boolean exclusive;
    private boolean trending;
    private int imageWidth;
    private int imageHeight;
    private boolean inStock;

    /**
     * Stays 1 unless parsing finds a stock item, which replaces it with its qty (0 when qty is
     * absent).
     */
    private long stockLimit = 1;
    private int productStatus;
    private int itemId;
    private String webUrlKey;
    private ArrayList<String> attributes;

    /**
     * Defaults to PERCENTAGE until setDiscountUnit maps a code through DiscountType.get.
     */
    private DiscountType discountUnit = DiscountType.PERCENTAGE;

    /**
     * Derives newPrice from oldPrice. With oldPrice 200 and discount 15, PERCENTAGE gives 200 -
     * 200*15/100 = 170 and CURRENCY gives 200 - 15 = 185. A zero or negative discount, or a null
     * unit, gives newPrice = oldPrice. A non-null unit that is neither type leaves newPrice as it
     * was.
     */
    private void calculateNewPrice() {
        if (getDiscount() > 0 && discountUnit != null) {
            if (getDiscountUnit() == DiscountType.PERCENTAGE) {
                newPrice = oldPrice - oldPrice * (double) getDiscount() / (double) 100;
            } else if (getDiscountUnit() == DiscountType.CURRENCY) {
                newPrice = oldPrice - (double) getDiscount();
            }
        } else {
            newPrice = oldPrice;
        }
    }

    private void updateRatingStr() {
        this.ratingStr = formatNumberForRating(rating);
    }

    /**
     * Always two decimals with thousands grouping in the default locale: 1234.5 becomes
     * "1,234.50". The integer part is optional, so 0.5 becomes ".50".
     */
    public static String formatNumber(double a) {
        DecimalFormat decimalFormat = new DecimalFormat("#,###.00");

        return decimalFormat.format(a);
    }

    /**
     * The map is both the filter and the output record. Each accepted product is added under its
     * productId, so a repeat later in the same array is dropped as well. Outside search, only
     * status 1 products are kept. A JSONException ends the loop and returns the products collected
     * so far.
     */
    public static ArrayList<ProductDto> getProductDtoList(JSONArray productArray, HashMap<String, MarketItem> prevProductMap, boolean isSearch) {
        ArrayList<ProductDto> productList = new ArrayList<>();

        try {
            for (int i = 0; i < productArray.length(); i++) {
                ProductDto product = parseProductDto(productArray.getJSONObject(i));
                // Products with an empty productId all share the key "", so only the first of them
                // gets through.
                if (!prevProductMap.containsKey(product.getProductId()) && (product.getProductStatus() == 1 || isSearch)) {
                    productList.add(product);
                    prevProductMap.put(product.getProductId(), product);
                } else {
                    ShareHelper.debugLog("Product Parse", "Product Already Contain==" + productArray.getJSONObject(i).toString());
                }
            }
        } catch (JSONException e) {
            ShareHelper.debugLog("Product Parse Exception", productArray.toString());
            e.printStackTrace();
        }

        return productList;
    }

    public static ProductDto parseProductDto(JSONObject jsonObject) {
        return parseProductDto(jsonObject, null);
    }

    @Override
    public boolean equals(Object obj) {
        if (super.equals(obj)) {
            return true;
        }
        if (obj instanceof ProductDto) {
            ProductDto productDto = (ProductDto) obj;
            // An empty productId on the other object never matches, so such products equal only
            // themselves.
            if (TextUtils.isEmpty(productDto.productId) || !productDto.productId.equals(this.productId)) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * One optional decimal digit: 4.36 becomes "4.4" and 0.5 becomes ".5".
     */
    public String formatNumberForRating(double a) {
        DecimalFormat decimalFormat = new DecimalFormat(".#");
        decimalFormat.format(a);
        return decimalFormat.format(a);
    }

    public String getAttributeText() {
        if (attributes != null) {
            // Joins the attribute strings with a comma and space; a null list gives an empty
            // string.
            return Joiner.on(", ").join(attributes);
        }
        return "";
    }

    public ArrayList<String> getAttributes() {
        return attributes;
    }

    public double getCashbackAmount() {
        return cashbackAmount;
    }


    public String getCurrency() {
        return currency;
    }

    public int getDiscount() {
        return discount;
    }

    public DiscountType getDiscountUnit() {
        return discountUnit;
    }

    public String getFormattedLinkURL() {
        return ServerUrls.getProductShareUrlPrefix() + webUrlKey + ServerUrls.getProductShareUrlPostfix();
    }

    public String getImageUrlWithoutPrefix() {
        return imgUrl;
    }

    public String getImgUrl() {
        // Adds the image prefix only when it is missing. A relative path such as a bare file name
        // gets the prefix, while a stored full URL is returned unchanged.
        if (imgUrl.startsWith(ServerUrls.getProductImageUrlPrefix())) {
            return imgUrl;
        }
        return ServerUrls.getProductImageUrlPrefix() + imgUrl;
    }

    public String getImgUrlWithOutPrefix() {
        return imgUrl;
    }

    public int getItemId() {
        return itemId;
    }

    @Override
    public int getMarketViewType() {
        return viewType;
    }

    public double getNewPrice() {
        return newPrice;
    }

    public String getNewPriceInStr() {
        return formatNumber(newPrice);
    }

    public double getOldPrice() {
        return oldPrice;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public double getPreviousPrice() {
        return previousPrice;
    }

    public String getPreviousPriceInStr() {
        return formatNumber(previousPrice);
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public int getProductStatus() {
        return productStatus;
    }

    public float getRating() {
        // Narrowed to float from the stored double.
        return (float) rating;
    }

    public String getRatingStr() {
        return ratingStr;
    }

    public ShopInfo getShopInfo() {
        return shopInfo;
    }

    public long getStockLimit() {
        return this.stockLimit;
    }

    public int getType() {
        return type;
    }

    public boolean isInStcok() {
        return inStock;
    }

    public void setAttributes(ArrayList<String> attributes) {
        this.attributes = attributes;
    }

    public void setCashbackAmount(double cashbackAmount) {
        this.cashbackAmount = cashbackAmount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public void setDiscountUnit(int unitCode) {
        // Does not recompute newPrice; call setOldPrice afterwards for the new unit to take
        // effect.
        this.discountUnit = DiscountType.get(unitCode);
    }

    public void setExclusive(boolean exclusive) {
        this.exclusive = exclusive;
    }


    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setInStcok(boolean inStcok) {
        this.inStock = inStcok;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setNewPrice(double newPrice) {
        // Overrides the derived price only until the next setOldPrice call recomputes it.
        this.newPrice = newPrice;
    }

    public void setOldPrice(double oldPrice) {
        // Recomputes newPrice using whatever discount and unit are set at this moment.
        this.oldPrice = oldPrice;
        calculateNewPrice();
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public void setPreviousPrice(double previousPrice) {
        this.previousPrice = previousPrice;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductStatus(int productStatus) {
        this.productStatus = productStatus;
    }

    public void setRating(double rating) {
        // Keeps ratingStr in step with rating.
        this.rating = rating;
        updateRatingStr();
    }

    public void setShopInfo(ShopInfo shopInfo) {
        this.shopInfo = shopInfo;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setStockLimit(long stockLimit) {
        this.stockLimit = stockLimit;
    }

    public void setTrending(boolean trending) {
        this.trending = trending;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWebUrlKey(String webUrlKey) {
        this.webUrlKey = webUrlKey;
    }

    @Override
    public String toString() {
        return "ProductDto{" +
                "TAG='" + tag + '\'' +
                ", viewType=" + viewType +
                ", productId='" + productId + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", oldPrice=" + oldPrice +
                ", newPrice=" + newPrice +
                ", productName='" + productName + '\'' +
                ", discount=" + discount +
                ", currency='" + currency + '\'' +
                ", shopName='" + shopName + '\'' +
                ", shopInfo=" + shopInfo +
                ", rating=" + rating +
                ", ratingStr='" + ratingStr + '\'' +
                ", ownerId=" + ownerId +
                ", type=" + type +
                ", isExclusive=" + exclusive +
                ", isTrending=" + trending +
                ", imageWidth=" + imageWidth +
                ", imageHeight=" + imageHeight +
                ", stockLimit=" + stockLimit +
                ", productStatus=" + productStatus +
                ", discountUnit=" + discountUnit +
                '}';
    }

    public void setWishListReceipantID(long receipantID) {

    }

    /**
     * Reuses the given instance when one is passed, otherwise creates a new one; every setter
     * below overwrites that instance's fields.
     */
    public static ProductDto parseProductDto(JSONObject jsonObject, ProductDto productDto) {
        if (productDto == null) {
            productDto = new ProductDto();
        }
        productDto.setItemId(jsonObject.optInt("id", 0));
        productDto.setProductId(jsonObject.optString(MarketUtils.productIdKey, ""));
        productDto.setProductStatus(jsonObject.optInt("status", 0));
        productDto.setProductName(jsonObject.optString("name", ""));

        // Base price; a special_price entry below replaces it.
        productDto.setOldPrice(jsonObject.optDouble("price", 0));
        try {
            // Any exception inside this block is swallowed and stops the remaining entries. A
            // non-numeric price value is one case: fields set by earlier entries are kept and
            // later ones are skipped.
            if (jsonObject.has("custom_attributes")) {
                JSONArray customAttributes = jsonObject.getJSONArray("custom_attributes");
                if (customAttributes != null && customAttributes.length() > 0) {
                    for (int i = 0; i < customAttributes.length(); i++) {
                        JSONObject jObj = customAttributes.getJSONObject(i);
                        // Codes match case-insensitively, and each entry is checked against all
                        // four codes.
                        if (jObj.optString("attribute_code").equalsIgnoreCase("image")) {
                            productDto.setImgUrl(jObj.optString("value"));
                        }
                        if (jObj.optString("attribute_code").equalsIgnoreCase("special_price")) {
                            productDto.setOldPrice(Double.parseDouble(jObj.optString("value")));
                        }
                        if (jObj.optString("attribute_code").equalsIgnoreCase("market_price")) {
                            productDto.setPreviousPrice(Double.parseDouble(jObj.optString("value")));
                        }
                        if (jObj.optString("attribute_code").equalsIgnoreCase("cashback_price")) {
                            productDto.setCashbackAmount(Double.parseDouble(jObj.optString("value")));
                        }

                    }
                }
            }

        } catch (Exception e) {
        }


        // The gallery is used only when custom_attributes supplied no image, and only its first
        // entry's file is taken.
        if (TextUtils.isEmpty(productDto.getImgUrlWithOutPrefix()) && jsonObject.has("media_gallery_entries")) {
            JSONArray previewImages = jsonObject.optJSONArray("media_gallery_entries");
            if (previewImages != null) {
                try {
                    if (previewImages.length() > 0) {
                        JSONObject jObj = previewImages.optJSONObject(0);
                        if (jObj != null) {
                            productDto.setImgUrl(jObj.optString("file"));
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        try {
            if (jsonObject.has("extension_attributes")) {
                JSONObject extensionAttributes = jsonObject.optJSONObject("extension_attributes");
                // Failures in this block are swallowed, leaving stock limit and stock flag at
                // their current values.
                JSONObject stockItem = extensionAttributes.optJSONObject(MarketUtils.stockItemKey);
                if (stockItem != null) {
                    // A stock item without qty sets the limit to 0 rather than keeping the default
                    // of 1.
                    productDto.setStockLimit(stockItem.optLong("qty", 0));
                    productDto.setInStcok(stockItem.optBoolean("is_in_stock"));
                }
            }

        } catch (Exception e) {
        }
        productDto.setImageHeight(jsonObject.optInt("imgH", 0));
        productDto.setImageWidth(jsonObject.optInt("imgW", 0));
        productDto.setExclusive(jsonObject.optBoolean("isExclsv", false));
        productDto.setTrending(jsonObject.optBoolean("isTnd", false));
        try {
            productDto.setDiscount(jsonObject.optInt("dscnt", 0));
            // A missing unit code reads as 0, which is passed on to DiscountType.get.
            productDto.setDiscountUnit(jsonObject.optInt("dscntU"));
        } catch (Exception e) {
        }
        // Re-applies the same price so calculateNewPrice sees the discount and unit read just
        // above. Without it, a new instance would keep newPrice equal to oldPrice, because the
        // earlier setOldPrice calls ran while discount was still 0.
        productDto.setOldPrice(productDto.getOldPrice());
        productDto.setCurrency(MarketUtils.convertUnicodeString(jsonObject.optString("curCd", "")));
        // A fresh ShopInfo is built on every parse, replacing any shop info on a reused instance.
        // The shop name is stored both there and in shopName.
        ShopInfo shopInfo = new ShopInfo();
        shopInfo.setId(jsonObject.optLong("shpId"));
        shopInfo.setName(jsonObject.optString("shpNm", ""));
        productDto.setShopName(jsonObject.optString("shpNm", ""));
        productDto.setShopInfo(shopInfo);

        return productDto;
    }

}
