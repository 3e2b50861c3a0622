/*
 * Mutable holder for a datagram waiting to be resent, with its resend count, resend time, action
 * code and an associated return object, all set and read through plain accessors.
 */
package actions;

import java.net.DatagramPacket;

public class ResendPacket {

	private DatagramPacket packet;

	private int numberOfResend;
	/**
	 * Boxed, so getAction returns null until setAction is called.
	 */
	private Integer action;

	private long resendTime;

	private Object returnObject;

	public Integer getAction() {
		return action;
	}

	public int getNumberOfResend() {
		return numberOfResend;
	}

	public DatagramPacket getPacket() {
		return packet;
	}

	public long getResendTime() {
		return resendTime;
	}

	public void setAction(Integer action) {
		this.action = action;
	}

	public void setNumberOfResend(int numberOfResend) {
		this.numberOfResend = numberOfResend;
	}

	public void setPacket(DatagramPacket packet) {
		this.packet = packet;
	}

	public void setResendTime(long resendTime) {
		this.resendTime = resendTime;
	}

	public void setReturnObject(Object object) {
		this.returnObject = object;
	}

	public void setSendingJsonString(String sendingMessageString) {
	}
}
