/*
 * Common type for home screen tiles, each of which reports an integer view type through
 * getMarketViewType.
 */
package com.lantazo.ringMarketPlace.barcode;

public interface MarketItem {

	public int getMarketViewType();
	
}
