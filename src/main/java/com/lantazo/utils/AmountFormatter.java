/*
 * Formats a number in US style with digit grouping and two to four decimals, and falls back to
 * plain string conversion if formatting throws.
 */
package com.lantazo.utils;

import java.text.NumberFormat;
import java.util.Locale;

public class AmountFormatter {

    public static String getFormattedAmount(double amount) {
        String formattedAmount = "";

        try {
            NumberFormat formatter = NumberFormat.getInstance(Locale.US);

            // With a minimum of 2 and a maximum of 4 fraction digits, 1234.5 gives "1,234.50" and
            // 0.123456 gives "0.1235".
            formatter.setMaximumFractionDigits(4);
            formatter.setMinimumFractionDigits(2);
            formattedAmount = formatter.format(amount);

        } catch (Exception e) {
            formattedAmount = amount + "";
        }

        return formattedAmount;
    }
}
