/*
 * Holds three shared static strings: a date-time pattern and two key names.
 */
package com.lantazo.wallet.error;

public class WalletConstants {
    public static String dateFormat = "MMM d 'at' hh.mm a";
    public static String supportedListKey = "supportedList";
    public static String requiredKey = "required";
}
