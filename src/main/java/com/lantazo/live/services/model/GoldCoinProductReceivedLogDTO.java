/*
 * Record of one received gold-coin product entry, parsed from server JSON together with a currency
 * code and conversion rate supplied by the caller. The parser fills every instance field except
 * toRingId, which only setToRingId sets, and resets the checked flag to false. getStatusWiseText
 * turns the numeric status into a label while colouring a given TextView, and compareTo sorts
 * entries by descending transaction id.
 */
package com.lantazo.live.services.model;

import android.app.Activity;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;

import org.json.JSONObject;

public class GoldCoinProductReceivedLogDTO implements Comparable<GoldCoinProductReceivedLogDTO> {
    /**
     * Log tag handed to ShareHelper when parsing throws.
     */
    public static String TAG = "GoldCoinProductReceivedLogDTO";
    private long transactionId;
    private String fromRingId;
    private long fromUserUtId;
    private String fromUserName;
    private String fromUserProfileImage;
    private String productName;
    private double productPrice;
    private String productImage;
    private String productSku;
    private int status;
    private String giftSendingTime;
    private String toRingId;
    private String productCurrency;
    /**
     * Caller-supplied rate stored as is; nothing in this class applies it to productPrice.
     */
    private double currencyConversionRateToGoldCoin;
    /**
     * A flag the JSON never sets; the parser starts it at false.
     */
    private boolean isChecked;

    /**
     * Returns a non-null object even on failure, since the exception is logged and the partly
     * filled dto is returned; opt accessors give 0, NaN for price or empty strings for absent
     * keys, so most bad input never throws, while a null jsonObject throws at once and yields an
     * empty object.
     */
    public static GoldCoinProductReceivedLogDTO parseGoldCoinProductReceivedLogDTO(JSONObject jsonObject,
                                                                                   String currentISO,
                                                                                   double currentValue) {

        GoldCoinProductReceivedLogDTO dto = new GoldCoinProductReceivedLogDTO();
        try {
            dto.setTransactionId(jsonObject.optLong(ApiKeys.entryId));
            dto.setFromRingId(jsonObject.optString("fromrid"));
            dto.setFromUserUtId(jsonObject.optLong("utId"));
            dto.setFromUserName(jsonObject.optString(ApiKeys.fileName));
            dto.setFromUserProfileImage(jsonObject.optString(ApiKeys.profileImage));
            dto.setProductName(jsonObject.optString("prodNm"));
            dto.setProductPrice(jsonObject.optDouble("price"));
            dto.setProductImage(jsonObject.optString("imgUrl"));
            dto.setProductSku(jsonObject.optString("sku"));
            dto.setStatus(jsonObject.optInt("statusRequest"));
            // Creation time is kept as the raw string, not parsed.
            dto.setGiftSendingTime(jsonObject.optString("crt"));
            // Currency and rate come from the arguments, not the JSON, so entries parsed with the
            // same arguments share them.
            dto.setProductCurrency(currentISO);
            dto.setCurrencyConversionRateToGoldCoin(currentValue);
            dto.setChecked(false);

        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
        return dto;
    }

    public double getCurrencyConversionRateToGoldCoin() {
        return currencyConversionRateToGoldCoin;
    }

    public String getFromRingId() {
        return fromRingId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public String getFromUserProfileImage() {
        return fromUserProfileImage;
    }

    public long getFromUserUtId() {
        return fromUserUtId;
    }

    public String getGiftSendingTime() {
        return giftSendingTime;
    }

    public String getProductCurrency() {
        return productCurrency;
    }

    public String getProductImage() {
        return productImage;
    }

    public String getProductName() {
        return productName;
    }

    public double getProductPrice() {
        return productPrice;
    }

    public String getProductSku() {
        return productSku;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Example: status 2 returns Product and colours the label with ringIDColor; any status outside
     * 0 to 3 returns an empty string and leaves the colour unchanged. The text is assigned before
     * setTextColor, so if that call throws, as on a null label, the exception is swallowed and the
     * text is still returned.
     */
    public String getStatusWiseText(TextView status_label, Activity activity) {
        String statusText = "";
        try {
            if (status == 0) {
                statusText = "Pending";
                status_label.setTextColor(activity.getResources().getColor(R.color.red));
            } else if (status == 1) {
                statusText = "Cash";
                status_label.setTextColor(activity.getResources().getColor(R.color.green_following_button));
            } else if (status == 2) {
                statusText = "Product";
                status_label.setTextColor(activity.getResources().getColor(R.color.ringIDColor));
            } else if (status == 3) {
                statusText = "Canceled";
                status_label.setTextColor(activity.getResources().getColor(R.color.gray));
            }
        } catch (Exception e) {
        }
        return statusText;
    }

    public String getToRingId() {
        return toRingId;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setCurrencyConversionRateToGoldCoin(double currencyConversionRateToGoldCoin) {
        this.currencyConversionRateToGoldCoin = currencyConversionRateToGoldCoin;
    }

    public void setFromRingId(String fromRingId) {
        this.fromRingId = fromRingId;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public void setFromUserProfileImage(String fromUserProfileImage) {
        this.fromUserProfileImage = fromUserProfileImage;
    }

    public void setFromUserUtId(long fromUserUtId) {
        this.fromUserUtId = fromUserUtId;
    }

    public void setGiftSendingTime(String giftSendingTime) {
        this.giftSendingTime = giftSendingTime;
    }

    public void setProductCurrency(String productCurrency) {
        this.productCurrency = productCurrency;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductPrice(double productPrice) {
        this.productPrice = productPrice;
    }

    public void setProductSku(String productSku) {
        this.productSku = productSku;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setToRingId(String toRingId) {
        this.toRingId = toRingId;
    }

    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

    @Override
    public int compareTo(@NonNull GoldCoinProductReceivedLogDTO another) {
        if (this.getTransactionId() < another.getTransactionId()) {
            return 1;
        } else if (this.getTransactionId() > another.getTransactionId()) {
            return -1;
        } else {
            return 0;
        }
    }
}
