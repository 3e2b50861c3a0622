/*
 * One delivery-status event of an order, ordered by creation time so MarketOrder can sort its
 * event list oldest first.
 */
package com.lantazo.ringMarketPlace.barcode;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class OrderEvent implements Comparable<OrderEvent>, Serializable {

	private String formattedDate = "";
	private String formattedTime = "";
	private long creationTime;
	private String orderStatus = "";
	private String dateTime;

	public long getCreationTime() {
		return creationTime;
	}

	/**
	 * Takes the part of dateTime before the first space and caches it in formattedDate; when
	 * dateTime is empty, the last cached value, initially an empty string, is returned.
	 */
	public String getFormatedDate() {
		if (!TextUtils.isEmpty(dateTime)) {
			try {
				formattedDate = dateTime.split(" ")[0];
			} catch (Exception e) {
			}
		}
		return formattedDate;
	}

	/**
	 * Takes the second space-separated part; if dateTime has no space, the index error is caught
	 * and the previous value is returned.
	 */
	public String getFormatedTime() {
		if (!TextUtils.isEmpty(dateTime)) {
			try {
				formattedTime = dateTime.split(" ")[1];
			} catch (Exception e) {
			}
		}
		return formattedTime;
	}

	/**
	 * Uppercases the status and turns underscores into spaces, so "on_shipment" becomes "ON
	 * SHIPMENT".
	 */
	public String getOrderStatus() {
		return "" + orderStatus.toUpperCase().replaceAll("_", " ");
	}

	public void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
	}

	public void setId(long creationTime) {
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	@Override
	public int compareTo(@NonNull OrderEvent comparingEvent) {
		// Ascending by creationTime; equal times compare as 0.
		return Long.compare(this.creationTime, comparingEvent.getCreationTime());
	}
}
