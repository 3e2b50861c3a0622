/*
 * Serializable set of order timestamps and durations. MarketOrder picks one duration by status to
 * build its validity window. It starts that window at paymentTime, or at addedTime when
 * paymentTime is 0. createdTime is kept as a string and handed to MarketUtils for formatting.
 */
package com.lantazo.ringMarketPlace.barcode;

import java.io.Serializable;

public class OrderTimeInfo implements Serializable {

	private String createdTime;
	/**
	 * A value of 0 means there is no payment time, which makes MarketOrder use addedTime instead.
	 */
	private long paymentTime;
	private long addedTime;
	private long protectionDuration;
	private long feedbackDuration;
	private long cancelDuration;


	public String getCreatedTime() {
		return createdTime;
	}
	public long getPaymentTime() {
		return paymentTime;
	}
	public long getProtectionDuration() {
		return protectionDuration;
	}
	public long getCancelDuration() {
		return cancelDuration;
	}
	public long getFeedbackDuration() {
		return feedbackDuration;
	}

	public void setFeedbackDuration(long feedbackDuration) {
		this.feedbackDuration = feedbackDuration;
	}
	public void setCreatedTime(String createdTime) {

		this.createdTime = createdTime;
	}
	public void setProtectionDuration(long protectionDuration) {
		this.protectionDuration = protectionDuration;
	}
	public void setCancelDuration(long cancelDuration) {
		this.cancelDuration = cancelDuration;
	}
	public void setPaymentTime(long paymentTime) {
		this.paymentTime = paymentTime;
	}

	public long getAddedTime() {
		return addedTime;
	}

}
