/*
 * Customer categories, each tied to a fixed integer from 0 to 4 returned by getValue.
 */
package com.lantazo.ringMarketPlace.barcode;

public enum CustomerType {
	NOT_LOGGED_IN(0),
	GENERAL(1),
	WHOLESALE(2),
	RETAIL_CUSTOMER(3),
	RINGID_SELLER(4);

	private int value;

	CustomerType(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
}
