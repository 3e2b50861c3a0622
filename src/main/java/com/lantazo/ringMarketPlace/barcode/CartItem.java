/*
 * Serializable holder for one cart line: a product id, its quantity and a utid, with plain getters
 * and setters that accept any value without checks.
 */
package com.lantazo.ringMarketPlace.barcode;

import java.io.Serializable;

public class CartItem implements Serializable{

	private long utid;
	private String productId;
	private int quantity;

	public String getProductId() {
		return productId;
	}

	public int getQuantity() {
		return quantity;
	}

	public long getUtid() {
		return utid;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setUtid(long utid) {
		this.utid = utid;
	}
	
}
