/*
 * Pairs an integer weight with a given flag and orders entries by ascending weight, so sorting
 * puts the lowest weight first.
 */
package com.lantazo.investmentnew.model;

public class WeightedEntry implements Comparable<WeightedEntry> {

	public int getWeight() {
		return weight;
	}

	public boolean isGiven() {
		return given;
	}

	public void setGiven(boolean given) {
		this.given = given;
	}

	public void setId(int id) {
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	@Override
	public int compareTo(WeightedEntry u) {
		// Only weight decides the order: equal weights compare as 0 whatever given holds.
		if (u.getWeight() > weight) {
			return -1;
		} else if (u.getWeight() < weight) {
			return 1;
		} else {
			return 0;
		}
	}

	private boolean given;
	private int weight;
}
