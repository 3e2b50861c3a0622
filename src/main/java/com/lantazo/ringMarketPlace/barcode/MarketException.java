/*
 * Checked exception that carries market error details: a message, a server reason code, a server
 * message and a server action.
 */
package com.lantazo.ringMarketPlace.barcode;

public class MarketException extends Exception {
	public String getErrorMessage() {
		return errorMessage;
	}

	public int getServerAction() {
		return serverAction;
	}

	public String getServerMessage() {
		return serverMessage;
	}

	public int getServerReasonCode() {
		return serverReasonCode;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setServerAction(int serverAction) {
		this.serverAction = serverAction;
	}

	public void setServerMessage(String serverMessage) {
		this.serverMessage = serverMessage;
	}

	public void setServerReasonCode(int serverReasonCode) {
		this.serverReasonCode = serverReasonCode;
	}

	private String errorMessage;
	private int serverReasonCode = 0;
	private String serverMessage = "";
	private int serverAction;

	public MarketException() {
	}
	
	/**
	 * The message is stored in errorMessage and is not passed to super, so getMessage() returns
	 * null; callers read getErrorMessage instead.
	 */
	public MarketException(String errorMessage, int reasonCode) {
		super();
		this.errorMessage = errorMessage;
		serverReasonCode = reasonCode;
	}
	
	/**
	 * Same as the two-argument form, plus the server action; serverMessage keeps its default empty
	 * string.
	 */
	public MarketException(int action, String errorMessage, int reasonCode) {
		super();
		this.errorMessage = errorMessage;
		serverReasonCode = reasonCode;
		serverAction = action;
	}
}
