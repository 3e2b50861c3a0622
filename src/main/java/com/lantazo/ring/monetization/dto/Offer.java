/*
 * A serializable holder for one purchasable offer listed under a monetization entry. It holds the
 * offer's own type and weight, a name and description, the parent entry's type, and an optional
 * product. Offers order by ascending weight.
 */
package com.lantazo.ring.monetization.dto;

import java.io.Serializable;

/**
 * DTO class for offers of member purchase
 * 
 */
public class Offer implements Comparable<Offer>, Serializable {
	/**
	 * type is the offer's own kind, compared with a member header's offer type to pick the
	 * selected product. monetizationType is the type of the entry the offer was listed under.
	 */
	private int type, weight, monetizationType;
	private String description, name;

	private ProductInfo productInfo;

	public String getDescription() {
		return description;
	}

	public int getMonetizationType() {
		return monetizationType;
	}

	public String getName() {
		return name;
	}

	public ProductInfo getProductInfo() {
		return productInfo;
	}

	public int getType() {
		return type;
	}

	public int getWeight() {
		return weight;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setMonetizationType(int monetizationType) {
		this.monetizationType = monetizationType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProductInfo(ProductInfo productInfo) {
		this.productInfo = productInfo;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	@Override
	public int compareTo(Offer another) {
		return Integer.valueOf(weight).compareTo(another.getWeight());
	}

}
