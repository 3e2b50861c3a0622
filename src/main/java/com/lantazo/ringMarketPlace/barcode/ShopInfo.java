/*
 * Holds shop details: id, name, counts, store type, rating, follower flag and image. It keeps the
 * raw image path and the full URL built from the image server base. Two setters derive values:
 * setRating rebuilds ratingStr and setShopImg rebuilds the full image URL. update copies another
 * ShopInfo's data through those setters.
 */
package com.lantazo.ringMarketPlace.barcode;

import android.text.TextUtils;

import com.lantazo.utils.ServerUrls;

import java.io.Serializable;
import java.text.DecimalFormat;

public class ShopInfo implements Serializable {

    private long id;
    private String name;
    private int followerCount, productCount, storeType;
    private float rating;
    private boolean shopFollower;
    /**
     * Full image URL, built only from a non-empty raw path. It starts as "".
     */
    private String shopImg = "";
    /**
     * Raw path exactly as last passed to setShopImg, empty or not.
     */
    private String shopImgWithoutPrefix = "";
    private String ratingStr = "";

    /**
     * Formats with at most one decimal and an optional integer part, using half-even rounding. For
     * example, 4.25 becomes "4.2" and 0.5 becomes ".5".
     */
    private String formatRating(double a) {
        DecimalFormat decimalFormat = new DecimalFormat(".#");
        return decimalFormat.format(a);
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getProductCount() {
        return productCount;
    }

    public float getRating() {
        return rating;
    }

    public String getRatingStr() {
        return ratingStr;
    }

    public String getShopImg() {
        return shopImg;
    }

    public String getShopImgWithoutPrefix() {
        return shopImgWithoutPrefix;
    }

    public int getStoreType() {
        return storeType;
    }

    public boolean isShopFollower() {
        return shopFollower;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    /**
     * Stores the float and rebuilds ratingStr from it, widened to double. For example, 3.75f gives
     * "3.8".
     */
    public void setRating(float rating) {
        this.rating = rating;
        ratingStr = formatRating(rating);
    }

    public void setShopFollower(boolean shopFollower) {
        this.shopFollower = shopFollower;
    }

    /**
     * Always records the raw path. The full URL is rebuilt only when the path is non-empty, so an
     * empty or null path leaves the previous shopImg in place.
     */
    public void setShopImg(String shopImr) {
        this.shopImgWithoutPrefix = shopImr;
        if (!TextUtils.isEmpty(shopImr)) {
            this.shopImg = ServerUrls.getImageServerBaseUrl() + shopImr;
        }
    }

    public void setStoreType(int storeType) {
        this.storeType = storeType;
    }

    /**
     * Copies follower and product counts, rating, image, follower flag and name from the other
     * shop. id and storeType stay unchanged. A null argument does nothing. Going through the
     * setters keeps ratingStr and shopImg consistent, except that an empty source image keeps this
     * object's old full URL.
     */
    public void update(ShopInfo shopInfo) {
        if (shopInfo != null) {
            setFollowerCount(shopInfo.getFollowerCount());
            setProductCount(shopInfo.getProductCount());
            setRating(shopInfo.getRating());
            setShopImg(shopInfo.getShopImgWithoutPrefix());
            setShopFollower(shopInfo.isShopFollower());
            setName(shopInfo.getName());

        }
    }

}
