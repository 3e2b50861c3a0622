/*
 * Serializable value object for a coin balance: own, gift and total coin amounts, plus the
 * transfer charge and the maximum transfer amount, each stored exactly as set.
 */
package com.lantazo.wallet.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding or renaming
 * fields therefore makes earlier serialized instances unreadable.
 */
public class CoinBalance implements Serializable {

	private long myCoinAmount;
	private long giftCoinAmount;
	/**
	 * Stored separately from the other amounts; nothing here checks that it equals own plus gift
	 * coins.
	 */
	private long totalCoinAmount;

	private double transferCharge;
	private long maximumTransferCoinAmount;

	public long getMaximumTransferCoinAmount() {
		return maximumTransferCoinAmount;
	}
	
	public double getTransferCharge() {
		return transferCharge;
	}

	public long getmGiftCoinAmount() {
		return giftCoinAmount;
	}

	public long getmMyCoinAmount() {
		return myCoinAmount;
	}

	public long getmTotalCoinAmount() {
		return totalCoinAmount;
	}

	public void setMaximumTransferCoinAmount(long maximumTransferCoinAmount) {
		this.maximumTransferCoinAmount = maximumTransferCoinAmount;
	}

	public void setTransferCharge(double transferCharge) {
		this.transferCharge = transferCharge;
	}
	public void setmCashOutLimit(long cashOutLimit) {
	}

	public void setmCashOutState(int cashOutState) {
	}

	public void setmGiftCoinAmount(long giftCoinAmount) {
		this.giftCoinAmount = giftCoinAmount;
	}

	public void setmMyCoinAmount(long myCoinAmount) {
		this.myCoinAmount = myCoinAmount;
	}

	public void setmTotalCoinAmount(long totalCoinAmount) {
		this.totalCoinAmount = totalCoinAmount;
	}
}
