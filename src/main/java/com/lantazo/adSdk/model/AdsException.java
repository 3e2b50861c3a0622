/*
 * Exception that carries its own message and numeric reason code, both filled in by setters after
 * construction.
 */
package com.lantazo.adSdk.model;

public class AdsException extends Exception
{
    /**
     * Stays 0 unless setReasonCode is called.
     */
    private int     reasonCode = 0;
    private String message     = "";

    /**
     * Returns this class's own field, default empty string rather than null; any message given to
     * Throwable is ignored.
     */
    @Override
    public String getMessage()
    {
        return message;
    }

    public int getReasonCode()
    {
        return reasonCode;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public void setReasonCode(int reasonCode)
    {
        this.reasonCode = reasonCode;
    }
}
