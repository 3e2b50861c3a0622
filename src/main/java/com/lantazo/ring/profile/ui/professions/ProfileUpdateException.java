/*
 * Checked exception for a failed profile update, carrying the caller's action code and an optional
 * server message that defaults to an empty string. toString prints the reason code, message and
 * action together.
 */
package com.lantazo.ring.profile.ui.professions;

public class ProfileUpdateException extends Exception {
    private int serverReasonCode = 0;
    private String serverMessage = "";
    private int action;

    public ProfileUpdateException(int action) {
        this.action = action;
    }

    public ProfileUpdateException(int action, String serverMessage) {
        this.action = action;
        this.serverMessage = serverMessage;
    }

    public int getAction() {
        return action;
    }

    public String getServerMessage() {
        return serverMessage;
    }

    @Override
    public String toString() {
        return "ProfileUpdateException{" +
                "serverReasonCode=" + serverReasonCode +
                ", serverMessage='" + serverMessage + '\'' +
                ", action=" + action +
                '}';
    }
}
