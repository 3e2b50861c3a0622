/*
 * Two discount kinds with integer codes 1 and 2.
 */
package com.lantazo.ringMarketPlace.barcode;

public enum DiscountType {
	PERCENTAGE(1),
	CURRENCY(2);

	private final int value;

	DiscountType(int value) {
		this.value = value;
	}

	/**
	 * Maps a code back to a type; any code other than 1 or 2, such as 0, falls back to PERCENTAGE.
	 */
	public static DiscountType get(int status) {
		if (status == PERCENTAGE.value) {
			return PERCENTAGE;
		} else if (status == CURRENCY.value) {
			return CURRENCY;
		} else {
			return PERCENTAGE;
		}
	}

	public int getValue() {
		return value;
	}
}
