/*
 * Holds the display data for one investment offer as a serializable bean: texts, image, button
 * styling, currency, price and unit count. Its one piece of logic orders items by weight, so a
 * sorted list runs from lowest to highest weight.
 */
package com.lantazo.investmentnew.model;

import java.io.Serializable;

public class InvestmentItem implements Serializable, Comparable<InvestmentItem> {
	/**
	 * These text fields start as empty strings, while img and btnColor below stay null until set.
	 */
	private String bodyMsg = "", btnTxt = "", currency = "";
	private int invstmntTyp, weight, id;
	private double price;
	private String title = "", img, btnColor;
	private int unitCount;

	public String getBodyMsg() {
		return bodyMsg;
	}

	public String getBtnColor() {
		return btnColor;
	}

	public String getBtnTxt() {
		return btnTxt;
	}

	public String getCurrency() {
		return currency;
	}

	public int getId() {
		return id;
	}

	public String getImg() {
		return img;
	}

	public int getInvstmntTyp() {
		return invstmntTyp;
	}

	public double getPrice() {
		return price;
	}

	public String getTitle() {
		return title;
	}

	public int getUnitCount() {
		return unitCount;
	}

	public int getWeight() {
		return weight;
	}

	public void setBodyMsg(String s) {
		bodyMsg = s;
	}

	public void setBtnColor(String s) {
		btnColor = s;
	}

	public void setBtnTxt(String s) {
		btnTxt = s;
	}

	public void setCurrency(String s) {
		currency = s;
	}

	public void setId(int i) {
		id = i;
	}

	public void setImg(String s) {
		img = s;
	}

	public void setInvstmntTyp(int i) {
		invstmntTyp = i;
	}

	public void setPrice(double d) {
		price = d;
	}

	public void setTitle(String s) {
		title = s;
	}

	public void setUnitCount(int i) {
		unitCount = i;
	}

	public void setWeight(int i) {
		weight = i;
	}

	@Override
	public int compareTo(InvestmentItem b) {
		// Sorts by ascending weight: comparing an item of weight 3 with one of weight 5 gives -1,
		// so weight 3 comes first, and equal weights give 0.
		if (b.getWeight() > weight) {
			return -1;
		} else if (b.getWeight() < weight) {
			return 1;
		} else {
			return 0;
		}
	}
}
