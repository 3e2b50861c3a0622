/*
 * A serializable holder for one benefit entry: a title, a description, an image URL and an integer
 * weight. Benefits sort by that weight.
 */
package com.lantazo.ring.monetization.dto;

import java.io.Serializable;

/**
 * Dto class for benefit list
 * 
 */
public class Benefit implements Comparable<Benefit>, Serializable {

	private String title, description, imageUrl;

	private int weight;

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public int getWeight() {
		return weight;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	@Override
	public int compareTo(Benefit another) {
		// Compares the boxed weight against the other weight, so the order is ascending. For
		// example, weights 5 and 2 give a positive result, so the 2 sorts first. Equal weights
		// return 0, and Collections.sort is stable, so equal weights keep their existing list
		// order.
		return Integer.valueOf(weight).compareTo(another.getWeight());
	}

}
