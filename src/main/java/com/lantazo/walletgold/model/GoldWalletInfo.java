/*
 * Holds a gold-coin wallet snapshot: currency, the linked cash wallet, coin balance, coin value,
 * transfer charge and the largest transferable coin count. Each value is read and written through
 * plain accessors, with no checks or derived values.
 */
package com.lantazo.walletgold.model;

import com.lantazo.wallet.model.CashWalletInfo;

import java.io.Serializable;

public class GoldWalletInfo implements Serializable {
    private String currency;
    /**
     * Serializing this object also serializes this wallet when it is non-null, so CashWalletInfo
     * must be Serializable or writing fails with NotSerializableException.
     */
    private CashWalletInfo cashWallet;
    /**
     * Doubles keep fractional amounts, while the transfer cap below is a whole-number long.
     */
    private double goldCoinBalance, goldCoinValue, transferCharge;
    private long maximumTransferCoinAmount;

    public GoldWalletInfo() {
    }

    public CashWalletInfo getCashWallet() {
        return cashWallet;
    }

    public String getCurrency() {
        return currency;
    }

    public double getGoldCoinBalance() {
        return goldCoinBalance;
    }

    public double getGoldCoinValue() {
        return goldCoinValue;
    }

    public long getMaximumTransferCoinAmount() {
        return maximumTransferCoinAmount;
    }

    public double getTransferCharge() {
        return transferCharge;
    }

    public void setCashOutState(int cashOutState) {

    }

    public void setCashWallet(CashWalletInfo cashWallet) {
        this.cashWallet = cashWallet;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setGoldCoinBalance(double goldCoinBalance) {
        this.goldCoinBalance = goldCoinBalance;
    }

    public void setGoldCoinValue(double goldCoinValue) {
        this.goldCoinValue = goldCoinValue;
    }

    public void setMaximumTransferCoinAmount(long maxCashTCAmount) {
        this.maximumTransferCoinAmount = maxCashTCAmount;
    }

    public void setTransferCharge(double transferCharge) {
        this.transferCharge = transferCharge;
    }
}
