/*
 * Checked exception for invite banner failures, built with an error kind and handed through the
 * repository and presenter callbacks.
 */
package com.lantazo.wallet.invite.error;

public class InviteException extends Exception {

    public enum InviteErrorType {
        SERVER, JSON_PARSING, NO_MORE_DATA
    }

    public InviteException(InviteErrorType errorType) {
    }

    public void setServerReasonCode(int serverReasonCode) {
    }

    public void setServerMessage(String serverMessage) {
    }

}
