/*
 * Pairs a product id with its price as plain serializable values, attached either to an offer or
 * to a member header as its selected product.
 */
package com.lantazo.ring.monetization.dto;

import java.io.Serializable;

/**
 * DTO class of product information
 * 
 */
public class ProductInfo implements Serializable {
	private int productId;
	/**
	 * Filled through optDouble, so an absent price arrives as NaN rather than 0.
	 */
	private double productPrice;

	public int getProductId() {
		return productId;
	}

	public double getProductPrice() {
		return productPrice;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public void setProductPrice(double productPrice) {
		this.productPrice = productPrice;
	}

}
