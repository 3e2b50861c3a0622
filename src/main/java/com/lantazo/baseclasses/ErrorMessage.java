/*
 * Carries an error message and code, both empty by default. No member sets errorCode, and the
 * contents are only exposed through toString.
 */
package com.lantazo.baseclasses;

public class ErrorMessage  {
    private String message = "";
    private String errorCode = "";

    
    public ErrorMessage() {
    
    }

    @Override
    public String toString() {
        return "ErrorMessage{" +
                "message='" + message + '\'' +
                ", errorCode='" + errorCode + '\'' +
                '}';
    }
    public ErrorMessage(String message) {
        this.message = message;
    }
    
}
