/*
 * Formats a count as a short string with up to two decimals and a K, M or B suffix.
 */
package app.ui.common;

import java.text.DecimalFormat;

public class NumberFormatter {

    public static String getTotalCount(double value) {

        double scaledValue = value;
        String suffix = "";


        // Values below 1000, including all negatives, get no suffix. For example, 1500 gives 1.5K
        // and 1234567 gives 1.23M. 999999 gives 1000K, because rounding to two decimals happens
        // after the range is chosen.
        if (!(value < 1000.0D)) {
            if (value >= 1000.0D && value < 1000000.0D) {
                suffix = "K";
                scaledValue = value / 1000.0D;
            } else if (value >= 1000000.0D && value < 1.0E9D) {
                suffix = "M";
                scaledValue = value / 1000000.0D;
            } else if (value >= 1.0E9D) {
                suffix = "B";
                scaledValue = value / 1.0E9D;
            } else {
                // only reached for NaN
                scaledValue = 0.0D;
            }
        }


        return new DecimalFormat("0.##").format(scaledValue) + suffix;
    }
}
