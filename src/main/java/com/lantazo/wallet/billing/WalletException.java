/*
 * Checked exception that carries a WalletError and takes its message from that error. Every
 * constructor ends in the one taking an error and a cause, and getResult returns the stored error.
 */
package com.lantazo.wallet.billing;

public class WalletException extends Exception {

    WalletError result;

    public WalletException(WalletError r) {
        this(r, null);
    }

    public WalletError getResult() {
        return result;
    }

    public WalletException(int response, String message) {
        this(new WalletError(response, message));
    }

    public WalletException(WalletError r, Exception cause) {
        super(r.getMessage(), cause);
        result = r;
    }

    public WalletException(int response, String message, Exception cause) {
        this(new WalletError(response, message), cause);
    }
}
