/*
 * Holds one selectable cash-out method: its type code, display name, the CashWalletInfo whose
 * balance the adapter shows, and whether the second-step dialog shows a dialing code.
 */
package com.lantazo.wallet.cashout;

import com.lantazo.wallet.model.CashWalletInfo;

public class PaymentMethodItem {
	/**
	 * Type 0 marks the method that PaymentMethodDialog fills with server wallet info.
	 */
	private int type;
	private String name;
	private CashWalletInfo cashWallet;
	private boolean showDialingCode;

	public CashWalletInfo getCashWallet() {
		return cashWallet;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public boolean isShowDialingCode() {
		return showDialingCode;
	}

	public void setCashWallet(CashWalletInfo cashWallet) {
		this.cashWallet = cashWallet;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setShowDialingCode(boolean showDialingCode) {
		this.showDialingCode = showDialingCode;
	}

	public void setType(int type) {
		this.type = type;
	}
}
