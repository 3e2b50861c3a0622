/*
 * Checked exception for wallet operations that carries a display message plus an optional server
 * reason code, server message, action and timer. The two- and three-argument constructors set both
 * the Exception message and errorMessage, and only the three-argument one also sets the reason
 * code; the others leave errorMessage null. The remaining values are filled in afterwards through
 * setters.
 */
package com.lantazo.wallet.error;

public class WalletException extends Exception {
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Stays 0 unless the three-argument constructor or the setter supplies a code.
     */
    private int serverReasonCode = 0;

    public int getServerReasonCode() {
        return serverReasonCode;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    private int action;

    public void setServerReasonCode(int serverReasonCode) {
        this.serverReasonCode = serverReasonCode;
    }

    public String getServerMessage() {
        return serverMessage;
    }

    public void setServerMessage(String serverMessage) {
        this.serverMessage = serverMessage;
    }

    /**
     * Defaults to an empty string, so getServerMessage returns "" until a message is set.
     */
    private String serverMessage = "";
    private String errorMessage;

    public WalletException() {
    }

    public WalletException(WalletErrorType jsonParsing) {
    }

    public WalletException(WalletErrorType error, String message,int code) {
        super(message);
        serverReasonCode = code;
        errorMessage = message;
    }

    public long getTimer() {
        return timer;
    }

    public void setTimer(long timer) {
        this.timer = timer;
    }

    private long timer;

    public WalletException(WalletErrorType server, String defaultErrorMsg) {
        super(defaultErrorMsg);
        errorMessage = defaultErrorMsg;
    }

    public enum WalletErrorType {
        SERVER, JSON_PARSING, NO_MORE_DATA
    }
}
