package com.lantazo.wallet.billing;

/**
 * A billing result: the response code and the message that describes it.
 */
public class WalletError {
    private final int response;
    private final String message;

    public WalletError(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }
}
