/*
 * Carries per-coin-type balance detail parsed from a server JSON object: totals, sale figures,
 * rates and currency, plus an optional forwarding contact read from a nested usrDtls object. The
 * static parser fills every field through the setters, and the getters hand them back. Because the
 * class is Serializable, the nested contact values travel with the object when it is serialized.
 */
package com.lantazo.ringagent.model;

import java.io.Serializable;

import org.json.JSONObject;

public class AgentBalanceDetailDTO implements Serializable {

    private int coinType;
    private double totalBalance;
    private double totalSale;
    private double exchangeRate;
    private double rateToday;
    /**
     * Filled from the lcCnBlnc key rather than a key named after pending sales.
     */
    private double pendingSale;
    private long chatForwardUtid;
    private String chatForwardName;
    private int chatForwardProfileType;
    private String chatForwardBtnText;
    /**
     * Starts empty. The parser replaces it with optString, which also gives an empty string for a
     * missing key.
     */
    private String currencyISO = "";

    /**
     * Numeric keys use opt methods, so a missing double becomes NaN and a missing int becomes 0. A
     * null argument ends in a swallowed NullPointerException and an almost empty DTO. For example,
     * input holding only cnTyp 2 gives coinType 2, totalBalance NaN, currencyISO empty and all
     * contact fields unset.
     */
    public static AgentBalanceDetailDTO parseAgentBalanceDTO(JSONObject data) {
        AgentBalanceDetailDTO agentBalanceDTO = new AgentBalanceDetailDTO();
        try {
            agentBalanceDTO.setCoinType(data.optInt("cnTyp"));
            agentBalanceDTO.setTotalBalance(data.optDouble("blnc"));
            agentBalanceDTO.setTotalSale(data.optDouble("ttlSle"));
            agentBalanceDTO.setExchRt(data.optDouble("exchRt"));
            agentBalanceDTO.setRateToday(data.optDouble("rt2day"));
            agentBalanceDTO.setPendingSale(data.optDouble("lcCnBlnc"));
            agentBalanceDTO.setCurrencyISO(data.optString("curnIso"));

            // The contact fields keep their defaults (0 and null) unless usrDtls exists and holds
            // an object. has() alone is not enough, because optJSONObject returns null for a
            // non-object value such as a string.
            if (data.has("usrDtls")) {
                JSONObject jsonObject = data.optJSONObject("usrDtls");
                if (jsonObject != null) {
                    agentBalanceDTO.setChatForwardUtid(jsonObject.optLong("utId"));
                    agentBalanceDTO.setChatForwardName(jsonObject.optString("nm"));
                    agentBalanceDTO.setChatForwardProfileType(jsonObject.optInt("pType"));
                    // The button text comes from pmntBtnNm on the outer object, but it is set only
                    // inside this branch. Without a usrDtls object it stays null even when that
                    // key is present.
                    agentBalanceDTO.setChatForwardBtnText(data.optString("pmntBtnNm"));
                }
            }

        } catch (Exception ignored) {
        }
        return agentBalanceDTO;
    }

    public String getChatForwardBtnText() {
        return chatForwardBtnText;
    }

    public String getChatForwardName() {
        return chatForwardName;
    }

    public int getChatForwardProfileType() {
        return chatForwardProfileType;
    }

    public long getChatForwardUtid() {
        return chatForwardUtid;
    }

    public int getCoinType() {
        return coinType;
    }

    public String getCurrencyISO() {
        return currencyISO;
    }

    public double getPendingSale() {
        return pendingSale;
    }

    public double getTotalBalance() {
        return totalBalance;
    }

    public double getTotalSale() {
        return totalSale;
    }

    public void setChatForwardBtnText(String chatForwardBtnText) {
        this.chatForwardBtnText = chatForwardBtnText;
    }

    public void setChatForwardName(String chatForwardName) {
        this.chatForwardName = chatForwardName;
    }

    public void setChatForwardProfileType(int chatForwardProfileType) {
        this.chatForwardProfileType = chatForwardProfileType;
    }

    public void setChatForwardUtid(long chatForwardUtid) {
        this.chatForwardUtid = chatForwardUtid;
    }

    public void setCoinType(int coinType) {
        this.coinType = coinType;
    }

    public void setCurrencyISO(String currencyISO) {
        this.currencyISO = currencyISO;
    }

    /**
     * The name differs from the field; the parser calls it for the exchRt key.
     */
    public void setExchRt(double exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public void setPendingSale(double pendingSale) {
        this.pendingSale = pendingSale;
    }

    public void setRateToday(double rateToday) {
        this.rateToday = rateToday;
    }

    public void setTotalBalance(double totalBalance) {
        this.totalBalance = totalBalance;
    }

    public void setTotalSale(double totalSale) {
        this.totalSale = totalSale;
    }

    @Override
    public String toString() {
        return "AgentBalanceDetailDTO{" +
                "coinType=" + coinType +
                ", totalBalance=" + totalBalance +
                ", totalSale=" + totalSale +
                ", exchRt=" + exchangeRate +
                ", rateToday=" + rateToday +
                ", pendingSale=" + pendingSale +
                ", chatForwardUtid=" + chatForwardUtid +
                ", chatForwardName='" + chatForwardName + '\'' +
                ", chatForwardProfileType=" + chatForwardProfileType +
                ", chatForwardBtnText='" + chatForwardBtnText + '\'' +
                '}';
    }
}
