/*
 * Holds one coin sell transaction and its buyer, parsed from a server JSON object.
 * ConfirmSellRateDialog reads the amount, buyer name and currency, and writes the agreed price
 * back with setCoinPrice before passing the item on. Items sort newest first by transaction time,
 * and equality is the default identity check.
 */
package com.lantazo.ringagent.model;

import com.lantazo.utils.ApiKeys;

import java.io.Serializable;

import org.json.JSONObject;

public class SellItemDTO implements Comparable<SellItemDTO>, Serializable {
    private String transactionId;

    /**
     * Never assigned in this class, so it stays 0; buyerImage likewise stays null.
     */
    private int coinType;
    private long buyerId;
    private String buyerName;
    private String buyerRingId;
    private String buyerImage;
    /**
     * Numeric state read from "tranSts". It is separate from statusTxt, which holds the
     * "transState" string.
     */
    private int sellStatus;
    private double coinPrice;
    private double coinAmount;
    private long transactionTime;
    private String statusTxt = "";
    private String currencyIso = "";

    /**
     * Top-level keys give the amount, price, id, status and currency, falling back to NaN, 0 or an
     * empty string when absent. Buyer fields come from the nested "usrInfo" object; without it
     * buyerName stays null, and the confirm dialog's customer label then ends in "null".
     */
    public static SellItemDTO parseSellItemDTO(JSONObject json) {
        SellItemDTO item = new SellItemDTO();
        try {
            item.setCoinAmount(json.optDouble("cnAmnt"));
            item.setCoinPrice(json.optDouble("prc"));
            item.setTransactionId(json.optString("transId"));
            item.setStatusTxt(json.optString("transState"));
            item.setSellStatus(json.optInt("tranSts"));
            item.setTransactionTime(json.optLong(ApiKeys.timestamp));
            item.setCurrencyIso(json.optString("curnIso"));

            JSONObject jsonObject = json.optJSONObject("usrInfo");
            if (jsonObject != null) {
                item.setBuyerName(jsonObject.optString("nm"));
                item.setBuyerId(jsonObject.optLong("utId"));
                item.setBuyerRingId(jsonObject.optString("rid"));
            }
        } catch (Exception e) {
        }
        return item;
    }

    public long getBuyerId() {
        return buyerId;
    }

    public String getBuyerName() {
        return buyerName;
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

    public int getSellStatus() {
        return sellStatus;
    }

    public String getStatusTxt() {
        return statusTxt;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public long getTransactionTime() {
        return transactionTime;
    }

    public void setBuyerId(long buyerId) {
        this.buyerId = buyerId;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public void setBuyerRingId(String buyerRingId) {
        this.buyerRingId = buyerRingId;
    }

    public void setCoinAmount(double coinAmount) {
        this.coinAmount = coinAmount;
    }

    /**
     * ConfirmSellRateDialog calls this with a parsed value that is always greater than 0.
     */
    public void setCoinPrice(double coinPrice) {
        this.coinPrice = coinPrice;
    }

    public void setCurrencyIso(String currencyIso) {
        this.currencyIso = currencyIso;
    }

    public void setSellStatus(int sellStatus) {
        this.sellStatus = sellStatus;
    }

    public void setStatusTxt(String statusTxt) {
        this.statusTxt = statusTxt;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setTransactionTime(long transactionTime) {
        this.transactionTime = transactionTime;
    }

    @Override
    public String toString() {
        return "SellItemDTO{" +
                "transactionId='" + transactionId + '\'' +
                ", coinType=" + coinType +
                ", buyerId=" + buyerId +
                ", buyerName='" + buyerName + '\'' +
                ", buyerRingId='" + buyerRingId + '\'' +
                ", buyerImage='" + buyerImage + '\'' +
                ", sellStatus=" + sellStatus +
                ", coinPrice=" + coinPrice +
                ", coinAmount=" + coinAmount +
                ", transactionTime=" + transactionTime +
                ", statusTxt='" + statusTxt + '\'' +
                ", currencyIso='" + currencyIso + '\'' +
                '}';
    }

    @Override
    public int compareTo(SellItemDTO sellItemDTO) {
        // Sorts in descending order of time: an item at 500 sorts before one at 300, because
        // comparing 300 with 500 returns 1. Equal times return 0, so a stable sort such as
        // Collections.sort keeps their input order.
        return this.getTransactionTime() < sellItemDTO.getTransactionTime() ? 1 : this.getTransactionTime() > sellItemDTO.getTransactionTime() ? -1 : 0;
    }
}
