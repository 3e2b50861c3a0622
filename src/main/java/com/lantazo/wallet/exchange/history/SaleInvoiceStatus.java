/*
 * Lists the sale invoice states with the integer codes that ExchangeHistory.setStatus maps from,
 * readable via getValue.
 */
package com.lantazo.wallet.exchange.history;

import java.io.Serializable;

public enum SaleInvoiceStatus implements Serializable{
	ON_SALE(1), PURCHASE_REQUESTED(2), PAYMENT_COMPLETED(3), PAYMENT_RECEIVED(4), CANCELLED(5);

	private final int value;

	SaleInvoiceStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
