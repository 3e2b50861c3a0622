/*
 * Holds one purchase transaction read from a JSON object: coin amount, price, transaction id, time
 * and currency code, plus a coin type given by the caller. Two objects are equal when their
 * transaction ids match, hashing agrees with that, and natural ordering puts the newest
 * transaction first.
 */
package com.lantazo.ringagent.model;

import com.lantazo.utils.ApiKeys;

import java.io.Serializable;

import org.json.JSONObject;

public class PurchaseSummaryDTO implements Comparable<PurchaseSummaryDTO>, Serializable {
    private String transactionId;

    private int coinType;
    private double coinPrice;
    private double coinAmount;
    private long transactionTime;
    /**
     * Starts as "", and parsing overwrites it with optString, which also yields "" when the key is
     * absent.
     */
    private String currencyIso = "";

    /**
     * Keys missing from the JSON fall back to org.json defaults: NaN for amount and price, "" for
     * the id and currency, and 0 for the time. coinType comes from the argument, not from the
     * JSON.
     */
    public static PurchaseSummaryDTO parsePurchaseSummaryDTO(JSONObject jsonObject, int coinType) {
        PurchaseSummaryDTO purchaseSummaryDTO = new PurchaseSummaryDTO();
        try {
            purchaseSummaryDTO.setCoinAmount(jsonObject.optDouble("cnAmnt"));
            purchaseSummaryDTO.setCoinPrice(jsonObject.optDouble("prc"));
            purchaseSummaryDTO.setTransactionId(jsonObject.optString("transId"));
            purchaseSummaryDTO.setTransactionTime(jsonObject.optLong(ApiKeys.timestamp));
            purchaseSummaryDTO.setCurrencyIso(jsonObject.optString("curnIso"));
            purchaseSummaryDTO.setCoinType(coinType);
        } catch (Exception ignored) {
        }
        return purchaseSummaryDTO;
    }

    @Override
    public boolean equals(Object object) {
        // Identity is checked first; otherwise only the transaction ids are compared, and every
        // other field is ignored.
        if (super.equals(object)) {
            return true;
        } else if (object instanceof PurchaseSummaryDTO) {
            PurchaseSummaryDTO temp = (PurchaseSummaryDTO) object;
            return this.transactionId.equals(temp.transactionId);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, and equal ids give equal hashes, keeping this in line with
        // equals.
        return transactionId == null ? 0 : transactionId.hashCode();
    }

    public double getCoinAmount() {
        return coinAmount;
    }

    public double getCoinPrice() {
        return coinPrice;
    }

    public String getCurrencyIso() {
        return currencyIso;
    }

    public long getTransactionTime() {
        return transactionTime;
    }

    public void setCoinAmount(double coinAmount) {
        this.coinAmount = coinAmount;
    }

    public void setCoinPrice(double coinPrice) {
        this.coinPrice = coinPrice;
    }

    public void setCoinType(int coinType) {
        this.coinType = coinType;
    }

    public void setCurrencyIso(String currencyIso) {
        this.currencyIso = currencyIso;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setTransactionTime(long transactionTime) {
        this.transactionTime = transactionTime;
    }

    @Override
    public String toString() {
        return "PurchaseSummaryDTO{" +
                "transactionId='" + transactionId + '\'' +
                ", coinType=" + coinType +
                ", coinPrice=" + coinPrice +
                ", coinAmount=" + coinAmount +
                ", transactionTime=" + transactionTime +
                ", currencyIso='" + currencyIso + '\'' +
                '}';
    }

    @Override
    public int compareTo(PurchaseSummaryDTO purchaseSummaryDTO) {
        // Sorts newest first: for example, a time of 200 against 100 returns -1, so the
        // transaction at 200 comes before the one at 100, and equal times return 0.
        return this.getTransactionTime() < purchaseSummaryDTO.getTransactionTime() ? 1 : this.getTransactionTime() > purchaseSummaryDTO.getTransactionTime() ? -1 : 0;
    }
}
