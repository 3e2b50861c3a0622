/*
 * Serializable holder for one cash wallet's balances and limits, its currency, its header and info
 * texts for display, and the utid, profile type and name of a chat forward target. Each accessor
 * reads or writes one field directly, with no validation or derived values. Callers fill it
 * through the setters and read the same values back through the matching getters.
 */
package com.lantazo.wallet.model;

import java.io.Serializable;

public class CashWalletInfo implements Serializable {

    /**
     * Balances and limits are whole long amounts. Nothing here checks their sign, or that a
     * balance stays between minCashLimit and myCashLimit.
     */
    private long myCashBalance;
    private long lockedBalance;
    private long cashBackMaturedBalance;
    private long minCashLimit;
    private long myCashLimit;
    /**
     * Starts as "" so getmMyCashCurr returns an empty string, not null, until setmMyCashCurr is
     * called. The other String fields start as null.
     */
    private String myCashCurrency = "";
    private String headerImageUrl;
    private String headerText;
    private String infoMsg;

    private long chatForwardUtid;
    private int chatForwardProfileType;
    private String chatForwardName;

    public long getCashBackMaturedBalance() {
        return cashBackMaturedBalance;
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

    public String getHeaderImageUrl() {
        return headerImageUrl;
    }

    public String getHeaderText() {
        return headerText;
    }

    public String getInfoMsg() {
        return infoMsg;
    }

    /**
     * The only way to read lockedBalance. The accessors getLockedBalace and setLockedBalace must
     * be used exactly as spelled.
     */
    public long getLockedBalace() {
        return lockedBalance;
    }

    public long getMinCashLimit() {
        return minCashLimit;
    }

    /**
     * The getm and setm accessor pairs map to myCashBalance, myCashCurrency and myCashLimit.
     */
    public long getmMyCashBalance() {
        return myCashBalance;
    }

    public String getmMyCashCurr() {
        return myCashCurrency;
    }

    public long getmMyCashLimit() {
        return myCashLimit;
    }

    public void setHeaderBody(String b) {
    }

    public void setCashBackMaturedBalance(long cashBackMaturedBalance) {
        this.cashBackMaturedBalance = cashBackMaturedBalance;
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

    public void setHeaderImageUrl(String headerImageUrl) {
        this.headerImageUrl = headerImageUrl;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public void setInfoMsg(String infoMsg) {
        this.infoMsg = infoMsg;
    }

    public void setLockedBalace(long lockedBalance) {
        this.lockedBalance = lockedBalance;
    }

    public void setMinCashLimit(long minCashLimit) {
        this.minCashLimit = minCashLimit;
    }

    public void setmMyCashBalance(long mMyCashBalance) {
        this.myCashBalance = mMyCashBalance;
    }

    public void setmMyCashCurr(String mMyCashCurr) {
        this.myCashCurrency = mMyCashCurr;
    }

    public void setmMyCashLimit(long mMyCashLimit) {
        this.myCashLimit = mMyCashLimit;
    }
}
