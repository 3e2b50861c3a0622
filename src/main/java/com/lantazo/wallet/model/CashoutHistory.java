/*
 * Builds one cash-out history entry from a JSON object and exposes its time, payment status,
 * amount and mobile number through plain accessors.
 */
package com.lantazo.wallet.model;

import com.lantazo.utils.ApiKeys;

import org.json.JSONObject;

public class CashoutHistory {

    private long time;
    private String status;
    private double amount;
    private String mobileNo;

    /**
     * Reads each key with the org.json opt methods, so a missing key gives a default instead of an
     * exception: 0 for the timestamp, "" for strings and NaN for the amount. A null jsonObject
     * throws NullPointerException at the first read. The catch swallows it and returns an entry
     * whose fields were never set.
     */
    public static CashoutHistory parseMyCashoutHistory(JSONObject jsonObject) {
        CashoutHistory mCashoutHistory = new CashoutHistory();
        try {
            mCashoutHistory.setTime(jsonObject.optLong(ApiKeys.timestamp));
            mCashoutHistory.setStatus(jsonObject.optString(ApiKeys.paymentStatus));
            mCashoutHistory.setAmount(jsonObject.optDouble("amnt"));
            mCashoutHistory.setCurIso(jsonObject.optString("curnIso"));
            mCashoutHistory.setMobileNo(jsonObject.optString(ApiKeys.phoneNumber));
        } catch (Exception e) {
        }
        return mCashoutHistory;
    }

    public double getAmount() {
        return amount;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCurIso(String cIso) {
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTime(long timestamp) {
        this.time = timestamp;
    }
}
