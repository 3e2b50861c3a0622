/*
 * Holds one agent coin purchase read from a JSON history record, and orders such records newest
 * first. The static parser fills every field through the setters, so a record is built in one call
 * and then read back through the getters. Equality and hashing both key on the transaction id
 * alone, so two records with the same id collapse into one entry in a set or map even if their
 * amounts or times differ.
 */
package com.lantazo.wallet.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.lantazo.utils.ApiKeys;

import org.json.JSONObject;

public class AgentPurchase implements Comparable<AgentPurchase> {

    private String transactionId;
    private int coinType;
    private long agentId;

    private String agentName;
    private String agentRingId;
    private String agentImage;
    private int purchaseStatus;
    private double coinPrice;
    private double coinAmount;

    private long transactionTime;
    /**
     * Both defaults are overwritten by the parser: a missing transState gives an empty string, and
     * a missing curnIso gives BDT again through the fallback argument.
     */
    private String statusTxt = "";
    private String currencyIso = "BDT";

    /**
     * Reads amounts, id, status, time, currency and the nested usrInfo agent block. With org.json
     * opt calls, a missing number reads as NaN for the doubles and 0 for the ints and longs, and a
     * missing string reads as empty.
     */
    public static AgentPurchase parseAgentPurchaseHistoryDTO(JSONObject jsonObject) {
        AgentPurchase sellItemDTO = new AgentPurchase();
        try {
            sellItemDTO.setCoinAmount(jsonObject.optDouble("cnAmnt"));
            sellItemDTO.setCoinPrice(jsonObject.optDouble("prc"));
            // transId wins when both id keys are present. With neither key the id stays null, so
            // hashCode returns 0 and equals never matches this record to another by id.
            if (jsonObject.has("transId")) {
                sellItemDTO.setTransactionId(jsonObject.optString("transId"));
            } else if (jsonObject.has(ApiKeys.tranId)) {
                sellItemDTO.setTransactionId(jsonObject.optString(ApiKeys.tranId));
            }
            sellItemDTO.setStatusTxt(jsonObject.optString("transState"));
            sellItemDTO.setPurchaseStatus(jsonObject.optInt("tranSts"));
            sellItemDTO.setTransactionTime(jsonObject.optLong(ApiKeys.timestamp));
            sellItemDTO.setCurrencyIso(jsonObject.optString("curnIso", "BDT"));

            // Without a usrInfo object, the agent name, ring id and agent id keep their defaults
            // of null, null and 0.
            JSONObject agnt = jsonObject.optJSONObject("usrInfo");
            if (agnt != null) {
                sellItemDTO.setAgentName(agnt.optString("nm"));
                sellItemDTO.setAgentId(agnt.optLong("utId"));
                sellItemDTO.setAgentRingId(agnt.optString("rid"));
            }

        } catch (Exception ignored) {
        }
        return sellItemDTO;
    }

    /**
     * A record equals itself by reference. Otherwise the other record must have a non-empty
     * transaction id equal to this one, so records whose ids are empty or null only equal
     * themselves.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (super.equals(obj)) {
            return true;
        } else {
            AgentPurchase temp = (AgentPurchase) obj;
            if (temp != null) {
                return !TextUtils.isEmpty(temp.getTransactionId()) && temp.getTransactionId().equals(transactionId);
            } else {
                return false;
            }
        }
    }

    @Override
    public int hashCode() {
        return transactionId != null ? transactionId.hashCode() : 0;
    }

    public long getAgentId() {
        return agentId;
    }

    public String getAgentName() {
        return agentName;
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

    public int getPurchaseStatus() {
        return purchaseStatus;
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

    public void setAgentId(long agentId) {
        this.agentId = agentId;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public void setAgentRingId(String agentRingId) {
        this.agentRingId = agentRingId;
    }

    public void setCoinAmount(double coinAmount) {
        this.coinAmount = coinAmount;
    }

    public void setCoinPrice(double coinPrice) {
        this.coinPrice = coinPrice;
    }

    public void setCurrencyIso(String currencyIso) {
        this.currencyIso = currencyIso;
    }

    public void setPurchaseStatus(int purchaseStatus) {
        this.purchaseStatus = purchaseStatus;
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
                ", agentId=" + agentId +
                ", agentName='" + agentName + '\'' +
                ", agentRingId='" + agentRingId + '\'' +
                ", agentImage='" + agentImage + '\'' +
                ", purchaseStatus=" + purchaseStatus +
                ", coinPrice=" + coinPrice +
                ", coinAmount=" + coinAmount +
                ", transactionTime=" + transactionTime +
                ", statusTxt='" + statusTxt + '\'' +
                '}';
    }

    /**
     * Sorts newest first: with times 100 and 200, the 100 record returns 1 against the 200 one and
     * sorts after it.
     */
    @Override
    public int compareTo(AgentPurchase other) {
        return getTransactionTime() < other.getTransactionTime() ? 1 :
                getTransactionTime() > other.getTransactionTime() ? -1 : 0;
    }
}
